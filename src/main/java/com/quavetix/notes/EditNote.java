/*
 * Lets the user write or change the text of one note tied to a home-screen widget. onCreate reads
 * the widget id and the new-note flag from the intent extras, opens the database adapter, styles
 * the screen with the widget's stored colors and text style, and loads the note's text with the
 * cursor at its end. Saving creates or updates the note, rebuilds the widget's views and returns
 * the widget id as the result; finish then closes the adapter. When a speech recognizer is
 * installed, dictated text is appended to the note.
 */
package com.quavetix.notes;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.Selection;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.quavetix.notes.model.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity used to edit a note
 * 
 */
public class EditNote extends Activity {
	private static final String TAG = "EditNote";
	public static final String NEW_NOTE = "NewNote";
	/**
	 * Matched in onActivityResult to tell the recognizer's reply apart from any other result.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	private NotesWidgetDbAdapter dbAdapter;
	/**
	 * 0 marks a note that is not yet stored; onSave replaces it with the id returned by
	 * createNote.
	 */
	private long noteID;
	private int widgetID;
	private EditText noteText;

	/**
	 * Overwrite finish method to close db connection
	 */
	@Override
	public void finish() {
		// dbAdapter is only assigned in onCreate, so the check covers finish being called before
		// that.
		if (dbAdapter != null) {
			dbAdapter.close();
		}
		super.finish();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Use the layout
		View mainView = LayoutInflater.from(this).inflate(R.layout.edit, null);
		setContentView(mainView);

		dbAdapter = new NotesWidgetDbAdapter(this);
		dbAdapter.open();

		// get extras
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without this extra the id falls back to INVALID_APPWIDGET_ID; with no extras at all,
			// widgetID keeps the field default 0.
			widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			// get noteID
			if (extras.getBoolean(NEW_NOTE, false)) {
				// noteID 0 makes the title read "new note" and makes onSave insert rather than
				// update.
				noteID = 0; // sign for creating new note
			} else {
				noteID = dbAdapter.fetchCurrentNote(widgetID);
			}
			Log.d(TAG, "NoteID: " + noteID + " widgetID: " + widgetID);
		}

		Settings settings = dbAdapter.fetchSettings(widgetID);

		// background color
		String bckgColor = settings.getBackgroundColor();
		int bckgColorInt = getResources().getInteger(R.integer.BACKGROUND_COLOR_DEFAULT);
		// A color string that Color.parseColor rejects leaves the resource default in place.
		try {
			bckgColorInt = Color.parseColor(bckgColor);
			int red = Color.red(bckgColorInt);
			int green = Color.green(bckgColorInt);
			int blue = Color.blue(bckgColorInt);
			// Alpha is discarded, so a stored "#80FF0000" gives an opaque red background on this
			// screen.
			bckgColorInt = Color.rgb(red, green, blue); // drop alpha so the background is opaque
		} catch (Exception e) {
			// ignore
		}
		mainView.setBackgroundColor(bckgColorInt);

		// title
		TextView title = (TextView) findViewById(R.id.edit_note_title);
		String textColor = settings.getTextColor();
		int textColorInt = getResources().getInteger(R.integer.TEXT_COLOR_DEFAULT);
		try {
			textColorInt = Color.parseColor(textColor);
		} catch (Exception e) {
			// ignore
		}
		title.setTextColor(textColorInt);
		if (noteID == 0) {
			// New note
			title.setText(R.string.new_note);
		} else {
			// Edit note
			title.setText(R.string.edit_note);
		}

		// speaking note
		Button speakButton = (Button) findViewById(R.id.speak);
		PackageManager pm = getPackageManager();
		// An empty list means no activity handles speech recognition, so the button is hidden
		// instead of wired.
		List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
		if (activities.size() != 0) {
			speakButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					startVoiceRecognition();
				}
			});
		} else {
			// if there's not possibility to speak - remove button
			speakButton.setVisibility(View.GONE);
		}

		// save button
		Button saveButton = (Button) findViewById(R.id.save_note);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// onSave runs before finish because finish closes dbAdapter, which onSave still
				// needs for writing and for rebuilding the widget.
				onSave();
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				finish();
			}
		});

		noteText = (EditText) findViewById(R.id.note_text);
		noteText.setTextColor(textColorInt);
		noteText.setTypeface(Typeface.defaultFromStyle(settings.getTextStyle()));

		// set note text
		String text = null;
		// When no row comes back, text stays null and setText shows an empty field.
		Cursor cursor = dbAdapter.fetchNote(noteID, widgetID);
		if (cursor != null) {
			startManagingCursor(cursor);
			if (cursor.moveToFirst()) {
				text = cursor.getString(cursor.getColumnIndexOrThrow("note_text"));
			}
		}
		noteText.setText(text);
		Editable eText = noteText.getText();
		int index = eText.length();
		// Placing the caret after the last character makes typing continue the existing note.
		Selection.setSelection(eText, index);

		showSoftKeyboard();
	}

	private void showSoftKeyboard() {
		// show the keyboard after a short delay
		Handler handler = new Handler();
		// The keyboard request is posted 250 ms later, so it runs after onCreate has returned.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (mgr != null)
					mgr.showSoftInput(noteText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 250);
	}

	/**
	 * save note
	 */
	private void onSave() {
		if (noteID == 0) {
			// create new note
			noteID = dbAdapter.createNote(widgetID, noteText.getText().toString());
			// Making the new note current means a later edit of this widget fetches it through
			// fetchCurrentNote.
			dbAdapter.setCurrentNote(noteID, widgetID);
			Log.d(TAG, "Created note with ID: " + noteID);
		} else {
			// update note
			dbAdapter.updateNote(noteID, widgetID, noteText.getText().toString());
			Log.d(TAG, "Updated note with ID: " + noteID);
		}

		AppWidgetManager awm = AppWidgetManager.getInstance(this);
		AppWidgetProviderInfo info = awm.getAppWidgetInfo(widgetID);
		// When getInstance returns null, the widget is not redrawn here, but the note is still
		// saved.
		NotesAppWidgetProvider awp = NotesAppWidgetProvider.getInstance(info);
		if (awp != null) {
			RemoteViews views = awp.buildView(this, dbAdapter, widgetID);
			awm.updateAppWidget(widgetID, views);
		}

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
		setResult(RESULT_OK, resultValue);
	}

	private void startVoiceRecognition() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// Asks the recognizer for only its best match.
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

		startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
			ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// Existing text gets a space before the dictation, and each match ends with a newline;
			// "milk" plus a match "eggs" gives "milk eggs\n".
			if (noteText.getText().length() > 0) {
				noteText.getText().append(" ");
			}
			for (String s : matches) {
				noteText.getText().append(s).append('\n');
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

}
