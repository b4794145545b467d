package com.rallevia.wifihotspot.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Add, modify, delete, valueOf and clear on the config table. */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

	@Test
	public void configTable() {
		ConfigManager config = ConfigManager.getConfigManager(RuntimeEnvironment.getApplication());
		assertTrue(config.addConfig("ssid", "home"));
		assertFalse(config.addConfig("ssid", "other"));
		assertFalse(config.addConfig("", "x"));
		assertTrue(config.addConfig("count", (Object) 3));
		assertEquals("home", config.valueOf("ssid"));
		assertEquals("3", config.valueOf("count"));

		config.modifyConfig("ssid", "office");
		config.modifyConfig("missing", "x");
		assertEquals("office", config.valueOf("ssid"));
		assertEquals("", config.valueOf("missing"));

		config.deleteConfig("ssid");
		assertEquals("", config.valueOf("ssid"));
		config.clearConfig();
		assertEquals("", config.valueOf("count"));
		assertTrue(config.addConfig("count", "4"));
	}
}
