/*
 * Shows an exit dialog with two choices whose views are bound in onCreate. A tap on either choice
 * calls a DriverApi built from the constructor's context, then closes the dialog.
 */
package com.draratra.xfqc.driver.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.request.DriverApi;

public class ExitDialog extends AlertDialog implements View.OnClickListener {
    private TextView accountView;
    private TextView softwareView;

    private DriverApi helper;

    public ExitDialog(Context context) {
        super(context);
        // Created at construction, so it already exists when onCreate wires the click listeners.
        helper = new DriverApi(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_exit_dialog);

        accountView = (TextView) findViewById(R.id.tv_exit_account);
        softwareView = (TextView) findViewById(R.id.tv_exit_software);

        accountView.setOnClickListener(this);
        softwareView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two views bound in onCreate get this listener, and each case dismisses only
        // after its DriverApi call has returned.
        switch (v.getId()) {
            case R.id.tv_exit_account:
                helper.logout();
                dismiss();
                break;
            case R.id.tv_exit_software:
                helper.exitSoftware(getContext());
                dismiss();
                break;
        }
    }
}
