/*
 * Reads the serializable navigation node from the "routePlanNode" extra and writes its name,
 * longitude and latitude on three lines of one text view. The caller must supply that extra,
 * because its fields are read directly.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.draratra.xfqc.R;

/**
 * 导航页面：路线规划成功后打开，显示传入的导航节点 "routePlanNode"（名称与坐标）。
 */
public class StartGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_guide);
        BNRoutePlanNode node = (BNRoutePlanNode) getIntent().getSerializableExtra("routePlanNode");
        TextView nodeText = (TextView) findViewById(R.id.tv_node);
        nodeText.setText(node.getName() + "\n经度 " + node.getLongitude() + "\n纬度 " + node.getLatitude());
    }
}
