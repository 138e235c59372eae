/*
 * Shows drawable resources one after another in a center-cropped view: setResourceIds starts at
 * the first and, for two or more, posts swapImage, which wraps the index, restarts showCurrent's 4
 * s fade-in and zoom to 1.15, and reposts itself every 6 s.
 */
package com.alvinex.android.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** Shows the given images in turn, each fading in while it slowly zooms, then held a moment. */
public class KenBurnsView extends ImageView {
	private static final int ZOOM_MS = 4000;
	private static final int SWAP_MS = 6000;

	private int[] resourceIds = new int[0];
	private int current = 0;

	private final Runnable swapImage = new Runnable() {
		public void run() {
			current = (current + 1) % resourceIds.length;
			showCurrent();
			postDelayed(this, SWAP_MS);
		}
	};

	public KenBurnsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}

	public void setResourceIds(int... ids) {
		resourceIds = ids;
		current = 0;
		// Drops any swap still pending from an earlier list, so two loops never run at once.
		removeCallbacks(swapImage);
		if (ids.length == 0) return;
		showCurrent();
		if (ids.length > 1) postDelayed(swapImage, SWAP_MS);
	}

	private void showCurrent() {
		setImageResource(resourceIds[current]);
		setAlpha(0f);
		setScaleX(1f);
		setScaleY(1f);
		animate().alpha(1f).scaleX(1.15f).scaleY(1.15f).setDuration(ZOOM_MS);
	}
}
