/*
 * Asks the user to confirm a change and reports the answer to the activity that started it for a
 * result. Confirm sets result code 1067 with an empty intent, while cancel finishes without
 * setting a result, so the caller gets the default Activity.RESULT_CANCELED. The dialog also
 * closes on a type-1 "com.draratra.driver.showmain" broadcast, registered in onCreate and
 * unregistered in onDestroy.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.draratra.xfqc.R;

public class ChangeConfirmDialog extends Activity implements View.OnClickListener{

    private Button cancelButton, confirmButton;
    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_dialog_confirm_change);
        cancelButton = (Button) findViewById(R.id.btn_content_cancel);
        confirmButton = (Button) findViewById(R.id.btn_content_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        finishReceiver = new FinishReceiver();
        IntentFilter filter = new IntentFilter("com.draratra.driver.showmain");
        registerReceiver(finishReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_content_cancel:
                finish();
                break;
            case R.id.btn_content_confirm:
                // The caller has to match 1067 as the result code; the intent carries no extras.
                setResult(1067, new Intent());
                finish();
                break;
        }
    }

    /**
     * Same close rule as the other screens: only an integer "type" of 1 finishes the dialog.
     */
    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                finish();
            }
        }
    }
}
