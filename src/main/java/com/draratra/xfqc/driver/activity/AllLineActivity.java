/*
 * Lists the driver's route lines and lets one be chosen as current. onCreate creates the lines
 * list, binds it to a LineAdapter, then calls DriverApi.loadLines with this activity, and addLines
 * appends any lines passed in and redraws. A tap marks only that line as selected, sends its id to
 * DriverApi.switchCircuit and redraws the list. Like the other screens, it registers with
 * TApplication, closes on the showmain broadcast with type 1, and keeps crash reporting registered
 * until onDestroy.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.adapter.LineAdapter;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.entity.RouteLine;
import com.draratra.xfqc.driver.request.DriverApi;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AllLineActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView backButton;
    private ListView linesListView;

    private LineAdapter lineAdapter;
    private List<RouteLine> lines;

    private DriverApi driverApi;
    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line);

        // Created before initViews because the adapter is built on this same list. addLines and
        // onItemClick change it in place and then notify the adapter.
        lines = new ArrayList<RouteLine>();

        initViews();
        driverApi = new DriverApi(this);
        driverApi.loadLines(this);

        TApplication.getInstance().addActivity(this);
        finishReceiver = new FinishReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratra.driver.showmain");
        registerReceiver(finishReceiver, filter);

        PgyCrashManager.register(this);
    }

    public void addLines(RouteLine[] newLines) {
        // Appends rather than replaces, so calling it twice adds the lines twice; an empty array
        // only triggers a redraw.
        for (int i = 0; i < newLines.length; i++) {
            lines.add(newLines[i]);
        }
        lineAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        linesListView = (ListView) findViewById(R.id.listView);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        lineAdapter = new LineAdapter(this, lines);
        linesListView.setAdapter(lineAdapter);
        linesListView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        MainActivity.isForeground = true;
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        PgyCrashManager.unregister();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Single selection: for example, tapping position 2 of four lines leaves the flags false,
        // false, true, false, which clears whichever line was marked before.
        for (int i = 0; i < lines.size(); i++) {
            if (i == position)
                lines.get(i).setTrue(true);
            else
                lines.get(i).setTrue(false);
        }
        // position can index lines directly because the adapter is backed by this list.
        driverApi.switchCircuit(lines.get(position).getId());
        lineAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Finishes on the "com.draratra.driver.showmain" broadcast with type 1. It is unregistered
     * in onDestroy.
     */
    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("type", 0) == 1) {
                finish();
            }
        }
    }
}
