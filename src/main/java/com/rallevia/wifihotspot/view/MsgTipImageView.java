/*
 * ImageView that paints the unread count in white, centred over its image. setUnreadNumber stores
 * the count and requests a redraw, and onDraw draws the image first and then the number only when
 * the count is positive, so a negative count also leaves the bare image.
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
 * 未读短信数提示. Draws the unread count over its image; 0 draws nothing.
 */
public class MsgTipImageView extends ImageView {
	private int unreadNumber = 0;
	private final Paint painter = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MsgTipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		painter.setColor(Color.WHITE);
		painter.setTextAlign(Paint.Align.CENTER);
		painter.setTextSize(getResources().getDimension(R.dimen.msgtip_font_size));
	}

	/**
	 * postInvalidate lets this be called from a background thread.
	 */
	public void setUnreadNumber(int number) {
		unreadNumber = number;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (unreadNumber > 0) {
			// The baseline sits at half of height plus text size, which roughly centres the digits
			// vertically: height 40 and text size 20 give a baseline at 30.
			canvas.drawText(String.valueOf(unreadNumber), getWidth() / 2f,
					(getHeight() + painter.getTextSize()) / 2f, painter);
		}
	}
}
