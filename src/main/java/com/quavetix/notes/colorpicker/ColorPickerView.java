/*
 * Keeps the picked colour as an HSV triple plus an alpha byte, and draws three touch areas from
 * it: a saturation-value square, a hue bar to its right and, when enabled, an alpha bar
 * underneath. onMeasure sizes the view so the square is square, and onSizeChanged lays out the
 * three rectangles. onTouchEvent maps a touch to fractions of the rectangle it began in and writes
 * them into hsv or alpha. It then redraws and reports getColor to the listener.
 */
package com.quavetix.notes.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Picks a colour by touch: saturation across and value down the square, hue down the bar on its
 * right and, while the alpha slider is visible, alpha across the bar below
 * 
 */
public class ColorPickerView extends View {

	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private static final float BAR_DP = 30;
	private static final float GAP_DP = 10;

	/**
	 * Hue in degrees from 0 to 360, saturation and value from 0 to 1; the picker starts on white.
	 */
	private final float[] hsv = {0, 0, 1};
	private int alpha = 0xFF;
	private boolean alphaSliderVisible;
	private OnColorChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF svRect = new RectF();
	private final RectF hueRect = new RectF();
	private final RectF alphaRect = new RectF();
	/**
	 * The part that the current touch began in, so a drag keeps changing only that part.
	 */
	private RectF touched;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setColor(int color) {
		// Reads alphaSliderVisible, so callers set visibility first; with the slider hidden the
		// colour is always opaque.
		alpha = alphaSliderVisible ? Color.alpha(color) : 0xFF;
		Color.colorToHSV(color, hsv);
		invalidate();
	}

	public int getColor() {
		return Color.HSVToColor(alpha, hsv);
	}

	public void setAlphaSliderVisible(boolean visible) {
		alphaSliderVisible = visible;
		requestLayout();
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The square is as high as it is wide
		int height = (int) (width - BAR_DP * density - GAP_DP * density);
		// With density 1 and width 400, the square is 360 by 360, and the slider adds 40 to make
		// the view 400 high.
		if (alphaSliderVisible) {
			height += (int) ((BAR_DP + GAP_DP) * density);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		float density = getResources().getDisplayMetrics().density;
		float bar = BAR_DP * density;
		float gap = GAP_DP * density;
		// The square and the hue bar share the height that lies above the alpha bar and its gap.
		float bottom = alphaSliderVisible ? h - bar - gap : h;
		svRect.set(0, 0, w - bar - gap, bottom);
		hueRect.set(w - bar, 0, w, bottom);
		// Without the slider the alpha bar is empty, so no touch lands in it
		alphaRect.set(0, h - bar, w, alphaSliderVisible ? h : h - bar);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// This is the square's top right colour. White fades to it across the square, and
		// multiplying by the white-to-black vertical gradient darkens each column to black at the
		// bottom.
		int hueColor = Color.HSVToColor(new float[] {hsv[0], 1, 1});
		Shader saturation = new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
		Shader value = new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		paint.setShader(new ComposeShader(saturation, value, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(svRect, paint);

		// Hue runs from 360 at the top to 0 at the bottom
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			hues[i] = Color.HSVToColor(new float[] {360 - i * 60, 1, 1});
		}
		paint.setShader(new LinearGradient(0, hueRect.top, 0, hueRect.bottom, hues, null, Shader.TileMode.CLAMP));
		canvas.drawRect(hueRect, paint);

		if (alphaSliderVisible) {
			int color = Color.HSVToColor(hsv);
			// The same RGB runs from alpha 0 at the left to alpha 0xFF at the right.
			paint.setShader(new LinearGradient(alphaRect.left, 0, alphaRect.right, 0, color & 0x00FFFFFF, color, Shader.TileMode.CLAMP));
			canvas.drawRect(alphaRect, paint);
		}
		// Clears the shader so the shared paint carries none into the next draw.
		paint.setShader(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only ACTION_DOWN chooses the rectangle, testing the square, then the hue bar, then
			// the alpha bar. Later moves outside that rectangle still update it, clamped to its
			// edges.
			touched = svRect.contains(x, y) ? svRect : hueRect.contains(x, y) ? hueRect : alphaRect.contains(x, y) ? alphaRect : null;
		}
		// A touch that began outside every rectangle is not consumed; ACTION_UP ends a drag
		// without changing the colour.
		if (touched == null || event.getAction() == MotionEvent.ACTION_UP) {
			return touched != null;
		}
		// Fractions are clamped to 0..1, so a drag past the square's top right corner gives
		// saturation 1 and value 1.
		float fx = Math.max(0, Math.min(1, (x - touched.left) / touched.width()));
		float fy = Math.max(0, Math.min(1, (y - touched.top) / touched.height()));
		if (touched == svRect) {
			hsv[1] = fx;
			hsv[2] = 1 - fy;
		} else if (touched == hueRect) {
			// A third of the way down gives 360 - 120 = 240, which is blue.
			hsv[0] = 360 - fy * 360;
		} else {
			// Half way across gives (int) (0.5 * 255) = 127, which is 0x7F.
			alpha = (int) (fx * 0xFF);
		}
		invalidate();
		if (listener != null) {
			listener.onColorChanged(getColor());
		}
		return true;
	}
}
