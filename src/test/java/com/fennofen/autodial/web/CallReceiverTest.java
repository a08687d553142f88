package com.fennofen.autodial.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {

	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		// CallReceiver writes recordings to external storage, so it must be reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The recorder is static, so it survives between tests. A leftover one would stop the next
		// OFFHOOK from recording.
		CallReceiver.recorder = null;
	}

	private void phoneState(String state) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
		// sendBroadcast only queues the delivery. Idling the main looper runs onReceive before the
		// test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void outgoingCall(String number) {
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void outgoingCallIsNotedAndRecorded() {
		prefs.edit().putString(Config.PREF_CALL_RECORS, "true").commit();
		outgoingCall("09876543210");
		assertEquals("09876543210", prefs.getString(Config.PREF_OUTGOING, ""));
		assertEquals("CALL", prefs.getString(Config.PREF_KEY, ""));
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		// The recorder is held in a local because IDLE nulls the static, but its released state is
		// still checked afterwards.
		MediaRecorder recorder = CallReceiver.recorder;
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
		assertTrue(prefs.getString(Config.PREF_FILE_PATH, "").startsWith(Environment.getExternalStorageDirectory() + "/AutoLead/"));
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		assertNull(CallReceiver.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
	}

	@Test
	public void noRecordingWhenCallRecordIsOff() {
		prefs.edit().putString(Config.PREF_CALL_RECORS, "false").commit();
		outgoingCall("09876543210");
		phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertNull(CallReceiver.recorder);
		// The default "x" proves that the outgoing-call broadcast wrote an empty path, rather than
		// the key simply being absent.
		assertEquals("", prefs.getString(Config.PREF_FILE_PATH, "x"));
	}
}
