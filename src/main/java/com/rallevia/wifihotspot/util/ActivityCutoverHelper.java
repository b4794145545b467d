/*
 * Wraps an Intent for moving from one Activity to another. The constructors build the Intent and
 * store the caller's class name under the backActivity extra. putExtraData adds string extras and
 * setAnimation picks an enter and exit animation pair. startActivity then launches the target,
 * applies the pair and finishes the caller. Extras and the animation are only read when
 * startActivity runs, so they must be set before that call.
 */
package com.rallevia.wifihotspot.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.rallevia.wifihotspot.R;

/**
 * 类名：ActivityCutoverHelper.java 说明：创建切换activity对象尽量使用new
 * ActivityCutoverHelper(Activity context, Class<?> activity), 不直接使用new
 * ActivityCutoverHelper()是避免产生不完整的ActivityCutoverHelper对象
 * 
 */

public final class ActivityCutoverHelper {
	private Activity context = null;
	private Intent intent = null;
	
	/**
	 * Zero resource ids on both sides ask for no transition animation.
	 */
	public static final AnimateParameter TRANS_NO_NO = new AnimateParameter(0, 0);   /**不使用动画*/

	/**渐显渐消*/
	public static final AnimateParameter FADE_IN_OUT = new AnimateParameter(	
			android.R.anim.fade_in, android.R.anim.fade_out);

	/**左右向右切换动画*/							
	public static final AnimateParameter TRANS_LEFT_RIGHT = new AnimateParameter(			
			R.anim.trans_come_to_left, R.anim.trans_hide_to_left);
	public static final AnimateParameter TRANS_LEFT_NO = new AnimateParameter(		
			android.R.anim.fade_in, android.R.anim.slide_out_right); 				/**左-静止切换动画*/
	public static final AnimateParameter TRANS_NO_DOWN = new AnimateParameter(	
			R.anim.trans_come_to_up, R.anim.fade_no);								/**静止-下切换动画*/															
	public static final AnimateParameter TRANS_RIGHT_LEFT = new AnimateParameter(	
			R.anim.trans_come_to_right, R.anim.trans_hide_to_right);				/**右-左切换动画*/
	public static final AnimateParameter TRANS_NO_LEFT  = new AnimateParameter(		
			R.anim.trans_come_to_right, android.R.anim.fade_out);					/**静止- 左切换动画*/
	public static final AnimateParameter TRANS_NO_RIGHT  = new AnimateParameter(	
			R.anim.trans_come_to_left, R.anim.fade_no);								/**静止-右切换动画*/
	public static final AnimateParameter TRANS_UP_DOWN  = new AnimateParameter(		
			R.anim.trans_come_to_up,R.anim.trans_hide_to_up);						/**上-下切换动画*/
	public static final AnimateParameter TRANS_NO_UP  = new AnimateParameter(		
			R.anim.trans_come_to_down, R.anim.fade_no);								/**静止-上切换动画*/
	public static final AnimateParameter TRANS_DOWN_UP  = new AnimateParameter(		
			R.anim.trans_come_to_down, R.anim.trans_hide_to_down);					/**下- 上切换动画*/
	public static final AnimateParameter ZOOM_IN_OUT  = new AnimateParameter(		
			R.anim.scale_zoom_out,R.anim.scale_zoom_in);							/**放大-缩小切换动画*/

	private String fromActivityString = null;                                       /**切换前activity*/
	private String toActivityString = null;                                         /**切换后activity*/

	/**
	 * Reuses an Intent the caller supplies and keeps the caller's context with it.
	 */
	private ActivityCutoverHelper(Activity context, Intent intent) {
		this.intent = intent;
		this.context = context;
		this.intent.putExtra("backActivity", fromActivityString); // 传递上一个切换的activity对象的名字
	}

	/**
	 * 
	 * 一定注意AndroidManifest是否添加Activity.
	 * 
	 * @param context
	 *            activity context
	 * @param toActivity
	 *            切换的去的activity
	 */
	public ActivityCutoverHelper(Activity context, Class<?> toActivity) {
		// Looking up the target by Class cannot fail, so intent and context are always set by this
		// constructor.
		intent = new Intent(context, toActivity);
		fromActivityString = context.getClass().getName();
		toActivityString = toActivity.getName();
		intent.putExtra("backActivity", fromActivityString); // 传递上一个切换的activity对象的名字
		this.context = context;
	}

	/**
	 * 类名找不到时此对象内部信息不完整.
	 * 
	 * @param context
	 *            activity context
	 * @param toActivity
	 *            切换的去的activity类名
	 */
	public ActivityCutoverHelper(Activity context, String toActivity) {
		try {
			fromActivityString = context.getClass().getName();
			toActivityString = toActivity;
			// If forName throws, intent and context both stay null. startActivity then only prints
			// a stack trace, and putExtraData would throw NullPointerException on the null intent.
			Class<?> to = Class.forName(toActivity);
			intent = new Intent(context, to);
			intent.putExtra("backActivity", fromActivityString); // 传递上一个切换的activity对象的名字
			this.context = context;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置激活activity动态创造key/value
	 * 
	 * @param key
	 *            要设置的字符串名称
	 * @param value
	 *            要设置的字符串值
	 */
	public void putExtraData(String key, String value) {
		// The value goes into the same Intent that startActivity sends, and repeating a key
		// replaces the earlier value.
		intent.putExtra(key, value);
	}

	/**
	 * This transition is used when setAnimation is never called.
	 */
	private AnimateParameter animateParameter = ActivityCutoverHelper.TRANS_LEFT_RIGHT;

	/**
	 * 设置activity切换样式
	 * 
	 * @param p
	 */
	public void setAnimation(AnimateParameter p) {
		// Null is accepted here; startActivity falls back to TRANS_NO_NO in that case.
		animateParameter = p;
	}

	/**
	 * 通过Intent激活activity
	 */
	public void startActivity() {
		// A null context means the class-name lookup failed or a null was passed in. The exception
		// is thrown and caught at once, so the failure is only printed and nothing starts.
		if (context == null)
			try {
				throw new Exception("startActivity context must not null.");
			} catch (Exception e) {
				e.printStackTrace();
			}
		else {
			context.startActivity(intent);
			if (animateParameter == null)
				animateParameter = ActivityCutoverHelper.TRANS_NO_NO;
			int version = Build.VERSION.SDK_INT;
			Log.d("ActivityCutoverHelper.class", "System.os.Version.SDK_INT=" + version);
			// overridePendingTransition has to come straight after startActivity to apply to this
			// transition. finish then removes the caller from the back stack.
			context.overridePendingTransition(animateParameter.enterAnimation, animateParameter.exitAnimation);
			context.finish();
		}
	}
}
