/*
 * Full-screen charging display with a battery level view, a percentage, a status line and a
 * SurfaceView where a background thread animates rising dots. The inherited battery callbacks end
 * in onChargeStatusChangedAtActivity. That method refreshes the level and status while charging
 * and calls back() once charging stops. back() clears canShowChargeUi and starts the activity
 * named by backActivityClassName. The slide button, a rightward fling and the back key all lead
 * there. A new draw thread is started each time the surface is created and stopped when it is
 * destroyed.
 */
package com.rallevia.wifihotspot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallevia.wifihotspot.data.Battery;
import com.rallevia.wifihotspot.data.BatteryCheckController;
import com.rallevia.wifihotspot.util.ActivityCutoverHelper;
import com.rallevia.wifihotspot.util.SafeThread;
import com.rallevia.wifihotspot.view.BatteryLevelView;

import java.util.Random;

// 充电界面
public class ChargeActivity extends BatteryCheckController implements
		View.OnTouchListener, GestureDetector.OnGestureListener {

	private BatteryLevelView batteryLevelView = null;
	private TextView chargeStatus_String = null;
	private ImageView chargeStatus_View = null;
	private Bitmap dotBmp = null;
	SafeThread drawThread = null;
	GestureDetector gesture = null;
	/**
	 * Shared step added to every dot's rise. The draw loop cycles it as 0→3→6→9→3, because 9 % 9 +
	 * 3 = 3.
	 */
	private int iCounter = 0;
	private TextView levelStringView = null;
	/**
	 * Number of dots; sizes the per-thread bitmap and position arrays.
	 */
	private final int maxSprite = 15;

	SafeThread slideButtonThread = null;

	private ImageView slideView = null;
	private SurfaceView spriteView = null;

	/**
	 * Clears canShowChargeUi before leaving. The not-charging branch of
	 * onChargeStatusChangedAtActivity sets it back to true right after this returns.
	 */
	public void back() {
		canShowChargeUi = false;
		ActivityCutoverHelper helper = new ActivityCutoverHelper(this,
				backActivityClassName);
		helper.setAnimation(ActivityCutoverHelper.TRANS_LEFT_NO);
		helper.startActivity();

	}

	/**
	 * Every touch reaches the gesture detector before normal dispatch, so a fling is seen even
	 * when it starts over a child view.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		this.gesture.onTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	/**
	 * 初始化
	 * 
	 */
	public void init() {
		this.gesture = new GestureDetector(getApplicationContext(), this);
		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		rootLayout.setOnTouchListener(this);
		rootLayout.setLongClickable(true);
		this.dotBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.charge_dot);
		// Base dot size, read once and scaled per sprite by the draw thread.
		final int nDotW = this.dotBmp.getWidth();
		final int nDotH = this.dotBmp.getHeight();
		// Fills the status views at once from the inherited chargeState; if not charging, this
		// already leaves through back().
		onChargeStatusChangedAtActivity(chargeState);

		this.spriteView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// A thread left from an earlier surface is stopped before the new one is made.
				if (ChargeActivity.this.drawThread != null
						&& ChargeActivity.this.drawThread.isAlive()) {
					ChargeActivity.this.drawThread.safeStop();
					ChargeActivity.this.drawThread = null;
				}

				ChargeActivity.this.drawThread = new SafeThread() {

					@Override
					public void run() {
						SurfaceHolder holder = ChargeActivity.this.spriteView
								.getHolder();
						Paint paint = new Paint();
						Random m_rand = new Random();
						m_rand.setSeed(System.currentTimeMillis());
						// nextInt needs positive bounds, so the surface must already have a
						// non-zero width and height when the thread starts.
						int nW = ChargeActivity.this.spriteView.getWidth();
						int nH = ChargeActivity.this.spriteView.getHeight();
						Bitmap[] dotBmps = new Bitmap[ChargeActivity.this.maxSprite];
						Point[] locations = new Point[ChargeActivity.this.maxSprite];
						int i;
						// Each dot gets a random spot inside the surface and a scale from 0.3 up
						// to just under 1.3. For example, nextDouble 0.5 on a 20-pixel dot gives
						// 0.8 × 20 = 16 pixels.
						for (i = 0; i < ChargeActivity.this.maxSprite; i++) {
							locations[i] = new Point(0, 0);
							locations[i].x = m_rand.nextInt(nW);
							locations[i].y = m_rand.nextInt(nH);
							double zoom = 0.3f + m_rand.nextDouble();
							dotBmps[i] = Bitmap.createScaledBitmap(
									ChargeActivity.this.dotBmp,
									(int) (nDotW * zoom),
									(int) (nDotH * zoom), true);
						}
						while (!this.needStop) {
							try {
								long time0 = System.currentTimeMillis();
								// lockCanvas returns null while the surface cannot be drawn on;
								// the loop then waits 30 ms and tries again.
								Canvas canvas = holder.lockCanvas();
								if (canvas == null) {
									this.sleep(30);
									continue;
								}
								canvas.drawRGB(0, 0, 0);

								ChargeActivity.this.iCounter = ChargeActivity.this.iCounter % 9 + 3;
								int iY;
								int boffsetY;
								for (i = 0; i < ChargeActivity.this.maxSprite; i++) {
									boffsetY = i * i + 2;

									// Dot i rises by (i*i+2) % 9 plus the shared step. For dot 3
									// that is 11 % 9 = 2, so it moves 5, 8 or 11 pixels per frame.
									iY = boffsetY % 9 + ChargeActivity.this.iCounter;
									Bitmap bmp = dotBmps[i];
									// The compound assignment yields the decremented y, so each
									// dot is drawn at its new position.
									canvas.drawBitmap(bmp, locations[i].x,
											locations[i].y -= iY, paint);
									// 单个精灵图片消失后重新设置位置
									if (locations[i].y < -dotBmps[i]
											.getHeight()
											|| locations[i].x > dotBmps[i]
													.getWidth() + nW) {
										// A dot that has risen fully above the top, or drifted
										// past the right edge, restarts at a random point shifted
										// 100 pixels left and 100 down. It may therefore begin
										// partly off screen.
										locations[i].x = m_rand.nextInt(nW) - 100;
										locations[i].y = m_rand.nextInt(nH) + 100;
									}
								}
								if (canvas != null)
									holder.unlockCanvasAndPost(canvas);

								// Paces frames to about 30 ms: a 12 ms frame sleeps 18 ms more,
								// and a slower frame starts the next one at once.
								time0 = System.currentTimeMillis() - time0;
								if (time0 < 30)
									this.sleep(30 - time0);
							} catch (InterruptedException ex) {
								ex.printStackTrace();
							}
						}
					}
				};

				// Daemon, so a running draw thread does not keep the process alive.
				ChargeActivity.this.drawThread.setDaemon(true);
				ChargeActivity.this.drawThread.start();

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				if (ChargeActivity.this.drawThread != null) {
					ChargeActivity.this.drawThread.safeStop();
					ChargeActivity.this.drawThread = null;
				}
			}

		});

	}

	@Override
	public void onBatteryInitAtActivity(int level, boolean charge) {
		Log.d("BatteryInfoActivity", "onBatteryInitAtActivity:" + level + ":"
				+ charge);
		// Level updates are skipped until onCreate has bound the views.
		if (this.batteryLevelView != null) {
			this.batteryLevelView.setCurrentLevel(level);
			this.levelStringView.setText(Integer.toString(level) + '%');
		}
		onChargeStatusChangedAtActivity(charge);
	}

	@Override
	public void onChargeStatusChangedAtActivity(boolean newChargeStatus) {
		Log.d("ChargeActivity", "onChargeStatusChangedAtActivity:"
				+ newChargeStatus);
		// Uses the inherited powerLevel, not a passed level, so callers that already set a level
		// have it replaced here.
		this.batteryLevelView.setCurrentLevel(powerLevel);
		this.levelStringView.setText(String.valueOf(powerLevel) + "%");
		final Battery battery = Battery.instance(this);

		if (newChargeStatus) {
			String isChargeString = "";
			if ("100".equals(powerLevel)) {
				isChargeString = getResources().getString(R.string.battery_charge_finish);
			} else {
				isChargeString = battery.getChargeTime();
			}
			this.chargeStatus_String.setText(isChargeString);
			this.chargeStatus_View.setVisibility(View.VISIBLE);
		} else {
			// Charging stopped: this leaves the screen, then re-enables the flag that back() just
			// cleared.
			back();
			canShowChargeUi = true;
		}
	}

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		case R.id.slide_btn:
			back();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_check);
		this.chargeStatus_View = (ImageView) findViewById(R.id.chargeStatus_view);
		this.chargeStatus_String = (TextView) findViewById(R.id.chargestatus_string);
		this.levelStringView = (TextView) findViewById(R.id.powerlevel_string);
		this.batteryLevelView = (BatteryLevelView) findViewById(R.id.battery_level);
		this.spriteView = (SurfaceView) findViewById(R.id.spriteView);
		this.slideView = (ImageView) findViewById(R.id.slide_btn);

		init();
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
		// A fling counts when it ends more than 20 pixels right of where it began and its
		// horizontal speed exceeds 30 pixels per second in either direction.
		if (e2.getX() - e1.getX() > 20 && Math.abs(velocityX) > 30) {
			back();
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onPowerChangedAtActivity(int oldLevel, int newLevel) {
		Log.d("ChargeActivity", "onPowerChangedAtActivity>" + oldLevel + ":"
				+ newLevel);
		if (this.batteryLevelView != null) {
			this.batteryLevelView.setCurrentLevel(newLevel);
			this.levelStringView.setText(Integer.toString(newLevel) + '%');
		}
		// After drawing newLevel, the status is recomputed. This rewrites the level from
		// powerLevel and leaves the screen if charging has stopped.
		onChargeStatusChangedAtActivity(chargeState);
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
		// Touches on the root layout also go to the gesture detector, and its result decides
		// whether the layout consumes them.
		return this.gesture.onTouchEvent(event);
	}

}
