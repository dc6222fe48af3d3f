package com.galnorix.lianyun.wxapi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.unity3d.player.UnityPlayer;

public class MyPhoneStateListener extends PhoneStateListener {

	boolean isPowerSet = false;
	Intent batteryIntent = null;
	Context context = null;
	WifiManager wifiManager = null;

	public static final String WIFI = "WIFI";
	public static final String MOBILE = "MOBILE";

	public static final String MOBILE_CMNET = "CMNET";
	public static final String MOBILE_CMWAP = "CMWAP";

	/**
	 * Must run before the listener is registered: onSignalStrengthsChanged reads
	 * batteryIntent, context and wifiManager without null checks.
	 */
	public void SetPower(Intent batteryIntent,Context context) {
		this.batteryIntent = batteryIntent;
		isPowerSet = true;
		this.context = context;
		wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);

	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {

		super.onSignalStrengthsChanged(signalStrength);
		// Read from the Intent stored by SetPower, not from a fresh battery broadcast.
		int level = batteryIntent.getIntExtra( "level",0);
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		 if(networkInfo != null && networkInfo.getType()==ConnectivityManager.TYPE_WIFI)
	        {
           int  wifiRssi = wifiManager.getConnectionInfo().getRssi(); //信号强度
			// RSSI is a negative dBm value; abs turns -65 into 65.
			wifiRssi =Math.abs(wifiRssi);
			 // Sent as "Wifi^65^<level>"; the mobile branch sends "Mobile^<signal level>^<level>".
			 UnityPlayer.UnitySendMessage("CustomManager","ShowSigna","Wifi^"+Integer.toString(wifiRssi)+"^"+ Integer.toString(level));
	        }else
            {
	            UnityPlayer.UnitySendMessage("CustomManager","ShowSigna","Mobile^"+Integer.toString(signalStrength.getLevel())+"^"+ Integer.toString(level));
           }

	}
}
