/*
 * Tests a first launch on a freshly cleared device, then a second launch in the same JVM, and the
 * file-name matching of FileExists. Name ordering runs a before b, and b expects the refusal that
 * follows an earlier restore. setUp clears the three save folders before each test, so b's
 * assertions see only what its own launch wrote.
 */
package com.sellerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

/** Runs in a JVM of its own, in name order: the first launch restores, a further restore in the same JVM is refused. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirstLaunchTest {
	@Before
	public void setUp() throws IOException {
		Host.prepareDevice();
	}

	@Test
	public void a_firstLaunchShowsTheCreditAndRestoresTheThreeSaves() throws IOException {
		Host.launchGame();

		// One toast and no error logs means the restore ran without reporting a problem.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(0, errorLogs());
		// Each save folder gets one file, and its exact text is checked, newline included.
		assertEquals("level 7\n", Host.read(new File(Host.INTERNAL_DATA, "files/progress.txt")));
		assertEquals("version 1\n", Host.read(new File(Host.INTERNAL_DATA, "version.txt")));
		assertEquals("textures\n", Host.read(new File(Host.obbDir(), "textures.pak")));
		assertEquals("slot 1\n", Host.read(new File(Host.externalData(), "files/slot1.sav")));
	}

	@Test
	public void b_furtherRestoreInTheSameJvmIsRefusedAndReported() {
		Host.launchGame();

		assertEquals(4, ShadowToast.shownToastCount());
		assertEquals(3, errorLogs());
		// All three folders are still gone after setUp's deletion, so the refused launch wrote
		// nothing anywhere.
		assertFalse(Host.INTERNAL_DATA.exists());
		assertFalse(new File(Host.obbDir(), "textures.pak").exists());
		assertFalse(Host.externalData().exists());
	}

	@Test
	public void fileExistsMatchesTheLastPathPartOnly() {
		assertTrue(SavesRestoringPortable.FileExists(new String[] {"a.save", "saves/data.save"}, "data.save"));
		// "old_data.save" only ends with the name, and in "data.save/a.save" the name is a folder,
		// so neither counts as a match.
		assertFalse(SavesRestoringPortable.FileExists(new String[] {"old_data.save", "data.save/a.save"}, "data.save"));
	}

	/**
	 * Counts only the ERROR-level entries among everything ShadowLog captured.
	 */
	static long errorLogs() {
		return ShadowLog.getLogs().stream().filter(item -> item.type == Log.ERROR).count();
	}
}
