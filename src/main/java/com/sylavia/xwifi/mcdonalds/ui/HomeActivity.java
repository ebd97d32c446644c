/*
 * Drives the app's single screen. It chooses between asking for a mobile number and connecting to
 * the hotspot, and swaps child views of one vertical layout as the connection moves through its
 * stages. onCreate reads the saved number and an SMS-failure flag from Settings to pick the
 * starting mode. Outside the number-entry modes, onResume then sends message 11 to McdApp. The
 * public callbacks (onFoundMcdHotspot, onNetworkTrafficFlowing, showException, appendStatusMsg and
 * others) remove the views of the previous stage and build those of the next, and a shared
 * CountdownTimer refreshes the progress wheel through mRefresh.
 */
package com.sylavia.xwifi.mcdonalds.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavia.xwifi.mcdonalds.Contract;
import com.sylavia.xwifi.mcdonalds.McdApp;
import com.sylavia.xwifi.mcdonalds.R;
import com.sylavia.xwifi.mcdonalds.core.XWifiMgr;
import com.sylavia.xwifi.mcdonalds.exception.XWifiException;
import com.sylavia.xwifi.mcdonalds.exception.XwifiUncaughtException;
import com.sylavia.xwifi.mcdonalds.util.CountdownTimer;
import com.sylavia.xwifi.mcdonalds.util.DialogUtils;
import com.sylavia.xwifi.mcdonalds.util.NotificationUtils;
import com.sylavia.xwifi.mcdonalds.util.SMSHelper;
import com.sylavia.xwifi.mcdonalds.util.Settings;
import com.sylavia.xwifi.mcdonalds.widget.CfgMobNumLayout;
import com.sylavia.xwifi.mcdonalds.widget.ExceptionLayout;
import com.sylavia.xwifi.mcdonalds.widget.ExtWebView;
import com.sylavia.xwifi.mcdonalds.widget.SettingView;
import com.sylavia.xwifi.mcdonalds.widget.SsidView;
import com.sylavia.xwifi.mcdonalds.widget.TitleLayout;
import com.slidingmenu.lib.SlidingMenu;
import com.todddavies.components.progressbar.ProgressWheel;

/**
 * 主Activity，包括4个模式：
 * 
 * <li>{@link #MODE_CFG_MOBILE_NUMBER}</li>
 * <li>{@link #MODE_CONNECTING}</li>
 * <li>{@link #MODE_EXCEPTION}</li>
 * <li>{@link #MODE_RESET_MOBILE_NUMBER}</li>
 * 
 *
 */
public class HomeActivity extends Activity implements View.OnClickListener, Contract {

    /** 模式：配置手机号码 */
    private static final int MODE_CFG_MOBILE_NUMBER = 1;
    /** 模式：正在连接网络 */
    private static final int MODE_CONNECTING = 2;
    /** 模式：显示异常 */
    private static final int MODE_EXCEPTION = 3;
    /** 模式：重置手机号码 */
    private static final int MODE_RESET_MOBILE_NUMBER = 4;
    
    /**
     * Fixed view ids. They are set with setId on the views built in code and matched in onClick,
     * so each must differ from the others for the switch there to reach the right case.
     */
    static final int ID_TITLE = 28339849;
    static final int ID_MOB_NUM_INPUT_ID = 28339851;
    static final int ID_SSID_VIEW = 28339852;
    static final int ID_BOTTOM = 28339948;
    static final int ID_SEND_ERR_LOG_BTN = 28339958;
    static final int ID_NOTIFICATION = 28339978;
    /**
     * Derived from the send-report id, giving 28339959, which differs from every other id listed
     * here.
     */
    static final int ID_RETRY_BTN = ID_SEND_ERR_LOG_BTN + 1;
    static final int ID_TIMER_SWITCH = 28339968;
    static final int ID_TITLE_SETTING = 28339969;
    static final int ID_TURN_TO_MCD_HOTSPOT_BTN = 28339970;
    
    /** 侧滑菜单容器 */
    private SlidingMenu mSlidingMenuContainer;
    /**
     * Right-hand menu of the sliding container; onClick tells it to show the new number after one
     * is saved.
     */
    private SettingView mSettingsView;
    /**
     * Backed by the "mcd.cfg" store. It holds the mobile number, the SMS-failure flag and the
     * countdown expiry read in onNetworkTrafficFlowing. Changes are committed after a number is
     * saved and in onDestroy.
     */
    private Settings mSettings;
    private TitleLayout mTitleLayout;
    /** 手机号码配置Layout */
    private CfgMobNumLayout mCfgMobNumLayout;
    
