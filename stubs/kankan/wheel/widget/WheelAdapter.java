/*
 * Stand-in for the kankan wheel widget's adapter type (the widget is not served): the items a
 * WheelView shows.
 */
package kankan.wheel.widget;

public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);
}
