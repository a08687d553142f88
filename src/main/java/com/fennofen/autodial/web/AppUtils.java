package com.fennofen.autodial.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.java_websocket.client.WebSocketClient;

public class AppUtils {

	// the one connection to the auto-dial server, shared by every part of the app
	public static WebSocketClient mWebSocketClient;

	// 1 when the device has a connected network, else 0
	public static int internet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService can return null. That is treated like having no active network, so the
		// caller gets 0 instead of a crash.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected() ? 1 : 0;
	}
}
