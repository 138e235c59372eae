/*
 * Loads pictures for model objects (items, events, places, images, users, mobile users, comments)
 * on background threads and shows them in views. Each load asks getUrl for the URL and getBitmap
 * for a drawable already stored on the model. When there is a URL but no drawable, it reads raw
 * bytes from a byte pool on G (thumbpool for the list loaders, bigimgpool for loadSingle), falls
 * back to ServerConnection, decodes, and stores the drawable back on the model through the setter
 * matching the same class and selector. It then posts the drawable to the UI through
 * G.runOnUiThread, either into an ImageView array or through the asyncSet*Image helpers, which
 * turn an adapter position into a visible child. The int otherPicUrl must select the same slot in
 * getUrl, getBitmap and every setter chain.
 */
package com.alvinex.app.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alvinex.android.util.ServerConnection;
import com.alvinex.app.model.Comments;
import com.alvinex.app.model.Events;
import com.alvinex.app.model.Images;
import com.alvinex.app.model.Items;
import com.alvinex.app.model.MobileUsers;
import com.alvinex.app.model.Places;
import com.alvinex.app.model.Users;
import com.alvinex.app.plazaid.Alvinex;

import java.util.Vector;

/**
 * Image load controller: loads server url images into the model objects
 * (using the application image pools as cache) and displays them in the UI.
 **/
public class ImageLoadController {

    /**
     * The one piece of state an instance keeps: every load reads the byte pools from it and posts
     * each view update back to the UI thread through its runOnUiThread.
     */
    private Alvinex G = null ;

	
	/**
	 * Every loader reaches G from its worker thread, so the instance must be built with the object
	 * that owns the pools.
	 */
	public ImageLoadController(Alvinex _G) {
        G = _G ;
	}

	
    
    
	/**
	 * Converts the adapter position into a child index among the visible rows. Position 12 with
	 * first visible 9 is child 3. A row scrolled out of view gives null and the image is dropped
	 * here, though it stays on the model. Each child's tag must be a Alvinex.ViewHolder.
	 */
	public void asyncSetListViewImage(ListView LV, int position, Drawable image, int listType) {
		
		View V = null ;
		Alvinex.ViewHolder row = null ;
		int index = position - LV.getFirstVisiblePosition();
		V = LV.getChildAt(index);
		if (V!=null && image!=null) {
			row = (Alvinex.ViewHolder) V.getTag();
			row.imgs.setImageDrawable(image) ;
		}
	}
	
	
	
	
	/**
	 * Same visible-cell mapping as the list version, applied to grid cells: position 14 with first
	 * visible cell 9 sets child 5, and a cell scrolled away gives null and is skipped.
	 */
	public void asyncSetGridViewImage(GridView GV, int position, Drawable image, int listType) {
		View V = null ;
		Alvinex.ViewHolder row = null ;
		// The subtraction is evaluated when the UI runnable executes, so it uses the grid's scroll
		// state at that moment rather than when the fetch started.
		int index = position - GV.getFirstVisiblePosition();
		V = GV.getChildAt(index);
		if (V!=null && image!=null) { 
			row = (Alvinex.ViewHolder) V.getTag();
			row.imgs.setImageDrawable(image) ;
		}
	}
	

	
	/**
	 * A LinearLayout holds a child for every entry, so no first-visible offset is applied here.
	 */
	public void asyncSetLinearViewImage(LinearLayout LV, int position, Drawable image, int listType) {
		View V = null ;
		Alvinex.ViewHolder row = null ;
		// Position is used directly as the child index: position 3 sets child 3, and a position
		// past the last child returns null and sets nothing.
		V = LV.getChildAt(position);
		if (V!=null && image!=null) {
			row = (Alvinex.ViewHolder) V.getTag();
			row.imgs.setImageDrawable(image) ;
		}
	}
	
	
	
	/**
	 * Gallery uses the same first-visible subtraction as the list and grid: position 6 with first
	 * visible 4 sets child 2; each child's tag must be an Alvinex.ViewHolder.
	 */
	public void asyncSetGalleryImage(Gallery GL, int position, Drawable image, int listType) {
		int firstItemIndex = GL.getFirstVisiblePosition();
		// A null child means the item is not on screen; the drawable is not shown but stays on the
		// model for the next bind.
		View V = GL.getChildAt(position - firstItemIndex);
		Alvinex.ViewHolder row;
		if(V != null && image!=null ) {
			row = (Alvinex.ViewHolder) V.getTag();
			row.imgs.setImageDrawable(image) ;
		}
	}
	
	
	
	public void stop() {
	}
	
	

