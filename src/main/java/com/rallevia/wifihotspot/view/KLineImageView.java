/*
 * Draws a filled area chart of up to ten recent samples above a baseline 25 px from the bottom,
 * using a green vertical gradient. pushData updates a running maximum and average over all samples
 * since clear. It also rescales the points to the largest value in the current cycle, rebuilds the
 * path and requests a redraw. onDraw only paints the last path built, and clear resets the
 * counters.
 */
package com.rallevia.wifihotspot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class KLineImageView extends ImageView {
	/**
	 * Holds the current cycle's samples. After ten, the next push restarts at slot 0 instead of
	 * scrolling.
	 */
	private int[] dataBuffer = new int[10];
	private final int BUFF_SIZE = 10;
	/**
	 * Number of samples in the current cycle, from 0 to 10; bufPosionOrg counts every sample since
	 * the last clear.
	 */
	private int bufPosion = 0;
	private int bufPosionOrg=0;
	private LinearGradient gradient = null;                 /**渐变器*/
	private int height = 0;                                 /**画图高*/
	private int width = 0;
	private int maxPosion = 0; // 测试出最大值
	private int maxPosionOrg = 0;
	private int avgSpeed = 0;
	private Paint paintL = null;                                /**画笔 左侧定位*/
	private Paint paintR = null;                                /**画笔 右侧定位*/
	private Path path = null;
	private float weight = 0;
	private int standardLine1 = 0;
	
	public KLineImageView(Context context) 
	{
		super(context);
	}

	public KLineImageView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public KLineImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}
	
	/**
	 * Only the counters are reset, and the old points stay in dataBuffer and path. With bufPosion
	 * at 0, onDraw paints nothing.
	 */
	public void clear(){
		bufPosion = 0;
		bufPosionOrg=0;
		maxPosion = 0;
		avgSpeed = 0;
		maxPosionOrg = 0;
		postInvalidate();
	}

	public int getAveragePoint(){
		return avgSpeed;
	}
	
	/**
	 * This is the maximum over all samples since clear, not just the current cycle.
	 */
	public int getMaxPoint(){
		return maxPosionOrg;
	}
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The first draw only records the size. Data pushed before then takes the laid-out size
		// itself.
		if (paintL == null || path == null) 
		{
			recordSize();
		}
		else if (bufPosion <= 0)
		{
			// Drawing ARGB 0 leaves nothing visible, so an empty or cleared chart shows only the
			// image.
			canvas.drawARGB(0, 0, 0, 0);
		}
		else {
			canvas.drawPath(path, paintR);
		}
	}

	/**
	 * Takes the view's size, with the baseline 25px above the bottom.
	 */
	private void recordSize()
	{
		width = this.getWidth();
		height = this.getHeight();
		standardLine1 = height - 25;
	}

	public void pushData(int data)
	{
		if (height == 0)
		{// not drawn yet: the laid-out size, and the gradient is made again for it
			recordSize();
			paintR = null;
		}
		bufPosionOrg++;
		maxPosionOrg = Math.max(maxPosionOrg, data); 
		// Running integer mean: an average of 10 after 2 samples, then a push of 14, gives
		// (10*2+14)/3 = 11, with the fraction truncated.
		avgSpeed = (avgSpeed * (bufPosionOrg - 1) + data) / bufPosionOrg; 
		// A full buffer starts a new cycle, whose maximum is the new sample alone.
		if (bufPosion >= BUFF_SIZE)
		{
			bufPosion = 0;
			maxPosion = data;
		}
		else
		{
			maxPosion = Math.max(data, maxPosion);
		}
		// With a zero maximum or an unknown size, values are plotted unscaled.
		if (maxPosion == 0 || height == 0)
		{
			weight = 1;
		}
		else
		{
			// Scales the points so the cycle's maximum reaches y 30. For example, height 225 gives
			// a baseline of 200 and weight 170/max, which is 2 when max is 85.
			weight = (standardLine1 - 30) * 1.0f / maxPosion;
		}

		dataBuffer[bufPosion++] = data;

		if (paintL == null) 
		{// 初始化画笔
			paintL = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			paintL.setColor(Color.RED);
			paintL.setStyle(Paint.Style.FILL);
			paintL.setTextSize(18);
		}
		if (paintR == null) 
		{// 初始化画笔
			paintR = new Paint();
			paintR.setColor(Color.GREEN);
			paintR.setStyle(Paint.Style.FILL_AND_STROKE);
			// 渲染
			gradient = new LinearGradient(0, 30, 0, standardLine1,0x8830E300,0x11562018,android.graphics.Shader.TileMode.CLAMP);  
			paintR.setShader(gradient); 
		}
		path = new Path();

		// The path starts on the baseline, goes to each sample in turn and comes back to the
		// baseline before closing, so the area under the line is filled.
		path.moveTo(BUFF_SIZE, standardLine1);
		// For example, width 330 gives a step of 30 and points at x 15 through 285 for ten
		// samples; the closing point lands at x 310.
		int step = (width - 30) / BUFF_SIZE; // 两侧共空出30px
		for(int i=0;i<bufPosion;i++){
			path.lineTo(i*step+15, standardLine1-dataBuffer[i]*weight);
		}
		path.lineTo(bufPosion*step+BUFF_SIZE, standardLine1);
		path.close();
		postInvalidate();
	}


}
