/*
 * Builds an error screen in code, made of a prompt image, a "no hotspot found" text, a free-text
 * description input, and a row holding a send-report button and a retry button, each with an id
 * and listener from the caller. The constructor adds all these views. showSendErrReport and
 * showNoFoundHotSpot then switch between states by toggling visibility, and they widen the retry
 * button when it stands alone by giving it new params. getErrDesc returns the typed description,
 * and setErrorBtnNoClick greys out the report button.
 */
package com.sylavia.xwifi.mcdonalds.widget;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavia.xwifi.mcdonalds.McdApp;
import com.sylavia.xwifi.mcdonalds.R;

public class ExceptionLayout extends LinearLayout {
    
    private TextView                mNoHotSpot;
    private TextView                mAgainBtn;
    private TextView                mSendErrorReport;
    private LinearLayout            mBtnLayout;
    private LinearLayout            mReportLayout;
    private ImageView               mPrompt;
    private InputView               mInput;

    /**
     * Public so that other code can refer to the description input by this id.
     */
    public final static int         ID_ERR_DESC_INPUT       = 28339853;

    /**
     * The constructor takes (report id, report listener, retry id, retry listener), but initRoot
     * takes both listeners first and then both ids. Swapping arguments while editing either
     * signature would attach the wrong id or listener.
     */
    public ExceptionLayout(Context context, int sendErrRptBtnViewId, OnClickListener sendErrLogListener, int retryBtnViewId, OnClickListener retryListener) {
        super(context);
        
        initRoot(sendErrLogListener, retryListener, sendErrRptBtnViewId, retryBtnViewId);

    }

    /**
     * Children are appended in call order: prompt, no-hotspot text, input, then the button row.
     */
    private void initRoot(OnClickListener sendErrLogListener, OnClickListener retryListener, int sendErrorId, int retryId) {
        initPrompt();
        initNoFoundHotSpot();
        initInput();
        initBtnLayout(sendErrLogListener, retryListener, sendErrorId, retryId);
    }

    private void initPrompt() {
        LinearLayout.LayoutParams promptParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        promptParams.gravity=Gravity.CENTER_HORIZONTAL;

        this.mPrompt = new ImageView(getContext());
        mPrompt.setImageDrawable(getResources().getDrawable(
                R.drawable.fail_prompt));
        mPrompt.setLayoutParams(promptParams);
        addView(mPrompt);
    }

    private void initNoFoundHotSpot() {
        LinearLayout.LayoutParams noHotSpotParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        noHotSpotParams.gravity = Gravity.CENTER_HORIZONTAL;
        
        this.mNoHotSpot = new TextView(getContext());
        // All four padding values, including the top, are scaled with the X factor.
        mNoHotSpot.setPadding(McdApp.get().getIntForScalX(65), McdApp.get().getIntForScalX(85), McdApp.get().getIntForScalX(60), 0);
        mNoHotSpot.setText(R.string.fail_no_found_hotspot);
        mNoHotSpot.setTextColor(getContext().getResources().getColor(R.color.fail_no_found_hotspot));
        mNoHotSpot.setTextSize(McdApp.get().getTextSize(18));
        mNoHotSpot.setBackgroundResource(R.drawable.fail_not_found_hotspot);
        mNoHotSpot.setLayoutParams(noHotSpotParams);
        addView(mNoHotSpot);
    }

    private void initInput() {
        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, McdApp.get().getIntForScalY(56));
        inputParams.setMargins(McdApp.get().getIntForScalX(30), McdApp.get().getIntForScalY(20), McdApp.get().getIntForScalX(30), 0);
        
