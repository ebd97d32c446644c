/*
 * Builds a settings screen in code. It has a left-padded column of rows, a logo and version badge
 * pinned to the bottom right, and a centered three-line text panel between them. The constructor
 * loads both switch states and the stored mobile number from mcd.cfg before initRoot runs, because
 * the row builders read those fields to pick icons and text. Each clickable row carries one of the
 * fixed ids below, and the single shared mOnClickListener dispatches on that id. Depending on the
 * id, it opens a web page, posts an update message, or flips and saves a switch. setMobileNumber
 * refreshes the number text after construction.
 */
package com.sylavia.xwifi.mcdonalds.widget;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavia.xwifi.mcdonalds.Contract;
import com.sylavia.xwifi.mcdonalds.McdApp;
import com.sylavia.xwifi.mcdonalds.R;
import com.sylavia.xwifi.mcdonalds.ui.WebActivity;
import com.sylavia.xwifi.mcdonalds.util.NotificationUtils;
import com.sylavia.xwifi.mcdonalds.util.Settings;

public class SettingView extends RelativeLayout implements Contract {

    /**
     * These fixed ids do two jobs. RelativeLayout rules such as BELOW and RIGHT_OF find siblings
     * by them, and the switch in mOnClickListener dispatches on them, which Java allows only
     * because they are compile-time constants. They must stay distinct from each other and from
     * the other ids set in this tree. Otherwise a rule may anchor to the wrong view, or a click
     * may land in the wrong case.
     */
    private static final int ID_ROOT            = 28340919;
    private static final int ID_LOGO_LAYOUT     = 28340918;
    private static final int ID_LOGO            = 28340917;
    private static final int ID_TEL             = 28340916;
    private static final int ID_PHONE_INPUT     = 28340915;
    private static final int ID_PROMPT          = 28340913;
    private static final int ID_NOTIFICATION    = 28340912;
    private static final int ID_UPDATE          = 28340911;
    private static final int ID_HELP            = 28340910;
    private static final int ID_FEEDBACK        = 28340909;
    private static final int ID_SETTING         = 28340908;

    /**
     * Kept from the constructor and used for every resource lookup, every child view and the
     * activity launches in the click listener.
     */
    private Context mContext;

    private TextView  mUserTelText;
    private InputView mUserTelInput;

    /**
     * mNotification and mPrompt are the switch icons, and the listener swaps their drawables on
     * each toggle, so they are assigned during construction. mRedDot is visible only when the
     * downloaded-upgrade flag was true at build time.
     */
    private ImageView   mNotification;
    private ImageView   mPrompt;
    private ImageView   mRedDot;

    /**
     * The constructor replaces these with stored values. True for both switches and an empty
     * number are also the fallbacks when a key is absent.
     */
    private boolean     mShowNotification   = true;
    private boolean     mShowPrompt         = true;
    private String      mTelephone          = "";

    /**
     * Handle on the mcd.cfg store. The listener writes switch changes through it, and
     * setMobileNumber reads the number from it.
     */
    private Settings    mSettings;

    public SettingView(Context context) {
        super(context);
        mContext    = context;

        // Read before initRoot because initNotificationRemind, initPromptSwitch and
        // initCurrentUser build their icons and text from these three fields.
        mSettings   = new Settings(mContext, "mcd.cfg");
        mShowNotification   = mSettings.getBoolean("CONFIG_OPEN_NOTIFICATION", true);
        mShowPrompt         = mSettings.getBoolean("CONFIG_OPEN_PROMPT_TONE", true);
        mTelephone          = mSettings.getString("MOBILE_NUMBER", "");

        initRoot();
    }

