/*
 * Builds a custom-layout message dialog in two phases: setters store title, message, button text
 * and listeners in fields, and onCreate later copies whatever is stored into the inflated views.
 * Because of that order, values must be set before the dialog is first created; setters called
 * afterward change only the fields. All three buttons start hidden and show only when their text
 * is set. Each button sends its clicks through the shared onClick, which calls the matching
 * listener and then dismisses.
 */
package com.draratra.xfqc.driver.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.xfqc.R;

public class MessageDialog extends Dialog implements View.OnClickListener {
    ImageView iconView;
    TextView titleView;
    ImageView dividerView;
    TextView messageView;
    FrameLayout customPanel;
    Button positiveButton, negativeButton, neutralButton;
    LinearLayout buttonPanel;
    DialogInterface.OnClickListener positiveListener, negativeListener,
            neutralListener;
    Drawable backgroundDrawable;
    CharSequence title, message, positiveText, negativeText, neutralText;
    boolean hasCancelFlag = false;
    boolean hasDismissFlag = false;
    boolean hasPositiveButton = false;
    /**
     * Zero means no resource, and onCreate applies it only when it is nonzero.
     */
    int backgroundResId = 0;
    Context context;

    public MessageDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public MessageDialog(Context context) {
        this(context, R.style.MyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog);
        this.iconView = (ImageView) this.findViewById(R.id.icon);
        this.titleView = (TextView) this.findViewById(R.id.alertTitle);
        this.dividerView = (ImageView) this.findViewById(R.id.titleDivider);
        this.messageView = (TextView) this.findViewById(R.id.message);
        this.customPanel = (FrameLayout) this.findViewById(R.id.custom);
        // button1 is the negative button, button3 the positive one and button2 the neutral one;
        // onClick relies on this same id mapping.
        this.negativeButton = (Button) this.findViewById(R.id.button1);
        this.positiveButton = (Button) this.findViewById(R.id.button3);
        this.neutralButton = (Button) this.findViewById(R.id.button2);
        this.buttonPanel = (LinearLayout) this.findViewById(R.id.buttonPanel);
        this.negativeButton.setVisibility(View.GONE);
        this.positiveButton.setVisibility(View.GONE);
        this.neutralButton.setVisibility(View.GONE);
        this.negativeButton.setOnClickListener(this);
        this.positiveButton.setOnClickListener(this);
        this.neutralButton.setOnClickListener(this);
        if (backgroundResId != 0) {
            this.iconView.setBackgroundResource(backgroundResId);
        }
        // Applied after the resource id, so when both are set the drawable is the background that
        // remains.
        if (backgroundDrawable != null) {
            this.iconView.setBackgroundDrawable(backgroundDrawable);
        }
        if (title != null) {
            this.titleView.setText(title);
        }

        if (message != null) {
            this.messageView.setText(message);
        }

        // A null text leaves the button GONE from the reset above, so a button without text never
        // shows.
        if (negativeText != null) {
            this.negativeButton.setText(negativeText);
            this.negativeButton.setVisibility(View.VISIBLE);
        }

        if (positiveText != null) {
            this.positiveButton.setText(positiveText);
            this.positiveButton.setVisibility(View.VISIBLE);
        }

        if (neutralText != null) {
            this.neutralButton.setText(neutralText);
            this.neutralButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                // With no listener the click does nothing and the dialog stays open; with one, the
                // listener runs first and the dialog is dismissed after it.
                if (this.negativeListener != null) {
                    this.negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
                    dismiss();
                }
                break;
            case R.id.button2:
                if (this.neutralListener != null) {
                    this.neutralListener.onClick(this,
                            DialogInterface.BUTTON_NEUTRAL);
                    dismiss();
                }
                break;
            case R.id.button3:
                if (this.positiveListener != null) {
                    this.positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
                    dismiss();
                }
                break;

        }

    }

    public void setBackgroundResId(int resId) {
        this.backgroundResId = resId;
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the string through the constructor's context and hands it to the CharSequence
        // overload, so it also waits for onCreate.
        this.setTitle(context.getResources().getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Does not call the superclass, so the title reaches only the custom titleView and only
        // when onCreate runs.
        this.title = title;
    }

    public void setMessage(CharSequence text) {
        this.message = text;
    }

    public void setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.hasPositiveButton = true;
        this.positiveText = text;
        // A null listener keeps any earlier positive listener, while the text is still replaced.
        if (listener != null) {
            this.positiveListener = listener;
        }
    }

}
