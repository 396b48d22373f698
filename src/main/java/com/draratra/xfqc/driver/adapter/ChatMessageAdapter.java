/*
 * Turns a list of ChatMessage items into chat rows, picking the sent or received layout by the
 * message type and filling in its time and content.
 */
package com.draratra.xfqc.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.entity.ChatMessage;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
	private Context context;
	private List<ChatMessage> messages;

	public ChatMessageAdapter(Context context, List<ChatMessage> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ChatMessage message = messages.get(position);
		// A fresh layout is inflated for "send" and "receive" messages instead of reusing
		// convertView, since a recycled row may come from the other layout; both layouts must
		// contain tv_time and tv_content.
		if(message.getType().equals("send")){
			convertView=View.inflate(context, R.layout.item_chat_send, null);
		}else if(message.getType().equals("receive")){
			convertView=View.inflate(context, R.layout.item_chat_receive, null);
		}
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		
		tv_time.setText(message.getTime());
		tv_content.setText(message.getContent());
		return convertView;
	}
}
