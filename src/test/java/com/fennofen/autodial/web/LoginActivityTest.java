package com.fennofen.autodial.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AutoDialServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private AutoDialServer server;
	private SharedPreferences prefs;
	private ActivityController<LoginActivity> controller;
	private LoginActivity activity;

	@Before
	public void startStandIn() throws Exception {
		server = new AutoDialServer(0, 0, Files.createTempDirectory("uploads").toFile(), "1001", "T7", "Asha");
		server.startAll();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.edit().putString(Config.URL_PREF, "127.0.0.1:" + server.getPort())
				.putString(Config.URLAUDIO_PREF, "127.0.0.1:" + server.getHttpPort()).commit();
	}

	@After
	public void stopAll() throws Exception {
		if (AppUtils.mWebSocketClient != null) {
			AppUtils.mWebSocketClient.closeBlocking();
			AppUtils.mWebSocketClient = null;
		}
		server.stopAll();
	}

	private void start(String clientCode) {
		prefs.edit().putString(Config.PREF_CLIENT_CODE, clientCode).commit();
		controller = Robolectric.buildActivity(LoginActivity.class).setup();
		activity = controller.get();
	}

	private String status() {
		return ((TextView) activity.findViewById(R.id.txtstatus)).getText().toString();
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void startLogsInWithSavedCode() throws Exception {
		start("1001");
		assertEquals("1001", ((TextView) activity.findViewById(R.id.txtUserId)).getText().toString());
		waitFor(() -> status().equals("Connected"));
		assertEquals("T7", prefs.getString(Config.PREF_TELLYCALLER_ID, ""));
		assertEquals("Welcome Asha", ShadowToast.getTextOfLatestToast());
	}
}