    /**
     * Stage views. Each is created when its stage is entered and set back to null after it is
     * removed, so the null checks across the class tell whether a view is on screen.
     */
    private ExceptionLayout mExceptionLayout;
    private RelativeLayout mCricleProgressLayout;
    private ProgressWheel mCricleProgressBar;
    private LinearLayout mConnectingLayout;
    private SsidView mSsidView = null;
    
    private TextView mTurnToMcdBtn;
 
    
    /**
     * Read-only log of status messages. appendStatusMsg writes to it only while it exists and has
     * been laid out.
     */
    private EditText mStatusInfoEditText;
    
    /** 上一次按返回键的时间，用来处理连续2次点击返回键退出应用 */
    private long mLastExitTime = 0L;
    /**
     * The exception last passed to showException. turnToExceptionMode branches on its Err, and the
     * send-report click forwards it and then clears it.
     */
    private XWifiException mEx;
    private LinearLayout mHomeLayout;
    /**
     * Hidden web view, never added to a layout in this class. The other methods only load pages
     * into it or pass SMS results to it.
     */
    private ExtWebView mWebView;
    
    /** 模式，分为{@link #MODE_CFG_MOBILE_NUMBER}，{@link #MODE_CONNECTING}，{@link #MODE_EXCEPTION}，{@link #MODE_RESET_MOBILE_NUMBER} */
    private int mMode;

    /**
     * Callback registered with the shared CountdownTimer. It is built once and removed whenever
     * the progress wheel is torn down or the activity is destroyed.
     */
    private CountdownTimer.Refresh mRefresh;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the platform rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
      
        setContentView(R.layout.activity_home);
        
        XwifiUncaughtException.getInstance().init(this);
        
        RelativeLayout activityLayout = (RelativeLayout) findViewById(R.id.activity_layout);
        
        mHomeLayout = new LinearLayout(this);
        mHomeLayout.setBackgroundColor(Color.WHITE);
        mHomeLayout.setOrientation(LinearLayout.VERTICAL);
        
        // The sliding menu hosts mHomeLayout as its content and the settings view as its right
        // menu; the whole container is then added to the XML root layout.
        mSlidingMenuContainer = new SlidingMenu(this);
        mSettings = new Settings(this, "mcd.cfg");
        
        // 判断模式：配置手机号码 / 连接网络
        mMode = MODE_CONNECTING;
        // A missing or empty number selects number entry. The SMS-failure flag checked next
        // overrides both cases, so a failed send always reopens the number form, in reset mode.
        String number = mSettings.getString("MOBILE_NUMBER", null);
        if(TextUtils.isEmpty(number)) {
            mMode = MODE_CFG_MOBILE_NUMBER;
        }
        // 判断是否发送短信失败
        boolean sendSmsFail = mSettings.getBoolean("CFG_SEND_SMS_FAIL", false);
        if(sendSmsFail) {
            mMode = MODE_RESET_MOBILE_NUMBER;
        }
                
        // Title height is 70, scaled by McdApp for the screen.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, McdApp.get().getIntForScalY(70));
        
        // The last argument shows the settings button only outside the number-entry modes,
        // matching the right-menu setting below. onClick turns both on once a valid number is
        // saved.
        mTitleLayout = new TitleLayout(this, ID_TITLE_SETTING, this, mMode != MODE_CFG_MOBILE_NUMBER && mMode != MODE_RESET_MOBILE_NUMBER);
        mTitleLayout.setLayoutParams(lp);
        mTitleLayout.setId(ID_TITLE);
        mTitleLayout.setBackgroundColor(getResources().getColor(R.color.title_gb));
        
        mHomeLayout.addView(mTitleLayout);
        
