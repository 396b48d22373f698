/*
 * Collects a phone number and a four-character SMS code so a forgotten password can be checked
 * through DriverApi. Both text fields feed afterTextChanged, which enables the confirm button only
 * for an 11-character phone and a 4-character code. The code button sends an SMS and starts a
 * 30-second background countdown that updates its label on the UI thread. A receiver registered in
 * onCreate and removed in onDestroy closes the page on the showmain broadcast with type 1.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.request.DriverApi;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

/**忘记密码页面
 * @ClassName: ForgetActivity 
 */
public class ForgetActivity extends Activity implements TextWatcher ,View.OnClickListener{
	//标题栏返回按钮
	private ImageView backImage;//返回
	private Button authButton;//验证码
	private Button forgetButton;//确定
	private EditText phoneEdit;//手机号
	private EditText codeEdit;//验证码
	private DriverApi accountService;
	
	private ForgetFinishReceiver finishReceiver;//结束本页面广播接收者
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget);
		initViews();
		accountService=new DriverApi(this);
		//获得TApplication对象
		TApplication.getInstance().addActivity(this);
		//实例化结束本页面广播接收者对象，并注册广播接收者
		finishReceiver=new ForgetFinishReceiver();
		IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
		registerReceiver(finishReceiver, intentFilter);
		//注册蒲公英错误日志提交服务
		PgyCrashManager.register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//取消注册结束本页面广播接收者
		unregisterReceiver(finishReceiver);
		//反注册蒲公英错误日志提交服务
		PgyCrashManager.unregister();
	}
	
	public void onPause() {
        super.onPause();
        //反注册友盟页面统计服务
    	MobclickAgent.onPause(this);
	}
	
	/** 
	* @Title: initViews 
	* @Description: 初始化控件
	*/
	private void initViews() {
		authButton =(Button)findViewById(R.id.btn_auth);
		forgetButton =(Button)findViewById(R.id.btn_forget);
		phoneEdit=(EditText)findViewById(R.id.et_user);
		codeEdit=(EditText)findViewById(R.id.et_code);
		backImage=(ImageView)findViewById(R.id.iv_back);
			
		phoneEdit.addTextChangedListener(this);
		codeEdit.addTextChangedListener(this);
		
		authButton.setOnClickListener(this);
		backImage.setOnClickListener(this);
		forgetButton.setOnClickListener(this);
		// setOnClickListener makes a view clickable again, so the confirm button is disabled only
		// after its listener is set; afterTextChanged turns it back on.
		forgetButton.setClickable(false);
	}
	
	/** 
	* @Title: showCountdown 
	* @Description: 在验证码按钮上显示重发倒计时
	*/
	private void showCountdown(final int countdown){
		// The countdown runs on a worker thread, and views may only be changed on the UI thread,
		// so each label update is posted here.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {			
				authButton.setText(countdown+"秒后重发");
			}		
		});
	}
	
	@Override
	protected void onResume() {
		//设置应用处于前台
		MainActivity.isForeground=true;
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//点返回结束本页面
		case R.id.iv_back:
			finish();
			break;
		//获取验证码
		case R.id.btn_auth:
			// Only empty input and input shorter than 11 characters are refused; any input of 11
			// or more characters is sent.
			if(phoneEdit.getText().toString().equals("")){
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_LONG).show();
			}else if(phoneEdit.getText().toString().length()<11){
				Toast.makeText(this, "请输入正确手机号码", Toast.LENGTH_LONG).show();
			}else{
				//发送验证码
				accountService.sendSmsCode(phoneEdit.getText().toString());
				//开始计时
				authButton.setClickable(false);
				authButton.setBackgroundResource(R.drawable.btn_radius_notclick);
				new Thread(){
					public void run() {
						// The label shows 30 down to 1, one step per second; after the loop the
						// button is restored, so it stays disabled for about 30 seconds.
						int count=30;
						while(count>0){
							showCountdown(count);
							count--;
							try {
								sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						runOnUiThread(new Runnable(){
							@Override
							public void run() {	
								//发送按钮设为可点击
								authButton.setClickable(true);
								authButton.setBackgroundResource(R.drawable.btn_radius_theme);
								authButton.setText("发送验证码");
							}						
						});	
					};
				}.start();
			}
			break;
		//修改密码
		case R.id.btn_forget:
			// There is no length check here; it relies on afterTextChanged leaving the button
			// clickable only for an 11-character phone and a 4-character code.
			accountService.verifyCode(this,phoneEdit.getText().toString(),codeEdit.getText().toString());
			break;
		}
	}
	
	
	
	//接口回调方法	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {	
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) {	
	}

	@Override
	public void afterTextChanged(Editable s) {
		//手机号和验证码都符合格式时按钮可点击
		if(phoneEdit.getText().toString().length()==11&&codeEdit.getText().toString().length()==4){
			forgetButton.setClickable(true);
			forgetButton.setBackgroundResource(R.drawable.btn_radius_theme);
		}else{
			forgetButton.setClickable(false);
			forgetButton.setBackgroundResource(R.drawable.btn_radius_notclick);
		}
		}
	
	
	//广播接收者，接收发送广播结束本页面
	class ForgetFinishReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without the type extra reads as 0 and leaves the page open.
			int type = intent.getIntExtra("type",0);
			if(type==1){
				finish();
			}
		}
		
	}
}
