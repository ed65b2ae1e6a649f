/*
 * Holds one widget's look as a plain mutable value. The two colour strings come from the
 * constructor, while text size starts at the default and text style at normal until they are set.
 */
package com.quavetix.notes.model;

import android.graphics.Typeface;

/**
 * Settings of one widget: colours as strings that Color.parseColor reads, text size in whole sp
 * and text style as a Typeface style
 * 
 */
public class Settings {
	/**
	 * DrawingUtil starts from this size and only shrinks the text to fit.
	 */
	private static final int DEFAULT_TEXT_SIZE = 24;

	private String backgroundColor;
	private String textColor;
	private int textSize = DEFAULT_TEXT_SIZE;
	/**
	 * One of Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC.
	 */
	private int textStyle = Typeface.NORMAL;

	public Settings(String backgroundColor, String textColor) {
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextStyle() {
		return textStyle;
	}

	public void setTextStyle(int textStyle) {
		this.textStyle = textStyle;
	}
}
