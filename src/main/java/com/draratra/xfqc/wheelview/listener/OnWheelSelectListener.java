package com.draratra.xfqc.wheelview.listener;

/**
 * Told the index a wheel has settled on.
 */
public interface OnWheelSelectListener {
    void onItemSelected(int index);
}
