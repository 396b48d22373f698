/*
 * Runs keyword place searches within a city through Baidu's PoiSearch and turns the returned page
 * into PoiItem rows for a PoiAdapter. A single shared instance keeps the search object and the
 * adapter most recently passed to getInstance. Results arrive later in onGetPoiResult, which
 * either refreshes that adapter or, for a listed error code, passes a fixed message. The detail
 * and indoor callbacks do nothing.
 */
package com.draratra.xfqc.point;

import android.content.Context;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchManager implements OnGetPoiSearchResultListener {

	/**
	 * Created by the first getInstance call; the context given then is kept for all later error
	 * messages, even when later calls pass a different one.
	 */
	private static PoiSearchManager instance;
	private PoiAdapter adapter;
	private PoiSearch poiSearch;
	/**
	 * Never changed here, so results replace the adapter's list rather than being appended.
	 */
	private boolean superposition = false;
	private Context context;

	private PoiSearchManager(Context context) {
		this.context = context;
	}

	public static PoiSearchManager getInstance(Context context,
			PoiAdapter adapter) {
		if (instance == null) {
			instance = new PoiSearchManager(context);
		}
		// Runs on every call, so the latest adapter receives all later results, including those of
		// searches started earlier.
		instance.setAdapter(adapter);
		return instance;
	}

	private void setAdapter(PoiAdapter adapter) {
		this.adapter = adapter;
	}

	public void search(String key, String city) {
		// An empty key starts no search and leaves the list unchanged; a null key throws a
		// NullPointerException here.
		if (!key.equals("")) {
			// One PoiSearch, made at the first search, serves every search.
			if (poiSearch == null) {
				poiSearch = PoiSearch.newInstance();
				poiSearch.setOnGetPoiSearchResultListener(this);
			}
			// Only page 0 is requested.
			poiSearch.searchInCity((new PoiCitySearchOption()).city(city)
					.keyword(key).pageNum(0));
		}
	}

	@Override
	public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

	}

	@Override
	public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

	}

	@Override
	public void onGetPoiIndoorResult(PoiIndoorResult indoorResult) {

	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		Log.e("tyl", "error=" + result.error);
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			List<PoiInfo> list = result.getAllPoi();
			List<PoiItem> data = new ArrayList<PoiItem>();
			Log.e("tyl", "list=" + list.size());
			for (PoiInfo item : list) {
				LatLng llp = item.location;
				// Places without a location are skipped.
				if (llp != null) {
					double lot = llp.longitude;
					double lat = llp.latitude;
					String title = item.name;
					String area = item.city;
					String name = item.address;
					// prefix the city when it is not already part of the text
					if (!name.contains(area)) {
						name = area + name;
					}
					if (!title.contains(area)) {
						title = area + title;
					}
					// Every row gets icon code 0, which PoiAdapter shows as the search icon.
					data.add(new PoiItem(lat, lot, title, name, 0));
				}
			}
			adapter.updateItems(data, superposition);
			adapter.notifyDataSetChanged();
		} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
			// Each listed error code has its own fixed message; codes not listed here give no
			// feedback and leave the list as it was.
			com.yancy.imageselector.c.a.a(context, "检索词有岐义", 1);
		} else if (result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			com.yancy.imageselector.c.a.a(context, "没有找到检索结果", 1);
		} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			com.yancy.imageselector.c.a.a(context, "检索地址有岐义", 1);
		} else if (result.error == SearchResult.ERRORNO.KEY_ERROR) {
			com.yancy.imageselector.c.a.a(context, "key有误", 1);
		} else if (result.error == SearchResult.ERRORNO.NETWORK_ERROR) {
			com.yancy.imageselector.c.a.a(context, "网络错误", 1);
		} else if (result.error == SearchResult.ERRORNO.NETWORK_TIME_OUT) {
			com.yancy.imageselector.c.a.a(context, "网络超时", 1);
		} else if (result.error == SearchResult.ERRORNO.NOT_SUPPORT_BUS) {
			com.yancy.imageselector.c.a.a(context, "该城市不支持公交搜索", 1);
		} else if (result.error == SearchResult.ERRORNO.NOT_SUPPORT_BUS_2CITY) {
			com.yancy.imageselector.c.a.a(context, "不支持跨城市公交", 1);
		} else if (result.error == SearchResult.ERRORNO.PERMISSION_UNFINISHED) {
			com.yancy.imageselector.c.a.a(context, "定位授权失败", 1);
		} else if (result.error == SearchResult.ERRORNO.ST_EN_TOO_NEAR) {
			com.yancy.imageselector.c.a.a(context, "起终点太近", 1);
		}
	}
}
