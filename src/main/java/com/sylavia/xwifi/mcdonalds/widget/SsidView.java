/*
 * Builds a centered connection-status block entirely in code: a vertical column holding a
 * horizontal row with an icon and a status text, and below it a speed row with a fixed label and a
 * value text. The constructor's icon id picks a static image, or the R.anim.scan frame animation
 * when the id is zero or less; the animation is started on the first pre-draw pass. Callers then
 * update the block through setters: setConnectStatus writes the text, setConnectSpeed reveals the
 * speed row before writing the value, and setSignalStrength swaps the icon and restarts the
 * animation when given the scan resource.
 */
package com.sylavia.xwifi.mcdonalds.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavia.xwifi.mcdonalds.McdApp;
import com.sylavia.xwifi.mcdonalds.R;

public class SsidView extends LinearLayout {
	/**
	 * Kept from the constructor because the init helpers run inside it and need a context to
	 * create child views and read colors.
	 */
	private Context mContext;
	/**
	 *	网络连接时的状态布局控件id
	 *	包括连接状态提示语句 、连接信号强度
	 */
	private final static int ID_LINK_DES = 28340918;

	/**
	 *	网络连接时的状态布局下的连接速度布局控件id
	 */
	private final static int ID_LINK_SP = 28340919;
	/**
	 *  布局中的连接提示语句控件位置
	 */
	private TextView mDes;

	/**
	 *  布局中的连接信号强度控件位置
	 */
	private ImageView mDesIcon;

	/**
	 * 布局中的连接速度控件位置
	 */
	private TextView mSpeed;

	/**
	 *	连接状态的父布局
	 *	包括连接状态提示语句和连接速度
	 */
	private LinearLayout mLinkLayout;

	/**
	 *	连接速度父布局
	 */
	private LinearLayout mConnectSpeed;

	/**
	 * An iconResourceId above zero is shown as a still image; zero or less starts the scan
	 * animation instead. isShowingSpeed only sets the speed row's first visibility.
	 */
	public SsidView(Context context, int iconResourceId,boolean isShowingSignal, boolean isShowingSpeed) {
		super(context);
		mContext = context;
		initRoot(iconResourceId, isShowingSignal, isShowingSpeed);
	}

	/**
	 * 初始化整个控件布局
	 * @param iconResourceId 图标资源编号
	 * @param isShowingSignal 是否图标
	 * @param isShowingSpeed 是否速度
	 */
	private void initRoot(int iconResourceId, boolean isShowingSignal, boolean isShowingSpeed) {
		LayoutParams netWorkParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		netWorkParams.gravity=Gravity.CENTER_HORIZONTAL;
		netWorkParams.topMargin = McdApp.get().getIntForScalY(40);
		setLayoutParams(netWorkParams);
		
		LayoutParams linkParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		mLinkLayout=new LinearLayout(mContext);
		mLinkLayout.setGravity(Gravity.CENTER);
		mLinkLayout.setOrientation(LinearLayout.VERTICAL);
		mLinkLayout.setLayoutParams(linkParams);
		
		// Both helpers add into mLinkLayout, so it must be created first; the status row is added
		// before the speed row, which puts speed below status in the vertical column.
		initLinkDes(iconResourceId, isShowingSignal);
		initLinkSpeed(isShowingSpeed);

		// Only the column is attached to this view; its rows are already filled, so the tree is
		// complete when the constructor returns.
		addView(mLinkLayout);
	}

