/*
 * Stand-in for the outside SlidingMenu library, which no package registry serves with these
 * members: a small working view written for this project, not the library's code. It holds the
 * content and a menu behind it on the right; opening the menu slides the content to the left so
 * that a strip of it stays in sight.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    /** The share of the width that the content keeps in sight while the menu is open. */
    private static final float CONTENT_STRIP = 1f / 6;

    private View mContent;
    private View mRightMenu;
    private boolean mRightMenuEnabled = true;
    private boolean mRightMenuOpen = false;

    public SlidingMenu(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRightMenu(View menu) {
        if (mRightMenu != null) {
            removeView(mRightMenu);
        }
        mRightMenu = menu;
        menu.setVisibility(mRightMenuOpen ? VISIBLE : GONE);
        addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContentView(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * A locked menu does not open; locking closes an open one.
     */
    public void setRightMenuEnable(boolean enable) {
        mRightMenuEnabled = enable;
        if (!enable && mRightMenuOpen) {
            toggleRightMenu();
        }
    }

    public boolean isRightMenuOpen() {
        return mRightMenuOpen;
    }

    public void toggleRightMenu() {
        if (!mRightMenuOpen && !mRightMenuEnabled) {
            return;
        }
        mRightMenuOpen = !mRightMenuOpen;
        if (mRightMenu != null) {
            mRightMenu.setVisibility(mRightMenuOpen ? VISIBLE : GONE);
        }
        if (mContent != null) {
            mContent.setTranslationX(mRightMenuOpen ? -getWidth() * (1 - CONTENT_STRIP) : 0);
        }
    }
}