        // Uses a text input type, unlike the numeric phone field, so the user can type a free
        // description of the error.
        this.mInput = new InputView(getContext(), R.drawable.input_icon, McdApp.get().getIntForScalX(16), ID_ERR_DESC_INPUT, InputType.TYPE_CLASS_TEXT);
        mInput.setLayoutParams(inputParams);
        mInput.setHint(getContext().getString(R.string.detail_info_when_occur_error), McdApp.get().getTextSize(22));
        addView(mInput);
    }

    /**
     * mBtnLayout holds two wrapper layouts of equal weight that split its width in half. Each
     * button fills its wrapper apart from a 20-unit inner margin, on the right of the report
     * button and on the left of the retry button, which leaves a gap between them.
     */
    private void initBtnLayout(OnClickListener sendErrLogListener, OnClickListener retryListener, int sendErrorId, int retryId) {
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, McdApp.get().getIntForScalY(56));
        btnParams.setMargins(McdApp.get().getIntForScalX(30), McdApp.get().getIntForScalY(20), McdApp.get().getIntForScalX(30), 0);
        
        this.mBtnLayout = new LinearLayout(getContext());
        mBtnLayout.setLayoutParams(btnParams);

        LinearLayout.LayoutParams reportLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, McdApp.get().getIntForScalY(56));
        // With equal weights of 1 and the same width spec, the report and retry wrappers get equal
        // shares of the row.
        reportLayoutParams.weight = 1;
        
        this.mReportLayout = new LinearLayout(getContext());
        mReportLayout.setLayoutParams(reportLayoutParams);
        
        LinearLayout.LayoutParams reportParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, McdApp.get().getIntForScalY(56));
        reportParams.rightMargin = McdApp.get().getIntForScalX(20);
        
        this.mSendErrorReport = new TextView(getContext());
        mSendErrorReport.setId(sendErrorId);
        mSendErrorReport.setText(R.string.send_error_report);
        mSendErrorReport.setTextSize(McdApp.get().getTextSize(25));
        mSendErrorReport.setBackgroundResource(R.drawable.select_btn_red);
        mSendErrorReport.setTextColor(getResources().getColor(R.color.btn));
        mSendErrorReport.setGravity(Gravity.CENTER);
        mSendErrorReport.setLayoutParams(reportParams);
        mSendErrorReport.setOnClickListener(sendErrLogListener);
        
        mReportLayout.addView(mSendErrorReport);
        mBtnLayout.addView(mReportLayout);

        LinearLayout.LayoutParams againLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, McdApp.get().getIntForScalY(56));
        againLayoutParams.weight = 1;
        
        LinearLayout againLayout = new LinearLayout(getContext());
        againLayout.setLayoutParams(againLayoutParams);
        
        LinearLayout.LayoutParams againParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, McdApp.get().getIntForScalY(56));
        againParams.leftMargin = McdApp.get().getIntForScalX(20);
        
        this.mAgainBtn = new TextView(getContext());
        mAgainBtn.setId(retryId);
        mAgainBtn.setText(R.string.retry);
        mAgainBtn.setTextSize(McdApp.get().getTextSize(25));
        mAgainBtn.setBackgroundResource(R.drawable.select_btn_gray);
        mAgainBtn.setTextColor(getResources().getColor(R.color.btn));
        mAgainBtn.setGravity(Gravity.CENTER);
        mAgainBtn.setLayoutParams(againParams);
        mAgainBtn.setOnClickListener(retryListener);
        
        againLayout.addView(mAgainBtn);
        mBtnLayout.addView(againLayout);

        addView(mBtnLayout);
    }
    
    /**
     * Nothing here sets the button clickable again, so once called the report button stays
     * inactive and grey for the life of this layout.
     */
    public void setErrorBtnNoClick() {
        mSendErrorReport.setClickable(false);
        mSendErrorReport.setBackgroundResource(R.drawable.select_btn_gray_click);
        mSendErrorReport.setTextColor(getResources().getColor(R.color.btn_click));
    }
    
    /**
     * true shows the report state, with the input and the report button. false shows only the
     * retry button. In both cases the prompt image is shown and the no-hotspot text is hidden.
     */
    public void showSendErrReport(boolean visibility) {
        mBtnLayout.setVisibility(View.VISIBLE);
        mPrompt.setVisibility(View.VISIBLE);
        mNoHotSpot.setVisibility(View.GONE);
        
        if(visibility) {
            mInput.setVisibility(View.VISIBLE);
            mReportLayout.setVisibility(View.VISIBLE);
            
        } else {
            // The new params have no leftMargin, so the lone retry button loses the 20-unit gap it
            // had next to the report button. The true branch does not put the margin back.
            LinearLayout.LayoutParams againParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, McdApp.get().getIntForScalY(56));
            mAgainBtn.setLayoutParams(againParams);
            
            mInput.setVisibility(View.GONE);
            mReportLayout.setVisibility(View.GONE);
        }
    }

    /**
     * No-hotspot state: only the explanatory text and a full-width retry button stay visible. The
     * prompt image, input and report button are hidden.
     */
    public void showNoFoundHotSpot() {
        mBtnLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams againParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, McdApp.get().getIntForScalY(56));
        mAgainBtn.setLayoutParams(againParams);
        mReportLayout.setVisibility(View.GONE);
        mInput.setVisibility(View.GONE);
        mPrompt.setVisibility(View.GONE);
        mNoHotSpot.setVisibility(View.VISIBLE);
    }
    
    /**
     * Returns the typed description as is, which may be empty.
     */
    public String getErrDesc() {
        return mInput.getText();
    }
}
