/*
 * Helpers that model the device and the player around the example game. prepareDevice mounts an
 * external volume and deletes the internal, obb and external data folders. launchGame drives the
 * activity through its whole life cycle. read returns a file's content as UTF-8 text.
 */
package com.sellerel;

import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/** The device and the player around the example game, under Robolectric. */
final class Host {
	/**
	 * Internal data folder of the com.sellerel package, the root of the internal saves.
	 */
	static final File INTERNAL_DATA = new File("/data/data/com.sellerel");

	/** A device with an external volume, and no saves left in the three folders from an earlier run. */
	static void prepareDevice() throws IOException {
		// Without a mounted external volume, externalData would not resolve to a usable folder.
		ShadowEnvironment.addExternalDir("sdcard");
		for(File folder : new File[] {INTERNAL_DATA, obbDir(), externalData()}) {
			if(folder.exists()) {
				try(Stream<Path> paths = Files.walk(folder.toPath())) {
					// Reverse order puts children before their parents, so each folder is already
					// empty when its turn comes to be deleted.
					paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
				}
			}
		}
	}

	/** The player starts the game and leaves it. */
	static void launchGame() {
		// setup runs onCreate, which calls DoSmth, and destroy then finishes the activity.
		Robolectric.buildActivity(ExampleGame.class).setup().destroy();
	}

	static File obbDir() {
		return RuntimeEnvironment.getApplication().getObbDir();
	}

	static File externalData() {
		return new File(Environment.getExternalStorageDirectory(), "Android/data/com.sellerel");
	}

	static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
