/*
 * Couples a text watcher to a results list through one PoiAdapter. Each query hands
 * PoiSearchManager that adapter to fill, and a tap reads the chosen row back from it.
 * MainActivity's static instance supplies the city, so it must exist while this screen is used.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.point.PoiAdapter;
import com.draratra.xfqc.point.PoiItem;
import com.draratra.xfqc.point.PoiSearchManager;

/**
 * 地点搜索：按输入的关键字在当前城市检索地点，点选一项后以结果码 200 返回 addr、lat、lon。
 */
public class SearchActivity extends Activity implements TextWatcher, AdapterView.OnItemClickListener {

    private PoiAdapter poiAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(this);
        ListView listView = (ListView) findViewById(R.id.lv_search);
        poiAdapter = new PoiAdapter(this);
        listView.setAdapter(poiAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit, deletions down to an empty box included, with the whole current
        // text rather than only the changed part.
        PoiSearchManager.getInstance(this, poiAdapter).search(s.toString(), MainActivity.instance.city);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read from the adapter at the tapped position, so it is the result on screen
        // at that moment.
        PoiItem item = (PoiItem) poiAdapter.getItem(position);
        Intent data = new Intent();
        data.putExtra("addr", item.title);
        data.putExtra("lat", item.latitude);
        data.putExtra("lon", item.longitude);
        // Callers must test for result code 200, not RESULT_OK, to receive the place; lat and lon
        // go out as whatever type the PoiItem fields hold.
        setResult(200, data);
        finish();
    }
}
