/*
 * Drives the configure screen of a newly placed 4x3 widget through its four preference dialogs and
 * checks each summary. It then presses Apply and reads the stored settings back for widget 1, the
 * first id that HomeScreen gives out. Reopening the screen from the widget's configure button
 * shows that it loads those stored values.
 */
package com.quavetix.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.widget.NumberPicker;

import com.quavetix.notes.colorpicker.ColorPickerView;
import com.quavetix.notes.model.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The configure screen: each preference through its own dialog, Apply, and reopening.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigureTest {

	/** Taps the preference at this row of the screen's list and returns the dialog it opens. */
	private static Dialog tap(PreferenceActivity screen, int row) {
		// Rows follow the screen's list: 1 is the background colour, 2 the text colour, 3 the text
		// style and 4 the text size. idle lets the click's posted work open the dialog.
		screen.getListView().performItemClick(null, row, row);
		HomeScreen.idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Touches the picker at the first point and drags it through the others. */
	private static void touch(ColorPickerView picker, float... points) {
		long now = SystemClock.uptimeMillis();
		// Points come in x, y pairs. Only the first is a DOWN, and no UP is sent, which
		// ColorPickerView does not need.
		for (int i = 0; i < points.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			picker.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points[i], points[i + 1], 0));
		}
	}

	private static CharSequence summary(PreferenceActivity screen, String key) {
		return screen.findPreference(key).getSummary();
	}

	@Test
	public void eachSettingChangesInItsDialogAndApplyStoresAll() throws Exception {
		HomeScreen home = new HomeScreen();
		PreferenceActivity screen = (PreferenceActivity) home.place("Notes 4x3").get();

		// Background: blue a third down the hue bar, a drag past the square's top right corner,
		// half alpha.
		// At density 1 the bars are 30 px wide with 10 px gaps, and the square fills the rest.
		Dialog dialog = tap(screen, 1);
		ColorPickerView picker = (ColorPickerView) dialog.findViewById(R.id.color_picker_view);
		int width = picker.getWidth();
		// The square's side at density 1: the width minus the 30 px bar and the 10 px gap.
		int square = width - 40;
		// Touches the hue bar's right edge a third of the way down, giving hue 360 - 120 = 240,
		// which is blue.
		touch(picker, width - 1, square / 3f);
		// The drag starts in the square and ends past its top right, which clamps to saturation 1
		// and value 1.
		touch(picker, square / 2f, 10, square + 20, -5);
		// Touches the bottom row of the alpha bar half way across, giving alpha 127 (0x7F) and so
		// #7F0000FF.
		touch(picker, width / 2f, picker.getHeight() - 1);
		dialog.findViewById(R.id.new_color_panel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("#7F0000FF", summary(screen, "widgetColor"));

		// Text: without the alpha slider the pick stays opaque; top left of the square is white
		dialog = tap(screen, 2);
		picker = (ColorPickerView) dialog.findViewById(R.id.color_picker_view);
		touch(picker, 0, 0);
		// Without the slider, the view is only as high as the square.
		assertEquals(square, picker.getHeight());
		dialog.findViewById(R.id.new_color_panel).performClick();
		assertEquals("#FFFFFFFF", summary(screen, "textColor"));

		dialog = tap(screen, 3);
		((AlertDialog) dialog).getListView().performItemClick(null, 2, 2);
		HomeScreen.idle();
		assertEquals("Italic", summary(screen, "textStyle"));

		dialog = tap(screen, 4);
		NumberPicker size = (NumberPicker) dialog.findViewById(R.id.sizePicker);
		// The dialog opens on the default size of 24.
		assertEquals(24, size.getValue());
		size.setValue(30);
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		HomeScreen.idle();
		assertEquals("30", summary(screen, "textSize"));

		screen.findViewById(R.id.btn_apply).performClick();
		// Settings are stored under widget id 1, the first id that HomeScreen hands out.
		NotesWidgetDbAdapter db = new NotesWidgetDbAdapter(home.context).open();
		Settings stored = db.fetchSettings(1);
		db.close();
		assertEquals("#7F0000FF", stored.getBackgroundColor());
		assertEquals("#FFFFFFFF", stored.getTextColor());
		assertEquals(Typeface.ITALIC, stored.getTextStyle());
		assertEquals(30, stored.getTextSize());

		// The widget's configure button reopens the screen on the stored values
		screen = (PreferenceActivity) home.press(1, R.id.configure_widget).get();
		assertEquals("#7F0000FF", summary(screen, "widgetColor"));
		assertEquals("#FFFFFFFF", summary(screen, "textColor"));
		assertEquals("Italic", summary(screen, "textStyle"));
		assertEquals("30", summary(screen, "textSize"));
		dialog = tap(screen, 4);
		assertEquals(30, ((NumberPicker) dialog.findViewById(R.id.sizePicker)).getValue());
	}
}
