/*
 * Shows map search results (PoiInfo) as rows that hold only each result's address text. A new row
 * is inflated and its address view cached in a holder kept in the tag, and a reused row reads that
 * holder back instead of looking the view up again.
 */
package com.draratra.xfqc.driver.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.draratra.xfqc.R;

import java.util.List;

public class PoiInfoAdapter extends BaseAdapter {

    Context context;
    List<PoiInfo> poiInfos;

    public PoiInfoAdapter(Context context, List<PoiInfo> poiInfos) {
        super();
        this.context = context;
        this.poiInfos = poiInfos;
    }

    @Override
    public int getCount() {
        return poiInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return poiInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, and no stable id is taken from the PoiInfo.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiViewHolder holder;
        if (convertView == null) {
            holder = new PoiViewHolder();
            convertView = View.inflate(context, R.layout.item_search, null);
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_addr);

            convertView.setTag(holder);
        } else {
            holder = (PoiViewHolder) convertView.getTag();
        }
        // The constructor keeps the caller's list itself, so edits to that list appear here once
        // the view is refreshed.
        PoiInfo poiInfo = poiInfos.get(position);

        holder.addressView.setText(poiInfo.address);
        return convertView;
    }

    class PoiViewHolder {
        TextView addressView;
    }
}
