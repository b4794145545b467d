/*
 * Draws seven numeric scale labels along an arc over the view's image, spreading the total flow
 * amount evenly from 0 at the first label to the total at the last. The total comes from
 * setTotalFlowAmount. If no total was set before the first draw, it is read from the long
 * packageFlowData in the "data" preferences. Totals of 100×1024 or more are shown in units of 1024
 * with " G" on the first label, otherwise with " M".
 */
package com.rallevia.wifihotspot.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rallevia.wifihotspot.R;

public class ClockImageView extends ImageView
{

    public String metric = "M";                                 /**总流量单位M*/
    private float totalScale = -1;                              /**总流量, -1 until set or read*/
    public Context context = null;                                /**上下文*/
    /**
     * The paint is static and shared; each instance sets its own rect from its width on its first
     * draw.
     */
    private RectF pathRectF = null;                            /**绘制区域*/
    private boolean isInit = false;
    static TextPaint painter = new TextPaint();                    /**描画器*/

    public ClockImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        System.gc();
        this.context = context;
    }

    public ClockImageView(Context context, AttributeSet attrs){
        super(context, attrs);
        System.gc();
        this.context = context;
    }

    public ClockImageView(Context context){
        super(context);
        this.context = context;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (!isInit)
        {
            isInit = true;
            // The arc's bounding square is inset by width/5.5 on each side, for example 100 px for
            // a 550 px view; the width is used for both axes.
            float temp = this.getWidth() / 5.5f;
            pathRectF = new RectF(temp, temp, this.getWidth() - temp, this.getWidth() - temp);
            float TEXT_SIZE = getResources().getDimension(R.dimen.clock_font_size);
            painter.setAntiAlias(true);
            painter.setColor(Color.BLACK);
            painter.setTextSize(TEXT_SIZE);
            SharedPreferences sp = this.context.getSharedPreferences("data", Context.MODE_PRIVATE);
            // The stored total is read on the first draw when none was set before it. Values of 1
            // or less are replaced by 500.
            if (totalScale < 0) {
                totalScale = sp.getLong("packageFlowData",1024);            // 获取总流量的数据
                if ( totalScale <= 1)
                    totalScale = 500;
            }
        }
        
        float uTemp; // 每个刻度的间隔
        
        if ( totalScale >= 100 * 1024)
        {
        	// Each of the six steps is a sixth of the total, scaled down by 1024. For example
        	// 204800 gives 33.33 per step, and the labels run from 0 G to 200.
        	uTemp = totalScale/(1024*6);
        	metric = " G";
        }
        else
        {
        	// For example a total of 600 gives steps of 100, with labels from "0 M" up to 600.
        	uTemp = totalScale / 6;
        	metric = " M";
        }

        for (int angle = 0; angle < 7; angle++)
        {
            Path textPath = new Path();
            // Label k sits on an arc that starts at 179 + 28k degrees, clockwise from the positive
            // x axis. The labels therefore run from about 179 to 347 degrees, across the top of
            // the view, and the sweep argument also grows with k.
            textPath.addArc(pathRectF, angle * 28 + 179, angle * 28 + 181);
            // Only the first label carries the unit suffix.
            if ( angle > 0)
              canvas.drawTextOnPath(String.valueOf((int)(angle * uTemp)), textPath, 0, 10, painter);
            else 
              canvas.drawTextOnPath(String.valueOf((int)(angle * uTemp))+metric, textPath, 0, 10, painter);
        }
    }

    public void setTotalFlowAmount(float totalFlowAmount)
    {
        // Setting a non-negative total before the first draw also stops the stored preference from
        // being read there.
        this.totalScale = totalFlowAmount;
        postInvalidate();
    }

}
