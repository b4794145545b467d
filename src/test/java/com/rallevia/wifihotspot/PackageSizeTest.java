/*
 * Checks PackageFlowSetActivity's unit conversion and bounds through finish. That helper opens a
 * fresh screen, picks a unit radio button, types a value and presses finish. Results are read from
 * packageFlowData in the "data" prefs, from the started activity and from the latest dialog.
 * ShadowAlertDialog.reset clears the last warning between refused inputs.
 */
package com.rallevia.wifihotspot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The package size in MB or GB, saved in MB; out-of-range values get the warning. */
@RunWith(RobolectricTestRunner.class)
public class PackageSizeTest {

	private static PackageFlowSetActivity finish(String value, int unit) {
		PackageFlowSetActivity activity = Robolectric.buildActivity(PackageFlowSetActivity.class).setup().get();
		// The unit is chosen before typing, so the value is read in that unit.
		activity.findViewById(unit).performClick();
		((EditText) activity.findViewById(R.id.package_et)).setText(value);
		activity.findViewById(R.id.finish_btn).performClick();
		return activity;
	}

	private static String warning() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Returns null when no dialog was shown, which here means the value was accepted.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void savesInMegabytesAndRefusesOutOfRange() {
		SharedPreferences data = RuntimeEnvironment.getApplication().getSharedPreferences("data", Context.MODE_PRIVATE);
		data.edit().putLong("packageFlowData", 500).commit();

		PackageFlowSetActivity activity = finish("2", R.id.gb_rb);
		assertNull(warning());
		// 2 GB is stored as 2 × 1024 = 2048 MB, and the screen moves on to FlowDetailsActivity.
		assertEquals(2048, data.getLong("packageFlowData", 0));
		assertEquals(FlowDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// reopened, the stored GB choice shows the value in GB
		activity = Robolectric.buildActivity(PackageFlowSetActivity.class).setup().get();
		assertEquals("2", ((EditText) activity.findViewById(R.id.package_et)).getText().toString());
		assertEquals("GB", ((TextView) activity.findViewById(R.id.unit_tv)).getText().toString());

		finish("300", R.id.mb_rb);
		assertEquals(300, data.getLong("packageFlowData", 0));

		String overbound = "Enter 100 to 1048576 MB or 1 to 1024 GB.";
		// 99 MB is below the 100 MB floor and 1025 GB above the 1024 GB ceiling. Both are refused,
		// and the stored 300 stays.
		finish("99", R.id.mb_rb);
		assertEquals(overbound, warning());
		// Clears the first warning so the next assert sees the new one.
		ShadowAlertDialog.reset();
		finish("1025", R.id.gb_rb);
		assertEquals(overbound, warning());
		assertEquals(300, data.getLong("packageFlowData", 0));

		// a GB choice under 1 GB opens in MB, and the value shown there saves as MB
		data.edit().putString("whichRbData", "GB").putLong("packageFlowData", 500).commit();
		activity = Robolectric.buildActivity(PackageFlowSetActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.package_et)).setText("600");
		activity.findViewById(R.id.finish_btn).performClick();
		// 600 is stored as given; read as GB it would have been 614400 MB.
		assertEquals(600, data.getLong("packageFlowData", 0));
	}
}
