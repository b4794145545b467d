package com.rallevia.wifihotspot.supports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/** Equal keys stored as separate entries are counted, listed and removed together. */
public class DuplicateKeyMapTest {

	@SuppressWarnings("unchecked")
	@Test
	public void equalKeys() {
		DuplicateKeyMap<String, String> map = new DuplicateKeyMap<String, String>();
		map.put(new String("tel"), "1");
		map.put(new String("tel"), "2");
		map.put(new String("tel"), "2");
		map.put("name", "n");
		assertEquals(3, map.countOfKey("tel"));
		assertEquals(new HashSet<String>(Arrays.asList("1", "2")), new HashSet<String>(map.getValues("tel")));
		assertTrue(map.containsKey(new String("tel")));
		assertFalse(map.containsKey("none"));
		map.remove("tel");
		assertEquals(0, map.countOfKey("tel"));
		assertEquals(1, map.size());
	}
}
