// Stand-in for Pgyer's PgyFeedback (not served by any registry): Pgyer's feedback service cannot be had, so showDialog
// shows a plain dialog (意见反馈, a text field, 发送 and 取消) and on 发送 writes what was typed to the log.
package com.pgyersdk.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

public class PgyFeedback {

    private static final PgyFeedback INSTANCE = new PgyFeedback();

    public static PgyFeedback getInstance() {
        return INSTANCE;
    }

    public void showDialog(Context context) {
        final EditText text = new EditText(context);
        new AlertDialog.Builder(context).setTitle("意见反馈").setView(text)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("PgyFeedback", "feedback: " + text.getText());
                    }
                }).setNegativeButton("取消", null).show();
    }
}
