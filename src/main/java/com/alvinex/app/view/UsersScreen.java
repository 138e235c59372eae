package com.alvinex.app.view;

import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alvinex.android.customui.CustomButton;
import com.alvinex.android.customui.CustomWebViewClient;
import com.alvinex.android.customui.KenBurnsView;
import com.alvinex.android.customui.TakePictureDialog;
import com.alvinex.android.fb.FacebookInterface;
import com.alvinex.android.util.Extension;
import com.alvinex.android.util.ServerConnection;
import com.alvinex.app.controller.UsersController;
import com.alvinex.app.model.Items;
import com.alvinex.app.model.UserAddresses;
import com.alvinex.app.model.Users;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;
import com.alvinex.app.ui.EventBack;
import com.alvinex.app.ui.AlvinexScreen;
import com.alvinex.app.view.adapter.UsersAdapter;
import com.viewpagerindicator.PageIndicator;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Stateless apart from a few fields: the area list loaded for profile editing, the intro
 * carousel's page position, and the chosen delivery time. Every method reaches the activity
 * through mainController.getMainProcess(), so one UsersScreen serves every user screen built for
 * its controller.
 */
public class UsersScreen {
	
	/**
	 * Supplies the main process and the navigation calls, such as showLoginScreen, showOrderScreen
	 * and showListUserAddresses, used by every listener here; it is set only by the constructor.
	 */
	private UsersController mainController = null;
	
	/**
	 * Replaced by initUserAddressesListScreen and initDetailUserAddressScreen with the adapter
	 * from UsersAdapter.getInstances for the current address list.
	 */
	private UsersAdapter mainAdapter = null;
	
	public String []cardSelectionList=null;
	
	/**
	 * Holds the avatar ImageView of the most recently built register or edit-profile screen. Both
	 * hand it to takepicturedialog.init, so the picture dialog writes into whichever screen
	 * assigned it last. The intro screen declares a local LinearLayout with the same name, which
	 * hides this field inside that method.
	 */
	public ImageView imageContainer = null;
	
	/**
	 * Area labels in the order the Hashtable enumerated them; it becomes the spinner's backing
	 * array once the background load finishes.
	 */
	private String []areaSelectionList=null;
	/**
	 * Maps an area label (the key shown in the spinner) to its id string; the update handlers look
	 * up the selected label here. It is set to null before each load, so a submit made before the
	 * load returns sends a null area id and a null label.
	 */
	private Hashtable areaListRetrieved=null;
	
/*	For Intro Screen*/
	private int mActiveFeature = 0;
	/**
	 * Upper bound for mActiveFeature: a fling can move between pages 0 and totalImage - 1 only,
	 * which is 0 and 1 here.
	 */
	private final int totalImage = 2;
	private boolean loopImage=true;
	/**
	 * Created on the UI thread inside getGuiIntroductionScreen; the scroll view's touch listener
	 * feeds every event to it first.
	 */
	private GestureDetector mGestureDetector;
	/**
	 * With both thresholds at 0, any fling whose end x differs from its start x and whose
	 * horizontal velocity is non-zero turns the page.
	 */
	private static final int SWIPE_MIN_DISTANCE = 0;
	private static final int SWIPE_THRESHOLD_VELOCITY = 0;
	/**
	 * Mirrors mActiveFeature after a fling and picks which radio button to check.
	 */
	private int selectedImage;
	/**
	 * Device width in pixels, set by the intro and login screens; it is the width of one carousel
	 * page and the basis of the login header height.
	 */
	int widthScreen;
	
	ViewPager mPager;
	PageIndicator mIndicator;
	
	/**
	 * Delivery timestamp in "yyyy-MM-dd HH:mm:ss" form. initDeliveryTimeScreen sets it to today at
	 * midnight, the date listener replaces it with a later accepted date, and both submit paths
	 * pass its current value to processOrder.
	 */
	private String deliveryTime;
	
	/**
	 * Only stores the controller; every screen is built on demand by the get methods.
	 */
	public UsersScreen(UsersController controller){
		
		mainController = controller;
		
	}
	
