/*
 * Builds, in code, a white vertical form that asks for a mobile number: a description line, a
 * numeric input, an OK button that takes its id and listener from the caller, a three-part
 * explanation line and an answer paragraph. The input is prefilled from the "MOBILE_NUMBER" entry
 * of the "mcd.cfg" settings, or from the number McdApp reports when nothing is saved, but only if
 * SMSHelper accepts the value as a mobile number. The caller reads the typed value with getNumber
 * and closes the keyboard with hideSoftKeyborad. Every size, margin and text size goes through
 * McdApp's scaling helpers.
 */
package com.sylavia.xwifi.mcdonalds.widget;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavia.xwifi.mcdonalds.McdApp;
import com.sylavia.xwifi.mcdonalds.R;
import com.sylavia.xwifi.mcdonalds.util.SMSHelper;
import com.sylavia.xwifi.mcdonalds.util.Settings;

public class CfgMobNumLayout extends LinearLayout {

    private Context         mContext;
    private InputView       mInputView;
    
    /**
     * Fixed id that InputView receives for the phone field's icon; it is static, so every instance
     * uses the same value.
     */
    static final int        ID_CFG_MOB_NUM_INPUT_ICON            = 28339850;

    /**
     * The button id and listener are only passed on to the button, so a listener shared with other
     * views can tell this button apart by its id.
     */
    public CfgMobNumLayout(Context context, int okBtnViewId, OnClickListener okBtnClick) {
        super(context);
        this.mContext = context;
        
        initRoot(okBtnViewId, okBtnClick);
    }

    /**
     * addView appends, so the order of these init calls is the top-to-bottom order of the children
     * on screen.
     */
    private void initRoot(int okBtnViewId, OnClickListener okBtnClick) {
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(rootParams);
        this.setBackgroundColor(getResources().getColor(
                android.R.color.white));
        
        initDes();
        initInputView();
        initOkBtn(okBtnViewId, okBtnClick);
        initExplain();
        initExplainAnswer();
    }

    private void initDes() {
        LinearLayout.LayoutParams desParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        desParams.setMargins(McdApp.get().getIntForScalX(25), McdApp.get().getIntForScalY(30), McdApp.get().getIntForScalX(25), 0);
        TextView des = new TextView(getContext());
        des.setText(R.string.plz_input_this_phone_number);
        des.setTextSize(McdApp.get().getTextSize(28));
        des.setTextColor(getResources().getColor(R.color.cmn_des));
        des.setLayoutParams(desParams);
        addView(des);
    }
    
    private void initInputView() {
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, McdApp.get().getIntForScalY(56));
        inputParams.setMargins(McdApp.get().getIntForScalX(25), McdApp.get().getIntForScalY(20), McdApp.get().getIntForScalX(25), 0);
        
        mInputView = new InputView(getContext(), R.drawable.ic_phone_number_input_bg, McdApp.get().getIntForScalX(16), ID_CFG_MOB_NUM_INPUT_ICON, InputType.TYPE_CLASS_NUMBER);
        mInputView.setLayoutParams(inputParams);
        
        // A saved number takes priority over the one McdApp reports, and the fallback runs only
        // when the saved value is null. A saved empty string is therefore kept, fails the check
        // below and leaves the field blank.
        String number = new Settings(getContext(), "mcd.cfg").getString("MOBILE_NUMBER", null);
        if(number == null) {
            number = McdApp.get().getNumber();
        }
        
        // Either source may be absent or malformed. A value that fails isMobileNumber is not
        // shown, so the user starts with an empty field instead of a bad number.
        if(SMSHelper.isMobileNumber(number)) {
            mInputView.setText(number);
        }
        addView(mInputView);
    }
    
    private void initOkBtn(int okBtnViewId, OnClickListener okBtnClick) {
        LinearLayout.LayoutParams okParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, McdApp.get().getIntForScalY(56));
        okParams.gravity = Gravity.CENTER;
        okParams.setMargins(McdApp.get().getIntForScalX(25), McdApp.get().getIntForScalY(20), McdApp.get().getIntForScalX(25), 0);

        TextView ok = new TextView(getContext());
        ok.setLayoutParams(okParams);
        // The same setting is read again here. Any stored number, valid or not, labels the button
        // R.string.fix instead of R.string.ok.
        String mobileNumber = new Settings(getContext(), "mcd.cfg").getString("MOBILE_NUMBER", null);
        ok.setText(mobileNumber != null ? R.string.fix : R.string.ok);
        ok.setId(okBtnViewId);
        ok.setTextSize(McdApp.get().getTextSize(30));
        ok.setBackgroundResource(R.drawable.select_btn_red);
        ok.setTextColor(getResources().getColor(R.color.btn));
        ok.setGravity(Gravity.CENTER);
        ok.setOnClickListener(okBtnClick);
        
        addView(ok);
    }

    /**
     * The three TextViews sit side by side in a horizontal row so the middle fragment can use
     * R.color.title_gb while the fragments on either side use the explain colour.
     */
    private void initExplain() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(McdApp.get().getIntForScalX(25), McdApp.get().getIntForScalY(20), 0, 0);
        
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(layoutParams);

        // All three TextViews share this one LayoutParams object, so changing it later changes all
        // three.
        LinearLayout.LayoutParams expParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        TextView explain1 = new TextView(getContext());
        explain1.setText(R.string.why_need_mobile_number1);
        explain1.setTextSize(McdApp.get().getTextSize(22));
        explain1.setTextColor(getResources().getColor(R.color.cmn_explain));
        explain1.setGravity(Gravity.CENTER);
        explain1.setLayoutParams(expParams);
        layout.addView(explain1);
        
        TextView explain2 = new TextView(getContext());
        explain2.setText(R.string.why_need_mobile_number2);
        explain2.setTextSize(McdApp.get().getTextSize(22));
        explain2.setTextColor(getResources().getColor(R.color.title_gb));
        explain2.setGravity(Gravity.CENTER);
        explain2.setLayoutParams(expParams);
        layout.addView(explain2);
        
        TextView explain3 = new TextView(getContext());
        explain3.setText(R.string.why_need_mobile_number3);
        explain3.setTextSize(McdApp.get().getTextSize(22));
        explain3.setTextColor(getResources().getColor(R.color.cmn_explain));
        explain3.setGravity(Gravity.CENTER);
        explain3.setLayoutParams(expParams);
        layout.addView(explain3);
        
        addView(layout);
    }

    private void initExplainAnswer() {
        LinearLayout.LayoutParams answerParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        answerParams.setMargins(McdApp.get().getIntForScalX(25), McdApp.get().getIntForScalY(5), McdApp.get().getIntForScalX(25), 0);
        
        TextView answer = new TextView(mContext);
        answer.setLayoutParams(answerParams);
        answer.setText(R.string.why_need_mobile_number_explain);
        answer.setTextSize(McdApp.get().getTextSize(22));
        answer.setTextColor(getResources().getColor(R.color.cmn_explain));
        
        addView(answer);
    }
    
    /**
     * Returns whatever the input holds, with no validation, so callers must check the number
     * themselves.
     */
    public String getNumber() {
        return mInputView.getText();
    }
    
    public void hideSoftKeyborad() {
        mInputView.hideKeyboard();
    }
}
