/*
 * Starts the app under Robolectric with native graphics against AppHost's server and prints the
 * internal state and the visible texts of the first screen. It then draws the window's decor view
 * into an ARGB bitmap, saves it as a PNG file and stops the host.
 */
package com.alvinex.app;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alvinex.app.plazaid.Alvinex;

/** The README's start: the server stand-in, then the app under Robolectric; prints its first screen and saves a PNG of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		System.out.println("Server stand-in at " + host.server.address());
		Alvinex alvinex = host.start();
		View screen = alvinex.getWindow().getDecorView();
		System.out.println("First screen (state " + alvinex.internal_state + "):");
		for (String text : AppHost.texts(screen))
			System.out.println("  " + text);
		// The bitmap takes the laid-out size of the decor view. A width or height of zero would
		// make createBitmap throw.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory. FileOutputStream throws if the target
		// folder does not exist.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
		host.stop();
	}
}
