/*
 * Supplies gallery cells for a list of Events to an Android adapter view, one cell per element,
 * each with an ImageSwitcher showing the event's image or a placeholder. Cells are inflated once
 * and then recycled through a ViewHolder stored in the view's tag.
 */
package com.alvinex.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageSwitcher;

import com.alvinex.android.customui.CustomViewFactory;
import com.alvinex.app.model.Events;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;

import java.util.Vector;

public class EventsAdapter extends BaseAdapter {
	private Context mContext;
	private int layoutResId;
	private int iconResId;
	/**
	 * Static, so constructing any EventsAdapter replaces the list that every instance reads.
	 */
	private static Vector events = null;

	public EventsAdapter(Context c, Vector _events) {
		mContext = c;
		events = _events;
		layoutResId = R.layout.galleryimageframe;
		iconResId = R.id.thumbGridPhoto2;
	}

	/**
	 * Only cells inflated afterwards use the new layout; recycled cells keep their earlier layout
	 * and holder.
	 */
	public void setViewLayout(int _layoutResId, int _iconResId) {
		layoutResId = _layoutResId;
		iconResId = _iconResId;
	}

	public int getCount() {
		return getRealSize();
	}

	public int getRealSize() {
		return (events == null) ? 0 : events.size();
	}

	/**
	 * mContext must be an Alvinex activity, because each new switcher is registered with its menu
	 * as an ignored view.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		Alvinex.ViewHolder holder;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(layoutResId, null);
			
			holder = new Alvinex.ViewHolder();
			holder.imgs = (ImageSwitcher) v.findViewById(iconResId);
			holder.imgs.setFactory(new CustomViewFactory(mContext,1));
			((Alvinex) mContext).menu.addIgnoredView(holder.imgs);
			
			v.setTag(holder);
		} else {
			holder = (Alvinex.ViewHolder) v.getTag();
		}
		
		// A null element leaves a recycled cell showing its previous content.
		Events o = (Events) events.get(position);
		if (o != null) {
			if (holder.text1 != null) holder.text1.setText(o.getName());
			if (holder.imgs != null) {
				if (o.getImages() != null) holder.imgs.setImageDrawable(o.getImages());
				else holder.imgs.setImageResource(R.drawable.no_image);
			}
		}
		return v;
	}

	public Object getItem(int position) {
		return events.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

}
