package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.rallevia.wifihotspot.support.email.EmailProperties;

import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback and version warnings go out over SMTP. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	@Rule
	public final DeviceRule device = new DeviceRule();
	private GreenMail mail;

	@Before
	public void startMailServer() {
		mail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		mail.setUser(EmailProperties.FROM, EmailProperties.FROM_NAME, EmailProperties.PSWD);
		mail.start();
	}

	@After
	public void stopMailServer() {
		mail.stop();
	}

	private static String submit(FeedBackActivity screen) throws Exception {
		// Clears the last toast so the wait below ends only on the toast this click produces, not
		// one left from an earlier submit.
		ShadowToast.reset();
		screen.findViewById(R.id.submit_btn).performClick();
		// The result toast is not there right after the click, so the test waits for it before
		// reading it.
		Wait.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void feedbackIsMailed() throws Exception {
		FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		EditText content = screen.findViewById(R.id.content_et);
		EditText contact = screen.findViewById(R.id.user_info_et);
		content.setText("Battery icon stays red");
		// The counter equals the 22 characters of the text just set.
		assertEquals("22", ((TextView) screen.findViewById(R.id.input_num_tv)).getText().toString());
		contact.setText("me@mail.example");

		assertEquals("Thank you, your feedback was sent.", submit(screen));
		// A successful send clears both input fields.
		assertEquals("", content.getText().toString());
		assertEquals("", contact.getText().toString());
		// The mail goes to EmailProperties.TO, and its body carries both the feedback and the
		// contact.
		MimeMessage sent = mail.getReceivedMessages()[0];
		assertEquals(EmailProperties.TO, sent.getAllRecipients()[0].toString());
		String body = sent.getContent().toString();
		assertTrue(body, body.contains("Battery icon stays red") && body.contains("me@mail.example"));

		// With the SMTP server stopped the next submit fails, and on failure the typed text is
		// kept.
		mail.stop();
		content.setText("Kept text");
		assertEquals("Network disconnected", submit(screen));
		assertEquals("Kept text", content.getText().toString());

		// The email button passes the kept text to a mail app through ACTION_SEND, addressed to
		// the feedback address.
		screen.findViewById(R.id.email_feedback_btn).performClick();
		Intent send = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("feedback@mail.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Kept text"));
	}

	@Test
	public void versionMismatchBlocksUpgradeAndMailsWarning() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE).edit()
				.putString("versionNumberData", "XX808_06.01").putBoolean("isAutoUpdateSelected", false).commit();
		device.device.put("upgrade_info", device.device.file("upgrade_info").replace("<Version>XX808_07.00", "<Version>YY999_01.00"));
		AboutHotspotActivity screen = Robolectric.buildActivity(AboutHotspotActivity.class).setup().get();
		screen.findViewById(R.id.check_btn).performClick();
		// The check button leads to the warning mail; the test waits for exactly one message.
		Wait.until(() -> mail.getReceivedMessages().length == 1);
		String body = mail.getReceivedMessages()[0].getContent().toString();
		assertTrue(body, body.contains("version:XX808_06.01 which will update to version:YY999_01.00"));
		Wait.until(() -> "No upgrade is available.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		assertFalse(device.device.requests().toString().contains("<Action>"));
	}
}
