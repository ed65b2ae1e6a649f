/*
 * A preference that opens a colour dialog built around ColorPickerView, starting on the stored
 * colour. Each drag repaints the new-colour panel. Pressing that panel closes the dialog and
 * offers the colour to the change listener. If the listener accepts, the colour is stored and
 * shown as #AARRGGBB in the summary.
 */
package com.quavetix.notes.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.quavetix.notes.R;

/**
 * Preference whose dialog picks a colour. Pressing the new colour closes the dialog and hands the
 * colour int to the change listener
 * 
 */
public class ColorPickerPreference extends Preference {

	private int mValue = Color.BLACK;
	private boolean mAlphaSliderEnabled;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @return the colour as "#AARRGGBB", which Color.parseColor reads back
	 */
	public static String convertToARGB(int color) {
		// Gives eight upper-case hex digits with alpha first: opaque blue 0xFF0000FF gives
		// "#FF0000FF", and a negative int prints as its 32 bits.
		return String.format("#%08X", color);
	}

	public void setValue(int color) {
		mValue = color;
		setSummary(convertToARGB(color));
	}

	/**
	 * The colour, an Integer, that the dialog opens on.
	 */
	@Override
	public void setDefaultValue(Object defaultValue) {
		super.setDefaultValue(defaultValue);
		// Throws ClassCastException unless the default is an Integer.
		setValue((Integer) defaultValue);
	}

	public void setAlphaSliderEnabled(boolean enabled) {
		mAlphaSliderEnabled = enabled;
	}

	@Override
	protected void onClick() {
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_color_picker, null);
		final ColorPickerView picker = (ColorPickerView) layout.findViewById(R.id.color_picker_view);
		final View newColorPanel = layout.findViewById(R.id.new_color_panel);
		// The slider must be set before setColor, which keeps the colour's alpha only while the
		// slider is visible and otherwise forces 0xFF.
		picker.setAlphaSliderVisible(mAlphaSliderEnabled);
		picker.setColor(mValue);
		// Starts the panel on the picker's colour, which can differ from mValue in alpha when the
		// slider is hidden.
		newColorPanel.setBackgroundColor(picker.getColor());
		picker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				newColorPanel.setBackgroundColor(color);
			}
		});

		final AlertDialog dialog = new AlertDialog.Builder(getContext())
				.setTitle(R.string.dialog_color_picker)
				.setMessage(R.string.press_color_to_apply)
				.setView(layout)
				.show();
		newColorPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed whatever the listener answers; a refused colour leaves
				// mValue and the summary unchanged.
				dialog.dismiss();
				int color = picker.getColor();
				if (callChangeListener(color)) {
					setValue(color);
				}
			}
		});
	}
}