	/**
	 * Chooses the URL by exact runtime class, so an object of any class not listed, including a
	 * subclass of a listed one, yields the empty string, which the loaders treat as nothing to
	 * fetch. For items, events, places, images and users, otherPicUrl 1 picks the big variant and
	 * any other value the normal one.
	 */
	public String getUrl(Object obj, int otherPicUrl) {
		String url = "" ;
		if(obj.getClass().equals(Items.class)){
			if(otherPicUrl==1){
				url = ((Items)obj).getImage_big_url().trim() ;
			}else{
				url = ((Items)obj).getImage_url().trim()  ;
			}
		}else if(obj.getClass().equals(Events.class)){
			if(otherPicUrl==1){
				url = ((Events)obj).getImage_big_url().trim() ;
			}else{
				url = ((Events)obj).getImage_url().trim() ;
			}
		}else if(obj.getClass().equals(Places.class)){
			if(otherPicUrl==1){
				url = ((Places)obj).getImage_big_url().trim() ;
			}else{
				url = ((Places)obj).getImage_url().trim() ;
			}
		}else if(obj.getClass().equals(Images.class)){
			if(otherPicUrl==1){
				url = ((Images)obj).getImage_big_url().trim() ;
			}else{
				url = ((Images)obj).getImage_url().trim() ;
			}
		}else if(obj.getClass().equals(Users.class)){
			if(otherPicUrl==1){
				url = ((Users)obj).getProfileBigPicUrl().trim() ;
			}else{
				url = ((Users)obj).getProfilePicUrl().trim() ;
			}
		}else if(obj.getClass().equals(MobileUsers.class)){
			// MobileUsers ignores the selector and always gives its profile picture URL.
			url = ((MobileUsers)obj).getProfilePicUrl().trim() ;
		}else if(obj.getClass().equals(Comments.class)){
			// Comments use a three-way selector: 1 is the comment picture, 2 the big comment
			// picture, and any other value, such as 0, the user avatar.
			if(otherPicUrl==1){
				url = ((Comments)obj).getCommentPictureUrl().trim() ;
			}else if(otherPicUrl==2){
				url = ((Comments)obj).getCommentBigPictureUrl().trim()  ;
			}else{
				url = ((Comments)obj).getCommentUserAvatarUrl().trim()  ;
			}
		}
		// Stays empty when no branch matched, which makes the loaders skip the fetch for that
		// element.
		return url ;
	}
	
	
	
	
	
