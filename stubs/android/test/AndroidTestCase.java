/*
 * Stand-in for android.test.AndroidTestCase, which android-all lacks: the first commit's
 * test classes under src/main/java/.../test extend it, and only junit's TestCase is used.
 */
package android.test;

import junit.framework.TestCase;

public class AndroidTestCase extends TestCase {
}
