/*
 * Each test builds a fresh HomeScreen and places widgets through their configure screens. It then
 * works each widget only through its buttons, or through broadcasts to its provider. Results are
 * checked in the database through the test's own adapter, and in the RemoteViews that the shadow
 * AppWidgetManager holds. Notes are added through the edit activity, so ids and the current note
 * follow what the app does after each save.
 */
package com.quavetix.notes;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.speech.RecognizerIntent;
import android.text.Selection;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavetix.notes.model.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The widget's jobs, each started as the home screen starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	private HomeScreen home;
	/**
	 * The test's own connection to data.db, opened before each test and closed after it.
	 */
	private NotesWidgetDbAdapter db;

	@Before
	public void setUp() throws Exception {
		home = new HomeScreen();
		db = new NotesWidgetDbAdapter(home.context).open();
	}

	@After
	public void tearDown() {
		db.close();
	}

	/** Places a widget of this size and presses Apply on its configure screen. */
	private int placeAndApply(String label) throws Exception {
		Activity configure = home.place(label).get();
		configure.findViewById(R.id.btn_apply).performClick();
		// Apply must answer RESULT_OK and return the widget id; -1 would mean the id extra is
		// missing.
		assertEquals(RESULT_OK, shadowOf(configure).getResultCode());
		return shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
	}

	private int visibility(int widgetId, int viewId) {
		return home.view(widgetId).findViewById(viewId).getVisibility();
	}

	/** Presses the add button and saves each text as a new note. */
	private void addNotes(int widgetId, String... texts) throws Exception {
		for (String text : texts) {
			Activity edit = home.press(widgetId, R.id.add_note).get();
			((EditText) edit.findViewById(R.id.note_text)).setText(text);
			edit.findViewById(R.id.save_note).performClick();
			// Saving finishes the edit activity, so the next press starts a fresh one.
			assertTrue(edit.isFinishing());
		}
	}

	private String currentText(int widgetId) {
		Cursor note = db.fetchNote(db.fetchCurrentNote(widgetId), widgetId);
		// Null when the widget has no current note or that note's row is gone.
		String text = note.moveToFirst() ? note.getString(note.getColumnIndexOrThrow("note_text")) : null;
		note.close();
		return text;
	}

	@Test
	public void placingEachSizeDrawsAnEmptyWidgetOfThatSize() throws Exception {
		String[] sizes = {"3x2", "3x3", "4x2", "4x3", "4x4"};
		for (String size : sizes) {
			int widgetId = placeAndApply("Notes " + size);
			assertEquals(View.VISIBLE, visibility(widgetId, R.id.add_note));
			assertEquals(View.VISIBLE, visibility(widgetId, R.id.configure_widget));
			// A widget with no notes shows only the add and configure buttons.
			for (int button : new int[] {R.id.edit_note, R.id.delete_note, R.id.prev_note, R.id.next_note}) {
				assertEquals(View.GONE, visibility(widgetId, button));
			}
			// The background is drawn at the size's cells: 80 x 100 dp each in portrait
			Drawable background = ((ImageView) home.view(widgetId).findViewById(R.id.main_bg)).getDrawable();
			// For 4x3, this is 320 by 300 at density 1.
			assertEquals((size.charAt(0) - '0') * 80, background.getIntrinsicWidth());
			assertEquals((size.charAt(2) - '0') * 100, background.getIntrinsicHeight());
		}

		Activity left = home.place("Notes 4x3").get();
		// Leaving with back must report RESULT_CANCELED.
		left.onBackPressed();
		assertEquals(RESULT_CANCELED, shadowOf(left).getResultCode());
	}

	@Test
	public void addButtonWritesANewNoteInTheWidgetsColours() throws Exception {
		int widgetId = placeAndApply("Notes 4x3");
		Settings settings = new Settings("#80336699", "#FFFFFFFF");
		settings.setTextStyle(Typeface.ITALIC);
		// Saved straight into the database after Apply, so the edit screen must read the settings
		// when it opens.
		db.saveSettings(widgetId, settings);
		Activity edit = home.press(widgetId, R.id.add_note).get();
		TextView title = (TextView) edit.findViewById(R.id.edit_note_title);
		assertEquals("New note", title.getText().toString());
		assertEquals(Color.WHITE, title.getCurrentTextColor());
		// The background drops the alpha
		assertEquals(0xFF336699, ((ColorDrawable) ((ViewGroup) edit.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor());
		EditText text = (EditText) edit.findViewById(R.id.note_text);
		assertTrue(text.getTypeface().isItalic());
		text.setText("buy milk");
		edit.findViewById(R.id.save_note).performClick();

		assertEquals(RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("buy milk", currentText(widgetId));
		assertEquals(View.VISIBLE, visibility(widgetId, R.id.edit_note));
		assertEquals(View.VISIBLE, visibility(widgetId, R.id.delete_note));
		Bitmap image = ((BitmapDrawable) ((ImageView) home.view(widgetId).findViewById(R.id.note_text)).getDrawable()).getBitmap();
		// A new bitmap of the same size and config is blank, so differing from it shows that the
		// note text was drawn.
		assertFalse(image.sameAs(Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig())));
	}

	@Test
	public void editButtonLoadsTheCurrentNoteAndSavesIt() throws Exception {
		int widgetId = placeAndApply("Notes 4x3");
		addNotes(widgetId, "buy milk");
		Activity edit = home.press(widgetId, R.id.edit_note).get();
		assertEquals("Edit note", ((TextView) edit.findViewById(R.id.edit_note_title)).getText().toString());
		EditText text = (EditText) edit.findViewById(R.id.note_text);
		assertEquals("buy milk", text.getText().toString());
		// The cursor sits at the end of the 8-character text.
		assertEquals(8, Selection.getSelectionEnd(text.getText()));
		text.append(" and bread");
		edit.findViewById(R.id.save_note).performClick();

		assertEquals("buy milk and bread", currentText(widgetId));
		Cursor all = db.fetchAllNotes(widgetId);
		// Editing updates in place, so there is still one note.
		assertEquals(1, all.getCount());
		all.close();
	}

	@Test
	public void speakButtonShowsOnlyWithARecognizerAndAppendsItsWords() throws Exception {
		int widgetId = placeAndApply("Notes 4x3");
		Activity edit = home.press(widgetId, R.id.add_note).get();
		// No activity answers the speech intent yet, so the button is hidden.
		assertEquals(View.GONE, edit.findViewById(R.id.speak).getVisibility());

		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "recognizer";
		recognizer.activityInfo.name = "recognizer.Listen";
		Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// Registering an activity for ACTION_RECOGNIZE_SPEECH is what makes the next edit screen
		// show the button.
		shadowOf(home.context.getPackageManager()).addResolveInfoForIntent(speech, recognizer);
		edit = home.press(widgetId, R.id.add_note).get();
		View speak = edit.findViewById(R.id.speak);
		assertEquals(View.VISIBLE, speak.getVisibility());
		EditText text = (EditText) edit.findViewById(R.id.note_text);
		text.setText("buy");
		speak.performClick();
		Intent asked = shadowOf(edit).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		Intent words = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("milk")));
		// The recognised words are appended after a space and end with a newline, so "buy" becomes
		// "buy milk\n".
		shadowOf(edit).receiveResult(asked, RESULT_OK, words);
		assertEquals("buy milk\n", text.getText().toString());
	}

	@Test
	public void previousAndNextMoveTheCurrentNote() throws Exception {
		int widgetId = placeAndApply("Notes 4x3");
		addNotes(widgetId, "one", "two", "three");
		// The newest note, three, is current after adding, so only the previous button shows.
		assertEquals(View.VISIBLE, visibility(widgetId, R.id.prev_note));
		assertEquals(View.GONE, visibility(widgetId, R.id.next_note));

		home.press(widgetId, R.id.prev_note);
		assertEquals("two", currentText(widgetId));
		assertEquals(View.VISIBLE, visibility(widgetId, R.id.prev_note));
		assertEquals(View.VISIBLE, visibility(widgetId, R.id.next_note));
		home.press(widgetId, R.id.prev_note);
		assertEquals("one", currentText(widgetId));
		assertEquals(View.GONE, visibility(widgetId, R.id.prev_note));
		home.press(widgetId, R.id.next_note);
		assertEquals("two", currentText(widgetId));
	}

	/** Presses the delete button and answers the question with this button. */
	private void delete(int widgetId, int answer) throws Exception {
		Activity delete = home.press(widgetId, R.id.delete_note).get();
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		// BUTTON_POSITIVE answers yes and BUTTON_NEGATIVE answers no.
		question.getButton(answer).performClick();
		HomeScreen.idle();
		// Either answer must finish the delete activity.
		assertTrue(delete.isFinishing());
	}

	@Test
	public void deleteButtonAsksAndDeletesTheCurrentNote() throws Exception {
		int widgetId = placeAndApply("Notes 4x3");
		addNotes(widgetId, "one", "two", "three");
		// The current note is now two, with one before it and three after it.
		home.press(widgetId, R.id.prev_note);

		delete(widgetId, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("two", currentText(widgetId));
		delete(widgetId, AlertDialog.BUTTON_POSITIVE);
		// Deleting two makes the previous note, one, current; three still lies after it, so the
		// next button shows.
		assertEquals("one", currentText(widgetId));
		assertEquals(View.VISIBLE, visibility(widgetId, R.id.next_note));
		home.press(widgetId, R.id.next_note);
		assertEquals("three", currentText(widgetId));

		// Deleting three falls back to one. Deleting one then leaves no neighbour, so the current
		// note becomes 0 and only add and configure remain.
		delete(widgetId, AlertDialog.BUTTON_POSITIVE);
		delete(widgetId, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, db.fetchCurrentNote(widgetId));
		for (int button : new int[] {R.id.edit_note, R.id.delete_note, R.id.prev_note, R.id.next_note}) {
			assertEquals(View.GONE, visibility(widgetId, button));
		}
	}

	@Test
	public void removingAWidgetDeletesItsNotes() throws Exception {
		int removed = placeAndApply("Notes 3x3");
		int kept = placeAndApply("Notes 3x3");
		addNotes(removed, "one");
		addNotes(kept, "two");
		Intent deleted = new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setClass(home.context, NotesAppWidgetProvider3x3.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, removed);
		home.context.sendBroadcast(deleted);
		HomeScreen.idle();

		Cursor notes = db.fetchAllNotes(removed);
		assertEquals(0, notes.getCount());
		notes.close();
		// The other widget of the same size keeps its note.
		assertEquals("two", currentText(kept));
	}

	@Test
	public void updateAndEnabledRedrawEveryWidgetOfThatSize() throws Exception {
		int first = placeAndApply("Notes 4x2");
		int second = placeAndApply("Notes 4x2");
		int other = placeAndApply("Notes 3x2");
		for (int widgetId : new int[] {first, second, other}) {
			// These notes are made in the database directly, so no widget is redrawn until a
			// broadcast asks for it.
			db.setCurrentNote(db.createNote(widgetId, "note"), widgetId);
		}
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setClass(home.context, NotesAppWidgetProvider4x2.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {first});
		home.context.sendBroadcast(update);
		HomeScreen.idle();
		assertEquals(View.VISIBLE, visibility(first, R.id.edit_note));
		assertEquals(View.GONE, visibility(second, R.id.edit_note));

		// ENABLED carries no ids, yet every 4x2 widget is redrawn while the 3x2 one is not.
		home.context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
				.setClass(home.context, NotesAppWidgetProvider4x2.class));
		HomeScreen.idle();
		assertEquals(View.VISIBLE, visibility(second, R.id.edit_note));
		assertEquals(View.GONE, visibility(other, R.id.edit_note));
	}
}
