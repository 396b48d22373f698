/*
 * Pops up a short-lived new-order notice showing the start and end places of the order passed as a
 * serializable extra. A Handler closes it after the time extra in milliseconds unless it is
 * dismissed, touched or tapped first. Tapping the top panel cancels that timer, brings
 * MainActivity forward and broadcasts showmain with type 1 so listening screens finish. The static
 * instance field lets other code reach the newest popup and call dismiss.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.entity.Order;
import com.pgyersdk.crash.PgyCrashManager;

public class ReceivingOrderDialogActivity extends Activity implements View.OnClickListener {
    public static ReceivingOrderDialogActivity instance;


    private TextView startPlaceText;
    private TextView endPlaceText;
    private LinearLayout topDialogLayout;
    private Handler handler;
    private Runnable finishTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_receiving_dialog);
        initViews();

        handler = new Handler();
        finishTask = new Runnable() {
            @Override
            public void run() {
                if (this != null) {
                    finish();
                }
            }
        };
        // The delay comes from the time extra. For example, 5000 keeps the popup open for five
        // seconds, and with no extra it closes after 1000 ms.
        handler.postDelayed(finishTask, getIntent().getIntExtra("time", 1000));
        TApplication.getInstance().addActivity(this);
        // Holds the most recently created popup, until it is destroyed, so dismiss() can be called
        // on it from elsewhere.
        instance = this;

        PgyCrashManager.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears instance only if it still points to this popup, so destroying an older popup does
        // not drop the reference to a newer one.
        if (instance == this) {
            instance = null;
        }
        PgyCrashManager.unregister();
    }

    private void initViews() {
        startPlaceText = (TextView) findViewById(R.id.tv_startPlace);
        endPlaceText = (TextView) findViewById(R.id.tv_endPlace);
        Order order = (Order) getIntent().getSerializableExtra("order");

        startPlaceText.setText(order.getStartPlace());
        endPlaceText.setText(order.getEndPlace());

        topDialogLayout = (LinearLayout) findViewById(R.id.ll_top_dialog);
        topDialogLayout.setOnClickListener(this);
    }

    public void dismiss() {
        // Removing the pending task first keeps the delayed callback from running after the popup
        // has been closed this way.
        handler.removeCallbacks(finishTask);
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_top_dialog:
                handler.removeCallbacks(finishTask);
                Intent intent = new Intent(ReceivingOrderDialogActivity.this, MainActivity.class);
                // REORDER_TO_FRONT moves an existing MainActivity in the task to the front instead
                // of stacking a new instance on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                Intent intentBroadcaset = new Intent("com.draratra.driver" +
                        ".showmain");
                intentBroadcaset.putExtra("type", 1);
                sendBroadcast(intentBroadcaset);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed, so the popup goes away only by timer, touch, panel tap or
        // dismiss.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
