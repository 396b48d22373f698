/*
 * Lets the driver pick a reason for cancelling the order passed in the "order" extra, then sends
 * it through DriverApi.cancelOrder. Each tap in onClick stores a code in reasonType and calls
 * highlightOption to repaint. Codes 1–3 are the three top-level groups, and 4–7 are details under
 * group 2. The submit button checks reasonType, converts it to text with reasonText, and makes the
 * request. A FinishReceiver is registered in onCreate and removed in onDestroy; it closes the
 * screen when a "com.draratra.driver.showmain" broadcast carries type 1.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.entity.Order;
import com.draratra.xfqc.driver.request.DriverApi;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 订单取消原因界面
 */
public class CancelOrderActivity extends Activity implements View.OnClickListener {
    private ImageView backIcon;
    /*
     * 参数
     */
    private Order order;
    /**
     * Created in onCreate and used only by the submit branch of onClick.
     */
    private DriverApi apiClient;
    // 取消原因类型 1:与乘客协商一致取消；2:因故取消;3:乘客原因，不想用车了 4:无法按预约时间出发 5:道路拥堵 6:车辆故障 7:自输入 8:无选项
    private int reasonType = 1;
    // 与乘客协商一致取消
    private LinearLayout layoutOne;
    // 因故取消
    private LinearLayout layoutTwo;
    // 乘客原因
    private LinearLayout layoutThree;
    // 与乘客协商一致取消图标
    private ImageView iconOne;
    // 因故取消图标
    private ImageView iconTwo;
    // 乘客原因图标
    private ImageView iconThree;
    // 无法按预约时间出发选项
    private Button buttonOne;
    // 道路拥堵选项
    private Button buttonTwo;
    // 车辆故障选项
    private Button buttonThree;
    // 其他选项
    private Button buttonFour;
    // 其他原因输入框
    private EditText reasonInput;

    /**
     * The only button that sends a request; every other control just changes reasonType or the
     * highlighting.
     */
    private Button buttonAlready;
    /**
     * Registered in onCreate and unregistered in onDestroy. Closes this screen when a
     * "com.draratra.driver.showmain" broadcast carries type 1.
     */
    private FinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before bindViews, because bindViews looks up every view with
        // findViewById and would get nulls otherwise.
        setContentView(R.layout.activity_cancel_order);
        bindViews();

        apiClient = new DriverApi(this);

