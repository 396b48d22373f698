/*
 * Binds a list of Order objects to list rows, showing each order's subscribe time after a fixed
 * prefix, its start place and its end place. getView reuses a recycled row when one is offered and
 * keeps that row's three text views in a holder stored as the row's tag.
 */
package com.draratra.xfqc.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.entity.Order;

import java.util.List;

public class OrderAdapter2 extends BaseAdapter {

	Context context;
	List<Order> orders;

	public OrderAdapter2(Context context, List<Order> orders) {
		super();
		this.context = context;
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids move whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder holderView;
		if (convertView == null) {
			holderView = new OrderViewHolder();
			convertView = View.inflate(context, R.layout.item_yyorder_warn, null);
			holderView.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holderView.startView = (TextView) convertView.findViewById(R.id.tv_start);
			holderView.endView = (TextView) convertView.findViewById(R.id.tv_end);
			// Storing the holder as the tag lets later calls skip the three findViewById lookups.
			convertView.setTag(holderView);
		} else {
			holderView = (OrderViewHolder) convertView.getTag();
		}
		Order order = orders.get(position);
		holderView.timeView.setText("今天" + order.getSubscribeTime());
		holderView.startView.setText(order.getStartPlace());
		holderView.endView.setText(order.getEndPlace());
		return convertView;
	}

	class OrderViewHolder {
		TextView timeView, startView, endView;
	}
}
