package com.galnorix.lianyun.wxapi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches WXEntryActivity under Robolectric from the manifest's launcher intent, then
 * plays Unity's part: each JSON text given as -Dcall1, -Dcall2, ... goes to SDKSendCommon.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() {
		ShadowLog.stream = System.out;
		WXEntryActivity activity = launch(WXEntryActivity.class).get();
		for (int i = 1; System.getProperty("call" + i) != null; i++)
			activity.SDKSendCommon(System.getProperty("call" + i));
	}

	static <T extends Activity> ActivityController<T> launch(Class<T> type) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(type, intent).setup();
	}
}
