/*
 * Backs a list view with PoiItem rows. updateItems either appends to the current list or replaces
 * it, then asks the view to redraw. getView fills a recycled or newly inflated row from the item
 * at its position and picks one of three icons by the item's icon code.
 */
package com.draratra.xfqc.point;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratra.xfqc.R;

import java.util.ArrayList;
import java.util.List;

public class PoiAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 until the first update.
	 */
	private List<PoiItem> items = new ArrayList<PoiItem>();
	private LayoutInflater inflater;

	public PoiAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void updateItems(List<PoiItem> beans, boolean Superposition) {
		if (Superposition) {
			items.addAll(beans);
		} else {
			// Keeps the caller's list object itself, so later changes the caller makes to that
			// list show up here, and a later append also adds to it.
			items = beans;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Lookups run once per inflated row and are cached in its tag; recycled rows reuse them.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.jianyi_item, null);
			viewHolder.addressView = (TextView) convertView
					.findViewById(R.id.item_address);
			viewHolder.poiView = (TextView) convertView
					.findViewById(R.id.item_poi);
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.item_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		int icon = items.get(position).icon;
		// Codes other than 0, 1 and 2 set no image, so a recycled row keeps the icon of the item
		// it showed before.
		if (icon == 0) {
			viewHolder.iconView
					.setImageResource(R.drawable.address_icon_search);
		} else if (icon == 1) {
			viewHolder.iconView
					.setImageResource(R.drawable.icon_historical_record);
		} else if (icon == 2) {
			viewHolder.iconView.setImageResource(R.drawable.icon_hot_poin);
		}
		viewHolder.addressView.setText(items.get(position).title);
		viewHolder.poiView.setText(items.get(position).name);

		return convertView;
	}

	private class ViewHolder {
		private TextView addressView;
		private TextView poiView;
		private ImageView iconView;
	}
}
