package com.alvinex.android.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/** Shows the given images in turn, each slowly zooming in and fading over the last. */
public class KenBurnsView extends ImageView {
	private static final int SWAP_MS = 5000;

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
		removeCallbacks(swapImage);
		if (ids.length == 0) return;
		showCurrent();
		if (ids.length > 1) postDelayed(swapImage, SWAP_MS);
	}

	private void showCurrent() {
		setImageResource(resourceIds[current]);
		AnimationSet kenBurns = new AnimationSet(true);
		kenBurns.addAnimation(new AlphaAnimation(0f, 1f));
		kenBurns.addAnimation(new ScaleAnimation(1f, 1.15f, 1f, 1.15f, getWidth() / 2f, getHeight() / 2f));
		kenBurns.setDuration(SWAP_MS);
		kenBurns.setFillAfter(true);
		startAnimation(kenBurns);
	}
}
