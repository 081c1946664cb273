/*
 * Launches the example game twice on a cleared device and prints what each launch produced,
 * asserting nothing. The output covers the toasts shown, the log lines, and the content of every
 * file under the internal, obb and external data folders.
 */
package com.sellerel;

import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

/** The start: the example game launched twice on a device, printing what the player saw and what is on the disk. */
@RunWith(RobolectricTestRunner.class)
public class PlayExampleGame {
	@Test
	public void play() throws IOException {
		Host.prepareDevice();
		for(int launch = 1; launch <= 2; launch++) {
			// Clearing before each launch makes the printed toasts and logs belong to that launch
			// alone.
			ShadowToast.reset();
			ShadowLog.clear();
			Host.launchGame();
			System.out.println("== Launch " + launch);
			for(Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
				// The text is read by reflection from the toast shadow's field named "text".
				System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toast), "text"));
			}
			for(ShadowLog.LogItem item : ShadowLog.getLogs()) {
				System.out.println("log: " + item.tag + ": " + item.msg);
			}
			print(Host.INTERNAL_DATA);
			print(Host.obbDir());
			print(Host.externalData());
		}
	}

	/**
	 * Walks folders depth first and prints each regular file's trimmed content; a path that does
	 * not exist prints nothing.
	 */
	private static void print(File file) throws IOException {
		if(file.isDirectory()) {
			for(File child : file.listFiles()) {
				print(child);
			}
		} else if(file.exists()) {
			System.out.println("file: " + file + " = " + Host.read(file).trim());
		}
	}
}
