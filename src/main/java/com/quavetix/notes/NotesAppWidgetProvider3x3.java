package com.quavetix.notes;

/**
 * Subclass from NotesAppWidgetProvider used to display a 3 columns x 3 rows widget
 * 
 *
 */

public class NotesAppWidgetProvider3x3 extends NotesAppWidgetProvider {
	/**
	 * Reports the 3x3 code so the provider draws images at that size.
	 */
	@Override
	protected int getLayoutType() {
		return NotesAppWidgetProvider.LAYOUT_3x3;
	}
}
