/*
 * Inflates the fourth guide page and wires its enter button to click the host activity's iv_jump
 * view. Whatever handler that view has therefore runs for both buttons.
 */
package com.draratra.xfqc.driver.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratra.xfqc.R;

/** 新手指引第四页：“立即体验”与 GuideActivity 的跳过按钮做同一件事 */
public class GuideFragmentFour extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_guide_four, container, false);
		view.findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Valid only while the fragment is attached and the host layout contains iv_jump;
				// the click is simulated rather than calling the handler directly.
				getActivity().findViewById(R.id.iv_jump).performClick();
			}
		});
		return view;
	}
}
