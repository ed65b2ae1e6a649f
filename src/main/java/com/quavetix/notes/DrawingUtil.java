package com.quavetix.notes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

import com.quavetix.notes.model.Settings;

/**
 * Utility methods for drawing
 * 
 */
public class DrawingUtil {
	private static final String TAG = "DrawingUtil";

	/**
	 * Returns a transparent ARGB_8888 bitmap of width x height, so both must be positive. Null
	 * text leaves it blank. Otherwise the text wraps at width and starts at the top left.
	 */
	public static Bitmap drawOptimalTextSize(Context context, String contentText, int width, int height, Settings settings) {
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (contentText != null) {
			TextPaint textPaint = DrawingUtil.getOptimalTextPaint(context, contentText, width, height, settings);
			StaticLayout textLayout = new StaticLayout(contentText, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f,
					0.0f, false);

			Canvas canvas = new Canvas();
			canvas.setBitmap(image);
			textLayout.draw(canvas);
		}

		return image;
	}

	/**
	 * Shrinks the configured size 1 px per step, first until the widest line fits the width, then
	 * until the rows, wrapped ones included, fit the height.
	 */
	private static TextPaint getOptimalTextPaint(Context context, String text, int width, int height, Settings settings) {

		// Initialize the paint variable to fit in the given h x w area
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, settings.getTextSize(), context.getResources()
				.getDisplayMetrics());
		// Floor for the width pass only: 20 sp in pixels, e.g. 40 px at density 2.
		float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics());
		minSize = Math.min(minSize, size); // unlikely but make sure the min size can't be higher than the max size

		float delta = 1;
		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(Typeface.defaultFromStyle(settings.getTextStyle()));
		textPaint.setColor(Color.parseColor(settings.getTextColor()));
		textPaint.setTextSize(size);
		float textWidth = StaticLayout.getDesiredWidth(text, textPaint);

		// Reduce the font size by increments of "delta" until the width fits or desired font size is reached
		while (textWidth > width && textPaint.getTextSize() > minSize) {
			textPaint.setTextSize(textPaint.getTextSize() - delta);
			textWidth = StaticLayout.getDesiredWidth(text, textPaint);
		}

		// Rows are the layout's lines at this width, wrapped ones included, so they are counted
		// again at each size.
		Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
		// Ascent is negative, hence abs. E.g. ascent -30, descent 8 and leading 0 give 38 px, so 4
		// rows need 152 px.
		int rowHeight = Math.abs(fm.ascent) + fm.descent + fm.leading;
		int textHeight = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
				false).getLineCount() * rowHeight;
		while (textHeight > height) {
			// recalculate vertical space if it doesn't fit
			textPaint.setTextSize(textPaint.getTextSize() - delta);
			fm = textPaint.getFontMetricsInt();
			rowHeight = Math.abs(fm.ascent) + fm.descent + fm.leading;
			textHeight = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f,
					0.0f, false).getLineCount() * rowHeight;
		}

		return textPaint;
	}

}
