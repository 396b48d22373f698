/*
 * Presents a menu of icons, each opening another screen. Some open native activities such as
 * TrafficActivity, HeatMapActvity, CheakActivity, SettingsActivity, CarPoolingMeterActivity and
 * CollectionActivity. Others open WebActivity pages whose addresses build on
 * AppConfig.getService(). onCreateView wires every icon to this fragment's onClick, which picks
 * the target by view id. Every launch uses a fresh Intent that carries the same reorder flag.
 */
package com.draratra.xfqc.driver.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.activity.CarPoolingMeterActivity;
import com.draratra.xfqc.driver.activity.CheakActivity;
import com.draratra.xfqc.driver.activity.CollectionActivity;
import com.draratra.xfqc.driver.activity.HeatMapActvity;
import com.draratra.xfqc.driver.activity.SettingsActivity;
import com.draratra.xfqc.driver.activity.TrafficActivity;
import com.draratra.xfqc.driver.activity.WebActivity;
import com.draratra.xfqc.driver.util.AppConfig;

public class MoreFragment extends Fragment implements View.OnClickListener {
    private ImageView trafficView;
    private ImageView settingView;
    private ImageView heatView;
    private ImageView recommendView;
    private ImageView honorView;
    private ImageView cheakView;
    private ImageView messageView;
    private ImageView collectionView;
    private ImageView taximeterView;
    private SharedPreferences userPrefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, null);
        userPrefs = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        trafficView = (ImageView) view.findViewById(R.id.iv_traffic);
        trafficView.setOnClickListener(this);
        settingView = (ImageView) view.findViewById(R.id.iv_setting);
        settingView.setOnClickListener(this);
        heatView = (ImageView) view.findViewById(R.id.iv_heat);
        heatView.setOnClickListener(this);
        recommendView = (ImageView) view.findViewById(R.id.iv_recommend);
        recommendView.setOnClickListener(this);

        honorView = (ImageView) view.findViewById(R.id.iv_honor);
        honorView.setOnClickListener(this);
        cheakView = (ImageView) view.findViewById(R.id.iv_cheak);
        cheakView.setOnClickListener(this);
        messageView = (ImageView) view.findViewById(R.id.iv_message);
        // The two literals differ, so equals is false and the else branch always runs: the message
        // icon is visible and wired to onClick.
        if ("示例品牌甲".equals("示例品牌乙")) {
            messageView.setOnClickListener(null);
            messageView.setVisibility(View.INVISIBLE);
        }
        else {
            messageView.setOnClickListener(this);
            messageView.setVisibility(View.VISIBLE);
        }
        collectionView = (ImageView) view.findViewById(R.id.iv_collection);
        collectionView.setOnClickListener(this);
        taximeterView = (ImageView) view.findViewById(R.id.iv_taximeter);
        taximeterView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // REORDER_TO_FRONT brings an existing instance of the target activity to the top of its
        // task instead of starting another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        switch (v.getId()) { // 交通状况
            case R.id.iv_traffic:
                intent.setClass(getActivity(), TrafficActivity.class);
                startActivity(intent);
                break;
            // 热力图
            case R.id.iv_heat:
                intent.setClass(getActivity(), HeatMapActvity.class);
                startActivity(intent);
                break;
            // 荣誉榜
            case R.id.iv_honor:
                intent.setClass(getActivity(), WebActivity.class);
                // WebActivity receives the page address in "url" and the header text in "title".
                // The address is the service base from AppConfig.getService() plus a fixed path.
                intent.putExtra("url", AppConfig.getService() + "/sectiondr_v_1/feature/honor");
                intent.putExtra("title", "荣誉榜");
                startActivity(intent);
                break;
            // 推荐好友
            case R.id.iv_recommend:
                intent.setClass(getActivity(), WebActivity.class);
                // The "id" stored in the "user" preferences is appended as the query value. When
                // no id is stored, the parameter is sent empty.
                SharedPreferences sp = getActivity().getSharedPreferences(
                        "user", Context.MODE_PRIVATE);
                intent.putExtra(
                        "url",
                        AppConfig.getService() + "/sectiondr_v_1/feature/recommend?id="+ sp.getString("id", ""));
                intent.putExtra("title", "推荐");
                startActivity(intent);
                break;

            case R.id.iv_cheak:
                intent.setClass(getActivity(), CheakActivity.class);
                startActivity(intent);
                break;
            // 设置
            case R.id.iv_setting:
                intent.setClass(getActivity(), SettingsActivity.class);
                startActivity(intent);
                break;
            // 系统消息
            case R.id.iv_message: {
                // Same pattern as the recommend page, but the stored id goes into the sed_id query
                // value.
                SharedPreferences spNews = getActivity()
                        .getSharedPreferences("user", Context.MODE_PRIVATE);
                intent.setClass(getActivity(), WebActivity.class);
                intent.putExtra("url",
                        AppConfig.getService() + "/sectiondr_v_1/notice/notice?sed_id=" + spNews.getString("id", ""));
                intent.putExtra("title", "系统消息");
                startActivity(intent);
            }
            // This break follows the braced block but still ends the case.
            break;

            // 计价器
            case R.id.iv_taximeter:
                intent.setClass(getActivity(), CarPoolingMeterActivity.class);
                startActivity(intent);
                break;

            // 收藏夹
            case R.id.iv_collection:
                intent.setClass(getActivity(), CollectionActivity.class);
                startActivity(intent);
                break;

            // Any other view builds the intent but starts nothing.
            default:
                break;
        }
    }

}
