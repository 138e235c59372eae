/*
 * Builds the splash gallery screen: scrollable content, a visible header, no navigation or bottom
 * bar, and a back button wired to the activity's onBackPressed.
 */
package com.alvinex.app.view;

import com.alvinex.android.customui.CustomButton;
import com.alvinex.app.controller.SplashGalleryController;
import com.alvinex.app.ui.EventBack;
import com.alvinex.app.ui.AlvinexScreen;

public class SplashGalleryScreen {
	private SplashGalleryController mainController;
	public SplashGalleryScreen(SplashGalleryController controller){
		mainController  =controller;
	}
	public CustomButton searchButton = null;
	public CustomButton advanceFilter = null;
	public AlvinexScreen getListScreen() {
		AlvinexScreen MainFormView;
		// Flags in order: no navigation bar, scrollable, not centred, header shown, no bottom bar,
		// logo acts as back.
		MainFormView = new AlvinexScreen(mainController.getMainProcess(),
				false, 
				true, 
				false,
				false,
				false,
				true);
		
		MainFormView.setEventbackhandler(new EventBack (){
			public void eventOccured() {
				mainController.getMainProcess().onBackPressed();
			}
			
		});
		MainFormView.prepareScreenHeader("Splash Gallery");

		
		
		return MainFormView;
	}

}
