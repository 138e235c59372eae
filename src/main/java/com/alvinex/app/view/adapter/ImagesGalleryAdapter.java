/*
 * Adapts a fixed array of Images to an Android list or gallery widget, one ImageSwitcher cell per
 * image. Each new cell is inflated from the layout chosen by setViewLayout, gets a view factory,
 * and keeps its ViewHolder in its tag, so recycled cells skip inflation.
 */
package com.alvinex.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageSwitcher;

import com.alvinex.android.customui.CustomViewFactory;
import com.alvinex.app.model.Images;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;

public class ImagesGalleryAdapter extends BaseAdapter{
	private Context mContext; 
	private Images[] images;
	private int layoutResId = R.layout.galleryimageframe;
	private int iconResId = R.id.thumbGridPhoto2;

	public ImagesGalleryAdapter(Context c, Images[] _images)
	{
		mContext = c;
		images = _images;
	}
	
	/**
	 * Call this before cells are created, because recycled cells keep the layout they were
	 * inflated with.
	 */
	public void setViewLayout(int _layoutResId, int _iconResId) {
		layoutResId = _layoutResId;
		iconResId = _iconResId;
	}

	//---returns the number of images---
	public int getCount() {
		return getRealSize();
	}

	/**
	 * The count is the array length, including null entries.
	 */
	public int getRealSize() {
		return images.length;
	}

	//---returns the image at a position---
	public Object getItem(int position) {
		return images[position];
	}

	//---returns the ID of an item---
	public long getItemId(int position)
	{
		// The position doubles as the item id, so ids change if the array order changes.
		return position;
	}

	//---returns the view showing an image---
	public View getView(int position, View convertView, ViewGroup parent) {
		
        View view = convertView;
        Alvinex.ViewHolder holder;
       
        // The factory is set only once per new cell, because an ImageSwitcher needs it before an
        // image can be set.
        if (view == null) { //first time
            LayoutInflater vi =
                (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           
            view = vi.inflate(layoutResId, null);
          
            holder = new Alvinex.ViewHolder();  
            holder.imgs = (ImageSwitcher) view.findViewById(iconResId);
            holder.imgs.setFactory(
            		new CustomViewFactory(mContext, 1)
            );
             
            view.setTag(holder);
        } else { // use cached view
            holder = (Alvinex.ViewHolder)view.getTag();
        }
        
        Object o = (Object)images[position];
        
        // A null entry leaves a recycled cell showing whatever image it last held.
        if(o != null)
        {
        	// Only imgs is assigned here, so the label is set only if text1 was filled elsewhere.
        	if (holder.text1!=null) holder.text1.setText(((Images)o).getLabel());
        	if (holder.imgs!=null) {
	        	if (((Images)o).getImages()!=null) {
					holder.imgs.setImageDrawable(((Images)o).getImages());
				} else {
					holder.imgs.setImageResource(R.drawable.no_image);
				}
        	}
        }
        
		return view;
	}
}
