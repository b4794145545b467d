/*
 * Stand-in for the kankan wheel widget's scroll listener: told when a drag starts and ends.
 */
package kankan.wheel.widget;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
