package com.quavetix.notes;

/**
 * Subclass from NotesAppWidgetProvider used to display a 4 columns x 4 rows widget
 * 
 *
 */

public class NotesAppWidgetProvider4x4 extends NotesAppWidgetProvider {
	
	/**
	 * Reports the 4x4 code so the provider draws images at that size.
	 */
	@Override
	protected int getLayoutType() {
		return NotesAppWidgetProvider.LAYOUT_4x4;
	}
}
