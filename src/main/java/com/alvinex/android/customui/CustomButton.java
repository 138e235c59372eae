/*
 * Styles a Button from stored settings: background and hover drawables, text colors, padding,
 * margins and size. The margin, padding and size setters only store values, and initStyle applies
 * them all. Those setters therefore take effect on the next setCustomSetting call, which updates
 * colors and ids and then reruns initStyle. The constructors run initStyle once with the defaults.
 */
package com.alvinex.android.customui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

public class CustomButton extends Button {
	
	/**
	 * Size markers read by initStyle: WRAP maps to WRAP_CONTENT, FILL to FILL_PARENT, and any
	 * other value is taken as a size in pixels.
	 */
	public static int WRAP = 0;
	public static int FILL = -1;
	
	/**
	 * -1 means no drawable chosen; while bgResId is -1, initStyle leaves the background untouched.
	 */
	private int bgResId = -1;
	private int bgHoverResId = -1;
	private int txtColorCode = Color.BLACK;
	/**
	 * Color.WHITE is 0xFFFFFFFF, which is -1 as an int, so with this default initStyle takes the
	 * single-color branch rather than the pressed/selected selector.
	 */
	private int txtColorCodeHover = Color.WHITE;
	
	
	private int marginLeft = 2;
	private int marginTop = 2;
	private int marginRight = 2;
	private int marginBottom = 2;
	
	private int paddingLeft = 4;
	private int paddingTop = 4;
	private int paddingRight = 4;
	private int paddingBottom = 4;
	
	
	private int w = WRAP;
	private int h = WRAP;
	
	
	private boolean flatten = false;
	
	private Context ctx;

	
	public CustomButton(Context _ctx) {
		super(_ctx);
		ctx = _ctx;
		initStyle(flatten);
	}
	
	public CustomButton(Context _ctx, AttributeSet attrs ) {
		super(_ctx, attrs);
		ctx = _ctx;
		initStyle(flatten);
	}
	
	public CustomButton(Context _ctx, AttributeSet attrs, int defStyle) {
		super(_ctx, attrs, defStyle);
		ctx = _ctx;
		initStyle(flatten);
	}
	
	
	
	public void setCustomMargin(int l, int t, int r, int b) {
		marginLeft = l;
		marginTop = t;
		marginRight = r;
		marginBottom = b;
	}
	
	public void setCustomPadding(int l, int t, int r, int b) {
		paddingLeft = l;
		paddingTop = t;
		paddingRight = r;
		paddingBottom = b;
	}
	
	public void setCustomWidth(int _w, int _h) {
		w = _w;
		h = _h;
	}
	
	
	
