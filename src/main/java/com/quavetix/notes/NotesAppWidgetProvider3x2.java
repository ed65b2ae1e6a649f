package com.quavetix.notes;

/**
 * Subclass from NotesAppWidgetProvider used to display a 3 columns x 2 rows widget
 * 
 *
 */
public class NotesAppWidgetProvider3x2 extends NotesAppWidgetProvider {
	
	/**
	 * Reports the 3x2 code so the provider draws images at that size.
	 */
	@Override
	protected int getLayoutType() {
		return NotesAppWidgetProvider.LAYOUT_3x2;
	}
}
