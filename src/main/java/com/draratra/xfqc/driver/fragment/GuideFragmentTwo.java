/*
 * Inflates the second guide page's layout into the container without attaching it, because the
 * fragment manager adds the returned view itself.
 */
package com.draratra.xfqc.driver.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratra.xfqc.R;

/** 新手指引第二页 */
public class GuideFragmentTwo extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_guide_two, container, false);
	}
}
