package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallevia.wifihotspot.database.SqlManager;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Device SMS land in SQLite; list, detail marks read, edit mode deletes; write-flow. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	@Rule
	public final DeviceRule rule = new DeviceRule();

	private static String row(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static String field(ListView list, int position, String key) {
		// Each adapter item is a Map from keys such as "number" to the message's values.
		return (String) ((Map<String, Object>) list.getAdapter().getItem(position)).get(key);
	}

	@Test
	public void messagesFromDeviceToListDetailAndDelete() throws Exception {
		rule.device.addMessage(1, "10086", "Data left: 300 MB", "13/05/02 10:00:00");
		// 1,800 bytes of UTF-8 across two of the reader's 1024-byte chunk ends, so one splits a character
		String welcome = "欢迎使用本网络，本月套餐剩余流量三百兆。".repeat(30);
		rule.device.addMessage(2, "10010", welcome, "13/05/03 09:30:00");
		rule.device.addMessage(3, "13800138000", "Hello", "13/05/04 18:45:00");
		Wait.wifi(true);
		// Only building MainActivity is needed, since that starts the polling that pulls the
		// messages in.
		Robolectric.buildActivity(MainActivity.class).setup().get();
		Wait.until(() -> SqlManager.getDefaultManager().sizeOfAllMessages() == 3);
		// All three messages arrive unread.
		assertEquals(3, SqlManager.getDefaultManager().sizeOfNotReadMessages());

		MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.msg_list);
		assertEquals(3, list.getAdapter().getCount());
		// newest first
		assertEquals("13800138000", row(list, 0, R.id.number));
		assertEquals("13/05/04 18:45:00", row(list, 0, R.id.time));
		assertEquals("Hello", row(list, 0, R.id.msg));
		assertEquals(welcome, row(list, 1, R.id.msg));
		// An unread row shows the un_read drawable.
		assertEquals(R.drawable.un_read, shadowOf(((ImageView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.img_read)).getDrawable()).getCreatedFromResId());

		// Clicking row 0 (message 3) opens its detail and marks it read. That leaves one fewer
		// unread message and puts status 1 in the device's entry for index 3.
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Hello", detail.getStringExtra("msg"));
		assertEquals(2, SqlManager.getDefaultManager().sizeOfNotReadMessages());
		Wait.until(() -> rule.device.file("message").contains("<index>3</index><from>13800138000</from>"
				+ "<subject>Hello</subject><received>13/05/04 18:45:00</received><status>1</status>"));
		MessageDetailActivity shown = Robolectric.buildActivity(MessageDetailActivity.class, detail).setup().get();
		assertEquals("13800138000", ((TextView) shown.findViewById(R.id.number)).getText().toString());
		assertEquals("Hello", ((TextView) shown.findViewById(R.id.msg)).getText().toString());

		// A fresh screen is built so edit mode starts from the updated list.
		screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView edit = screen.findViewById(R.id.msg_list);
		screen.findViewById(R.id.editBtn).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.selectAll_layout).getVisibility());
		CheckBox all = screen.findViewById(R.id.selectAll);
		// Select all followed by reverse selection leaves every row unchecked, as row 1 shows.
		all.performClick();
		assertTrue(((CheckBox) edit.getAdapter().getView(1, null, edit).findViewById(R.id.msg_checked)).isChecked());
		screen.findViewById(R.id.selectReverse).performClick();
		assertFalse(((CheckBox) edit.getAdapter().getView(1, null, edit).findViewById(R.id.msg_checked)).isChecked());
		// toggle the rows of messages 3 and 1, then delete them
		edit.performItemClick(null, 0, 0);
		edit.performItemClick(null, 2, 0);
		// The second editBtn click ends edit mode and deletes the toggled rows, leaving only
		// message 2 from 10010.
		screen.findViewById(R.id.editBtn).performClick();
		assertEquals(1, edit.getAdapter().getCount());
		assertEquals("10010", field(edit, 0, "number"));
		assertEquals(1, SqlManager.getDefaultManager().sizeOfAllMessages());
		// The device gets one request listing the indexes in row order, 3 before 1.
		Wait.until(() -> rule.device.requests().toString().contains("<delete_message_table>3,1</delete_message_table>"));
		assertFalse(rule.device.file("message").contains("<index>1</index>"));
		assertTrue(rule.device.file("message").contains("<index>2</index>"));

		// write_flow_btn opens UsedFlowSetActivity and names MessageActivity as the screen to
		// return to.
		screen.findViewById(R.id.write_flow_btn).performClick();
		Intent flow = shadowOf(screen).getNextStartedActivity();
		assertEquals(UsedFlowSetActivity.class.getName(), flow.getComponent().getClassName());
		assertEquals(MessageActivity.class.getName(), flow.getStringExtra("backActivity"));
	}
}
