/*
 * Runs DoSmth with a context whose assets come from target/unencrypted.apk. That archive's
 * data.save is a plain zip, so the test expects two toasts, one error log and no internal data
 * folder.
 */
package com.sellerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** A game that shipped its data.save as a plain zip, forgetting to encrypt it (target/unencrypted.apk's assets). */
@RunWith(RobolectricTestRunner.class)
public class UnencryptedSaveTest {
	@Test
	public void aDataSaveThatIsNotEncryptedIsReportedAndNothingIsWritten() throws IOException {
		Host.prepareDevice();
		// A separate AssetManager keeps the test apk's assets apart from the application's own.
		final AssetManager assets = new AssetManager();
		assets.addAssetPath("target/unencrypted.apk");

		// The wrapper overrides only getAssets and passes every other call on to the application.
		SavesRestoringPortable.DoSmth(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public AssetManager getAssets() {
				return assets;
			}
		});

		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(1, FirstLaunchTest.errorLogs());
		assertFalse(Host.INTERNAL_DATA.exists());
	}
}
