package com.galnorix.lianyun.wxapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.galnorix.lianyun.JMHttp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.SignalStrengthBuilder;

/**
 * Each job of WXEntryActivity as Unity reaches it: the activity started from the launcher intent,
 * the method called by name, the answer read from what reached the UnityPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

	private final ActivityController<WXEntryActivity> controller = Start.launch(WXEntryActivity.class);
	private final WXEntryActivity activity = controller.get();

	/** What reached UnityPlayer (tag "UnityPlayer"), one line a call, cleared after reading. */
	private static List<String> unity() {
		return logged("UnityPlayer");
	}

	/** The lines logged under tag, cleared after reading. */
	private static List<String> logged(String tag) {
		List<String> lines = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			lines.add(item.msg);
		ShadowLog.clear();
		return lines;
	}

	private static String sent(String method, String text) {
		return "UnitySendMessage CustomManager " + method + " " + text;
	}

	// launch

	@Test
	public void launchHostsUnityAndAsksForPermissions() {
		assertEquals(WXEntryActivity.class.getName(), activity.getIntent().getComponent().getClassName());
		assertSame(activity, JMHttp.sContext);
		assertTrue(activity.mWxHandler != null);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(activity.mUnityPlayer, content.getChildAt(0));
		assertTrue(activity.mUnityPlayer.hasFocus());
		assertTrue(unity().contains("UnityPlayer null"));
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PRECISE_PHONE_STATE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void launchWithRecordAudioAsksForNothing() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		assertNull(shadowOf(Start.launch(WXEntryActivity.class).get()).getLastRequestedPermission());
	}

	// lifecycle

	@Test
	public void lifecycleReachesUnity() {
		unity();
		controller.pause();
		assertTrue(activity.isApplicationInBackground());
		controller.resume();
		assertFalse(activity.isApplicationInBackground());
		controller.newIntent(new Intent());
		activity.onLowMemory();
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		activity.onConfigurationChanged(new Configuration());
		activity.onWindowFocusChanged(false);
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("pause", "resume", "newIntent", "lowMemory", "lowMemory", "configurationChanged",
				"windowFocusChanged false", "pause", "destroy"), unity());
	}

	// input

	@Test
	public void inputGoesToUnity() {
		unity();
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A);
		KeyEvent multiple = new KeyEvent(SystemClock.uptimeMillis(), "ab", 0, 0);
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		assertTrue(activity.dispatchKeyEvent(down));
		assertTrue(activity.dispatchKeyEvent(up));
		assertTrue(activity.dispatchKeyEvent(multiple));
		assertTrue(activity.onTouchEvent(touch));
		assertTrue(activity.onGenericMotionEvent(touch));
		assertEquals(Arrays.asList("injectEvent " + down, "injectEvent " + up, "injectEvent " + multiple,
				"injectEvent " + touch, "injectEvent " + touch), unity());
	}

	// unload and quit

	@Test
	public void unloadMovesTaskBackAndQuitEndsProcess() {
		activity.onUnityPlayerUnloaded();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
		activity.onUnityPlayerQuitted();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	// card number

	@Test
	public void cardNumberInitialisesQsu() {
		activity.SetCardNumber("6222");
		WXEntryActivity.SetCardNumber1("6333");
		assertEquals(Arrays.asList("Initialize 6222", "Initialize 6333"), logged("Qsu"));
	}

	// security port

	@Test
	public void securityPortLeadsToSite() throws Exception {
		try (final ServerSocket echo = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				for (int i = 0; i < 2; i++) {
					try (Socket s = echo.accept()) {
						String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
						new PrintWriter(s.getOutputStream(), true).println("echo " + line);
					} catch (Exception ignored) {
					}
				}
			}).start();
			int port = activity.GetQsuSecurityPort("127.0.0.1", echo.getLocalPort());
			assertEquals("echo one", roundTrip(port, "one"));
			String backPort = activity.GetQsuSecurityBackPort("127.0.0.1", echo.getLocalPort());
			assertEquals("echo two", roundTrip(Integer.parseInt(backPort), "two"));
		}
	}

	private static String roundTrip(int port, String line) throws Exception {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
			s.setSoTimeout(5000);
			new PrintWriter(s.getOutputStream(), true).println(line);
			return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		}
	}

	// clipboard

	@Test
	public void copyTextThenReadIt() {
		unity();
		activity.copyText("账号 abc");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("账号 abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		activity.getCopyText("t1");
		assertEquals(Arrays.asList(sent("CopyTextCallback", "success"),
				sent("GetCopyTextCallback", "{tag=\"t1\"; text=\"账号 abc\";}")), unity());
	}

	@Test
	public void getCopyTextOnEmptyClipboardGivesEmptyText() {
		unity();
		activity.getCopyText("t2");
		assertEquals(Arrays.asList(sent("GetCopyTextCallback", "{tag=\"t2\"; text=\"\";}")), unity());
	}

	// device checks

	private void addSensors(int... types) {
		ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		for (int type : types)
			sensors.addSensor(ShadowSensor.newInstance(type));
	}

	@Test
	public void deviceWithBothSensorsIsNoEmulatorUnlessProductSaysSdk() {
		addSensors(Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY);
		assertFalse(WXEntryActivity.notHasLightSensorManager(activity));
		assertFalse(activity.isEmulator());
		ShadowBuild.setProduct("sdk_gphone_x86");
		assertTrue(activity.isEmulator());
	}

	@Test
	public void missingLightSensorMeansEmulator() {
		addSensors(Sensor.TYPE_PROXIMITY);
		assertTrue(WXEntryActivity.notHasLightSensorManager(activity));
		assertTrue(activity.isEmulator());
	}

	@Test
	public void missingProximitySensorMeansEmulator() {
		addSensors(Sensor.TYPE_LIGHT);
		assertTrue(activity.isEmulator());
	}

	// screenshot

	@Test
	public void savePngWritesDecorViewAsJpegUnderDcim() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String dcim = Environment.getExternalStorageDirectory().getPath() + "/DCIM/";
		assertEquals(dcim, WXEntryActivity.getDCIM());
		activity.SavePng("ignored");
		try (FileInputStream in = new FileInputStream(new File(dcim + "账号密码.jpg"))) {
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
	}

	@Test
	public void getDcimPrefersLowerCaseAndIsEmptyWhenNotMounted() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String dcim = Environment.getExternalStorageDirectory().getPath() + "/dcim/";
		assertTrue(new File(dcim).mkdirs());
		assertEquals(dcim, WXEntryActivity.getDCIM());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals("", WXEntryActivity.getDCIM());
	}

	// signal and battery

	private void signalChanges() {
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().build());
	}

	@Test
	public void signalOnWifiSendsRssiAndBattery() {
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(
				new WifiInfo.Builder().setRssi(-65).build());
		activity.StartSignOrBattery("");
		unity();
		signalChanges();
		assertEquals(Arrays.asList(sent("ShowSigna", "Wifi^65^80")), unity());
	}

	@Test
	public void signalOnMobileSendsLevelAndStopsOnPause() {
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 30));
		activity.StartSignOrBattery("");
		unity();
		signalChanges();
		assertEquals(Arrays.asList(sent("ShowSigna", "Mobile^0^30")), unity());
		controller.pause();
		unity();
		signalChanges();
		assertEquals(Arrays.asList(), unity());
		controller.resume();
		unity();
		signalChanges();
		assertEquals(Arrays.asList(sent("ShowSigna", "Mobile^0^30")), unity());
	}

	// running app

	@Test
	public void checkAppPackageAnswersWhetherAProcessRuns() {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = "com.other.app";
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
		unity();
		activity.CheckAppPackage("com.other.app");
		activity.CheckAppPackage("no.such.app");
		assertEquals(Arrays.asList(sent("CheckAppPackageBack", "1"), sent("CheckAppPackageBack", "-1")), unity());
	}

	// game name, common entry

	@Test
	public void sdkSendCommonCallsMethodByName() {
		unity();
		activity.SDKSendCommon("{\"funcName\":\"SDKInit\"}");
		activity.SDKSendCommon("{\"funcName\":\"ReturnSDKCommon\",\"x\":1}");
		assertEquals(Arrays.asList(sent("GameNameBack", "Lianyun"),
				sent("ReturnSDKCommon", "{\"funcName\":\"ReturnSDKCommon\",\"x\":1}")), unity());
	}

	@Test
	public void sdkSendCommonOnlyLogsMalformedJsonAndUnknownNames() {
		unity();
		activity.SDKSendCommon("{not json");
		activity.SDKSendCommon("{\"funcName\":\"NoSuchMethod\"}");
		assertEquals(2, ShadowLog.getLogsForTag("UnityTest9999").size());
		assertEquals(Arrays.asList(), unity());
	}

	// time

	@Test
	public void systemTimeIsEpochMillis() {
		long before = System.currentTimeMillis();
		long time = activity.getSystemTime();
		assertTrue(before <= time && time <= System.currentTimeMillis());
	}

	// handler callbacks

	public static class HandlerActivity extends WXEntryActivity {
		final CountDownLatch threadDone = new CountDownLatch(1);
		Thread threadSide, uiSide;

		@Override
		public void onThreadHandler(Message msg) {
			threadSide = Thread.currentThread();
			threadDone.countDown();
		}

		@Override
		public void onUiHandler(Message msg) {
			uiSide = Thread.currentThread();
		}
	}

	@Test
	public void handlerMessagesReachEachSideOnItsThread() throws Exception {
		HandlerActivity subclass = Start.launch(HandlerActivity.class).get();
		subclass.mWxHandler.sendThreadMessage(Message.obtain());
		assertTrue(subclass.threadDone.await(5, TimeUnit.SECONDS));
		assertTrue(subclass.threadSide instanceof HandlerThread);
		assertNotEquals(Looper.getMainLooper().getThread(), subclass.threadSide);
		subclass.mWxHandler.sendUiMessage(Message.obtain());
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(Looper.getMainLooper().getThread(), subclass.uiSide);
	}
}
