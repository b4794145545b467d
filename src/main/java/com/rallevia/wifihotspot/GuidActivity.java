/*
 * Runs a five-page intro. The page index is a static field, so each swipe changes it and starts a
 * new GuidActivity, which inflates the layout at that index in onCreate. A horizontal fling longer
 * than 120 px and faster than 20 px/s moves forward or back. Flinging forward on the last page, or
 * pressing the start button, opens MainActivity.
 */
package com.rallevia.wifihotspot;

import android.app.Activity;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.rallevia.wifihotspot.util.ActivityCutoverHelper;

public class GuidActivity extends Activity implements    
GestureDetector.OnGestureListener, View.OnTouchListener{
	private static final int layouts[] = {R.layout.start_page_1, R.layout.start_page_2,
		R.layout.start_page_3, R.layout.start_page_4, R.layout.start_page_5};
	/**
	 * Static so that the next GuidActivity instance reads the page chosen by the instance that
	 * started it.
	 */
	private static int position = 0;
	private static final int MIN_DISTANCE = 120;
	private static final int MIN_SPEED = 20;
	private GestureDetector gesture = null;

	public void gotoMainActivity() {
		ActivityCutoverHelper helper = new ActivityCutoverHelper(
				GuidActivity.this, MainActivity.class);
		helper.startActivity();
	}
	
	public void onClicked(View v) {
		switch(v.getId()) {
		case R.id.start_btn:
			gotoMainActivity();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layouts[position]);
		
		gesture = new GestureDetector(getApplicationContext(), this);
		RelativeLayout frameLayout = (RelativeLayout) findViewById(R.id.frame);
		frameLayout.setOnTouchListener(this);
		frameLayout.setLongClickable(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override   
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,   
                           float velocityY) {
		// e1.getX() - e2.getX() is positive for a leftward swipe. For example, going from x 400 to
		// x 250 gives 150, which exceeds 120, and with velocityX below -20 the next page opens.
		if ((e1.getX() - e2.getX() > MIN_DISTANCE)   
                && (velocityX < -MIN_SPEED)) {   
			if (position < layouts.length - 1) {
			    position++;
			    
			    ActivityCutoverHelper helper = new ActivityCutoverHelper(
			    		GuidActivity.this, GuidActivity.class);
			    helper.setAnimation(ActivityCutoverHelper.TRANS_LEFT_RIGHT);
			    helper.startActivity();
			    
			} else {
				gotoMainActivity();
			}
        } else if ((e1.getX() - e2.getX() < -MIN_DISTANCE)   
                && (velocityX > MIN_SPEED)) {
			// A rightward fling on the first page does nothing.
			if (position > 0) {
				position--;
				ActivityCutoverHelper helper = new ActivityCutoverHelper(
			    		GuidActivity.this, GuidActivity.class);
			    helper.setAnimation(ActivityCutoverHelper.TRANS_RIGHT_LEFT);
			    helper.startActivity();
			}
        }
		// Returns false whichever way the fling went; page changes happen by starting new
		// activities, not through the return value.
		return false;
	}
	
	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
	    return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
	    return false;
	}   

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch on the frame goes to the GestureDetector, whose callbacks above decide on
		// page changes.
		return gesture.onTouchEvent(event);
	}
}
