/*
 * Shows notice items in a list, labelling each by its numeric type and formatting its timestamp.
 * The delete icon on each row calls back to the owning MainFragment. Rows are recycled through a
 * view holder kept in the view's tag.
 */
package com.draratra.xfqc.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.entity.InfoItem;
import com.draratra.xfqc.driver.fragment.MainFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoticeAdapter extends BaseAdapter{

	Context context;
	MainFragment fragment;
	List<InfoItem> notices;
	
	
	public NoticeAdapter(Context context,MainFragment fragment,List<InfoItem> notices){
		this.context=context;
		this.fragment=fragment;
		this.notices=notices;
	}
	
	@Override
	public int getCount() {
		return notices.size();
	}

	@Override
	public Object getItem(int position) {
		return notices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NoticeViewHolder holderView=null;
		if(convertView==null){
			convertView=View.inflate(context, R.layout.item_order_send, null);
			holderView=new NoticeViewHolder();
			holderView.typeView=(TextView) convertView.findViewById(R.id.tv_type);
			holderView.timeView=(TextView) convertView.findViewById(R.id.tv_time);
			holderView.contentView=(TextView) convertView.findViewById(R.id.tv_content);
			holderView.deleteView=(ImageView) convertView.findViewById(R.id.iv_delect);
			holderView.typeIcon=(ImageView) convertView.findViewById(R.id.iv_type);
			convertView.setTag(holderView);
		}
		holderView=(NoticeViewHolder) convertView.getTag();
		InfoItem info=notices.get(position);
		
		// Type 100 is a notice and 101 a payment notice with its own icon; any other number gets
		// the generic label and the first icon.
		if(info.getType()==100){
			holderView.typeView.setText("通知消息");
			holderView.typeIcon.setImageResource(R.drawable.iconfont_inform_one);
		}else if(info.getType()==101){
			holderView.typeView.setText("收款消息");
			holderView.typeIcon.setImageResource(R.drawable.iconfont_inform_two);
		}else{
			holderView.typeView.setText("消息");
			holderView.typeIcon.setImageResource(R.drawable.iconfont_inform_one);
		}
		
		
		//判断时间是否为今年，如果是，则不显示年份
		SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date=null;
		try {
			// The stored time must match "yyyy-MM-dd HH:mm:ss"; the parsed date is then
			// reformatted for display.
			date=df.parse(info.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String pattern="M月d日 HH:mm";
		Date now=new Date(System.currentTimeMillis());
		// Date.getYear counts from 1900 for both dates, so the comparison is exact; a different
		// year turns the pattern into "yy年M月d日 HH:mm", otherwise the year is left out.
		if(now.getYear()!=date.getYear()){
			pattern="yy年"+pattern;
		}
		
		SimpleDateFormat df1=new SimpleDateFormat(pattern);
		holderView.timeView.setText(df1.format(date));
		holderView.contentView.setText(info.getContent());
		
		// The listener is set again on every bind so that a recycled row deletes its current
		// position, not the one it first showed.
		holderView.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.removeInfo(position);
			}
		});
		
		return convertView;
	}
	
	class NoticeViewHolder{
		TextView typeView;
		TextView timeView;
		TextView contentView;
		ImageView typeIcon;
		ImageView deleteView;
	}

}
