/*
 * Empty lifecycle hooks that GameRunnerActivity calls from its matching Activity callbacks; a
 * subclass overrides only the hooks it needs.
 */
package com.evletix.mzsdk;

import android.content.Intent;

public class ActivityCallbackAdapter {
	public void onStart() {}

	public void onRestart() {}

	public void onResume() {}

	public void onPause() {}

	public void onStop() {}

	public void onDestroy() {}

	public void onNewIntent(Intent intent) {}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}

	public void onBackPressed() {}
}
