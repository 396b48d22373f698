package com.draratra.xfqc.picker.listener;

/**
 * Told the positions of the three linked wheels after one of them changes.
 */
public interface OnOptionsSelectListener {
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
