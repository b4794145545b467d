/*
 * An ImageView whose image is scaled vertically to show a level as a share of a total, growing up
 * from its bottom edge. setCurrentLevel animates from the previously shown share to the new one
 * over five seconds and keeps the end state. setTotalLevel changes the denominator without
 * animating.
 */
package com.rallevia.wifihotspot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class BatteryLevelView extends ImageView //继承ImageView
{
	private float currentPercent = 100;               /**当前使用百分比*/
    private float totalPercent = 100;                  /**总百分比含超过总使用*/

    /**构造*/
    public BatteryLevelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**构造*/
    public BatteryLevelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**设置 当前百分比*/
    public void setCurrentLevel(float level)
    {
    	// The animation starts from the share set by the last call, for example 40 of 100 gives
    	// 0.4.
    	float fromYDegree = currentPercent / totalPercent;
    	float toYDegree = 1;	// a level over the total shows full
        if (level > totalPercent)
            currentPercent = totalPercent;
        else
        {
        	currentPercent = level;
        	toYDegree = currentPercent / totalPercent;
        }
        
        // X scale stays at 1. The pivot at y 1.0 of the view keeps the bottom edge fixed, so the
        // image grows or shrinks upward.
        Animation myAnimation_Scale = new ScaleAnimation(1.0f, 1.0f,
                fromYDegree, toYDegree, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        myAnimation_Scale.setDuration(5000);
        myAnimation_Scale.setFillAfter(true);
        myAnimation_Scale.setInterpolator(new DecelerateInterpolator(2));
        this.setAnimation(myAnimation_Scale); 
      	myAnimation_Scale.startNow();
    }

    /**设置 当前百分比*/
    public void setCurrentLevel(String level) {
        // A null string is treated as 100, and a non-numeric string makes parseFloat throw
        // NumberFormatException.
        if (level == null)
      	level = "100";
        float percent = Float.parseFloat(level);

        setCurrentLevel(percent);
    }

    /**设置 总百分比*/
    public void setTotalLevel(float level)
    {
        // The new total only takes effect on the next setCurrentLevel call; nothing is redrawn
        // here.
        totalPercent = level;
    }

    
}
