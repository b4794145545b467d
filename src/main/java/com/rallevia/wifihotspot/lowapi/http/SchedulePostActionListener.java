/*
 * Declares one callback, onStartLoop, which returns an Object array.
 */
package com.rallevia.wifihotspot.lowapi.http;

public interface SchedulePostActionListener {
	public Object[] onStartLoop();
}
