/*
 * An activity that, when created, passes itself as the context to SavesRestoringPortable.DoSmth,
 * so every launch under test runs the restore.
 */
package com.sellerel;

import android.app.Activity;
import android.os.Bundle;

/** The example game: a game that bundles SavesRestoringPortable calls it from its launcher activity. */
public final class ExampleGame extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SavesRestoringPortable.DoSmth(this);
	}
}
