/*
 * Lists RouteLine items as rows of start and end address, with a box icon showing whether each
 * line is selected.
 */
package com.draratra.xfqc.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.entity.RouteLine;

import java.util.List;

public class LineAdapter extends BaseAdapter {
	
	private Context context;
	private List<RouteLine> lines;
	/**
	 * These fields are overwritten on every getView call, so after a layout pass they hold the
	 * views of the last row built, not those of any particular line.
	 */
	private TextView startView;
	private TextView endView;
	private ImageView selectedIcon;

	public LineAdapter(Context context, List<RouteLine> lines) {
		this.context = context;
		this.lines = lines;
	}

	@Override
	public int getCount() {
		return lines.size();
	}

	@Override
	public Object getItem(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row and ignores convertView, so no state carries over between
		// rows.
		View view=View.inflate(context, R.layout.item_line, null);
		startView=(TextView) view.findViewById(R.id.tv_start);
		endView=(TextView) view.findViewById(R.id.tv_end);
		selectedIcon=(ImageView) view.findViewById(R.id.iv_true);
		RouteLine line = lines.get(position);
		startView.setText(line.getStartAddress());
		endView.setText(line.getEndAddress());
		// isTrue picks the selected box icon; otherwise the normal one is used.
		if(line.isTrue()){
			selectedIcon.setImageResource(R.drawable.iconfont_box_selected);
		}else{
			selectedIcon.setImageResource(R.drawable.iconfont_box_normal);
		}
		startView.setText(line.getStartAddress());
		return view;
	}

}
