/*
 * Lists OrderType entries as rows of text with a box icon that reflects each entry's choice flag.
 */
package com.draratra.xfqc.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.entity.OrderType;

import java.util.List;

public class OrderTypeAdapter extends BaseAdapter {
	
	Context context;
	List<OrderType> orderTypes;
	
	public OrderTypeAdapter(Context context,List<OrderType> orderTypes){
		this.context=context;
		this.orderTypes=orderTypes;
	}

	@Override
	public int getCount() {
		return orderTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return orderTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so each row's icon is
		// set from scratch.
		View view=View.inflate(context, R.layout.item_order_type, null);
		TextView tv_type=(TextView) view.findViewById(R.id.tv_type);
		ImageView iv_true=(ImageView) view.findViewById(R.id.iv_true);
		OrderType oType = orderTypes.get(position);
		tv_type.setText(oType.getContent());
		if(oType.isChoice()){
			// Chosen entries show iconfont_box_two and the rest show iconfont_box_one.
			iv_true.setImageResource(R.drawable.iconfont_box_two);
		}else{
			iv_true.setImageResource(R.drawable.iconfont_box_one);
		}
		return view;
	}

}