	/**
	 * Builds the delivery information screen: a title, an HTML list of ordering steps and terms
	 * rendered in a WebView, and two call buttons, one in the inflated content and one filling the
	 * bottom bar, that both dial the delivery number.
	 */
	public AlvinexScreen getGuiDeliveryScreen() {
		
		AlvinexScreen MainFormView = new AlvinexScreen(
				mainController.getMainProcess(), false, true, false, false, true,false);
		
		// Back simply defers to the activity's own back handling; this screen keeps no state to
		// restore.
		MainFormView.setEventbackhandler(new EventBack() {
			public void eventOccured() {
				mainController.getMainProcess().onBackPressed();

			}

		});
		
		MainFormView.prepareScreenHeader(mainController.getMainProcess().getString(R.string.label_dashboard_menu_delivery));
		
		MainFormView.getMainView().setBackgroundResource(R.drawable.bgpattern4);
		
		// The body style uses a fully transparent background and white text so the patterned
		// main-view background set above shows through; the WebView's own background is also
		// cleared below for the same reason.
		String htmlTxt = "<html>" +
				"<head><style>" +
				"body {padding: 10px; margin: 5px; background-color: rgba(0,0,0,0); color: white;}" +
				" hr {border-color: white;}" +
				"</style></head>" +
					"<body>"
					+"<ol>"
					+"<li>Telepon 555000 dengan telepon biasa atau HP tanpa prefix, pesan menunya.</li>"
					+"<li>Konfirmasikan nomor telepon dan alamat.</li>"
					+"<li>Kami antar pesanan sesuai jangkauan area</li>"
					+"</ol>" +
					"<hr>Syarat dan ketentuan:" 
					+"<ul>"
					+"<li>Minimal order Rp20.000,- sudah termasuk pajak. Ongkos kirim Rp10.454,-</li>"
					+"<li>Harga dapat berbeda dengan harga restoran.</li>"
					+"<li>Jarak antar terbatas.</li>"
					+"</ul>"
					+"<br>*) Belum termasuk pajak"
					+ "</body></html>";
		
		LinearLayout content = (LinearLayout)LinearLayout.inflate(mainController.getMainProcess(), R.layout.deliverypages, null);
		
		CustomButton callButton = (CustomButton)content.findViewById(R.id.callbutton);
		callButton.setCustomWidth(CustomButton.WRAP, CustomButton.WRAP);
		// The CustomButton gets a white colour and separate pressed and normal drawables; the
		// exact meaning of the trailing flag lives in CustomButton.
		callButton.setCustomSetting(0xffffffff, R.drawable.delivery_phone_button_hover, R.drawable.delivery_phone_button, true);
		callButton.setGravity(Gravity.CENTER_HORIZONTAL);
		// ACTION_CALL dials at once rather than opening the dialer. Any exception from
		// startActivity, such as no handling activity or a missing call permission, is caught and
		// shown as dialog 0.
		callButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				try {
					Intent callIntent = new Intent(
							Intent.ACTION_CALL,
							Uri.parse("tel:555000"));
					mainController.getMainProcess().startActivity(
							callIntent);
				} catch (Exception e) {
					// The title and content are written to the activity's shared fields before the
					// dialog is shown. removeDialog discards the cached dialog 0 so that
					// showDialog builds it again with this text instead of reusing an older
					// message.
					mainController.getMainProcess().dialog_title = mainController.getMainProcess().getString(
							R.string.app_name)
							+ " | Phone Call";
					mainController.getMainProcess().dialog_content = "Can't get phone dialer instance !";
					mainController.getMainProcess().removeDialog(0);
					mainController.getMainProcess().showDialog(0);
				}
				
			}
		});
				
		// The title is fixed text in the heavy slab typeface; the remaining copy comes from
		// htmlTxt.
		TextView titleContent =(TextView)content.findViewById(R.id.deliverypages_text1);
		titleContent.setText("Hungry? No Worries!");
		titleContent.setTypeface(Alvinex.typefaceMuseoSlab900,Typeface.NORMAL);
		
		WebView htmlRepresentation = (WebView)content.findViewById(R.id.deliverypages_text2);
		// Zoom and both scrollbars are turned off, so the HTML renders as a static block inside
		// the screen's own scrolling.
		htmlRepresentation.getSettings().setSupportZoom(false);
		htmlRepresentation.setVerticalScrollBarEnabled(false);
		htmlRepresentation.setHorizontalScrollBarEnabled(false);
		
		htmlRepresentation.setWebViewClient(
				new CustomWebViewClient(
						mainController.getMainProcess(), 
						"http://localhost/shoutsdetail",
						new CustomWebViewClient.RedirectAction() {
							
							public void redirect(String s) {							
							}
						},
						true
					)
				);
			
		// JavaScript is enabled even though htmlTxt contains no script; the document is loaded
		// against a local base URL with UTF-8 encoding.
		htmlRepresentation.getSettings().setJavaScriptEnabled(true);
		htmlRepresentation.setVisibility(WebView.VISIBLE);
		htmlRepresentation.loadDataWithBaseURL("http://localhost", htmlTxt, "text/html", "utf-8", null);
		// Set after loading so the WebView stays transparent over the background pattern;
		// 0x00000000 is ARGB with zero alpha.
		htmlRepresentation.setBackgroundColor(0x00000000);
		
		MainFormView.addViewToLinear(content);
		
		// Second call button: an image that fills the bottom bar's width, with the same
		// call-or-error behaviour as callButton.
		ImageView callDeliveryButton = new ImageView(mainController.getMainProcess());
		callDeliveryButton.setImageResource(R.drawable.call_button);
		callDeliveryButton.setLayoutParams(
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
		);
		callDeliveryButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				try {
					Intent callIntent = new Intent(
							Intent.ACTION_CALL,
							Uri.parse("tel:555000"));
					mainController.getMainProcess().startActivity(
							callIntent);
				} catch (Exception e) {
					mainController.getMainProcess().dialog_title = mainController.getMainProcess().getString(
							R.string.app_name)
							+ " | Phone Call";
					mainController.getMainProcess().dialog_content = "Can't get phone dialer instance !";
					mainController.getMainProcess().removeDialog(0);
					mainController.getMainProcess().showDialog(0);
				}
				
			}
		});
		
		// The height comes from the image's layout params, which hold WRAP_CONTENT (-2), so the
		// bottom bar is also sized to wrap the call image.
		MainFormView.getBottomBar().setLayoutParams(
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, callDeliveryButton.getLayoutParams().height)
				);
		
		// 0xffffd563 is an opaque yellow in ARGB form, shown behind the call image.
		MainFormView.getBottomBar().setBackgroundColor(0xffffd563);
		MainFormView.getBottomBar().addView(callDeliveryButton);
		
		return MainFormView;
	}
	
	/**
	 * Placeholder order screen: a header, a background pattern and the inflated comingsoonpage
	 * layout, with no listeners apart from back.
	 */
	public AlvinexScreen getGuiComingSoon() {
		
		AlvinexScreen MainFormView = new AlvinexScreen(mainController.getMainProcess(), false,
				true, false, false,false,false);
		
		MainFormView.setEventbackhandler(new EventBack() {
			public void eventOccured() {
				mainController.getMainProcess().onBackPressed();

			}

		});
		
		// The header uses prepareScreenHeaderNoUppercase, whereas the other screens here call
		// prepareScreenHeader.
		MainFormView.prepareScreenHeaderNoUppercase(mainController.getMainProcess().getString(R.string.label_dashboard_menu_order));
		
		MainFormView.getMainView().setBackgroundResource(R.drawable.bgpatterncomingsoon);
					
		LinearLayout content = (LinearLayout) LinearLayout.inflate(
				mainController.getMainProcess(), R.layout.comingsoonpage, null);
		
		MainFormView.addViewToLinear(content);
		
		return MainFormView;
	}
	
	/**
	 * Builds the order cart. Each cart entry becomes a row showing name, quantity, unit price and
	 * row total, followed by a footer with shipping, subtotal, grand total and an order button.
	 * Tapping a row opens dialog 14 to change or remove that entry. When the cart or its quantity
	 * table is empty, or the two differ in size, only an empty-cart footer is shown, and its
	 * button leads to the item list instead.
	 */
	public AlvinexScreen getListCartScreen() {
		
		AlvinexScreen MainFormView = new AlvinexScreen(mainController.getMainProcess(), true,
				true, true, false,false,false);
		
		MainFormView.setEventbackhandler(new EventBack() {
			public void eventOccured() {
				mainController.getMainProcess().onBackPressed();

			}

		});
		
		MainFormView.prepareScreenHeader(mainController.getMainProcess().getString(R.string.label_dashboard_menu_order));
				
		CustomButton orderHistoryButton = new CustomButton(
				mainController.getMainProcess());
		orderHistoryButton.setCustomSetting(0xffffffff,
				R.drawable.history_corner_button,
				R.drawable.history_corner_button, true);
		orderHistoryButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				try {
					Intent callIntent = new Intent(
							Intent.ACTION_CALL,
							Uri.parse("tel:555000"));
					mainController.getMainProcess().startActivity(
							callIntent);
				} catch (Exception e) {
					mainController.getMainProcess().dialog_title = mainController.getMainProcess().getString(
							R.string.app_name)
							+ " | Phone Call";
					mainController.getMainProcess().dialog_content = "Can't get phone dialer instance !";
					mainController.getMainProcess().removeDialog(0);
					mainController.getMainProcess().showDialog(0);
				}

			}

		});
		CustomButton addItemButton = new CustomButton(
				mainController.getMainProcess());
		addItemButton.setCustomSetting(0xffffffff,
				R.drawable.address_corner_button,
				R.drawable.address_corner_button, true);
		// Jumps to the item list through itemsController.showListItems with fixed arguments; the
		// same call is used by the empty-cart footer's button.
		addItemButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				mainController.getMainProcess().itemsController
						.showListItems(null, 1, 1, -1, false, false,-1);
			}

		});
		
		// The header action bar is made visible before the button is added, so the add-item button
		// actually appears in the header.
		MainFormView.getHeaderActionBar().setVisibility(View.VISIBLE);
		MainFormView.getHeaderActionBar().addView(addItemButton);
	
		// The two-button navigation toolbar layout: the left button opens saved addresses and the
		// right one opens the transaction list.
		LinearLayout navToolbar = (LinearLayout) LinearLayout.inflate(mainController.getMainProcess(), R.layout.gilkornavbutton2, null);
		
		CustomButton userAddressButton = (CustomButton)navToolbar.findViewById(R.id.buttonleft);
		userAddressButton.setCustomSetting(0xffffffff, R.drawable.tips_button_1, R.drawable.tips_button_1, true);
		userAddressButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Stores 29 in CURRENT_MAP_STATE before the address list is shown.
				// getListUserAddressesScreen compares this field with 25 to choose its header, so
				// 29 yields the plain "Address" title.
				mainController.getMainProcess().CURRENT_MAP_STATE = 29;
				mainController.getMainProcess().usersController.showListUserAddresses(null, false,false);
			}
		});

		CustomButton statusOrderButton = (CustomButton)navToolbar.findViewById(R.id.buttonright);
		statusOrderButton.setCustomSetting(0xffffffff, R.drawable.call_button_1, R.drawable.call_button_1, true);
		statusOrderButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Opens the transaction list with no target layout and fixed flags.
				mainController.getMainProcess().transactionController.showListTransaction(null, false, false,-1);
			}
		});		
		
		// Black background, zero padding and vertical orientation so the inflated toolbar fills
		// the navigation bar edge to edge.
		MainFormView.getNavigationBar().setBackgroundColor(0xff000000);
		MainFormView.getNavigationBar().setPadding(0, 0, 0, 0);
		MainFormView.getNavigationBar().setOrientation(LinearLayout.VERTICAL);
		MainFormView.addViewToNavigationBar(navToolbar);
		
		// Read once when the screen is built; the footer adds this amount to the item subtotal.
		int shippingCost = mainController.getMainProcess().usersController.shippingCost;
		// The two cart tables: tmpCart maps keys to Items objects, and tmpCartQty holds quantities
		// as strings under "#" plus the item id.
		Hashtable tmpCart = mainController.getMainProcess().itemsController.getItemsCart();
		Hashtable tmpCartQty = mainController.getMainProcess().itemsController.getItemsCartQty();
		
		if(tmpCart!=null && !tmpCart.isEmpty()){
			
			// Rows are drawn only when the quantity table is non-empty and has exactly as many
			// entries as the cart. A size mismatch falls through to the empty footer even though
			// the cart itself has items.
			if(tmpCartQty!=null && !tmpCartQty.isEmpty() && tmpCart.size()== tmpCartQty.size()){
			
				// Hashtable iteration order is not insertion order, so rows may appear in a
				// different order from the order items were added.
				Iterator it = tmpCart.entrySet().iterator();
				
				int allTotal = 0;
				// Comma-joined id and quantity lists; the separator is skipped when i is 0. For
				// example, items 3 and 7 with quantities 2 and 1 give "3,7" and "2,1".
				String listItemIds= "";
				String listItemQty= "";
				
				int i=0;
			    while (it.hasNext()) {
			        Map.Entry pairs = (Map.Entry)it.next();
			        Items tmpItem = (Items)pairs.getValue();
			        
			        listItemIds += (i==0?"":",")+tmpItem.getId();
			        int qty = 0;
			        int total=0;
			        try{
			        	// The quantity is looked up under "#" plus the item id. A missing key or
			        	// non-numeric text leaves qty at 0, so the row shows 0 and contributes
			        	// nothing to the total.
			        	qty=Integer.parseInt((String)tmpCartQty.get("#"+tmpItem.getId()));
				    }catch(Exception e){}
			        listItemQty += (i==0?"":",")+qty;
					try{
						// The item value is parsed as an integer price. For example, qty 2 and
						// value "15000" give a row total of 30000, which is added to allTotal. A
						// value that does not parse leaves total at 0 and allTotal unchanged.
						int price = Integer.parseInt(tmpItem.getValue());
						total = (qty*price);
						allTotal += total;
					}catch(Exception e){}
			        
			        // A fresh orderrow layout is inflated for each entry, so each row has its own
			        // text views and click listener.
			        LinearLayout ll = (LinearLayout) LinearLayout.inflate(mainController.getMainProcess(), R.layout.orderrow, null);

			        TextView txt1 = (TextView)ll.findViewById(R.id.ordertitle);
			        txt1.setText(tmpItem.getName());
			        txt1.setTypeface(Alvinex.typefaceRegular,Typeface.NORMAL);
			        
			        TextView txt2 = (TextView)ll.findViewById(R.id.orderqtyspec);
			        txt2.setText(""+qty);
			        txt2.setTypeface(Alvinex.typefaceProximaNovaCondRegular,Typeface.NORMAL);
			        
			        TextView txt3 = (TextView)ll.findViewById(R.id.orderpricespec);
			        txt3.setText("x Rp "+tmpItem.getValue());
			        txt3.setTypeface(Alvinex.typefaceProximaNovaCondRegular,Typeface.NORMAL);
			        
			        TextView txt4 = (TextView)ll.findViewById(R.id.ordertotal);
			        txt4.setText("Rp "+total);
			        txt4.setTypeface(Alvinex.typefaceProximaNovaCondRegular,Typeface.NORMAL);

			        MainFormView.addViewToLinear(ll);

			        // A final copy gives the row listener this iteration's item; tmpItem is
			        // reassigned on every loop pass.
			        final Items currentItems = tmpItem;

			        ll.setOnClickListener(new View.OnClickListener() {

			        	public void onClick(View v) {

			        		// The edit dialog's content is a new addtocartdialog layout stored in
			        		// dialog_layout, which the activity shows when dialog 14 is opened at
			        		// the end of this handler.
			        		mainController.getMainProcess().dialog_layout = (LinearLayout)LinearLayout.inflate(mainController.getMainProcess(), R.layout.addtocartdialog, null);

			        		ImageView img = (ImageView)mainController.getMainProcess().dialog_layout.findViewById(R.id.itempic);
			        		// The item's own image is used when present; otherwise the no_image
			        		// resource is wrapped in a BitmapDrawable.
			        		img.setImageDrawable(
			        				currentItems.getImages()!=null?currentItems.getImages():
			        					new BitmapDrawable(
			        							Extension.getBitmapResource(mainController.getMainProcess().getResources(),R.drawable.no_image)
			        							)
			        				);

			        		TextView name = (TextView)mainController.getMainProcess().dialog_layout.findViewById(R.id.itemname);
			        		name.setText(currentItems.getName());
			        		name.setTypeface(Alvinex.typefaceSuper,Typeface.NORMAL);

			        		TextView cornerText = (TextView)mainController.getMainProcess().dialog_layout.findViewById(R.id.itemtextcorner);
			        		cornerText.setTypeface(Alvinex.typefaceSuper,Typeface.NORMAL);

			        		TextView txt = (TextView)mainController.getMainProcess().dialog_layout.findViewById(R.id.itemtext);
			        		txt.setText("Masukkan jumlah pesanan anda :");
			        		txt.setTypeface(Alvinex.typefaceMedium,Typeface.NORMAL);

			        		// Starts at 1 and is replaced by the cart's stored quantity; if that
			        		// call throws, the 1 stays. The field is prefilled only when the value
			        		// is above 0.
			        		int qty = 1;
			        		try{
			        			qty=mainController.getMainProcess().itemsController.getCartItemQty(currentItems.getId());
			        		}catch(Exception e){}
			        		
			        		final EditText input = (EditText)mainController.getMainProcess().dialog_layout.findViewById(R.id.itemqty);
			        		input.setTypeface(Alvinex.typefaceRegular,Typeface.NORMAL);
			        		// A number-class input, so the keyboard offers digits; the text is
			        		// still parsed defensively everywhere it is read.
			        		input.setInputType(InputType.TYPE_CLASS_NUMBER);
			        		input.setHint("qty");
			        		if(qty>0)input.setText(""+qty);

			        		int tmpPrice = 0;
			        		try{
			        			tmpPrice = Integer.parseInt(currentItems.getValue());
			        		}catch(Exception e){}
			        		// finalPrice is captured by the key listener; a value that does not
			        		// parse gives 0, which makes every displayed total 0.
			        		final int finalPrice = tmpPrice;

			        		final TextView itemPrice = (TextView)mainController.getMainProcess().dialog_layout.findViewById(R.id.itemprice);
			        		itemPrice.setText(" x Rp "+finalPrice);
			        		itemPrice.setTypeface(Alvinex.typefaceRegular,Typeface.NORMAL);

			        		final TextView itemPriceTotal = (TextView)mainController.getMainProcess().dialog_layout.findViewById(R.id.itempricetotal);
			        		// Initial total is qty times price. For example, 3 times 12000 shows "
			        		// = Rp 36000".
			        		itemPriceTotal.setText(" = Rp "+(qty*finalPrice));
			        		itemPriceTotal.setTypeface(Alvinex.typefaceRegular,Typeface.BOLD);

			        		// Recomputes the total on each key event; text that does not parse
			        		// counts as 0. Returning false leaves the key for the EditText to
			        		// handle normally.
			        		input.setOnKeyListener(new OnKeyListener() {
			        			public boolean onKey(View v, int keyCode, KeyEvent event) {
			        				int qty = 0;
			        				try{
			        					qty = Integer.parseInt(input.getText().toString());
			        				}catch(Exception e){}
			        				itemPriceTotal.setText(" = Rp "+qty*finalPrice);
			        				return false;
			        			}
			        		});

			        		CustomButton addToCartDialogButton = (CustomButton)mainController.getMainProcess().dialog_layout.findViewById(R.id.addtocartbutton);
			        		addToCartDialogButton.setCustomWidth(CustomButton.FILL, Extension.convertDipToPx(mainController.getMainProcess(),74));
			        		addToCartDialogButton.setCustomMargin(0, Extension.convertDipToPx(mainController.getMainProcess(),12), 0, 0);
			        		addToCartDialogButton.setCustomPadding(Extension.convertDipToPx(mainController.getMainProcess(),12), Extension.convertDipToPx(mainController.getMainProcess(),10), Extension.convertDipToPx(mainController.getMainProcess(),12), 0);
			        		addToCartDialogButton.setCustomSetting(0xffffffff,0xff000000, R.drawable.button3_bg_hover,R.drawable.button3_bg,false);
			        		addToCartDialogButton.setText("Update");
			        		addToCartDialogButton.setTypeface(Alvinex.typefaceMuseoSlab900, Typeface.NORMAL);
			        		addToCartDialogButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,42);
			        		addToCartDialogButton.setGravity(Gravity.CENTER_HORIZONTAL);

			        		addToCartDialogButton.setOnClickListener(new View.OnClickListener() {

			        			public void onClick(View v) {

			        				// The edit dialog is dismissed first, then the typed quantity
			        				// is parsed. Above 0 updates the entry and shows dialog 15;
			        				// exactly 0 removes it via updateItemsCart and shows dialog
			        				// 16; anything else shows the invalid-quantity message as
			        				// dialog 0. Text that does not parse leaves qty at 0, so an
			        				// empty field takes the removal branch.
			        				mainController.getMainProcess().customDialog.dismiss();

			        				int qty = 0;
			        				try{
			        					qty = Integer.parseInt(input.getText().toString());
			        				}catch(Exception e){}

			        				if(qty > 0){

			        					// The cart is updated, then showOrderScreen rebuilds this
			        					// screen so its rows and totals reflect the change before
			        					// the confirmation dialog appears on top.
			        					mainController.getMainProcess().itemsController.updateItemsCart(currentItems, qty);

			        					mainController.showOrderScreen();

			        					// Confirmation content comes from the cartindialog layout
			        					// and is stored in dialog_layout for dialog 15.
			        					mainController.getMainProcess().dialog_layout = (LinearLayout)LinearLayout.inflate(mainController.getMainProcess(), R.layout.cartindialog, null);

			        					ImageView img = (ImageView)mainController.getMainProcess().dialog_layout.findViewById(R.id.itempic);
			        					img.setImageDrawable(
			        							currentItems.getImages()!=null?currentItems.getImages():
			        								new BitmapDrawable(
			        										Extension.getBitmapResource(mainController.getMainProcess().getResources(),R.drawable.no_image)
			        										)
			        							);

			        					TextView name = (TextView)mainController.getMainProcess().dialog_layout.findViewById(R.id.itemname);
			        					name.setText(currentItems.getName());
			        					name.setTypeface(Alvinex.typefaceSuper,Typeface.NORMAL);

			        					TextView cornerText = (TextView)mainController.getMainProcess().dialog_layout.findViewById(R.id.itemtextcorner);
			        					cornerText.setTypeface(Alvinex.typefaceSuper,Typeface.NORMAL);
			        					// The corner text shows the new quantity times the unit
			        					// value, for example "2 x Rp 15000" after the heading
			        					// line.
			        					cornerText.setText("Tambah Pesanan\n"+qty+" x Rp "+currentItems.getValue());

			        					CustomButton cartOkDialogButton = (CustomButton)mainController.getMainProcess().dialog_layout.findViewById(R.id.cartokbutton);
			        					cartOkDialogButton.setCustomWidth(CustomButton.FILL, Extension.convertDipToPx(mainController.getMainProcess(),74));
			        					cartOkDialogButton.setCustomMargin(0, Extension.convertDipToPx(mainController.getMainProcess(),12), 0, 0);
			        					cartOkDialogButton.setCustomPadding(Extension.convertDipToPx(mainController.getMainProcess(),12), Extension.convertDipToPx(mainController.getMainProcess(),10), Extension.convertDipToPx(mainController.getMainProcess(),12), 0);
			        					cartOkDialogButton.setCustomSetting(0xffffffff,0xff000000, R.drawable.button3_bg_hover,R.drawable.button3_bg,false);
			        					cartOkDialogButton.setText("OK");
			        					cartOkDialogButton.setTypeface(Alvinex.typefaceBoldCondensed, Typeface.BOLD);
			        					cartOkDialogButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,42);
			        					cartOkDialogButton.setGravity(Gravity.CENTER_HORIZONTAL);

			        					// The OK button only dismisses the confirmation; the cart
			        					// was already updated before the dialog was shown.
			        					cartOkDialogButton.setOnClickListener(new View.OnClickListener() {

			        						public void onClick(View v) {

			        							mainController.getMainProcess().customDialog.dismiss();

			        						}

			        					});

			        					// Dialog 15 is removed first so it is rebuilt around the
			        					// new dialog_layout.
			        					mainController.getMainProcess().removeDialog(15);
			        					mainController.getMainProcess().showDialog(15);

			        				}else if(qty == 0){
			        					
			        					// Passing quantity 0 to updateItemsCart is how this branch
			        					// takes the item out; the order screen is rebuilt before
			        					// the cartoutdialog confirmation is shown as dialog 16.
			        					mainController.getMainProcess().itemsController.updateItemsCart(currentItems, qty);

			        					mainController.showOrderScreen();

			        					mainController.getMainProcess().dialog_layout = (LinearLayout)LinearLayout.inflate(mainController.getMainProcess(), R.layout.cartoutdialog, null);

			        					ImageView img = (ImageView)mainController.getMainProcess().dialog_layout.findViewById(R.id.itempic);
			        					img.setImageDrawable(
			        							currentItems.getImages()!=null?currentItems.getImages():
			        								new BitmapDrawable(
			        										Extension.getBitmapResource(mainController.getMainProcess().getResources(),R.drawable.no_image)
			        										)
			        							);

			        					TextView name = (TextView)mainController.getMainProcess().dialog_layout.findViewById(R.id.itemname);
			        					name.setText(currentItems.getName());
			        					name.setTypeface(Alvinex.typefaceSuper,Typeface.NORMAL);

			        					TextView cornerText = (TextView)mainController.getMainProcess().dialog_layout.findViewById(R.id.itemtextcorner);
			        					cornerText.setTypeface(Alvinex.typefaceSuper,Typeface.NORMAL);
			        					cornerText.setText("Kurangi Pesanan\n"+qty+" x Rp "+currentItems.getValue());

			        					CustomButton cartOkDialogButton = (CustomButton)mainController.getMainProcess().dialog_layout.findViewById(R.id.cartokbutton);
			        					cartOkDialogButton.setCustomWidth(CustomButton.FILL, Extension.convertDipToPx(mainController.getMainProcess(),74));
			        					cartOkDialogButton.setCustomMargin(0, Extension.convertDipToPx(mainController.getMainProcess(),12), 0, 0);
			        					cartOkDialogButton.setCustomPadding(Extension.convertDipToPx(mainController.getMainProcess(),12), Extension.convertDipToPx(mainController.getMainProcess(),10), Extension.convertDipToPx(mainController.getMainProcess(),12), 0);
			        					cartOkDialogButton.setCustomSetting(0xffffffff,0xff000000, R.drawable.button3_bg_hover,R.drawable.button3_bg,false);
			        					cartOkDialogButton.setText("OK");
			        					cartOkDialogButton.setTypeface(Alvinex.typefaceBoldCondensed, Typeface.BOLD);
			        					cartOkDialogButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,42);
			        					cartOkDialogButton.setGravity(Gravity.CENTER_HORIZONTAL);

			        					cartOkDialogButton.setOnClickListener(new View.OnClickListener() {

			        						public void onClick(View v) {

			        							mainController.getMainProcess().customDialog.dismiss();

			        						}

			        					});

			        					mainController.getMainProcess().removeDialog(16);
			        					mainController.getMainProcess().showDialog(16);      									

			        				}else{
			        					// Reached only for a negative parsed quantity; nothing in
			        					// the cart changes and the message is shown as dialog 0.
			        					mainController.getMainProcess().dialog_title = mainController.getMainProcess().getString(
			        							R.string.app_name)
			        							+ " Order";
			        					mainController.getMainProcess().dialog_content = "Jumlah pesanan anda tidak valid dan tidak ditambahkan ke pesanan !";
			        					mainController.getMainProcess().removeDialog(0);
			        					mainController.getMainProcess().showDialog(0);
			        				}

			        			}

			        		});

			        		CustomButton addToCartCancelDialogButton = (CustomButton)mainController.getMainProcess().dialog_layout.findViewById(R.id.addtocartcancelbutton);
			        		addToCartCancelDialogButton.setCustomWidth(CustomButton.FILL, Extension.convertDipToPx(mainController.getMainProcess(),74));
			        		addToCartCancelDialogButton.setCustomMargin(0, Extension.convertDipToPx(mainController.getMainProcess(),12), 0, 0);
			        		addToCartCancelDialogButton.setCustomPadding(Extension.convertDipToPx(mainController.getMainProcess(),12), Extension.convertDipToPx(mainController.getMainProcess(),10), Extension.convertDipToPx(mainController.getMainProcess(),12), 0);
			        		addToCartCancelDialogButton.setCustomSetting(0xffffffff,0xff000000, R.drawable.button_bg,R.drawable.button_bg,false);
			        		addToCartCancelDialogButton.setText("Remove");
			        		addToCartCancelDialogButton.setTypeface(Alvinex.typefaceMuseoSlab900, Typeface.NORMAL);
			        		addToCartCancelDialogButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,42);
			        		addToCartCancelDialogButton.setGravity(Gravity.CENTER_HORIZONTAL);

			        		// Remove always sends quantity 0, the same path as typing 0 and
			        		// pressing Update, so its confirmation reads 0 times the unit value.
			        		addToCartCancelDialogButton.setOnClickListener(new View.OnClickListener() {

			        			public void onClick(View v) {

			        				mainController.getMainProcess().customDialog.dismiss();

			        				int qty = 0;
			        				
			        					mainController.getMainProcess().itemsController.updateItemsCart(currentItems, qty);

			        					mainController.showOrderScreen();

			        					mainController.getMainProcess().dialog_layout = (LinearLayout)LinearLayout.inflate(mainController.getMainProcess(), R.layout.cartoutdialog, null);

			        					ImageView img = (ImageView)mainController.getMainProcess().dialog_layout.findViewById(R.id.itempic);
			        					img.setImageDrawable(
			        							currentItems.getImages()!=null?currentItems.getImages():
			        								new BitmapDrawable(
			        										Extension.getBitmapResource(mainController.getMainProcess().getResources(),R.drawable.no_image)
			        										)
			        							);

			        					TextView name = (TextView)mainController.getMainProcess().dialog_layout.findViewById(R.id.itemname);
			        					name.setText(currentItems.getName());
			        					name.setTypeface(Alvinex.typefaceSuper,Typeface.NORMAL);

			        					TextView cornerText = (TextView)mainController.getMainProcess().dialog_layout.findViewById(R.id.itemtextcorner);
			        					cornerText.setTypeface(Alvinex.typefaceSuper,Typeface.NORMAL);
			        					cornerText.setText("Kurangi Pesanan\n"+qty+" x Rp "+currentItems.getValue());

			        					CustomButton cartOkDialogButton = (CustomButton)mainController.getMainProcess().dialog_layout.findViewById(R.id.cartokbutton);
			        					cartOkDialogButton.setCustomWidth(CustomButton.FILL, Extension.convertDipToPx(mainController.getMainProcess(),74));
			        					cartOkDialogButton.setCustomMargin(0, Extension.convertDipToPx(mainController.getMainProcess(),12), 0, 0);
			        					cartOkDialogButton.setCustomPadding(Extension.convertDipToPx(mainController.getMainProcess(),12), Extension.convertDipToPx(mainController.getMainProcess(),10), Extension.convertDipToPx(mainController.getMainProcess(),12), 0);
			        					cartOkDialogButton.setCustomSetting(0xffffffff,0xff000000, R.drawable.button3_bg_hover,R.drawable.button3_bg,false);
			        					cartOkDialogButton.setText("OK");
			        					cartOkDialogButton.setTypeface(Alvinex.typefaceBoldCondensed, Typeface.BOLD);
			        					cartOkDialogButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,42);
			        					cartOkDialogButton.setGravity(Gravity.CENTER_HORIZONTAL);


			        					cartOkDialogButton.setOnClickListener(new View.OnClickListener() {

			        						public void onClick(View v) {

			        							mainController.getMainProcess().customDialog.dismiss();

			        						}

			        					});

			        					mainController.getMainProcess().removeDialog(16);
			        					mainController.getMainProcess().showDialog(16);
			        					
			        			}

			        		});

			        		// Dialog 14 is dropped and reopened so every row tap shows the
			        		// dialog_layout built for that row.
			        		mainController.getMainProcess().removeDialog(14);
			        		mainController.getMainProcess().showDialog(14);

			        	}

			        });			

			        // i only controls whether a comma is written before the next id and quantity.
			        i++;
			    }
			    
			    // Footer for a filled cart: shipping cost, the item subtotal and their sum. For
			    // example, rows of 30000 and 15000 with shipping 10000 show a subtotal of 45000
			    // and a total of 55000.
			    LinearLayout ll = (LinearLayout) LinearLayout.inflate(mainController.getMainProcess(), R.layout.orderfooter, null);
			    
			    TextView txt1a = (TextView)ll.findViewById(R.id.orderdeliverypricelabel);
			    txt1a.setTypeface(Alvinex.typefaceProximaNovaCondRegular,Typeface.NORMAL);
			    TextView txt1 = (TextView)ll.findViewById(R.id.orderdeliveryprice);
			    txt1.setText("Rp "+shippingCost);
			    txt1.setTypeface(Alvinex.typefaceProximaNovaCondRegular,Typeface.NORMAL);
			    TextView txt2a = (TextView)ll.findViewById(R.id.orderpricelabel);
			    txt2a.setTypeface(Alvinex.typefaceProximaNovaCondRegular,Typeface.NORMAL);
			    TextView txt2 = (TextView)ll.findViewById(R.id.orderprice);
			    txt2.setText("Rp "+allTotal);
			    txt2.setTypeface(Alvinex.typefaceProximaNovaCondRegular,Typeface.NORMAL);
			    TextView txt3a = (TextView)ll.findViewById(R.id.orderpricetotallabel);
			    txt3a.setTypeface(Alvinex.typefaceProximaNovaCondRegular,Typeface.BOLD);
			    TextView txt3 = (TextView)ll.findViewById(R.id.orderpricetotal);
			    txt3.setText("Rp "+(allTotal+shippingCost));
			    txt3.setTypeface(Alvinex.typefaceProximaNovaCondRegular,Typeface.BOLD);
			    // The order button's size, margins and padding are given in dp and converted to
			    // pixels with Extension.convertDipToPx, for example 74 dp for the height passed to
			    // setCustomWidth.
			    CustomButton sendOrderButton = (CustomButton) ll.findViewById(R.id.ordersendbutton);
			    sendOrderButton.setCustomWidth(CustomButton.FILL, Extension.convertDipToPx(mainController.getMainProcess(),74));
			    sendOrderButton.setCustomMargin(0, Extension.convertDipToPx(mainController.getMainProcess(),12), 0, 0);
			    sendOrderButton.setCustomPadding(Extension.convertDipToPx(mainController.getMainProcess(),12), Extension.convertDipToPx(mainController.getMainProcess(),10), Extension.convertDipToPx(mainController.getMainProcess(),12), 0);
			    sendOrderButton.setCustomSetting(0xffffffff,0xff000000, R.drawable.button3_bg_hover,R.drawable.button3_bg,false);
			    sendOrderButton.setText(R.string.label_order_order);
			    sendOrderButton.setTypeface(Alvinex.typefaceMuseoSlab900, Typeface.NORMAL);
			    sendOrderButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,42);
			    sendOrderButton.setGravity(Gravity.CENTER_HORIZONTAL);

			    sendOrderButton.setOnClickListener(new View.OnClickListener() {

			    	public void onClick(View v) {
			    		// Stores 25 in CURRENT_MAP_STATE before opening the address list, which
			    		// makes getListUserAddressesScreen title that screen "Choose Destination".
			    		mainController.getMainProcess().CURRENT_MAP_STATE = 25;
			    		mainController.showListUserAddresses(null, false,false);
			    	}
			    });

			    MainFormView.addViewToLinear(ll);
			}else{
				// Empty-cart footer: the price labels, values and total container are hidden and
				// the empty label is shown instead; the same layout is reused so the button keeps
				// its place.
				LinearLayout ll = (LinearLayout) LinearLayout.inflate(mainController.getMainProcess(), R.layout.orderfooter, null);

				TextView txt1a = (TextView)ll.findViewById(R.id.orderdeliverypricelabel);
				txt1a.setVisibility(View.GONE);
				TextView txt1 = (TextView)ll.findViewById(R.id.orderdeliveryprice);
				txt1.setVisibility(View.GONE);
				TextView txt2a = (TextView)ll.findViewById(R.id.orderpricelabel);
				txt2a.setVisibility(View.GONE);
				TextView txt2 = (TextView)ll.findViewById(R.id.orderprice);
				txt2.setVisibility(View.GONE);
				LinearLayout totalContainer = (LinearLayout)ll.findViewById(R.id.orderpricetotalcontainer);
				totalContainer.setVisibility(View.GONE);

				TextView txt4 = (TextView)ll.findViewById(R.id.orderemptylabel);
				txt4.setVisibility(View.VISIBLE);
				txt4.setTypeface(Alvinex.typefaceRegular, Typeface.ITALIC);

				CustomButton sendOrderButton = (CustomButton) ll.findViewById(R.id.ordersendbutton);
				sendOrderButton.setCustomWidth(CustomButton.FILL, Extension.convertDipToPx(mainController.getMainProcess(),74));
				sendOrderButton.setCustomMargin(0, Extension.convertDipToPx(mainController.getMainProcess(),12), 0, 0);
				sendOrderButton.setCustomPadding(Extension.convertDipToPx(mainController.getMainProcess(),12), Extension.convertDipToPx(mainController.getMainProcess(),10), Extension.convertDipToPx(mainController.getMainProcess(),12), 0);
				sendOrderButton.setCustomSetting(0xffffffff,0xff000000, R.drawable.button3_bg_hover,R.drawable.button3_bg,false);
				sendOrderButton.setText(R.string.label_order_order);
				sendOrderButton.setTypeface(Alvinex.typefaceMuseoSlab900, Typeface.NORMAL);
				sendOrderButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,42);
				sendOrderButton.setGravity(Gravity.CENTER_HORIZONTAL);

				// With nothing to order, the order button opens the item list rather than the
				// address list.
				sendOrderButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						mainController.getMainProcess().itemsController
								.showListItems(null, 1, 1, -1, false, false,-1);
					}
				});

				MainFormView.addViewToLinear(ll);
			}
		}else{
			// Same empty-cart footer as above, used when the cart table is null or empty.
			LinearLayout ll = (LinearLayout) LinearLayout.inflate(mainController.getMainProcess(), R.layout.orderfooter, null);

			TextView txt1a = (TextView)ll.findViewById(R.id.orderdeliverypricelabel);
			txt1a.setVisibility(View.GONE);
			TextView txt1 = (TextView)ll.findViewById(R.id.orderdeliveryprice);
			txt1.setVisibility(View.GONE);
			TextView txt2a = (TextView)ll.findViewById(R.id.orderpricelabel);
			txt2a.setVisibility(View.GONE);
			TextView txt2 = (TextView)ll.findViewById(R.id.orderprice);
			txt2.setVisibility(View.GONE);
			LinearLayout totalContainer = (LinearLayout)ll.findViewById(R.id.orderpricetotalcontainer);
			totalContainer.setVisibility(View.GONE);

			TextView txt4 = (TextView)ll.findViewById(R.id.orderemptylabel);
			txt4.setVisibility(View.VISIBLE);
			txt4.setTypeface(Alvinex.typefaceRegular, Typeface.ITALIC);

			CustomButton sendOrderButton = (CustomButton) ll.findViewById(R.id.ordersendbutton);
			sendOrderButton.setCustomWidth(CustomButton.FILL, Extension.convertDipToPx(mainController.getMainProcess(),74));
			sendOrderButton.setCustomMargin(0, Extension.convertDipToPx(mainController.getMainProcess(),12), 0, 0);
			sendOrderButton.setCustomPadding(Extension.convertDipToPx(mainController.getMainProcess(),12), Extension.convertDipToPx(mainController.getMainProcess(),10), Extension.convertDipToPx(mainController.getMainProcess(),12), 0);
			sendOrderButton.setCustomSetting(0xffffffff,0xff000000, R.drawable.button3_bg_hover,R.drawable.button3_bg,false);
			sendOrderButton.setText(R.string.label_order_order);
			sendOrderButton.setTypeface(Alvinex.typefaceMuseoSlab900, Typeface.NORMAL);
			sendOrderButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,42);
			sendOrderButton.setGravity(Gravity.CENTER_HORIZONTAL);

			sendOrderButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					mainController.getMainProcess().itemsController
							.showListItems(null, 1, 1, -1, false, false,-1);
				}
			});

			MainFormView.addViewToLinear(ll);
		}

		return MainFormView;
	}
	
	/**
	 * Builds the email invitation screen: an email entry row with a send button, followed by a QR
	 * code image, all centred horizontally.
	 */
	public AlvinexScreen getInviteFriendsScreen(){
		AlvinexScreen MainFormView = new AlvinexScreen(
				mainController.getMainProcess(), false, true, false, false, false, true);
				
		MainFormView.setEventbackhandler(new EventBack() {
			public void eventOccured() {
				mainController.getMainProcess().onBackPressed();
			}
		});
		
		MainFormView.prepareScreenHeader("Invite via Email");
		
		insertSearchFriendsBox(MainFormView);
		
		ImageView qrcode = new ImageView(mainController.getMainProcess());
		qrcode.setImageResource(R.drawable.qrcode);
		qrcode.setPadding(5, 5, 5, 5);
		MainFormView.addViewToLinear(qrcode);
		MainFormView.getLinearView().setGravity(Gravity.CENTER_HORIZONTAL);
		
		return MainFormView;
		
	}
	
	/**
	 * Adds a horizontal row with an email field and a send button to the given screen. The field
	 * is registered in infopool under "alvinexInviteTxtInput" and the button reads it back from
	 * there.
	 */
	private void insertSearchFriendsBox(AlvinexScreen targetAlvinexScreen) {

		LinearLayout alvinexListBox = new LinearLayout(mainController.getMainProcess());
		alvinexListBox.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		alvinexListBox.setVerticalGravity(Gravity.CENTER);
		alvinexListBox.setPadding(8, 8, 8, 8);

		CustomButton findUserButton = new CustomButton(mainController.getMainProcess());
		findUserButton.setGravity(Gravity.CENTER);
		findUserButton.setCustomMargin(16, 4, 4, 4);
		findUserButton.setCustomSetting(0, R.drawable.share_button_hover,
				R.drawable.share_button, true);
		findUserButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				EditText alvinexInviteAddr = (EditText) mainController.getMainProcess().infopool.get("alvinexInviteTxtInput");
				// Accepts the text only when the field exists, is not blank after trimming, and
				// contains an '@'. For example, "a@b" passes, while "   " and "ab" fail and show
				// dialog 0. The trimmed text is what gets sent.
				if (alvinexInviteAddr != null
						&& !alvinexInviteAddr.getText().toString().trim()
								.equals("")
						&& alvinexInviteAddr.getText().toString()
								.indexOf("@") != -1) {

					mainController.inviteFriendsViaEmail(alvinexInviteAddr
							.getText().toString().trim());

				} else {

					mainController.getMainProcess().dialog_title = "Example | Invitation Mail";
					mainController.getMainProcess().dialog_content = "Email address not valid !";
					mainController.getMainProcess().removeDialog(0);
					mainController.getMainProcess().showDialog(0);

				}
			}
		});

		AutoCompleteTextView autoCompleteFieldContacts = new AutoCompleteTextView(mainController.getMainProcess());
		// Zero width with weight 1 lets the field take all the row width left over after the
		// button.
		autoCompleteFieldContacts.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		autoCompleteFieldContacts.setBackgroundResource(R.drawable.login_inputtext);
		// Adding the flags works because they occupy separate bits: TYPE_CLASS_TEXT is 0x1 and
		// TYPE_TEXT_VARIATION_EMAIL_ADDRESS is 0x20, so the sum 0x21 equals their bitwise OR.
		autoCompleteFieldContacts.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		autoCompleteFieldContacts.setHint("email address");	
		autoCompleteFieldContacts.setTypeface(Alvinex.typefaceRegular,Typeface.NORMAL);
		autoCompleteFieldContacts.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);	
		// Registered before any click can happen, so the send button's infopool lookup finds this
		// field.
		mainController.getMainProcess().infopool.put("alvinexInviteTxtInput", autoCompleteFieldContacts);

		// Autocomplete suggestions are attached only when the activity has an email address list.
		if(mainController.getMainProcess().emailAddressList!=null){
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(mainController.getMainProcess(), R.layout.list_item, 
					mainController.getMainProcess().emailAddressList);
			autoCompleteFieldContacts.setAdapter(adapter);
		}
		
		// The field is added before the button, so the button sits at the right end of the row.
		alvinexListBox.addView(autoCompleteFieldContacts);
		alvinexListBox.addView(findUserButton);
		
		targetAlvinexScreen.addViewToLinear(alvinexListBox);
	}
	
	/**
	 * Builds the registration form. getCached restores values from the widgets the previous build
	 * stored in infopool. registerFromThirdPartyMode 1 fills fields from the Facebook connector, 2
	 * from the Twitter connector, and 0 uses the optional mail and password. Validation runs in
	 * both the form's sign-up button and the header's next button before registerUser is called.
	 */
	public AlvinexScreen getGuiRegister(boolean getCached, int registerFromThirdPartyMode, String optionalRegisteringMail, String optionalRegisteringPassword) {
		
		mainController.getMainProcess().gaTracker.sendView("android/user/register");
		
		AlvinexScreen MainFormView = new AlvinexScreen(
				mainController.getMainProcess(), false, true, false, false,
				false, true);

		MainFormView.setEventbackhandler(new EventBack() {
			public void eventOccured() {
				mainController.showLoginScreen();

			}
		});

		MainFormView.prepareScreenHeader(mainController.getMainProcess().getString(R.string.label_register));

		MainFormView.getMainView().setBackgroundColor(Color.WHITE);
		
		// Stored on the activity so that later code, including the avatar thread below, can read
		// the mode this form was opened with.
		mainController.getMainProcess().sessionRegisterFromThirdPartyMode = registerFromThirdPartyMode;
		
		LinearLayout registerLinearArea = (LinearLayout) LinearLayout.inflate(
				mainController.getMainProcess(), R.layout.registerlayout, null);
		
		imageContainer = (ImageView) registerLinearArea.findViewById(R.id.registeravatar);
		imageContainer.setImageResource(R.drawable.avatar);
		
		// For any non-zero mode, the avatar bytes are fetched and decoded on a background thread
		// and then shown on the UI thread. Mode 1 uses facebookConnect, and every other non-zero
		// value uses twitterConnect.
		if (mainController.getMainProcess().sessionRegisterFromThirdPartyMode != 0) {
			new Thread(new Runnable() {

				public void run() {
					if (mainController.getMainProcess().sessionRegisterFromThirdPartyMode == 1) {
						final byte[] filedata = mainController.getMainProcess().facebookConnect.getCurrentLogInUserAvatar();

						final Bitmap fbAvatarBmp = BitmapFactory.decodeByteArray(filedata, 0, filedata.length);
						mainController.getMainProcess().runOnUiThread(new Runnable() {

							public void run() {
								imageContainer.setBackgroundResource(R.drawable.picture_frame);
								imageContainer.setImageBitmap(fbAvatarBmp);

							}
						});
					} else {
						final byte[] filedata = mainController.getMainProcess().twitterConnect.getCurrentLogInUserAvatar();

						final Bitmap twAvatarBmp = BitmapFactory.decodeByteArray(filedata, 0, filedata.length);
						mainController.getMainProcess().runOnUiThread(new Runnable() {

							public void run() {
								imageContainer.setBackgroundResource(R.drawable.picture_frame);
								imageContainer.setImageBitmap(twAvatarBmp);
							}
						});
					}

				}
			}).start();
		}

		// The avatar gets a light grey background while focused and the picture frame otherwise.
		imageContainer.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imageContainer.setBackgroundColor(Color.rgb(220, 220, 220));
				} else {
					imageContainer.setBackgroundResource(R.drawable.picture_frame);
				}	
			}
		});
		
		// init below dereferences takepicturedialog immediately. This method must therefore run on
		// the UI thread, where runOnUiThread executes the creation at once instead of posting it
		// for later.
		if (mainController.getMainProcess().takepicturedialog == null) {
			mainController.getMainProcess().runOnUiThread(new Runnable() {
				
				public void run() {
					mainController.getMainProcess().takepicturedialog = new TakePictureDialog(
							mainController.getMainProcess());
				}
			});
		} else {
			// An existing dialog is reset and reused instead of being recreated.
			mainController.getMainProcess().takepicturedialog.reset();
		}

		// The null callback means a picture taken here only updates imageContainer; the
		// edit-profile screen passes an upload action instead.
		mainController.getMainProcess().takepicturedialog.init(imageContainer, null);

		imageContainer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mainController.getMainProcess().takepicturedialog.show();

			}
		});
		
		TextView reg2Label = (TextView) registerLinearArea.findViewById(R.id.registertitle2);
		reg2Label.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		
		final EditText nameInput = (EditText) registerLinearArea.findViewById(R.id.reg_name);
		// A cached build copies the text from the widget stored under "reg_firstname" at the end
		// of the previous call. Otherwise the name comes from the third-party connector, or is
		// blank in mode 0.
		if(getCached && (EditText) mainController.getMainProcess().infopool.get("reg_firstname")!=null){
			EditText tmpNameField = (EditText) mainController.getMainProcess().infopool.get("reg_firstname");
			nameInput.setText(tmpNameField.getText().toString());
		}else{
			nameInput.setText(registerFromThirdPartyMode==1?mainController.getMainProcess().facebookConnect.getFBUserInfo("fullname"):
				registerFromThirdPartyMode==2?mainController.getMainProcess().twitterConnect.getCurrentLogInFullname():"");
		}
		// The name is locked for both third-party modes, while the two email fields are locked
		// only in mode 1, where they come from the Facebook connector.
		if(registerFromThirdPartyMode != 0){
			nameInput.setEnabled(false);
		}
		nameInput.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard action moves focus to the next view below and returns true so the
				// action is consumed.
				v.focusSearch(View.FOCUS_DOWN).requestFocus();
				return true;
			}
			
		});
		
		final EditText emailInput = (EditText) registerLinearArea.findViewById(R.id.reg_email);
		if(getCached && (EditText) mainController.getMainProcess().infopool.get("reg_email")!=null){
			EditText tmpEmailField = (EditText) mainController.getMainProcess().infopool.get("reg_email");
			emailInput.setText(tmpEmailField.getText().toString());
		}else{
			// Mode 1 takes the Facebook email; every other mode uses optionalRegisteringMail, or
			// an empty string when it is null.
			emailInput.setText(registerFromThirdPartyMode==1?mainController.getMainProcess().facebookConnect.getFBUserInfo("email"):(optionalRegisteringMail!=null?optionalRegisteringMail:""));
		}
		if(registerFromThirdPartyMode == 1){
			emailInput.setEnabled(false);
		}
		emailInput.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				v.focusSearch(View.FOCUS_DOWN).requestFocus();
				return true;
			}
			
		});
		
		final EditText emailConfirmInput = (EditText) registerLinearArea.findViewById(R.id.reg_emailconfirm);
		if(getCached && (EditText) mainController.getMainProcess().infopool.get("reg_emailconfirm")!=null){
			EditText tmpEmailField = (EditText) mainController.getMainProcess().infopool.get("reg_emailconfirm");
			emailConfirmInput.setText(tmpEmailField.getText().toString());
		}else{
			// The parameter is reassigned with the same rule as the email field, so both fields
			// start out equal and the match check passes unless the user edits one.
			if(registerFromThirdPartyMode == 1){
				optionalRegisteringMail = mainController.getMainProcess().facebookConnect.getFBUserInfo("email");
			}else if (optionalRegisteringMail==null){
				optionalRegisteringMail="";
			}
			emailConfirmInput.setText(optionalRegisteringMail);
		}
		if(registerFromThirdPartyMode == 1){
			emailConfirmInput.setEnabled(false);
		}
		emailConfirmInput.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		emailConfirmInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				v.focusSearch(View.FOCUS_DOWN).requestFocus();
				return true;
			}
			
		});
		
		final EditText pwdInput = (EditText) registerLinearArea.findViewById(R.id.reg_password);
		if(getCached && (EditText) mainController.getMainProcess().infopool.get("reg_pwd")!=null){
			EditText tmpPwdField = (EditText) mainController.getMainProcess().infopool.get("reg_pwd");
			pwdInput.setText(tmpPwdField.getText().toString());
		}else{
			// The password is prefilled only from the cache or from optionalRegisteringPassword;
			// null becomes empty.
			pwdInput.setText(optionalRegisteringPassword==null?"":optionalRegisteringPassword);
		}
		pwdInput.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		pwdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				v.focusSearch(View.FOCUS_DOWN).requestFocus();
				return true;
			}
			
		});
		
		final EditText phoneInput = (EditText) registerLinearArea.findViewById(R.id.reg_phonenumber);
		if(getCached && (EditText) mainController.getMainProcess().infopool.get("reg_phonenumber")!=null){
			EditText tmpPhoneField = (EditText) mainController.getMainProcess().infopool.get("reg_phonenumber");
			phoneInput.setText(tmpPhoneField.getText().toString());
		}else{
			// The phone has no third-party source, so it starts empty unless restored from the
			// cache.
			phoneInput.setText("");
		}
		phoneInput.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		
		// Position 0 is "male" and 1 is "female"; both submit handlers map position 0 to "male"
		// and any other position to "female".
		String[] arrayRes={"male","female"};
		ArrayAdapter spinnerAdapter = new ArrayAdapter(
				mainController.getMainProcess(), R.layout.registergenderspinner, arrayRes);
		spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		final Spinner gender = (Spinner) registerLinearArea.findViewById(R.id.reg_genderoption);
		gender.setAdapter(spinnerAdapter);
		gender.setPrompt("gender");
		gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Child 0 of the spinner is the view showing the current selection, and it is
				// restyled on every selection because the spinner recreates it.
				TextView selectedText = (TextView) parent.getChildAt(0);
				if (selectedText != null) {
					selectedText.setTypeface(Alvinex.typefaceGothamLight);
				}

			}

			public void onNothingSelected(AdapterView<?> view) {

			}
		});
		// A cached build restores the earlier spinner's position; otherwise position 0 is
		// selected.
		if(getCached && (Spinner) mainController.getMainProcess().infopool.get("reg_genderoption")!=null){
			gender.setSelection(((Spinner) mainController.getMainProcess().infopool.get("reg_genderoption")).getSelectedItemPosition());
		}else{
			gender.setSelection(0);
		}

		final Button dobDateChooser = (Button) registerLinearArea.findViewById(R.id.reg_doboption);
		dobDateChooser.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		
		// Overwrites the activity's shared date listener, so the most recently built date screen
		// receives picks. monthOfYear is 0-based and gets +1 with zero padding; for example 1990,
		// 0, 5 becomes "1990-01-05".
		mainController.getMainProcess().mDateSetListener = new DatePickerDialog.OnDateSetListener() {
	
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				final String currentDateToServer = year + "-"
						+ ((monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1))
								: (monthOfYear + 1)) + "-"
						+ (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth);
	
				dobDateChooser.setText(currentDateToServer);
	
			}
		};
		
		// Dialog 12 is rebuilt on each tap so it works with the listener stored just above.
		dobDateChooser.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mainController.getMainProcess().removeDialog(12);
				mainController.getMainProcess().showDialog(12);
			}
		});
		// Only a cached build restores the date text; otherwise the button keeps the text from
		// registerlayout.
		if(getCached && (Button) mainController.getMainProcess().infopool.get("reg_doboption")!=null){
			dobDateChooser.setText(((Button) mainController.getMainProcess().infopool.get("reg_doboption")).getText());
		}
		
		CustomButton registerButton = (CustomButton) registerLinearArea.findViewById(R.id.registerbutton);
		registerButton.setCustomWidth(CustomButton.FILL, Extension.convertDipToPx(mainController.getMainProcess(), 74));
		registerButton.setCustomMargin(0, Extension.convertDipToPx(mainController.getMainProcess(), 12), 0, 0);
		registerButton.setCustomPadding(Extension.convertDipToPx(mainController.getMainProcess(), 12), Extension.convertDipToPx(mainController.getMainProcess(), 10), 
				Extension.convertDipToPx(mainController.getMainProcess(), 12), 0);
		registerButton.setCustomSetting(0xffffffff, 0xff000000, R.drawable.button3_bg_hover, R.drawable.button3_bg, false);
		registerButton.setText(R.string.label_signup);
		registerButton.setTypeface(Alvinex.typefaceMuseoSlab900, Typeface.BOLD);
		registerButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 42);
		registerButton.setGravity(Gravity.CENTER_HORIZONTAL);

		registerButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (nameInput.getText().toString().equals("")
						|| emailInput.getText().toString().equals("")
						|| emailConfirmInput.getText().toString().equals("")
						|| pwdInput.getText().toString().equals("")
						|| phoneInput.getText().toString().equals("")
						|| dobDateChooser.getText().toString().equals(
								"Date of Birth")) {

					mainController.getMainProcess().dialog_title = "Registration Failed";
					mainController.getMainProcess().dialog_content = "All fields must be filled.";
					mainController.getMainProcess().removeDialog(0);
					mainController.getMainProcess().showDialog(0);

				} else {
					if(!emailInput.getText().toString().equals(emailConfirmInput.getText().toString())){
						mainController.getMainProcess().dialog_title = "Registration Failed";
						mainController.getMainProcess().dialog_content = "Konfirmasi email anda tidak sesuai!";
						mainController.getMainProcess().removeDialog(0);
						mainController.getMainProcess().showDialog(0);
					} else {	
						// Argument order is name, email, password, phone, gender string and the
						// date text in yyyy-MM-dd form; the confirmation email is not sent.
						mainController.registerUser(nameInput
								.getText().toString(), emailInput.getText()
								.toString(), pwdInput.getText().toString(),
								phoneInput.getText().toString(), gender
										.getSelectedItemPosition() == 0 ? "male"
										: "female", dobDateChooser.getText()
										.toString());
					}
				}
			}
		});

	
		TextView tosLabel = (TextView) registerLinearArea.findViewById(R.id.registertermofservices);
		tosLabel.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		
		ImageView privacyPolicy = (ImageView) registerLinearArea.findViewById(R.id.registerprivacypolicy);
		privacyPolicy.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mainController.showPrivacyPolicyScreen();
			}
		});
		
		// Header copy of the sign-up action: an image that fills the header's height and keeps its
		// aspect ratio.
		ImageView nextButton = new ImageView(mainController.getMainProcess());
		nextButton.setImageResource(R.drawable.next_button_state);
		nextButton.setClickable(true);
		nextButton.setAdjustViewBounds(true);
		nextButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.FILL_PARENT));
		nextButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {				
				
				// The tracking event is sent before validation, so it counts every press,
				// including ones that fail.
				mainController.getMainProcess().gaTracker.sendEvent("button", "pressed", "register", 0L);
				
				// Like the sign-up button, the header button treats the label text "Date of
				// Birth" as a birthday not yet chosen.
				if (nameInput.getText().toString().equals("")
						|| emailInput.getText().toString().equals("")
						|| emailConfirmInput.getText().toString().equals("")
						|| pwdInput.getText().toString().equals("")
						|| phoneInput.getText().toString().equals("")
						|| dobDateChooser.getText().toString().equals("Date of Birth")) {

						mainController.getMainProcess().dialog_title = "Registration Failed";
						mainController.getMainProcess().dialog_content = "All fields must be filled.";
						mainController.getMainProcess().removeDialog(0);
						mainController.getMainProcess().showDialog(0);

					} else {

						// Same mismatch rule as the form button: exact string equality between the
						// email and its confirmation.
						if (!emailInput.getText().toString().equals(emailConfirmInput.getText().toString())) {
							
							mainController.getMainProcess().dialog_title = "Registration Failed";
							mainController.getMainProcess().dialog_content = "Konfirmasi email anda tidak sesuai!";
							mainController.getMainProcess().removeDialog(0);
							mainController.getMainProcess().showDialog(0);
							
						} else {

							mainController.registerUser(nameInput
									.getText().toString(), emailInput.getText()
									.toString(), pwdInput.getText().toString(),
									phoneInput.getText().toString(), gender
											.getSelectedItemPosition() == 0 ? "male"
											: "female", dobDateChooser.getText()
											.toString());

						}

					}
				
			}
		});

		MainFormView.getHeaderActionBar().setVisibility(View.VISIBLE);
		MainFormView.getHeaderActionBar().addView(nextButton);
		
		// The live widgets of this build are stored under the reg_ keys; the next call with
		// getCached true reads them back through the lookups above, so those keys must match.
		mainController.getMainProcess().infopool.put("reg_firstname", nameInput);
		mainController.getMainProcess().infopool.put("reg_email", emailInput);
		mainController.getMainProcess().infopool.put("reg_emailconfirm", emailConfirmInput);
		mainController.getMainProcess().infopool.put("reg_pwd", pwdInput);
		mainController.getMainProcess().infopool.put("reg_phonenumber", phoneInput);
		mainController.getMainProcess().infopool.put("reg_genderoption", gender);
		mainController.getMainProcess().infopool.put("reg_doboption", dobDateChooser);
		
		MainFormView.addViewToLinear(registerLinearArea);
		
		return MainFormView;
	}
	
	/**
	 * Shows the given policy text on white; a null argument, which the message treats as no server
	 * response, shows a retry hint instead.
	 */
	public AlvinexScreen getGuiPrivacyPolicyScreen(final String privacyPolicyContent) {

		mainController.getMainProcess().gaTracker.sendView("android/user/privacypolicy");
		
		AlvinexScreen MainFormView = new AlvinexScreen(
				mainController.getMainProcess(), false, true, false, false,
				false, true);

		// Back calls showNextForm on the current main form with the arguments 0 and 1, rather than
		// onBackPressed.
		MainFormView.setEventbackhandler(new EventBack() {
			public void eventOccured() {
				mainController
				.getMainProcess()
				.showNextForm(
						mainController.getMainProcess().getCurrentMainForm(), 0, 1);
			}
		});

		MainFormView.prepareScreenHeader(mainController.getMainProcess().getResources().getString(
				R.string.term_of_services));

		MainFormView.getMainView().setBackgroundColor(mainController.getMainProcess().getResources().getColor(R.color.white));
		
		TextView policyContent = new TextView(mainController.getMainProcess());
		policyContent.setText(privacyPolicyContent==null?"No response from server. Please try again!":
				privacyPolicyContent);
		// Padding of 40 is passed in pixels, unlike the dp-converted padding used elsewhere.
		policyContent.setPadding(40, 40, 40, 40);
		policyContent.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		policyContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		policyContent.setTextColor(mainController.getMainProcess().getResources().getColor(R.color.black));
		policyContent.setGravity(Gravity.LEFT);
		MainFormView.addViewToLinear(policyContent);
				
		return MainFormView;
	}
	
	/**
	 * Builds the email login form. The username is prefilled from the stored "lastEmailUsername"
	 * setting, and the keyboard action on the password field starts the login.
	 */
	public AlvinexScreen getGuiStandardLogin() {

		mainController.getMainProcess().gaTracker.sendView("android/user/loginEmail");
		
		AlvinexScreen MainFormView = new AlvinexScreen(
				mainController.getMainProcess(), false, true, false, false,
				false, true);

		MainFormView.setEventbackhandler(new EventBack() {
			public void eventOccured() {
				mainController.showLoginScreen();

			}
		});

		MainFormView.prepareScreenHeader("LOGIN");
		MainFormView.getMainView().setBackgroundColor(mainController.getMainProcess().getResources().getColor(R.color.white));

		LinearLayout loginLayout = (LinearLayout) LinearLayout.inflate(
				mainController.getMainProcess(), R.layout.loginform, null);

		String tmpEmailUsername = "";
		// A missing database leaves the username empty, and any exception from the lookup or the
		// trim also leaves it empty.
		if (mainController.getMainProcess().alvinexDB != null) {
			try {
				tmpEmailUsername= mainController.getMainProcess().alvinexDB.getSettingItem("lastEmailUsername").trim();
			} catch (Exception e) {
			}
		}

		final String lastEmailUsername = tmpEmailUsername;

		final EditText unameInput = (EditText) loginLayout.findViewById(R.id.email_input);
		unameInput.setText(!lastEmailUsername.equals("") ? lastEmailUsername:"");
		unameInput.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		unameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				v.focusSearch(View.FOCUS_DOWN).requestFocus();
				return true;
			}

		});
		
		final EditText pwdInput = (EditText) loginLayout.findViewById(R.id.password_input);
		pwdInput.setText(!lastEmailUsername.equals("") ? "":"");
		pwdInput.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		pwdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// loginUser receives only placeholder arguments here; the typed values stay
				// reachable through the login_uname and login_pwd keys registered in infopool
				// below.
				mainController.getMainProcess().gaTracker.sendEvent("button", "pressed", "loginEmail", 0L);
				mainController.loginUser(0, "", "", "", null);
				return true;
			}

		});

		// The whole forgot-password row is clickable, not just its text.
		LinearLayout forgotPassword = (LinearLayout)loginLayout.findViewById(R.id.forgotpasswordbutton);
		forgotPassword.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mainController.showForgotPasswordScreen();
			}
		});
		
		TextView forgotPwd = (TextView)forgotPassword.findViewById(R.id.forgotpassword);
		forgotPwd.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		
		TextView bottomTxt = (TextView)loginLayout.findViewById(R.id.loginformtitle);
		bottomTxt.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		
		// The two inputs are published under these keys before the screen is shown, so they exist
		// by the time the password action fires.
		mainController.getMainProcess().infopool.put("login_uname", unameInput);
		mainController.getMainProcess().infopool.put("login_pwd", pwdInput);
		
		MainFormView.addViewToLinear(loginLayout);
		
		return MainFormView;
	}
	
	/**
	 * Builds the password reset form by reusing the loginform layout. It swaps in a different
	 * image and title, hides the password field and the forgot-password row, and sends the email
	 * on the keyboard action.
	 */
	public AlvinexScreen getGuiForgotPassword() {

		mainController.getMainProcess().gaTracker.sendView("android/user/forgotpassword");
		
		AlvinexScreen MainFormView = new AlvinexScreen(
				mainController.getMainProcess(), false, true, false, false,
				false, true);

		MainFormView.setEventbackhandler(new EventBack() {
			public void eventOccured() {
				mainController.showStandardLoginScreen();

			}
		});

		MainFormView.prepareScreenHeader("FORGOT PASSWORD");
		MainFormView.getMainView().setBackgroundColor(mainController.getMainProcess().getResources().getColor(R.color.white));

		LinearLayout fieldContainer = (LinearLayout) LinearLayout.inflate(
				mainController.getMainProcess(), R.layout.loginform, null);
		
		ImageView backGroundImg = (ImageView)fieldContainer.findViewById(R.id.loginformimage);
		backGroundImg.setImageResource(R.drawable.forgotpassword_blurred_image);
		
		TextView titleLabel = (TextView)fieldContainer.findViewById(R.id.loginformtitle);
		titleLabel.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		titleLabel.setText("Please enter your email to reset your password and check your inbox:");
		
		final EditText email = (EditText)fieldContainer.findViewById(R.id.email_input);
		// Prefills the logged-in user's trimmed username when one is set and not blank; with no
		// current user the field starts empty.
		email.setText(Alvinex.currentUser!=null && !Alvinex.currentUser.getUserName().trim().equals("")?Alvinex.currentUser.getUserName().trim():"");
		email.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		// IME_ACTION_GO only changes the key label; the listener submits on any editor action and
		// sends the untrimmed text.
		email.setImeOptions(EditorInfo.IME_ACTION_GO);
		email.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				mainController.getMainProcess().gaTracker.sendEvent("button", "pressed", "forgotPassword", 0L);
				mainController.forgotPassword(email.getText().toString());
				return true;
			}

		});
		
		EditText pwdInput = (EditText) fieldContainer.findViewById(R.id.password_input);
		pwdInput.setVisibility(View.GONE);
		
		LinearLayout forgotPassword = (LinearLayout)fieldContainer.findViewById(R.id.forgotpasswordbutton);
		forgotPassword.setVisibility(View.GONE);
		
		MainFormView.addViewToLinear(fieldContainer);
		
		return MainFormView;
	}
	
	/**
	 * Builds the feedback form: a five-line text box, with a send image in the header that rejects
	 * empty text.
	 */
	public AlvinexScreen getGuiFeedbackScreen() {

		mainController.getMainProcess().gaTracker.sendView("android/user/feedback");
		
		AlvinexScreen MainFormView = new AlvinexScreen(
				mainController.getMainProcess(), false, true, false, false,
				false, true);

		MainFormView.setEventbackhandler(new EventBack() {
			public void eventOccured() {
				mainController.showSettingScreen();
			}
		});

		MainFormView.prepareScreenHeader("WRITE A COMMENT");
		MainFormView.getMainView().setBackgroundColor(mainController.getMainProcess().getResources().getColor(R.color.white));

		final EditText comment = new EditText(mainController.getMainProcess());
		comment.setId(R.id.textContainer);
		comment.setLines(5);
		// Text starts at the top-left of the box instead of being vertically centred.
		comment.setGravity(Gravity.TOP
				| Gravity.LEFT);
		comment.setBackgroundColor(mainController.getMainProcess().getResources().getColor(R.color.white));
		// Horizontal and top padding are converted from dp, while the bottom value of 5 is in raw
		// pixels.
		comment.setPadding(Extension.convertDipToPx(mainController.getMainProcess(), 20), Extension.convertDipToPx(mainController.getMainProcess(), 10), Extension.convertDipToPx(mainController.getMainProcess(), 20), 5);
		comment.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		comment.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		comment.setTextColor(0xff000000);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		MainFormView.addViewToLinear(comment, lp);
		
		ImageView sendButton = new ImageView(mainController.getMainProcess());
		sendButton.setImageResource(R.drawable.send_corner_button_state);
		sendButton.setClickable(true);
		sendButton.setAdjustViewBounds(true);
		sendButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.FILL_PARENT));
		
		sendButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only an exactly empty string is rejected; whitespace-only feedback is sent.
				if(comment.getText().toString().equals("")){
					mainController.getMainProcess().dialog_title = mainController.getMainProcess().getString(R.string.app_name);
					mainController.getMainProcess().dialog_content = "Feedback should not be empty!";
					
					mainController.getMainProcess().removeDialog(0);
					mainController.getMainProcess().showDialog(0);
				}else{
					mainController.getMainProcess().gaTracker.sendEvent("button", "pressed", "sendFeedback", 0L);
					// The screen is passed along with the text, so the controller can act on this
					// form after sending.
					mainController.sendFeedback(comment.getText().toString(), MainFormView);
				}
			}
		});

		MainFormView.getHeaderActionBar().setVisibility(View.VISIBLE);
		MainFormView.getHeaderActionBar().addView(sendButton);

		return MainFormView;
	}
	
	/**
	 * Previous state 7 returns to the detail view of itemsController.currentSelectedItems; every
	 * other state uses the activity's normal back handling.
	 */
	private void backProfileScreenOperation() {
		if(mainController.getMainProcess().previous_state==7){
			mainController.getMainProcess().itemsController.showItemsDetail(
					mainController.getMainProcess().itemsController.currentSelectedItems, true);
		}else{
			mainController.getMainProcess().onBackPressed();
		}

	}
	
	/**
	 * Returns an empty profile shell with only a header and a white background; initProfileScreen
	 * adds the content afterwards.
	 */
	public AlvinexScreen getProfileScreen() {

		mainController.getMainProcess().gaTracker.sendView("android/user/profile");
		
		AlvinexScreen MainFormView = new AlvinexScreen(
				mainController.getMainProcess(), false, true, false, false,
				false, true);

		MainFormView.setEventbackhandler(new EventBack() {
			public void eventOccured() {
				mainController.showSettingScreen();
			}
		});

		MainFormView.prepareScreenHeader(mainController.getMainProcess().getString(R.string.label_dashboard_menu_profile));

		MainFormView.getMainView().setBackgroundColor(mainController.getMainProcess().getResources().getColor(R.color.white));

		return MainFormView;
	}
	
	
	/**
	 * Builds the profile edit form for currentPerson: an avatar that uploads a new picture, text
	 * fields, an area spinner loaded in the background, gender and birth date. An Update button
	 * sends everything through usersController.updateProfileInfo. A null person shows only a
	 * not-found message.
	 */
	public AlvinexScreen getEditProfileScreen(final Users currentPerson) {
		
		AlvinexScreen MainFormView = new AlvinexScreen(
				mainController.getMainProcess(), false, true, false,
				false, false, true);
		
		MainFormView.setEventbackhandler(new EventBack() {
			public void eventOccured() {
				mainController
				.getMainProcess()
				.showNextForm(
						mainController.getMainProcess().getCurrentMainForm(), 0, 1);
			}
		});
		
		MainFormView.prepareScreenHeader(mainController.getMainProcess().getString(R.string.label_dashboard_menu_profile_edit));
		
		MainFormView.getMainView().setBackgroundResource(R.drawable.bgpattern4);
		
		if (currentPerson != null) {
			LinearLayout myProfileRow = (LinearLayout) LinearLayout.inflate(
					mainController.getMainProcess(), R.layout.detailpersonedit,
					null);
			
			// Points the shared imageContainer field at this form's avatar, which
			// takepicturedialog and the image loader both write into.
			imageContainer = (ImageView) myProfileRow.findViewById(R.id.personpic);
			if(currentPerson.getProfilePicImg()!=null){
				imageContainer.setBackgroundResource(R.drawable.picture_frame);
				imageContainer.setImageDrawable(currentPerson.getProfilePicImg());
			}else{
				imageContainer.setImageResource(R.drawable.avatar);
			}
						
			if (mainController.getMainProcess().takepicturedialog == null) {
				mainController.getMainProcess().runOnUiThread(new Runnable() {
					
					public void run() {
						mainController.getMainProcess().takepicturedialog = new TakePictureDialog(
								mainController.getMainProcess());		
					}
				});
			} else {
				mainController.getMainProcess().takepicturedialog.reset();
			}

			// After a new picture is taken, its filename and file data are uploaded through
			// updateAvatar; both values fall back to null if the dialog reference has been
			// cleared.
			mainController.getMainProcess().takepicturedialog.init(imageContainer, new Runnable() {
				
				public void run() {
					mainController.getMainProcess().usersController.updateAvatar(mainController.getMainProcess().takepicturedialog == null?null:
						mainController.getMainProcess().takepicturedialog.getFilename(),
						mainController.getMainProcess().takepicturedialog!=null?
								mainController.getMainProcess().takepicturedialog.getFileData():null);					
				}
			});

			imageContainer.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					mainController.getMainProcess().takepicturedialog.show();
					
				}
			});
			
			// With no cached picture, the image loader fills imageContainer from a one-element
			// Vector holding this person.
			if(currentPerson.getProfilePicImg()==null){
				final Vector tmp = new Vector();
				tmp.addElement(currentPerson);
				mainController.getMainProcess().imgLoaderSlotExtra.load(tmp, new ImageView[]{imageContainer}, 0, 0, false);	
			}
			
			TextView profilHelpLabel1 = (TextView)myProfileRow.findViewById(R.id.personhinttext);
			profilHelpLabel1.setText("Ubah avatar anda dengan mengklik gambar di atas");
			profilHelpLabel1.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
			profilHelpLabel1.setVisibility(LinearLayout.VISIBLE);
			
			// Eight label views, restyled together in the loop below.
			TextView []personLabel = new TextView[8];			
			personLabel[0] = (TextView) myProfileRow.findViewById(R.id.persondetail1label);
			personLabel[1] = (TextView) myProfileRow.findViewById(R.id.persondetail2label);
			personLabel[2] = ((TextView) myProfileRow.findViewById(R.id.persondetail3alabel));
			personLabel[3] = ((TextView) myProfileRow.findViewById(R.id.persondetail3blabel));
			personLabel[4] = ((TextView) myProfileRow.findViewById(R.id.persondetail4label));
			personLabel[5] = ((TextView) myProfileRow.findViewById(R.id.persondetail5label));
			personLabel[6] = ((TextView) myProfileRow.findViewById(R.id.persondetail6label));
			personLabel[7] = ((TextView) myProfileRow.findViewById(R.id.persondetail7label));
			
			for(int i=0;i<personLabel.length;i++){
				personLabel[i].setTypeface(Alvinex.typefaceRegular,Typeface.NORMAL);
			}
			
			// Index map: 0 name, 1 phone, 2 new password, 3 password confirmation, 4
			// optionalDetail1. Blank name, phone and detail values are shown as "---".
			final EditText [] personInfo = new EditText[5];
			personInfo[0] = (EditText) myProfileRow.findViewById(R.id.persondetail1);
			personInfo[0].setText(currentPerson.getName().trim().equals("")?"---":currentPerson.getName().trim());
			personInfo[1] = (EditText) myProfileRow.findViewById(R.id.persondetail2);
			personInfo[1].setText(currentPerson.getPhoneNumber().trim().equals("")?"---":currentPerson.getPhoneNumber().trim());
			personInfo[2] = (EditText) myProfileRow.findViewById(R.id.edit_password);
			personInfo[2].setText("");
			personInfo[3] = (EditText) myProfileRow.findViewById(R.id.edit_passwordconfirm);
			personInfo[3].setText("");
			personInfo[4] = (EditText) myProfileRow.findViewById(R.id.persondetail4);
			personInfo[4].setText(currentPerson.getOptionalDetail1().trim().equals("")?"---":currentPerson.getOptionalDetail1().trim());
			
			for(int i=0;i<personInfo.length;i++){
				personInfo[i].setTypeface(Alvinex.typefaceBold, Typeface.BOLD);
			}
			
			// Until the list arrives, the spinner shows a single entry made from the current
			// address plus a loading note.
			ArrayAdapter spinnerAdapter = new ArrayAdapter(
					mainController.getMainProcess(), R.layout.editprofilegenderspinner, new String[]{
							currentPerson!=null?currentPerson.getAddress()+" (memuat daftar kota lain ...)":"memuat daftar kota.."
					});
			spinnerAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			final Spinner area = (Spinner) myProfileRow
					.findViewById(R.id.persondetail5);
			area.setAdapter(spinnerAdapter);
			area.setPrompt("Pilih Kota / Kabupaten");
			
			// Both fields are cleared before the reload so a stale list from an earlier screen is
			// not used to resolve the selection.
			areaSelectionList = null;
			areaListRetrieved = null;
			
			// getStaticList(0) runs off the UI thread. Its keys are copied in Enumeration order,
			// and the index whose key equals the person's address is remembered, defaulting to 0.
			// For example, keys "A", "B", "C" with address "B" select index 1. The adapter swap
			// and selection are then posted to the UI thread.
			new Thread(new Runnable() {
				
				public void run() {
					
					areaListRetrieved = mainController.getMainProcess().usersController.getStaticList(0);
					
					if(areaListRetrieved != null){

						final Enumeration en = areaListRetrieved.keys();

						areaSelectionList = new String[areaListRetrieved.size()]; 
						int i=0,selected=0;
						while(en.hasMoreElements()) {
							areaSelectionList[i] = ((String)en.nextElement());

							if(currentPerson.getAddress().equals(areaSelectionList[i])){
								selected = i;
							}
							i++;
						}
						
						final int finalSelected = selected;
						
						mainController.getMainProcess().runOnUiThread(new Runnable() {
							
							public void run() {
								ArrayAdapter spinnerAdapter = new ArrayAdapter(
										mainController.getMainProcess(), R.layout.customspinner, areaSelectionList);
								spinnerAdapter
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								area.setAdapter(spinnerAdapter);
								
								try{
									if(currentPerson!=null)area.setSelection(finalSelected);
								}catch(Exception e){}
							}
						});
					}else{
						// When the load returns null, the spinner keeps a single entry with the
						// current address and areaListRetrieved stays null, so Update sends no
						// area id or label.
						mainController.getMainProcess().runOnUiThread(new Runnable() {
							
							public void run() {
								ArrayAdapter spinnerAdapter = new ArrayAdapter(
										mainController.getMainProcess(), R.layout.customspinner, new String[]{
												currentPerson!=null?currentPerson.getAddress():"daftar kota tidak dapat dimuat"
										});
								spinnerAdapter
										.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								area.setAdapter(spinnerAdapter);
							}
						});
					}
				}
			}).start();
			
			// These labels are capitalised; Update maps "Male" to "male" and everything else to
			// "female".
			String[] arrayRes={"Male","Female"};
			ArrayAdapter spinnerAdapter1 = new ArrayAdapter(
					mainController.getMainProcess(), R.layout.editprofilegenderspinner, arrayRes);
			spinnerAdapter1
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			final Spinner gender = (Spinner) myProfileRow
					.findViewById(R.id.persondetail6);
			gender.setAdapter(spinnerAdapter1);
			// "female" in any letter case selects position 1; anything else, including null,
			// selects 0.
			gender.setSelection((currentPerson.getGender() != null && currentPerson
					.getGender().toLowerCase().equals("female")) ? 1 : 0);
			gender.setPrompt("Jenis Kelamin");

			final Button dobDateChooser = (Button) myProfileRow
					.findViewById(R.id.persondetail7);
			dobDateChooser.setText(currentPerson.getDob());
			dobDateChooser.setTypeface(Alvinex.typefaceBold, Typeface.BOLD);
			
			// Replaces the shared date listener with one that writes the zero-padded yyyy-MM-dd
			// form into this form's date button.
			mainController.getMainProcess().mDateSetListener = new DatePickerDialog.OnDateSetListener() {

				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					final String currentDateToServer = year
							+ "-"
							+ ((monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1))
									: (monthOfYear + 1))
							+ "-"
							+ (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth);

					dobDateChooser.setText(currentDateToServer);

				}
			};

			dobDateChooser.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					mainController.getMainProcess().removeDialog(12);
					mainController.getMainProcess().showDialog(12);
				}
			});
			
			CustomButton editProfileButton = (CustomButton)myProfileRow.findViewById(R.id.profilebutton);
			editProfileButton.setCustomWidth(CustomButton.FILL,
					Extension.convertDipToPx(mainController.getMainProcess(), 74));
			editProfileButton.setCustomMargin(0,
					Extension.convertDipToPx(mainController.getMainProcess(), 12), 0, 0);
			editProfileButton
					.setCustomPadding(Extension.convertDipToPx(mainController
							.getMainProcess(), 12), Extension.convertDipToPx(
							mainController.getMainProcess(), 10),
							Extension.convertDipToPx(mainController
									.getMainProcess(), 12), 0);
			editProfileButton.setCustomSetting(0xffffffff, 0xff000000,
					R.drawable.button3_bg_hover, R.drawable.button3_bg, false);
			editProfileButton.setText("Update");
			editProfileButton.setTypeface(Alvinex.typefaceMuseoSlab900,
					Typeface.BOLD);
			editProfileButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 42);
			editProfileButton.setGravity(Gravity.CENTER_HORIZONTAL);
			
			editProfileButton
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							
							String area_id = null;
							String area_label = null;

							// The area id is looked up from the selected label only after the list
							// has loaded; before that, both values stay null.
							if(areaListRetrieved!=null){
								area_label=(String)area.getSelectedItem();
								area_id=(String)areaListRetrieved.get(area_label);
							}
							
							// A new password is sent only when both fields match; a mismatch or
							// two empty fields send null. For example, "abc" and "abc" send "abc",
							// while "abc" and "abd" send null, with no message shown.
							String finalPassword="";
							if(personInfo[2].getText().toString().equals(personInfo[3].getText().toString())){
								finalPassword = personInfo[2].getText().toString();
							}
							
							// Argument positions match the call in showEditProfileDialog.
							// Occupation and about-me are sent as empty strings, status and the
							// final argument as null, and personInfo[4] goes in the slot that
							// dialog fills from its address field. Alvinex.currentUser must be
							// set, since its token is read here.
							mainController.getMainProcess().usersController.updateProfileInfo(
									Alvinex.currentUser.getToken(), 
									personInfo[0].getText().toString(), 
									dobDateChooser.getText().toString(), 
									((String)gender.getSelectedItem()).equals("Male")?"male":"female", 
											"",
											personInfo[1].getText().toString(),
											"",
											personInfo[4].getText().toString(), 
											null, 
											null, 
											(area_id!=null?area_id:null), 
											area_label,
											finalPassword.trim().equals("")?null:finalPassword.trim(),
											null);
						}
					});
			
			MainFormView.addViewToLinear(myProfileRow);
		}else{
			// The focus listener swaps the highlight colour for a bordered background and
			// re-applies 8px padding, because a background resource can carry its own padding.
			final TextView emptyTxt = (TextView) TextView.inflate(mainController.getMainProcess(), R.layout.bottomscreentext, null);
			emptyTxt.setText("User tidak ditemukan !");
			emptyTxt.setGravity(Gravity.CENTER_HORIZONTAL);
			emptyTxt.setTypeface(Alvinex.typefaceRegular,Typeface.ITALIC);
			emptyTxt.setFocusable(true);
			emptyTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						emptyTxt.setBackgroundColor(0xffffcd20);
					}else{
						emptyTxt.setBackgroundResource(R.drawable.stdbgwithborder3);
						emptyTxt.setPadding(8,8,8,8);
					}	
				}
			});
			MainFormView.addViewToLinear(emptyTxt);
		}
		
		return MainFormView;
	}
	
	/**
	 * Fills the profile shell. When getProfilePerson has an entry, UsersAdapter renders the first
	 * one with initDetail. Otherwise a tappable retry message is added that calls showProfile
	 * again for user_id. The view is added through runOnUiThread, so this method can be called
	 * from a background thread.
	 */
	public void initProfileScreen(final AlvinexScreen MainFormView, final int user_id, final boolean updateFromCache) {

		Users currentProfilePerson = null;
		// Only element 0 is used; an empty or null list counts as a failed load.
		if(mainController.getProfilePerson()!=null && mainController.getProfilePerson().size()>0)
			currentProfilePerson = (Users)mainController.getProfilePerson().elementAt(0);
		
		if(currentProfilePerson!=null){
			
			UsersAdapter.getInstances(
					mainController.getProfilePerson(), mainController
							.getMainProcess())
					.initDetail(0, MainFormView, mainController.getMainProcess().imgLoaderSlot, "There is no such user !");
				
		}else{
			
			final TextView emptyTxt = (TextView) TextView.inflate(mainController.getMainProcess(), R.layout.bottomscreentext, null);
			emptyTxt.setText("Profil anda tidak dapat dimuat karena tidak bisa terhubung dengan server ! Coba lagi ?");
			emptyTxt.setGravity(Gravity.CENTER_HORIZONTAL);
			emptyTxt.setTypeface(Alvinex.typefaceRegular,Typeface.ITALIC);
			
			emptyTxt.setFocusable(true);
			emptyTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						emptyTxt.setBackgroundColor(0xffffcd20);
					}else{
						emptyTxt.setBackgroundResource(R.drawable.stdbgwithborder3);
						emptyTxt.setPadding(8,8,8,8);
					}	
				}
			});
			emptyTxt.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					mainController.showProfile(false,user_id);
				}
			});
			
			mainController.getMainProcess().runOnUiThread(new Runnable() {
				
				public void run() {
					MainFormView.addViewToLinear(emptyTxt);										
				}
			});
			
		}
	}
	
	/**
	 * Builds the profile edit dialog in code. The fields are filled from the first profile entry,
	 * the area list is loaded in the background, and a confirm listener is stored that sends every
	 * field to updateProfileInfo when dialog 11 is confirmed. getProfilePerson must hold at least
	 * one entry, because elementAt(0) throws on an empty list.
	 */
	public void showEditProfileDialog(){
		
		final Users tmpPerson = (Users)mainController.getProfilePerson().elementAt(0);
		
		mainController.getMainProcess().dialog_layout = new LinearLayout(mainController.getMainProcess());
		mainController.getMainProcess().dialog_layout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mainController.getMainProcess().dialog_layout.setPadding(4, 4, 4, 4);
		mainController.getMainProcess().dialog_layout.setOrientation(LinearLayout.VERTICAL);
		
		// One LayoutParams instance with 1px side and 2px vertical margins is shared by every
		// label and field, so editing it changes them all.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 1;
		lp.topMargin = 2;
		lp.rightMargin = 1;
		lp.bottomMargin = 2;
		
		TextView nameLabel = new TextView(mainController.getMainProcess());
		nameLabel.setText("Name");
		nameLabel.setTypeface(Alvinex.typefaceRegular, Typeface.BOLD);
		nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		nameLabel.setLayoutParams(lp);		
		mainController.getMainProcess().dialog_layout.addView(nameLabel);		
		final EditText name = new EditText(mainController.getMainProcess());
		name.setText(tmpPerson!=null?tmpPerson.getName():"");
		name.setHint("full name");
		name.setSingleLine(true);
		name.setTypeface(Alvinex.typefaceRegular,Typeface.NORMAL);
		name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		name.setLayoutParams(lp);
		mainController.getMainProcess().dialog_layout.addView(name);
		
		TextView statusLabel = new TextView(mainController.getMainProcess());
		statusLabel.setText("Status");
		statusLabel.setTypeface(Alvinex.typefaceRegular,Typeface.BOLD);
		statusLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		statusLabel.setLayoutParams(lp);
		mainController.getMainProcess().dialog_layout.addView(statusLabel);
		final EditText status = new EditText(mainController.getMainProcess());
		status.setText(tmpPerson!=null?tmpPerson.getOptionalDetail2():"");
		status.setHint("status");
		status.setTypeface(Alvinex.typefaceRegular,Typeface.NORMAL);
		status.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);					
		status.setLayoutParams(lp);
		mainController.getMainProcess().dialog_layout.addView(status);	
		
		TextView genderLabel = new TextView(mainController.getMainProcess());
		genderLabel.setText("Gender");
		genderLabel.setTypeface(Alvinex.typefaceRegular,Typeface.BOLD);
		genderLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		genderLabel.setLayoutParams(lp);
		mainController.getMainProcess().dialog_layout.addView(genderLabel);
		final ArrayAdapter spinnerAdapter = new ArrayAdapter(
				mainController.getMainProcess(), R.layout.customspinner, new String[]{"male","female"});
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		final Spinner gender = new Spinner(mainController.getMainProcess());
		gender.setAdapter(spinnerAdapter);
		// "female" in any case selects position 1, otherwise 0; the entries here are lower case
		// and are sent unchanged.
		gender.setSelection((tmpPerson.getGender() != null && tmpPerson
				.getGender().toLowerCase().equals("female")) ? 1 : 0);
		gender.setLayoutParams(lp);
		mainController.getMainProcess().dialog_layout.addView(gender);

		TextView dobLabel = new TextView(mainController.getMainProcess());
		dobLabel.setText("Birthday");
		dobLabel.setTypeface(Alvinex.typefaceRegular,Typeface.BOLD);
		dobLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		dobLabel.setLayoutParams(lp);
		mainController.getMainProcess().dialog_layout.addView(dobLabel);
		// Defaults to the current date; a dob that is missing or not in yyyy-MM-dd form leaves
		// today's date in the button.
		Date eventDate = new Date();
		if(tmpPerson!=null && tmpPerson.getDob()!=null){
			try{
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				eventDate=format.parse(tmpPerson.getDob());
			}catch(Exception e){}
		}
		final Button dobDateChooser = new Button(mainController.getMainProcess());
		dobDateChooser.setTypeface(Alvinex.typefaceRegular,Typeface.NORMAL);
		dobDateChooser.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		dobDateChooser.setLayoutParams(lp);
		dobDateChooser.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mainController.getMainProcess().removeDialog(12);
				mainController.getMainProcess().showDialog(12);
			}
		});
		
		// The Calendar month is 0-based and gets +1 with zero padding, so a dob of "1985-03-07"
		// parses to MONTH 2 and DATE 7 and is shown again as "1985-03-07".
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		calendar.setTime(eventDate);
		final String currentDateToServer = calendar.get(java.util.Calendar.YEAR)
				+ "-"
				+ ((calendar.get(java.util.Calendar.MONTH) + 1) < 10 ? ("0" + (calendar.get(java.util.Calendar.MONTH) + 1))
						: (calendar.get(java.util.Calendar.MONTH) + 1))
				+ "-"
				+ (calendar.get(java.util.Calendar.DATE) < 10 ? ("0" + calendar.get(java.util.Calendar.DATE)) : calendar.get(java.util.Calendar.DATE));

			dobDateChooser.setText(currentDateToServer);
			mainController.getMainProcess().dialog_layout.addView(dobDateChooser);

		// Replaces the shared date listener so that picks from dialog 12 land in this dialog's
		// date button.
		mainController.getMainProcess().mDateSetListener = new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				final String currentDateToServer = year
						+ "-"
						+ ((monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1))
								: (monthOfYear + 1))
						+ "-"
						+ (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth);

				dobDateChooser.setText(currentDateToServer);

			}
		};
		
		TextView occupationLabel = new TextView(mainController.getMainProcess());
		occupationLabel.setText("Occupation");
		occupationLabel.setTypeface(Alvinex.typefaceRegular,Typeface.BOLD);
		occupationLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		occupationLabel.setLayoutParams(lp);
		final EditText occupation = new EditText(mainController.getMainProcess());
		occupation.setText(tmpPerson!=null?tmpPerson.getOccupation():"");
		occupation.setHint("occupation");
		occupation.setTypeface(Alvinex.typefaceRegular,Typeface.NORMAL);
		occupation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		occupation.setLayoutParams(lp);
		
		TextView addressLabel = new TextView(mainController.getMainProcess());
		addressLabel.setText("Address");
		addressLabel.setTypeface(Alvinex.typefaceRegular,Typeface.BOLD);
		addressLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		addressLabel.setLayoutParams(lp);		
		mainController.getMainProcess().dialog_layout.addView(addressLabel);	
		final EditText address = new EditText(mainController.getMainProcess());
		address.setText(tmpPerson!=null?tmpPerson.getOptionalDetail1():"");
		address.setHint("address");
		address.setTypeface(Alvinex.typefaceRegular,Typeface.NORMAL);
		address.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);					
		address.setLayoutParams(lp);
		mainController.getMainProcess().dialog_layout.addView(address);
		
		TextView fromLabel = new TextView(mainController.getMainProcess());
		fromLabel.setText("Location From");
		fromLabel.setTypeface(Alvinex.typefaceRegular,Typeface.BOLD);
		fromLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		fromLabel.setLayoutParams(lp);
		mainController.getMainProcess().dialog_layout.addView(fromLabel);		 
		ArrayAdapter spinnerAdapter1 = new ArrayAdapter(
				mainController.getMainProcess(), R.layout.customspinner, new String[]{
						tmpPerson!=null?tmpPerson.getAddress()+" (loading other area list ...)":"loading area list.."
				});
		spinnerAdapter1
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Starts with a single placeholder entry until the background load below replaces the
		// adapter.
		final Spinner area = new Spinner(mainController.getMainProcess());
		area.setAdapter(spinnerAdapter1);
		area.setLayoutParams(lp);
		
		// These are the same fields the edit-profile screen uses, so whichever screen loaded last
		// supplies the list its confirm handler resolves.
		areaSelectionList = null;
		areaListRetrieved = null;
		
		// Same load as the edit screen: the keys are copied in Enumeration order and the index of
		// the person's current address is selected, or 0 if none matches. A null list leaves a
		// single entry and null area values.
		new Thread(new Runnable() {
			
			public void run() {
				
				areaListRetrieved = mainController.getMainProcess().usersController.getStaticList(0);
				
				if(areaListRetrieved != null){

					final Enumeration en = areaListRetrieved.keys();

					areaSelectionList = new String[areaListRetrieved.size()]; 
					int i=0,selected=0;
					while(en.hasMoreElements()) {
						areaSelectionList[i] = ((String)en.nextElement());

						if(tmpPerson.getAddress().equals(areaSelectionList[i])){
							selected = i;
						}
						i++;
					}
					
					final int finalSelected = selected;
					
					mainController.getMainProcess().runOnUiThread(new Runnable() {
						
						public void run() {
							ArrayAdapter spinnerAdapter = new ArrayAdapter(
									mainController.getMainProcess(), R.layout.customspinner, areaSelectionList);
							spinnerAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							area.setAdapter(spinnerAdapter);
							
							try{
								if(tmpPerson!=null)area.setSelection(finalSelected);
							}catch(Exception e){}
						}
					});
				}else{
					mainController.getMainProcess().runOnUiThread(new Runnable() {
						
						public void run() {
							ArrayAdapter spinnerAdapter = new ArrayAdapter(
									mainController.getMainProcess(), R.layout.customspinner, new String[]{
											tmpPerson!=null?tmpPerson.getAddress():"can't retrieve area list"
									});
							spinnerAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							area.setAdapter(spinnerAdapter);									
						}
					});
				}
			}
		}).start();
		
		mainController.getMainProcess().dialog_layout.addView(area);
		
		TextView phoneNumberLabel = new TextView(mainController.getMainProcess());
		phoneNumberLabel.setText("Phone Number");
		phoneNumberLabel.setTypeface(Alvinex.typefaceRegular,Typeface.BOLD);
		phoneNumberLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		phoneNumberLabel.setLayoutParams(lp);		
		mainController.getMainProcess().dialog_layout.addView(phoneNumberLabel);
		final EditText phoneNumber = new EditText(mainController.getMainProcess());
		phoneNumber.setText(tmpPerson!=null?tmpPerson.getPhoneNumber():"");
		phoneNumber.setHint("your phone number");
		phoneNumber.setTypeface(Alvinex.typefaceRegular,Typeface.NORMAL);
		phoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);					
		phoneNumber.setLayoutParams(lp);
		mainController.getMainProcess().dialog_layout.addView(phoneNumber);
		
		TextView aboutMeLabel = new TextView(mainController.getMainProcess());
		aboutMeLabel.setText("About Me");
		aboutMeLabel.setTypeface(Alvinex.typefaceRegular,Typeface.BOLD);
		aboutMeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		aboutMeLabel.setLayoutParams(lp);		
		mainController.getMainProcess().dialog_layout.addView(aboutMeLabel);
		final EditText aboutMe = new EditText(mainController.getMainProcess());
		aboutMe.setText(tmpPerson!=null?tmpPerson.getAboutMe():"");
		aboutMe.setHint("about me");
		aboutMe.setTypeface(Alvinex.typefaceRegular,Typeface.NORMAL);
		aboutMe.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);					
		aboutMe.setLayoutParams(lp);
		mainController.getMainProcess().dialog_layout.addView(aboutMe);
		
		TextView passwordLabel = new TextView(mainController.getMainProcess());
		passwordLabel.setText("Change Password");
		passwordLabel.setTypeface(Alvinex.typefaceRegular,Typeface.BOLD);
		passwordLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		passwordLabel.setLayoutParams(lp);
		mainController.getMainProcess().dialog_layout.addView(passwordLabel);
		final EditText password = new EditText(mainController.getMainProcess());
		password.setLayoutParams(lp);
		password.setText("");
		password.setHint("Password");
		// Adding the flags gives the class-text input with the password variation (0x1 + 0x80), so
		// the typed characters are masked.
		password.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
		password.setTypeface(Alvinex.typefaceRegular,Typeface.NORMAL);
		password.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);					
		mainController.getMainProcess().dialog_layout.addView(password);
		
		TextView cpasswordLabel = new TextView(mainController.getMainProcess());
		cpasswordLabel.setText("Confirm Change Password");
		cpasswordLabel.setTypeface(Alvinex.typefaceRegular,Typeface.BOLD);
		cpasswordLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
		cpasswordLabel.setLayoutParams(lp);
		mainController.getMainProcess().dialog_layout.addView(cpasswordLabel);
		final EditText cpassword = new EditText(mainController.getMainProcess());
		cpassword.setLayoutParams(lp);
		cpassword.setText("");
		cpassword.setHint("Confirm Password");
		cpassword.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
		cpassword.setTypeface(Alvinex.typefaceRegular,Typeface.NORMAL);
		cpassword.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);					
		mainController.getMainProcess().dialog_layout.addView(cpassword);
		
		// Only content and the confirm listener are set before dialog 11 is reopened; the title is
		// not assigned here.
		mainController.getMainProcess().dialog_content = "You can update your profile information from entry form below";
		mainController.getMainProcess().dialog_confirm_listener = new DialogInterface.OnClickListener() {
			
			// Runs on confirmation without checking which button was pressed; the area and
			// password rules match the edit screen's Update button.
			public void onClick(DialogInterface dialog, int which) {
				String area_id = null;
				String area_label = null;

				if(areaListRetrieved!=null){
					area_label=(String)area.getSelectedItem();
					area_id=(String)areaListRetrieved.get(area_label);
				}
				
				String finalPassword="";
				if(password.getText().toString().equals(cpassword.getText().toString())){
					finalPassword = password.getText().toString();
				}
				
				// The gender spinner text ("male" or "female") is sent as-is. This call also
				// passes status and the activity's PS value, which the edit screen sends as null.
				mainController.getMainProcess().usersController.updateProfileInfo(
						Alvinex.currentUser.getToken(), 
						name.getText().toString(), 
						dobDateChooser.getText().toString(), 
						(String)gender.getSelectedItem(), 
						occupation.getText().toString(),
						phoneNumber.getText().toString(),
						aboutMe.getText().toString(),
						address.getText().toString(), 
						status.getText().toString(), 
						null, 
						(area_id!=null?area_id:null), 
						area_label,
						finalPassword.trim().equals("")?null:finalPassword.trim(),
						mainController.getMainProcess().PS);
			}
		};
		
		mainController.getMainProcess().removeDialog(11);
		mainController.getMainProcess().showDialog(11);
		
	}
	
	/**
	 * Reuses the current main form when more addresses are being appended and one exists;
	 * otherwise it builds a new address screen with its header, toolbar and an add-address button.
	 */
	public AlvinexScreen getListUserAddressesScreen(boolean moreUserAddress) {

		AlvinexScreen MainFormView = mainController.getMainProcess().getCurrentMainForm();
		if(!moreUserAddress || MainFormView==null){
			MainFormView = new AlvinexScreen(mainController.getMainProcess(),
					false, true, true, false, false, true);
		
			MainFormView.setEventbackhandler(new EventBack() {
				public void eventOccured() {
					// Back clears CURRENT_MAP_STATE to -1 before returning to the order screen, so
					// a later visit does not keep the destination-choosing header.
					mainController.getMainProcess().CURRENT_MAP_STATE = -1;
					mainController.showOrderScreen();

				}
			});
			
			// State 25, set by the cart's order button, titles the list for choosing a delivery
			// destination; every other state shows "Address".
			MainFormView.prepareScreenHeader(mainController.getMainProcess().CURRENT_MAP_STATE == 25?"Choose Destination":"Address");
			
			LinearLayout navToolbar = (LinearLayout) LinearLayout.inflate(mainController.getMainProcess(), R.layout.gilkornavbutton, null);
			
			MainFormView.getNavigationBar().setBackgroundColor(0xff000000);
			MainFormView.getNavigationBar().setPadding(0,0,0,0);
			MainFormView.getNavigationBar().setOrientation(LinearLayout.VERTICAL);
			MainFormView.addViewToNavigationBar(navToolbar);
			
			CustomButton addUserAddressButton = new CustomButton(
					mainController.getMainProcess());
			addUserAddressButton.setCustomSetting(0xffffffff,
					R.drawable.address_corner_button,
					R.drawable.address_corner_button, true);
			addUserAddressButton.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					// Opens the map used to add a new address.
					mainController.showAddUserAddressesMap();
				}
			});
			
			MainFormView.getHeaderActionBar().setVisibility(View.VISIBLE);
			MainFormView.getHeaderActionBar().addView(addUserAddressButton);
		}

		return MainFormView;
	}
	
	/**
	 * Fills targetFieldManager with the current address list through UsersAdapter, with an error
	 * message for an empty list. The supplied click listener reloads the list in place.
	 */
	public void initUserAddressesListScreen(final boolean updateOnNewScreen, final LinearLayout targetFieldManager,
			boolean fromPreviousCache, boolean moreResult) {

		mainAdapter = UsersAdapter.getInstances(
				mainController.getListUserAddress(), mainController
						.getMainProcess());
		String errMsg = "There is no address retrieved from server ! Please add a new address.";

		mainAdapter.initUserAddressesList(targetFieldManager,
				errMsg, mainController.getMainProcess().imgLoaderSlot,
				new View.OnClickListener() {

					public void onClick(View v) {
						// layout stays null, so when updateOnNewScreen is true the reload is given
						// no target layout.
						LinearLayout layout = null;						
						// Removes only the last child, which the reload request replaces; the
						// count check avoids removing from an empty container.
						if (targetFieldManager != null && targetFieldManager.getChildCount() > 0) {
							targetFieldManager.removeViews(
											targetFieldManager.getChildCount() - 1,
											1);
						}

						// The third argument is true when addresses are already loaded and false
						// when the list is empty or null.
						if (mainController.getListUserAddress() != null && mainController.getListUserAddress().size() > 0) {
							mainController.showListUserAddresses(updateOnNewScreen?layout:targetFieldManager,false,true);
						} else {
							mainController.showListUserAddresses(updateOnNewScreen?layout:targetFieldManager,false,false);
						}
					}

				}, fromPreviousCache);

	}
	
	/**
	 * Returns an empty address detail shell; initDetailUserAddressScreen adds the content, and
	 * back returns to the address list.
	 */
	public AlvinexScreen getDetailUserAddressScreen(){
		
		AlvinexScreen MainFormView = new AlvinexScreen(mainController
				.getMainProcess(), false, true, false, false, false, true);
		MainFormView.setEventbackhandler(new EventBack() {
			public void eventOccured() {
				mainController.showListUserAddresses(null,true,false);

			}
		});
		MainFormView.prepareScreenHeader("Address");

		MainFormView.getLinearView().setGravity(Gravity.CENTER_HORIZONTAL);
		
		return MainFormView;
	}
	
	/**
	 * Resolves the index against the controller's address list and delegates to the overload that
	 * takes the address object.
	 */
	public void initDetailUserAddressScreen(AlvinexScreen MainFormView, int userAddressObjectIndex, boolean fromPreviousCache) {
		
		// userAddressObjectIndex must be a valid index into getListUserAddress(). elementAt throws if
		// it is out of range.
		final UserAddresses selectedUserAddress = (UserAddresses)mainController.getListUserAddress().elementAt(userAddressObjectIndex);

		initDetailUserAddressScreen(MainFormView, selectedUserAddress, fromPreviousCache);
		
	}
	
	/**
	 * Renders one saved address. The adapter draws the details, a trash button asks for
	 * confirmation before deleting, and a static map image plus a button to open the full map are
	 * added when the address has coordinates. View changes are posted with runOnUiThread, and a
	 * null address shows only a not-found message.
	 */
	public void initDetailUserAddressScreen(final AlvinexScreen MainFormView, final UserAddresses selectedUserAddress, boolean fromPreviousCache) {

		if (selectedUserAddress != null) {
			mainAdapter = UsersAdapter.getInstances(
					mainController.getListUserAddress(), mainController
							.getMainProcess());
			String errMsg = "Selected address not found !";

			mainAdapter.initUserAddressDetail(MainFormView,
					selectedUserAddress, mainController
							.getMainProcess().imgLoaderSlot,
					errMsg);
			
			final CustomButton deleteAddressButton = new CustomButton(
					mainController.getMainProcess());
			deleteAddressButton.setCustomSetting(0xffffffff,
					R.drawable.trash_corner_button,
					R.drawable.trash_corner_button, true);
			deleteAddressButton.setOnClickListener(new View.OnClickListener() {
	
				public void onClick(View v) {
					// The confirm listener and texts are set on the UI thread just before dialog 1
					// opens, so the dialog uses this address's id.
					mainController.getMainProcess().runOnUiThread(new Runnable() {
						
						public void run() {
							mainController.getMainProcess().dialog_title = "Hapus Alamat";
							mainController.getMainProcess().dialog_content = "Are you sure want to delete this address?";
							
							mainController.getMainProcess().dialog_confirm_listener = new DialogInterface.OnClickListener() {
								
								public void onClick(DialogInterface dialog, int which) {
									mainController.getMainProcess().usersController.deleteUserAddresses(selectedUserAddress.getId());											
								}
							};
							mainController.getMainProcess().removeDialog(1);
							mainController.getMainProcess().showDialog(1);
						}
					});

				}
			});
			
			mainController.getMainProcess().runOnUiThread(new Runnable() {
				
				public void run() {
					// Clearing the header first keeps repeated initialisation from stacking
					// several trash buttons.
					MainFormView.getHeaderActionBar().removeAllViews();
					MainFormView.getHeaderActionBar().setVisibility(View.VISIBLE);
					MainFormView.getHeaderActionBar().addView(deleteAddressButton);
					
					MainFormView.insertExplanationBar(
							mainController.getMainProcess().getString(R.string.label_header_map), 1);
					
					// The map request is half the screen width tall, reduced by 70px on extra-high
					// and 150px on extra-extra-high density. For example, a width of 720 on
					// extra-high density requests 720x290.
					int imgWidth = mainController.getMainProcess().getResources().getDisplayMetrics().widthPixels;
					int imgHeight = imgWidth/2;
					switch (mainController.getMainProcess().getResources().getDisplayMetrics().densityDpi){  
			            case DisplayMetrics.DENSITY_XHIGH:
			            	imgHeight -= 70; 
			                break;  
			            case DisplayMetrics.DENSITY_XXHIGH:  
			            	imgHeight -= 150;  
			                break;
			            default:
			            	break;
					}
										
					// A coordinate of exactly 0 is treated as not set, and the map and map button
					// are added only when both coordinates are non-zero.
					double targetLat = 0;
					if(selectedUserAddress.getPosition().getLatitude()!=0){
						targetLat = selectedUserAddress.getPosition().getLatitude();
					}
					
					double targetLong = 0;
					if(selectedUserAddress.getPosition().getLongitude()!=0){
						targetLong = selectedUserAddress.getPosition().getLongitude();
					}
					
					// The static map request centres on the address at zoom 15 with a blue marker
					// labelled P, at the size computed above.
					String url = "http://maps.google.com/maps/api/staticmap?" +
							"center="+targetLat+","+targetLong+
							"&zoom=15&size="+imgWidth+"x"+imgHeight+"" +
							"&markers=color:blue|label:P|"+targetLat+","+targetLong+
							"&sensor=false";      
					
					ImageView mapContainer = new ImageView(mainController.getMainProcess());
					// The container is always half the width tall; FIT_XY stretches the fetched
					// image to fill it.
					mapContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, imgWidth/2));
					mapContainer.setImageResource(R.drawable.no_image);
					mapContainer.setScaleType(ScaleType.FIT_XY);
					MainFormView.addViewToLinear(mapContainer);									
					
					if(targetLat!=0 && targetLong!=0){
						URL myFileUrl = null;
						try {
							myFileUrl= new URL(url);
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}

						// The map is fetched off the UI thread and set on it.
						final URL mapUrl = myFileUrl;
						// Downloads and decodes the map on a background thread. IOException is
						// only logged, and the connection is disconnected in finally whether or
						// not the download succeeded.
						new Thread(new Runnable() { public void run() {
						HttpURLConnection conn = null;
						try {
							conn = (HttpURLConnection) mapUrl
									.openConnection();
							conn.setDoInput(true);
							conn.connect();
							InputStream is = conn.getInputStream();
							final Bitmap bmImg = BitmapFactory.decodeStream(is);
							is.close();
							mainController.getMainProcess().runOnUiThread(new Runnable() { public void run() {
							mapContainer.setImageBitmap(bmImg);
							}});
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							if (conn != null) conn.disconnect();
						}
						}}).start();
						
						LinearLayout seeOnMapButton = (LinearLayout) LinearLayout.inflate(mainController.getMainProcess(), R.layout.otherlocationbutton, null);

						CustomButton seeOnMapBtn = (CustomButton)seeOnMapButton.findViewById(R.id.otherlocationbutton);
						seeOnMapBtn.setCustomSetting(0x0, R.drawable.look_map_button_hover, 
								R.drawable.look_map_button, true);
						
						seeOnMapBtn.setOnClickListener(
								new View.OnClickListener() {
									
									public void onClick(View v) {
										// Opens the map activity in mode 30 with this address's
										// label, full address, coordinates and place label.
										mainController.getMainProcess().invokeUserAddressesMaps(
												30, 
												selectedUserAddress.getLabel(), 
												selectedUserAddress.getFull_address(),
												selectedUserAddress.getPosition().getLatitude(), 
												selectedUserAddress.getPosition().getLongitude(),
												selectedUserAddress.getPlace_label()
										);
									}
								}
						);
						
						MainFormView.addViewToLinear(seeOnMapButton);
					}
					
				}
			});
		} else {
			// Built on the calling thread and added on the UI thread; its highlight colour has
			// zero alpha.
			final TextView emptyTxt = new TextView(mainController.getMainProcess());
			emptyTxt.setGravity(Gravity.CENTER);
			emptyTxt.setText("Lokasi terkait tidak ada !");
			emptyTxt.setHighlightColor(0x00ffcd20);
			emptyTxt.setTypeface(Alvinex.typefaceRegular,Typeface.ITALIC);
			emptyTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			emptyTxt.setPadding(5, 5, 5, 5);

			mainController.getMainProcess().runOnUiThread(new Runnable() {
				
				public void run() {
					MainFormView.addViewToLinear(emptyTxt);													
				}
			});
		}
	}
	
	/**
	 * Returns an empty delivery-time shell with a black background; initDeliveryTimeScreen adds
	 * the date picker and note field.
	 */
	public AlvinexScreen getDeliveryTimeScreen(){
		
		AlvinexScreen MainFormView = new AlvinexScreen(mainController
				.getMainProcess(), false, true, false, false, false, true);
		MainFormView.setEventbackhandler(new EventBack() {
			public void eventOccured() {
				mainController.showListUserAddresses(null,true,false);

			}
		});
		MainFormView.prepareScreenHeader(mainController.getMainProcess().getString(R.string.label_delivery_time));

		MainFormView.getLinearView().setGravity(Gravity.CENTER_HORIZONTAL);
		MainFormView.getMainView().setBackgroundColor(mainController.getMainProcess().getResources().getColor(R.color.black));
		
		return MainFormView;
	}
	
	/**
	 * Adds the delivery date chooser and note entry on the UI thread. deliveryTime defaults to
	 * today at midnight, a picked date must be later than today, and both the note's keyboard
	 * action and the OK button send the address index, deliveryTime and note to processOrder.
	 */
	public void initDeliveryTimeScreen(final AlvinexScreen MainFormView, final int userAddressObjectIndex) {
		
        final Alvinex alvinex = mainController.getMainProcess();
        
		mainController.getMainProcess().runOnUiThread(new Runnable() {
	
			public void run() {
				LinearLayout deliverytimeContainer = (LinearLayout) LinearLayout.inflate(alvinex, R.layout.deliverytime, null);
				
				TextView deliverytext1 = (TextView)deliverytimeContainer.findViewById(R.id.deliverytext1);
				deliverytext1.setTypeface(Alvinex.typefaceRegular,Typeface.NORMAL);
				
				TextView deliverytext2 = (TextView)deliverytimeContainer.findViewById(R.id.deliverytext2);
				deliverytext2.setTypeface(Alvinex.typefaceRegular,Typeface.NORMAL);
				
				final Button deliveryTimeDateChooser = (Button)deliverytimeContainer.findViewById(R.id.deliverydate);
				deliveryTimeDateChooser.setTypeface(Alvinex.typefaceRegular,Typeface.ITALIC);
				
				// Captured once when the form is built; later date checks compare against this
				// value, not the time of the pick.
				final Calendar cal = Calendar.getInstance();
				String defaultDate = cal.get(Calendar.YEAR)+"-"+((cal.get(Calendar.MONTH) + 1) < 10 ? ("0" + (cal.get(Calendar.MONTH) + 1)) : (cal.get(Calendar.MONTH) + 1))
						+ "-"+ (cal.get(Calendar.DATE) < 10 ? ("0" + cal.get(Calendar.DATE)) : cal.get(Calendar.DATE));
				deliveryTimeDateChooser.setText(defaultDate);
				// Today at midnight is the default until a later date is accepted.
				deliveryTime = defaultDate + " 00:00:00";
				
				mainController.getMainProcess().mDateSetListener = new DatePickerDialog.OnDateSetListener() {
	
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						
						// only dates after today are accepted
						if(year<cal.get(Calendar.YEAR) || (year==cal.get(Calendar.YEAR) && monthOfYear<cal.get(Calendar.MONTH)) || (year==cal.get(Calendar.YEAR) && monthOfYear==cal.get(Calendar.MONTH) && dayOfMonth<=cal.get(Calendar.DATE))){
							Toast.makeText(mainController.getMainProcess(), "Invalid Delivery Time!", Toast.LENGTH_LONG).show();
						}else{
							// The accepted date becomes a midnight timestamp, formatted as
							// yyyy-MM-dd followed by " 00:00:00".
							GregorianCalendar tmpDate = new GregorianCalendar(year, monthOfYear, dayOfMonth);
							tmpDate.set(Calendar.HOUR_OF_DAY, 0);
							deliveryTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(tmpDate.getTime()); 
							
							final String currentDateToServer = year	+ "-"
									+ ((monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1))
											: (monthOfYear + 1)) + "-"
									+ (dayOfMonth < 10 ? ("0" + dayOfMonth) : dayOfMonth);
				
							deliveryTimeDateChooser.setText(currentDateToServer);
						}
	
					}
				};
				
				deliveryTimeDateChooser.setOnClickListener(new View.OnClickListener() {
		
					public void onClick(View v) {
						mainController.getMainProcess().removeDialog(12);
						mainController.getMainProcess().showDialog(12);
					}
				});
				
				MainFormView.addViewToLinear(deliverytimeContainer);
				
				MainFormView.insertExplanationBar("DELIVERY NOTE", 1);
				
				LinearLayout deliverynoteContainer = (LinearLayout) LinearLayout.inflate(alvinex, R.layout.deliverynote, null);
				
				final EditText deliverynote = (EditText)deliverynoteContainer.findViewById(R.id.deliverynote);
				// The keyboard action submits the order in the same way as the OK button and
				// returns true so the action is consumed.
				deliverynote.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						mainController.processOrder(userAddressObjectIndex,deliveryTime,deliverynote.getText().toString());
						return true;
					}
					
				});
				
				CustomButton okButton = (CustomButton)deliverynoteContainer.findViewById(R.id.deliverynoteok);
				okButton.setCustomSetting(0xffffffff,
						R.drawable.button_small_bg_hover,
						R.drawable.button_small_bg, false);
				okButton.setText("OK");
				okButton.setTypeface(Alvinex.typefaceMuseoSlab900, Typeface.NORMAL);
				okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 35);
				
				okButton
				.setOnClickListener(new View.OnClickListener() {
		
					public void onClick(View v) {
						
						// deliveryTime is read at click time, so the latest accepted date is the
						// one sent.
						mainController.processOrder(userAddressObjectIndex,deliveryTime, deliverynote.getText().toString());
						
					}
				});
				
				MainFormView.addViewToLinear(deliverynoteContainer);
				
			}
		});
		
	}
	
	/**
	 * Builds the intro carousel: two full-width images in a HorizontalScrollView, where a fling
	 * turns the page, a released drag snaps to the nearest page, and radio buttons mark the
	 * current page. The get-started button goes to the login screen.
	 */
	public AlvinexScreen getGuiIntroductionScreen() {

		mainController.getMainProcess().gaTracker.sendView("android/user/introductionscreen");
		
		AlvinexScreen MainFormView = new AlvinexScreen(
				mainController.getMainProcess(), false, false, false, true,
				false,false);
		
		MainFormView.setEventbackhandler(new EventBack() {
			public void eventOccured() {
				mainController.getMainProcess().onBackPressed();

			}
		});

		// The display width is the width of one page, and it is used to size each image and to
		// compute scroll targets.
		widthScreen = mainController.getMainProcess().getWindowManager().getDefaultDisplay().getWidth(); // get device screen width

		
		View mainView = mainController.getMainProcess().getLayoutInflater().inflate(R.layout.introduction_layout,null);
		final HorizontalScrollView customGallery = (HorizontalScrollView)mainView.findViewById(R.id.customgallery);
		// A local LinearLayout that hides the imageContainer field within this method.
		final LinearLayout imageContainer = (LinearLayout)mainView.findViewById(R.id.imagecontainer);
		final RadioGroup radiobuttoncontainer = (RadioGroup)mainView.findViewById(R.id.radiobuttoncontainer);
		
		// The gesture wiring and images are added inside runOnUiThread; on the UI thread this runs
		// before the screen is returned.
		mainController.getMainProcess().runOnUiThread(new Runnable() {
			
			public void run() {
				class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							float velocityY) {

						boolean swiped = false;
						try {
							
							// A fling to the left (start x greater than end x) moves forward,
							// capped at the last page, and a fling to the right moves back,
							// floored at 0. The scroll target is page times width, so page 1 on a
							// 720px screen scrolls to 720.
							if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) { 
								mActiveFeature = (mActiveFeature < (totalImage - 1))? mActiveFeature + 1:(totalImage-1);      
								customGallery.smoothScrollTo(mActiveFeature*widthScreen, 0);
								swiped = true;
							} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {  
								mActiveFeature = (mActiveFeature > 0)? mActiveFeature - 1:0;          
								customGallery.smoothScrollTo(mActiveFeature*widthScreen, 0);
								swiped = true;
							}
								   
							// Page 0 checks radio1 and every other page checks radio2, which
							// matches the two pages.
							if (swiped) {
								selectedImage = mActiveFeature;
								if (selectedImage==0){
									radiobuttoncontainer.check(R.id.radio1);
								}else {
									radiobuttoncontainer.check(R.id.radio2);
								}
									
							}
						} catch (Exception e) { 
						   // Any exception during a fling is logged and reported as not handled.
						   Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
						   return false;
						}
						return true;
					}
				}
				
				mGestureDetector = new GestureDetector(mainController.getMainProcess(), new MyGestureDetector());
		
				customGallery.setOnTouchListener(new View.OnTouchListener() {
					
					public boolean onTouch(View v, MotionEvent event) {
						// A handled fling consumes the event before the snap logic runs.
						if (mGestureDetector.onTouchEvent(event)) {
						 	  return true;
						   }
					
						// snap to the nearest page when the touch ends
						if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
							int scrollX = customGallery.getScrollX(); 
							int featureWidth = v.getMeasuredWidth();
							if (featureWidth != 0){
								// Rounds to the nearest page with integer division. For example,
								// with a width of 720, scrollX 400 gives (400+360)/720 = 1, while
								// 300 gives 660/720 = 0. A zero measured width keeps the previous
								// page.
								mActiveFeature = ((scrollX + (featureWidth/2))/featureWidth);
							}
								int scrollTo = mActiveFeature*featureWidth;
							customGallery.smoothScrollTo(scrollTo, 0);
							
							return true;
						}
				
						return false;
					}
				});
				
		/********* Showing Scrolling Featured images  *******/
				ImageView introImage1 = new ImageView(mainController.getMainProcess());
				BitmapDrawable introDrawable = (BitmapDrawable)mainController.getMainProcess().getResources().getDrawable(R.drawable.intro_page1);
				
				int i = (introDrawable.getBitmap().getWidth()*introDrawable.getBitmap().getHeight())/widthScreen;
				 // Each image is exactly one screen wide, so one page equals one scroll step;
				 // CENTER_CROP fills that width without distortion.
				 introImage1.setLayoutParams(new RelativeLayout.LayoutParams( widthScreen, ViewGroup.LayoutParams.WRAP_CONTENT));
				 introImage1.setScaleType(ScaleType.CENTER_CROP);
				 introImage1.setImageResource(R.drawable.intro_page1);
				 imageContainer.addView(introImage1);
				 
	        	BitmapDrawable drawable = (BitmapDrawable)mainController.getMainProcess().getResources().getDrawable(R.drawable.intro_page2);
	        	
				ImageView introImage2 = new ImageView(mainController.getMainProcess());
				introImage2.setLayoutParams(new RelativeLayout.LayoutParams( widthScreen, ViewGroup.LayoutParams.WRAP_CONTENT));
				introImage2.setScaleType(ScaleType.CENTER_CROP);
				introImage2.setImageResource(R.drawable.intro_page2);
	            imageContainer.addView(introImage2);
			}
		});
		
		View btnGetStarted=mainView.findViewById(R.id.getstartedbutton);

		// Leaves the intro for the login choice screen.
		btnGetStarted.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				mainController.showLoginScreen();
			}
		});
		
		MainFormView.addViewToLinear(mainView);
		return MainFormView;
	}
	
	
	/**
	 * Builds the login choice screen. A 4:3 header cycles two images, and buttons start Twitter
	 * login, Facebook login, registration or email login.
	 */
	public AlvinexScreen getGuiLogin() {
		
		mainController.getMainProcess().gaTracker.sendView("android/user/login");
		
		AlvinexScreen MainFormView = new AlvinexScreen(
				mainController.getMainProcess(), false, true, false, true,
				false,false);
		MainFormView.setEventbackhandler(new EventBack() {
			public void eventOccured() {
				mainController.getMainProcess().onBackPressed();
			}
		});
		
		MainFormView.getMainView().setBackgroundColor(mainController.getMainProcess().getResources().getColor(R.color.white));
		
		View mainLinear = mainController.getMainProcess().getLayoutInflater().inflate(R.layout.loginscreen, null);
		TextView logintexttitle = (TextView) mainLinear.findViewById(R.id.logintexttitle);
		logintexttitle.setTypeface(Alvinex.typefaceGothamLight);

		TextView logintextsubtitle = (TextView) mainLinear.findViewById(R.id.logintextsubtitle);
		logintextsubtitle.setTypeface(Alvinex.typefaceGothamLight);
		
		widthScreen = mainController.getMainProcess().getWindowManager().getDefaultDisplay().getWidth();
		// The header is 4:3 at full width; for example, a width of 720 gives a height of 540.
		int heightScreen = (widthScreen * 3)/4 ;
		FrameLayout mHeader = (FrameLayout)mainLinear.findViewById(R.id.header);
		mHeader.setLayoutParams(new LinearLayout.LayoutParams(widthScreen, heightScreen));
		
		KenBurnsView mHeaderPicture = (KenBurnsView) mainLinear.findViewById(R.id.header_picture);
		mHeaderPicture.setResourceIds(R.drawable.login_image1, R.drawable.login_image2);
		
		//login button

		ImageView loginTWbutton = (ImageView) mainLinear.findViewById(R.id.twbutton);
		loginTWbutton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {

				mainController.getMainProcess().gaTracker.sendEvent("button", "pressed", "loginTwitter", 0L);
			
					// The Twitter flag is set before refreshAccessToken starts the flow, so the
					// activity can tell which login is in progress when it returns.
					mainController.getMainProcess().twitterLoginProcess = true;
					mainController.getMainProcess().twitterConnect.refreshAccessToken(null, null, null);									
			}
		});
		
		ImageView loginFBbutton = (ImageView) mainLinear.findViewById(R.id.fbbutton);
		loginFBbutton.setOnClickListener(new View.OnClickListener(){
					
			public void onClick(View v) {
				
				mainController.getMainProcess().gaTracker.sendEvent("button", "pressed", "loginFacebook", 0L);
				
				// The Facebook flag is set first, and each tap creates a new FacebookInterface
				// before login is called.
				mainController.getMainProcess().fbLoginProcess = true;
				mainController.getMainProcess().facebookConnect = new FacebookInterface(
						mainController.getMainProcess());
				mainController.getMainProcess().facebookConnect.login(null, null,
						null);
			}
		});
				
		ImageView registerBtn = (ImageView) mainLinear.findViewById(R.id.registerbutton);
		registerBtn.setOnClickListener(new View.OnClickListener() {
						
			public void onClick(View v) {

				mainController.getMainProcess().gaTracker.sendEvent("button", "pressed", "register", 0L);
				// Opens a fresh registration form: no cached values, third-party mode 0, and no
				// preset mail or password.
				mainController.showRegisterScreen(false,0,null,null);
			}
		});
						
		ImageView loginButton = (ImageView) mainLinear.findViewById(R.id.loginbutton);
		loginButton.setOnClickListener(new View.OnClickListener() {
								
			public void onClick(View v) {

				mainController.getMainProcess().gaTracker.sendEvent("button", "pressed", "loginEmail", 0L);
				mainController.showStandardLoginScreen();
			}
		});
		MainFormView.addViewToLinear(mainLinear);
		
		return MainFormView;
	}	
	
	/**
	 * Builds the contact screen. Buttons open the Facebook page and the Twitter profile in their
	 * apps with a browser fallback, open the website, go to the feedback form, or call the venue.
	 */
	public AlvinexScreen getGuiReachusScreen() {
		
		mainController.getMainProcess().gaTracker.sendView("android/user/reachus");
		
		AlvinexScreen MainFormView = new AlvinexScreen(
				mainController.getMainProcess(), false, false, false, false,
				false,false);
		
		MainFormView.setEventbackhandler(new EventBack() {
			public void eventOccured() {
				mainController.getMainProcess().onBackPressed();

			}
		});
		
		MainFormView.prepareScreenHeader(mainController.getMainProcess().getString(R.string.label_dashboard_menu_delivery));
		
		View mainLinear = mainController.getMainProcess().getLayoutInflater().inflate(R.layout.reachus_layout, null);
		
		mainLinear.findViewById(R.id.reachus_fb).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				mainController.getMainProcess().gaTracker.sendEvent("button", "pressed", "reachusFacebook", 0L);
				
				// The app-specific link is tried first; if startActivity throws, the same page is
				// opened as a web link instead.
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1234567890"));
					mainController.getMainProcess().startActivity(intent);
				}catch(Exception e){
					mainController.getMainProcess()
					.startActivity(
							new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://www.facebook.com/ExampleMall")));
				}
			}
		});
		
		mainLinear.findViewById(R.id.reachus_tw).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				mainController.getMainProcess().gaTracker.sendEvent("button", "pressed", "reachusTwitter", 0L);
				
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=1234567890"));
					mainController.getMainProcess().startActivity(intent);
				}catch(Exception e){
					mainController.getMainProcess()
					.startActivity(
							new Intent(
									Intent.ACTION_VIEW,
									Uri.parse("https://twitter.com/#!/examplemall")));
				}
				
			}
		});
		
		mainLinear.findViewById(R.id.reachus_website).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mainController.getMainProcess().gaTracker.sendEvent("button", "pressed", "reachusWebsite", 0L);
				
				// A failure to open the website is ignored, with no message shown.
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.mall.example"));
					mainController.getMainProcess().startActivity(intent);
				}catch(Exception e){}
				
			}
		});
	
		mainLinear.findViewById(R.id.reachus_email).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Goes to the feedback form; unlike the other buttons, this one sends no tracking
				// event.
				mainController.showFeedbackScreen();
				
			}
		});
		
		mainLinear.findViewById(R.id.reachus_call).setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v) {
				
				mainController.getMainProcess().gaTracker.sendEvent("button", "pressed", "reachusCall", 0L);
				
				// Same direct-call pattern as the delivery screen: a failure shows dialog 0 with
				// the dialer error text.
				try {
					Intent addToPhoneBook = new Intent(
							Intent.ACTION_CALL,
							Uri.parse("tel:(021) 55500000"));
					mainController.getMainProcess().startActivity(
							addToPhoneBook);
				} catch (Exception e) {
					mainController.getMainProcess().dialog_title = mainController.getMainProcess().getString(
							R.string.app_name)
							+ " | Phone Call";
					mainController.getMainProcess().dialog_content = "Can't get phone dialer instance !";
					mainController.getMainProcess().removeDialog(0);
					mainController.getMainProcess().showDialog(0);
				}
			}
		});
		
		MainFormView.addViewToLinear(mainLinear);
		
		return MainFormView;
	}
	
	/**
	 * Builds the settings screen: a profile row with the user's name and avatar, plus menu entries
	 * for feedback, rating the app, privacy policy, about and log out. It needs a logged-in user.
	 */
	public AlvinexScreen getGuiSettingScreen() {
		
		mainController.getMainProcess().gaTracker.sendView("android/user/settings");
		
		AlvinexScreen MainFormView = new AlvinexScreen(
				mainController.getMainProcess(), false, true, false, false,
				false,false);
		
		MainFormView.setEventbackhandler(new EventBack() {
			public void eventOccured() {
				mainController.getMainProcess().onBackPressed();

			}
		});

		MainFormView.prepareScreenHeader(mainController.getMainProcess().getString(R.string.label_dashboard_menu_settings));
		
		MainFormView.getMainView().setBackgroundColor(mainController.getMainProcess().getResources().getColor(R.color.white));
		MainFormView.insertExplanationBar("MY PROFILE", 0);
		
		View profileView = mainController.getMainProcess().getLayoutInflater().inflate(R.layout.gilkorheadbutton, null);
		
		// Opens the full profile of the logged-in user.
		profileView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mainController.showProfile(false,Alvinex.currentUser.getId());	
			}
		});
		
		final ImageView avatarPic = (ImageView)profileView.findViewById(R.id.menulogo);
		// The default avatar shows until a cached or downloaded picture replaces it.
		avatarPic.setImageResource(R.drawable.avatar);
		
		TextView menuLabel = (TextView)profileView.findViewById(R.id.menutitle);
		// This screen requires a logged-in user, because Alvinex.currentUser is used without a null
		// check.
		menuLabel.setText(Alvinex.currentUser.getName());
		menuLabel.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
		
		if(Alvinex.currentUser.getProfilePicImg()!=null){
			avatarPic.setImageDrawable(Alvinex.currentUser.getProfilePicImg());
		}else{
			// The id is captured so the retry loop below stops if a different user logs in while
			// it runs.
			final int currentUserId = Alvinex.currentUser.getId();
			new Thread(new Runnable() {
				
				public void run() {
					try{
						if(!Alvinex.currentUser.getProfilePicUrl().trim().equals("")){
							// up to 5 attempts while the same user stays logged in
							int i=0;
							// Responses of 20 bytes or fewer are ignored, and the loop sleeps 100
							// ms between attempts.
							while(Alvinex.currentUser.getProfilePicImg()==null && currentUserId==Alvinex.currentUser.getId() && (i++<5)){						
								byte[] avatarPic = ServerConnection.getResponse(ServerConnection.makeConnection(Alvinex.currentUser.getProfilePicUrl().trim(), null));
								if(avatarPic!=null && avatarPic.length>20){
									Alvinex.currentUser.setProfilePicImg(new BitmapDrawable(BitmapFactory.decodeByteArray(avatarPic, 0, avatarPic.length)));					
								}
								Thread.sleep(100);
							}
						}
						// The picture is posted to the UI thread only if one is now cached; any
						// exception, including an interrupted sleep, is swallowed and leaves the
						// default avatar.
						if(Alvinex.currentUser.getProfilePicImg()!=null){
							mainController.getMainProcess().runOnUiThread(new Runnable() {
								
								public void run() {
									avatarPic.setImageDrawable(Alvinex.currentUser.getProfilePicImg());
								}
							});
						}
					}catch(Exception e){}
				}
			}).start();					
			
		}
		
		// 20dp side margins are converted to pixels for the profile row.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = Extension.convertDipToPx(mainController.getMainProcess(), 20);
		lp.rightMargin = Extension.convertDipToPx(mainController.getMainProcess(), 20);
		
		MainFormView.addViewToLinear(profileView, lp);
		MainFormView.insertExplanationBar("OTHERS", 0);
		MainFormView.insertSimpleMenuButton("Feedback", R.drawable.right_arrow_state, new View.OnClickListener() {
			
			public void onClick(View v) {
				
				mainController.getMainProcess().gaTracker.sendEvent("button", "pressed", "feedback", 0L);
				mainController.showFeedbackScreen();
				
			}
		});
		
		MainFormView.insertSimpleMenuButton("Rate this app", R. drawable.right_arrow_state, new View.OnClickListener() {
			
			public void onClick(View v) {
				
				mainController.getMainProcess().gaTracker.sendEvent("button", "pressed", "ratethisapp", 0L);
				
				// The market URI is built from this package's name. If no activity can handle it,
				// ActivityNotFoundException is caught and a toast is shown.
				Uri uri = Uri.parse("market://details?id=" + mainController.getMainProcess().getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					mainController.getMainProcess().startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(mainController.getMainProcess(), "Couldn't launch Google Playstore !",	Toast.LENGTH_LONG).show();
				}
			}
		});
		MainFormView.insertSimpleMenuButton("Privacy Policy", R. drawable.right_arrow_state, new View.OnClickListener() {

			
			public void onClick(View v) {
				
				mainController.getMainProcess().gaTracker.sendEvent("button", "pressed", "privacypolicy", 0L);
				mainController.showPrivacyPolicyScreen();
			}
		});
		MainFormView.insertSimpleMenuButton("About Application", R. drawable.right_arrow_state, new View.OnClickListener() {

			
			public void onClick(View v) {
				
				mainController.getMainProcess().gaTracker.sendEvent("button", "pressed", "about", 0L);
				mainController.getMainProcess().showAboutDialog();
			}
		});
		MainFormView.insertSimpleMenuButton("Log Out", R. drawable.right_arrow_state, new View.OnClickListener() {

			
			public void onClick(View v) {
				
				mainController.getMainProcess().gaTracker.sendEvent("button", "pressed", "logout", 0L);
				// Logging out is handed entirely to the controller after the tracking event is
				// sent.
				mainController.logoutUser();
			}
		});
		
		return MainFormView;
	}
	
}
