/*
 * Draws a checkbox entirely as one of two radio-style bitmaps, chosen by the checked state and
 * placed at the view's top-left.
 */
package com.alvinex.android.customui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.alvinex.app.plazaid.R;

public class CustomCheckBox extends CheckBox {

	
	public CustomCheckBox(Context ctx) {
		super(ctx);
	}
	
	public CustomCheckBox(Context ctx, AttributeSet attrs ) {
		super(ctx, attrs);		
	}
	
	public CustomCheckBox(Context ctx, AttributeSet attrs, int defStyle) {
		super(ctx, attrs, defStyle);
	}
	
	
	@Override
	public void draw(Canvas canvas) {
		
		Bitmap bmp = null;
		
		// The bitmap is decoded on every draw. When decoding gives null, the stock checkbox
		// drawing is used instead; otherwise no text or background is drawn.
		if (this.isChecked()) {
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.radio_selected);
		} else {
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.radio_unselected);
		}
		if (bmp!=null) {
			canvas.drawBitmap(bmp, 0, 0, null);
		} else {
			super.draw(canvas);
		}
	}
	
	
	
}
