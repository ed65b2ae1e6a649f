/*
 * Shown when a widget's delete button is pressed, this activity opens a yes/no dialog over the
 * widget's notes database. Yes deletes the widget's current note, moves the current mark to a
 * neighbour and redraws the widget through its provider. Yes, no and cancel all end in finish,
 * which closes the database that onCreate opened.
 */
package com.quavetix.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * Activity that asks whether to delete the current note of a widget
 * 
 */
public class DeleteNote extends Activity {
	private static final String TAG = "DeleteNote";

	private NotesWidgetDbAdapter dbAdapter;
	/**
	 * Read from the intent's extras. It stays 0 when there are no extras, and becomes
	 * INVALID_APPWIDGET_ID when the extras lack the id.
	 */
	private int widgetID;

	/**
	 * Overwrite finish method to close db connection
	 */
	@Override
	public void finish() {
		// Guards the case where finish runs without an adapter having been made.
		if (dbAdapter != null) {
			dbAdapter.close();
		}
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dbAdapter = new NotesWidgetDbAdapter(this);
		dbAdapter.open();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			widgetID = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// The dialog is the activity's only UI, and each of its three ways out calls finish, so
		// the activity does not stay behind empty.
		new AlertDialog.Builder(this)
				.setMessage(R.string.delete_note)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onDelete();
						finish();
					}
				})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				})
				.show();
	}

	/**
	 * Delete the current note, make a neighbouring note current and redraw the widget
	 */
	private void onDelete() {
		// Neighbours are looked up before the delete, while noteID is still current, because
		// fetchPreviousNote and fetchNextNote step from the current note.
		long noteID = dbAdapter.fetchCurrentNote(widgetID);
		// The previous note, else the next one, becomes current; 0 leaves the widget empty
		long neighbour = dbAdapter.fetchPreviousNote(widgetID);
		if (neighbour == 0) {
			neighbour = dbAdapter.fetchNextNote(widgetID);
		}
		dbAdapter.deleteNote(noteID, widgetID);
		dbAdapter.setCurrentNote(neighbour, widgetID);
		Log.d(TAG, "Deleted note with ID: " + noteID);

		AppWidgetManager awm = AppWidgetManager.getInstance(this);
		// Null when no provider matches the widget's info; the stored change then stands, but the
		// widget is not redrawn.
		NotesAppWidgetProvider awp = NotesAppWidgetProvider.getInstance(awm.getAppWidgetInfo(widgetID));
		if (awp != null) {
			RemoteViews views = awp.buildView(this, dbAdapter, widgetID);
			awm.updateAppWidget(widgetID, views);
		}
	}
}
