package com.quavetix.notes;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavetix.notes.colorpicker.ColorPickerPreference;
import com.quavetix.notes.model.Settings;

/**
 * Wraps data.db. Call open() before any other method and close() afterwards. Each caller creates
 * its own adapter for one unit of work.
 */
public class NotesWidgetDbAdapter {

	private static final String TAG = "NotesWidgetDbAdapter";
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	public static final String KEY_NOTE_TEXT = "note_text";
	public static final String KEY_WIDGET_ID = "widget_id";
	public static final String KEY_NOTE_ID = "note_id";
	public static final String KEY_BACKGROUND_COLOR = "bckgd_color";
	public static final String KEY_TEXT_COLOR = "text_color";
	public static final String KEY_TEXT_SIZE = "text_size";
	public static final String KEY_TEXT_STYLE = "text_style";

	private static final String DATABASE_NAME = "data.db";
	private static final String DATABASE_TABLE_NOTES = "notes";
	private static final String DATABASE_TABLE_CURRENT_NOTE = "current_note";
	private static final String DATABASE_TABLE_SETTINGS = "settings";
	private static final int DATABASE_VERSION_1 = 1;
	private static final int DATABASE_VERSION_2 = 2;
	/**
	 * Raising this runs onUpgrade on existing databases, which needs a matching branch there.
	 */
	private static final int DATABASE_VERSION = DATABASE_VERSION_2;

	/**
	 * With AUTOINCREMENT, note ids only grow and are never reused, and they start at 1. Ordering
	 * by id therefore follows creation order, and 0 never names a real note.
	 */
	private static final String NOTE_DATABASE_CREATE =
			"create table " + DATABASE_TABLE_NOTES + " (" + KEY_NOTE_ID + " integer primary key autoincrement, " + 
					KEY_WIDGET_ID + " integer not null, " + KEY_NOTE_TEXT + " text not null" + ");";

	/**
	 * There is no unique constraint on widget_id. setCurrentNote keeps one row per widget by
	 * updating an existing row before it inserts a new one.
	 */
	private static final String CURRENT_NOTE_DATABASE_CREATE =
			"create table " + DATABASE_TABLE_CURRENT_NOTE + " (" + KEY_WIDGET_ID + " integer not null, " + 
					KEY_NOTE_ID + " integer not null" + ");";

	/**
	 * Colors are stored as strings. Text size and style default to 0.
	 */
	private static final String SETTINGS_CREATE =
			"create table " + DATABASE_TABLE_SETTINGS + " (" + KEY_WIDGET_ID + " integer not null, " + 
					KEY_BACKGROUND_COLOR  + " varchar(256) not null, " + KEY_TEXT_COLOR + " varchar(256) not null, " + KEY_TEXT_SIZE + " integer default 0, " +
					KEY_TEXT_STYLE + " integer default 0);";

	private final Context mCtx;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		private Context mContext;

