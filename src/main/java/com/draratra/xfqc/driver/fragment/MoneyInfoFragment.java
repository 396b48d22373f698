/*
 * Shows one category of money records in a pull-to-load list, kept newest first, inside a
 * MoneyInfoActivity host. The category comes from the "type" argument. Each load-more call
 * advances page and asks the host for that page with a request code chosen by type.
 * appendMoneyInfos and replaceMoneyInfos take the records to show, and each re-sorts the whole
 * list.
 */
package com.draratra.xfqc.driver.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.activity.MoneyInfoActivity;
import com.draratra.xfqc.driver.adapter.IncomeAdapter;
import com.draratra.xfqc.driver.entity.MoneyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.maxwin.view.XListView;

public class MoneyInfoFragment extends Fragment implements XListView.a {

	private XListView listView;
	private List<MoneyInfo> moneyInfos;
	private IncomeAdapter adapter;
	private int type;

	/** For the system, which makes the fragment again from its arguments. */
	public MoneyInfoFragment() {
		super();
	}

	/**
	 * type selects the request code sent in f(); only 1 to 4 load anything. It is kept in the
	 * arguments, so a fragment made again by the system has it too.
	 */
	public MoneyInfoFragment(int type) {
		super();
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_money_info, null);
		type = getArguments().getInt("type");

		listView = (XListView) view.findViewById(R.id.listView);
		moneyInfos = new ArrayList<MoneyInfo>();
		adapter = new IncomeAdapter(getActivity(), moneyInfos);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		// Pull-up loading is on, and pull-down refresh is off.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		listView.setTextColor(getResources().getColor(R.color.gray));
		// iv_ondata is shown in place of the list while the adapter has no rows.
		listView.setEmptyView(view.findViewById(R.id.iv_ondata));

		return view;
	}

	public void appendMoneyInfos(MoneyInfo[] infos) {
		// New records join the current list, and the whole list is sorted again, so the order
		// holds in whatever order pages arrive.
		for (int i = 0; i < infos.length; i++)
			moneyInfos.add(infos[i]);
		// 倒序排列
		Collections.sort(moneyInfos, new Comparator() {
			public int compare(Object object1, Object object2) {
				return compareByTime((MoneyInfo) object1, (MoneyInfo) object2);
			}

			public int compareByTime(MoneyInfo object1, MoneyInfo object2) {
				// The arguments are swapped to give descending order: a record whose getTime()
				// compares greater comes first.
				return object2.getTime().compareTo(object1.getTime());
			}
		});
		adapter.notifyDataSetChanged();
	}

	public void replaceMoneyInfos(MoneyInfo[] infos) {
		// Same as appendMoneyInfos, except that the old records are dropped first.
		moneyInfos.clear();
		for (int i = 0; i < infos.length; i++)
			moneyInfos.add(infos[i]);
		Collections.sort(moneyInfos, new Comparator() {
			public int compare(Object object1, Object object2) {
				return compareByTime((MoneyInfo) object1, (MoneyInfo) object2);
			}

			public int compareByTime(MoneyInfo object1, MoneyInfo object2) {
				return object2.getTime().compareTo(object1.getTime());
			}
		});
		adapter.notifyDataSetChanged();
	}

	public XListView getListView() {
		return listView;
	}

	/**
	 * Starts at 1, and f() increments it before requesting, so the first load-more asks for page
	 * 2. Nothing shown here resets it.
	 */
	public int page = 1;

	@Override
	public void f() {
		// 加载
		switch (type) {
			// Type maps to request codes as 1 to "4", 2 to "3", 3 to "5" and 4 to "2". The host
			// must be a MoneyInfoActivity, or the cast throws ClassCastException.
			case 1:
				page++;
				((MoneyInfoActivity) getActivity())
						.loadPage("4", page);
				break;
			case 2:
				page++;
				((MoneyInfoActivity) getActivity())
						.loadPage("3", page);
				break;
			case 3:
				page++;
				((MoneyInfoActivity) getActivity())
						.loadPage("5", page);
				break;
			case 4:
				page++;
				((MoneyInfoActivity) getActivity())
						.loadPage("2", page);
				break;
			default:
				break;
		}

	}

	/*
	 * 没有下拉刷新功能
	 */
	@Override
	public void c() {

	}
}
