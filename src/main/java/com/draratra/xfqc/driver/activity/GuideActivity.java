/*
 * Shows a four-page swipeable guide built from four fragments in a ViewPager, with four radio
 * buttons marking the current page. The page-change listener keeps the radio selection in step
 * with the visible page. The skip image decides where to go next from the phone and password saved
 * in the "user" preferences. The activity joins the TApplication list in onCreate and reports
 * resume and pause to the analytics service.
 */
package com.draratra.xfqc.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.draratra.xfqc.R;
import com.draratra.xfqc.driver.adapter.ViewPagerAdapter;
import com.draratra.xfqc.driver.application.TApplication;
import com.draratra.xfqc.driver.fragment.GuideFragmentFour;
import com.draratra.xfqc.driver.fragment.GuideFragmentOne;
import com.draratra.xfqc.driver.fragment.GuideFragmentThree;
import com.draratra.xfqc.driver.fragment.GuideFragmentTwo;
import com.draratra.xfqc.driver.request.DriverApi;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

/** 新手指引页面
 * @ClassName: GuideActivity 
 */
public class GuideActivity extends FragmentActivity implements View.OnClickListener{
	//页面控件
	private ViewPager viewPager;//轮播图控件
	private RadioButton firstRadio;//第一滑动点图片
	private RadioButton secondRadio;//第二滑动点图片
	private RadioButton thirdRadio;//第三滑动点图片
	private RadioButton fourthRadio;//第四滑动点图片
	private ImageView jumpImage;//跳过按钮图片
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		//初始化控件
		initViews();	
		
		//获得TApplication对象
		TApplication.getInstance().addActivity(this);
		
		//注册蒲公英错误日志提交服务
		PgyCrashManager.register(this);
	}
	
	/** 
	* @Title: initViews 
	* @Description: 初始化控件
	*/
	private void initViews(){
		// 实例化界面控件
		viewPager=(ViewPager)findViewById(R.id.ViewPager);
		jumpImage=(ImageView)findViewById(R.id.iv_jump);
		jumpImage.setOnClickListener(this);
		
		firstRadio=(RadioButton)findViewById(R.id.radioButton0);
		secondRadio=(RadioButton)findViewById(R.id.radioButton1);
		thirdRadio=(RadioButton)findViewById(R.id.radioButton2);
		fourthRadio=(RadioButton)findViewById(R.id.radioButton3);
		
		// “轮播图”数据源
		Fragment[] fragment = { new GuideFragmentOne(),  
				new GuideFragmentTwo(), new GuideFragmentThree(),new GuideFragmentFour()}; 
		
		// 为“轮播图”控件指定“轮播图”适配器
		ViewPagerAdapter adapter = new ViewPagerAdapter(  
				getSupportFragmentManager(), fragment);		
		viewPager.setAdapter(adapter);
		// Only onPageSelected does any work; the two scroll callbacks are left empty.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { 
			 
            //页面滑动时触发 
            @Override 
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {  
                 
            } 
 
            //页面被选中时触发，选中对应的滑动点 
            //@param position 现在选中的页面 
            @Override 
            public void onPageSelected(int position) { 
            	// Each position checks its own radio button; a position outside 0 to 3 falls to
            	// default and changes nothing, so a fifth fragment would leave the dots unchanged
            	// on its page.
            	switch (position) {  
                case 0: 
                	firstRadio.setChecked(true); 
                    break;  
                case 1:  
                	secondRadio.setChecked(true);  
                    break;  
                case 2:  
                	thirdRadio.setChecked(true);  
                    break;  
                case 3:  
                	fourthRadio.setChecked(true);  
                    break;  
                default: 
    				break; 
                }  
            } 
 
            //滑动状态改变时触发 
            @Override 
            public void onPageScrollStateChanged(int state) { 
  
            } 
        }); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//反注册蒲公英错误日志提交服务
		PgyCrashManager.unregister();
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
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//点击跳过后进入登录页面
		case R.id.iv_jump:
			DriverApi business=new DriverApi(this);
			SharedPreferences sp=getSharedPreferences("user", Context.MODE_PRIVATE);
			//判断是否已保存账号和密码
			if(sp.getString("phone","").equals("") || sp.getString("password","").equals("")){//账号不存在				
				startActivity(new Intent(this,LoginActivity.class));
				finish();
			}else{//账号存在,拿账号信息去后台验证
				// With both values saved, they are handed straight to DriverApi.login; this branch
				// does not call finish itself.
				business.login(true,sp.getString("phone",""), sp.getString("password",""),false);
			}
			break;
		}
	}
	
}
