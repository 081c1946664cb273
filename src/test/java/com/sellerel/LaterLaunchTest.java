/*
 * Launches twice on a cleared device and changes the restored progress to level 9 in between. The
 * change must survive, so the second launch restores nothing.
 */
package com.sellerel;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LaterLaunchTest {
	@Test
	public void laterLaunchRestoresNothingAndKeepsChangedFiles() throws IOException {
		Host.prepareDevice();
		Host.launchGame();
		final File progress = new File(Host.INTERNAL_DATA, "files/progress.txt");
		Files.write(progress.toPath(), "level 9\n".getBytes());

		Host.launchGame();

		assertEquals("level 9\n", Host.read(progress));
		// Each launch shows one toast, so the second launch still shows one.
		assertEquals(2, ShadowToast.shownToastCount());
	}
}