        finishReceiver = new FinishReceiver();
        IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
        // Every registerReceiver here needs the matching unregisterReceiver in onDestroy, or the
        // receiver leaks when the activity is destroyed.
        registerReceiver(finishReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        // Sets a static flag shared with MainActivity on every resume; this class never clears it.
        MainActivity.isForeground = true;
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * 执行onCreate时绑定视图
     */
    private void bindViews() {
        // The submit branch later calls order.getId(), so whoever starts this activity must put a
        // Serializable Order under "order".
        order = (Order) getIntent().getSerializableExtra("order");

        backIcon = (ImageView) findViewById(R.id.iv_back);

        layoutOne = (LinearLayout) findViewById(R.id.ll_one);
        layoutTwo = (LinearLayout) findViewById(R.id.ll_two);
        layoutThree = (LinearLayout) findViewById(R.id.ll_three);

        iconOne = (ImageView) findViewById(R.id.iv_one);
        iconTwo = (ImageView) findViewById(R.id.iv_two);
        iconThree = (ImageView) findViewById(R.id.iv_three);

        buttonOne = (Button) findViewById(R.id.btn_one);
        buttonTwo = (Button) findViewById(R.id.btn_two);
        buttonThree = (Button) findViewById(R.id.btn_three);
        buttonFour = (Button) findViewById(R.id.btn_four);

        buttonAlready = (Button) findViewById(R.id.btn_already);

        reasonInput = (EditText) findViewById(R.id.et_other);

        backIcon.setOnClickListener(this);

        layoutOne.setOnClickListener(this);
        layoutTwo.setOnClickListener(this);
        layoutThree.setOnClickListener(this);

        buttonOne.setOnClickListener(this);
        buttonTwo.setOnClickListener(this);
        buttonThree.setOnClickListener(this);
        buttonFour.setOnClickListener(this);
        buttonAlready.setOnClickListener(this);
        // The text field is routed to onClick too, so tapping it selects code 7 in the same way as
        // the "other" button.
        reasonInput.setOnClickListener(this);
    }

    /**
     * 界面点击事件
     */
    @Override
    public void onClick(View v) {
        // 点击任何地方都失去输入焦点，除了其他原因选项
        reasonInput.setFocusable(false);
        // Every click first makes the text field unfocusable, and only the et_other/btn_four
        // branch below restores focus. As a result, the keyboard can only come up while "other" is
        // the selected reason.
        reasonInput.setFocusableInTouchMode(false);
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the text field's window token, which hides the keyboard whichever view was clicked.
        imm.hideSoftInputFromWindow(reasonInput.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // 与乘客协商取消
            case R.id.ll_one:
                reasonType = 1;
                highlightOption(reasonType);
                break;
            // 因故取消
            case R.id.ll_two:
                reasonType = 2;
                highlightOption(reasonType);
                // highlightOption(2) has already selected the group; passing 8 clears any earlier
                // detail button. reasonType stays 2 until a detail is picked, and the submit
                // branch rejects 2.
                highlightOption(8); // no detail chosen yet
                break;
            // 无法按预约时间
            case R.id.btn_one:
                // Detail codes 4–6 also select group 2, because highlightOption calls
                // highlightOption(2) for them.
                reasonType = 4;
                highlightOption(reasonType);
                break;
            // 道路拥堵
            case R.id.btn_two:
                reasonType = 5;
                highlightOption(reasonType);
                break;
            // 车辆故障
            case R.id.btn_three:
                reasonType = 6;
                highlightOption(reasonType);
                break;
            // 其他原因
            // 点击或获取其他原因文本输入框焦点,类型设置为7
            case R.id.et_other:
            // Falls through from et_other, so the field and the button share one branch.
            case R.id.btn_four:
                reasonInput.setFocusable(true);
                reasonInput.setFocusableInTouchMode(true);
                reasonType = 7;
                highlightOption(reasonType);
                break;
            // 乘客原因
            case R.id.ll_three:
                reasonType = 3;
                highlightOption(reasonType);
                break;
            // 已选好取消原因
            case R.id.btn_already:
                // Code 2 means the group was chosen without a detail, so the request is not sent.
                if (reasonType == 2) {
                    Toast.makeText(this, "请选择具体原因", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only an exactly empty string is rejected; text made only of spaces passes and is
                // sent as the reason.
                if (reasonType == 7 && reasonInput.getText().toString().equals("")) {
                    Toast.makeText(this, "请输入取消原因", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Nothing here finishes the activity after the request is sent.
                apiClient.cancelOrder(order.getId(), reasonText(reasonType));
                break;
        }
    }

    /**
     * 执行onDestroy时注销广播接收者
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(finishReceiver);
        PgyCrashManager.unregister();
    }


    /**
     * 对应选项类别的文本
     */
    private String reasonText(int choose) {
        // Maps a reason code to the text sent to the server. Code 7 returns whatever is in the
        // input box. Codes 2, 8 and any unknown value fall through and return "". For example,
        // code 5 returns "道路拥堵".
        String txt = "";
        switch (choose) {
            case 1:
                txt = "与乘客协商一致取消";
                break;
            case 3:
                txt = "乘客原因，不想用车了";
                break;
            case 4:
                txt = "无法按预约时间出发";
                break;
            case 5:
                txt = "道路拥堵";
                break;
            case 6:
                txt = "车辆故障";
                break;
            case 7:
                txt = reasonInput.getText().toString();
                break;
        }

        return txt;
    }

    /**
     * 高亮所选原因
     */
    private void highlightOption(int type) {
        // Codes 1–3 repaint the three group rows so that only the chosen one uses the theme
        // background and the selected box icon. Codes 4–7 first call highlightOption(2) to mark
        // group 2, then give one of the four detail buttons the theme background with white text.
        // Code 8 resets all four detail buttons to gray. The recursion is at most one level deep
        // because cases 2 and 8 never recurse.
        switch (type) {
            // 与乘客一致取消
            case 1:
                // Leaving group 2 clears the detail buttons, so no stale detail stays highlighted.
                highlightOption(8);

                layoutOne.setBackgroundResource(R.drawable.bg_radius_theme);
                layoutTwo.setBackgroundResource(R.drawable.bg_radius_lightgray);
                layoutThree.setBackgroundResource(R.drawable.bg_radius_lightgray);

                iconOne.setImageResource(R.drawable.iconfont_box_selected);
                iconTwo.setImageResource(R.drawable.iconfont_box_normal);
                iconThree.setImageResource(R.drawable.iconfont_box_normal);
                break;
            // 因故取消
            case 2:
                layoutOne.setBackgroundResource(R.drawable.bg_radius_lightgray);
                layoutTwo.setBackgroundResource(R.drawable.bg_radius_theme);
                layoutThree.setBackgroundResource(R.drawable.bg_radius_lightgray);

                iconOne.setImageResource(R.drawable.iconfont_box_normal);
                iconTwo.setImageResource(R.drawable.iconfont_box_selected);
                iconThree.setImageResource(R.drawable.iconfont_box_normal);
                break;
            // 乘客原因
            case 3:
                highlightOption(8);

                layoutOne.setBackgroundResource(R.drawable.bg_radius_lightgray);
                layoutTwo.setBackgroundResource(R.drawable.bg_radius_lightgray);
                layoutThree.setBackgroundResource(R.drawable.bg_radius_theme);

                iconOne.setImageResource(R.drawable.iconfont_box_normal);
                iconTwo.setImageResource(R.drawable.iconfont_box_normal);
                iconThree.setImageResource(R.drawable.iconfont_box_selected);
                break;
            // 无法按预约时间出发
            case 4:
                // Example: tapping btn_one gives code 4, which highlights group 2's row and then
                // makes buttonOne the only themed detail button.
                highlightOption(2);

                buttonOne.setBackgroundResource(R.drawable.btn_rectangle_theme);
                buttonOne.setTextColor(getResources().getColor(R.color.white));
                buttonTwo.setBackgroundResource(R.drawable.bg_radius_gray);
                buttonTwo.setTextColor(getResources().getColor(R.color.gray));
                buttonThree.setBackgroundResource(R.drawable.bg_radius_gray);
                buttonThree.setTextColor(getResources().getColor(R.color.gray));
                buttonFour.setBackgroundResource(R.drawable.bg_radius_gray);
                buttonFour.setTextColor(getResources().getColor(R.color.gray));
                break;
            // 道路拥堵
            case 5:
                highlightOption(2);

                buttonOne.setBackgroundResource(R.drawable.bg_radius_gray);
                buttonOne.setTextColor(getResources().getColor(R.color.gray));
                buttonTwo.setBackgroundResource(R.drawable.btn_rectangle_theme);
                buttonTwo.setTextColor(getResources().getColor(R.color.white));
                buttonThree.setBackgroundResource(R.drawable.bg_radius_gray);
                buttonThree.setTextColor(getResources().getColor(R.color.gray));
                buttonFour.setBackgroundResource(R.drawable.bg_radius_gray);
                buttonFour.setTextColor(getResources().getColor(R.color.gray));
                break;
            // 车辆故障
            case 6:
                highlightOption(2);

                buttonOne.setBackgroundResource(R.drawable.bg_radius_gray);
                buttonOne.setTextColor(getResources().getColor(R.color.gray));
                buttonTwo.setBackgroundResource(R.drawable.bg_radius_gray);
                buttonTwo.setTextColor(getResources().getColor(R.color.gray));
                buttonThree.setBackgroundResource(R.drawable.btn_rectangle_theme);
                buttonThree.setTextColor(getResources().getColor(R.color.white));
                buttonFour.setBackgroundResource(R.drawable.bg_radius_gray);
                buttonFour.setTextColor(getResources().getColor(R.color.gray));
                break;
            // 其他原因
            case 7:
                highlightOption(2);

                buttonOne.setBackgroundResource(R.drawable.bg_radius_gray);
                buttonOne.setTextColor(getResources().getColor(R.color.gray));
                buttonTwo.setBackgroundResource(R.drawable.bg_radius_gray);
                buttonTwo.setTextColor(getResources().getColor(R.color.gray));
                buttonThree.setBackgroundResource(R.drawable.bg_radius_gray);
                buttonThree.setTextColor(getResources().getColor(R.color.gray));
                buttonFour.setBackgroundResource(R.drawable.btn_rectangle_theme);
                buttonFour.setTextColor(getResources().getColor(R.color.white));
                break;
            // 重置所有具体原因选项
            case 8:
                buttonOne.setBackgroundResource(R.drawable.bg_radius_gray);
                buttonOne.setTextColor(getResources().getColor(R.color.gray));
                buttonTwo.setBackgroundResource(R.drawable.bg_radius_gray);
                buttonTwo.setTextColor(getResources().getColor(R.color.gray));
                buttonThree.setBackgroundResource(R.drawable.bg_radius_gray);
                buttonThree.setTextColor(getResources().getColor(R.color.gray));
                buttonFour.setBackgroundResource(R.drawable.bg_radius_gray);
                buttonFour.setTextColor(getResources().getColor(R.color.gray));
                break;
            // Any other code leaves the views unchanged.
            default:
                break;
        }
    }

    /**
     * Declared as an inner class so that onReceive can call the enclosing activity's finish().
     */
    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without "type" reads as 0 and is ignored.
            if (intent.getIntExtra("type", 0) == 1) {
                finish();
            }
        }

    }
}
