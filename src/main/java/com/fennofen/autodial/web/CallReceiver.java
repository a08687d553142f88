package com.fennofen.autodial.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

// Notes the number of each outgoing call for LoginActivity's call report, and records the call when the settings ask for it.
public class CallReceiver extends BroadcastReceiver {

	// the recording under way; each broadcast gets a new receiver, so it is kept here
	static MediaRecorder recorder;

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// This broadcast arrives before the phone goes off hook. It saves the number that names
		// the recording, and it clears the path left from the previous call.
		if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(Config.PREF_OUTGOING, intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
			editor.putString(Config.PREF_KEY, "CALL");
			editor.putString(Config.PREF_FILE_PATH, "");
			editor.commit();
			return;
		}

		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
			// The null check keeps a repeated OFFHOOK from starting a second recording over the
			// first.
			if (recorder == null && sharedPref.getString(Config.PREF_CALL_RECORS, "false").equalsIgnoreCase("true")) {
				startRecording(sharedPref);
			}
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && recorder != null) {
			try {
				recorder.stop();
				recorder.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The recorder is cleared even when stop throws, so the next call can record again.
			recorder = null;
		}
	}

	private void startRecording(SharedPreferences sharedPref) {
		File path = new File(Environment.getExternalStorageDirectory().toString() + "/AutoLead");
		path.mkdirs();
		String strMobileNo = sharedPref.getString(Config.PREF_OUTGOING, "");
		// The name is <number>_<yyyyMMddHHmmss>.3gp. An empty saved number gives a name that
		// starts with "_".
		File file = new File(path, strMobileNo + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".3gp");
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
			recorder.start();

			// The path is saved only after start succeeds. A failed start leaves the empty path
			// set by the outgoing-call step.
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString(Config.PREF_FILE_PATH, file.getAbsolutePath());
			editor.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			// No recorder is kept on failure, so the next OFFHOOK tries again.
			recorder = null;
		}
	}
}
