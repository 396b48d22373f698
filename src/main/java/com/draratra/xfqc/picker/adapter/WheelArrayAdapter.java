package com.draratra.xfqc.picker.adapter;

import com.draratra.xfqc.wheelview.adapter.WheelAdapter;

import java.util.List;

/**
 * Wheel items read straight from a list, which is kept by reference.
 */
public class WheelArrayAdapter<T> implements WheelAdapter<T> {

    private List<T> items;

    public WheelArrayAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public T getItem(int index) {
        return items.get(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
