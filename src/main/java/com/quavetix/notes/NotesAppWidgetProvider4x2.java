package com.quavetix.notes;

/**
 * Subclass from NotesAppWidgetProvider used to display a 4 columns x 2 rows widget
 * 
 *
 */

public class NotesAppWidgetProvider4x2 extends NotesAppWidgetProvider {

	/**
	 * Reports the 4x2 code so the provider draws images at that size.
	 */
	@Override
	protected int getLayoutType() {
		return NotesAppWidgetProvider.LAYOUT_4x2;
	}
}
