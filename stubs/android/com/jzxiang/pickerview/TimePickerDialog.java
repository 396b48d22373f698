// Stand-in for the jzxiang TimePickerDialog (not served by any registry): hour and minute wheels with sure and cancel.
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {

    private com.jzxiang.pickerview.c.a callback;
    private String title;
    private String cancelText;
    private String sureText;
    private boolean cyclic;
    private int themeColor;
    private int textColor;
    private int textSize;
    private long millis;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        final NumberPicker hours = picker(context, 23, calendar.get(Calendar.HOUR_OF_DAY));
        final NumberPicker minutes = picker(context, 59, calendar.get(Calendar.MINUTE));

        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(themeColor);
        TextView cancel = button(context, cancelText, bar);
        TextView titleView = button(context, title, bar);
        TextView sure = button(context, sureText, bar);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        wheels.addView(hours);
        wheels.addView(minutes);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(bar);
        content.addView(wheels);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Here cancel dismisses the dialog and then passes -1 to the callback, whereas the
                // library's cancel button only dismisses the dialog and calls no callback.
                callback.a(TimePickerDialog.this, -1);
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar chosen = Calendar.getInstance();
                chosen.setTimeInMillis(millis);
                chosen.set(Calendar.HOUR_OF_DAY, hours.getValue());
                chosen.set(Calendar.MINUTE, minutes.getValue());
                chosen.set(Calendar.SECOND, 0);
                chosen.set(Calendar.MILLISECOND, 0);
                dismiss();
                callback.a(TimePickerDialog.this, chosen.getTimeInMillis());
            }
        });
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        return dialog;
    }

    private NumberPicker picker(Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(cyclic);
        picker.setTextColor(textColor);
        picker.setTextSize(textSize * context.getResources().getDisplayMetrics().scaledDensity);
        return picker;
    }

    private TextView button(Context context, String text, LinearLayout bar) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 24, 0, 24);
        bar.addView(view, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return view;
    }

    /** Builder. */
    public static class a {

        private final TimePickerDialog dialog = new TimePickerDialog();

        /** Only hours and minutes are shown. */
        public a a(Type type) {
            // The type argument is ignored, so every dialog gets the same two wheels, whereas in
            // the library the type decides which wheels appear.
            return this;
        }

        public a a(com.jzxiang.pickerview.c.a callback) {
            dialog.callback = callback;
            return this;
        }

        /** Title. */
        public a c(String text) {
            dialog.title = text;
            return this;
        }

        /** Cancel text. */
        public a a(String text) {
            dialog.cancelText = text;
            return this;
        }

        /** Sure text. */
        public a b(String text) {
            dialog.sureText = text;
            return this;
        }

        /** Cyclic wheels. */
        public a a(boolean cyclic) {
            dialog.cyclic = cyclic;
            return this;
        }

        /** Theme colour. */
        public a a(int color) {
            dialog.themeColor = color;
            return this;
        }

        /** Wheel text colour. */
        public a b(int color) {
            dialog.textColor = color;
            return this;
        }

        /** Selected wheel text colour: these wheels have one colour. */
        public a c(int color) {
            // The colour is dropped, whereas the library paints the selected wheel item in it.
            return this;
        }

        /** Wheel text size in sp. */
        public a d(int size) {
            dialog.textSize = size;
            return this;
        }

        public a a(long millis) {
            dialog.millis = millis;
            return this;
        }

        public TimePickerDialog a() {
            return dialog;
        }
    }
}
