/*
 * Dialog offering camera capture or a gallery pick for an image. Both choices start an activity
 * for result on the host Alvinex activity (codes 1448 and 1446), so the result arrives there, not
 * in this dialog. captureImage takes the image bytes, closes the dialog and scales the image to
 * 640 px wide. It shows the image in the target ImageView, re-encodes it as JPEG at quality 50 and
 * stores the bytes and a fixed name for the getters. It then runs the post-process task. init
 * should precede captureImage so the target and task are set.
 */
package com.alvinex.android.customui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;

import java.io.ByteArrayOutputStream;

public class TakePictureDialog extends Dialog {
	
	private Alvinex mainAlvinexActivity = null;
	
	private byte[] fileDataReturn = null;
	private String fileNameReturn = "";
	
	private ImageView imageFieldTarget = null;
	
	
	
	private Runnable postProcess = null;
	
	public TakePictureDialog(Alvinex GA) {
        super(GA);    
        mainAlvinexActivity = GA;
    }
	
	
	/**
	 * Clears the previous result; getFilename then returns null, unlike the "" it returns before
	 * any capture.
	 */
	public void reset() {
		fileDataReturn = null;
		fileNameReturn = null;
	}
	
	public void init(ImageView target,Runnable _postProcess) {
		imageFieldTarget = target;
		postProcess = _postProcess;
	}
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    LinearLayout mainLinear = (LinearLayout)LinearLayout.inflate(mainAlvinexActivity, R.layout.dialogfilebrowser,null);
	    	
	    // -----------------------------------------------	    	    
	    // Camera select
        ImageView cameraImgContainer = (ImageView)mainLinear.findViewById(R.id.filebrowsercamera);
        cameraImgContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				mainAlvinexActivity.startActivityForResult(intent, 1448);
			}
        });
        
        // -----------------------------------------------	    
        
        
        // Gallery select
        ImageView galleryImgContainer = (ImageView)mainLinear.findViewById(R.id.filebrowsergallery);
        galleryImgContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType("image/*");
                mainAlvinexActivity.startActivityForResult(photoPickerIntent, 1446);
			}
        });
        
        
        
	    
        this.setTitle("Images Picker");
        this.addContentView(mainLinear,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
	}
	
	public String getFilename() {
		return fileNameReturn;
	}
	
	public byte[] getFileData() {
		return fileDataReturn;
	}
	
	public void captureImage(final byte[] data, final String name) {
		
		// Capture result
		
		this.dismiss();
		
		
		ByteArrayOutputStream baos = null;
		
		
      if (data != null) {
      	 
      	 try {
      		//Rescaling
      		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);		      		            
      		// Height keeps the aspect ratio: a 1280×960 image becomes 640×480 (640/1280×960). A
      		// failed decode leaves bmp null, and the exception path is taken.
      		bmp = Bitmap.createScaledBitmap(bmp, 640, (int)(640 * 1.0f/bmp.getWidth() * bmp.getHeight()), true);
      		
      		
      		if (imageFieldTarget!=null) {
      			imageFieldTarget.setImageBitmap(bmp);
      		}
      		
            // CONVERT BITMAP BACK TO DATA ARRAY
            baos = new ByteArrayOutputStream();
              
            // The stored bytes are this re-encoded JPEG, not the input data.
            bmp.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            byte[] buffer = baos.toByteArray();
              
            fileDataReturn = buffer;
            fileNameReturn = "finalimages.jpg";
            
      		
      		// Run
      		if (fileNameReturn!=null && fileNameReturn.trim().length()>0) {
      			if (fileDataReturn!=null) {
      				if (this.postProcess!=null) {
      					// postProcess runs on a new background thread, so it must not touch views
      					// directly; it can read the result through getFileData and getFilename.
      					Thread procThread = new Thread(this.postProcess);		      			
		      			procThread.start();		      			
      				}
      			}
      		}
      		
      	} catch (Exception e) {
      		System.out.println("ALVINEX [CAMERA CAPTURE EXCEPTION] " + e.getMessage());
      		e.printStackTrace();
      		fileDataReturn = null;
      		
      		// On failure the host's dialog 0 shows the exception message; removeDialog drops the
      		// cached instance, so showDialog builds it again with the new content.
      		mainAlvinexActivity.dialog_title  = null;
        	mainAlvinexActivity.dialog_content = e.getMessage();
        	// message box dialog
      		mainAlvinexActivity.removeDialog(0);     	
      		mainAlvinexActivity.showDialog(0);
      		
      		
      	} finally {      		
      		try {
      			// baos is still null if the failure came before it was created; the resulting
      			// exception is swallowed here.
      			baos.close();
      		} catch (Exception e2) {}
      	}
      	
      }
      System.gc();
      
    }
	
}
