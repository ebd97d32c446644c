/*
 * Builds a title bar in code as a RelativeLayout with a logo pinned left and a settings image
 * button pinned right, both vertically centered. The constructor puts the caller's id and click
 * listener on the button, and setSettingBtnShowing later toggles the button's visibility together
 * with its enabled state.
 */
package com.sylavia.xwifi.mcdonalds.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sylavia.xwifi.mcdonalds.McdApp;
import com.sylavia.xwifi.mcdonalds.R;

public class TitleLayout extends RelativeLayout {
	private boolean mSettingBtnShowing = false; //是否设置按钮是否显示
	private ImageView mSettingBtn;//设置按钮
	private int mSettingBtnId;//设置按钮ID
	/**
	 * settingBtnId becomes the button's view id, so the shared listener l can tell its clicks
	 * apart by id; showingSetting false starts the button hidden and disabled.
	 */
	public TitleLayout(Context context,int settingBtnId,OnClickListener l,boolean showingSetting) {
		super(context);
		//设置按钮控件
		mSettingBtnShowing = showingSetting;
		// Must be stored before initSettingBtn runs, because that method reads mSettingBtnId.
		mSettingBtnId = settingBtnId;
		//控件位置设定
		LayoutParams iconParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		iconParams.leftMargin = McdApp.get().getIntForScalX(20);//调节标题控件距离左边距离
		ImageView icon = new ImageView(getContext());
		icon.setLayoutParams(iconParams);
		icon.setImageResource(R.drawable.logo);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		//加载页面中
		addView(icon);
		
		initSettingBtn(l,showingSetting);
	}
	
	/**
	 * 	初始化设置按钮控件
	 * @param showingSetting true表示设置按钮显示,false表示设置按钮不显示
	 */
	private void initSettingBtn(OnClickListener l,boolean showingSetting){
		LayoutParams settingParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		settingParams.addRule(RelativeLayout.CENTER_VERTICAL);
		settingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		settingParams.rightMargin = McdApp.get().getIntForScalX(20);//调节设置按钮距离右边距离
		mSettingBtn = new ImageView(getContext());
		mSettingBtn.setLayoutParams(settingParams);
		mSettingBtn.setId(mSettingBtnId);
		mSettingBtn.setImageResource(R.drawable.title_setting);
		mSettingBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		mSettingBtn.setOnClickListener(l);
		// Visibility and enabled state are kept paired: GONE goes with disabled, VISIBLE with
		// enabled.
		if(!showingSetting){
			mSettingBtn.setVisibility(View.GONE);
			mSettingBtn.setEnabled(false);
		}
		addView(mSettingBtn);
	}
	
	/**
	 * 	启动控制设置按钮是否显示
	 * @param settingShowing true表示设置按钮显示,false表示设置按钮不显示
	 */
	public void setSettingBtnShowing(boolean settingShowing){
		// Acts only on a real change. Example: with the button GONE, a call with false matches
		// neither branch and does nothing; a button set INVISIBLE is left alone by both branches.
		if(View.GONE == mSettingBtn.getVisibility() && settingShowing){
			mSettingBtn.setVisibility(View.VISIBLE);
			mSettingBtn.setEnabled(true);
		}else if(View.VISIBLE == mSettingBtn.getVisibility() && !settingShowing){
			mSettingBtn.setVisibility(View.GONE);
			mSettingBtn.setEnabled(false);
		}
	}
}