	/**
	 *  初始化连接提示语句布局
	 * @param iconResourceId 图标资源编号
	 * @param isShowingSignal 是否图标
	 */
	private void initLinkDes(int iconResourceId, boolean isShowingSignal){
		LayoutParams linkDesParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		linkDesParams.gravity=Gravity.CENTER_HORIZONTAL;
		LinearLayout linkDes=new LinearLayout(mContext);
		// The fixed id ID_LINK_DES lets this row be found by id in the view tree.
		linkDes.setId(ID_LINK_DES);
		linkDes.setOrientation(LinearLayout.HORIZONTAL);
		linkDes.setGravity(Gravity.CENTER);
		linkDes.setLayoutParams(linkDesParams);
		mLinkLayout.addView(linkDes);
		
		// Width and height go through separate X and Y scaling calls, so the 38 by 38 box can end
		// up non-square.
		LayoutParams desIconParams = new LayoutParams(
				McdApp.get().getIntForScalX(38),
			    McdApp.get().getIntForScalY(38)
				);
		desIconParams.gravity = Gravity.CENTER_VERTICAL;
		mDesIcon = new ImageView(mContext);
		mDesIcon.setLayoutParams(desIconParams);

		linkDes.addView(mDesIcon);

		// Generated ids such as 0x7f02000d are positive, so 0 works as "no icon": passing
		// R.drawable.ic_signal_level_2 shows that image, passing 0 shows the animation.
		if(iconResourceId>0){
			mDesIcon.setImageResource(iconResourceId);
		}else{
			mDesIcon.setImageResource(R.anim.scan);
			// The cast holds only while R.anim.scan inflates to an AnimationDrawable; any other
			// drawable type throws ClassCastException here.
			final AnimationDrawable animationDrawable=(AnimationDrawable)mDesIcon.getDrawable();
			// Starting the animation is deferred until just before the first draw, once the view
			// is laid out, since starting it while the view is still being built may have no
			// effect.
			mDesIcon.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
				
				@Override
				public boolean onPreDraw(){
					animationDrawable.start();
					// Started once, so the listener goes and no calls leave theirs behind.
					mDesIcon.getViewTreeObserver().removeOnPreDrawListener(this);
					// Returning true lets the current draw pass go ahead.
					return true;
				}
				
			});
		}

		LayoutParams desParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		desParams.gravity=Gravity.CENTER_VERTICAL;
		desParams.leftMargin = McdApp.get().getIntForScalX(17);
		mDes=new TextView(mContext);
		mDes.setTextColor(mContext.getResources().getColor(R.color.ssid_des));
		// setTextSize with one argument reads the value as scaled pixels.
		mDes.setTextSize(McdApp.get().getTextSize(30));
		mDes.setLayoutParams(desParams);
		linkDes.addView(mDes);

	}

	/**
	 *  初始化连接速度布局
	 * @param isShowingSpeed 是否显示连接速度控件
	 */
	private void initLinkSpeed(boolean isShowingSpeed){
		LayoutParams linkSpeedParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		linkSpeedParams.gravity=Gravity.CENTER_HORIZONTAL;
		mConnectSpeed=new LinearLayout(mContext);
		mConnectSpeed.setOrientation(LinearLayout.HORIZONTAL);
		mConnectSpeed.setGravity(Gravity.CENTER);
		mConnectSpeed.setLayoutParams(linkSpeedParams);
		mLinkLayout.addView(mConnectSpeed);
		// GONE takes the row out of layout, so the column shrinks to the status row alone.
		if(isShowingSpeed){
			mConnectSpeed.setVisibility(View.VISIBLE);
		}else{
			mConnectSpeed.setVisibility(View.GONE);
		}

		LayoutParams linkSpeedDesParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		linkSpeedDesParams.gravity=Gravity.CENTER_VERTICAL;

		TextView linkSpeedDes=new TextView(mContext);
		linkSpeedDes.setLayoutParams(linkSpeedDesParams);
		linkSpeedDes.setText(R.string.link_speed);
		linkSpeedDes.setTextColor(mContext.getResources().getColor(R.color.ssid_speed_des));
		linkSpeedDes.setTextSize(McdApp.get().getTextSize(24));
		mConnectSpeed.addView(linkSpeedDes);

		LayoutParams speedParams=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		speedParams.gravity=Gravity.CENTER_VERTICAL;
		mSpeed = new TextView(mContext);
		mSpeed.setTextColor(mContext.getResources().getColor(R.color.ssid_speed_des));
		mSpeed.setTextSize(McdApp.get().getTextSize(24));
		mSpeed.setLayoutParams(speedParams);
		mConnectSpeed.addView(mSpeed);

	}

	/**
	 * 	设置连接提示语句
	 */
	public void setConnectStatus(String desStr) {
		mDes.setText(desStr);
	}

	/**
	 * 	设置连接速度
	 */
	public void setConnectSpeed(String speedStr) {
		// The speed row is always made visible here, even when the view was built with
		// isShowingSpeed false; call showConnectSpeed(false) to hide it again.
		showConnectSpeed(true);
		mSpeed.setText(speedStr);
	}

	/**
	 * 	设置是否显示链接速度控件
	 * @param showConnectSpeedLayout true表示显示,false表示隐藏
	 */
	public void showConnectSpeed(boolean showConnectSpeedLayout){
		if (showConnectSpeedLayout){
			mConnectSpeed.setVisibility(View.VISIBLE);
		}else{
			mConnectSpeed.setVisibility(View.GONE);
		}
	}


	/**
	 * Only the icon is toggled; the row's center gravity then recenters the status text.
	 */
	public void showConnectSignal(boolean isVisible){
		if (isVisible){
			mDesIcon.setVisibility(View.VISIBLE);
		}else{
			mDesIcon.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置连接强度图标
	 * @param resourceId 图标资源编号
	 */
	public void setSignalStrength(int resourceId) {
		// Forces the icon visible, undoing any earlier showConnectSignal(false).
		mDesIcon.setVisibility(View.VISIBLE);
		mDesIcon.destroyDrawingCache();
		mDesIcon.setImageResource(resourceId);
		// Only the scan resource gets an animation start; any other id is shown as a still image,
		// which replaces a running scan animation.
		if(R.anim.scan==resourceId){
			final AnimationDrawable animationDrawable=(AnimationDrawable)mDesIcon.getDrawable();
			mDesIcon.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener(){
				
				@Override
				public boolean onPreDraw(){
					animationDrawable.start();
					// Started once, so the listener goes and no calls leave theirs behind.
					mDesIcon.getViewTreeObserver().removeOnPreDrawListener(this);
					return true;
				}
				
			});
		}
		
	}
}
