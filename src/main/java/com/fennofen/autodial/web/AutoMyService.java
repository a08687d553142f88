package com.fennofen.autodial.web;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

// Uploads every recording in the AutoLead folder to the audio server in the background, then stops.
public class AutoMyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Uploads run on their own thread because network I/O is not allowed on the main thread.
		// The service stops itself once every file has been tried.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(AutoMyService.this);
				String TID = sharedPref.getString(Config.PREF_TELLYCALLER_ID, "");
				String URLAudio = sharedPref.getString(Config.URLAUDIO_PREF, "203.0.113.10");
				// The setting usually holds a bare host:port, so the scheme is added here. A value
				// that already contains "http:" is kept unchanged.
				if (!URLAudio.contains("http:")) {
					URLAudio = "http://" + URLAudio;
				}
				// listFiles returns null when the folder is missing or unreadable. In that case
				// nothing is uploaded and the service just stops.
				File[] files = new File(Environment.getExternalStorageDirectory().toString() + "/AutoLead").listFiles();
				if (files != null) {
					for (File file : files) {
						uploadFile(file, URLAudio + "/uploadAudioFIleAPI", TID);
					}
				}
				stopSelf();
			}
		}).start();
		// The service is not restarted if the process dies mid-upload. Files not yet sent stay in
		// the folder for the next start.
		return START_NOT_STICKY;
	}

	private void uploadFile(File file, String urlString, String TID) {
		try {
			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			reqEntity.addPart("file", new FileBody(file));
			reqEntity.addPart("tellcallerid", new StringBody(TID));
			HttpPost httpPost = new HttpPost(urlString);
			httpPost.setEntity(reqEntity);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(httpPost);
			System.out.println("AutoMyService upload " + file.getName() + ": " + EntityUtils.toString(response.getEntity()));
			// The body has already been read above, so the connection can be shut down before the
			// status is checked.
			httpClient.getConnectionManager().shutdown();
			// Only a status below 300 deletes the local file. An error status or an exception
			// keeps it so a later upload can send it again.
			if (response.getStatusLine().getStatusCode() < 300) {
				file.delete();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
