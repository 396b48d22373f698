/*
 * Binds Order records to the driver's order rows. A type label and badge are derived from the
 * SVIP, girl, chartered-bus and subscribe-time fields, followed by the places, payment, fare, tip
 * and a status text. Booked orders get a countdown to the booked time. Tapping the phone area is
 * routed by status and phone before it can reach DriverApi.confirmOrder. Booked orders that are
 * past due or no longer pending send a "com.draratra.driver.delectyywarn" broadcast with the order
 * id.
 */
package com.draratra.xfqc.driver.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.entity.Order;
import com.draratra.xfqc.driver.request.DriverApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
	private DriverApi driverApi;
	List<Order> orders;
	
	Context context;
	public OrderAdapter(Context context, List<Order> orders) {
		// One DriverApi is made per adapter and shared by the phone listeners of all rows.
		driverApi = new DriverApi(context);
		this.orders = orders;
		this.context=context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderViewHolder holderView = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_order_receiving,
					null);
			holderView = new OrderViewHolder();
			holderView.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holderView.typeView = (TextView) convertView
					.findViewById(R.id.tv_order_type);
			holderView.phoneLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_phone);
			holderView.startView = (TextView) convertView
					.findViewById(R.id.tv_startPlace);
			holderView.endView = (TextView) convertView
					.findViewById(R.id.tv_endPlace);
			holderView.payView = (TextView) convertView
					.findViewById(R.id.tv_payStatus);
			holderView.moneyView = (TextView) convertView
					.findViewById(R.id.tv_money);
			holderView.tipView = (TextView) convertView
					.findViewById(R.id.tv_thank_tip);
			holderView.finishView = (TextView) convertView
					.findViewById(R.id.tv_finish);
			holderView.yyOrderView = (TextView) convertView
					.findViewById(R.id.tv_yy_order);
			holderView.hintView = (TextView) convertView
					.findViewById(R.id.tv_hint);
			holderView.chooseIcon=(ImageView) convertView.findViewById(R.id.iv_choose);
			convertView.setTag(holderView); 
		}
		// The holder is always read back from the tag, so newly built and recycled rows take the
		// same path below.
		holderView = (OrderViewHolder) convertView.getTag();
		final Order order = orders.get(position);

		final String svipType = order.getSvipType();
		final String subscribeTime = order.getSubscribeTime();
		final String charteredBus = order.getCharteredBus();

		holderView.timeView.setText(order.getTime());
		
		// 订单类型显示：SVIP、女神单、接机单、送机单、即时单、预约单

		String isGirl = order.getIsGirl();
		// The checks run in priority order, so an order that is both SVIP and chartered shows only
		// as SVIP. SVIP, plain instant and plain booked orders hide the badge. Girl, pickup ("3")
		// and drop-off ("4") orders show it, with "即时" when subscribeTime is empty and "预约"
		// otherwise. Every branch sets the badge's visibility because a recycled row keeps its
		// last state.
		if (!TextUtils.isEmpty(svipType) && !svipType.equals("0")) {
			holderView.typeView.setText("SVIP");
			holderView.yyOrderView.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(isGirl) && isGirl.equals("1")) {
			holderView.typeView.setText("女神单");
			holderView.yyOrderView.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(subscribeTime)) {
				holderView.yyOrderView.setText("即时");
			} else {

				holderView.yyOrderView.setText("预约");
			}
		} else if (!TextUtils.isEmpty(charteredBus) && charteredBus.equals("3")) {
			holderView.typeView.setText("接机单");
			if (TextUtils.isEmpty(subscribeTime)) {
				holderView.yyOrderView.setText("即时");
			} else {
				holderView.yyOrderView.setText("预约");
			}

			holderView.yyOrderView.setVisibility(View.VISIBLE);
		} else if (!TextUtils.isEmpty(charteredBus) && charteredBus.equals("4")) {
			holderView.typeView.setText("送机单");
			if (TextUtils.isEmpty(subscribeTime)) {
				holderView.yyOrderView.setText("即时");
			} else {
				holderView.yyOrderView.setText("预约");
			}
			holderView.yyOrderView.setVisibility(View.VISIBLE);
		} else if (TextUtils.isEmpty(subscribeTime)) {
			holderView.typeView.setText("即时单");
			holderView.yyOrderView.setVisibility(View.GONE);
		} else if (!TextUtils.isEmpty(subscribeTime)) {
			holderView.typeView.setText("预约单");
			holderView.yyOrderView.setVisibility(View.GONE);
		} else {
			holderView.typeView.setText("错误类型");
			holderView.yyOrderView.setVisibility(View.GONE);
		}

		// 获取电话号码
		final String phone = order.getPhone();
		// 电话点击跳转
		holderView.phoneLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Finished ("6") and cancelled ("0", "-1") orders only get a toast. An order with
				// no phone number also stops before confirmOrder, with separate message text for
				// SVIP orders. Only an order in another status that has a phone number reaches
				// driverApi.confirmOrder.
				if (order.getStatus().equals("6")) {
					Toast.makeText(context,"订单已完成，如需联系乘客请拨打客服热线", Toast.LENGTH_SHORT)
							.show();
				} else if (order.getStatus().equals("0")) {
					Toast.makeText(context,"订单已取消，如需联系乘客请拨打客服热线", Toast.LENGTH_SHORT)
							.show();
				} else if (order.getStatus().equals("-1")) {
					Toast.makeText(context,"订单已取消，如需联系乘客请拨打客服热线", Toast.LENGTH_SHORT)
							.show();
				} else if (!TextUtils.isEmpty(svipType)
						&& !svipType.equals("0") && TextUtils.isEmpty(phone)) {
					com.yancy.imageselector.c.a.a(context,"此订单为SVIP订单,暂无乘客电话号码", 1);
				} else {
					if (TextUtils.isEmpty(phone)) {
						com.yancy.imageselector.c.a.a(context,"暂无乘客电话号码", 1);
					} else {
						if ("/xfzc".equals("/xfzc")) {

							driverApi.confirmOrder(order);
						}
					}
				}
			}
		});

		// 出发地显示
		String startAddr = order.getStartPlace();
		String endAddr = order.getEndPlace();

		// Empty values and the literal string "null" are both shown as "暂无".
		if (TextUtils.isEmpty(startAddr) || startAddr.equals("null")) {
			startAddr = "暂无";
		}
		if (TextUtils.isEmpty(endAddr) || endAddr.equals("null")) {
			endAddr = "暂无";
		}

		holderView.startView.setText(startAddr);
		holderView.endView.setText(endAddr);
		holderView.payView.setText("付款方式："+order.getPayStatus());
		holderView.moneyView.setText("车费总额："+order.getMoney()
				+ "元");

		// 如果小费为0.00则隐藏小费
		if (order.getThankTip().equals("0.00")) {
			holderView.tipView.setVisibility(View.GONE);
		} else {
			holderView.tipView.setVisibility(View.VISIBLE);
			holderView
					.tipView.setText("小费："+order.getThankTip()
							+ "元");
		}

		// 订单状态显示：6已完成，5未收款，0已取消，-1您已取消，其余未完成
		if (order.getStatus().equals("6")) {
			holderView.finishView.setText("已完成");
			holderView.finishView.setTextColor(context.getResources().getColor(
					R.color.white));
		} else if (order.getStatus().equals("5")) {
			holderView.finishView.setText("未收款");
			holderView.finishView.setTextColor(context.getResources().getColor(
					R.color.hint_red));
		} else if (order.getStatus().equals("0")) {
			holderView.finishView.setText("已取消");
			holderView.finishView.setTextColor(context.getResources().getColor(
					R.color.white));
		} else if (order.getStatus().equals("-1")) {
			holderView.finishView.setText("您已取消");
			holderView.finishView.setTextColor(context.getResources().getColor(
					R.color.white));
		} else {
			holderView.finishView.setText("未完成");
			holderView
					.finishView.setTextColor(context.getResources().getColor(
							R.color.orange1));
		}

		if (order.getSubscribeTime().equals("")) {
			holderView.hintView.setVisibility(View.GONE);
		} else {
			// The countdown is shown only for status "3" with PStatus "0". Booked orders in any
			// other state hide the hint and send the broadcast, and this happens again every time
			// the row is bound.
			if (order.getStatus().equals("3")
					&& order.getPStatus().equals("0")) {
				holderView.hintView.setVisibility(View.VISIBLE);
				// 计算实际离预约订单开始时间
				SimpleDateFormat sf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				try {
					Date yytime = sf.parse(order.getSubscribeTime());
					Date nowtime = new Date(System.currentTimeMillis());

					// 如果系统时间小于订单时间
					if (nowtime.before(yytime)) {
						// 加一分钟，然后转换为小时和剩余分钟显示
						long timeLeft = (yytime.getTime() - nowtime
								.getTime());
						// Minutes are rounded up by adding one to the whole minutes left. For
						// example, 5,430,000 ms is 90 whole minutes, plus one gives 91. That is
						// not below 60, so hour = 1 and minute = 91 - 60 = 31, and the hint reads
						// "1小时31分钟". With 1,800,000 ms left the hint reads 31 minutes.
						if ((timeLeft / 1000 / 60 + 1) < 60
								&& (timeLeft / 1000 / 60 + 1) > 0) {
							holderView
									.hintView.setText("距预约时间还有："
											+ (timeLeft / 1000 / 60+1)
											+ "分钟");
						} else {
							long hour = (timeLeft/1000/60+1)/60;
							long minute = (timeLeft/1000/60+1)-hour*60;
							holderView
									.hintView.setText("距预约时间还有："
											+ hour
											+ "小时"+ minute + "分钟");
						}
					} else {
						// Once the booked time is reached or passed, the hint says so and the
						// broadcast carrying this order's id is sent on every bind.
						holderView
								.hintView.setText("预约时间已过");
						Intent intent = new Intent(
								"com.draratra.driver.delectyywarn");
						intent.putExtra("id", order.getId());
						context.sendBroadcast(intent);
					}
				} catch (ParseException e1) {
					// A subscribeTime that fails to parse leaves the hint visible with whatever
					// text the recycled row already had.
					e1.printStackTrace();
				}
			} else {
				holderView.hintView.setVisibility(View.GONE);
				Intent intent = new Intent(
						"com.draratra.driver.delectyywarn");
				intent.putExtra("id", order.getId());
				context.sendBroadcast(intent);
			}
		}
		// isChoose shows the choose icon; otherwise GONE removes it from the layout.
		if(order.isChoose()){
			holderView.chooseIcon.setVisibility(View.VISIBLE);
		}else{
			holderView.chooseIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	class OrderViewHolder {
		ImageView chooseIcon;
		TextView timeView;
		TextView typeView;
		LinearLayout phoneLayout;
		TextView startView;
		TextView endView;
		TextView payView;
		TextView moneyView;
		TextView tipView;
		TextView finishView;
		TextView yyOrderView;
		TextView hintView;
	}
}
