/*
 * An ImageView that draws two centered text lines over its image: a localized used-flux label, and
 * the used amount as a whole number followed by " MB". The amount is first read from the long
 * usedFlowData in the "data" preferences when inflation finishes. setUsedFlowAmount replaces it
 * and requests a redraw. Position, paint and text size are static, so all instances share the
 * values worked out from whichever instance draws first.
 */
package com.rallevia.wifihotspot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rallevia.wifihotspot.R;

public class CircleImageView extends ImageView
{

    private Context context = null;
    private float usedAmount = 0;                                /**流量使用量*/
    private String metric = " MB";                            /**总流量单位M*/
    /**
     * These static fields are shared by every instance, and each constructor reloads the label
     * string.
     */
    private static PointF startPointF = new PointF(0, 0);        /**起始坐标*/
    private static TextPaint painter = null;                    /**描画器*/
    private static boolean isInit = false;                        /**是否初期化*/
    private static float TEXT_SIZE = 20;                        /**文字大小*/
    private static String prefixString = null;

    public CircleImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        prefixString=this.getResources().getString(R.string.main_used_flux);
        
    }

    public CircleImageView(Context context, AttributeSet attrs){
        super(context, attrs); 
        prefixString=this.getResources().getString(R.string.main_used_flux);
        this.context = context;    	
    }

    public CircleImageView(Context context){
        super(context);
        this.context = context;
        prefixString=this.getResources().getString(R.string.main_used_flux);
    }

    @Override
    public void onDraw(Canvas canvas)
    { 
        super.onDraw(canvas);

        if (!isInit)
        { // 初始化画笔和显示坐标
            // The text block starts at 41.25% of the width on both axes, for example 165 px for a
            // 400 px view; the width is used for y as well.
            startPointF.x = this.getWidth() * 0.4125f;
            startPointF.y = this.getWidth() * 0.4125f;
            isInit = true;
            TEXT_SIZE = getResources().getDimension(R.dimen.circle_font_size);
            painter = new TextPaint();
            painter.setAntiAlias(true);
            painter.setColor(Color.BLACK);
            painter.setTextSize(TEXT_SIZE); // PX
        }

        if (painter != null)
        {
            // Each line wraps within 18% of the view width, for example 72 px for a 400 px view.
            StaticLayout sl = new StaticLayout(prefixString, painter,
                    (int) (this.getWidth() * 0.18f), Layout.Alignment.ALIGN_CENTER,
                    1f, 0f, false);
            canvas.translate(startPointF.x, startPointF.y);
            sl.draw(canvas);
            // The amount is truncated toward zero, so 12.9 shows as "12 MB".
            StaticLayout s2 = new StaticLayout(String.valueOf((int) usedAmount) + metric, painter,
                    (int) (this.getWidth() * 0.18f), Layout.Alignment.ALIGN_CENTER,
                    1f, 0f, false);
            // Translations add up, so the second line sits one and a half text sizes below the
            // first.
            canvas.translate(0, TEXT_SIZE*3 / 2);
            s2.draw(canvas);
        }
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();
        // Only views inflated from layout get this call; a view built in code keeps 0 until
        // setUsedFlowAmount.
        usedAmount = this.context.getSharedPreferences("data", Context.MODE_PRIVATE).getLong("usedFlowData", 0);// 获取已使用的流量数据
    }

    public void setUsedFlowAmount(float usedAmount)
    {
        this.usedAmount = usedAmount;
        // postInvalidate lets callers on any thread ask for the redraw.
        CircleImageView.this.postInvalidate();
    }

}
