/*
 * Supplies the views a ViewSwitcher rotates between: transparent ImageViews that fill their
 * FrameLayout parent.
 */
package com.alvinex.android.customui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

public class CustomViewFactory implements ViewSwitcher.ViewFactory {
	private Context ctx;
	
	private int mode = 0;
	
	public CustomViewFactory(Context _ctx,int _mode) {
		ctx = _ctx;
		mode = _mode;
	}

	public View makeView() {
		ImageView i = new ImageView(ctx);
		i.setBackgroundColor(Color.TRANSPARENT);
		// Mode 0 fits the whole image inside the view; any other mode crops the image to fill it.
		i.setScaleType(mode==0?ImageView.ScaleType.FIT_CENTER:ImageView.ScaleType.CENTER_CROP);
		i.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return i;
	}
}