	/**
	 * Mirrors getUrl branch for branch and returns the drawable already stored in the slot the
	 * same selector names; null means not loaded yet or a class with no branch. Keep its cases
	 * aligned with getUrl and the setter chains in the loaders, or a loaded image would be read
	 * from a different slot and fetched again on every call.
	 */
	public BitmapDrawable getBitmap(Object obj, int otherPicUrl) {
		BitmapDrawable tmpBmp = null  ;
		if(obj.getClass().equals(Items.class)){
			if(otherPicUrl==1){
				tmpBmp = ((Items)obj).getImagesBig() ;
			}else{
				tmpBmp = ((Items)obj).getImages() ;			
			}
		}else if(obj.getClass().equals(Events.class)){
			if(otherPicUrl==1){
				tmpBmp = ((Events)obj).getImagesBig() ;
			}else{
				tmpBmp = ((Events)obj).getImages() ;
			}
		}else if(obj.getClass().equals(Places.class)){
			if(otherPicUrl==1){
				tmpBmp = ((Places)obj).getImagesBig() ;
			}else{
				tmpBmp = ((Places)obj).getImages() ;
			}
		}else if(obj.getClass().equals(Images.class)){
			if(otherPicUrl==1){
				tmpBmp = ((Images)obj).getImagesBig() ;
			}else{
				tmpBmp = ((Images)obj).getImages() ;
			}
		}else if(obj.getClass().equals(Users.class)){
			if(otherPicUrl==1){
				tmpBmp = ((Users)obj).getProfileBigPicImg() ;
			}else{
				tmpBmp = ((Users)obj).getProfilePicImg() ;
			}
		}else if(obj.getClass().equals(MobileUsers.class)){
			// Like getUrl, MobileUsers has a single slot whatever the selector.
			tmpBmp = ((MobileUsers)obj).getProfilePicImg();
		}else if(obj.getClass().equals(Comments.class)){
			if(otherPicUrl==1){
				tmpBmp = ((Comments)obj).getCommentPicture() ;
			}else if(otherPicUrl==2){
				tmpBmp = ((Comments)obj).getCommentBigPicture() ;
			}else{
				tmpBmp = ((Comments)obj).getCommentUserAvatarPic() ;
			}
		}
		// Null here sends a loader down the fetch path if the URL is non-empty.
		return tmpBmp ;
	}
	
	
	
	
	
	
	
	
	/**
	 * Starts one background thread and returns at once. The thread walks the vector from
	 * offsetIteration up to the size read at start, so elements added later are not visited. Each
	 * element i that ends with a drawable goes to bmpImgViews[i - offset]: with offset 5, element
	 * 7 lands in bmpImgViews[2]. A null array or null slot skips only the display; the model still
	 * receives the drawable.
	 */
	@SuppressWarnings("unchecked")
	public void load(Vector items, ImageView[] bmpField, int offsetIteration, final int otherPicUrl, boolean forceGetLock) {
		// Final copies let the anonymous Runnable capture the arguments; the Vector itself is the
		// caller's object, so the walk sees changes the caller makes while it runs.
		final Vector elements = items ;
		final ImageView[] bmpImgViews = bmpField ;
		final int offset = offsetIteration ;
		new Thread(new Runnable() {
			public void run()
		    {
				int i =offset ;
				int nbItem = 0 ;				
				try {
					// A null vector gives zero items, and an offset at or past the size also skips
					// the loop, so only the closing gc request runs.
					if(elements==null){ nbItem = 0 ; }else{ nbItem = elements.size() ; }
					for(i=offset ; i < nbItem; i++){
						// A null entry ends the whole walk, so elements after it are not loaded by
						// this call even if they are non-null.
						if(elements.elementAt(i)==null){ break ; }
						Object obj = elements.elementAt(i) ;
						final String url = getUrl(obj,otherPicUrl) ;
						System.out.println("...load  [ "+i+" ]: "+url ) ;
						
						// Check image data fetch is necessary: image already loaded in memory
						BitmapDrawable currentBitmapState = getBitmap(obj, otherPicUrl) ;
						// The loop variable keeps changing and an inner class can only capture a
						// final local, so each posted runnable gets its own copy of the index.
						final int finalIdx = i ;
						
						// Fetch only when there is a URL and no drawable yet; with a drawable the
						// else branch just shows it, and with an empty URL and no drawable nothing
						// happens for this element.
						if(!url.trim().equals("") && currentBitmapState==null){
							// Memory swap
							byte[] urlprocess = G.thumbpool.getImage(url);
							// Network access
							if(urlprocess==null || (urlprocess!=null && urlprocess.length<=20) ){
								// A pool entry of 20 bytes or fewer counts as a miss and is
								// fetched again; the same cutoff then discards short responses, so
								// a 20-byte body is neither cached nor decoded while a 21-byte
								// body goes to the pool and the decoder.
								urlprocess = ServerConnection.getResponse(ServerConnection.makeConnection(url, null)) ;
								if(urlprocess!=null){
									if(urlprocess.length<=20){
										urlprocess=null ;
									}else{
										// Bytes are cached before decoding; bytes that do not
										// decode are dropped from the pool again below.
										G.thumbpool.putImage(url, urlprocess) ;
									}
								}
							}
							// Bitmap set...
							// Bytes that are no image leave the item unloaded and leave the pool, so a later
							// call fetches them again.
							final Bitmap decoded = urlprocess == null ? null : BitmapFactory.decodeByteArray(urlprocess, 0, urlprocess.length);
							if (urlprocess != null && decoded == null) G.thumbpool.removeImage(url);
							if (decoded != null) {
								// This one drawable object is both stored on the model and posted
								// to the view, so later calls get the same instance back through
								// getBitmap.
								final BitmapDrawable tmpBmp = new BitmapDrawable(decoded);
								// Same class and selector split as getUrl and getBitmap; a class
								// none of them lists never reaches here because its URL is empty.
								if(obj.getClass().equals(Items.class)){
									if(otherPicUrl==1){
										((Items)obj).setImagesBig(tmpBmp) ;			
									}else{
										((Items)obj).setImages(tmpBmp) ;			
									}
								}else if(obj.getClass().equals(Events.class)){
									if(otherPicUrl==1){
										((Events)obj).setImagesBig(tmpBmp) ;
									}else{
										((Events)obj).setImages(tmpBmp) ;
									}
								}else if(obj.getClass().equals(Places.class)){
									if(otherPicUrl==1){
										((Places)obj).setImagesBig(tmpBmp) ;
									}else{
										((Places)obj).setImages(tmpBmp) ;
									}
								}else if(obj.getClass().equals(Images.class)){
									if(otherPicUrl==1){
										((Images)obj).setImagesBig(tmpBmp) ;			
									}else{
										((Images)obj).setImages(tmpBmp) ;			
									}
								}else if(obj.getClass().equals(Users.class)){
									if(otherPicUrl==1){
										((Users)obj).setProfileBigPicImg(tmpBmp) ;
									}else{
										((Users)obj).setProfilePicImg(tmpBmp) ;
									}
								}else if(obj.getClass().equals(MobileUsers.class)){
									((MobileUsers)obj).setProfilePicImg(tmpBmp);
								}else if(obj.getClass().equals(Comments.class)){
									if(otherPicUrl==1){
										((Comments)obj).setCommentPicture(tmpBmp) ;
									}else if(otherPicUrl==2){
										((Comments)obj).setCommentBigPicture(tmpBmp) ;
									}else{
										((Comments)obj).setCommentUserAvatarPic(tmpBmp) ;
									}
								}
								// UI safe call...
								G.runOnUiThread(new Runnable() {
							        public void run() {
						        		// Checked when the runnable executes on the UI thread, so
						        		// a slot the caller cleared after the post is skipped
						        		// rather than set.
						        		if(bmpImgViews!=null && bmpImgViews[finalIdx-offset]!=null){
						        			bmpImgViews[finalIdx-offset].setImageDrawable(tmpBmp) ;
						        		}
							        }
							    });
							}
						}else{
							// Bitmap already loaded in memory
							if(currentBitmapState!=null){
								// The stored drawable is shown without touching the pool or the
								// network; on a repeated call every element already loaded takes
								// this path.
								final BitmapDrawable finalBmp = currentBitmapState ;
								G.runOnUiThread(new Runnable() {
							        public void run() {
						        		if(bmpImgViews!=null && bmpImgViews[finalIdx-offset]!=null){
						        			bmpImgViews[finalIdx-offset].setImageDrawable(finalBmp) ;
						        		}
							        }
							    });
							}
						}
						// Pauses 50 ms per element, so 30 elements take at least 1.5 s; an
						// interrupt throws here, lands in the catch and ends the walk.
						Thread.sleep(50);
						// Requests a collection after absolute indices 9, 19, 29 and so on, not
						// after every ten processed, so with offset 5 the first request follows
						// the fifth element.
						if((i+1)%10==0){ System.gc() ; }
					}
				}catch (Exception e) {
					// Any exception in the loop stops the whole walk; elements after the failing
					// one stay unloaded until another call.
					System.out.println("... images load failed : "+e.getMessage()) ;
				}
				// Reached whether the walk finished, hit a null entry or failed.
				System.gc() ;
		    }
		}).start();
	}
	
	
	
	
	
	
	/**
	 * Same walk, pool, threshold and pacing as the ImageView[] overload, but the target is a
	 * container: each drawable is handed to the helper matched to the container's class together
	 * with the element index i as adapter position. So vector index i must be the same position
	 * the container's adapter uses for that item.
	 */
	@SuppressWarnings("unchecked")
	public void load(Vector items, ViewGroup listview, int offsetIteration, final int otherPicUrl, boolean forceGetLock) {
		final Vector elements = items ;
		final ViewGroup elList = listview ;
		final int offset = offsetIteration ;
		new Thread(new Runnable() {
			public void run() {
				int nbItem = 0 ;  
				int i = offset ;
				try {
					// Null vector leaves nbItem at 0 and the loop body never runs.
					if(elements!=null){ nbItem = elements.size() ; }
					for(i=offset ;i<nbItem;i++) {
						if(elements.elementAt(i)==null){ break ; }
						Object obj = elements.elementAt(i) ;
						final String url = getUrl(obj,otherPicUrl) ;
						System.out.println("...load  [ "+i+" ]: "+url ) ;
						
						// Check image data fetch is necessary: image already loaded in memory
						BitmapDrawable currentBitmapState = getBitmap(obj, otherPicUrl) ;
						
						if(!url.trim().equals("") && currentBitmapState==null){
							// Memory swap
							byte[] urlprocess = G.thumbpool.getImage(url);
							// Network access
							if(urlprocess==null || (urlprocess!=null && urlprocess.length<=20) ){
								// Cache hits skip this call entirely; only a missing or short pool
								// entry costs a network round trip.
								urlprocess = ServerConnection.getResponse(ServerConnection.makeConnection(url, null)) ;
								if(urlprocess!=null){
									if(urlprocess.length<=20){
										urlprocess=null ;
									}else{
										// Raw bytes are stored, not the decoded bitmap, so another
										// loader using thumbpool with the same URL decodes them
										// again.
										G.thumbpool.putImage(url, urlprocess) ;
									}
								}
							}
							// Bitmap set...
							// Bytes that are no image leave the item unloaded and leave the pool, so a later
							// call fetches them again.
							final Bitmap decoded = urlprocess == null ? null : BitmapFactory.decodeByteArray(urlprocess, 0, urlprocess.length);
							if (urlprocess != null && decoded == null) G.thumbpool.removeImage(url);
							if (decoded != null) {
								final BitmapDrawable tmpBmp = new BitmapDrawable(decoded);
								if(obj.getClass().equals(Items.class)){
									if(otherPicUrl==1){
										((Items)obj).setImagesBig(tmpBmp) ;			
									}else{
										((Items)obj).setImages(tmpBmp) ;			
									}
								}else if(obj.getClass().equals(Events.class)){
									if(otherPicUrl==1){
										((Events)obj).setImagesBig(tmpBmp) ;
									}else{
										((Events)obj).setImages(tmpBmp) ;
									}
								}else if(obj.getClass().equals(Places.class)){
									if(otherPicUrl==1){
										((Places)obj).setImagesBig(tmpBmp) ;
									}else{
										((Places)obj).setImages(tmpBmp) ;
									}
								}else if(obj.getClass().equals(Images.class)){
									if(otherPicUrl==1){
										((Images)obj).setImagesBig(tmpBmp) ;			
									}else{
										((Images)obj).setImages(tmpBmp) ;			
									}
								}else if(obj.getClass().equals(Users.class)){
									if(otherPicUrl==1){
										((Users)obj).setProfileBigPicImg(tmpBmp) ;
									}else{
										((Users)obj).setProfilePicImg(tmpBmp) ;
									}
								}else if(obj.getClass().equals(MobileUsers.class)){
									((MobileUsers)obj).setProfilePicImg(tmpBmp);
								}else if(obj.getClass().equals(Comments.class)){
									if(otherPicUrl==1){
										((Comments)obj).setCommentPicture(tmpBmp) ;
									}else if(otherPicUrl==2){
										((Comments)obj).setCommentBigPicture(tmpBmp) ;
									}else{
										((Comments)obj).setCommentUserAvatarPic(tmpBmp) ;
									}
								}
								// UI safe call...
								if(elList!=null){
									// Freezes i for the UI runnable; by the time it executes the
									// worker may already be several elements further on.
									final int ii = i;
									// The helpers compute the visible child when this runnable
									// executes, so a row that scrolled out between the fetch and
									// the post is dropped, while the model keeps the drawable for
									// the next bind.
									G.runOnUiThread(new Runnable() {
								        public void run() {
							        		// getClass().equals matches only the exact class, so a
							        		// subclass of ListView, Gallery or GridView falls
							        		// through to the LinearLayout branch, which uses the
							        		// position as a direct child index.
							        		if(elList.getClass().equals(ListView.class)){
							        			asyncSetListViewImage((ListView)elList, ii, tmpBmp, 0);
							        		}else if(elList.getClass().equals(Gallery.class)){
							        			asyncSetGalleryImage((Gallery)elList, ii, tmpBmp, 0);
							        		}else if(elList.getClass().equals(GridView.class)){
							        			asyncSetGridViewImage((GridView)elList, ii, tmpBmp, 0);
							        		}else{
							        			asyncSetLinearViewImage((LinearLayout)elList, ii, tmpBmp, 0);
							        		}
								        }
								    });
								}
							}
						}else{
							// Bitmap already loaded in memory
							if(currentBitmapState!=null){
								final BitmapDrawable finalBmp = currentBitmapState ;
								// With no container the drawable already stored on the model is
								// not shown anywhere by this call.
								if(elList!=null){
									final int ii = i;
									G.runOnUiThread(new Runnable() {
								        public void run() {
							        		if(elList.getClass().equals(ListView.class)){
							        			asyncSetListViewImage((ListView)elList, ii, finalBmp, 0);
							        		}else if(elList.getClass().equals(Gallery.class)){
							        			asyncSetGalleryImage((Gallery)elList, ii, finalBmp, 0);
							        		}else if(elList.getClass().equals(GridView.class)){
							        			asyncSetGridViewImage((GridView)elList, ii, finalBmp, 0);
							        		}else{
							        			asyncSetLinearViewImage((LinearLayout)elList, ii, finalBmp, 0);
							        		}
								        }
								    });
								}
							}
						}
						
						// Same 50 ms pacing and every-tenth-index gc request as the other
						// overloads.
						Thread.sleep(50);
						if((i+1)%10==0){ System.gc() ; }
					}
				}catch (Exception e) {
					System.out.println("... images load failed : "+e.getMessage()) ;
				}
				System.gc() ;
		    }
		}).start();
	}
	
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Array form of the ImageView[] loader with the same steps: elements.length bounds the walk,
	 * and element i is shown in bmpImgViews[i - offset].
	 */
	@SuppressWarnings("unchecked")
	public void load(Object[] items, ImageView[] bmpField, int offsetIteration, final int otherPicUrl, boolean forceGetLock) {
		final Object[] elements = items ;
		final ImageView[] bmpImgViews = bmpField ;
		final int offset = offsetIteration ;
		new Thread(new Runnable() {
			public void run()
		    {
				int i = offset ;
				int nbItem = 0 ;				
				try {
					// Null array or an offset at or past the length means no element is visited.
					if(elements==null){ nbItem = 0 ; }else{ nbItem = elements.length ; }
					for(i=offset ; i < nbItem; i++){
						// A null slot ends the walk just as a null vector entry does, even with
						// non-null slots after it.
						if(elements[i]==null){ break ; }
						Object obj = elements[i] ;
						final String url = getUrl(obj,otherPicUrl) ;
						System.out.println("...load  [ "+i+" ]: "+url ) ;
						
						// Check image data fetch is necessary: image already loaded in memory
						BitmapDrawable currentBitmapState = getBitmap(obj, otherPicUrl) ;
						// Each posted runnable needs its own final copy because i keeps advancing.
						final int finalIdx = i ;
						
						if(!url.trim().equals("") && currentBitmapState==null){
							// Memory swap
							byte[] urlprocess = G.thumbpool.getImage(url);
							// Network access
							if(urlprocess==null || (urlprocess!=null && urlprocess.length<=20) ){
								urlprocess = ServerConnection.getResponse(ServerConnection.makeConnection(url, null)) ;
								if(urlprocess!=null){
									if(urlprocess.length<=20){
										urlprocess=null ;
									}else{
										// Only bodies longer than 20 bytes are pooled; a later
										// decode failure removes the entry again below.
										G.thumbpool.putImage(url, urlprocess) ;
									}
								}
							}
							// Bitmap set...
							// Bytes that are no image leave the item unloaded and leave the pool, so a later
							// call fetches them again.
							final Bitmap decoded = urlprocess == null ? null : BitmapFactory.decodeByteArray(urlprocess, 0, urlprocess.length);
							if (urlprocess != null && decoded == null) G.thumbpool.removeImage(url);
							if (decoded != null) {
								final BitmapDrawable tmpBmp = new BitmapDrawable(decoded);
								if(obj.getClass().equals(Items.class)){
									if(otherPicUrl==1){
										((Items)obj).setImagesBig(tmpBmp) ;			
									}else{
										((Items)obj).setImages(tmpBmp) ;			
									}
								}else if(obj.getClass().equals(Events.class)){
									if(otherPicUrl==1){
										((Events)obj).setImagesBig(tmpBmp) ;
									}else{
										((Events)obj).setImages(tmpBmp) ;
									}
								}else if(obj.getClass().equals(Places.class)){
									if(otherPicUrl==1){
										((Places)obj).setImagesBig(tmpBmp) ;
									}else{
										((Places)obj).setImages(tmpBmp) ;
									}
								}else if(obj.getClass().equals(Images.class)){
									if(otherPicUrl==1){
										((Images)obj).setImagesBig(tmpBmp) ;			
									}else{
										((Images)obj).setImages(tmpBmp) ;			
									}
								}else if(obj.getClass().equals(Users.class)){
									if(otherPicUrl==1){
										((Users)obj).setProfileBigPicImg(tmpBmp) ;
									}else{
										((Users)obj).setProfilePicImg(tmpBmp) ;
									}
								}else if(obj.getClass().equals(MobileUsers.class)){
									((MobileUsers)obj).setProfilePicImg(tmpBmp);
								}else if(obj.getClass().equals(Comments.class)){
									if(otherPicUrl==1){
										((Comments)obj).setCommentPicture(tmpBmp) ;
									}else if(otherPicUrl==2){
										((Comments)obj).setCommentBigPicture(tmpBmp) ;
									}else{
										((Comments)obj).setCommentUserAvatarPic(tmpBmp) ;
									}
								}
								// UI safe call...
								G.runOnUiThread(new Runnable() {
							        public void run() {
						        		// offset is captured once for the whole run, so every
						        		// runnable of this call uses the same base: offset 2 sends
						        		// element 2 to slot 0 and element 4 to slot 2.
						        		if(bmpImgViews!=null && bmpImgViews[finalIdx-offset]!=null){
						        			bmpImgViews[finalIdx-offset].setImageDrawable(tmpBmp) ;
						        		}
							        }
							    });
							}
						}else{
							// Bitmap already loaded in memory
							if(currentBitmapState!=null){
								final BitmapDrawable finalBmp = currentBitmapState ;
								G.runOnUiThread(new Runnable() {
							        public void run() {
						        		if(bmpImgViews!=null && bmpImgViews[finalIdx-offset]!=null){
						        			bmpImgViews[finalIdx-offset].setImageDrawable(finalBmp) ;
						        		}
							        }
							    });
							}
						}
						// Pacing between elements; an interrupt during the pause ends the walk
						// through the catch.
						Thread.sleep(50);
						if((i+1)%10==0){ System.gc() ; }
					}
				}catch (Exception e) {
					// Failure here loses only the rest of this walk; drawables already stored on
					// models stay there.
					System.out.println("... images load failed : "+e.getMessage()) ;
				}
				System.gc() ;
		    }
		}).start();
	}
	
	
	
	
	
	
	/**
	 * Array form of the container loader: element index i is passed as the adapter position, and
	 * the helper for the container's exact class picks the child.
	 */
	@SuppressWarnings("unchecked")
	public void load(Object[] items, ViewGroup listview, int offsetIteration, final int otherPicUrl, boolean forceGetLock) {
		final Object[] elements = items ;
		final ViewGroup elList = listview ;
		final int offset = offsetIteration ;
		new Thread(new Runnable() {
			public void run() {
				int nbItem = 0 ;  
				int i = offset ;
				try {
					// A null array keeps nbItem at 0, so the thread only requests a collection and
					// ends.
					if(elements!=null){ nbItem = elements.length ; }
					for(i=offset ;i<nbItem;i++) {
						// A null slot ends the walk for all later slots.
						if(elements[i]==null){ break ; }
						Object obj = elements[i] ;
						final String url = getUrl(obj,otherPicUrl) ;
						System.out.println("...load  [ "+i+" ]: "+url ) ;
						
						// Check image data fetch is necessary: image already loaded in memory
						BitmapDrawable currentBitmapState = getBitmap(obj, otherPicUrl) ;
						
						if(!url.trim().equals("") && currentBitmapState==null){
							// Memory swap
							byte[] urlprocess = G.thumbpool.getImage(url);
							// Network access
							if(urlprocess==null || (urlprocess!=null && urlprocess.length<=20) ){
								urlprocess = ServerConnection.getResponse(ServerConnection.makeConnection(url, null)) ;
								if(urlprocess!=null){
									if(urlprocess.length<=20){
										urlprocess=null ;
									}else{
										// Pool key is the trimmed URL from getUrl, so the same
										// address maps to one entry whichever loader stored it.
										G.thumbpool.putImage(url, urlprocess) ;
									}
								}
							}
							// Bitmap set...
							// Bytes that are no image leave the item unloaded and leave the pool, so a later
							// call fetches them again.
							final Bitmap decoded = urlprocess == null ? null : BitmapFactory.decodeByteArray(urlprocess, 0, urlprocess.length);
							if (urlprocess != null && decoded == null) G.thumbpool.removeImage(url);
							if (decoded != null) {
								final BitmapDrawable tmpBmp = new BitmapDrawable(decoded);
								if(obj.getClass().equals(Items.class)){
									if(otherPicUrl==1){
										((Items)obj).setImagesBig(tmpBmp) ;			
									}else{
										((Items)obj).setImages(tmpBmp) ;			
									}
								}else if(obj.getClass().equals(Events.class)){
									if(otherPicUrl==1){
										((Events)obj).setImagesBig(tmpBmp) ;
									}else{
										((Events)obj).setImages(tmpBmp) ;
									}
								}else if(obj.getClass().equals(Places.class)){
									if(otherPicUrl==1){
										((Places)obj).setImagesBig(tmpBmp) ;
									}else{
										((Places)obj).setImages(tmpBmp) ;
									}
								}else if(obj.getClass().equals(Images.class)){
									if(otherPicUrl==1){
										((Images)obj).setImagesBig(tmpBmp) ;			
									}else{
										((Images)obj).setImages(tmpBmp) ;			
									}
								}else if(obj.getClass().equals(Users.class)){
									if(otherPicUrl==1){
										((Users)obj).setProfileBigPicImg(tmpBmp) ;
									}else{
										((Users)obj).setProfilePicImg(tmpBmp) ;
									}
								}else if(obj.getClass().equals(MobileUsers.class)){
									((MobileUsers)obj).setProfilePicImg(tmpBmp);
								}else if(obj.getClass().equals(Comments.class)){
									if(otherPicUrl==1){
										((Comments)obj).setCommentPicture(tmpBmp) ;
									}else if(otherPicUrl==2){
										((Comments)obj).setCommentBigPicture(tmpBmp) ;
									}else{
										((Comments)obj).setCommentUserAvatarPic(tmpBmp) ;
									}
								}
								// UI safe call...
								if(elList!=null){
									// Position copy for the UI runnable, taken before the loop
									// moves on.
									final int ii = i;
									G.runOnUiThread(new Runnable() {
								        public void run() {
							        		// Dispatch by exact class, same as the Vector form;
							        		// unmatched classes go to the direct-index
							        		// LinearLayout helper.
							        		if(elList.getClass().equals(ListView.class)){
							        			asyncSetListViewImage((ListView)elList, ii, tmpBmp, 0);
							        		}else if(elList.getClass().equals(Gallery.class)){
							        			asyncSetGalleryImage((Gallery)elList, ii, tmpBmp, 0);
							        		}else if(elList.getClass().equals(GridView.class)){
							        			asyncSetGridViewImage((GridView)elList, ii, tmpBmp, 0);
							        		}else{
							        			asyncSetLinearViewImage((LinearLayout)elList, ii, tmpBmp, 0);
							        		}
								        }
								    });
								}
							}
						}else{
							// Bitmap already loaded in memory
							if(currentBitmapState!=null){
								final BitmapDrawable finalBmp = currentBitmapState ;
								// Without a container the already stored drawable is simply not
								// displayed.
								if(elList!=null){
									final int ii = i;
									G.runOnUiThread(new Runnable() {
								        public void run() {
							        		if(elList.getClass().equals(ListView.class)){
							        			asyncSetListViewImage((ListView)elList, ii, finalBmp, 0);
							        		}else if(elList.getClass().equals(Gallery.class)){
							        			asyncSetGalleryImage((Gallery)elList, ii, finalBmp, 0);
							        		}else if(elList.getClass().equals(GridView.class)){
							        			asyncSetGridViewImage((GridView)elList, ii, finalBmp, 0);
							        		}else{
							        			asyncSetLinearViewImage((LinearLayout)elList, ii, finalBmp, 0);
							        		}
								        }
								    });
								}
							}
						}
						
						// At least 50 ms per element; a gc request follows absolute indices 9, 19,
						// 29 and so on.
						Thread.sleep(50);
						if((i+1)%10==0){ System.gc() ; }
					}
				}catch (Exception e) {
					// The walk ends at the first exception and reports its message only.
					System.out.println("... images load failed : "+e.getMessage()) ;
				}
				System.gc() ;
		    }
		}).start();
	}
	
	
	
	
	
	
	
	
	

	
	/**
	 * Loads one model's image for a detail view on its own thread. It waits 200 ms first, then
	 * follows the list loaders' steps but uses bigimgpool instead of thumbpool, so large pictures
	 * and thumbnails are cached apart. The drawable is always stored on the model, yet shown only
	 * when currentGallery still has photoIndex selected at the moment of the check: with
	 * photoIndex 4, selection 4 posts it, while a selection that moved to 5 leaves the switcher as
	 * it was.
	 */
	public void loadSingle(Object items, ImageSwitcher imageview, final int otherPicUrl, final int photoIndex, final Gallery currentGallery)  {
		final Object elements = items ;
		final ImageSwitcher imageswitch = imageview ;
		new Thread(new Runnable() {
			public void run() {
				try {
					// The 200 ms pause runs before anything is read, so an interrupt during it
					// ends the load through the catch with no fetch.
					Thread.sleep(200);
					// A null model or null switcher skips all work except the final gc request.
					if (elements != null && imageswitch != null) {
						Object obj = elements;
						final String url = getUrl(obj, otherPicUrl);
						System.out.println(">>>>> LOAD SINGLE IMAGE URL : " + url);
						
						// Check image data fetch is necessary: image already loaded in memory
						BitmapDrawable currentBitmapState = getBitmap(obj, otherPicUrl) ;
						
						// As in the list loaders, an empty URL with no stored drawable does
						// nothing, and a stored drawable skips the fetch.
						if (!url.trim().equals("") && currentBitmapState==null) { 
							// Reads the large-image pool; a picture cached only in thumbpool is
							// fetched from the network here.
							byte[] urlprocess = G.bigimgpool.getImage(url);												
							if (urlprocess == null || (urlprocess != null  && urlprocess.length <= 20)) {
								urlprocess = ServerConnection.getResponse(ServerConnection.makeConnection(url, null));
								if (urlprocess != null) {
									if (urlprocess.length <= 20) {
										urlprocess = null;
									} else {
										// Same 20-byte cutoff as the list loaders: only longer
										// bodies enter bigimgpool.
										G.bigimgpool.putImage(url, urlprocess);
									}
								}
							}
							// Bytes that are no image leave the item unloaded and leave the pool, so a later
							// call fetches them again.
							final Bitmap decoded = urlprocess == null ? null : BitmapFactory.decodeByteArray(urlprocess, 0, urlprocess.length);
							if (urlprocess != null && decoded == null) G.bigimgpool.removeImage(url);
							if (decoded != null) {
								// Stored on the model before the selection check, so a picture
								// that arrives too late is still reused without a fetch when that
								// photo is selected again.
								final BitmapDrawable tmpBmp = new BitmapDrawable(decoded);
								if (obj.getClass().equals(Items.class)) {
									if (otherPicUrl == 1) {
										((Items) obj).setImagesBig(tmpBmp);
									} else {
										((Items) obj).setImages(tmpBmp);
									}
								} else if (obj.getClass().equals(Events.class)) {
									if (otherPicUrl == 1) {
										((Events) obj).setImagesBig(tmpBmp);
									} else {
										((Events) obj).setImages(tmpBmp);
									}
								} else if (obj.getClass().equals(Places.class)) {
									if (otherPicUrl == 1) {
										((Places) obj).setImagesBig(tmpBmp);
									} else {
										((Places) obj).setImages(tmpBmp);
									}
								} else if (obj.getClass().equals(Images.class)) {
									if (otherPicUrl == 1) {
										((Images) obj).setImagesBig(tmpBmp);
									} else {
										((Images) obj).setImages(tmpBmp);
									}
								} else if (obj.getClass().equals(Users.class)) {
									if (otherPicUrl == 1) {
										((Users) obj).setProfileBigPicImg(tmpBmp);
									} else {
										((Users) obj).setProfilePicImg(tmpBmp);
									}
								} else if (obj.getClass().equals(MobileUsers.class)) {
									((MobileUsers) obj).setProfilePicImg(tmpBmp);
								}else if (obj.getClass().equals(Comments.class)) {
									if (otherPicUrl == 1) {
										((Comments) obj).setCommentPicture(tmpBmp) ;
									} else if (otherPicUrl == 2) {
										((Comments) obj).setCommentBigPicture(tmpBmp) ;
									} else {
										((Comments) obj).setCommentUserAvatarPic(tmpBmp) ;
									}
								}
								// UI safe call...
								if(imageswitch!=null && currentGallery.getSelectedItemPosition() == photoIndex) { 
									// The selection was read on the worker before this post; the
									// runnable sets the switcher without checking it again.
									G.runOnUiThread(new Runnable() {
										public void run() { 
											imageswitch.setImageDrawable(tmpBmp);  
										}
									});
								}								
							}
						}else{
							// Bitmap already loaded in memory
							if(currentBitmapState!=null){
								final BitmapDrawable finalCurrentBitmapState = currentBitmapState ;
								// A stored drawable is shown only under the same selection check,
								// so an already loaded picture for another photo does not replace
								// the current one.
								if(imageswitch!=null && currentGallery.getSelectedItemPosition() == photoIndex) { 
									G.runOnUiThread(new Runnable() {
								        public void run() {
							        		imageswitch.setImageDrawable(finalCurrentBitmapState) ;
								        }
								    });
								}
							}
						}
					}
				} catch (Exception e) {
					// Ends this single load; the model keeps whatever drawable it had before.
					System.out.println(">>>>> LOAD SINGLE IMAGE URL FAILED: "+e.getMessage());
				}
				// Runs after success or failure, once per call.
				System.gc();
			}
		}).start();
	}
	
	
	
	
	
	
	
