/*
 * Binds MoneyInfo records to income rows through a view holder that is created once per inflated
 * row and kept as the view's tag. Each row shows the date, time, amount, phone and a coloured
 * status.
 */
package com.draratra.xfqc.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.entity.MoneyInfo;

import java.util.List;

public class IncomeAdapter extends BaseAdapter {

	private Context context;
	private List<MoneyInfo> incomes;

	public IncomeAdapter(Context context, List<MoneyInfo> incomes) {
		this.context = context;
		this.incomes = incomes;
	}

	@Override
	public int getCount() {
		return incomes.size();
	}

	@Override
	public Object getItem(int position) {
		return incomes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		IncomeViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_income, null);
			holder = new IncomeViewHolder();
			holder.yearView = (TextView) convertView.findViewById(R.id.tv_year);
			holder.hourView = (TextView) convertView.findViewById(R.id.tv_hour);
			holder.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
			holder.userView = (TextView) convertView.findViewById(R.id.tv_user);
			holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		}

		// Any failure while filling the row, such as a time with no space, is printed and the view
		// is still returned, possibly still showing values from the row it was recycled from.
		try {
			holder = (IncomeViewHolder) convertView.getTag();
			MoneyInfo info = incomes.get(position);
			// The time is split on spaces: the first part goes to the year view and the second to
			// the hour view.
			String[] times=info.getTime().split(" ");
			holder.yearView.setText(times[0]);
			holder.hourView.setText(times[1]);
			holder.moneyView.setText(info.getMoney());
			holder.userView.setText(info.getPhone());
			holder.statusView.setText(info.getStatus());
			// Only the exact status "待审核" is green and every other status is dark blue; the colour
			// is set on both paths because a recycled row keeps its last colour.
			if (info.getStatus().equals("待审核")) {
				holder.statusView.setTextColor(context.getResources().getColor(
						R.color.green));
			} else {
				holder.statusView.setTextColor(context.getResources().getColor(
						R.color.darkblue));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	class IncomeViewHolder {
		TextView yearView;
		TextView hourView;
		TextView moneyView;
		TextView userView;
		TextView statusView;
	}

}