		DatabaseHelper(Context context) {
			// Passing the version makes SQLiteOpenHelper call onCreate for a new file and
			// onUpgrade for an older one.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created, so all three tables are made
			// here.
			db.execSQL(NOTE_DATABASE_CREATE);
			db.execSQL(CURRENT_NOTE_DATABASE_CREATE);
			db.execSQL(SETTINGS_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version 2 adds the settings table; existing widgets get the default colors
			if (oldVersion <= DATABASE_VERSION_1 && newVersion == DATABASE_VERSION_2) {
				db.execSQL(SETTINGS_CREATE);
				Resources resources = mContext.getResources();
				String bcgrdColor = ColorPickerPreference.convertToARGB(resources.getInteger(R.integer.BACKGROUND_COLOR_DEFAULT));
				String textColor = ColorPickerPreference.convertToARGB(resources.getInteger(R.integer.TEXT_COLOR_DEFAULT));

				Settings settings = new Settings(bcgrdColor, textColor);
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
				if (appWidgetManager != null) {
					// Each widget class is listed because getAppWidgetIds returns only the ids for
					// one provider component.
					Class<?>[] clazzes = {
							NotesAppWidgetProvider.class,
							NotesAppWidgetProvider3x2.class,
							NotesAppWidgetProvider3x3.class,
							NotesAppWidgetProvider4x2.class,
							NotesAppWidgetProvider4x4.class
					};
					for (int i=0; i<clazzes.length; i++) {
						int[] widgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(mContext, clazzes[i]));
						if (widgetIds != null) {
							for (int j=0; j<widgetIds.length; j++) {
								// Uses the static overload with the db being upgraded, since mDb
								// is not yet assigned at this point. SQLiteOpenHelper runs
								// onUpgrade inside a transaction.
								saveSettings(db, widgetIds[j], settings);
							}
						}
					}
				}

			}
		}
	}

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx the Context within which to work
	 */
	public NotesWidgetDbAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Open the notes database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws SQLException if the database could be neither opened or created
	 */
	public NotesWidgetDbAdapter open() throws SQLException {
		// getWritableDatabase may create or upgrade the file here, so onCreate or onUpgrade can
		// run during this call.
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Valid only after open(), because mDbHelper is null until then.
		mDbHelper.close();
	}


	/**
	 * Create a new note for a widget using the text provided. If the note is
	 * successfully created return the new rowId for that note, otherwise return
	 * a -1 to indicate failure.
	 * 
	 * @param widgetID widget id that the note belongs to
	 * @param text     the text of the note
	 * @return rowId or -1 if failed
	 */
	public long createNote(int widgetID, String text) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(KEY_WIDGET_ID, widgetID);
		initialValues.put(KEY_NOTE_TEXT, text);

		// insert returns the new note_id, or -1 on failure.
		return mDb.insert(DATABASE_TABLE_NOTES, null, initialValues);
	}
	
	/**
	 * Save the settings for the widget ID
	 * 
	 * @param widgetID widget id
	 * @param settings settings
	 */
	public void saveSettings(int widgetID, Settings settings) {
		saveSettings(mDb, widgetID, settings);
	}
	
	protected static void saveSettings(SQLiteDatabase db, int widgetID, Settings settings) {
		ContentValues initialValues = new ContentValues();
		
		// A null settings writes nothing.
		if (settings != null) {
			// An existing row for the widget is updated. Otherwise a new row is inserted with the
			// widget id.
			if (fetchSettings(db, widgetID) == null) {
				initialValues.put(KEY_WIDGET_ID, widgetID);
				initialValues.put(KEY_BACKGROUND_COLOR, settings.getBackgroundColor());
				initialValues.put(KEY_TEXT_COLOR, settings.getTextColor());
				initialValues.put(KEY_TEXT_SIZE, settings.getTextSize());
				initialValues.put(KEY_TEXT_STYLE, settings.getTextStyle());
				db.insert(DATABASE_TABLE_SETTINGS, null, initialValues);
			} else {
				initialValues.put(KEY_BACKGROUND_COLOR, settings.getBackgroundColor());
				initialValues.put(KEY_TEXT_COLOR, settings.getTextColor());
				initialValues.put(KEY_TEXT_SIZE, settings.getTextSize());
				initialValues.put(KEY_TEXT_STYLE, settings.getTextStyle());
				db.update(DATABASE_TABLE_SETTINGS, initialValues, KEY_WIDGET_ID + "=" + widgetID, null);
			}
		}
	}

	/**
	 * Delete the note with the given rowId
	 * 
	 * @param rowId id of note to delete
	 * @param widgetId widget id that the note belongs
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteNote(long rowId, int widgetId) {
		// The widget id in the where clause means a note id owned by another widget is not
		// deleted.
		return mDb.delete(DATABASE_TABLE_NOTES, KEY_NOTE_ID + "=" + rowId + " AND " + KEY_WIDGET_ID + "=" + widgetId , null) > 0;
	}

	/**
	 * Delete the notes for the widget ID
	 * 
	 * @param widgetId widget Id
	 * @return true if deleted, false otherwise
	 */
	public boolean deleteAllNotes(int widgetId) {
		// Returns false when the widget had no notes.
		return mDb.delete(DATABASE_TABLE_NOTES, KEY_WIDGET_ID + "=" + widgetId, null) > 0;
	}

	/**
	 * Return a Cursor over the list of all notes for the widget ID
	 * 
	 * @return Cursor over all notes
	 */
	public Cursor fetchAllNotes(int widgetId) {
		// The caller must close the returned cursor.
		return mDb.query(DATABASE_TABLE_NOTES, new String[] {KEY_NOTE_ID, KEY_WIDGET_ID, KEY_NOTE_TEXT}, KEY_WIDGET_ID + "=" + widgetId, null, null, null, null);
	}

	/**
	 * Return a Cursor over the note that matches the given rowId
	 * 
	 * @param rowId id of note to retrieve
	 * @param widgetId widget id that the note belongs
	 * @return Cursor over the matching note, if found
	 * @throws SQLException if the note could not be retrieved
	 */
	public Cursor fetchNote(long rowId, int widgetId) throws SQLException {
		// The cursor may be empty when nothing matches. The caller must close it.
		return mDb.query(true, DATABASE_TABLE_NOTES, new String[] {KEY_NOTE_ID, KEY_WIDGET_ID, KEY_NOTE_TEXT}, KEY_NOTE_ID + "=" + rowId + " AND " + KEY_WIDGET_ID + "=" + widgetId, null,
						null, null, null, null);
	}

	/**
	 * Update the note using the details provided. The note to be updated is
	 * specified using the rowId, widget Id and the text value should the note text
	 * 
	 * @param rowId id of note to update
	 * @param widgetID widget id that the note belongs to
	 * @param text value to set note text to
	 * @return true if the note was successfully updated, false otherwise
	 */
	public boolean updateNote(long rowId, int widgetID, String text) {
		ContentValues args = new ContentValues();
		args.put(KEY_NOTE_TEXT, text);

		return mDb.update(DATABASE_TABLE_NOTES, args, KEY_NOTE_ID + "=" + rowId + " AND " + KEY_WIDGET_ID + "=" + widgetID, null) > 0;
	}
	
	/**
	 * Set the current note to be displayed for the widget ID
	 * 
	 * @param noteID id of note to set
	 * @param widgetID widget id
	 * 
	 * @return true is the current note was successfully set, false otherwise
	 */
	public boolean setCurrentNote(long noteID, int widgetID) {
		Cursor cursor = fetchCurrentNoteCursor(widgetID);
		ContentValues args = new ContentValues();
		boolean result = false;
				
		// An existing row for the widget is updated. Otherwise one is inserted.
		if (cursor != null && cursor.moveToFirst()) {
			args.put(KEY_NOTE_ID, noteID);
			result = mDb.update(DATABASE_TABLE_CURRENT_NOTE, args, KEY_WIDGET_ID + "=" + widgetID, null) > 0;
		} else {
			args.put(KEY_WIDGET_ID, widgetID);
			args.put(KEY_NOTE_ID, noteID);
			// insert returns the row id, or -1 on failure, so > 0 means the row was written.
			result = mDb.insert(DATABASE_TABLE_CURRENT_NOTE, null, args) > 0;
		}
		cursor.close();
		
		return result;
	}

	/**
	 * Get the current note for the widgetId. If no current note, return 0
	 * 
	 * @param widgetID widget ID
	 * @return the current note ID for the widget inst ID
	 */
	public long fetchCurrentNote(int widgetID) {
		// Stays 0 when the widget has no current_note row.
		long result = 0;
		Cursor cursor = fetchCurrentNoteCursor(widgetID);
		if (cursor.moveToFirst()) {
			result = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_NOTE_ID));
		}
		cursor.close();
		return result;
	}

	/**
	 * Return the Cursor for the current note for the widget id
	 * 
	 * @param widgetID widget ID
	 * 
	 * @return Cursor Cursor to the current note
	 */
	private Cursor fetchCurrentNoteCursor(int widgetID) {
		return mDb.query(DATABASE_TABLE_CURRENT_NOTE, new String[] {KEY_NOTE_ID}, KEY_WIDGET_ID + "=" + widgetID, null, null, null, null);
	}

	/**
	 * Fetch the previous note before the current one
	 * 
	 * @param widgetID widget ID
	 * 
	 * @return previous note ID, or 0 if there is none
	 */
	public long fetchPreviousNote(int widgetID) {
		long result = 0;
		long current = fetchCurrentNote(widgetID);

		// Without a current note there are no neighbours, so 0 is returned.
		if (current > 0) {
			Cursor cursor = 
					mDb.query(DATABASE_TABLE_NOTES, new String[] {KEY_NOTE_ID}, KEY_WIDGET_ID + "=" + widgetID + " and " + KEY_NOTE_ID + "<" + current, null, null, null, KEY_NOTE_ID + " desc");
			if (cursor.moveToFirst()) {
				result = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_NOTE_ID));
			}
			cursor.close();
		}

		return result;
	}

	/**
	 * Fetch the next note after the current one
	 * 
	 * @param widgetID widget ID
	 * 
	 * @return next note ID, or 0 if there is none
	 */
	public long fetchNextNote(int widgetID) {
		long result = 0;
		long current = fetchCurrentNote(widgetID);

		if (current > 0) {
			Cursor cursor = 
					mDb.query(DATABASE_TABLE_NOTES, new String[] {KEY_NOTE_ID}, KEY_WIDGET_ID + "=" + widgetID + " and " + KEY_NOTE_ID + ">" + current, null, null, null, KEY_NOTE_ID + " asc");
			if (cursor.moveToFirst()) {
				result = cursor.getLong(cursor.getColumnIndexOrThrow(KEY_NOTE_ID));
			}
			cursor.close();
		}

		return result;
	}
	
	/**
	 * Fetch the settings, if any for the widget ID
	 * 
	 * @param widgetId widget id
	 * 
	 * @return Settings object that contains the settings for the widget. If no settings for widget ID, then return null
	 */
	public Settings fetchSettings(int widgetId) {
		return fetchSettings(mDb, widgetId);
	}
	
	protected static Settings fetchSettings(SQLiteDatabase db, int widgetId) {
		Settings settings = null;
		Cursor cursor = db.query(DATABASE_TABLE_SETTINGS, new String[] {KEY_BACKGROUND_COLOR, KEY_TEXT_COLOR, KEY_TEXT_SIZE, KEY_TEXT_STYLE}, KEY_WIDGET_ID + "=" + widgetId, null, null, null, null);
		// No row gives null. saveSettings relies on this to choose between insert and update.
		if (cursor.moveToFirst()) {
			String bckGrdColor = cursor.getString(cursor.getColumnIndexOrThrow(KEY_BACKGROUND_COLOR));
			String textColor = cursor.getString(cursor.getColumnIndexOrThrow(KEY_TEXT_COLOR));
			int textSize = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_TEXT_SIZE));
			int textStyle = cursor.getInt(cursor.getColumnIndexOrThrow(KEY_TEXT_STYLE));
			settings = new Settings(bckGrdColor, textColor);
			settings.setTextSize(textSize);
			settings.setTextStyle(textStyle);
		}
		cursor.close();
		return settings;
	}
}
