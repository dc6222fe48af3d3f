package com.galnorix.lianyun;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

/**
 * Hands messages to a worker thread and to the main thread, each to the callback set for it.
 */
public class JMHandler {

	public interface IHandleBack {
		void handle(Message msg);
	}

	private final HandlerThread mThread = new HandlerThread("JMHandler");
	private Handler mThreadHandler;
	private Handler mUiHandler;

	public JMHandler() {
		mThread.start();
	}

	public void setHandleBack(IHandleBack threadBack, IHandleBack uiBack) {
		mThreadHandler = handler(mThread.getLooper(), threadBack);
		mUiHandler = handler(Looper.getMainLooper(), uiBack);
	}

	public void sendThreadMessage(Message msg) {
		mThreadHandler.sendMessage(msg);
	}

	public void sendUiMessage(Message msg) {
		mUiHandler.sendMessage(msg);
	}

	private static Handler handler(Looper looper, final IHandleBack back) {
		return new Handler(looper, new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				back.handle(msg);
				return true;
			}
		});
	}
}
