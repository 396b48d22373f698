/*
 * Supplies a wheel view with items of type T, looked up by index.
 */
package com.draratra.xfqc.wheelview.adapter;

public interface WheelAdapter<T> {
    T getItem(int index);
    int getItemCount();
}
