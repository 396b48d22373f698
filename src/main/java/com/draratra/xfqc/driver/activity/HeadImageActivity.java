/*
 * Displays another screen's avatar, read from a static ImageView that callers supply with
 * setSharedImage before starting this activity. The boolean extra head picks the large view, or
 * hides it and shows the small one; both take the shared view's drawable. The showmain receiver
 * with type 1 closes the page, and onDestroy drops the static reference once the page is
 * finishing.
 */
package com.draratra.xfqc.driver.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.application.TApplication;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

public class HeadImageActivity extends Activity {
	private ImageView headImage;//头像图片
	private ImageView smallHeadImage;//小头像图片
	private HeadImageFinishReceiver finishReceiver;//结束本页面广播接收者
	/**
	 * This is static so the caller can hand over its view before this activity exists; onCreate
	 * reads it, so it must be set first.
	 */
	private static ImageView sharedImage;//静态初始头像对象
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_head_image);
		//初始化头像对象
		headImage=(ImageView)findViewById(R.id.im_head);
		//初始化小头像对象
		smallHeadImage=(ImageView)findViewById(R.id.im_head1);
		//根据意图判断显示头像的大小
		boolean head = getIntent().getBooleanExtra("head", true);
		//如果头像为大头像则显示大头像
		if(head){
			headImage.setImageDrawable(sharedImage.getDrawable());
		}else{
			//否则显示小头像
			headImage.setVisibility(View.GONE);
			smallHeadImage.setVisibility(View.VISIBLE);
			smallHeadImage.setImageDrawable(sharedImage.getDrawable());
		}
		
		//获得TApplication对象
		TApplication.getInstance().addActivity(this);
		//实例化结束本页面广播接收者对象，并注册广播接收者
		finishReceiver=new HeadImageFinishReceiver();
		IntentFilter intentFilter = new IntentFilter("com.draratra.driver.showmain");
		registerReceiver(finishReceiver, intentFilter);		
		//注册蒲公英错误日志提交服务
		PgyCrashManager.register(this);
	}
	
	/**设置共享图片对象
	 * 
	 * @param sharedImage
	 */
	public static void setSharedImage(ImageView sharedImage){
		// Each call overwrites any earlier view, so the last call before onCreate decides the
		// image shown.
		HeadImageActivity.sharedImage = sharedImage;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//取消注册结束本页面广播接收者
		unregisterReceiver(finishReceiver);
		//反注册蒲公英错误日志提交服务
		PgyCrashManager.unregister();
		// The caller's view is let go once the page is closed.
		if (isFinishing()) {
			sharedImage = null;
		}
	}
	
	//重写onPause方法用于统计当前页面停留时长
	public void onPause() {
        super.onPause();
        //反注册友盟页面统计服务
    	MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		//设置应用处于前台
		MainActivity.isForeground=true;
		//注册友盟页面统计服务
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	
	//广播接收者，接收发送广播结束本页面
	class HeadImageFinishReceiver extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type",0);
			if(type==1){
				finish();
			}
		}
		
	}
}
