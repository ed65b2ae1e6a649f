package com.quavetix.notes;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Definitions for constants for Notes Widget content provider
 * 
 * 
 * 
 */
public class NotesWidget {
	
	public static final class Notes implements BaseColumns {

		/**
		 * The authority must equal CONTENT_AUTHORITY in NotesAppWidgetProvider. The qualifiers
		 * below are the query parameter names on this URI.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://com.quavetix.notes.providers.notescontentprovider/notes/text");

		/* 
		 * Qualifiers to request from the Uri
		 */
		public static final String WIDGET_ID = "widget_id";
		public static final String NOTE_ID = "note_id";
		public static final String NOTE_TEXT = "note_text";
		public static final String LAYOUT_TYPE = "layout_type";
	}
}
