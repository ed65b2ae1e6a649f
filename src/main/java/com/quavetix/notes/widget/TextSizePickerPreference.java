/*
 * A dialog preference that binds its layout's NumberPicker to the range 8 to 72, with a preview
 * TextView sized in sp to the picker's value. The picker is kept from binding until the dialog
 * closes. On OK its value is offered to the change listener and stored only if accepted;
 * cancelling leaves mSize as it was.
 */
package com.quavetix.notes.widget;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.quavetix.notes.R;

/**
 * Preference whose dialog picks a text size in whole sp and previews it. OK hands the size to
 * the change listener
 * 
 */
public class TextSizePickerPreference extends DialogPreference {

	private static final int MIN_SIZE = 8;
	private static final int MAX_SIZE = 72;

	private int mSize;
	/**
	 * Set in onBindDialogView and read in onDialogClosed, so it holds the picker of the dialog
	 * shown most recently.
	 */
	private NumberPicker mPicker;

	public TextSizePickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(R.layout.text_size_dialog);
	}

	/**
	 * The size, an Integer, that the dialog opens on.
	 */
	@Override
	public void setDefaultValue(Object defaultValue) {
		super.setDefaultValue(defaultValue);
		mSize = (Integer) defaultValue;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		final TextView preview = (TextView) view.findViewById(R.id.textPreview);
		// The preview starts at the stored size and then follows each change of the picker.
		preview.setTextSize(TypedValue.COMPLEX_UNIT_SP, mSize);
		mPicker = (NumberPicker) view.findViewById(R.id.sizePicker);
		mPicker.setMinValue(MIN_SIZE);
		mPicker.setMaxValue(MAX_SIZE);
		mPicker.setValue(mSize);
		mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				preview.setTextSize(TypedValue.COMPLEX_UNIT_SP, newVal);
			}
		});
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult && callChangeListener(mPicker.getValue())) {
			mSize = mPicker.getValue();
		}
	}
}