	/**
	 * Same steps as the ImageSwitcher version, including the 200 ms wait, bigimgpool and the
	 * gallery selection check, but the result goes to a plain ImageView.
	 */
	public void loadSingle(Object items, ImageView imageview, final int otherPicUrl, final int photoIndex, final Gallery currentGallery)  {
		final Object elements = items ;
		final ImageView imageswitch = imageview ;
		new Thread(new Runnable() {
			public void run() {
				try {
					// Waits 200 ms before reading the model or the pool; an interrupt here ends
					// the load through the catch.
					Thread.sleep(200);
					if (elements != null && imageswitch != null) {
						Object obj = elements;
						final String url = getUrl(obj, otherPicUrl);
						System.out.println(">>>>> LOAD SINGLE IMAGE URL : " + url);
						
						// Check image data fetch is necessary: image already loaded in memory
						BitmapDrawable currentBitmapState = getBitmap(obj, otherPicUrl) ;
						
						if (!url.trim().equals("") && currentBitmapState==null) { 
							// Large-image pool shared with the ImageSwitcher version, so either
							// one can reuse bytes the other cached.
							byte[] urlprocess = G.bigimgpool.getImage(url);												
							if (urlprocess == null || (urlprocess != null  && urlprocess.length <= 20)) {
								urlprocess = ServerConnection.getResponse(ServerConnection.makeConnection(url, null));
								if (urlprocess != null) {
									if (urlprocess.length <= 20) {
										urlprocess = null;
									} else {
										G.bigimgpool.putImage(url, urlprocess);
									}
								}
							}
							// Bytes that are no image leave the item unloaded and leave the pool, so a later
							// call fetches them again.
							final Bitmap decoded = urlprocess == null ? null : BitmapFactory.decodeByteArray(urlprocess, 0, urlprocess.length);
							if (urlprocess != null && decoded == null) G.bigimgpool.removeImage(url);
							if (decoded != null) {
								final BitmapDrawable tmpBmp = new BitmapDrawable(decoded);
								if (obj.getClass().equals(Items.class)) {
									if (otherPicUrl == 1) {
										((Items) obj).setImagesBig(tmpBmp);
									} else {
										((Items) obj).setImages(tmpBmp);
									}
								} else if (obj.getClass().equals(Events.class)) {
									if (otherPicUrl == 1) {
										((Events) obj).setImagesBig(tmpBmp);
									} else {
										((Events) obj).setImages(tmpBmp);
									}
								} else if (obj.getClass().equals(Places.class)) {
									if (otherPicUrl == 1) {
										((Places) obj).setImagesBig(tmpBmp);
									} else {
										((Places) obj).setImages(tmpBmp);
									}
								} else if (obj.getClass().equals(Images.class)) {
									if (otherPicUrl == 1) {
										((Images) obj).setImagesBig(tmpBmp);
									} else {
										((Images) obj).setImages(tmpBmp);
									}
								} else if (obj.getClass().equals(Users.class)) {
									if (otherPicUrl == 1) {
										((Users) obj).setProfileBigPicImg(tmpBmp);
									} else {
										((Users) obj).setProfilePicImg(tmpBmp);
									}
								} else if (obj.getClass().equals(MobileUsers.class)) {
									((MobileUsers) obj).setProfilePicImg(tmpBmp);
								}else if (obj.getClass().equals(Comments.class)) {
									if (otherPicUrl == 1) {
										((Comments) obj).setCommentPicture(tmpBmp) ;
									} else if (otherPicUrl == 2) {
										((Comments) obj).setCommentBigPicture(tmpBmp) ;
									} else {
										((Comments) obj).setCommentUserAvatarPic(tmpBmp) ;
									}
								}
								// UI safe call...
								if(imageswitch!=null && currentGallery.getSelectedItemPosition() == photoIndex) { 
									// Posted only when the worker saw photoIndex still selected;
									// the runnable itself does not check the selection again.
									G.runOnUiThread(new Runnable() {
										public void run() { 
											imageswitch.setImageDrawable(tmpBmp);  
										}
									});
								}								
							}
						}else{
							// Bitmap already loaded in memory
							if(currentBitmapState!=null){
								final BitmapDrawable finalCurrentBitmapState = currentBitmapState ;
								// An already stored drawable also needs photoIndex to be the
								// current selection before it is shown.
								if(imageswitch!=null && currentGallery.getSelectedItemPosition() == photoIndex) { 
									G.runOnUiThread(new Runnable() {
								        public void run() {
							        		imageswitch.setImageDrawable(finalCurrentBitmapState) ;
								        }
								    });
								}
							}
						}
					}
				} catch (Exception e) {
					// One failure ends only this load; other threads started by this controller
					// keep running.
					System.out.println(">>>>> LOAD SINGLE IMAGE URL FAILED: "+e.getMessage());
				}
				System.gc();
			}
		}).start();
	}
	
	
}
