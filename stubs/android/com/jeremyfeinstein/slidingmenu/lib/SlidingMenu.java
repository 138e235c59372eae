// Small replacement for the SlidingMenu library (not served here): a menu panel beside the
// content that toggle() shows and hides by sliding the content aside.
package com.jeremyfeinstein.slidingmenu.lib;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout menuFrame;
	private final FrameLayout contentFrame;
	private final List<View> ignoredViews = new ArrayList<View>();
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private boolean menuShowing = false;

	public SlidingMenu(Context context) {
		super(context);
		menuFrame = new FrameLayout(context);
		contentFrame = new FrameLayout(context);
		menuFrame.setVisibility(View.GONE);
		addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public FrameLayout getMenuFrame() {
		return menuFrame;
	}

	public void setContent(View content) {
		if (content.getParent() != null) ((ViewGroup) content.getParent()).removeView(content);
		contentFrame.removeAllViews();
		contentFrame.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Switches at once with no slide animation, unlike the library's toggle, and shifts the
	 * content by 80% of this view's width.
	 */
	public void toggle() {
		menuShowing = !menuShowing;
		menuFrame.setVisibility(menuShowing ? View.VISIBLE : View.GONE);
		contentFrame.setTranslationX(menuShowing ? getWidth() * 0.8f : 0);
	}

	public void showContent() {
		if (menuShowing) toggle();
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void addIgnoredView(View view) {
		ignoredViews.add(view);
	}

	/**
	 * Only stored here; this stub has no touch handling, so no mode lets the menu be dragged open
	 * as in the library.
	 */
	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}
}
