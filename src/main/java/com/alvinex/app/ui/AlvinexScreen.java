/*
 * Builds one app screen by inflating a root layout with a header bar, an optional navigation bar,
 * a content area and an optional bottom bar. The constructor flags decide which parts are shown
 * and whether the content area sits inside a ScrollView. Callers then fill the screen through
 * helpers that inflate styled buttons and explanation bars, or add and remove views in the
 * navigation bar and content area directly. The back button routes through an EventBack handler
 * set with setEventbackhandler. The one-argument constructor builds no views, so only the helpers
 * that check for null tolerate a screen built that way.
 */
package com.alvinex.app.ui;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvinex.android.util.Extension;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;

public class AlvinexScreen {
	/**
	 * Called by eventBackOccured; while it is null, back presses from the header logo do nothing.
	 */
	protected EventBack eventbackhandler;
	protected Alvinex alvinex;
	/**
	 * Root of the screen returned to callers; it stays null when the one-argument constructor is
	 * used.
	 */
	protected LinearLayout mainView ;
	/**
	 * Header area where callers such as the comment form add their own action buttons.
	 */
	private LinearLayout headerAction;
	/**
	 * Found in the layout even when useNavBar is false, so buttons added by insertHeadButton go
	 * into a bar the constructor never makes visible.
	 */
	private LinearLayout navBar;
	/**
	 * Content container that the content helpers add to; when content is scrollable it is the
	 * single child of a ScrollView.
	 */
	private LinearLayout mainScrollArea;
	/**
	 * Always inflated but attached to mainView only when the bottom bar is requested, so
	 * getBottomBar otherwise returns a detached view.
	 */
	private LinearLayout bottomBar;
	/**
	 * Sets only the activity reference, so every view field stays null.
	 */
	public AlvinexScreen(Alvinex mainProcess){
		alvinex = mainProcess;
	}
	/**
	 * Inflates the layout pieces and attaches them to mainView in order: header, navigation bar,
	 * content, then bottom bar.
	 */
	public AlvinexScreen(Alvinex mainProcess,boolean useNavBar,boolean scrollableContent,
			boolean centeredNavBar,boolean notUseHeader,boolean useBottomNavBar,final boolean leftCornerButtonActIsBack){
		alvinex = mainProcess;
		mainView  = (LinearLayout) LinearLayout.inflate(alvinex,R.layout.gilkorscreen,null);
		/* init header action area */
		headerAction = (LinearLayout)mainView.findViewById(R.id.headeraction);
		/* logo either goes back or toggles the menu */
		ImageView headerback_logo = (ImageView)mainView.findViewById(R.id.headerbarlogo);
		// Only the back case swaps the image; the menu case keeps the image set in the layout.
		if(leftCornerButtonActIsBack)
			headerback_logo.setImageResource(R.drawable.back_button_state);
		headerback_logo.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Reads the captured final flag on each click: back goes through eventBackOccured,
				// otherwise the app menu is toggled.
				if(leftCornerButtonActIsBack)
					AlvinexScreen.this.eventBackOccured();
				else
					AlvinexScreen.this.alvinex.menu.toggle();
			}
		});
		
		// header
		LinearLayout header =  (LinearLayout)mainView.findViewById(R.id.headerbar);
		// GONE also frees the header's space in the layout, unlike INVISIBLE.
		if(notUseHeader)
			header.setVisibility(View.GONE);

		// navigation bar
		navBar = (LinearLayout)mainView.findViewById(R.id.navbar);
		// When false, the bar keeps the visibility set in the layout file.
		if(useNavBar){
			navBar.setVisibility(View.VISIBLE);
			if(centeredNavBar)
				navBar.setHorizontalGravity(Gravity.CENTER);
			else
				navBar.setHorizontalGravity(Gravity.LEFT);
		}

		// main area
		mainScrollArea = (LinearLayout) LinearLayout.inflate(alvinex,R.layout.gilkorscreen_mainlinear,null);
		mainScrollArea.setScrollContainer(scrollableContent);
		mainScrollArea.setHorizontalScrollBarEnabled(false); 
		mainScrollArea.setVerticalScrollBarEnabled(false); 
		// The ScrollView is attached to mainView before mainScrollArea is added to it; a
		// ScrollView accepts only one child.
		if(scrollableContent){
			ScrollView sline = (ScrollView) ScrollView.inflate(alvinex, R.layout.gilkorscreen_scrollview,null);
			sline.setVerticalScrollBarEnabled(false);

			// A height of 0 with weight 1 lets the wrapper take the space left over in the parent,
			// so the bottom bar added later keeps its own height below the scrolling content.
			if(useBottomNavBar){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
				lp.weight = 1;
				LinearLayout ll = new LinearLayout(alvinex);
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setLayoutParams(lp);
				ll.addView(sline);
				mainView.addView(ll);
			}else
				mainView.addView(sline);
			sline.addView(mainScrollArea);
		}else{
			// Without a ScrollView, the weight goes straight on the content area so it fills the
			// space above the bottom bar.
			if(useBottomNavBar){
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
				lp.weight = 1;
				mainScrollArea.setLayoutParams(lp);
			}
			mainView.addView(mainScrollArea);
		}
		// Setup the bottom navigation bar
		bottomBar = (LinearLayout) LinearLayout.inflate(alvinex,R.layout.bottomnavbar,null);
		// Added last so it follows the content area in mainView.
		if(useBottomNavBar){
			mainView.addView(bottomBar);
		}
	}

	public LinearLayout getBottomBar(){
		return bottomBar;
	}
	
	public LinearLayout getMainView() {
		return mainView;
	}
	public LinearLayout getHeaderActionBar(){
		return headerAction;
	}
	
	public void setEventbackhandler(EventBack eventbackhandler) {
		this.eventbackhandler = eventbackhandler;
	}
	/**
	 * Does nothing while no handler has been set.
	 */
	public final void eventBackOccured(){
		if(eventbackhandler!=null){
			eventbackhandler.eventOccured();
		}
	}

	/**
	 * The null check lets a screen built with the one-argument constructor ignore the title.
	 */
	public void prepareScreenHeader(String message){
		if(mainView!=null){
			TextView msg = (TextView) mainView.findViewById(R.id.headerbartitle);
			msg.setText(message);
			msg.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		}
	}
	/**
	 * Neither title method changes letter case; this one differs only in using the bold typeface.
	 */
	public void prepareScreenHeaderNoUppercase(String message){
		if(mainView!=null){
			TextView msg = (TextView) mainView.findViewById(R.id.headerbartitle);
			msg.setText(message);
			msg.setTypeface(Alvinex.typefaceBold,Typeface.NORMAL);
		}
	}
	
	/**
	 * Returns the button without attaching it, so the caller must add it somewhere; title must not
	 * be null because it is upper-cased.
	 */
	public RelativeLayout insertMenuButton(String title,String subtitle,OnClickListener action){
		RelativeLayout menuButton = (RelativeLayout) LinearLayout.inflate(alvinex,R.layout.gilkormenubutton,null);
		TextView menuTitle = (TextView) menuButton.findViewById(R.id.menutitle);
		menuTitle.setText(title.toUpperCase());
		menuTitle.setTypeface(Alvinex.typefaceBold,Typeface.BOLD);
		TextView menuSubTitle = (TextView) menuButton.findViewById(R.id.menusubtitle);
		menuSubTitle.setText(subtitle);
		menuSubTitle.setTypeface(Alvinex.typefaceRegular,Typeface.NORMAL);
		menuButton.setOnClickListener(action);
		return menuButton;
	}
	
	/**
	 * Adds the button to the navigation bar and returns its icon view, so the caller can change
	 * the icon later; notify shows the badge image.
	 */
	public ImageView insertHeadButton(int logo,String label,OnClickListener action, boolean notify){
		LinearLayout menuButton = (LinearLayout) LinearLayout.inflate(alvinex,R.layout.gilkorheadbutton,null);
		menuButton.setOnClickListener(action);
		ImageView menuLogo = (ImageView) menuButton.findViewById(R.id.menulogo);
		menuLogo.setImageResource(logo);
		TextView menuLabel = (TextView) menuButton.findViewById(R.id.menutitle);
		menuLabel.setText(label);
		menuLabel.setTypeface(Alvinex.typefaceSuper,Typeface.NORMAL);
		if(notify){
			ImageView notifyBmp = (ImageView) menuButton.findViewById(R.id.menunotification);
			notifyBmp.setVisibility(View.VISIBLE);
		}
		if(navBar != null)
			navBar.addView(menuButton);
		return menuLogo;
	}
	
	/**
	 * Unlike the labelled overload, this one attaches the button nowhere.
	 */
	public LinearLayout insertSimpleMenuButton(int logo,OnClickListener action){
		LinearLayout menuButton = (LinearLayout) LinearLayout.inflate(alvinex,R.layout.gilkorsimplemenubutton,null);
		menuButton.setOnClickListener(action);
		ImageView menuLogo = (ImageView) menuButton.findViewById(R.id.menulogo);
		menuLogo.setImageResource(logo);
		return menuButton;
	}
	
	/**
	 * Attaches the button to the content area, filling the width with 20 dip margins on each side.
	 */
	public LinearLayout insertSimpleMenuButton(String label,int logo,OnClickListener action){
		LinearLayout menuButton = (LinearLayout) LinearLayout.inflate(alvinex,R.layout.gilkorsimplemenubutton,null);
		menuButton.setOnClickListener(action);
		TextView text = (TextView) menuButton.findViewById(R.id.menutext);
		text.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		text.setText(label);
		ImageView menuLogo = (ImageView) menuButton.findViewById(R.id.menulogo);
		menuLogo.setImageResource(logo);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		lp.leftMargin 	= Extension.convertDipToPx(alvinex, 20);
		lp.rightMargin 	= Extension.convertDipToPx(alvinex, 20);
		mainScrollArea.addView(menuButton,lp);
		return menuButton;
	}
	/**
	 * 
	 * @param message
	 * @param mode 2 = with star icon, 3 = dark background with colored text
	 */
	public void insertExplanationBar(String message,int mode){
		// Modes other than 2 and 3 keep the look defined in the layout.
		LinearLayout explanationBar = (LinearLayout) LinearLayout.inflate(alvinex,R.layout.gilkorscreen_explanationbar2,null);
		if(mode==3)
			explanationBar.setBackgroundColor(0xFF1C1C1B);
		TextView message_tv  = (TextView) explanationBar.findViewById(R.id.explanationtitle);
		message_tv.setText(message);
		message_tv.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		if(mode==3)
			message_tv.setTextColor(0xFFFEC500);
		// Puts the system star icon left of the text with 4 dip between them.
		if(mode==2){
			message_tv.setCompoundDrawablePadding(Extension.convertDipToPx(alvinex, 4));
			message_tv.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.btn_star, 0, 0, 0); // left, top, right, bottom
		}
		mainScrollArea.addView(explanationBar);
	}

	// container for the waiting indicator
	public static LinearLayout generateWaitingAnimation(Alvinex mainProcess,LinearLayout mainlayout, int waittingmode){
		// Adds a padded, horizontally centred container to mainlayout and returns it so waiting
		// text can be placed inside.
		LinearLayout waiting = new LinearLayout(mainProcess);
		// 5 dip for padding
		waiting.setPadding( 
				Extension.convertDipToPx(mainProcess, 5), //left 
				Extension.convertDipToPx(mainProcess, 5), //top
				Extension.convertDipToPx(mainProcess, 5), //right 
				Extension.convertDipToPx(mainProcess, 5) //bottom 
				);
		waiting.setGravity(Gravity.CENTER_HORIZONTAL);

		// Mode 1 gives a semi-transparent black background so the screen behind shows through
		// dimmed.
		if(waittingmode == 1) //full modal mode
			waiting.setBackgroundColor(0xAA000000);
		mainlayout.addView(waiting);
		return waiting;
	}

	// waiting message text
	public static TextView generateWatingText(Alvinex mainProcess,String message,LinearLayout mLayoutWaiting, int waittingmode){
		// Inflates an italic message and appends it to the container; mode 1 makes the text white
		// on the same semi-transparent black.
		TextView twaiting = (TextView) TextView.inflate(mainProcess, R.layout.gilkorscreen_waitingtext,null);
		twaiting.setText(message);
		twaiting.setTypeface(Alvinex.typefaceRegular,Typeface.ITALIC);
		if(waittingmode == 1){
			twaiting.setBackgroundColor(0xAA000000);
			twaiting.setTextColor(0xFFFFFFFF);
		}
		mLayoutWaiting.addView(twaiting);
		return twaiting;
	}
	
		
	public LinearLayout getNavigationBar() {
		return navBar;
	}
	
	/**
	 * The navigation bar helpers all skip their work when navBar is null, and the count then reads
	 * 0.
	 */
	public void addViewToNavigationBar(View field){
		if(navBar != null)
			navBar.addView(field);
	}
	public void removeViewFromNavigationBarAt(int pos){
		if(navBar != null)
			navBar.removeViews(pos, 1);
	}
	public void removeAllViewNavigationBar(){
		if(navBar != null)
			navBar.removeAllViews();
	}
	public int getNavigationBarChildCount(){
		return navBar != null ? navBar.getChildCount() : 0;
	}
	
	/**
	 * The content helpers have no null check and need a screen built with the full constructor.
	 */
	public void addViewToLinear(View field){
		mainScrollArea.addView(field);
	}
	public void addViewToLinear(View field,LinearLayout.LayoutParams lp){
		mainScrollArea.addView(field,lp);
	}
	/**
	 * Removes exactly one child at pos; the children after it shift down by one.
	 */
	public void removeViewFromLinearAt(int pos){
		mainScrollArea.removeViews(pos, 1);
	}
	public void removeAllViewFromLinear(){
		mainScrollArea.removeAllViews();
	}
	public int getLinearChildCount(){
		return mainScrollArea.getChildCount();
	}
	
	public LinearLayout getLinearView(){
		return mainScrollArea;
	}
	
	/**
	 * Values are in pixels; use Extension.convertDipToPx to pass dip sizes.
	 */
	public void setLinearPadding(int left,int top,int right,int bottom){
		mainScrollArea.setPadding(left, top, right, bottom);
	}
	
	
}
