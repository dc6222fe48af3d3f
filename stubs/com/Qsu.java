// Small working replacement for the Qsu security SDK, which no registry serves: it keeps the card
// number and relays a loopback port to a site's port.
package com;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class Qsu {
	private static final String TAG = "Qsu";
	private static boolean logOn = false;
	private static String cardNumber;

	public static void Log() {
		logOn = true;
	}

	public static void Initialize(String number) {
		cardNumber = number;
		log("Initialize " + cardNumber);
	}

	/** Listens on the loopback address and relays each connection to site:port; -1 when it can't listen. */
	public static int CreateSisle(final String site, final int port) {
		final ServerSocket server;
		try {
			server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			log("CreateSisle failed " + e);
			return -1;
		}
		start(new Runnable() {
			@Override
			public void run() {
				while (true) {
					Socket local = null;
					try {
						local = server.accept();
						Socket remote = new Socket(site, port);
						pipe(local, remote);
						pipe(remote, local);
					} catch (IOException e) {
						log("relay to " + site + ":" + port + " failed " + e);
						close(local);
					}
				}
			}
		});
		log("CreateSisle " + site + ":" + port + " on " + server.getLocalPort());
		return server.getLocalPort();
	}

	private static void pipe(final Socket from, final Socket to) {
		start(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[8192];
				try {
					InputStream in = from.getInputStream();
					OutputStream out = to.getOutputStream();
					for (int n; (n = in.read(buffer)) != -1; ) {
						out.write(buffer, 0, n);
						out.flush();
					}
					to.shutdownOutput();
				} catch (IOException ignored) {
				}
			}
		});
	}

	private static void close(Socket socket) {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException ignored) {
		}
	}

	private static void start(Runnable runnable) {
		Thread thread = new Thread(runnable, TAG);
		thread.setDaemon(true);
		thread.start();
	}

	private static void log(String text) {
		if (logOn)
			Log.i(TAG, text);
	}
}
