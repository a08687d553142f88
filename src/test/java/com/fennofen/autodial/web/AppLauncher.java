package com.fennofen.autodial.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app with Robolectric as its phone, against a running auto-dial server (such as the stand-in in stubs/):
 * points the main and audio URL settings at it, types the client code, taps Login, and prints each change of the
 * status line and each toast until the server logs the app out or the time is up. A plain test run leaves it out:
 * mvn -q test -Dtest=AppLauncher -Dcode=1001 [-Dserver=127.0.0.1:5002] [-Daudio=127.0.0.1:8080] [-Dminutes=10]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(Config.URL_PREF, System.getProperty("server", "127.0.0.1:5002"))
				.putString(Config.URLAUDIO_PREF, System.getProperty("audio", "127.0.0.1:8080")).commit();
		// Recording and upload work in the external AutoLead folder, which needs storage reported
		// as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView txtstatus = (TextView) activity.findViewById(R.id.txtstatus);

		long start = System.currentTimeMillis();
		// The minutes value may be fractional. For example, 0.5 gives 30000 ms.
		long end = start + (long) (Double.parseDouble(System.getProperty("minutes", "10")) * 60000);
		boolean tapped = false;
		String status = "";
		int toasts = 0;
		while (System.currentTimeMillis() < end) {
			// This advances the main looper's clock by 100 ms and then sleeps 100 ms. That keeps
			// timers such as the ping in step with real time while the socket threads run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			boolean open = AppUtils.mWebSocketClient != null && AppUtils.mWebSocketClient.getConnection().isOpen();
			// Login is tapped only once. It happens as soon as the socket opens, or after 5 s if
			// it never opens.
			if (!tapped && (open || System.currentTimeMillis() - start > 5000)) {
				((EditText) activity.findViewById(R.id.txtUserId)).setText(System.getProperty("code", ""));
				((Button) activity.findViewById(R.id.btnLoginOK)).performClick();
				tapped = true;
			}
			List<Toast> shown = shadowOf(app).getShownToasts();
			// toasts counts the toasts already printed, so each one is printed only once.
			for (; toasts < shown.size(); toasts++) {
				System.out.println("APP toast: " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
			}
			if (!status.equals(txtstatus.getText().toString())) {
				status = txtstatus.getText().toString();
				System.out.println("APP status: " + status);
				// Only a Disconnected seen after the tap ends the run early.
				if (tapped && status.equals("Disconnected")) {
					break;
				}
			}
		}
		// Closing the socket stops its thread from outliving the run.
		if (AppUtils.mWebSocketClient != null) {
			AppUtils.mWebSocketClient.close();
		}
	}
}