    private void initRoot() {

        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(rParams);

        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout rootLayout = new LinearLayout(mContext);
        // ID_ROOT lets initBlog place its panel BELOW this column.
        rootLayout.setId(ID_ROOT);
        // The 80-unit left padding, scaled through McdApp, is matched by the blog panel's left
        // margin, so both start at the same edge.
        rootLayout.setPadding(McdApp.get().getIntForScalX(80), 0, 0, 0);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(rootParams);

        this.setBackgroundColor(mContext.getResources().getColor(R.color.setting_bg));

        addView(rootLayout);

        // The logo block is added to this RelativeLayout itself, not to the column. It carries
        // ID_LOGO_LAYOUT so the blog panel can sit ABOVE it.
        initLogo();

        // Rows are appended to rootLayout in call order, giving the on-screen order: header,
        // switch block, feedback, divider, help, divider, update. The header gets ID_SETTING but
        // no listener, and onClick has no case for that id.
        initFunction(rootLayout, R.drawable.setting, R.string.setting, ID_SETTING);

        initSetting(rootLayout);

        LinearLayout feedback = initFunction(rootLayout, R.drawable.setting_feedback, R.string.setting_feedback, ID_FEEDBACK);

        initLine(rootLayout);

        LinearLayout help = initFunction(rootLayout, R.drawable.setting_help, R.string.setting_help, ID_HELP);

        initLine(rootLayout);

        initFindNewVersion(rootLayout);

        initBlog();

        // Only feedback and help are wired here. The update row and both switch rows attach
        // mOnClickListener inside their own builders.
        feedback.setOnClickListener(mOnClickListener);
        help.setOnClickListener(mOnClickListener);
    }

    /**
     * Builds one 60-high icon-plus-label row and appends it to the root column. rowId becomes
     * the row's view id, and mOnClickListener switches on that id. The caller attaches the
     * listener, so a row gets no click handling unless the caller does so.
     */
    private LinearLayout initFunction(LinearLayout rootLayout, int iconId, int desId, int rowId) {
        LinearLayout.LayoutParams funParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, McdApp.get().getIntForScalY(60));
        LinearLayout funLayout = new LinearLayout(mContext);
        funLayout.setId(rowId);
        funLayout.setOrientation(LinearLayout.HORIZONTAL);
        funLayout.setLayoutParams(funParams);
        funLayout.setGravity(Gravity.CENTER_VERTICAL);
        funLayout.setBackgroundColor(mContext.getResources().getColor(R.color.setting_fun_bg));

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.leftMargin = McdApp.get().getIntForScalX(25);
        ImageView icon = new ImageView(mContext);
        icon.setImageDrawable(mContext.getResources().getDrawable(iconId));
        icon.setLayoutParams(iconParams);
        funLayout.addView(icon);

        LinearLayout.LayoutParams desParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        desParams.leftMargin = McdApp.get().getIntForScalX(18);
        TextView des = new TextView(mContext);
        des.setTextSize(McdApp.get().getTextSize(24));
        des.setText(mContext.getResources().getString(desId));
        des.setTextColor(Color.WHITE);
        des.setLayoutParams(desParams);
        funLayout.addView(des);

        rootLayout.addView(funLayout);

