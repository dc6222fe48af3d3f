// Stand-in for the Unity engine's player view; Unity is a host that is not rebuilt here. It only
// logs what reaches it (tag "UnityPlayer"), so that a run or a test can see what went to Unity.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	private static final String TAG = "UnityPlayer";

	public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents events) {
		super(activity);
		setFocusable(true);
		Log.i(TAG, "UnityPlayer " + activity.getIntent().getStringExtra("unity"));
	}

	public static void UnitySendMessage(String object, String method, String text) {
		Log.i(TAG, "UnitySendMessage " + object + " " + method + " " + text);
	}

	public void newIntent(Intent intent) {
		Log.i(TAG, "newIntent");
	}

	public void destroy() {
		Log.i(TAG, "destroy");
	}

	public void pause() {
		Log.i(TAG, "pause");
	}

	public void resume() {
		Log.i(TAG, "resume");
	}

	public void lowMemory() {
		Log.i(TAG, "lowMemory");
	}

	public void configurationChanged(Configuration newConfig) {
		Log.i(TAG, "configurationChanged");
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i(TAG, "windowFocusChanged " + hasFocus);
	}

	public boolean injectEvent(InputEvent event) {
		Log.i(TAG, "injectEvent " + event);
		return true;
	}
}
