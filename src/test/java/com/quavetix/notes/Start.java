/*
 * Runs as a JUnit test only so that Robolectric supplies Android. It places one widget of the
 * chosen size and applies its configure screen with default settings. It then measures, lays out
 * and draws widget 1's view into a bitmap, writes it as PNG and prints the absolute path.
 */
package com.quavetix.notes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quavetix.notes.providers.NotesContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the home screen does, with Robolectric as Android: places a widget of the
 * size given by -Dsize (3x2, 3x3, 4x2, 4x3 or 4x4; 4x3 when none is), starts its configure
 * screen, presses Apply and draws what the widget shows into target/widget-SIZE.png. Not a test:
 * the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void placeWidget() throws Exception {
		// Expects the form CxR with single-digit counts, which the charAt calls below read.
		String size = System.getProperty("size", "4x3");
		HomeScreen home = new HomeScreen();
		Activity configure = home.place("Notes " + size).get();
		configure.findViewById(R.id.btn_apply).performClick();

		// The widget's cells, as the content provider sizes its images in portrait
		float density = home.context.getResources().getDisplayMetrics().density;
		// For 4x3, the image is 4 cells of PORT_W dp across and 3 cells of PORT_H dp down, each
		// multiplied by density.
		int width = (int) ((size.charAt(0) - '0') * NotesContentProvider.PORT_W * density);
		int height = (int) ((size.charAt(2) - '0') * NotesContentProvider.PORT_H * density);
		View widget = home.view(1);
		// Exact specs force the view to the image size before layout and draw.
		widget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		widget.layout(0, 0, width, height);
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		widget.draw(new Canvas(image));

		File png = new File("target/widget-" + size + ".png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(png);
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(png);
	}
}
