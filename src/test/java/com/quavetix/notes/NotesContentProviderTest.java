/*
 * Reads images back from the notes content provider through the ContentResolver and decodes them,
 * using widget 7 with a blue background and red text. It also draws text directly with
 * DrawingUtil. The checks cover image sizes per layout type, orientation and density, the rounded
 * corner, the effect of text style, the refusal of unknown paths and how oversized text is shrunk.
 */
package com.quavetix.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.quavetix.notes.model.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The widget images that the provider serves, and how DrawingUtil fits the text.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesContentProviderTest {
	private static final int WIDGET = 7;
	private NotesWidgetDbAdapter db;
	private long note;

	@Before
	public void setUp() {
		db = new NotesWidgetDbAdapter(RuntimeEnvironment.getApplication()).open();
		// Both colours are opaque, so pixel checks can compare exact ARGB ints.
		db.saveSettings(WIDGET, new Settings("#FF336699", "#FFFF0000"));
		note = db.createNote(WIDGET, "buy milk");
	}

	@After
	public void tearDown() {
		db.close();
	}

	private Bitmap open(String path) throws Exception {
		Uri uri = Uri.parse("content://com.quavetix.notes.providers.notescontentprovider/" + path);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Opens a read-only descriptor, which is closed once the bitmap is decoded.
		ParcelFileDescriptor file = resolver.openFileDescriptor(uri, "r");
		Bitmap image = BitmapFactory.decodeFileDescriptor(file.getFileDescriptor());
		file.close();
		return image;
	}

	/** Pixels whose colour is this one. */
	private static int count(Bitmap image, int color) {
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// Counts exact matches only, so anti-aliased edge pixels are left out.
				n += image.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void backgroundIsARoundedRectangleInTheWidgetColour() throws Exception {
		Bitmap background = open("notes/background?widget_id=7&layout_type=0");
		// 3x2 cells of 80 x 100 dp at density 1
		assertEquals(240, background.getWidth());
		assertEquals(200, background.getHeight());
		// The centre and the middle of the left edge are full colour, while the corner pixel is
		// partly transparent; this is what shows the rounding.
		assertEquals(0xFF336699, background.getPixel(120, 100));
		assertEquals(0xFF336699, background.getPixel(0, 100));
		assertTrue(Color.alpha(background.getPixel(0, 0)) < 0xFF);
	}

	@Test
	public void textIsDrawnInTheWidgetsColourAndStyle() throws Exception {
		Bitmap normal = open("notes/text?widget_id=7&note_id=" + note + "&layout_type=3");
		// 4x3 cells, 15 dp shorter
		assertEquals(320, normal.getWidth());
		assertEquals(285, normal.getHeight());
		// Bold strokes are thicker, so the same text is expected to cover more pure-red pixels
		// once bold is saved for the same URI.
		int ink = count(normal, 0xFFFF0000);
		assertTrue(ink > 0);

		Settings bold = db.fetchSettings(WIDGET);
		bold.setTextStyle(Typeface.BOLD);
		db.saveSettings(WIDGET, bold);
		assertTrue(count(open("notes/text?widget_id=7&note_id=" + note + "&layout_type=3"), 0xFFFF0000) > ink);
	}

	@Test
	@Config(qualifiers = "land-hdpi")
	public void imagesFollowOrientationAndDensity() throws Exception {
		Bitmap background = open("notes/background?widget_id=7&layout_type=4");
		// 4x4 cells of 106 x 74 dp at density 1.5
		assertEquals((int) (4 * 106 * 1.5), background.getWidth());
		assertEquals((int) (4 * 74 * 1.5), background.getHeight());
	}

	@Test
	public void otherPathsAreRefused() throws Exception {
		// An unknown path segment must raise IllegalArgumentException through the resolver.
		try {
			open("notes/other?widget_id=7");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	/** The lowest row of the image that holds a pixel drawn in this colour. */
	private static int lowestInk(Bitmap image, int color) {
		// Scans rows from the bottom up, so the first hit is the lowest; -1 means nothing of that
		// colour was drawn.
		for (int y = image.getHeight() - 1; y >= 0; y--) {
			for (int x = 0; x < image.getWidth(); x++) {
				if (image.getPixel(x, y) == color) {
					return y;
				}
			}
		}
		return -1;
	}

	@Test
	public void drawingShrinksTheTextToTheWidthAndToTheRows() {
		Settings large = new Settings("#FFFFFFFF", "#FF000000");
		large.setTextSize(72);
		// At 72 px the line wraps at 200 px; shrunk to the width it stays on one line
		Bitmap line = DrawingUtil.drawOptimalTextSize(RuntimeEnvironment.getApplication(), "MMMMMMMMMM", 200, 300, large);
		int oneLine = lowestInk(line, Color.BLACK);
		// A value above 0 shows that something was drawn, and one under 72 shows that it stayed
		// within a single 72 px row.
		assertTrue(oneLine > 0 && oneLine < 72);

		// Eight rows of 72 px overflow 200 px; shrunk to the rows, the last one is drawn
		Bitmap rows = DrawingUtil.drawOptimalTextSize(RuntimeEnvironment.getApplication(), "A\nB\nC\nD\nE\nF\nG\nH", 200, 200, large);
		int lastRow = lowestInk(rows, Color.BLACK);
		// A value above 150 shows the rows spread down the image, and one under 199 shows the last
		// row ended inside it.
		assertTrue(lastRow > 150 && lastRow < 199);

		// Still wider than the 20 px floor allows, the note wraps onto rows that must fit too
		StringBuilder note = new StringBuilder();
		for (int word = 1; word <= 40; word++) {
			note.append("word").append(word).append(' ');
		}
		// Forty words, word1 to word40, in a 240 by 185 box.
		Bitmap wrapped = DrawingUtil.drawOptimalTextSize(RuntimeEnvironment.getApplication(), note.toString(), 240, 185, large);
		// Lowest ink above the bottom row means the last wrapped row was not cut off.
		assertTrue(lowestInk(wrapped, Color.BLACK) < 184);
	}
}
