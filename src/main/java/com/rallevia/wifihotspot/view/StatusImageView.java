/*
 * ImageView that paints a status string in black, centred over its image. setStatusString stores
 * the string and requests a redraw, and onDraw draws the image first and then the string unless it
 * is null.
 */
package com.rallevia.wifihotspot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rallevia.wifihotspot.R;

/**
 * 设备状态栏. Draws the device status text over its image.
 */
public class StatusImageView extends ImageView {
	private String statusString = "";
	private final Paint painter = new Paint(Paint.ANTI_ALIAS_FLAG);

	public StatusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		painter.setColor(Color.BLACK);
		painter.setTextAlign(Paint.Align.CENTER);
		painter.setTextSize(getResources().getDimension(R.dimen.status_font_size));
	}

	/**
	 * postInvalidate lets this be called from a background thread.
	 */
	public void setStatusString(String status) {
		statusString = status;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A null status skips the text and leaves only the image.
		if (statusString != null) {
			// The baseline (height + text size) / 2 roughly centres the glyphs: height 60 and text
			// size 24 give a baseline at 42.
			canvas.drawText(statusString, getWidth() / 2f,
					(getHeight() + painter.getTextSize()) / 2f, painter);
		}
	}
}
