package com.draratra.xfqc.point;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch used in layouts; the platform Switch (a CompoundButton) does the toggling and the
 * drawing.
 */
public class SwitchButton extends Switch {

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
