/*
 * Renders each widget instance as RemoteViews showing one note, loading its image views from
 * content URIs on the notes content provider and wiring its buttons to activities or to broadcasts
 * back to this class. onEnabled and onUpdate go through pushUpdates, which opens one
 * NotesWidgetDbAdapter for every id and builds views with buildView. Next and previous clicks come
 * back through onReceive, move the widget's current-note row on the main looper, and redraw only
 * that widget. getLayoutType is the protected hook that subclasses override; its value is put into
 * both image URIs.
 */
package com.quavetix.notes;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

// This is the default widget, configured to have
// certain size as defined in the layout
public class NotesAppWidgetProvider extends AppWidgetProvider {
	private static final String TAG = "NotesAppWidgetProvider";
	
	private static final String URI_SCHEME = "NotesWidgetURI";
	/**
	 * Must equal the authority of the provider that serves the notes/text and notes/background
	 * images, or the image views cannot load.
	 */
	private static final String CONTENT_AUTHORITY = "com.quavetix.notes.providers.notescontentprovider";
	public static final String APPWIDGET_NEXT = "NotesAppWidgetNext";
	public static final String APPWIDGET_PREVIOUS = "NotesAppWidgetPrevious";
	public static final String APPWIDGET_ADD = "NotesAppWidgetAdd";
	public static final String APPWIDGET_EDIT = "NotesAppWidgetEdit";
	public static final String APPWIDGET_DELETE = "NotesAppWidgetDelete";
	public static String APPWIDGET_PROVIDER_CLASS = "NotesAppWidgetProviderClass";
	
