/*
 * Screen for adding a bank card: the driver picks a bank, types a card number and a sub-branch,
 * then submits all three to DriverApi.bindBankCard along with the chosen bank id. Tapping the bank
 * row calls DriverApi.loadBankCards with this activity. showBankPicker takes parallel lists of
 * names and ids and shows them in a single-wheel OptionsPickerView dialog, and confirming writes
 * bankId and the bank label. bankId and the text fields are the state read when the add button is
 * clicked. afterTextChanged enables the add button once a bank is chosen and the card number is
 * non-empty, and the same broadcast-finish and crash-reporting registration as the other screens
 * spans the lifecycle.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.request.DriverApi;
import com.draratra.xfqc.wheelview.options.OptionsPickerView;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AddBankCardActivity extends Activity implements TextWatcher, View.OnClickListener {

    private ImageView backButton;
    private Button addButton;
    private LinearLayout chooseBankLayout;
    public TextView chooseBankText;
    private TextView cardNumberText;
    private TextView subBranchText;

    private DriverApi bankCardController;
    /**
     * Starts empty and is set through setBankId when the picker dialog is confirmed.
     */
    public String bankId = "";

    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bankcard);

        initViews();

        bankCardController = new DriverApi(this);

        TApplication.getInstance().addActivity(this);
        // Finishes on the "com.draratra.driver.showmain" broadcast with type 1. It is
        // unregistered in onDestroy.
        finishReceiver = new FinishReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratra.driver.showmain");
        registerReceiver(finishReceiver, filter);

        PgyCrashManager.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        PgyCrashManager.unregister();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        MainActivity.isForeground = true;
        MobclickAgent.onResume(this);
        super.onResume();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        chooseBankLayout = (LinearLayout) findViewById(R.id.ll_choose_bank);
        chooseBankText = (TextView) findViewById(R.id.tv_choose_bank);
        chooseBankLayout.setOnClickListener(this);
        cardNumberText = (TextView) findViewById(R.id.tv_card);
        subBranchText = (TextView) findViewById(R.id.tv_sub_branch);
        addButton = (Button) findViewById(R.id.btn_add);
        // Only the bank label and the card number drive the enable check. Sub-branch is not
        // watched, so it may still be empty when the button becomes clickable.
        chooseBankText.addTextChangedListener(this);
        cardNumberText.addTextChangedListener(this);
        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // This is placed after setOnClickListener, which would otherwise leave the button
        // clickable before any input.
        addButton.setClickable(false);
    }

    public void setBankId(String id) {
        this.bankId = id;
    }

    /**
     * Called with the bank list (names and their ids, same order): opens the picker and writes the
     * chosen bank into chooseBankText and bankId.
     */
    public void showBankPicker(final List<String> names, final List<String> ids) {
        View pickerView = getLayoutInflater().inflate(R.layout.pickerview_options, null);
        // restoreItem is false, and because only the first list is passed, wheels two and three
        // are hidden and only index 0 of getCurrentItems matters.
        final OptionsPickerView<String> picker = new OptionsPickerView<>(pickerView, false);
        picker.setPicker(names, null, null);
        new AlertDialog.Builder(this).setView(pickerView).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // names and ids must have the same length and order, because one wheel
                        // index picks both. For example, index 2 stores ids.get(2) and shows
                        // names.get(2).
                        int index = picker.getCurrentItems()[0];
                        setBankId(ids.get(index));
                        // Setting the label fires afterTextChanged, so the add button turns on
                        // here if a card number was already typed.
                        chooseBankText.setText(names.get(index));
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_choose_bank:
                bankCardController.loadBankCards(this);
                break;
            case R.id.btn_add:
                bankCardController.bindBankCard(bankId, cardNumberText.getText().toString(), subBranchText.getText().toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enabled only when the card number is non-empty and the bank label differs from the fixed
        // text checked here, which showBankPicker replaces with a bank name. Example: a number is
        // typed but no bank is picked, so the button stays grey.
        if (!cardNumberText.getText().toString().equals("") && !chooseBankText.getText().toString().equals("选择开户行")) {
            addButton.setBackgroundResource(R.drawable.btn_bg_theme);
            addButton.setClickable(true);
        } else {
            addButton.setBackgroundResource(R.drawable.btn_bg_gray);
            addButton.setClickable(false);
        }
    }

    class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra("type", 0) == 1) {
                finish();
            }
        }
    }
}
