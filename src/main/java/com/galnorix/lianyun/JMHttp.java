package com.galnorix.lianyun;

import android.content.Context;

/**
 * Holds the context that WXEntryActivity sets in onCreate.
 */
public class JMHttp {
	public static Context sContext;
}