	/**
	 * Layout codes sent as the layout_type query parameter, so the provider can size the rendered
	 * images for the widget's grid.
	 */
	public static final int LAYOUT_3x2 = 0;
	public static final int LAYOUT_3x3 = 1;
	public static final int LAYOUT_4x2 = 2;
	public static final int LAYOUT_4x3 = 3;
	public static final int LAYOUT_4x4 = 4;

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);

		// When the widget is deleted, delete all the notes from that list
		NotesWidgetDbAdapter dbAdapter = new NotesWidgetDbAdapter(context);
		dbAdapter.open();
		for (int i=0; i<appWidgetIds.length; i++) {
			dbAdapter.deleteAllNotes(appWidgetIds[i]);
		}
		dbAdapter.close();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Defaults to 0 when the extra is absent, so a next or previous broadcast without an id
		// acts on widget id 0.
		int widgetID = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		if (action.equals(APPWIDGET_NEXT)) {
			nextNote(context, widgetID);
		} else if (action.equals(APPWIDGET_PREVIOUS)) {
			previousNote(context, widgetID);
		}
		// Runs after the custom actions so the framework's own broadcasts are still dispatched to
		// onUpdate, onDeleted and onEnabled.
		super.onReceive(context, intent);
	}

	private void nextNote(final Context context, final int widgetID) 	{
		// Switch the handler to the Main thread
		Handler mHandler = new Handler(context.getMainLooper());
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				NotesWidgetDbAdapter dbAdapter = new NotesWidgetDbAdapter(context);
				dbAdapter.open();
				// Returns 0 when there is no current note or no higher id; for notes 3, 5, 8 with
				// current 5 it gives 8, and at 8 it gives 0 so the current note stays at 8.
				long nextNote = dbAdapter.fetchNextNote(widgetID);
				if (nextNote != 0) {
					dbAdapter.setCurrentNote(nextNote, widgetID);
				}
				// Redraws even when the current note did not move, so the arrows always match the
				// stored position.
				updateWidget(context, widgetID, dbAdapter);
				dbAdapter.close();
			}

		});
	}

	private void previousNote(final Context context, final int widgetID) {
		// Switch the handler to the Main thread
		Handler mHandler = new Handler(context.getMainLooper());
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				NotesWidgetDbAdapter dbAdapter = new NotesWidgetDbAdapter(context);
				dbAdapter.open();
				// Picks the highest id below the current one; for notes 3, 5, 8 with current 5 it
				// gives 3, and at 3 it gives 0.
				long previousNote = dbAdapter.fetchPreviousNote(widgetID);
				if (previousNote != 0) {
					dbAdapter.setCurrentNote(previousNote, widgetID);
				}
				updateWidget(context, widgetID, dbAdapter);
				dbAdapter.close();
			}

		});
	}

	private void updateWidget(Context context, int widgetID, NotesWidgetDbAdapter dbAdapter) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		// buildView rereads current, next and previous after the move, so arrow visibility
		// reflects the new position.
		RemoteViews updateViews = buildView(context, dbAdapter, widgetID);
		appWidgetManager.updateAppWidget(widgetID, updateViews);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		pushUpdates(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// getClass gives the concrete subclass, so only instances of that widget size are
		// refreshed.
		ComponentName thisWidget = new ComponentName(context, getClass());
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
		onUpdate(context, appWidgetManager, appWidgetIds);
	}

	// Push the list of notes to each existing widget instance
	private void pushUpdates(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.d(TAG, "Updating widgets for " + appWidgetIds.length + " appwidgets");
		final int N = appWidgetIds.length;

		// One adapter serves the whole loop and is closed after every id has been pushed.
		NotesWidgetDbAdapter dbAdapter = new NotesWidgetDbAdapter(context);
		dbAdapter.open();
		for (int i=0; i<N; i++) {
			int appWidgetId = appWidgetIds[i];
			RemoteViews updateViews = buildViews(context, dbAdapter, appWidgetId);
			if (updateViews != null) {
				appWidgetManager.updateAppWidget(appWidgetId, updateViews);
			} else {
				Log.d(TAG, "Not updating view for widget ID " + appWidgetId + ". View is null");
			}
			
		}
		dbAdapter.close();
	}

	/**
	 * Build the widget views showing the current note of the widget
	 */
	public RemoteViews buildViews(Context context, NotesWidgetDbAdapter dbAdapter, int widgetId) {
		return buildView(context, dbAdapter, widgetId);
	}

	public RemoteViews buildView(Context context, NotesWidgetDbAdapter dbAdapter, int widgetId) {
		// Update the widget statuses
		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.note);
		// Each of these three ids is 0 when absent, and the visibility checks below depend on
		// that.
		long current = dbAdapter.fetchCurrentNote(widgetId);
		long next = dbAdapter.fetchNextNote(widgetId);
		long previous = dbAdapter.fetchPreviousNote(widgetId);
		// getLayoutType is called at runtime, so a subclass instance puts its own layout code into
		// the Uri.
		updateViews.setImageViewUri(R.id.main_bg, generateBackgroundUri(widgetId, getLayoutType()));
		updateViews.setImageViewUri(R.id.note_text, generateNoteTextUri(widgetId, current, getLayoutType()));

		// Add button is always enabled
		Intent newNoteIntent = new Intent(context, EditNote.class);
		newNoteIntent.setAction(APPWIDGET_ADD);
		newNoteIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		newNoteIntent.putExtra("NewNote", true);
		Uri idData = Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(widgetId));
		newNoteIntent.setData(idData);
		// FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its extras, and the
		// widget id in the data keeps each widget's match separate.
		PendingIntent newNoteIntentPending = PendingIntent.getActivity(context, 0, newNoteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.add_note, newNoteIntentPending);

		// Edit button requires a current note
		Intent editNoteIntent = new Intent(context, EditNote.class);
		editNoteIntent.setAction(APPWIDGET_EDIT);
		editNoteIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Add and edit both open EditNote and differ only in their action and this extra.
		editNoteIntent.putExtra("NewNote", false);
		idData = Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(widgetId));
		editNoteIntent.setData(idData);
		PendingIntent editNoteIntentPending = PendingIntent.getActivity(context, 0, editNoteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.edit_note, editNoteIntentPending);
		// A widget with no current_note row gets 0 from fetchCurrentNote, so edit is hidden until
		// a note is current.
		if (current != 0) {
			updateViews.setViewVisibility(R.id.edit_note, View.VISIBLE);
		} else {
			updateViews.setViewVisibility(R.id.edit_note, View.GONE);
		}

		// Delete button requires a current note
		Intent deleteNoteIntent = new Intent(context, DeleteNote.class);
		deleteNoteIntent.setAction(APPWIDGET_EDIT);
		deleteNoteIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		idData = Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(widgetId));
		deleteNoteIntent.setData(idData);
		PendingIntent deleteNoteIntentPending = PendingIntent.getActivity(context, 0, deleteNoteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.delete_note, deleteNoteIntentPending);
		if (current != 0) {
			updateViews.setViewVisibility(R.id.delete_note, View.VISIBLE);
		} else {
			updateViews.setViewVisibility(R.id.delete_note, View.GONE);
		}

		// Previous button is enabled only if there is a previous note
		Intent previousIntent = new Intent(context, this.getClass());
		previousIntent.setAction(APPWIDGET_PREVIOUS);
		previousIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		idData = Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(widgetId));
		previousIntent.setData(idData);
		// Broadcasts to this.getClass(), so the click returns to the same subclass's onReceive.
		PendingIntent previousPendingIntent = PendingIntent.getBroadcast(context, 0, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.prev_note, previousPendingIntent);
		// fetchPreviousNote returns 0 when nothing lies below the current id, so the arrow
		// disappears at the first note.
		if (previous > 0) {
			updateViews.setViewVisibility(R.id.prev_note, View.VISIBLE);
		} else {
			updateViews.setViewVisibility(R.id.prev_note, View.GONE);
		}

		// Next button is enabled only if there is a next note
		Intent nextIntent = new Intent(context, this.getClass());
		nextIntent.setAction(APPWIDGET_NEXT);
		nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		idData = Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(widgetId));
		nextIntent.setData(idData);
		PendingIntent nextPendingIntent = PendingIntent.getBroadcast(context, 0, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.next_note, nextPendingIntent);
		// Hidden at the last note, or when there is no current note, because fetchNextNote then
		// returns 0.
		if (next > 0) {
			updateViews.setViewVisibility(R.id.next_note, View.VISIBLE);
		} else {
			updateViews.setViewVisibility(R.id.next_note, View.GONE);
		}

		// Show the configure button
		Intent configIntent = new Intent(context, NotesAppWidgetConfigure.class);
		configIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
		configIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		idData = Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/"), String.valueOf(widgetId));
		configIntent.setData(idData);
		PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		updateViews.setOnClickPendingIntent(R.id.configure_widget, configPendingIntent);
		
		return updateViews;
	}

	private Uri generateNoteTextUri(long widgetId, long noteId, int layoutType) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ContentResolver.SCHEME_CONTENT);
		builder.authority(CONTENT_AUTHORITY);
		builder.path("notes/text");
		builder.appendQueryParameter(NotesWidget.Notes.WIDGET_ID, String.valueOf(widgetId));
		builder.appendQueryParameter(NotesWidget.Notes.NOTE_ID, String.valueOf(noteId));
		builder.appendQueryParameter(NotesWidget.Notes.LAYOUT_TYPE, String.valueOf(layoutType)); 
		// The timestamp makes each build's Uri differ from the last, so the image view reloads the
		// text instead of treating the Uri as unchanged after an edit.
		builder.appendQueryParameter("updated", String.valueOf(System.currentTimeMillis()));
		return builder.build();
	}

	/**
	 * Carries no note id, so the background depends only on the widget and its layout code.
	 */
	private Uri generateBackgroundUri(long widgetId, int layoutType) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme(ContentResolver.SCHEME_CONTENT);
		builder.authority(CONTENT_AUTHORITY);
		builder.path("notes/background");
		builder.appendQueryParameter(NotesWidget.Notes.WIDGET_ID, String.valueOf(widgetId));
		builder.appendQueryParameter(NotesWidget.Notes.LAYOUT_TYPE, String.valueOf(layoutType)); 
		builder.appendQueryParameter("updated", String.valueOf(System.currentTimeMillis()));
		return builder.build();
	}

	/**
	 * Get layout type of the widget
	 * 
	 * @return layout type id
	 */
	protected int getLayoutType() {
		// The base class uses the 4x3 layout code.
		return NotesAppWidgetProvider.LAYOUT_4x3;
	}
	
	/**
	 * Creates a new instance of NotesAppWidgetProvider based on class name
	 * 
	 * @param widgetInfo AppWidgetProviderInfo instance from Android Widget framework
	 * 
	 * @return an instance of NotesAppWidgetProvider 
	 */
	public static NotesAppWidgetProvider getInstance(AppWidgetProviderInfo widgetInfo) {
		// Returns null when widgetInfo is null or when the provider class cannot be loaded,
		// instantiated with its no-argument constructor, or cast to this type; each of these
		// failures is caught and logged.
		NotesAppWidgetProvider appWidget = null;
		
		if (widgetInfo != null) {
		   try {
			   Class<?> providerClass = Class.forName(widgetInfo.provider.getClassName());
			   appWidget = (NotesAppWidgetProvider) providerClass.newInstance();
		   } catch (Exception e) {
			   Log.e(TAG, "Unable to instantiate NotesAppWidgetProvider", e);
		   }
		}
		   
		return appWidget;
	}
}
