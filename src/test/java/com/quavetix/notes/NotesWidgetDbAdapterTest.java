/*
 * Works directly on the adapter over data.db. A hand-built version 1 file is opened to run the
 * upgrade. Notes of two widgets are interleaved to check that current, previous and next stay
 * within one widget. Settings are saved twice to check that the second save replaces the row.
 */
package com.quavetix.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quavetix.notes.model.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * data.db: the upgrade from version 1 and the bookkeeping that the widget's buttons rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesWidgetDbAdapterTest {
	private final Application context = RuntimeEnvironment.getApplication();

	@Test
	public void upgradeGivesEveryWidgetOfTheFiveSizesTheDefaultColours() {
		Class<?>[] sizes = {NotesAppWidgetProvider3x2.class, NotesAppWidgetProvider3x3.class, NotesAppWidgetProvider4x2.class,
				NotesAppWidgetProvider.class, NotesAppWidgetProvider4x4.class};
		for (int i = 0; i < sizes.length; i++) {
			// Ids 1 to 5 are bound to one provider each, and the upgrade is expected to find the
			// widgets through these bindings.
			AppWidgetManager.getInstance(context).bindAppWidgetIdIfAllowed(i + 1, new ComponentName(context, sizes[i]));
		}
		File file = context.getDatabasePath("data.db");
		// The databases directory may not exist yet for a raw openOrCreateDatabase.
		file.getParentFile().mkdirs();
		SQLiteDatabase version1 = SQLiteDatabase.openOrCreateDatabase(file, null);
		version1.execSQL("create table notes (note_id integer primary key autoincrement, widget_id integer not null, note_text text not null)");
		version1.execSQL("create table current_note (widget_id integer not null, note_id integer not null)");
		version1.execSQL("insert into notes (widget_id, note_text) values (1, 'kept')");
		// Stored version 1 is the version that open is expected to upgrade from.
		version1.setVersion(1);
		version1.close();

		NotesWidgetDbAdapter db = new NotesWidgetDbAdapter(context).open();
		for (int widgetId = 1; widgetId <= sizes.length; widgetId++) {
			Settings settings = db.fetchSettings(widgetId);
			assertEquals("#FFFFF59D", settings.getBackgroundColor());
			assertEquals("#FF212121", settings.getTextColor());
		}
		// Id 6 was never bound, so it gets no settings row.
		assertNull(db.fetchSettings(sizes.length + 1));
		// The note written in version 1 survives the upgrade.
		Cursor kept = db.fetchAllNotes(1);
		assertEquals(1, kept.getCount());
		kept.close();
		db.close();
	}

	@Test
	public void previousNextAndCurrentStayWithinTheWidget() {
		NotesWidgetDbAdapter db = new NotesWidgetDbAdapter(context).open();
		// 0 stands for no current note.
		assertEquals(0, db.fetchCurrentNote(1));
		long first = db.createNote(1, "one");
		// Notes of widget 2 sit between those of widget 1, so neighbours must skip the other
		// widget's ids.
		db.createNote(2, "other widget");
		long second = db.createNote(1, "two");
		db.createNote(2, "other widget");
		long third = db.createNote(1, "three");
		// No current note: no neighbours either
		assertEquals(0, db.fetchPreviousNote(1));
		assertEquals(0, db.fetchNextNote(1));

		db.setCurrentNote(first, 1);
		// Setting the current note again replaces it instead of adding a second one.
		db.setCurrentNote(second, 1);
		assertEquals(second, db.fetchCurrentNote(1));
		assertEquals(first, db.fetchPreviousNote(1));
		assertEquals(third, db.fetchNextNote(1));
		db.setCurrentNote(third, 1);
		// The newest note has no next.
		assertEquals(0, db.fetchNextNote(1));
		assertEquals(0, db.fetchCurrentNote(2));
		// A note of another widget is neither deleted nor updated through this one
		assertEquals(false, db.deleteNote(first, 2));
		assertEquals(false, db.updateNote(first, 2, "changed"));
		db.close();
	}

	@Test
	public void savingSettingsAgainUpdatesTheWidgetsRow() {
		NotesWidgetDbAdapter db = new NotesWidgetDbAdapter(context).open();
		db.saveSettings(1, new Settings("#FF000000", "#FFFFFFFF"));
		db.saveSettings(2, new Settings("#FF111111", "#FF222222"));
		Settings changed = new Settings("#80336699", "#FF000000");
		changed.setTextSize(30);
		// 2 is Typeface.ITALIC.
		changed.setTextStyle(2);
		db.saveSettings(1, changed);

		Settings read = db.fetchSettings(1);
		assertEquals("#80336699", read.getBackgroundColor());
		assertEquals("#FF000000", read.getTextColor());
		assertEquals(30, read.getTextSize());
		assertEquals(2, read.getTextStyle());
		// Widget 2's row is untouched when widget 1 is saved again.
		assertEquals("#FF111111", db.fetchSettings(2).getBackgroundColor());
		db.close();
	}
}
