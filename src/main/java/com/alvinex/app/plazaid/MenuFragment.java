/*
 * Builds the black slide-out menu. onActivityCreated fills the ListFragment with five localized
 * labels. Its adapter inflates a custom row and styles it with the Alvinex typefaces. It then
 * matches each row's label against those same string resources to give the row image a drawable
 * and a click listener that passes the label to Alvinex.onMenuSelected. generateFooterMenu builds
 * a separate clickable entry that sends its own label the same way. Both cast getActivity() to
 * Alvinex, so the fragment must be hosted by that activity.
 */
package com.alvinex.app.plazaid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Slide-out menu list. Each row's image, not the row itself, forwards its label to
 * Alvinex.onMenuSelected.
 */
public class MenuFragment extends ListFragment{
	
	/** The profile picture avatar */
	public static ImageView avatarPic;
	
	
	
	/** Called when the host activity has been created */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LayoutInflater inflaterLocal = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		getListView().setBackgroundColor(Color.BLACK);
		
		// This order sets the row order. getView maps each label back to its image by string
		// equality, so two resources with the same text would both get the image of the earliest
		// matching branch in getView's chain.
		String[] menuItems = new String[] {getActivity().getString(R.string.label_dashboard_menu_items)
									,getActivity().getString(R.string.label_dashboard_menu_events)
									,getActivity().getString(R.string.label_dashboard_menu_places)
									,getActivity().getString(R.string.label_dashboard_menu_delivery)
									,getActivity().getString(R.string.label_dashboard_menu_settings)
									};
		
		// The row layout given to the constructor is not used for row views, because the
		// overridden getView inflates gilkormenubutton itself.
		ArrayAdapter<String> menuAdapter = new ArrayAdapter<String>(getActivity(), R.layout.slideout_menuitem, menuItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View vv = convertView;
				Alvinex.ViewHolder holder;
				
				// A recycled convertView already carries its ViewHolder as its tag, so inflation,
				// findViewById and typeface setup happen once per row view, not once per bind.
				if(vv == null){
					// inflate layout
					LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					vv = vi.inflate(R.layout.gilkormenubutton, null);
					
					holder = new Alvinex.ViewHolder();
					holder.text1 = (TextView) vv.findViewById(R.id.menutitle);
					holder.text1.setTypeface(Alvinex.typefaceMuseoSlab700, Typeface.BOLD);
					holder.text2 = (TextView) vv.findViewById(R.id.menusubtitle);
					holder.text2.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
					holder.img1 = (ImageView) vv.findViewById(R.id.btnimage);
					
					vv.setTag(holder);
				}else{
					holder = (Alvinex.ViewHolder) vv.getTag();
				}
				
				String label = "";
				if(menuItems != null)
					label = menuItems[position];
				
				// A row with an empty label or no menutitle view is returned with whatever text,
				// image and listener its view already had.
				if(label != null && label.length() > 0 && holder.text1 != null){
					holder.text1.setText(label);
					holder.text1.setCompoundDrawablePadding(4);
					
					// The image and listener are set on every bind, not only at inflation, because
					// a recycled view may last have shown a different label. Only a tap on img1
					// reaches onMenuSelected; the row itself does nothing.
					if(label.equals(getActivity().getString(R.string.label_dashboard_menu_events)) && holder.img1 != null){
						holder.img1.setImageResource(R.drawable.dashboard_offer_state);
						
						holder.img1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((Alvinex) getActivity()).onMenuSelected(getActivity().getString(R.string.label_dashboard_menu_events));
							}
						});
					}else if(label.equals(getActivity().getString(R.string.label_dashboard_menu_places)) && holder.img1 != null){
						holder.img1.setImageResource(R.drawable.dashboard_directory_state);
						
						holder.img1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((Alvinex) getActivity()).onMenuSelected(getActivity().getString(R.string.label_dashboard_menu_places));
							}
						});
					}else if(label.equals(getActivity().getString(R.string.label_dashboard_menu_items)) && holder.img1 != null){
						holder.img1.setImageResource(R.drawable.dashboard_guide_state);
						
						holder.img1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((Alvinex) getActivity()).onMenuSelected(getActivity().getString(R.string.label_dashboard_menu_items));
							}
						});
					}else if(label.equals(getActivity().getString(R.string.label_dashboard_menu_settings)) && holder.img1 != null){
						holder.img1.setImageResource(R.drawable.dashboard_settings_state);
						
						holder.img1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((Alvinex) getActivity()).onMenuSelected(getActivity().getString(R.string.label_dashboard_menu_settings));
							}
						});
					}else if(label.equals(getActivity().getString(R.string.label_dashboard_menu_delivery)) && holder.img1 != null){
						holder.img1.setImageResource(R.drawable.dashboard_reachus_state);
						
						holder.img1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								((Alvinex) getActivity()).onMenuSelected(getActivity().getString(R.string.label_dashboard_menu_delivery));
							}
						});
					}
				}
				
				return vv;
			}
		};
		
		setListAdapter(menuAdapter);
		// A cache color hint of 0 (transparent) stops the list from painting the default hint
		// color over the black background while scrolling.
		getListView().setCacheColorHint(0);
		// No divider drawable and zero height, so rows sit directly against each other.
		getListView().setDivider(null);
		getListView().setDividerHeight(0);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Adds nothing to the default, so tapping a row outside its image triggers no menu action.
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Builds one footer entry. A click anywhere on it sends menuLabel to Alvinex.onMenuSelected.
	 * The title shows the label upper-cased, so menuLabel must not be null.
	 */
	public LinearLayout generateFooterMenu(LayoutInflater vis, String menuLabel, int imgResource){
		// Inflated with no parent, so the caller must add the returned layout to a container, and
		// the root's layout attributes are not applied as params until then.
		LinearLayout footerView2 = (LinearLayout) vis.inflate(R.layout.gilkormenubutton2 , null);
		// The listener captures menuLabel, so each footer entry reports its own label wherever on
		// the entry it is tapped.
		footerView2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((Alvinex) getActivity()).onMenuSelected(menuLabel);
			}
		});
		
		ImageView menuLogo = (ImageView) footerView2.findViewById(R.id.menulogo);
		menuLogo.setImageResource(imgResource);
		TextView menuTitle = (TextView) footerView2.findViewById(R.id.menutitle);
		// Only the shown title is upper-cased. A label "Places" displays as "PLACES", while
		// onMenuSelected still receives "Places".
		menuTitle.setText(menuLabel.toUpperCase());
		menuTitle.setTypeface(Alvinex.typefaceRegular, Typeface.NORMAL);
		
		return footerView2;
	}
	
}