        return  funLayout;
    }

    /**
     * Builds the update row as a RelativeLayout so the red dot can hang off the label's upper
     * right corner. Unlike the initFunction rows, it attaches mOnClickListener itself, and its
     * ID_UPDATE id routes taps to the update message.
     */
    private void initFindNewVersion(LinearLayout rootLayout) {
        LayoutParams funParams = new LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, McdApp.get().getIntForScalY(60));
        RelativeLayout funLayout = new RelativeLayout(mContext);
        funLayout.setId(ID_UPDATE);
        funLayout.setLayoutParams(funParams);
        funLayout.setGravity(Gravity.CENTER_VERTICAL);
        funLayout.setBackgroundColor(mContext.getResources().getColor(R.color.setting_fun_bg));
        funLayout.setOnClickListener(mOnClickListener);

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.leftMargin = McdApp.get().getIntForScalX(25);

        ImageView icon = new ImageView(mContext);
        // This local id only lets the label anchor RIGHT_OF the icon. The label's own id below
        // plays the same part for the red dot.
        icon.setId(771111);
        icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.setting_update));
        icon.setLayoutParams(iconParams);
        funLayout.addView(icon);

        RelativeLayout.LayoutParams desParams = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        desParams.addRule(RelativeLayout.RIGHT_OF, 771111);
        desParams.leftMargin = McdApp.get().getIntForScalX(18);

        TextView des = new TextView(mContext);
        des.setId(771112);
        des.setTextSize(McdApp.get().getTextSize(24));
        // A second handle on the same mcd.cfg file. The flag defaults to false when absent, which
        // gives the plain update label and a hidden dot.
        Settings settings = new Settings(getContext(), "mcd.cfg");
        // Label and dot read the same key, so they always agree. True gives the find_new_version
        // text with a visible dot; false gives the setting_update text with the dot GONE.
        if (settings.getBoolean("CONFIG_HAS_DOWNLOADED_UPGRAGE_APK", false)) {
            des.setText(R.string.find_new_version);
        } else {
            des.setText(mContext.getResources().getString(R.string.setting_update));
        }
        des.setTextColor(Color.WHITE);
        des.setLayoutParams(desParams);
        funLayout.addView(des);

        RelativeLayout.LayoutParams redDotParams = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Aligned to the label's right and top edges, which puts the dot at the label's upper
        // right. Nothing in this class changes its visibility after construction.
        redDotParams.addRule(RelativeLayout.RIGHT_OF, 771112);
        redDotParams.addRule(RelativeLayout.ALIGN_TOP, 771112);

        mRedDot = new ImageView(mContext);
        mRedDot.setImageDrawable(mContext.getResources().getDrawable(R.drawable.setting_reddot));
        mRedDot.setLayoutParams(redDotParams);
        if (settings.getBoolean("CONFIG_HAS_DOWNLOADED_UPGRAGE_APK", false)) {
            mRedDot.setVisibility(VISIBLE);
        } else {
            mRedDot.setVisibility(GONE);
        }
        funLayout.addView(mRedDot);
        rootLayout.addView(funLayout);
    }

    /**
     * Full-width divider two scaled units high, drawn in setting_line between top-level rows of
     * the root column.
     */
    private void initLine(LinearLayout rootLayout) {
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, McdApp.get().getIntForScalY(2));

        View line = new View(mContext);
        line.setBackgroundColor(mContext.getResources().getColor(R.color.setting_line));
        line.setLayoutParams(lineParams);
        rootLayout.addView(line);
    }

    /**
     * Wraps both switch rows and the current-user row in a vertical column inside a
     * RelativeLayout, separated by inset dividers. The column carries a 25-unit right margin on
     * top of each icon's own right margin.
     */
    private void initSetting(LinearLayout rootLayout) {

        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout line = new RelativeLayout(mContext);
        line.setGravity(Gravity.CENTER_VERTICAL);
        line.setLayoutParams(lineParams);


        LinearLayout.LayoutParams settingParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        settingParams.rightMargin = McdApp.get().getIntForScalX(25);
        LinearLayout setting = new LinearLayout(mContext);
        setting.setOrientation(LinearLayout.VERTICAL);
        setting.setLayoutParams(settingParams);
        setting.setGravity(Gravity.CENTER_VERTICAL);

        // Call order is display order: notification switch, divider, prompt switch, divider,
        // current user.
        initNotificationRemind(setting);

        initSettingLine(setting);

        initPromptSwitch(setting);

        initSettingLine(setting);

        initCurrentUser(setting);

        line.addView(setting);
        rootLayout.addView(line);
    }

    /**
     * Builds the notification switch row, with a label inset 78 units from the left and a state
     * icon pinned right. The icon reflects mShowNotification as loaded in the constructor. For
     * example, a stored false shows setting_unclick.
     */
    private void initNotificationRemind(LinearLayout layout) {
        RelativeLayout.LayoutParams funParams = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, McdApp.get().getIntForScalY(60));
        funParams.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout funLayout = new RelativeLayout(mContext);
        funLayout.setLayoutParams(funParams);
        funLayout.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams desParams = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        desParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        desParams.leftMargin = McdApp.get().getIntForScalX(78);
        desParams.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView des = new TextView(mContext);
        des.setTextSize(McdApp.get().getTextSize(24));
        des.setText(mContext.getResources().getString(R.string.setting_notification));
        des.setTextColor(Color.WHITE);
        des.setLayoutParams(desParams);
        funLayout.addView(des);

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconParams.rightMargin = McdApp.get().getIntForScalX(25);

        // Held in a field so the ID_NOTIFICATION branch of onClick can swap this drawable when the
        // row is tapped.
        mNotification = new ImageView(mContext);
        if (mShowNotification) {
            mNotification.setImageDrawable(mContext.getResources().getDrawable(R.drawable.setting_click));
        } else {
            mNotification.setImageDrawable(mContext.getResources().getDrawable(R.drawable.setting_unclick));
        }
        mNotification.setLayoutParams(iconParams);
        funLayout.addView(mNotification);
        // The id and listener go on the whole row, so a tap anywhere on it toggles the switch, not
        // only a tap on the icon.
        funLayout.setId(ID_NOTIFICATION);
        funLayout.setOnClickListener(mOnClickListener);
        layout.addView(funLayout);
    }

    /**
     * Same layout as the notification row, but driven by mShowPrompt and routed through ID_PROMPT.
     * mPrompt holds the icon for onClick to update.
     */
    private void initPromptSwitch(LinearLayout layout) {
        RelativeLayout.LayoutParams funParams = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, McdApp.get().getIntForScalY(60));
        funParams.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout funLayout = new RelativeLayout(mContext);
        funLayout.setLayoutParams(funParams);
        funLayout.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams desParams = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        desParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        desParams.leftMargin = McdApp.get().getIntForScalX(78);
        desParams.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView des = new TextView(mContext);
        des.setTextSize(McdApp.get().getTextSize(24));
        des.setText(mContext.getResources().getString(R.string.setting_prompt));
        des.setTextColor(Color.WHITE);
        des.setLayoutParams(desParams);
        funLayout.addView(des);

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconParams.rightMargin = McdApp.get().getIntForScalX(25);

        mPrompt = new ImageView(mContext);
        if (mShowPrompt) {
            mPrompt.setImageDrawable(mContext.getResources().getDrawable(R.drawable.setting_click));
        } else {
            mPrompt.setImageDrawable(mContext.getResources().getDrawable(R.drawable.setting_unclick));
        }
        mPrompt.setLayoutParams(iconParams);
        funLayout.addView(mPrompt);
        funLayout.setId(ID_PROMPT);
        funLayout.setOnClickListener(mOnClickListener);
        layout.addView(funLayout);
    }

    /**
     * Builds the current-user row, which has no listener: a label followed by the stored number.
     * The number is empty when MOBILE_NUMBER was never saved.
     */
    private void initCurrentUser(LinearLayout layout) {
        RelativeLayout.LayoutParams funParams = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, McdApp.get().getIntForScalY(60));
        funParams.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout funLayout = new RelativeLayout(mContext);
        funLayout.setLayoutParams(funParams);
        funLayout.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams desParams = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        desParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        desParams.leftMargin = McdApp.get().getIntForScalX(78);
        desParams.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView des = new TextView(mContext);
        // ID_TEL lets the number text below anchor RIGHT_OF this label.
        des.setId(ID_TEL);
        des.setTextSize(McdApp.get().getTextSize(24));
        des.setText(mContext.getResources().getString(R.string.setting_current_user));
        des.setTextColor(Color.WHITE);
        des.setLayoutParams(desParams);
        funLayout.addView(des);

        RelativeLayout.LayoutParams telParams = new RelativeLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        telParams.addRule(RelativeLayout.RIGHT_OF, ID_TEL);
        telParams.leftMargin = McdApp.get().getIntForScalX(10);
        telParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Held in a field so setMobileNumber can replace the text after construction.
        mUserTelText = new TextView(mContext);
        mUserTelText.setTextSize(McdApp.get().getTextSize(24));
        mUserTelText.setText(mTelephone);
        mUserTelText.setTextColor(Color.WHITE);
        mUserTelText.setLayoutParams(telParams);
        funLayout.addView(mUserTelText);
        layout.addView(funLayout);
    }

    /**
     * Divider inside the switch block. It is inset 78 units on the left, where the row labels
     * start, and 25 on the right, and drawn in the row background color setting_fun_bg.
     */
    private void initSettingLine(LinearLayout layout) {
        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, McdApp.get().getIntForScalY(2));
        lineParams.leftMargin   = McdApp.get().getIntForScalX(78);
        lineParams.rightMargin  = McdApp.get().getIntForScalX(25);

        View line = new View(mContext);
        line.setBackgroundColor(mContext.getResources().getColor(R.color.setting_fun_bg));
        line.setLayoutParams(lineParams);
        layout.addView(line);
    }

    /**
     * Pins the logo and version badge to the bottom-right corner, with scaled margins of 25 on the
     * right and 35 at the bottom.
     */
    private void initLogo() {
        LayoutParams logoLayoutParams = new LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        logoLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        logoLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        logoLayoutParams.setMargins(0, 0, McdApp.get().getIntForScalX(25), McdApp.get().getIntForScalY(35));

        RelativeLayout logoLayout = new RelativeLayout(mContext);
        logoLayout.setLayoutParams(logoLayoutParams);
        // initBlog uses ID_LOGO_LAYOUT to keep its panel ABOVE this block.
        logoLayout.setId(ID_LOGO_LAYOUT);

        LayoutParams logoParams = new LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        logoParams.addRule(ALIGN_PARENT_LEFT);

        ImageView logo = new ImageView(mContext);
        logo.setId(ID_LOGO);
        logo.setImageResource(R.drawable.logo);
        logo.setLayoutParams(logoParams);
        logoLayout.addView(logo);

        LayoutParams versionParams = new LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The badge sits to the right of the logo, with their tops aligned.
        versionParams.addRule(RIGHT_OF, ID_LOGO);
        versionParams.addRule(ALIGN_TOP, ID_LOGO);

        TextView version = new TextView(mContext);
        version.setBackgroundResource(R.drawable.logo_version);

        try {
            // Flag 0 asks for no extra package data, since only versionName is used. The badge
            // text is "V", then versionName, then two spaces.
            PackageInfo packInfo = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            version.setText("V" + packInfo.versionName + "  ");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A plain 10, unlike the other labels, whose sizes go through McdApp.get().getTextSize.
        version.setTextSize(10);
        version.setTextColor(Color.WHITE);
        version.setLayoutParams(versionParams);

        logoLayout.addView(version);

        addView(logoLayout);
    }

    /**
     * Fills the space BELOW ID_ROOT and ABOVE ID_LOGO_LAYOUT and centers a panel of three text
     * lines in it. The 80-unit left margin matches the root column's left padding.
     */
    private void initBlog() {
        LayoutParams blogLayoutParams = new LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        blogLayoutParams.leftMargin = McdApp.get().getIntForScalX(80);
        blogLayoutParams.addRule(BELOW, ID_ROOT);
        blogLayoutParams.addRule(ABOVE, ID_LOGO_LAYOUT);
        RelativeLayout blogLayout = new RelativeLayout(mContext);
        blogLayout.setLayoutParams(blogLayoutParams);
        blogLayout.setGravity(Gravity.CENTER);

        // This one LayoutParams object is shared by all three text views.
        LinearLayout.LayoutParams blogParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout blog = new LinearLayout(mContext);
        blog.setOrientation(LinearLayout.VERTICAL);
        blog.setBackgroundResource(R.drawable.setting_blog_bg);

        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView qq = new TextView(mContext);
        qq.setText(R.string.setting_blog_qq);
        qq.setTextColor(mContext.getResources().getColor(R.color.setting_blog_bg));
        qq.setLayoutParams(blogParams);
        // Only the first line gets top padding and only the last gets bottom padding. The 15-unit
        // gap therefore appears once at each end of the panel's background, with none between
        // lines.
        qq.setPadding(McdApp.get().getIntForScalX(25), McdApp.get().getIntForScalX(15)
                , McdApp.get().getIntForScalX(25), 0);
        blog.addView(qq);

        TextView sina = new TextView(mContext);
        sina.setText(R.string.setting_blog_sina);
        sina.setTextColor(mContext.getResources().getColor(R.color.setting_blog_bg));
        sina.setLayoutParams(blogParams);
        sina.setPadding(McdApp.get().getIntForScalX(25), 0
                , McdApp.get().getIntForScalX(25), 0);
        blog.addView(sina);

        TextView tencent = new TextView(mContext);
        tencent.setText(R.string.setting_blog_tencent);
        tencent.setTextColor(mContext.getResources().getColor(R.color.setting_blog_bg));
        tencent.setLayoutParams(blogParams);
        tencent.setPadding(McdApp.get().getIntForScalX(25), 0
                , McdApp.get().getIntForScalX(25), McdApp.get().getIntForScalX(15));
        blog.addView(tencent);

        blogLayout.addView(blog);

        addView(blogLayout);
    }

    /**
     * Shared by every clickable row; dispatch depends only on the tapped view's id. Any id without
     * a case, such as the ID_SETTING header's, falls to default and does nothing.
     */
    OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case ID_FEEDBACK:
                    // Feedback and help both open WebActivity with the page address in the "url"
                    // extra. The feedback address appends McdApp's head value as the HEAD query
                    // parameter.
                    Intent fIntent = new Intent(mContext, WebActivity.class);
                    fIntent.putExtra("url", "http://apps.vendor.example/gofeedback?HEAD=" + McdApp.get().getHeadValue());
                    mContext.startActivity(fIntent);
                    break;

                case ID_HELP:
                    Intent hIntent = new Intent(mContext, WebActivity.class);
                    hIntent.putExtra("url", "http://download.vendor.example/wifimc/help.html");
                    mContext.startActivity(hIntent);
                    break;
                case ID_UPDATE:
                    // Posts message 700 with arguments null, 1 and 0 to the app object. Whatever
                    // follows is handled there, not in this view.
                    McdApp.get().sendMessage(700, null, 1, 0);
                    break;
                case ID_NOTIFICATION:
                    // The flag flips first; then the icon, the timer registration and the stored
                    // value follow the new state. Turning on re-registers the countdown timer.
                    // Turning off calls cancel and then unRegisterCountdownTimer on the shared
                    // NotificationUtils instance.
                    mShowNotification = !mShowNotification;
                    if (mShowNotification) {
                        mNotification.setImageDrawable(mContext.getResources().getDrawable(R.drawable.setting_click));
                        NotificationUtils.getInstance(mContext).registerCountdownTimer();
                    } else {
                        mNotification.setImageDrawable(mContext.getResources().getDrawable(R.drawable.setting_unclick));
                        NotificationUtils notificationUtils = NotificationUtils.getInstance(mContext);
                        notificationUtils.cancel();
                        notificationUtils.unRegisterCountdownTimer();
                    }
                    // Written and committed on every toggle, so the next SettingView built reads
                    // the new value in its constructor.
                    mSettings.setBoolean("CONFIG_OPEN_NOTIFICATION", mShowNotification);
                    mSettings.commit();
                    break;
                case ID_PROMPT:
                    // Turning the prompt tone off also calls cancel on NotificationUtils, while
                    // turning it on only changes the icon. Either way, the new state is saved and
                    // committed as above.
                    mShowPrompt = !mShowPrompt;
                    if (mShowPrompt) {
                        mPrompt.setImageDrawable(mContext.getResources().getDrawable(R.drawable.setting_click));
                    } else {
                        mPrompt.setImageDrawable(mContext.getResources().getDrawable(R.drawable.setting_unclick));
                        NotificationUtils notificationUtils = NotificationUtils.getInstance(mContext);
                        notificationUtils.cancel();
                    }
                    mSettings.setBoolean("CONFIG_OPEN_PROMPT_TONE", mShowPrompt);
                    mSettings.commit();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Re-reads MOBILE_NUMBER and shows it, or an empty string if absent. The constructor reads the
     * number only once, so a number saved later appears only after this is called.
     */
    public void setMobileNumber() {
        mUserTelText.setText(mSettings.getString("MOBILE_NUMBER", ""));
    }
}
