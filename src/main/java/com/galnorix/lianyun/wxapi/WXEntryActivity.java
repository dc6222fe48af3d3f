package com.galnorix.lianyun.wxapi;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.Qsu;
import com.galnorix.lianyun.JMHandler;
import com.galnorix.lianyun.JMHttp;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the Unity player; Unity calls public methods by name, and results go back through
 * UnitySendMessage to "CustomManager".
 */
public class WXEntryActivity extends Activity implements IUnityPlayerLifecycleEvents, ActivityCompat.OnRequestPermissionsResultCallback, ISDKMethod {

	protected UnityPlayer mUnityPlayer; // don't change the name of this variable;
										// referenced from native code
	// 微信相关
	protected JMHandler mWxHandler;
	protected final JMHttp mWxHttp = new JMHttp();

	TelephonyManager telep;
	boolean isOpenListener = false;
	MyPhoneStateListener listener = null;

	protected boolean pausingState = false;

	private boolean IsGetToken = false;
	private boolean isOPenJLSDk = false;

	protected String updateUnityCommandLineArguments(String cmdLine) {
		return cmdLine;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("Unity", ">> Activity Create");

		// Window features must be requested before setContentView, so this stays ahead of the
		// player setup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		JMHttp.sContext = this;
		mWxHandler = new JMHandler();
		mWxHandler.setHandleBack(new JMHandler.IHandleBack() {
			@Override
			public void handle(Message msg) {
				onThreadHandler(msg);
			}
		}, new JMHandler.IHandleBack() {
			@Override
			public void handle(Message msg) {
				onUiHandler(msg);
			}
		});

		// The "unity" extra is rewritten before UnityPlayer is constructed, so an override of
		// updateUnityCommandLineArguments takes effect.
		getIntent().putExtra("unity", updateUnityCommandLineArguments(getIntent().getStringExtra("unity")));
		mUnityPlayer = new UnityPlayer(this, this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		GetRecordAudio();
	}

	public boolean isApplicationInBackground(){
		return pausingState;
	}

	// optionally override onUnityPlayerQuitted() and onUnityPlayerUnloaded() to listen to Unity quitting and activity being destroyed respectively
	public void onUnityPlayerUnloaded() {
		// On unload the task is only moved to the back; the activity is not finished.
		moveTaskToBack(true);
	}

	public void onUnityPlayerQuitted() {
		// Unity quitting ends the whole process, not just this activity.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		mUnityPlayer.newIntent(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		mUnityPlayer.destroy();
		super.onDestroy();
	}
	
	 // onPause()/onResume() must be sent to UnityPlayer to enable pause and
	 // resource recreation on resume.
	@Override
	protected void onPause() {
		super.onPause();
		pausingState = true;
		mUnityPlayer.pause();
		// isOpenListener is set only by StartSignOrBattery, so telep and listener are non-null
		// whenever it is true.
		if (isOpenListener==true)
			telep.listen(listener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		pausingState = false;
		mUnityPlayer.resume();
		if (isOpenListener==true)
			telep.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only the critical trim level is forwarded; other levels reach only the framework.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
			mUnityPlayer.lowMemory();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE is injected here; other keys go through onKeyDown and onKeyUp,
		// which also inject into Unity.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	public void SetCardNumber(String _Number)
	{
		Qsu.Log();
		Qsu.Initialize(_Number);
		Log.e("Unity", ">> Number > " + _Number);
	}

	/**
	 * Unlike SetCardNumber, this skips Qsu.Log and can be called without an instance.
	 */
	public static void SetCardNumber1(String _Number) {
		Qsu.Initialize(_Number);
		Log.e("Unity", ">> Number1 >    00000");
	}

	public int GetQsuSecurityPort(String site, int port)
	{
		Log.e("Unity", ">> GetQsuSecurityPort Number >   ");
		int localPort = Qsu.CreateSisle(site,port);
		Log.e("Unity", ">> GetQsuSecurityPort Number >    "+Integer.toString(localPort));
		Log.e("Unity", ">> GetQsuSecurityPort Number >   ");
		return localPort;
	}

	/**
	 * Same call as GetQsuSecurityPort, but the result comes back as a decimal string.
	 */
	public String GetQsuSecurityBackPort(String site, int port)
	{
		int localPort = Qsu.CreateSisle(site,port);
		Log.e("Unity", ">> GetQsuSecurityPort Number >    "+Integer.toString(localPort));
		Log.e("Unity", ">> GetQsuSecurityPort Number >   ");
		return Integer.toString(localPort);
	}

	//复制文本
	public void copyText(String paramString)
	{


		try {
			ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			ClipData clipData = ClipData.newPlainText("HY", paramString);
			clipboardManager.setPrimaryClip(clipData);
			// "success" is sent only when the copy succeeds; on failure nothing goes back to
			// Unity.
			sendToUnity("CopyTextCallback", "success");
		} catch (Exception e) {
			Log.e("Unity", ">> copyText exception > " + e.toString());
		}
	}

	//获取复制文本
	public void getCopyText(String paramString) {


		try {
			ClipboardManager clipboardManager = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
			ClipData clipData = clipboardManager.getPrimaryClip();
			// An empty clipboard or non-text item throws here, and the catch then replies with
			// empty text.
			ClipData.Item item = clipData.getItemAt(0);

			String content = item.getText().toString();

			// The tag and text are inserted as is into the brace format.
			sendToUnity("GetCopyTextCallback", "{tag=\"" + paramString + "\"; text=\"" + content + "\";}");
		} catch (Exception e) {
			Log.e("Unity", ">> getCopyText exception > " + e.toString());
			sendToUnity("GetCopyTextCallback", "{tag=\"" + paramString + "\"; text=\"\";}");
		}
	}

	//是否有光感应器
	public static Boolean notHasLightSensorManager(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
		if (null == sensor) {
			return true;
		} else {
			return false;
		}
	}

	//是否是模拟器
	public boolean isEmulator() {
		boolean bRet = false;

		String product = android.os.Build.PRODUCT;

		boolean qemu = product != null && (product.equals("sdk") || product.contains("_sdk") || product.contains("sdk_"));
		// A product name with "sdk" is enough; otherwise a missing light sensor, then a missing
		// proximity sensor, marks an emulator.
		if (qemu == true) bRet = true;

		if (!qemu) {
			SensorManager sm = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
			if (null == sm.getDefaultSensor(Sensor.TYPE_LIGHT)) bRet = true;
			if (!bRet && null == sm.getDefaultSensor(Sensor.TYPE_PROXIMITY)) bRet = true;
		}
		Log.d("Unity","isEmulator : " + bRet);
		return bRet;
	}

	// 保存截图
	public void SavePng(String FilePath){
		View view = getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		// The image is the decor view's drawing cache, always written to getDCIM() plus a fixed
		// name and overwritten on each call.
		Bitmap b1 = view.getDrawingCache();
		String picturePath = getDCIM()+"账号密码.jpg";
		try {
			File f = new File(picturePath);
			if (!f.exists())
				f.createNewFile();

			try (FileOutputStream fileOutputStream = new FileOutputStream(f)) {
				b1.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
				fileOutputStream.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String getDCIM() {
		String path = "";
		// Empty unless external storage is mounted; then "/dcim/" is tried first, then "/DCIM/",
		// which is created if absent.
		String appPath = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? Environment.getExternalStorageDirectory().getPath() : "";
		if (appPath.equals("")) {
			appPath = "";
		} else {
			path = appPath + "/dcim/";

			File fPath1 = new File(path);
			if (fPath1 != null && fPath1.exists()) {
				return path;
			}

			path = appPath + "/DCIM/";

			File fPath2 = new File(path);
			if (!fPath2.exists()) {
				if (fPath2.mkdirs()) {
					return path;
				} else {
					// Returning empty here makes the caller's path a bare file name.
					return "";
				}
			} else {
				return path;
			}
		}

		return path;
	}

	public void StartSignOrBattery(String date) {
		if (isOpenListener==true)
			telep.listen(listener, PhoneStateListener.LISTEN_NONE);
		listener = new MyPhoneStateListener();
		// With a null receiver this only returns the last sticky battery intent; nothing is
		// registered.
		Intent batteryStatus = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		listener.SetPower(batteryStatus,this);
		telep = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telep.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		isOpenListener = true;
	}

	private void GetRecordAudio() {
		String[] permission = {
				Manifest.permission.RECORD_AUDIO,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PRECISE_PHONE_STATE
		};

		// Only RECORD_AUDIO is checked; once it is granted, the phone-state permissions are not
		// requested again here.
		if(ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED)
			ActivityCompat.requestPermissions(this, permission, 1);
	}


	// 检查指定包名的进程是否在运行
	public void CheckAppPackage(final String userPackageName)throws SecurityException {

		Log.e("CheckAppPackage",userPackageName+"  userPackageName");

		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = activityManager.getRunningAppProcesses();
		int retval = -1;
		for (ActivityManager.RunningAppProcessInfo appProcess: procList) {
			String processName = appProcess.processName;

			Log.e("CheckAppPackage",processName+"  SysTemPackageName");

			if (processName.equals(userPackageName)) {

				// Both branches reply 1; the importance value only changes the log text.
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED) {
					Log.e("BaMen0000", appProcess.processName + "    this Package Is Running ");
					retval = 1;
					sendToUnity("CheckAppPackageBack", Integer.toString(retval));
					return;
				}
				Log.e("BaMen0000",appProcess.processName+"   this Package Is Running Backstage");
				retval = 1;
				sendToUnity("CheckAppPackageBack",  Integer.toString(retval));
				return;
			}else
			{
				retval = -1;
			}
		}
		sendToUnity("CheckAppPackageBack", Integer.toString(retval));
	}

	// 获取游戏名
	public void getAppName()
	{
		try{
			String AppName = String.valueOf(getPackageManager().getApplicationLabel(getApplicationInfo()));
			Log.e("getAppName     ",AppName);
			sendToUnity("GameNameBack", AppName);
		}catch(Exception e)
		{
			sendToUnity("GameNameBack", "");
		}

	}
	// 数据处理
	public JSONObject DataAnalysis(String jsonStr) {
		// Null on malformed JSON; SDKSendCommon then fails on getString and only logs.
		JSONObject jsonData = null;
		try {
			jsonData = new JSONObject(jsonStr);
		} catch (JSONException ignored) {
		}
		return jsonData;
	}

	/**
	 * 收到Unity message
	 */
	public void SDKSendCommon(String commandJson) {
		JSONObject command = DataAnalysis(commandJson);
		Log.e("UnityTest", ">>>>  " + commandJson);
		try {
			// funcName selects any public one-String method of the runtime class, including
			// inherited ones; it receives the whole JSON text.
			String funcName = command.getString("funcName");
			java.lang.reflect.Method method = this.getClass().getMethod(funcName, String.class);
			method.invoke(this, commandJson);
		} catch (Exception e) {
			Log.e("UnityTest9999", ">>>>  " + e.toString());
			e.printStackTrace();
		}
	}

	// 返回Unity Message
	public void ReturnSDKCommon(String data) {
		sendToUnity("ReturnSDKCommon", data);
	}

	/**
	 * Milliseconds since the Unix epoch.
	 */
	public long getSystemTime () {
		return System.currentTimeMillis();
	}

	// 发送到Unity
	private void sendToUnity(String method, String msg) {
		UnityPlayer.UnitySendMessage("CustomManager", method, msg);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	/**
	 * Override point; the thread callback registered with JMHandler in onCreate lands here.
	 */
	public void onThreadHandler(Message msg) {

	}

	/**
	 * Override point for the UI callback registered with JMHandler in onCreate.
	 */
	public void onUiHandler(Message msg) {

	}

	@Override
	public void SDKInit(String initData) {
		// Initialisation here only reports the app label through GameNameBack.
		getAppName();
	}

	/**
	 * Empty here; a subclass supplies the SDK behaviour.
	 */
	@Override
	public void SDKLogin(String loginData) {

	}

	@Override
	public void SDKQuit(String initData) {

	}

	@Override
	public void SDKRecharge(String orderData) {

	}

	public void SDKSendLogin(String loginData) {

	}

	public void SDKSendOutGame(String loginData) {

	}

	public void SDKSendRecharge(String rechargeData) {

	}

	public void SDKSendRoleInfo(String rechargeData) {

	}

	public void SDKSendSign(String loginData) {

	}

	public void SDKSetOnUserAgreed(String loginData) {

	}

	@Override
	public void TurboAgentCreateRole(String initData) {

	}
}
