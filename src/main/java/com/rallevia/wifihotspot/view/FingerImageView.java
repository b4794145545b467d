/*
 * An ImageView needle that rotates about its centre across 180 degrees in proportion to used over
 * total. setDegree animates from the angle of the previous pair to the angle of the new pair over
 * two seconds. It then stores the new pair as the starting point for the next call.
 */
package com.rallevia.wifihotspot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class FingerImageView extends ImageView
{  
	private float totalAmount = 500;
	private float usedAmount = 0;  
  
	public FingerImageView(Context context, AttributeSet attrs)
	{  
		super(context, attrs);  
	}  
  
	public FingerImageView(Context context, AttributeSet attrs, int defStyle)
	{  
		super(context, attrs, defStyle);  
	}  
   
	public void setDegree(float usedAmount, float totalAmount)
	{  
		setDegree(usedAmount, totalAmount, true);  
	}  
  
	public void setDegree(float usedAmount, float totalAmount, boolean fillEnabled)
	{  
		// Repeating the last pair returns early, so no animation is restarted.
		if (this.usedAmount == usedAmount && this.totalAmount == totalAmount)  
		  return;  
  
		// A total of 1 or less becomes 1024, and usage above the total is clamped, so the angle
		// never exceeds 180. For example, 250 of 500 gives 90 degrees.
		if (totalAmount<=1)
            totalAmount = 1024;  
		
        if (usedAmount> totalAmount)
        	usedAmount = totalAmount;  
        
        float fromDegree = 0;
        float toDegree = 0;
        // The start angle comes from the stored pair; the initial 0 of 500 starts at 0 degrees.
        fromDegree = (this.usedAmount * 180) / this.totalAmount;  
        if (usedAmount!=0&&totalAmount!=0)
            toDegree = (usedAmount * 180) / totalAmount;  
        
        Animation myAnimation_Rotate = new RotateAnimation(fromDegree, toDegree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);  
        myAnimation_Rotate.setDuration(2000);
        // With fillEnabled false, the needle snaps back once the animation ends.
        myAnimation_Rotate.setFillAfter(fillEnabled);  
        myAnimation_Rotate.setInterpolator(new DecelerateInterpolator(2));  
        this.setAnimation(myAnimation_Rotate); 
        myAnimation_Rotate.start();            		
  
        this.usedAmount = usedAmount;  
        this.totalAmount = totalAmount;  
    } 
}