	/**
	 * Layout params are built as LinearLayout.LayoutParams, so size and margins take effect as
	 * intended only inside a LinearLayout parent.
	 */
	private void initStyle(boolean flatten) {
		if (bgResId!=-1) {
			// Set button background states
			StateListDrawable bg = new StateListDrawable();			
			// Pressed and focused share the hover drawable, or the background itself while no
			// hover id is set.
			bg.addState(new int[] {android.R.attr.state_pressed}, ctx.getResources().getDrawable(bgHoverResId!=-1 ? bgHoverResId : bgResId));
			bg.addState(new int[] {android.R.attr.state_focused}, ctx.getResources().getDrawable(bgHoverResId!=-1 ? bgHoverResId : bgResId));
			bg.addState(new int[] { }, ctx.getResources().getDrawable(bgResId));			
			
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				setBackgroundDrawable(bg);
	    	} else {
	    		setBackground(bg);
	    	}		
			
			// Runs after the background is set and before the layout params are built, so the
			// bitmap's pixel size is used at once and stays in w and h for later calls.
			if (flatten) {
				Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), bgResId);
				w = bmp.getWidth();
				h = bmp.getHeight();
			}
			
		}
		
		
		// set text color
		if (txtColorCodeHover!=-1) {
			// Text state selector
			final int[][] states = new int[][] {
	    	    new int[] { android.R.attr.state_pressed}, // pressed
	    	    new int[] { android.R.attr.state_selected}, // selected
	    	    new int[] {-android.R.attr.state_selected}  // not selected
	    	};
	    			
			// Matched to the states by index: pressed and selected show the hover color, anything
			// else the normal color.
			final int[] colors = new int[] {
				txtColorCodeHover,
				txtColorCodeHover,
				txtColorCode
	    	};
			
	    	ColorStateList myList = new ColorStateList(states, colors);	    			    	
	    	setTextColor(myList);			
	    	
		} else {	    			    	
	    	setTextColor(txtColorCode);
		}
		
		// set padding
    	setPadding(paddingLeft,paddingTop,paddingRight,paddingBottom);
        
	    
        // Set Width and Height
        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams( 
        		w==WRAP?LinearLayout.LayoutParams.WRAP_CONTENT: w==FILL?LinearLayout.LayoutParams.FILL_PARENT:w, 
        		h==WRAP?LinearLayout.LayoutParams.WRAP_CONTENT: h==FILL?LinearLayout.LayoutParams.FILL_PARENT:h );
        
        // Set Margin
        LP.setMargins(marginLeft,marginTop,marginRight,marginBottom);
        
        // Example: after setCustomWidth(120, FILL) the params become 120 px by FILL_PARENT, with
        // the stored margins around them.
        setLayoutParams(LP);
	}	
	
	/**
	 * Ids of zero or below are ignored, so a previously set drawable is kept; the text color and
	 * flatten flag are always replaced.
	 */
	public void setCustomSetting(int _txtColorCode, int _bgHoverResId, int _bgResId, boolean _flatten) {
		txtColorCode = _txtColorCode;
		if (_bgResId>0) {
			bgResId = _bgResId;
		}
		if (_bgHoverResId>0) {
			bgHoverResId = _bgHoverResId;
		}
		flatten = _flatten;
		
		initStyle(flatten);
	}
	
	/**
	 * Width 0 with weight 1 lets sibling buttons of equal weight split the LinearLayout row
	 * evenly. Padding and margins are zeroed without changing the stored fields, which a later
	 * initStyle call reapplies. The background is a plain resource with no pressed state.
	 */
	public void setCustomSettingDistributedWidth(int _txtColorCode, int _bgHoverResId, int _bgResId) {
		txtColorCode = _txtColorCode;
		if (_bgResId>0) {
			bgResId = _bgResId;
		}
		if (_bgHoverResId>0) {
			bgHoverResId = _bgHoverResId;
		}
		
		if (bgResId!=-1) {								
            setBackgroundResource(bgResId);
		}
			
        
        setTextColor(txtColorCode);
	    
     // set padding
    	setPadding(0,0,0,0);
        
        
        // Set Width
        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams(0, 
        		LinearLayout.LayoutParams.WRAP_CONTENT, 
        		1.0f);
        
        // Set Margin
        LP.setMargins(0,0,0,0);
        
        setLayoutParams(LP);
	}
	
	
	/**
	 * Like the four-argument variant, but also replaces the hover text color.
	 */
	public void setCustomSetting(int _txtColorCode, int _txtColorCodeHover, int _bgHoverResId, int _bgResId, boolean _flatten) {
		txtColorCode = _txtColorCode;
		txtColorCodeHover = _txtColorCodeHover;
		if (_bgResId>0) {
			bgResId = _bgResId;
		}
		if (_bgHoverResId>0) {
			bgHoverResId = _bgHoverResId;
		}
		flatten = _flatten;
		
		
		initStyle(flatten);
		
		
		
	}
	
	public void setCustomSetting(int _bgHoverResId, int _bgResId) {		
		
		if (_bgResId>0) {
			bgResId = _bgResId;
		}
		
		if (_bgHoverResId>0) {
			bgHoverResId = _bgHoverResId;	
		}
			
		
		
		
		initStyle(flatten);	
		
		
		
	}
}