        // The number modes show only the entry form. Otherwise a dialog is shown and the
        // connecting views are built at once, before onResume sends message 11.
        if(mMode == MODE_CFG_MOBILE_NUMBER || mMode == MODE_RESET_MOBILE_NUMBER) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mCfgMobNumLayout = new CfgMobNumLayout(this, ID_MOB_NUM_INPUT_ID, this);
            mHomeLayout.addView(mCfgMobNumLayout, params);
        } else {
            DialogUtils.showDialog(this);
            turnToConnectingMode();
        }
        
        mSettingsView = new SettingView(this);
        mSlidingMenuContainer.setRightMenu(mSettingsView);
        mSlidingMenuContainer.setContentView(mHomeLayout);
        mSlidingMenuContainer.setRightMenuEnable(mMode != MODE_CFG_MOBILE_NUMBER && mMode != MODE_RESET_MOBILE_NUMBER);
        activityLayout.addView(mSlidingMenuContainer);
        
        // Created with the activity but kept gone; it serves only the page loads and SMS results
        // passed to it.
        mWebView = new ExtWebView(this);
        mWebView.setVisibility(View.GONE);
    }

    /**
     * Enters connecting mode. It tears down the number form, exception view, countdown wheel and
     * start button if they are present, then makes sure the SSID view, the status log and the
     * searching image exist. Views that are already present are kept, so a retry reuses the SSID
     * view. New views are appended to the end of mHomeLayout, which fixes their order on screen.
     */
    private void turnToConnectingMode() {
        mMode = MODE_CONNECTING;
        
        if(null != mCfgMobNumLayout) {
            mHomeLayout.removeView(mCfgMobNumLayout);
            mCfgMobNumLayout.destroyDrawingCache();
            mCfgMobNumLayout = null;
        }
        
        if(null != mExceptionLayout) {
            mExceptionLayout.removeAllViews();
            mHomeLayout.removeView(mExceptionLayout);
            mExceptionLayout.destroyDrawingCache();
            mExceptionLayout = null;
        }
        
        if(null != mCricleProgressLayout) {
            mCricleProgressLayout.removeAllViews();
            mHomeLayout.removeView(mCricleProgressLayout);
            mCricleProgressLayout.destroyDrawingCache();
            mCricleProgressLayout = null;
            mCricleProgressBar = null;
            // Unhooks the timer callback together with the wheel, because refresh reads
            // mCricleProgressBar, which has just been set to null.
            CountdownTimer.getInstance(this).removeOperator(mRefresh);
        }
        
        if(null != mTurnToMcdBtn) {
            mHomeLayout.removeView(mTurnToMcdBtn);
            mTurnToMcdBtn.destroyDrawingCache();
            mTurnToMcdBtn = null;
        }
        
        XWifiMgr xWifiMgr = McdApp.get().getXWifiMgr();
        ScanResult mcdHotspot = xWifiMgr.getMcdHotspotScanResult();
        
        if(null == mSsidView) {
            // The icon id comes from the hotspot's signal level when the last scan found one.
            // Otherwise it is -1, and the scan animation set below replaces it.
            mSsidView = new SsidView(this, mcdHotspot != null ? XWifiMgr.getSignalLevelIconResId(mcdHotspot.level) : -1, true, false);
            mSsidView.setId(ID_SSID_VIEW);
            mHomeLayout.addView(mSsidView);
        }
        
        if(null != mcdHotspot) {
            mSsidView.setConnectStatus(getString(R.string.msg_found_mcdonalds_hotspot_ssid, mcdHotspot.SSID));
        } else {
            mSsidView.setSignalStrength(R.anim.scan);
            mSsidView.setConnectStatus("");
        }
        mSsidView.showConnectSpeed(false);
    	
		if(null == mStatusInfoEditText) {
			mStatusInfoEditText = new EditText(this);
			LinearLayout.LayoutParams msgLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			msgLP.topMargin = McdApp.get().getIntForScalY(10);
			mStatusInfoEditText.setLayoutParams(msgLP);
			mStatusInfoEditText.setBackgroundResource(R.drawable.transparent);
			mStatusInfoEditText.setSingleLine(false);
			// Disabled and not focusable, so the log cannot be edited and never takes focus. The
			// scrolling movement method and bottom gravity keep the newest lines in view.
			mStatusInfoEditText.setEnabled(false);
			mStatusInfoEditText.setFocusable(false);
			// Five lines match the five lines that getLatest5Lines keeps.
			mStatusInfoEditText.setLines(5);
			mStatusInfoEditText.setMovementMethod(ScrollingMovementMethod.getInstance());
			mStatusInfoEditText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			mStatusInfoEditText.setTextSize(McdApp.get().getTextSize(18));
			mHomeLayout.addView(mStatusInfoEditText);
		}
		
    	if(null == mConnectingLayout) {
    		LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mConnectingLayout = new LinearLayout(this);
			mConnectingLayout.setLayoutParams(imgLayoutParams);
			mConnectingLayout.setGravity(Gravity.CENTER);
			
			LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			ImageView img = new ImageView(this);
			img.setImageResource(R.drawable.search_hot_spot);
			img.setLayoutParams(imgParams);
			
			mConnectingLayout.addView(img);
			mHomeLayout.addView(mConnectingLayout);
    	}
    	
    }

    /**
     * Enters exception mode after showException has set mEx, and reads mEx's Err, so mEx must be
     * set first. It clears the connecting, old exception, countdown and number-form views and
     * updates the SSID view from the last scan. It then adds a fresh ExceptionLayout and adjusts
     * it by error kind.
     */
    private void turnToExceptionMode() {
        mMode = MODE_EXCEPTION;
        
        if(null != mConnectingLayout) {
            mConnectingLayout.removeAllViews();
            mHomeLayout.removeView(mConnectingLayout);
            mConnectingLayout.destroyDrawingCache();
            mConnectingLayout = null;
        }
        
        if(null != mExceptionLayout) {
            mExceptionLayout.removeAllViews();
            mHomeLayout.removeView(mExceptionLayout);
            mExceptionLayout.destroyDrawingCache();
            mExceptionLayout = null;
        }
        
        if(null != mCricleProgressLayout) {
            mCricleProgressLayout.removeAllViews();
            mHomeLayout.removeView(mCricleProgressLayout);
            mCricleProgressLayout.destroyDrawingCache();
            mCricleProgressLayout = null;
            mCricleProgressBar = null;
            CountdownTimer.getInstance(this).removeOperator(mRefresh);
        }
        
        
        
        if(mCfgMobNumLayout != null) {
            mCfgMobNumLayout.removeAllViews();
            mHomeLayout.removeView(mCfgMobNumLayout);
            mCfgMobNumLayout.destroyDrawingCache();
            mCfgMobNumLayout = null;
        }
        
        if(mSsidView != null) {
            XWifiMgr xWifiMgr = McdApp.get().getXWifiMgr();
            ScanResult scanResult = xWifiMgr.getMcdHotspotScanResult();
            // With a scan result, the SSID view shows the hotspot's signal and name. Without one,
            // the signal icon is hidden and a not-found message is shown.
            if(scanResult != null) {
                mSsidView.setSignalStrength(XWifiMgr.getSignalLevelIconResId(scanResult.level));
                mSsidView.setConnectStatus(getString(R.string.msg_found_mcdonalds_hotspot_ssid, scanResult.SSID));
            } else {
                mSsidView.showConnectSignal(false);
                mSsidView.setConnectStatus(getString(R.string.msg_not_found_mcdonalds_hotspot));
            }
            mSsidView.showConnectSpeed(false);
        }
            
        LinearLayout.LayoutParams exLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        exLP.topMargin = McdApp.get().getIntForScalY(35);
        mExceptionLayout = new ExceptionLayout(this, ID_SEND_ERR_LOG_BTN, this, ID_RETRY_BTN, this);
        mExceptionLayout.setOrientation(LinearLayout.VERTICAL);
        mExceptionLayout.setLayoutParams(exLP);
        mExceptionLayout.setGravity(Gravity.TOP);
        mHomeLayout.addView(mExceptionLayout);
        
        // Script-match, HTTP-code, script-exception and unknown errors offer the error report. A
        // missing hotspot drops the log and stops the notification and its countdown. An SMS
        // failure replaces everything below the title with the number form. Any other error shows
        // the layout without the report option.
        if(XWifiException.Err.NOT_MATCH_ANY_AUTO_SCRIPT.equals(mEx.getErr()) || XWifiException.Err.HTTP_RESPONSE_CODE.equals(mEx.getErr()) || XWifiException.Err.JS_CATCH_EXCEPTION.equals(mEx.getErr()) || XWifiException.Err.UNKNOWN.equals(mEx.getErr())) {
            mExceptionLayout.showSendErrReport(true);
        } else if(XWifiException.Err.NOT_FOUND_MCD_HOTSPOT.equals(mEx.getErr())) {
            if(null != mStatusInfoEditText) {
                mHomeLayout.removeView(mStatusInfoEditText);
                mStatusInfoEditText.destroyDrawingCache();
                mStatusInfoEditText = null;
            }
            mExceptionLayout.showNoFoundHotSpot();
            NotificationUtils notification = NotificationUtils.getInstance(HomeActivity.this);
            notification.cancel();
            notification.unRegisterCountdownTimer();
        } else if(XWifiException.Err.SEND_SMS_FAIL.equals(mEx.getErr())) {
            
            // The layout just added is taken down again, along with the SSID view and the log,
            // leaving only the title and the number form.
            if(null != mExceptionLayout) {
                mExceptionLayout.removeAllViews();
                mHomeLayout.removeView(mExceptionLayout);
                mExceptionLayout.destroyDrawingCache();
                mExceptionLayout = null;
            }
            
            if(null != mSsidView) {
                mSsidView.removeAllViews();
                mHomeLayout.removeView(mSsidView);
                mSsidView.destroyDrawingCache();
                mSsidView = null;
            }
            

            if(null != mStatusInfoEditText) {
                mHomeLayout.removeView(mStatusInfoEditText);
                mStatusInfoEditText.destroyDrawingCache();
                mStatusInfoEditText = null;
            }
            
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mCfgMobNumLayout = new CfgMobNumLayout(this, ID_MOB_NUM_INPUT_ID, this);
            mHomeLayout.addView(mCfgMobNumLayout, params);
            // The number form is shown, so onResume must not start connecting until it is sent.
            mMode = MODE_RESET_MOBILE_NUMBER;
            
        } else {
            mExceptionLayout.showSendErrReport(false);
        }
    }
    
    /**
     * Loads a fixed portal-check URL in the hidden web view.
     */
    public void startWebInteractivity() {
        mWebView.loadUrl("http://captive.example/wifimc/captivePortalCheck");
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Registers this activity with McdApp while it is in the foreground; onPause sets it back
        // to null.
        McdApp app = McdApp.get();
        app.setCurrentActivity(this);
    	// In the number-entry modes, message 11 is sent only by onClick once a valid number is
    	// entered. Every other mode sends it on each resume, not only the first.
    	if(mMode != MODE_CFG_MOBILE_NUMBER && mMode != MODE_RESET_MOBILE_NUMBER) {
            app.sendEmptyMessage(11);
    	}
    }

    /**
     * 显示当前WiFi信息和开始连接按钮
     */
    private void showTurnToMcdLayout() {
        // Reached from onFoundMcdHotspot, so the searching image is removed before the link
        // summary and the start button are added.
        if(null != mConnectingLayout) {
            mHomeLayout.removeView(mConnectingLayout);
        	mConnectingLayout.destroyDrawingCache();
        	mConnectingLayout = null;
        }
        
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // The link summary is logged only when the supplicant state is COMPLETED, that is, when
        // the current network is fully associated.
        if(null != info && info.getSupplicantState() == SupplicantState.COMPLETED) {
            // calculateSignalLevel with 5 levels returns 0 to 4, so the shown percentage is 0, 25,
            // 50, 75 or 100; level 3 gives 75%.
            int level = WifiManager.calculateSignalLevel(info.getRssi(), 5);
            String signalStrength = String.format("%d%%", (int) ((double)level / 4 * 100));
        	// The SSID is unquoted first, because WifiInfo may return it wrapped in double quotes.
        	appendStatusMsg(getString(R.string.current_wifi_info, XWifiMgr.removeDoubleQuotes(info.getSSID()), signalStrength, info.getLinkSpeed(), WifiInfo.LINK_SPEED_UNITS));
        }
        
    	// Built only once, so repeated hotspot callbacks never add a second button.
    	// turnToConnectingMode removes the button and nulls the field.
    	if(null == mTurnToMcdBtn) {
        	LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(McdApp.get().getIntForScalY(200), McdApp.get().getIntForScalY(56));
            btnParams.gravity = Gravity.CENTER;
            btnParams.topMargin = McdApp.get().getIntForScalY(70);
        	mTurnToMcdBtn = new TextView(this);
        	mTurnToMcdBtn.setId(ID_TURN_TO_MCD_HOTSPOT_BTN);
        	mTurnToMcdBtn.setText(getResources().getString(R.string.start_connect));
        	mTurnToMcdBtn.setTextSize(McdApp.get().getTextSize(25));
        	mTurnToMcdBtn.setBackgroundResource(R.drawable.select_btn_red);
        	mTurnToMcdBtn.setTextColor(getResources().getColor(R.color.btn));
        	mTurnToMcdBtn.setGravity(Gravity.CENTER);
        	mTurnToMcdBtn.setLayoutParams(btnParams);
        	mTurnToMcdBtn.setOnClickListener(this);
        	mHomeLayout.addView(mTurnToMcdBtn);
    	}

    }
    
    /**
     * Reports a found hotspot in the log and the SSID view, then shows the start button. The
     * percentage uses the five-level scale, so level 2 gives 2 / 4 * 100 = 50%.
     */
    public void onFoundMcdHotspot(ScanResult mcdHotspot, WifiConfiguration wifiConfiguration) {
    	int level = WifiManager.calculateSignalLevel(mcdHotspot.level, 5);
        String signalStrength = String.format("%d%%", (int) ((double)level / 4 * 100));
        appendStatusMsg(getString(R.string.msg_found_mcdonalds_hotspot, mcdHotspot.SSID, signalStrength));
        
        if(null != mSsidView) {
            mSsidView.showConnectSpeed(false);
	        mSsidView.setSignalStrength(XWifiMgr.getSignalLevelIconResId(mcdHotspot));
	        mSsidView.setConnectStatus(getString(R.string.msg_found_mcdonalds_hotspot_ssid, mcdHotspot.SSID));
        }
        
        showTurnToMcdLayout();
        
    }
    
    /**
     * Does the same logging and SSID-view update as onFoundMcdHotspot, but without adding the
     * start button.
     */
    public void onConnectToMcdHotspot(ScanResult mcdHotspot, WifiConfiguration wifiConfiguration) {
    	int level = WifiManager.calculateSignalLevel(mcdHotspot.level, 5);
        String signalStrength = String.format("%d%%", (int) ((double)level / 4 * 100));
    	appendStatusMsg(getString(R.string.msg_found_mcdonalds_hotspot, mcdHotspot.SSID, signalStrength));
    	
    	if(null != mSsidView) {
	    	mSsidView.setSignalStrength(XWifiMgr.getSignalLevelIconResId(mcdHotspot));
	        mSsidView.setConnectStatus(getString(R.string.msg_found_mcdonalds_hotspot_ssid, mcdHotspot.SSID));
	        mSsidView.showConnectSpeed(false);
    	}
        
    }
    
    /**
     * Logs the exception message and switches to exception mode. Script-match and script-exception
     * errors show a fixed prompt instead of the raw message. mEx is set first because
     * turnToExceptionMode reads it.
     */
    public void showException(XWifiException ex) {
        mEx = ex;
        String msg = ex.getMessage();
        XWifiException.Err err = mEx.getErr();
        
        if(XWifiException.Err.NOT_MATCH_ANY_AUTO_SCRIPT == err || XWifiException.Err.JS_CATCH_EXCEPTION == err) {
            msg = getString(R.string.err_js_exception_prompt);
        }

        // Logged before the mode change. For a missing hotspot or an SMS failure, the log view is
        // removed right afterwards.
        appendStatusMsg(msg);
        turnToExceptionMode();
    }

	/**
	 * Switches to the connected stage. It removes the log, the searching image and the exception
	 * view, and shows the current link's signal and speed in the SSID view. It then builds a
	 * 30-minute countdown wheel from the stored expiry timestamp and registers mRefresh with the
	 * shared CountdownTimer.
	 */
	public void onNetworkTrafficFlowing() {
		if(null != mStatusInfoEditText) {
		    mHomeLayout.removeView(mStatusInfoEditText);
			mStatusInfoEditText.destroyDrawingCache();
			mStatusInfoEditText = null;
		}

		if(null != mConnectingLayout) {
		    mHomeLayout.removeView(mConnectingLayout);
			mConnectingLayout.destroyDrawingCache();
			mConnectingLayout = null;
		}
		
		if(null != mExceptionLayout) {
		    mHomeLayout.removeView(mExceptionLayout);
		    mExceptionLayout.destroyDrawingCache();
		    mExceptionLayout = null;
		}
		
		if(null != mSsidView) {
		    WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
    	    WifiInfo info = wifiManager.getConnectionInfo();
		    mSsidView.setSignalStrength(XWifiMgr.getSignalLevelIconResId(info.getRssi()));
			mSsidView.setConnectStatus(getString(R.string.ssid_connect_success));
	        mSsidView.setConnectSpeed(String.format("%d%s", info.getLinkSpeed(), WifiInfo.LINK_SPEED_UNITS));
		}
		
        McdApp app = McdApp.get();
        // Expiry time in epoch milliseconds, or -1 when none is stored. In that case the wheel
        // shows a default text and zero progress.
        long expireTimestampCookie = mSettings.getLong("CFG_COUNTDOWN_TIMES", -1L);
		if(null == mCricleProgressLayout) {
            mCricleProgressLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.cricle_progress_bar, null);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mCricleProgressLayout.setLayoutParams(lp);
            mCricleProgressLayout.setGravity(Gravity.CENTER);
            
            mCricleProgressBar = (ProgressWheel) mCricleProgressLayout.findViewById(R.id.countdown_half_hour_cricle_progress);
            mCricleProgressBar.setRimWidth(app.getIntForScalX(4));
            mCricleProgressBar.setBarWidth(app.getIntForScalX(4));
            
            if(expireTimestampCookie > -1) {
                // Remaining milliseconds, treated as zero once the expiry has passed.
                long timers = (expireTimestampCookie - System.currentTimeMillis());
                mCricleProgressBar.setText(CountdownTimer.formatRemainingTimes(30 * 60 * 1000L, timers < 0 ? 0 : timers));
                mCricleProgressBar.setFooterText(getString(R.string.pw_half_hour), 55);
                // Progress in degrees of a 30-minute circle. With 15 minutes left, 900000 /
                // 1800000 * 360 = 180.
                int degrees = (int) (((timers < 0 ? 0 : timers * 1d) / (30 * 60 * 1000) * 360));
                mCricleProgressBar.setProgress(degrees);
            } else {
                mCricleProgressBar.setText(getString(R.string.pw_default_remainder_time));
                mCricleProgressBar.setFooterText(getString(R.string.request_remaining_time), 40);
                mCricleProgressBar.setProgress(0);
            }
            
            mHomeLayout.addView(mCricleProgressLayout);
		    
		}
		
		// Covers the case where the layout is kept but the wheel field has been cleared; it
		// repeats the same setup as above.
		if(null == mCricleProgressBar) {
		    mCricleProgressBar = (ProgressWheel) mCricleProgressLayout.findViewById(R.id.countdown_half_hour_cricle_progress);
		    mCricleProgressBar.setRimWidth(app.getIntForScalX(4));
		    mCricleProgressBar.setBarWidth(app.getIntForScalX(4));
		    
            if(expireTimestampCookie > -1) {
                long timers = (expireTimestampCookie - System.currentTimeMillis());
                mCricleProgressBar.setText(CountdownTimer.formatRemainingTimes(30 * 60 * 1000L, timers < 0 ? 0 : timers));
                mCricleProgressBar.setFooterText(getString(R.string.pw_half_hour), 55);
                int degrees = (int) (((timers < 0 ? 0 : timers * 1d) / (30 * 60 * 1000) * 360));
                mCricleProgressBar.setProgress(degrees);
            } else {
                mCricleProgressBar.setText(getString(R.string.pw_default_remainder_time));
                mCricleProgressBar.setFooterText(getString(R.string.request_remaining_time), 40);
                mCricleProgressBar.setProgress(0);
            }
		}
		
		
		// Created once and reused, so removeOperator elsewhere receives the same instance that was
		// added.
		if(null == mRefresh) {
		    mRefresh = new CountdownTimer.Refresh() {
                
                @Override
                public void refresh(long total, long remaining) {
                    String remainingTimes = CountdownTimer.formatRemainingTimes(total, remaining);
                    mCricleProgressBar.setText(remainingTimes);
                    mCricleProgressBar.setFooterText(getString(R.string.pw_half_hour), 55);
                    
                    // Same degree formula, using the timer's own total. For example, 600000
                    // remaining of 1800000 gives 120.
                    int degrees = (int) (((remaining * 1d) / (total * 1d) * 360));
                    mCricleProgressBar.setProgress(degrees);
                }
            };
		}
		// This registration is undone by both mode switches and by onDestroy.
		CountdownTimer.getInstance(this).addOperator(mRefresh);
	}

    /**
     * The connected stage is built even without a stored expiry; onNetworkTrafficFlowing then
     * shows the default text.
     */
    public void onEmptyExpireTimestampCookie() {
        onNetworkTrafficFlowing();
    }
	
    /**
     * Messages that arrive before the log exists or has been laid out are dropped, not queued. The
     * gradient runs from gray at the top to black at the view's height, so older lines look
     * lighter.
     */
    public void appendStatusMsg(String msg) {
        if (mStatusInfoEditText != null && mStatusInfoEditText.getLayout() != null) {

            mStatusInfoEditText.setText(getLatest5Lines(msg));
            Shader shader = new LinearGradient(0, McdApp.get().getIntForScalY(10), 0, mStatusInfoEditText.getHeight(), Color.GRAY, Color.BLACK, Shader.TileMode.CLAMP);
            mStatusInfoEditText.getPaint().setShader(shader);
            
            // 滚动到最后一行
            int offset = mStatusInfoEditText.getLayout().getLineTop(mStatusInfoEditText.getLineCount() - 1) - mStatusInfoEditText.getHeight();
            mStatusInfoEditText.scrollTo(0, offset > 0 ? offset : 0);
            
        }
    }
    
    /**
     * Builds the new log text. It keeps all existing lines when there are fewer than five, or only
     * the last four otherwise, then appends msg without a trailing separator. With seven lines,
     * indexes 3 to 6 are kept and the result has five lines. With three lines, all are kept and
     * the result has four.
     */
    private String getLatest5Lines(String msg) {
        String txt = mStatusInfoEditText.getText().toString();
        StringBuilder sb = new StringBuilder();
        String lineSeparator = System.getProperty("line.separator");
        // An empty log yields no lines, so the result is just msg.
        String[] lines = TextUtils.isEmpty(txt) ? null : TextUtils.split(txt, lineSeparator);
        if(null != lines) {
            for(int i = 0; i < lines.length; i++) {
                if(lines.length < 5 || i >= lines.length - 4) {
                    sb.append(lines[i]).append(lineSeparator);
                }
            }
        }
        
        sb.append(msg);
        return sb.toString();
    }

    /**
     * Passes an SMS send result to the hidden web view.
     */
    public void onSMSSent(int result) {
        mWebView.setSMSSent(result);
    }

    @Override
    protected void onPause() {
        super.onPause();
        McdApp app = McdApp.get();
        app.setCurrentActivity(null);
    }

    @Override
    public void onClick(View v) {
        String number;
        McdApp app = McdApp.get();
        // The ids come from the ID_ constants given to the views built in this class.
        switch (v.getId()) {
        case ID_TITLE_SETTING:
            mSlidingMenuContainer.toggleRightMenu();
            break;
        case ID_MOB_NUM_INPUT_ID:
            number = mCfgMobNumLayout.getNumber();
            // Only a number accepted by SMSHelper is saved. Saving it also clears the SMS-failure
            // flag, so the next launch starts in connecting mode. The settings are committed
            // before McdApp is updated and message 11 is sent.
            if(SMSHelper.isMobileNumber(number)) {
                mSlidingMenuContainer.setRightMenuEnable(true);
                mTitleLayout.setSettingBtnShowing(true);
                mSettings.setString("MOBILE_NUMBER", number);
                mSettings.setBoolean("CFG_SEND_SMS_FAIL", false);
                mSettings.commit();
                mSettingsView.setMobileNumber();
                
                app.setNumber(number);
                app.rebuildHeaderValue();
                app.sendEmptyMessage(11);
                // The keyboard is hidden while mCfgMobNumLayout is still set, because
                // turnToConnectingMode then removes the form and nulls the field.
                mCfgMobNumLayout.hideSoftKeyborad();
                turnToConnectingMode();
            } else {
                Toast.makeText(this, R.string.plz_input_correct_mobile_number, Toast.LENGTH_SHORT).show();
               
            }
            break;
        case ID_SEND_ERR_LOG_BTN:
            Bundle data = null;
            // An empty description is sent as null data rather than as an empty Bundle.
            String errDesc = mExceptionLayout.getErrDesc();
            if(!TextUtils.isEmpty(errDesc)) {
                data = new Bundle();
                data.putString("MSG_KEY_ERR_DESC", errDesc);
            }
            app.sendMessage(500, mEx, data);

            // The button is disabled and mEx is cleared, so each exception is reported at most
            // once from this screen.
            mExceptionLayout.setErrorBtnNoClick();
            mEx = null;
            break;
        case ID_TURN_TO_MCD_HOTSPOT_BTN:
            // Sends message 62 and returns to connecting mode, which also removes this button.
            app.sendEmptyMessage(62);
            turnToConnectingMode();
            break;
        case ID_RETRY_BTN:
            
            // Retry drops the exception view and the log before calling turnToConnectingMode,
            // which then builds a new, empty log.
            if(null != mExceptionLayout) {
                mExceptionLayout.removeAllViews();
                mHomeLayout.removeView(mExceptionLayout);
                mExceptionLayout.destroyDrawingCache();
                mExceptionLayout = null;
            }
            
            if(null != mStatusInfoEditText) {
                mHomeLayout.removeView(mStatusInfoEditText);
                mStatusInfoEditText.destroyDrawingCache();
                mStatusInfoEditText = null;
            }

            app.sendEmptyMessage(11);
            turnToConnectingMode();
            break;
        default:
            // Any id not handled above shows a toast naming the id.
            Toast.makeText(this, "onClick" + v.getId(), Toast.LENGTH_SHORT).show();
            break;
        }
    }
    
    @Override
    protected void onDestroy() {
        // Commits pending settings changes before the activity is torn down.
        mSettings.commit();
        // The countdown outlives this activity, so it must stop refreshing this activity's wheel.
        CountdownTimer.getInstance(this).removeOperator(mRefresh);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An open settings menu is closed first, so a back press never exits while the menu is
        // showing.
        if(mSlidingMenuContainer != null && mSlidingMenuContainer.isRightMenuOpen()) {
            mSlidingMenuContainer.toggleRightMenu();
            return;
        }
        
        long current = System.currentTimeMillis();
        // Two presses less than 5000 ms apart finish the activity. A first press only records the
        // time and shows a hint; since mLastExitTime starts at 0, the very first press falls
        // outside the window.
        if(current - mLastExitTime < 5000) {
            finish();
        } else {
            mLastExitTime = current;
            Toast.makeText(this, getString(R.string.toast_exit), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true only when the connection is associated and its SSID equals
     * XWifiMgr.MCD_HOTSPOT_SSID, ignoring case, with or without surrounding double quotes.
     */
    public boolean isUsingMcDonaldsWifi() {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        if(null != info && info.getSupplicantState() == SupplicantState.COMPLETED && (XWifiMgr.MCD_HOTSPOT_SSID.equalsIgnoreCase(info.getSSID()) || XWifiMgr.MCD_HOTSPOT_SSID.equalsIgnoreCase(XWifiMgr.removeDoubleQuotes(info.getSSID())))) {
            return true;
        }
        
        return false;
    }

    /**
     * Delegates the expiry-time request to the hidden web view.
     */
    public void requestExpireTimestampCookie() {
        mWebView.loadTimesupUrl();
    }
    
    


}
