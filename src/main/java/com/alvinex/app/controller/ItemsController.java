/*
 * Fetches and shows item lists, single-item details, related items, restaurant and menu lists and
 * a letter-indexed directory, and also keeps an in-memory cart and sends likes, favourites,
 * check-ins and shares. Every server call is an anonymous AlvinexServerAction: prepareDataBody
 * fills GA_serverResponse with the reply from an AlvinexAPI method, processDataBody parses the
 * JSON into Items objects held in fields of this controller, and updateUIBody removes loading
 * views and shows results or a dialog through the main process's runOnUiThread. The item lists,
 * their id crosscheck tables, paging offsets, filters and cart live in this controller, which is
 * passed to each new ItemsScreen it builds. Several methods write internal_state and
 * previous_state on the main process, and later calls choose screen transitions by comparing those
 * values, so the order of screen changes matters.
 */
package com.alvinex.app.controller;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvinex.android.customui.CustomButton;
import com.alvinex.android.fb.FacebookInterface;
import com.alvinex.android.util.Extension;
import com.alvinex.android.util.ServerConnection;
import com.alvinex.app.model.CoreModel;
import com.alvinex.app.model.Events;
import com.alvinex.app.model.Items;
import com.alvinex.app.model.Places;
import com.alvinex.app.platform.AlvinexAPI;
import com.alvinex.app.platform.AlvinexServerAction;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;
import com.alvinex.app.ui.AlvinexScreen;
import com.alvinex.app.view.ItemsScreen;
import com.alvinex.app.view.adapter.ItemsAdapter;
import com.alvinex.customjson.JSONObjectSafe;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemsController
{
    /**
     * Main process that owns the dialogs, UI thread, state numbers, location, local database and
     * the slot for the running major server action; every method here reads or writes it.
     */
    private Alvinex mainProcess;
    /**
     * Most show methods replace this with a fresh ItemsScreen. The anonymous callbacks read the
     * field when they run, not a copy taken when they were created.
     */
    private ItemsScreen screen;
    /**
     * Main item list in the order the server returned it. A fresh list request sets it to null and
     * processDataBody in showListItems refills it; a "more results" request appends to it.
     * showItemsShareScreen reads it by index.
     */
    public Vector listItems;
    public Hashtable typeList = null, catList = null;
    /**
     * Maps each item id string from the server to "OK". An item is added to listItems only when
     * its id is not yet a key, so an id that shows up again on a later page is dropped and the
     * first copy is kept.
     */
    private Hashtable listItemsCrosscheck;
    /**
     * A value of -1 means no filter or default sort. Each list call overwrites all three before
     * its request is built, and the request reads the fields, not the call's arguments.
     */
    public int currentSortBy = -1, currentType = -1, currentCategory = -1;
    /**
     * currentItemsNavigation is the list mode (0 top, 1 all, 2 favourites). currentNbItemsView is
     * the offset sent with list requests and is reset to 0 for a fresh list. currentSelectedItems
     * is read as an index into listItems, while showRestaurantDetail stores an item id in it.
     */
    public int currentItemsNavigation = 0, currentNbItemsView = 0, currentSelectedItems = 0;
    /**
     * Item loaded by showRelatedItemsDetail. When that method is called with fromPreviousCache and
     * this is not null, it is shown again without a new request.
     */
    public Items currentItemsObject = null;
    /**
     * Set to true by showRelatedItemsDetail and public, so that screens can see the detail came
     * from a related-items view.
     */
    public boolean isShowingRelatedItemsObject = false;
    /**
     * Both tables use the key "#" + item id. itemsCart holds the Items object and itemsCartQty
     * holds the quantity as a decimal string, for example "#12" mapped to "3".
     */
    private Hashtable itemsCart = null, itemsCartQty = null;
    /**
     * internal_state as it was just before a detail screen moved the main process to state 7. It
     * starts at 5 and is overwritten only when a detail is opened from a state other than 7.
     */
    private int itemsDetailPreviousValidState = 5; 
    /**
     * Id of the Items object last passed to showRestaurant when it opened a new screen.
     */
    public int currentMainCategory;
    /**
     * True while a social share runs. Cancelling the progress dialog clears it, and each callback
     * of the share checks it first, so a cancelled share shows nothing more.
     */
    private boolean sharingItemsProcess = false; 
    
    /**
     * Offset sent with related-item requests. It is reset to 0 when a fresh related list is
     * fetched.
     */
    public int currentNbRelatedItemsView = 0; 
    /**
     * Related items and their id crosscheck, filled by showRelatedItems and showRestaurant with
     * the same duplicate rule as listItems. Both are set to null when a fresh, non-cached request
     * starts.
     */
    private Vector listRelatedItems = null;
    private Hashtable listRelatedItemsCrosscheck = null;
    /**
     * Related-item type from the last call. The retry listeners pass it back so a retry asks for
     * the same type.
     */
    private int currentRelatedItemsType = 0; 
    
    /**
     * Creates the cart tables up front, so the cart methods work before any list is loaded. The
     * list fields stay null until the first fetch.
     */
    public ItemsController(Alvinex _mainProcess){
        this.mainProcess = _mainProcess;
        itemsCart = new Hashtable();
        itemsCartQty = new Hashtable(); 
    }
    
    /**
     * Getters and setters pass the live objects, not copies, so a caller that changes them changes
     * this controller's state.
     */
    public Vector getListItems() { return listItems; }
    public Hashtable getListItemsCrosscheck() { return listItemsCrosscheck; }
    public Alvinex getMainProcess() { return this.mainProcess; }       
    
    public void setListItems(Vector _listItems) { listItems =_listItems; }
    public void setListItemsCrosscheck(Hashtable _listItemsCrosscheck) { listItemsCrosscheck = _listItemsCrosscheck; }
    
    /**
     * Hands out the live cart tables. A change made through them skips the rules that
     * updateItemsCart keeps.
     */
    public Hashtable getItemsCart(){ return this.itemsCart; }
    public Hashtable getItemsCartQty(){ return this.itemsCartQty; }
    
    /**
     * Sets an item's cart quantity. Worked cases for id 12: not yet in the cart with qty 3 adds
     * both "#12" entries; already in the cart with qty 5 replaces "3" with "5"; qty 0 removes both
     * entries. A negative qty changes nothing, and so does qty 0 for an item that is not in the
     * cart. A null item is ignored.
     */
    public void updateItemsCart(Items _items, int qty)
    {
        if ((itemsCart != null) && (itemsCartQty != null) && (_items != null))
        {
            // Whether the item is in the cart is decided by itemsCart alone. The quantity table is
            // expected to hold the same keys, which holds while changes go only through this
            // method.
            Items tmpItem = (Items)itemsCart.get("#" + _items.getId());
            
            if ( tmpItem != null ){
                if ( qty > 0 ){
                    itemsCartQty.remove("#" + _items.getId());
                    itemsCartQty.put("#" + _items.getId(), ""+qty);
                }
                else if ( qty == 0 ){
                    itemsCartQty.remove("#" + _items.getId());
                    itemsCart.remove("#" + _items.getId());
                }
            }
            else{
                // Only a positive quantity creates a new cart entry.
                if ( qty > 0 ){
                    itemsCart.put("#" + _items.getId(), _items);
                    itemsCartQty.put("#" + _items.getId(), ""+qty);
                }
            }
        }        
    }
    
    /**
     * Returns the cart entry stored under "#" + id, or null when the id is not in the cart.
     */
    public Items getCartItem(int id){
        if ( itemsCart != null )
        {
            Items items = (Items)itemsCart.get("#" + id);
            
            if ( items != null ) return items;
            else return null;            
        }
        
        return null; 
    }
    
    /**
     * For an id with no quantity, get returns null and Integer.parseInt(null) throws
     * NumberFormatException. The empty catch leaves -1 in that case, which is then reported as 0,
     * so an absent item reads as quantity 0. An item stored as "3" returns 3.
     */
    public int getCartItemQty(int id){
        if ( itemsCartQty != null ){
            int tmpItemQty = -1; 
            try{ tmpItemQty = Integer.parseInt((String)itemsCartQty.get("#" + id)); }
            catch(Exception ex){ }
            
            if ( tmpItemQty != -1 ) return tmpItemQty;
            else return 0; 
        }
        
        return 0; 
    }
    
    /**
     * Empties both tables together so the keys stay paired.
     */
    public void clearItemsCart()
    {
        if ( itemsCart != null ) itemsCart.clear();
        if ( itemsCartQty != null ) itemsCartQty.clear();
    }
    
    /**
     * Needs listItems to be loaded and currentSelectedItems to be a valid index; otherwise
     * elementAt throws. The share mode is passed on to the screen builder.
     */
    public void showItemsShareScreen(int shareMode)
    {
        // A fresh ItemsScreen is built for each share screen, and the selected item is resolved
        // from the list at call time.
        this.screen = new ItemsScreen(this);
        Items item = (Items)listItems.elementAt(currentSelectedItems);
        
        this.mainProcess.showNextForm(this.screen.getShareScreen(shareMode, item), 
                                      1, 
                                      2);            
    }
    
    /**
     * Builds the comment screen for the given item id on a fresh ItemsScreen and shows it with the
     * same transition arguments as the share screen.
     */
    public void showCommentScreen (int itemId) {
        this.screen = new ItemsScreen (this);
        
        this.mainProcess.showNextForm(this.screen.getCommentScreen(itemId), 
                                      1, 
                                      2);
    }
    
    /**
     * Loads a page of the main list in mode 0 (top), 1 (all) or 2 (favourites). A null
     * targetFieldManager opens a new list screen; otherwise the results go into that layout on the
     * current form. fromPreviousCache skips both the request and the parsing and shows listItems
     * again, moreResult appends the next page, and with both false the list is rebuilt from offset
     * 0.
     */
    public void showListItems(final LinearLayout targetFieldManager,
                     final int modeNavigation, 
                     final int filterType, final int filterCat, 
                     final boolean fromPreviousCache, 
                     final boolean moreResult, 
                     final int sortBy)
    {
        this.screen = new ItemsScreen(this);
        this.currentSortBy = sortBy;
        this.currentType = filterType;
        this.currentCategory = filterCat;
        
        // Only a fresh load drops the old list. Cached and appending calls keep it, so the
        // crosscheck still filters out ids that are already shown.
        if ( (!moreResult) && (!fromPreviousCache) ){
           listItems = null;
        }
        
        AlvinexScreen tmpScreen = null;
        
        // A full-screen load records the state change, stores the navigation mode and cancels any
        // running major action before building the new list screen. A load into an existing layout
        // leaves all of these unchanged.
        if (targetFieldManager == null)
        {
            // previous_state must be saved before internal_state is set to 5, because the
            // transition choice below reads it.
            mainProcess.previous_state = mainProcess.internal_state; 
            mainProcess.internal_state = 5;           
            this.currentItemsNavigation = modeNavigation;
            
            if ( mainProcess.currentMajorAlvinexServerAction != null )
                mainProcess.currentMajorAlvinexServerAction.cancelCurrentAction();            
            tmpScreen = this.screen.getListScreen(this.currentItemsNavigation, moreResult);
        }
        else tmpScreen = mainProcess.getCurrentMainForm(); 
        
        // Copied into final locals so the anonymous action and its runnables can use them.
        final AlvinexScreen finalAlvinexScreen = tmpScreen;
        
        final LinearLayout linearArea;
        // Results go into the new screen's linear view, or into the layout the caller passed in.
        if (targetFieldManager == null) linearArea = finalAlvinexScreen.getLinearView();
        else linearArea = targetFieldManager; 
        
        // The loading animation and text are added to the target area now; the mode 1 branch of
        // updateUIBody removes them.
        final LinearLayout waitingAnimation = AlvinexScreen.generateWaitingAnimation(this.mainProcess, linearArea, 0);
        final TextView waitingTxt = AlvinexScreen.generateWatingText(this.mainProcess, "Loading, please wait ...", linearArea, 0);
        
        // Only a fresh full-screen load shows a new form. The last argument is 3 when
        // previous_state is 8, 5, 11, 25, 23 or 18, and 1 otherwise; for example, reloading from
        // the list itself (state 5) gives 3.
        if ( ((moreResult == false) && (targetFieldManager == null)) )
            mainProcess.showNextForm(finalAlvinexScreen, 0,
                    (((mainProcess.previous_state == 8) ||
                        (mainProcess.previous_state == 5) ||
                        (mainProcess.previous_state == 11) ||
                        (mainProcess.previous_state == 25) ||
                        (mainProcess.previous_state == 23) ||
                        (mainProcess.previous_state == 18))?
                            3 : 1));
        else waitingTxt.requestFocus();         
        
        final AlvinexServerAction obj = new AlvinexServerAction()
        {
            // Only delegates to the base action. showListItems stores this action as the main
            // process's major action when it opens a full screen, and later full-screen loads call
            // this method through that slot.
            public void cancelCurrentAction ()
            {
                super.cancelCurrentAction();
            }
            
            // Builds no request when fromPreviousCache is set. Otherwise it sends the stored type,
            // category, location, offset, page size Alvinex.nbObjectListInterval, sort and the two
            // main-process flags.
            protected void prepareDataBody(ServerConnection conn) 
            {
                if (fromPreviousCache == false)
                {
                    if (moreResult == false) currentNbItemsView = 0; 
    
                    // The reply starts as an empty string, so a modeNavigation other than 0, 1 or
                    // 2 leaves "" rather than null.
                    GA_serverResponse = new String[1];
                    GA_serverResponse[0] = ""; 
                    
                    switch (modeNavigation)
                    {                
                    case 0: // top items
                        // Top items request; modes 1 and 2 below take the same arguments in the
                        // same order.
                        GA_serverResponse[0] = (new AlvinexAPI(conn, "http://server.example")).itemsTop(Alvinex.currentUser.getToken(), 
                                                                                                currentType, 
                                                                                                currentCategory, 
                                                                                                mainProcess.latitude, 
                                                                                                mainProcess.longitude, 
                                                                                                currentNbItemsView, 
                                                                                                Alvinex.nbObjectListInterval, 
                                                                                                currentSortBy,
                                                                                                mainProcess.forceNearbyLocation, 
                                                                                                mainProcess.forceItemsDescription);
                        break;
                    case 1: // all items
                        GA_serverResponse[0] = (new AlvinexAPI(conn, "http://server.example")).itemsAll(Alvinex.currentUser.getToken(), 
                                                                                                currentType, 
                                                                                                currentCategory, 
                                                                                                mainProcess.latitude, 
                                                                                                mainProcess.longitude,
                                                                                                currentNbItemsView, 
                                                                                                Alvinex.nbObjectListInterval, 
                                                                                                currentSortBy,
                                                                                                mainProcess.forceNearbyLocation, 
                                                                                                mainProcess.forceItemsDescription);
                        break;
                    case 2: // favourite items
                        GA_serverResponse[0] = (new AlvinexAPI(conn, "http://server.example")).itemsFavorites(Alvinex.currentUser.getToken(), 
                                                                                                      currentType, 
                                                                                                      currentCategory, 
                                                                                                      mainProcess.latitude, 
                                                                                                      mainProcess.longitude, 
                                                                                                      currentNbItemsView, 
                                                                                                      Alvinex.nbObjectListInterval, 
                                                                                                      currentSortBy,
                                                                                                      mainProcess.forceNearbyLocation, 
                                                                                                      mainProcess.forceItemsDescription);
                        break;
                    }
                }
            }
    
            // Parses the reply only for non-cached loads. Only a status of "20" is used; the
            // "items" array is turned into Items objects and appended to listItems, skipping ids
            // already in the crosscheck.
            protected void processDataBody(String[] responseFromServer) 
            {
                if (fromPreviousCache == false) 
                {
                    try
                    {
                        JSONObjectSafe responseJSON = new JSONObjectSafe (responseFromServer[0]);
                        
                        if (responseJSON.getString("status").trim().equals("20"))
                        {
                            JSONArray array = responseJSON.getJSONArray("items");
            
                            if ( array != null )
                            {
                                // A fresh load starts a new vector sized to this page and a new
                                // crosscheck. Appending expects both to exist from an earlier
                                // load.
                                if (moreResult == false)
                                {
                                    listItems = new Vector (array.length()); 
                                    listItemsCrosscheck = new Hashtable(); 
                                }
                                
                                for (int i = 0; i < array.length(); i++)
                                {
                                    JSONObjectSafe obj = new JSONObjectSafe(array.getJSONObject(i));
                                    // The category name stays "" unless one of the item's
                                    // categories has an id equal to currentCategory. For example,
                                    // with currentCategory 4 and categories
                                    // [{"id":"4","name":"Food"}] it becomes "Food"; if several
                                    // match, the last one wins.
                                    String category = ""; 
                                    
                                    // The categories array is read only when the key is present
                                    // and not an empty string.
                                    if ((obj.has("categories") == true) && 
                                        (obj.getString("categories").equals("") == false))
                                    {
                                        JSONArray categories = obj.getJSONArray("categories");
                                        JSONObjectSafe cat; 
                                        
                                        for (int j = 0; j < categories.length(); j++){                                        
                                            cat = new JSONObjectSafe(categories.getJSONObject(j)); 
                                            
                                            if ( cat.getString("id").equals("" + currentCategory) )
                                            {
                                                category = cat.getString("name");
                                            }
                                        }
                                    }                                    
                                    
                                    WindowManager wm = (WindowManager)mainProcess.getSystemService(Context.WINDOW_SERVICE);
                                    wm.getDefaultDisplay().getWidth();
                                    
                                    // The id must parse as an int. Nearest place and distance come
                                    // from this reply, unlike the detail and related loaders,
                                    // which pass empty strings.
                                    Items tmpItems = new Items(Integer.parseInt(obj.getString("id")), 
                                                               obj.getString("name"), 
                                                               obj.getString("type"), 
                                                               category, 
                                                               obj.getString("label_1"), 
                                                               obj.getString("label_2"), 
                                                               obj.getString("label_3"),
                                                               obj.getString("value"),                                                                                                     
                                                               obj.getString("nearestplace"),
                                                               obj.getString("distance"),
                                                               obj.getBoolean("liked"), 
                                                               obj.getBoolean("favourites"), 
                                                               obj.getString("checkin_time"), 
                                                               obj.getString("created_time"),
                                                               obj.getString("url"),
                                                               obj.getString("items_image"),
                                                               obj.getString("items_big_image")); 
                                    
                                    // Likes and type id are optional. setNbLikes runs first, so a
                                    // missing nb_likes also skips setType_id and both keep their
                                    // default values.
                                    try { 
                                        tmpItems.setNbLikes(obj.getInt("nb_likes"));
                                        tmpItems.setType_id(obj.getInt("type_id")); 
                                    }
                                    catch (Exception ex){ }                 
                                    
                                    // A missing or bad coordinate sets both to 0, even when the
                                    // latitude alone parsed.
                                    try{
                                        tmpItems.setNearestPlacesLatitude(obj.getDouble("nearestplaceslatitude"));
                                        tmpItems.setNearestPlacesLongitude(obj.getDouble("nearestplaceslongitude"));                                         
                                    }
                                    catch(Exception ex){
                                        tmpItems.setNearestPlacesLatitude(0);
                                        tmpItems.setNearestPlacesLongitude(0); 
                                    }                                                                       
                                    
                                    // Checked after the Items object is built: a duplicate id is
                                    // built and then thrown away, and the first copy stays in the
                                    // list.
                                    if (listItemsCrosscheck.get(obj.getString("id")) == null)
                                    {
                                        listItems.addElement(tmpItems); 
                                        listItemsCrosscheck.put(obj.getString("id"), "OK"); 
                                    }
                                }                                                                
                            }
                        }
                    }
                    catch (JSONException ex) {}
                }
            }
    
            // Mode 1 removes the loading views and renders the list; mode 0 shows the connection
            // dialog. initListScreen is called from this callback's thread, while only the view
            // removals are posted to the UI thread.
            protected void updateUIBody(int mode)
            {
                if (mode == 1)
                {
                    mainProcess.runOnUiThread(new Runnable() {
                        public void run(){
                            linearArea.removeView(waitingAnimation);
                            linearArea.removeView(waitingTxt); 
                        } });
                    // The first argument is true only for a full-screen load.
                    screen.initListScreen( ((targetFieldManager != null)? false : true), linearArea, fromPreviousCache, moreResult);
                    
                    // Checked only on a fresh, non-cached load with sort -1 or 2. The dialog text
                    // refers to sorting by distance.
                    if ( 
                            ( (currentSortBy == -1) || (currentSortBy == 2) ) &&
                            ( moreResult == false ) && 
                            ( fromPreviousCache == false )
                       )
                    {                    
                        mainProcess.runOnUiThread(new Runnable(){
                            public void run(){
                                mainProcess.dialog_title     = "GPS Location"; 
                                
                                // A latitude and longitude of exactly 0 are taken as no location,
                                // and only then is the warning dialog set up.
                                if ( (mainProcess.latitude == 0) && (mainProcess.longitude == 0) )
                                {                
                                    mainProcess.dialog_content   = "Can\'t show items list sorted by distances because can\'t retrieved any location !"; 
                                    mainProcess.onCreateDialog(0); 
                                } 
                            }
                        }); 
                        
                    }                                        
                }
                else if (mode == 0)
                {
                    mainProcess.runOnUiThread(new Runnable(){
                            public void run(){
                                mainProcess.dialog_title     = "Connection Failed";
                                mainProcess.dialog_content   = "It appears that you have no signal. Please try again in a few moment."; //When there is no response from server
                                
                                // Android keeps a managed dialog per id after its first creation.
                                // Removing dialog 0 before showing it makes it be built again with
                                // the new title and content.
                                mainProcess.removeDialog(0);
                                mainProcess.showDialog(0);
                            }                            
                        }); 
                }                 
            }
        };                
    
        // Only a full-screen load takes the major-action slot, so the next full-screen call can
        // cancel it. In-place loads run unregistered.
        if ( targetFieldManager == null ){
            mainProcess.currentMajorAlvinexServerAction = obj; 
            mainProcess.currentMajorAlvinexServerAction.process(mainProcess, false); 
        }
        else{
            obj.process(this.mainProcess, false); 
        }
    }
    
    /**
     * Opens the detail screen for one item id and fetches it unless fromPreviousCache is set and
     * currentItemsObject already holds an item. The transition argument is 0 when previous_state
     * is 7, and 3 otherwise.
     */
    public void showRelatedItemsDetail(final int itemsId, final boolean fromPreviousCache)
    {
        isShowingRelatedItemsObject = true; 
        this.screen = new ItemsScreen(this);
        final AlvinexScreen mainFormView = this.screen.getDetailScreen();
        // These loading views are not kept in variables, because updateUIBody clears every view
        // from the form instead of removing them one by one.
        AlvinexScreen.generateWaitingAnimation(this.mainProcess, mainFormView.getLinearView(), 0);
        final TextView waitingTxt = AlvinexScreen.generateWatingText(this.mainProcess, "Loading, please wait ...", mainFormView.getLinearView(), 0); 
        
        mainProcess.showNextForm(mainFormView, 0, 
                (mainProcess.previous_state == 7? 0 : 3));  
        waitingTxt.requestFocus(); 
        
        AlvinexServerAction obj = new AlvinexServerAction()
        {
            public void cancelCurrentAction ()
            {
                super.cancelCurrentAction(); 
            }
            
            protected void prepareDataBody(ServerConnection conn) 
            {
                // The same test appears in prepareDataBody and in processDataBody, so a cached
                // call neither sends a request nor parses a reply. Keep the two in step.
                if ((fromPreviousCache == false) || 
                    (currentItemsObject == null))
                {         
                    GA_serverResponse = new String[1];
                    // The id goes to the server as a decimal string together with the current
                    // location.
                    GA_serverResponse[0] = (new AlvinexAPI(conn, "http://server.example")).itemsGet (Alvinex.currentUser.getToken(),
                                                                                              "" + itemsId,
                                                                                              mainProcess.latitude, 
                                                                                              mainProcess.longitude,
                                                                                              mainProcess.forceNearbyLocation);
                }
            }
            
            protected void processDataBody(String[] responseFromServer) 
            {
                if ((fromPreviousCache == false) || 
                    (currentItemsObject == null))
                {
                    try 
                    {
                        JSONObjectSafe responseJSON = new JSONObjectSafe (responseFromServer[0]); 
                        if (responseJSON.getString("status").trim().equals("20"))
                        {
                            // The reply's "items" field holds a single object here, not an array.
                            JSONObjectSafe obj = responseJSON.getJSONObjectSafe("items");
                            
                            String category = ""; 
                            
                            // The category name is matched against currentCategory from the last
                            // list call, as in the list loader.
                            if ((obj.has("categories") == true) && 
                                (obj.getString("categories").equals("") == false))
                            {
                                JSONArray categories = obj.getJSONArray("categories");
                                JSONObjectSafe cat;  
                                
                                for (int j = 0; j < categories.length(); j++){                                        
                                    cat = new JSONObjectSafe(categories.getJSONObject(j)); 
                                    
                                    if ( cat.getString("id").equals("" + currentCategory) )
                                    {
                                        category = cat.getString("name");
                                    }
                                }
                            }
                            
                            if (obj != null)
                            {                                                
                                // Replaces currentItemsObject. Nearest place and distance are
                                // empty strings, and likes, type id and coordinates are not set on
                                // this path.
                                currentItemsObject = new Items(Integer.parseInt(obj.getString("id")), 
                                                                                    obj.getString("name"), 
                                                                                    obj.getString("type"), 
                                                                                    category, 
                                                                                    obj.getString("label_1"), 
                                                                                    obj.getString("label_2"), 
                                                                                    obj.getString("label_3"),
                                                                                    obj.getString("value"),
                                                                                    "", "",
                                                                                    obj.getBoolean("liked"), 
                                                                                    obj.getBoolean("favourites"), 
                                                                                    obj.getString("checkin_time"), 
                                                                                    obj.getString("created_time"),
                                                                                    obj.getString("url"),
                                                                                    obj.getString("items_image"),
                                                                                    obj.getString("items_big_image"));                             
                            }        
                        }
                    }
                    catch (JSONException ex) {                    
                        // A JSON error is printed and currentItemsObject keeps its earlier value.
                        System.out.println("[ERROR] " + ex.getMessage()); 
                    }
                }
            }
            
            protected void updateUIBody(int mode)
            {
                // On a reply, the form is cleared on the UI thread and the detail is built from
                // currentItemsObject. On the cached path this is the item already held.
                if (mode == 1)
                {
                    mainProcess.runOnUiThread(new Runnable(){
                        public void run(){
                            mainFormView.removeAllViewFromLinear();
                        }
                    }); 
                    screen.initDetailScreen(mainFormView, currentItemsObject, fromPreviousCache); 
                }
                else if (mode == 0)
                {   
                    mainProcess.runOnUiThread(new Runnable(){
                        public void run(){
                            mainFormView.removeAllViewFromLinear();
                            
                            mainProcess.dialog_title     = "Connection Failed";
                            mainProcess.dialog_content   = "It appears that you have no signal. Please try again in a few moment."; //When there is no response from server
                        
                            mainProcess.removeDialog(0);
                            mainProcess.showDialog(0);
                        }
                    }); 
                    
                    screen.initDetailScreen(mainFormView, null, fromPreviousCache); 
                }
            }
        };        
        
        obj.process(this.mainProcess, false); 
    }
    
    /**
     * Opens the detail screen for the item at itemsObjectIndex in the current list. When the state
     * is not already 7, it saves the current state as both itemsDetailPreviousValidState and
     * previous_state, then enters 7. For example, list state 5 gives previous 5 and current 7, and
     * opening a second detail from there keeps previous 5.
     */
    public void showItemsDetail(final int itemsObjectIndex, final boolean fromPreviousCache)
    {
        if (this.mainProcess.internal_state != 7)
        {
            this.itemsDetailPreviousValidState = this.mainProcess.internal_state; 
            this.mainProcess.previous_state = this.itemsDetailPreviousValidState; 
            this.mainProcess.internal_state = 7; 
        }
        
        this.screen = new ItemsScreen(this); 
        final AlvinexScreen mainFormView = screen.getDetailScreen();
        
        int screenMode = 0; 
        // showListDirectory sets state 39, so a detail opened from the directory uses screen mode
        // 1 and any other source uses 0.
        if (this.mainProcess.previous_state == 39) screenMode = 1;

        // The transition argument is 0 when previous_state is 7 and 2 otherwise.
        mainProcess.showNextForm(mainFormView, screenMode, 
                ((this.mainProcess.previous_state == 7)? 0 : 2)); 
             
        // The detail content is built on a new background thread, so the form appears before
        // initDetailScreen finishes. It receives the list index, not an item.
        new Thread(new Runnable(){
            public void run(){
                screen.initDetailScreen(mainFormView, itemsObjectIndex, fromPreviousCache);
            }
        }).start();
    }

    /**
     * Shares an item to Facebook (mode 0) or Twitter (any other mode) while a cancellable progress
     * dialog is shown. The network work runs on a new thread, and each UI-thread callback
     * dismisses the progress dialog and then acts only if sharingItemsProcess is still true,
     * clearing it afterwards.
     */
    public void shareItemsToSocialMedia(final Items item, final int mode, final String statusTxt)
    {
        sharingItemsProcess = true; 
        // In ProgressDialog.show the arguments are context, title, message, indeterminate and
        // cancelable, followed by the cancel listener. Cancelling only clears the flag and does
        // not stop the running thread.
        this.mainProcess.dialog = ProgressDialog.show(this.mainProcess, 
                                                      "Share To " + ((mode == 0)? "Facebook" : "Twitter"), 
                                                      "Processing ...", 
                                                      true, true,
                                                      new DialogInterface.OnCancelListener() { public void onCancel(DialogInterface arg0){ 
                                                          sharingItemsProcess = false; } });
        
        Thread tmp = new Thread(new Runnable(){
            public void run(){
                                
                if ( mode == 0 ){ //Facebook
                    // The Facebook post uses the item name as its message text.
                    String message = item.getName();                    
                    
                    // Without a Facebook login, a new FacebookInterface is stored on the main
                    // process and login is started on the UI thread, and nothing is posted.
                    // fbLoginProcess is set on the main process before the login starts.
                    if ( FacebookInterface.fbLoggedIn == false ){
                        mainProcess.fbLoginProcess = true; 
                        mainProcess.facebookConnect = new FacebookInterface(mainProcess);
                                
                        mainProcess.runOnUiThread(new Runnable(){ public void run(){                                                        
                            mainProcess.dialog.dismiss();
                            if ( sharingItemsProcess ){
                                mainProcess.facebookConnect.login(null,null,null); 
                                sharingItemsProcess = false;
                            }                             
                        }});
                    }
                    else{ 
                        // The status text is trimmed. A null or blank text becomes a single space;
                        // for example "  hi " becomes "hi" and "   " becomes " ".
                        mainProcess.facebookConnect.shareToWall(item.getId(), 
                                                                item.getName(), 
                                                                item.getImage_big_url(), 
                                                                message, 
                                                                (((statusTxt == null) || (statusTxt.trim().equals(""))) ? " " : statusTxt.trim()), 
                                                                1);
                        
                        // The success dialog is queued once shareToWall returns without throwing.
                        mainProcess.runOnUiThread(new Runnable(){ public void run(){                                                        
                            mainProcess.dialog.dismiss(); 
                            if ( sharingItemsProcess ){                            
                                mainProcess.dialog_title   = "Sharing Items " + item.getType(); 
                                mainProcess.dialog_content = "Items \"" + item.getName() + "\" had been shared to your Facebook Wall."; 
                            
                                mainProcess.removeDialog(0);
                                mainProcess.showDialog(0);
                                sharingItemsProcess = false;
                            }                             
                        }});
                    }                    
                }
                else{ //Twitter                                  
                    
                    // Without a Twitter token, twitterLoginProcess is set and the token refresh
                    // starts on the UI thread instead of posting.
                    if ( mainProcess.twitterConnect.isTokenAlreadySet() == false ){
                        mainProcess.twitterLoginProcess = true; 
                        
                        mainProcess.runOnUiThread(new Runnable(){ public void run(){                                                        
                            mainProcess.dialog.dismiss();
                            if ( sharingItemsProcess ){
                                mainProcess.twitterConnect.refreshAccessToken(null, null, null); 
                                sharingItemsProcess = false;
                            }                             
                        }});
                    }
                    else {
                        mainProcess.twitterConnect.twitterLogin = true; 
                        try{
                            // The status text is sent as given, without the trimming or blank
                            // replacement used for Facebook.
                            mainProcess.twitterConnect.StatusUpdate(statusTxt);
                        } catch(Exception e){ e.printStackTrace();
                            // A failed update is told instead of the shared notice below.
                            if ( sharingItemsProcess ){
                                // Clearing the flag here means the runnable queued below only
                                // dismisses the progress dialog and does not show the success
                                // notice over the failure notice.
                                sharingItemsProcess = false;
                                mainProcess.dialog_title   = "Sharing Items " + item.getType(); 
                                mainProcess.dialog_content = "Items \"" + item.getName() + "\" could not be shared to your Twitter Timeline."; 
                                mainProcess.runOnUiThread(new Runnable(){ public void run(){
                                    mainProcess.removeDialog(0);
                                    mainProcess.showDialog(0);
                                }});
                            }
                        }
                        
                        // Queued after both success and failure, so the progress dialog is always
                        // dismissed.
                        mainProcess.runOnUiThread(new Runnable(){ public void run(){                                                        
                            mainProcess.dialog.dismiss();
                            if ( sharingItemsProcess ){                            
                                mainProcess.dialog_title   = "Sharing Items " + item.getType(); 
                                mainProcess.dialog_content = "Items \"" + item.getName() + "\" had been shared to your Twitter Timeline."; 
                            
                                mainProcess.removeDialog(0);
                                mainProcess.showDialog(0);
                                sharingItemsProcess = false;
                            }                             
                        }});
                    }
                }
            }
        });
        tmp.start(); 
    }
    
    // mode 2 fetches item types, any other mode item categories; mode 3 appends the type id to each value
    public Hashtable getStaticList(final int mode)
    {
        // rawProcess returns the reply array directly, and the result is parsed right here. Mode 2
        // asks for item types, and every other mode asks for categories.
        String[] response = new AlvinexServerAction()
        {
            protected void prepareDataBody(ServerConnection conn) {
                GA_serverResponse = new String[1];
                
                if ( mode == 2 ){
                    GA_serverResponse[0] = (new AlvinexAPI(conn, "http://server.example")).itemsTypes();
                }
                else{
                    GA_serverResponse[0] = (new AlvinexAPI(conn, "http://server.example")).itemsCategories();
                }
            }            
        }.rawProcess(); 
        
        String result = ""; 
        // A null reply is turned into an empty string before parsing.
        if ( response == null ) result = "";
        else result = response[0];
        
        Hashtable resultHashed = null;
        try {                         
            JSONArray responseJSON = 
                (new JSONObjectSafe(result)).getJSONArray((mode == 2)? "types" : "categories"); 
                
            int nbItems = responseJSON.length();
            resultHashed = new Hashtable();  
            
            for (int i = 0; i < nbItems; i++)
            {
                JSONObjectSafe obj = new JSONObjectSafe(responseJSON.getJSONObject(i));
                // Maps each name to its id. In mode 3 the value becomes id + "|" + items_type_id;
                // for example {"name":"Soup","id":"7","items_type_id":"2"} gives "Soup" mapped to
                // "7|2". When a name appears twice, the later entry replaces the earlier one.
                resultHashed.put(obj.getString("name"), obj.getString("id") + ((mode == 3)?("|" + obj.getString("items_type_id")) : ""));
            }            
        }
        catch (JSONException ex){ resultHashed = null; }
        
        return resultHashed; 
    }
    
    /**
     * Sends the item id, the target address and the message through the server. intermediateState
     * records the result: 0 for status "20", 1 for any other status, 2 for a JSON error.
     */
    public void shareItemsViaEmail(final String mailAddr, String mailRecepient, final Items item, final String emailMessage)
    {
        new AlvinexServerAction()
        {
            protected void prepareDataBody(ServerConnection conn) throws Exception {
                GA_serverResponse = new String[1];
                // The user token is sent with the item id, address and message.
                GA_serverResponse[0] = (new AlvinexAPI(conn, "http://server.example")).itemsShareViaEmail(Alvinex.currentUser.getToken(), 
                                                                                                   item.getId(), 
                                                                                                   mailAddr, 
                                                                                                   emailMessage);
            }

            protected void processDataBody(String[] responseFromServer) throws Exception {
                try {                         
                    JSONObjectSafe responseJSON = 
                        new JSONObjectSafe(responseFromServer[0]); 
                    
                    GA_objectResult = null;
                    
                    if (responseJSON.getString("status").trim().equals("20")){
                        intermediateState = 0;                        
                    }
                    else  { intermediateState = 1; }                    
                }
                catch (JSONException ex){ 
                    intermediateState = 2; 
                    GA_objectResult = null; 
                }
            }

            // In mode 1, state 0 shows the sent notice and states 1 and 2 share the failure
            // notice. Any other mode shows the connection dialog.
            protected void updateUIBody(int mode) {
                if (mode == 1)
                {
                    if (intermediateState == 0)
                    {
                        mainProcess.runOnUiThread(new Runnable(){
                            public void run(){
                                mainProcess.dialog_title = "Suggest Item By Email"; 
                                mainProcess.dialog_content = "Your item suggestion email had sent !"; 
                                mainProcess.removeDialog(0);
                                mainProcess.showDialog(0);
                            }
                        });
                        
                    }
                    else
                    {
                        mainProcess.runOnUiThread(new Runnable(){
                            public void run(){
                                mainProcess.dialog_title = "Suggest Item By Email"; 
                                mainProcess.dialog_content = "Failed to send your item suggestion email !"; 
                                mainProcess.removeDialog(0);
                                mainProcess.showDialog(0);
                            }
                        }); 
                    }
                }
                else
                {
                    mainProcess.runOnUiThread(new Runnable(){
                        public void run(){
                            mainProcess.dialog_title     = "Connection Failed";
                            mainProcess.dialog_content   = "It appears that you have no signal. Please try again in a few moment."; //When there is no response from server
                            
                            mainProcess.removeDialog(0);
                            mainProcess.showDialog(0);
                        }
                    });                    
                }
            }
        }.process(mainProcess, true); 
    }
    
    /**
     * Adds the item to favourites when watchThis is true and removes it otherwise, then reports
     * the result in dialog 0. On status "20" the item's favourite flag is updated on the UI
     * thread.
     */
    public void favoritesAddOrRemove(final boolean watchThis, final Items items, final CustomButton actButton)
    {
        new AlvinexServerAction()
        {
            protected void prepareDataBody(ServerConnection conn) throws Exception {
                GA_serverResponse = new String[1]; 
                
                // The add or remove endpoint is chosen by watchThis, and the item id is sent as a
                // string.
                GA_serverResponse[0] = 
                        ((watchThis == true)?
                          (new AlvinexAPI(conn, "http://server.example")).itemsAddAsFavorites(Alvinex.currentUser.getToken(), 
                                                                                       String.valueOf(items.getId())) :
                          (new AlvinexAPI(conn, "http://server.example")).itemsRemoveFromFavorites(Alvinex.currentUser.getToken(), 
                                                                                            String.valueOf(items.getId())));
            }

            protected void processDataBody(String[] responseFromServer) throws Exception {
                try {                         
                    JSONObjectSafe responseJSON = 
                        new JSONObjectSafe(responseFromServer[0]); 
                    
                    GA_objectResult = null;
                    
                    // On success the server's message is kept in GA_objectResult under "message",
                    // and intermediateState is 0.
                    if (responseJSON.getString("status").trim().equals("20")){
                        intermediateState = 0;
                        
                        GA_objectResult = new Hashtable();
                        GA_objectResult.put("message",responseJSON.getString("message")); 
                    }
                    else  { intermediateState = 1; }                    
                }
                catch (JSONException ex){ 
                    intermediateState = 2; 
                    GA_objectResult = null; 
                }
            }

            protected void updateUIBody(int mode) {
                if (mode == 1)
                {
                    if (intermediateState == 0)
                    {
                        mainProcess.runOnUiThread(new Runnable(){
                            public void run(){
                                // The local flag changes only after the server accepted the
                                // change, so a failed request leaves the item as it was.
                                items.setFavourites(watchThis);
                                
                                mainProcess.dialog_title = "Favorites Item"; 
                                mainProcess.dialog_content = 
                                        ((watchThis == true)? "This item had been added to your favorite list!" : "This item had been removed from your favorite list!"); 
                                mainProcess.removeDialog(0);
                                mainProcess.showDialog(0);
                                
                                // Removing an item while the favourites list (mode 2) is showing
                                // reloads that list fresh as a full screen, so the item
                                // disappears. It always passes sort 2 and the stored type and
                                // category.
                                if ( (currentItemsNavigation == 2) && (watchThis == false) )
                                {
                                    showListItems(null, 2, currentType, 
                                                                       currentCategory, false, false, 2);                                   
                                }
                            }
                        });
                    }
                    else
                    {
                        mainProcess.runOnUiThread(new Runnable(){
                            public void run(){
                                mainProcess.dialog_title = "Favorites Item"; 
                                mainProcess.dialog_content = "Error response from server!"; 
                                mainProcess.removeDialog(0);
                                mainProcess.showDialog(0);
                            }
                        });                        
                    }
                }
                else
                {
                    mainProcess.runOnUiThread(new Runnable(){
                        public void run(){
                            mainProcess.dialog_title     = "Connection Failed";
                            mainProcess.dialog_content   = "It appears that you have no signal. Please try again in a few moment."; //When there is no response from server
                            
                            mainProcess.removeDialog(0);
                            mainProcess.showDialog(0);
                        }
                    }); 
                }
            }
        }.process(mainProcess, true); 
    }
    
    /**
     * Likes (liked true) or unlikes the item. On status "20" it updates the item flag, the
     * optional button images and the optional like counter on the UI thread, then shows dialog 0.
     */
    public void likeOrUnlike(final boolean liked, final Items items, final CustomButton actButton, final TextView label)
    {
        new AlvinexServerAction()
        {
            protected void prepareDataBody(ServerConnection conn) throws Exception {
                GA_serverResponse = new String[1]; 
                
                // The like or unlike endpoint is chosen by the flag, and the item id is sent as a
                // string.
                GA_serverResponse[0] = 
                        ((liked == true)?
                          (new AlvinexAPI(conn, "http://server.example")).itemsLike(Alvinex.currentUser.getToken(), 
                                                                             String.valueOf(items.getId())) :
                          (new AlvinexAPI(conn, "http://server.example")).itemsUnlike(Alvinex.currentUser.getToken(), 
                                                                               String.valueOf(items.getId())));
            }

            protected void processDataBody(String[] responseFromServer) throws Exception {
                try {                         
                    JSONObjectSafe responseJSON = 
                        new JSONObjectSafe(responseFromServer[0]); 
                    
                    GA_objectResult = null;
                    
                    if (responseJSON.getString("status").trim().equals("20")){
                        intermediateState = 0;
                        
                        GA_objectResult = new Hashtable();
                        GA_objectResult.put("message",responseJSON.getString("message")); 
                    }
                    else  { intermediateState = 1; }                    
                }
                catch (JSONException ex){ 
                    intermediateState = 2; 
                    GA_objectResult = null; 
                }
            }

            protected void updateUIBody(int mode) {
                if (mode == 1)
                {
                    if (intermediateState == 0)
                    {
                        mainProcess.runOnUiThread(new Runnable(){
                            public void run(){
                                items.setLiked(liked);
                            
                                // After a like the button shows the unlike images, and after an
                                // unlike it shows the like images. The first argument is the hover
                                // image and the second the normal one.
                                if ( actButton != null ){
                                    actButton.setCustomSetting(0, 
                                            ((liked == true)? R.drawable.unlike_button_hover : R.drawable.like_button_hover), 
                                            ((liked == true)? R.drawable.unlike_button : R.drawable.like_button), true);
                                }
                            
                                // The counter starts from the item's stored nbLikes and moves by
                                // one: 4 becomes 5 after a like and 3 after an unlike. Any failure
                                // here is swallowed so the dialog is still shown.
                                try {                                                    
                                    if ( label != null ){
                                        int lastCounter = items.getNbLikes();
                                                    
                                        if ( liked == true ){
                                            lastCounter++;
                                            items.setNbLikes(lastCounter); 
                                            label.setText("" + lastCounter); 
                                        }
                                        else{
                                            lastCounter--;
                                            items.setNbLikes(lastCounter); 
                                            label.setText("" + lastCounter); 
                                        }
                                    }                                                    
                                }
                                catch(Exception ex){ }                                
                                
                                mainProcess.dialog_title = ((liked == true)? "Like" : "Unlike") + " Item"; 
                                mainProcess.dialog_content = 
                                        ((liked == true)? "You had been liked this item!" : "You had been unliked this item!"); 
                                mainProcess.removeDialog(0);
                                mainProcess.showDialog(0);
                                
                                // An unlike while the favourites list (mode 2) is showing reloads
                                // that list fresh, with sort 2.
                                if ( (currentItemsNavigation == 2) && (liked == false) )
                                {
                                    showListItems(null, 2, currentType, 
                                                                       currentCategory, false, false, 2);                                  
                                }
                            }
                        });
                    }
                    else
                    {
                        mainProcess.runOnUiThread(new Runnable(){
                            public void run(){
                                mainProcess.dialog_title = ((liked == true)? "Like" : "Unlike") + " Item"; 
                                mainProcess.dialog_content = "Error response from server!"; 
                                mainProcess.removeDialog(0);
                                mainProcess.showDialog(0);
                            }
                        });                        
                    }
                }
                else
                {
                    mainProcess.runOnUiThread(new Runnable(){
                        public void run(){
                            mainProcess.dialog_title     = "Connection Failed";
                            mainProcess.dialog_content   = "It appears that you have no signal. Please try again in a few moment."; //When there is no response from server
                            
                            mainProcess.removeDialog(0);
                            mainProcess.showDialog(0);
                        }
                    }); 
                }
            }
        }.process(mainProcess, true); 
    }

    /**
     * Checks the user in to the item by sending its id with the current location, and reports the
     * result in dialog 0. Only a status of "20" shows the success text.
     */
    public void checkIn(final Items items)
    {
        new AlvinexServerAction()
        {
            protected void prepareDataBody(ServerConnection conn) throws Exception {
                GA_serverResponse = new String[1]; 
                
                GA_serverResponse[0] = (new AlvinexAPI(conn, "http://server.example")).itemsCheckIn(Alvinex.currentUser.getToken(),
                                                                                               String.valueOf(items.getId()),
                                                                                               mainProcess.latitude,
                                                                                               mainProcess.longitude);
            }

            protected void processDataBody(String[] responseFromServer) throws Exception {
                try {                         
                    JSONObjectSafe responseJSON = 
                        new JSONObjectSafe(responseFromServer[0]); 
                    
                    GA_objectResult = null;
                    
                    if (responseJSON.getString("status").trim().equals("20")){
                        intermediateState = 0;
                        
                        GA_objectResult = new Hashtable();
                        GA_objectResult.put("message",responseJSON.getString("message")); 
                    }
                    else  { intermediateState = 1; }                    
                }
                catch (JSONException ex){ 
                    intermediateState = 2; 
                    GA_objectResult = null; 
                }
            }

            protected void updateUIBody(int mode) {
                if (mode == 1)
                {
                    if (intermediateState == 0)
                    {
                        mainProcess.runOnUiThread(new Runnable(){
                            public void run(){                                
                                mainProcess.dialog_title = "Check In Item"; 
                                mainProcess.dialog_content = "You had been checked in to this item !"; 
                                mainProcess.removeDialog(0);
                                mainProcess.showDialog(0);
                            }
                        });
                    }
                    else
                    {
                        mainProcess.runOnUiThread(new Runnable(){
                            public void run(){
                                mainProcess.dialog_title = "Check In Item"; 
                                mainProcess.dialog_content = "Error response from server!"; 
                                mainProcess.removeDialog(0);
                                mainProcess.showDialog(0);
                            }
                        });                        
                    }
                }
                else
                {
                    mainProcess.runOnUiThread(new Runnable(){
                            public void run(){
                                mainProcess.dialog_title     = "Connection Failed";
                                mainProcess.dialog_content   = "It appears that you have no signal. Please try again in a few moment."; //When there is no response from server
                                
                                mainProcess.removeDialog(0);
                                mainProcess.showDialog(0);
                            }
                    }); 
                }
            }
        }.process(mainProcess, true);
    }
        
    public Vector getListRelatedItems() { return listRelatedItems; }
    public void setListRelatedItems(Vector _listItems) { listRelatedItems =_listItems; }
  
    /**
     * Loads items related to an Items, Places or Events object, either as a new screen (null
     * _linearArea) or into a given layout. updateFromCache rebuilds the list from coreObject's
     * stored related items without a request, and moreObject appends the next page.
     */
    public void showRelatedItems(final CoreModel coreObject, final int relatedObjectType, final LinearLayout _linearArea, final boolean updateFromCache, final boolean moreObject)
    {
        currentRelatedItemsType = relatedObjectType; 
        
        // Only a fresh, non-cached load drops the old related list and crosscheck.
        if ( (moreObject == false) && (updateFromCache == false) ) {
            listRelatedItems = null;
            listRelatedItemsCrosscheck = null; 
        }
        this.screen = new ItemsScreen(this);
        
        LinearLayout tmpItemsList = null; 
        
        if (_linearArea == null )
        {
            // The new screen's title is the object's name, or "" when coreObject is null.
            final AlvinexScreen mainFormView = this.screen.getRelatedItemsScreen((coreObject == null)? "" : coreObject.getName());

            this.mainProcess.showNextForm(mainFormView, 
                                          1, 
                                          0);
            tmpItemsList = mainFormView.getLinearView();
        }
        else tmpItemsList = _linearArea; 
        
        final LinearLayout itemsList = tmpItemsList; 
        final LinearLayout waitingAnimation = AlvinexScreen.generateWaitingAnimation(this.mainProcess, itemsList, 0);
        final TextView waitingTxt = AlvinexScreen.generateWatingText(this.mainProcess, "Loading, please wait ...", itemsList, 0);
        
        // Moves focus to the loading text just added to the list area.
        waitingTxt.requestFocus(); 
        
        AlvinexServerAction obj = new AlvinexServerAction()
        {                
            public void cancelCurrentAction ()
            {
                super.cancelCurrentAction(); 
            }
            
            protected void prepareDataBody(ServerConnection conn) throws Exception
            {
                if ( updateFromCache == false )
                {
                    // A fresh fetch restarts at offset 0, and an appending fetch keeps the current
                    // offset.
                    if ( moreObject == false ) currentNbRelatedItemsView = 0; 
                    
                    GA_serverResponse = new String[1];
                    
                    // The endpoint is chosen by the exact runtime class of coreObject, which must
                    // not be null when a fetch is made. A class other than these three leaves
                    // GA_serverResponse[0] null.
                    if ( coreObject.getClass().equals(Items.class) ) 
                        GA_serverResponse[0] = (new AlvinexAPI(new ServerConnection(), "http://server.example")).itemsRelatedItems(Alvinex.currentUser.getToken(), 
                                                                                                                            Integer.toString(coreObject.getId()), 
                                                                                                                            Integer.toString(currentRelatedItemsType), 
                                                                                                                            currentNbRelatedItemsView, 
                                                                                                                            Alvinex.nbObjectListInterval,
                                                                                                                            mainProcess.forceItemsDescription);
                    else if ( coreObject.getClass().equals(Places.class) )
                        GA_serverResponse[0] = (new AlvinexAPI(new ServerConnection(), "http://server.example")).placesRelatedItems(Alvinex.currentUser.getToken(), 
                                                                                                                              Integer.toString(coreObject.getId()), 
                                                                                                                              Integer.toString(currentRelatedItemsType), 
                                                                                                                              currentNbRelatedItemsView, 
                                                                                                                              Alvinex.nbObjectListInterval,
                                                                                                                              mainProcess.forceItemsDescription);
                    else if ( coreObject.getClass().equals(Events.class) )
                        GA_serverResponse[0] = (new AlvinexAPI(new ServerConnection(), "http://server.example")).eventsRelatedItems(Alvinex.currentUser.getToken(), 
                                                                                                                               Integer.toString(coreObject.getId()), 
                                                                                                                              Integer.toString(currentRelatedItemsType), 
                                                                                                                              currentNbRelatedItemsView, 
                                                                                                                              Alvinex.nbObjectListInterval,
                                                                                                                              mainProcess.forceItemsDescription);
                }
            } 
            
            // No status field is checked here: any reply with an "items" array is parsed. On the
            // cache path the list is rebuilt from coreObject instead.
            protected void processDataBody(String[] responseFromServer) throws Exception
            {
              if ( updateFromCache == false )
              {
                try {                
                    JSONObjectSafe responseJSON = new JSONObjectSafe(responseFromServer[0]); 
                    JSONArray store = responseJSON.getJSONArray("items");
            
                    int nbStore = store.length(); 

                    // A new vector is also made when appending but no list exists yet, so
                    // appending after a failed first load still works.
                    if ( (moreObject == false) || (listRelatedItems == null) ) {
                        listRelatedItems = new Vector(nbStore);
                        listRelatedItemsCrosscheck = new Hashtable(); 
                    }
                    
                    for (int i = 0; i < nbStore; i++) {                            
                        JSONObjectSafe obj = new JSONObjectSafe(store.getJSONObject(i));
                        
                        String category = ""; 
                                
                        if ((obj.has("categories") == true) && 
                            (obj.getString("categories").equals("") == false))
                        {
                            JSONArray categories = obj.getJSONArray("categories");
                            JSONObjectSafe cat; 
                                    
                            for (int j = 0; j < categories.length(); j++){                                        
                                cat = new JSONObjectSafe(categories.getJSONObject(j)); 
                                            
                                if ( cat.getString("id").equals("" + currentCategory) )
                                {
                                    category = cat.getString("name");
                                }
                            }
                        }         
                        
                        // Duplicate ids are skipped before an Items object is built, and the first
                        // copy is kept.
                        if ( listRelatedItemsCrosscheck.get(obj.getString("id")) == null ) {
                                Items tmpItems = new Items(Integer.parseInt(obj.getString("id")), 
                                                           obj.getString("name"), 
                                                           obj.getString("type"), 
                                                           category, 
                                                           obj.getString("label_1"), 
                                                           obj.getString("label_2"), 
                                                           obj.getString("label_3"), 
                                                           obj.getString("value"),
                                                           "", "",
                                                           obj.getBoolean("liked"), 
                                                           obj.getBoolean("favourites"), 
                                                           obj.getString("checkin_time"), 
                                                           obj.getString("created_time"), 
                                                           obj.getString("url"), 
                                                           obj.getString("items_image"),
                                                           "http://server.example/items/images1thumbnail/" + obj.getString("id") + "?width=" + Extension.convertDipToPx(mainProcess, mainProcess.getWindow().getWindowManager().getDefaultDisplay().getWidth()) + "&proportional=1");
                                            
                               // Likes and type id are optional. A missing nb_likes also skips the
                               // type id.
                               try{ 
                                   tmpItems.setNbLikes(obj.getInt("nb_likes"));
                                   tmpItems.setType_id(obj.getInt("type_id")); 
                               }
                               catch (Exception ex){}                    
                                      
                               listRelatedItems.addElement(tmpItems);
                               listRelatedItemsCrosscheck.put(obj.getString("id"), "OK");
                        }
                    }
                
                    // The whole list, including earlier pages, is copied onto coreObject so a
                    // later updateFromCache call can rebuild it. An empty list leaves the object's
                    // stored related items unchanged.
                    if ( listRelatedItems.size() > 0 )
                    {
                        coreObject.setRelatedItems(null);
                        
                        Items[] listItems = new Items[listRelatedItems.size()];
                        
                        listRelatedItems.copyInto(listItems);
                        coreObject.setRelatedItems(listItems);                        
                    }
                }
                catch (Exception ex) 
                {
                    // On an error a fresh list is dropped and an appended list is kept, so earlier
                    // pages stay visible.
                    if ( moreObject == false ) listRelatedItems = null;
                    
                    System.out.println("[List Items Error] " + ex.getMessage()); 
                }
              }
              else
              {
                  // The cache path rebuilds the vector and crosscheck from coreObject's array,
                  // dropping repeated ids. When the object holds no array, the existing list stays
                  // as it is.
                  if ( coreObject.getRelatedItems() != null )
                  {
                    int totalStore = coreObject.getRelatedItems().length;
                    
                    listRelatedItems = new Vector(totalStore);  
                    listRelatedItemsCrosscheck = new Hashtable(); 
                    
                    for (int i = 0; i < totalStore; i++)
                    {
                        if ( listRelatedItemsCrosscheck.get(""+coreObject.getRelatedItems()[i].getId()) == null )
                        {
                            listRelatedItems.addElement(coreObject.getRelatedItems()[i]); 
                            listRelatedItemsCrosscheck.put(""+coreObject.getRelatedItems()[i].getId(), "OK"); 
                        }
                    }
                  }
              }
            }
        
            // Runs the same way for every mode: the loading views are removed and the adapter is
            // filled from listRelatedItems, which may be null after a failure.
            protected void updateUIBody(int mode)
            {      
                if ( itemsList != null )
                {
                    mainProcess.runOnUiThread(new Runnable() {
                        public void run() { 
                            itemsList.removeView(waitingAnimation);
                            itemsList.removeView(waitingTxt); 
                        }
                    }); 
                    ItemsAdapter itemsAdapter = ItemsAdapter.getInstances(listRelatedItems, mainProcess);

                    itemsAdapter.initRelatedList(itemsList, 
                                                 mainProcess.imgLoaderSlot, 
                                                 "There is no related items retrieved from server. Try retrieve again ?", 
                                                 new View.OnClickListener() {
                            // The retry removes the last child of the list, then fetches again
                            // into the same layout with moreObject true, so results append and the
                            // stored related type is reused.
                            public void onClick(View arg0) {
                                if ( itemsList.getChildCount() > 0 ) itemsList.removeViews(itemsList.getChildCount() - 1, 1);
                                showRelatedItems(coreObject, currentRelatedItemsType, itemsList, false, true);
                            }
                        }, updateFromCache);
                }
            }        
        };
        obj.process(this.mainProcess, false); 
    }

    /**
     * Shows the item guide screen. Without a target it enters state 36, cancels the running major
     * action and builds the guide screen; with a target it shows the current main form again. The
     * transition argument is 7 when previous_state is 5 and 0 otherwise.
     */
    public void showItemGuideScreen (final LinearLayout targetFieldManager)
    {
        this.screen = new ItemsScreen (this);
        
        AlvinexScreen tmpScreen = null; 
        
        if (targetFieldManager == null)
        {
            mainProcess.previous_state = mainProcess.internal_state;
            mainProcess.internal_state = 36;
            
            if ( mainProcess.currentMajorAlvinexServerAction != null )
                mainProcess.currentMajorAlvinexServerAction.cancelCurrentAction();            
            tmpScreen = this.screen.getItemGuideScreen();
        }
        else tmpScreen = mainProcess.getCurrentMainForm(); 
        
        final AlvinexScreen finalAlvinexScreen = tmpScreen;
        
        mainProcess.showNextForm(finalAlvinexScreen, 
                                 0,
                                 (((mainProcess.previous_state == 5))?
                                       7 : 0));
    }
    
    /**
     * Builds a directory of items from the local database, with one section per letter A to Z,
     * while a full-window progress popup is shown. Without a target it enters state 39 (which
     * showItemsDetail checks), stores the navigation mode and cancels the running major action. It
     * stores the filters and sort like showListItems but sends no server request.
     */
    public void showListDirectory(final LinearLayout targetFieldManager,
                                  final int modeNavigation, 
                                  final int filterType, final int filterCat, 
                                  final boolean fromPreviousCache, 
                                  final int sortBy)
    {
        this.screen = new ItemsScreen(this);
        this.currentSortBy = sortBy;
        this.currentType = filterType;
        this.currentCategory = filterCat;
        
        // listItems is dropped unless fromPreviousCache is set, and the crosscheck is reset a few
        // lines below.
        if ( !fromPreviousCache ) listItems = null; 
        
        AlvinexScreen tmpScreen = null;
        
        if (targetFieldManager == null)
        {
            mainProcess.previous_state = mainProcess.internal_state;
            mainProcess.internal_state = 39;
            this.currentItemsNavigation = modeNavigation;
            
            if ( mainProcess.currentMajorAlvinexServerAction != null )
                mainProcess.currentMajorAlvinexServerAction.cancelCurrentAction();            
            tmpScreen = this.screen.getListDirectoryScreen();
        }
        else tmpScreen = mainProcess.getCurrentMainForm(); 
        
        final AlvinexScreen finalAlvinexScreen = tmpScreen;
        if (targetFieldManager == null) finalAlvinexScreen.getLinearView();
        
        if (targetFieldManager == null) mainProcess.showNextForm(finalAlvinexScreen, 0, 0);           

        final String[] alphabet = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
        
        List<Items> resultList = new ArrayList<Items>(); 
        listItemsCrosscheck = new Hashtable();
        
        final View progressBar = mainProcess.getLayoutInflater().inflate(R.layout.progressbar, null, false);         
        // The popup covers the whole window and is focusable. It is shown from the decor view and
        // dismissed when the background task ends.
        final PopupWindow mPopup = new PopupWindow(progressBar, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        mPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopup.showAtLocation(mainProcess.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) { 
                // one directory section per starting letter that has stored items
                for ( int i = 0; i < alphabet.length; i++ )
                {                
                    int iterator = 0; 
                    
                    // The database is queried, and displayDirectoryList called, from the
                    // AsyncTask's background thread. Letters with no items are skipped.
                    List<Items> directoryItems = mainProcess.alvinexDB.getItemsForDirectory(alphabet[i]);
                    
                    if ( (directoryItems != null) && (directoryItems.size() > 0) )
                    {                                                        
                        iterator = i; 
                        screen.displayDirectoryList(finalAlvinexScreen, directoryItems, alphabet[iterator], false);
                    }
                }
                
                return null; 
            }
            
            @Override
            protected void onPostExecute(Void result) {                
                // onPostExecute runs on the UI thread after every letter was handled, so the popup
                // stays up until the loop ends.
                mPopup.dismiss();
            }
        }.execute(null, null, null); 
    }
    
    /**
     * Loads an item's related list as restaurants (type 2) or menu entries (type 3), either on a
     * new screen or into a given layout. It uses the same related list, crosscheck, offset and
     * cache rules as showRelatedItems, and only an object of exact class Items is fetched.
     */
    public void showRestaurant(final Items coreObject, final int relatedObjectType, final LinearLayout _linearArea, final boolean updateFromCache, final boolean moreObject)
    {
        this.currentRelatedItemsType = relatedObjectType; 
        
        if ( (moreObject == false) && (updateFromCache == false) ) {
            listRelatedItems = null;
            listRelatedItemsCrosscheck = null; 
        }
        this.screen = new ItemsScreen(this);
        
        LinearLayout tmpItemsList = null; 
        
        if (_linearArea == null )
        {
            // Only a full-screen call records the object's id as currentMainCategory and cancels
            // the running major action, and the action is registered in that slot at the end.
            if ( coreObject != null ) currentMainCategory = coreObject.getId(); 
            
            if ( this.mainProcess.currentMajorAlvinexServerAction != null )
                this.mainProcess.currentMajorAlvinexServerAction.cancelCurrentAction(); 
            
            final AlvinexScreen mainFormView = this.screen.getRestaurantScreen(((coreObject == null)? "" : coreObject.getName()));

            this.mainProcess.showNextForm(mainFormView, 
                                          1, 
                                          0);
            tmpItemsList = mainFormView.getLinearView();
        }
        else tmpItemsList = _linearArea; 
        
        final LinearLayout itemsListScreen = tmpItemsList; 
        final LinearLayout waitingAnimation = AlvinexScreen.generateWaitingAnimation(this.mainProcess, itemsListScreen, 0);
        final TextView waitingTxt = AlvinexScreen.generateWatingText(this.mainProcess, "Loading, please wait ...", itemsListScreen, 0);
        
        waitingTxt.requestFocus(); 
        
        AlvinexServerAction obj = new AlvinexServerAction(){
                    
            public void cancelCurrentAction()
            {
                super.cancelCurrentAction();
            }
                    
            protected void prepareDataBody(ServerConnection conn) throws Exception{
                if ( !updateFromCache ){
                    if (moreObject == false) currentNbRelatedItemsView = 0;
                    // The action's SETTING_KEY is tied to the object, for example "relatedjson_42"
                    // for id 42.
                    this.SETTING_KEY = "relatedjson_" + coreObject.getId();                    
                            
                    GA_serverResponse = new String[1];
                            
                    if ( coreObject.getClass().equals(Items.class) )
                    {
                        GA_serverResponse[0] = (new AlvinexAPI(new ServerConnection(), 
                                "http://server.example")).itemsRelatedItems(Alvinex.currentUser.getToken(),
                                                                      Integer.toString(coreObject.getId()),
                                                                      Integer.toString(currentRelatedItemsType),
                                                                      currentNbRelatedItemsView,
                                                                      Alvinex.nbObjectListInterval,
                                                                      mainProcess.forceItemsDescription);
                    }
                }
            }
                   
            protected void processDataBody(String[] responseFromServer) throws Exception{
                if ( !updateFromCache ){
                    try {                
                        JSONObjectSafe responseJSON = new JSONObjectSafe(responseFromServer[0]); 
                        JSONArray store = responseJSON.getJSONArray("items");
                                
                        int nbStore = store.length(); 
                                
                        if ( (moreObject == false) || (listRelatedItems == null) ) {
                            listRelatedItems = new Vector(nbStore);
                            listRelatedItemsCrosscheck = new Hashtable(); 
                        }
                                
                        for (int i = 0; i < nbStore; i++) {                            
                            JSONObjectSafe obj = new JSONObjectSafe(store.getJSONObject(i));                             
                                    
                            // For type 2, each related id is looked up in full in the local
                            // database, and duplicates are skipped before the lookup.
                            if ( relatedObjectType == 2 ){
                                if ( listRelatedItemsCrosscheck.get(obj.getString("id")) == null ) {
                                            
                                    Items tmpItems = mainProcess.alvinexDB.getItemsForDetail(Long.parseLong(obj.getString("id")));                                        
                                     
                                    listRelatedItems.addElement(tmpItems);
                                    listRelatedItemsCrosscheck.put(obj.getString("id"), "OK");
                                }
                            }
                            else if ( relatedObjectType == 3 ){                               
                                Items tmpItems = new Items(obj.getInt("id"), 
                                                           obj.getString("name"), 
                                                           "3", 
                                                           "", "", "", "", "", "", "", false, false, "", "", "", "", "");
                                    
                                if ( obj.has("description") )
                                {
                                    tmpItems.setDescription(obj.getString("description"));                                                                                                          
                                }
                                        
                                if ( listRelatedItemsCrosscheck.get(obj.getString("id")) == null ) {
                                    listRelatedItems.addElement(tmpItems);
                                    listRelatedItemsCrosscheck.put(obj.getString("id"), "OK");
                                }
                            }
                        }
                                
                        // As in showRelatedItems, the full list is stored on the object so a
                        // cached call can rebuild it.
                        if ( listRelatedItems.size() > 0 )
                        {
                            coreObject.setRelatedItems(null);
                                    
                            Items[] listItems = new Items[listRelatedItems.size()];
                                    
                            listRelatedItems.copyInto(listItems);
                            coreObject.setRelatedItems(listItems);
                        }
                    }
                    catch (Exception ex) 
                    {
                        if ( moreObject == false ) listRelatedItems = null;
                                
                        System.out.println("[List Items Error] " + ex.getMessage());
                    }
                }
                else{
                    // The cache path rebuilds the list from the object's stored array and drops
                    // repeated ids.
                    if ( coreObject.getRelatedItems() != null )
                    {
                        int totalStore = coreObject.getRelatedItems().length;
                                
                        listRelatedItems = new Vector(totalStore);  
                        listRelatedItemsCrosscheck = new Hashtable(); 
                                
                        for (int i = 0; i < totalStore; i++)
                        {
                            if ( listRelatedItemsCrosscheck.get(""+coreObject.getRelatedItems()[i].getId()) == null )
                            {
                                listRelatedItems.addElement(coreObject.getRelatedItems()[i]); 
                                listRelatedItemsCrosscheck.put(""+coreObject.getRelatedItems()[i].getId(), "OK"); 
                            }
                        }
                    }
                }
            }
                    
            // Runs the same way for every mode. Type 2 fills a restaurant list, type 3 a menu
            // list, and each retry calls showRestaurant again with moreObject true on the same
            // layout.
            protected void updateUIBody(int mode){
                    if  (itemsListScreen != null)
                    {   
                        mainProcess.runOnUiThread(new Runnable() {
                             public void run() { 
                                 itemsListScreen.removeView(waitingAnimation);
                                 itemsListScreen.removeView(waitingTxt);
                             }
                         }); 
                        
                        ItemsAdapter itemsAdapter = new ItemsAdapter();
                                
                        if ( relatedObjectType == 2 ){
                            itemsAdapter.initList(mainProcess, 
                                                  listRelatedItems,
                                                  itemsListScreen,
                                                  mainProcess.imgLoaderSlot,
                                                  "There is no restaurant retrieved from server. Try again ?",
                                                  new View.OnClickListener(){
                                                       public void onClick(View arg0){
                                                           if (itemsListScreen.getChildCount() > 0) 
                                                               itemsListScreen.removeViews(itemsListScreen.getChildCount() - 1, 1);
                                                           showRestaurant(coreObject, currentRelatedItemsType, itemsListScreen, false, true);
                                                       }
                                                  },
                                                  updateFromCache);
                        }
                        else if ( relatedObjectType == 3 ){
                            itemsAdapter.initMenuList(mainProcess, 
                                                      listRelatedItems,
                                                      itemsListScreen,
                                                      "There is no menu retrieved from server. Try again ?", 
                                                      new View.OnClickListener(){
                                                        public void onClick(View arg0){
                                                            if (itemsListScreen.getChildCount() > 0) 
                                                                itemsListScreen.removeViews(itemsListScreen.getChildCount() - 1, 1);
                                                            showRestaurant(coreObject, currentRelatedItemsType, itemsListScreen, false, true);
                                                        }
                                                      },
                                                      updateFromCache);
                        }
                    }
                }
            };
        
            // Only a full-screen load takes the major-action slot, so the next full-screen call
            // can cancel it.
            if ( _linearArea == null ){
                this.mainProcess.currentMajorAlvinexServerAction = obj;
                this.mainProcess.currentMajorAlvinexServerAction.process(this.mainProcess, false);
            }
            else {
                obj.process(this.mainProcess, false);
            } 
    }
    
    /**
     * Fetches one page of all items with type 2, no category filter (-1), offset 0 and default
     * sort (-1), and stores each one in the local database for the directory. It then opens the
     * guide screen. The progress popup is dismissed in every mode.
     */
    public void retrieveDirectoryList()
    {
        final View mainLinear = mainProcess.getLayoutInflater().inflate(R.layout.progressbar, null, false); 
        final PopupWindow mPopup = new PopupWindow(mainLinear, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
        mPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopup.showAtLocation(mainProcess.getWindow().getDecorView(), Gravity.CENTER, 0, 0);        
        
        AlvinexServerAction obj = new AlvinexServerAction()
        {
            protected void prepareDataBody(ServerConnection conn) {
                // Resets the shared list offset as well, because this request always starts at
                // offset 0.
                currentNbItemsView = 0;
                
                // The action's SETTING_KEY is set to a fixed key for this request.
                this.SETTING_KEY = "restaurantjson"; 
                GA_serverResponse = new String[1];
                GA_serverResponse[0] = ""; 
                GA_serverResponse[0] = (new AlvinexAPI(conn, "http://server.example")).itemsAll(Alvinex.currentUser.getToken(), 
                                                                                          2, 
                                                                                          -1,
                                                                                          mainProcess.latitude, 
                                                                                          mainProcess.longitude, 
                                                                                          0, 
                                                                                          Alvinex.nbObjectListInterval, 
                                                                                          -1,
                                                                                          mainProcess.forceNearbyLocation, 
                                                                                          mainProcess.forceItemsDescription);
            }    
            
            protected void processDataBody(String[] responseFromServer) 
            {
                try
                {
                    // A plain org.json object is used here, and its getString throws JSONException
                    // for a missing key. A missing "id" or "name" ends the loop, and the items
                    // already written stay in the database.
                    JSONObject responseJSON = new JSONObject(responseFromServer[0]);                        
                        
                    if (responseJSON.getString("status").trim().equals("20"))
                    {
                        JSONArray array = responseJSON.getJSONArray("items");
            
                        if ( array != null )
                        {                                                              
                            for (int i = 0; i < array.length(); i++)
                            {
                                JSONObject obj = array.getJSONObject(i);                                                                    
                                // Each item is stored with its id, its name and its full JSON
                                // object, and the last two arguments are null.
                                mainProcess.alvinexDB.createItem(obj.getString("id"), obj.getString("name"), obj, null, null);
                            }
                        }
                    }
                }
                catch (JSONException ex) {}
            }
    
            protected void updateUIBody(int mode)
            {
                mainProcess.runOnUiThread(new Runnable() { public void run() { mPopup.dismiss(); } }); 
                
                if (mode == 1)
                {
                    // The guide screen is opened only after a reply arrived, and it is posted to
                    // the UI thread.
                    mainProcess.runOnUiThread(new Runnable() { public void run() { showItemGuideScreen(null); } }); 
                }
                else if (mode == 0)
                {
                        mainProcess.runOnUiThread(new Runnable(){
                            public void run(){
                                mainProcess.dialog_title     = "Connection Failed";
                                mainProcess.dialog_content   = "It appears that you have no signal. Please try again in a few moment."; //When there is no response from server
                                
                                mainProcess.removeDialog(0);
                                mainProcess.showDialog(0);
                            }                            
                        });
                }                 
            }
        };                
        obj.process(mainProcess, false); 
    }
    
    /**
     * Like showItemsDetail, but takes an item id. The id is stored in currentSelectedItems only
     * when entering state 7, and the form is always shown in screen mode 0. The transition
     * argument is 0 when previous_state is 7 and 2 otherwise.
     */
    public void showRestaurantDetail(final int itemsId, final boolean fromPreviousCache)
    {
        if (this.mainProcess.internal_state != 7)
        {
            this.itemsDetailPreviousValidState = this.mainProcess.internal_state; 
            this.mainProcess.previous_state = this.itemsDetailPreviousValidState; 
            this.mainProcess.internal_state = 7;
            
            currentSelectedItems = itemsId; 
        }
        
        this.screen = new ItemsScreen(this); 
        final AlvinexScreen mainFormView = screen.getDetailScreen();

        mainProcess.showNextForm(mainFormView, 0, 
                ((this.mainProcess.previous_state == 7)? 0 : 2)); 
             
        // The detail content is built on a new background thread from the id, so the form appears
        // before it is filled.
        new Thread(new Runnable(){
            public void run(){
                screen.initDetailScreen(mainFormView, itemsId, fromPreviousCache);
            }
        }).start();
    }    
}
