/*
 * Runs the login screen of an auto-dialler that keeps a WebSocket session with a server and
 * answers its packets. Login stores a client code and opens the shared client in
 * AppUtils.mWebSocketClient. onOpen sends an Authorization packet, and a successful reply starts a
 * Handler heartbeat that pings every ten seconds and reconnects after unanswered pings. Server
 * packets can place a call, end a call or force a logout. After a call, onResume starts a chain:
 * PostTask reads the call log for the duration, SendCallResultTask builds and sends the result
 * packet, and PostTaskUpload either deletes the recording or starts the upload service. State
 * passes between these steps through default SharedPreferences keys and the static statuscon text.
 */
package com.fennofen.autodial.web;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	private EditText txtUserId;
	private Button btnLoginOK, btnLogoutOK;
	private ImageView imagesettings, imageaudiofile;
	public Context context;
	/**
	 * Last connection status shown to the user. Values set here are "Connected", "Not Connected",
	 * "No Network", "ReConnecting" and "Disconnected". Being static, it is shared by every
	 * instance of the activity and is copied into txtstatus at several points.
	 */
	public static String statuscon = "";
	static TextView txtstatus;
	ArrayList<ModelClassLogin> arraylist = new ArrayList<ModelClassLogin>();

	private ArrayAdapter<String> fAdapter;
	private ListView play_file_list;

	/**
	 * Built when the activity is constructed, so it posts to that thread's looper. runner and its
	 * reposts therefore execute on the UI thread, which lets connectWebSocketping update txtstatus
	 * directly.
	 */
	private Handler hand = new Handler();

	/**
	 * Counts pings sent since the last PONG or successful Authorization, both of which reset it to
	 * 0. connectWebSocketping raises it 0→1→2→3 over three ticks. On the fourth tick the value is
	 * 3, which is greater than 2, so that tick reconnects instead of pinging. The reconnect branch
	 * does not reset the count, so every later tick keeps reconnecting until a reset arrives.
	 */
	private int pongcount = 0;

	/**
	 * Heartbeat task. Each run reads "chkpingpong" (default true). When it is on, the task pings
	 * or reconnects and reposts itself ten seconds later; when it is off, it removes its own
	 * pending posts, which ends the loop. Every place that starts it calls removeCallbacks first,
	 * so only one chain of reposts exists at a time.
	 */
	private Runnable runner = new Runnable() {

		@Override
		public void run() {
			try {
		SharedPreferences sharedPref;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);

                boolean isPingPong=sharedPref.getBoolean("chkpingpong",true);
                try {
                    if (isPingPong) {
                        connectWebSocketping();
                        // The delay is counted from the end of connectWebSocketping. If that call
                        // throws, this repost is skipped and the heartbeat stops until something
                        // posts runner again.
                        hand.postDelayed(runner, 10000);
                    } else {
                        hand.removeCallbacks(runner);
                    }
                } catch (Exception ex) {
                    System.out.println("socket connection error--------");
                }
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		txtUserId = findViewById(R.id.txtUserId);
		btnLoginOK = findViewById(R.id.btnLoginOK);
		btnLogoutOK = findViewById(R.id.btnLogoutOK);
		imagesettings = findViewById(R.id.imagesettings);
		imageaudiofile = findViewById(R.id.imageaudiofile);
		txtstatus = findViewById(R.id.txtstatus);

		// Fills the id field with the client code saved by the last login. Logout saves an empty
		// string, which leaves the field blank.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		String ClientCode = sharedPref.getString(Config.PREF_CLIENT_CODE, "");
		txtUserId.setText(ClientCode);

		// Installs a main-thread StrictMode policy that permits everything, so disk or network
		// work done from UI-thread code in this activity is not flagged by StrictMode.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		imageaudiofile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showAllAudioFileUpload();

			}
		});


		// Settings dialog. It edits the socket address, the audio upload address, the call-record
		// flag, the heartbeat switch and the dial prefix, all stored in default preferences.
		imagesettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(LoginActivity.this);
				Window window = dialog.getWindow();
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.settings);

				window.setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				final EditText edtmainurl = dialog.findViewById(R.id.edtmainurl);
				final EditText edtaudiourl = dialog.findViewById(R.id.edtaudiourl);
				final CheckBox chkboxcallrecord = dialog.findViewById(R.id.chkboxcallrecord);
				final CheckBox checkPingPong = dialog.findViewById(R.id.checkPingPong);
				final EditText edtcustomeprefix = dialog.findViewById(R.id.edtcustomeprefix);

				final Button button = dialog.findViewById(R.id.btnsavesettings);
				final Button btncancel = dialog.findViewById(R.id.btncancelsettings);

				SharedPreferences sharedPref;
				sharedPref = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);

				// connectWebSocket reads the same key with the same default, so the dialog shows
				// the address a fresh install would connect to.
				String URL = sharedPref.getString(Config.URL_PREF, "203.0.113.10:5002");
				String URLAudio = sharedPref.getString(Config.URLAUDIO_PREF, "203.0.113.10");
				// The call-record flag is stored as the string "true" or "false", while
				// "chkpingpong" is a real boolean. Each key must be read with the type it was
				// written with, or SharedPreferences throws ClassCastException.
				String CallRecord = sharedPref.getString(Config.PREF_CALL_RECORS, "false");
                boolean isPingPong=sharedPref.getBoolean("chkpingpong",true);
				// The prefix saved under "preficscode" is placed in front of every number dialled
				// for a MOBILE_NO_AUTO_DIAL_REQUEST.
				String customeprefixcode=sharedPref.getString("preficscode","");
				edtcustomeprefix.setText(customeprefixcode);
				checkPingPong.setChecked(isPingPong);

				if (CallRecord.equalsIgnoreCase("true")) {
					chkboxcallrecord.setChecked(true);
				} else {
					chkboxcallrecord.setChecked(false);
				}

				edtmainurl.setText(URL);
				edtaudiourl.setText(URLAudio);

				// if button is clicked, close the custom dialog
				btncancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						String strurl = edtmainurl.getText().toString();
						String strurlaudio = edtaudiourl.getText().toString();
						String strcustomecode=edtcustomeprefix.getText().toString();
						// The only validation is length. Both addresses must be longer than five
						// characters, so a five-character value is rejected with "Invalid URL."
						// and nothing is saved.
						if (strurl.length() > 5) {

							if (strurlaudio.length() > 5) {

								String strcallrecord = "false";
								boolean isCallRecordCheck = chkboxcallrecord.isChecked();
								boolean isPingPongCheck=checkPingPong.isChecked();
								if (isCallRecordCheck) {
									strcallrecord = "true";
								} else {
									strcallrecord = "false";
								}

								SharedPreferences sharedPref;
								sharedPref = PreferenceManager
										.getDefaultSharedPreferences(LoginActivity.this);
								SharedPreferences.Editor editor = sharedPref
										.edit();
								editor.putString(Config.URL_PREF, strurl);
								editor.putString(Config.URLAUDIO_PREF,
										strurlaudio);
								editor.putString(Config.PREF_CALL_RECORS,
										strcallrecord);
								editor.putString("preficscode",strcustomecode);
								editor.putBoolean("chkpingpong",isPingPongCheck);
								// commit writes synchronously, so the next runner tick already
								// sees the new heartbeat setting.
								editor.commit();

                                try {
                                    // Any pending heartbeat is removed first, and it is restarted
                                    // only if the socket is open and the box is checked. If no
                                    // client exists yet, getConnection on null throws, the catch
                                    // runs, and the heartbeat stays stopped until the next
                                    // successful Authorization.
                                    hand.removeCallbacks(runner);
                                    if (AppUtils.mWebSocketClient.getConnection().isOpen()) {
                                        if (isPingPongCheck) {
                                            hand.post(runner);
                                        }
                                    }
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }

								dialog.dismiss();
							} else {
								Toast.makeText(LoginActivity.this, "Invalid URL."
										, Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(LoginActivity.this, "Invalid URL."
									, Toast.LENGTH_SHORT).show();

						}

					}
				});

				dialog.show();
			}
		});



		// User logout. Each step has its own try, so a failure in sending does not prevent the
		// socket close or the heartbeat stop. The steps are: send a Logout_Request if a telecaller
		// id is stored, close the socket, reset status, clear the field and the saved client code,
		// then stop the heartbeat.
		btnLogoutOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					String TID = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString(Config.PREF_TELLYCALLER_ID, "");
					// The id is placed into a single-quoted JSON-like template by plain text
					// replacement of the <clcd> marker.
					String strLogoutPacket = "{'TelecallerId':'<clcd>','Type':'Logout_Request','Status':'Logout Request is Sended.'}".replace("<clcd>", TID);

					if (TID.length() > 0) {
						System.out.println("sending logout............");
						System.out.println(strLogoutPacket);

						try {
							txtstatus.setText(statuscon);
							AppUtils.mWebSocketClient.send(strLogoutPacket);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

				} catch (Exception ex) {
					Toast.makeText(LoginActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
					System.out.println("connection error ping==========");
					ex.printStackTrace();
				}

				try {
					// If the client is null, close throws and the catch skips the status, field
					// and preference resets below it, since they share this try.
					AppUtils.mWebSocketClient.close();

					statuscon="Disconnected";
					txtstatus.setText(statuscon);
					txtUserId.setText("");
					saveLoginDetails("");

				} catch (Exception ex) {
					System.out.println("socket Close connection error--------");

				}

				try {
					hand.removeCallbacks(runner);
				} catch (Exception ex) {
					System.out.println("error to handler ping stop=====");
					ex.printStackTrace();
				}

			}
		});
		// Login. The trimmed id is saved as the client code before any socket work, because both
		// this handler and onOpen read the code back from preferences. If the socket is open, an
		// Authorization packet is sent at once. If it is closed or missing, connectWebSocket is
		// called and onOpen sends the packet after the handshake. Every path is gated on
		// AppUtils.internet returning 1; any other value shows "No Network".
		btnLoginOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				String strUserId = txtUserId.getText().toString().trim();
				if (strUserId.length() > 0) {
					saveLoginDetails(strUserId);
					try {
						if (AppUtils.mWebSocketClient != null) {
							if (AppUtils.mWebSocketClient.getConnection().isOpen()) {
								Toast.makeText(LoginActivity.this, "Connection Open.", Toast.LENGTH_SHORT).show();
								String ClientCode = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString(Config.PREF_CLIENT_CODE, "");
								String strClientCodePacket = "{'Type':'Authorization','Msg':'N/A','TelecallerId':'N/A','ClientCode': '<clcd>','TelecallerName':'N/A'}".replace("<clcd>", ClientCode);

								if (ClientCode.length() > 0) {
									System.out.println("sending client code");
									System.out.println(strClientCodePacket);
									try {
										int iStatus=AppUtils.internet(LoginActivity.this);
										if(iStatus==1) {
											// statuscon becomes "Connected" before the server
											// answers, but txtstatus is not updated here. The
											// Authorization Success handler sets the visible
											// status.
											statuscon="Connected";
											AppUtils.mWebSocketClient.send(strClientCodePacket);
										}
										else{
											statuscon="No Network";
											txtstatus.setText(statuscon);
										}
									} catch (Exception ex) {
										Toast.makeText(LoginActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
										System.out.println("socket open connection error--------");
									}
								}

							} else {
								try {

									int iStatus=AppUtils.internet(LoginActivity.this);
									if(iStatus==1) {
										statuscon="Not Connected";
										txtstatus.setText(statuscon);

										connectWebSocket();
									}
									else{
										statuscon="No Network";
										txtstatus.setText(statuscon);
									}


								} catch (Exception ex) {
									Toast.makeText(LoginActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
									System.out.println("socket open connection error--------");
								}


							}
						} else {


							try {
								int iStatus=AppUtils.internet(LoginActivity.this);

								if(iStatus==1) {
									statuscon="Not Connected";
									txtstatus.setText(statuscon);

									connectWebSocket();
								}
								else{
									statuscon="No Network";
									txtstatus.setText(statuscon);
								}
							} catch (Exception ex) {
								Toast.makeText(LoginActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
								System.out.println("socket open connection error--------");
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} else {
					Toast.makeText(LoginActivity.this, "Invalid Tellycaller Id.", Toast.LENGTH_SHORT).show();
				}

			}
		});

		// On creation the activity checks the shared client left by an earlier instance. An open
		// connection is reported as connected; otherwise it reconnects, using the same internet
		// check as the login button.
		try {


			if (AppUtils.mWebSocketClient != null) {
				if (AppUtils.mWebSocketClient.getConnection().isOpen()) {
					Toast.makeText(LoginActivity.this, "Connection Opened.", Toast.LENGTH_SHORT).show();
					statuscon = "Connected";
					txtstatus.setText("Connected");
				} else {
					Toast.makeText(LoginActivity.this, "Connection Closed. Connecting...", Toast.LENGTH_SHORT).show();
					try {

						int iStatus=AppUtils.internet(LoginActivity.this);
						if(iStatus==1) {
							statuscon = "Not Connected";
							txtstatus.setText("Not Connected");
							connectWebSocket();
						}
						else{
							statuscon="No Network";
							txtstatus.setText("No Network");
						}
					} catch (Exception ex) {
						Toast.makeText(LoginActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
						System.out.println("socket open connection error--------");
					}

				}
			} else {
				Toast.makeText(LoginActivity.this, "Connection Closed. Connecting...", Toast.LENGTH_SHORT).show();
				try {

					int iStatus=AppUtils.internet(LoginActivity.this);
					if(iStatus==1) {
						statuscon = "Not Connected";
						txtstatus.setText("Not Connected");
						connectWebSocket();
					}
					else{
						statuscon="No Network";
						txtstatus.setText("No Network");
					}
				} catch (Exception ex) {
					Toast.makeText(LoginActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
					System.out.println("socket open connection error--------");
				}


			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Creates the AutoLead recordings folder under external storage, or reports that it cannot
		// be written.
		makeOutputFile();
	}

	/**
	 * Shows a full-screen list of the file names in the AutoLead folder. Upload dismisses the
	 * dialog and runs uploadAudioFiles on a plain worker thread. The success toast is posted back
	 * to the UI thread only when the call returns true.
	 */
	private void showAllAudioFileUpload() {

		LayoutInflater inflaterDig = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND,
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View layoutDialog = inflaterDig.inflate(R.layout.call_log, null);
		dialog.setContentView(layoutDialog);
		layoutDialog.setBackgroundColor(Color.WHITE);

		dialog.getWindow().setLayout(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		dialog.show();

		play_file_list = layoutDialog
				.findViewById(R.id.play_file_list);
		Button btnback = layoutDialog.findViewById(R.id.btnback);
		Button btnupload = layoutDialog.findViewById(R.id.btnupload);
		// Creates the folder before listing it. getAllAudioFiles also calls mkdir, so a first run
		// shows an empty list rather than failing.
		makeOutputFile();

		List<String> listFileName = getAllAudioFiles();
		System.out.println("listAudiofile==" + listFileName.size());
		// doFileUpload replaces fAdapter and rebinds play_file_list after every file it deletes,
		// so these fields are written from both the UI thread and the upload path.
		fAdapter = new ArrayAdapter<String>(LoginActivity.this, R.layout.spinnertitle, listFileName);
		play_file_list.setAdapter(fAdapter);
		fAdapter.notifyDataSetChanged();

		btnupload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				new Thread(new Runnable() {
					@Override
					public void run() {
						final boolean uploaded = uploadAudioFiles();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (uploaded) {
									Toast.makeText(LoginActivity.this, "Upload Files Sucessfully...", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).start();
			}
		});
		btnback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
	}

	/**
	 * Uploads every file in the folder one at a time and returns true only if every doFileUpload
	 * returned true or the folder was empty. An empty folder shows a toast and still returns true.
	 */
	private boolean uploadAudioFiles() {
		boolean uploaded = true;
		List<String> listFileName = getAllAudioFiles();
		if (listFileName.size() > 0) {
			try {
				// The file list is taken once before the loop. The deletions doFileUpload makes
				// during the loop do not change which names are visited.
				for (int i = 0; i < listFileName.size(); i++) {
					String strFileName = listFileName.get(i);
					System.out.println("Receive filename:::" + strFileName);

					final File path = new File(Environment.getExternalStorageDirectory().toString() + "/AutoLead");
					System.out.println("path before = " + path.getAbsolutePath());
					String selectedPath = path.getAbsolutePath() + "/" + strFileName;
					System.out.println("selectedPath==" + selectedPath);
					// The upload call is placed before && on purpose. With the operands reversed,
					// the first failure would short-circuit the expression and skip uploading
					// every later file.
					uploaded = doFileUpload(selectedPath, i) && uploaded;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				uploaded = false;
			}
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(LoginActivity.this, "There is no any Audio Files are available in Folder.", Toast.LENGTH_SHORT).show();
				}
			});
		}
		return uploaded;
	}

	/**
	 * Reads the whole file into memory and sends it as a multipart POST with parts "file" and
	 * "tellcallerid" to the stored audio base plus "/uploadAudioFIleAPI". A status of 300 or above
	 * returns false and keeps the file. On success it shows a 1-based progress toast, deletes the
	 * local file and refreshes the list. Any exception returns false.
	 */
	private boolean doFileUpload(String selectedPath, int i) {

		try {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
			String TID = sharedPref.getString(Config.PREF_TELLYCALLER_ID, "");
			String URLAudio = sharedPref.getString(Config.URLAUDIO_PREF, "203.0.113.10");
			if (!URLAudio.contains("http:")) {
				URLAudio = "http://" + URLAudio;
			}

			String urlString = URLAudio + "/uploadAudioFIleAPI";

			System.out.println("Profile Upload URL...... :- " + urlString);

			File sourceFile = new File(selectedPath);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream inputStream = new FileInputStream(sourceFile);


			byte[] buf = new byte[2048];
			int len;
			// read returns -1 at end of stream, which ends the loop. A zero-length read writes
			// nothing and the loop continues.
			while ((len = inputStream.read(buf)) >= 0) {
				bos.write(buf, 0, len);
			}
			inputStream.close();

			byte[] data = bos.toByteArray();


			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(urlString);

			ByteArrayBody bab = new ByteArrayBody(data, sourceFile.getName());

			MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);


			reqEntity.addPart("file", bab);
			reqEntity.addPart("tellcallerid", new StringBody(TID));


			httpPost.setEntity(reqEntity);
			HttpResponse response = httpClient.execute(httpPost);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String sResponse;
			StringBuilder s = new StringBuilder();

			while ((sResponse = reader.readLine()) != null) {
				s.append(sResponse);
			}
			reader.close();
			httpClient.getConnectionManager().shutdown();
			// The response body has already been read and is only printed. The status code alone
			// decides whether the upload counts as successful.
			if (response.getStatusLine().getStatusCode() >= 300) {
				return false;
			}

			// The index is turned into a 1-based count for the toast, so i = 0 shows "1 Audio
			// upload to server successfully.".
			final int j = i + 1;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Toast.makeText(LoginActivity.this, j + " Audio upload to server successfully.", Toast.LENGTH_SHORT).show();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});

			System.out.println("Response:>>>>>>>>>> " + s);

			File file = new File(selectedPath);
			file.delete();
			System.out.println("filedeleted...." + file);


			// The list is rebuilt after the delete so the dialog drops the uploaded file. The
			// adapter is swapped inside runOnUiThread because views may only be touched on the UI
			// thread.
			final List<String> listFileName = getAllAudioFiles();
			System.out.println("listAudiofile==" + listFileName.size());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fAdapter = new ArrayAdapter<String>(LoginActivity.this, R.layout.spinnertitle, listFileName);
					play_file_list.setAdapter(fAdapter);
					fAdapter.notifyDataSetChanged();
				}
			});
			return true;

		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Exception--->" + ex);
			return false;
		}

	}

	/**
	 * One heartbeat tick, run on the UI thread by runner. With pongcount at 2 or below, it counts
	 * a ping and sends one if a telecaller id is stored and AppUtils.internet returns 1. Above 2,
	 * it shows "ReConnecting". It then re-authorizes an open socket, or builds a new client when
	 * the socket is closed or missing.
	 */
	private void connectWebSocketping() {

		System.out.println("enter in socketping=============");
		if (pongcount > 2) {

			System.out.println("ping > 2==========");
			try {
				statuscon = "ReConnecting";
				txtstatus.setText("ReConnecting");
			} catch (Exception ex) {
				System.out.println("error to handler close=====");
				ex.printStackTrace();
			}

			try {
				if (AppUtils.mWebSocketClient != null) {
					System.out.println("socket not null===========");

					// The socket is still open but pings went unanswered, so Authorization is sent
					// again instead of reconnecting. A Success reply resets pongcount and restarts
					// the heartbeat.
					if (AppUtils.mWebSocketClient.getConnection().isOpen()) {
						System.out.println("connection open==========");
						String ClientCode = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString(Config.PREF_CLIENT_CODE, "");
						String strClientCodePacket = "{'Type':'Authorization','Msg':'N/A','TelecallerId':'N/A','ClientCode': '<clcd>','TelecallerName':'N/A'\t}".replace("<clcd>", ClientCode);

						if (ClientCode.length() > 0) {
							System.out.println("sending client code reconnecting====");
							System.out.println(strClientCodePacket);
							try {
								AppUtils.mWebSocketClient.send(strClientCodePacket);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

					} else {
						System.out.println("connection closed=========");
						try {
							// connectWebSocket replaces AppUtils.mWebSocketClient with a new
							// client on each call. Every tick in this branch therefore starts
							// another connection attempt.
							connectWebSocket();
						} catch (Exception ex) {
							Toast.makeText(LoginActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
							System.out.println("socket open connection error--------");
						}


					}
				} else {
					System.out.println("socket null=============");
					try {
						connectWebSocket();
					} catch (Exception ex) {
						Toast.makeText(LoginActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
						System.out.println("socket open connection error--------");
					}


				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} else {

			try {
				// The count rises before the id and network checks. With no stored telecaller id,
				// nothing is sent, yet the fourth tick still takes the reconnect branch.
				pongcount = pongcount + 1;
				String TID = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString(Config.PREF_TELLYCALLER_ID, "");
				String strPingPacket = "{'TelecallerId':'<clcd>','Type':'PING-PONG','Msg':'PING'}".replace("<clcd>", TID);

				if (TID.length() > 0) {
					System.out.println("sending ping............");
					System.out.println(strPingPacket);

					try {
						int iStatus=AppUtils.internet(LoginActivity.this);
						if(iStatus==1) {
							txtstatus.setText(statuscon);
							// A null client makes send throw, and the inner catch absorbs it. The
							// count has already been raised, so reconnection follows after enough
							// ticks.
							AppUtils.mWebSocketClient.send(strPingPacket);
						}
						else{
							statuscon="No Network";
							txtstatus.setText("No Network");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			} catch (Exception ex) {
				Toast.makeText(LoginActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
				System.out.println("connection error ping==========");
				ex.printStackTrace();
				return;
			}
			System.out.println("ping-pong count==" + pongcount);
		}
	}

	/**
	 * Writes the client code under PREF_CLIENT_CODE. Logout passes "", which also stops onOpen
	 * from sending Authorization because of its length check.
	 */
	protected void saveLoginDetails(String strUserId) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(Config.PREF_CLIENT_CODE, strUserId);
		editor.commit();
	}


	/**
	 * Makes sure the AutoLead folder exists. A folder that exists but cannot be written produces a
	 * toast. mkdirs normally reports failure by returning false, which is ignored, so the catch
	 * toast appears only if it throws.
	 */
	private void makeOutputFile() {
		final File path = new File(Environment.getExternalStorageDirectory().toString() + "/AutoLead");
		System.out.println("Location==== " + path);
		// Make sure the path directory exists.
		if (!path.exists()) {
			// Make it, if it doesn't exit
			try {
				path.mkdirs();
			} catch (Exception ex) {

				System.out.println("RecordService::makeOutputFile unable to create directory " + path + ": " + ex.getMessage());
				Toast.makeText(LoginActivity.this, "CallRecorder was unable to create the directory " + path + " to store recordings: " + ex, Toast.LENGTH_SHORT).show();
			}
		} else {

			if (!path.canWrite()) {

				System.out.println("RecordService::makeOutputFile does not have write permission for directory: " + path);
				Toast.makeText(LoginActivity.this, "CallRecorder does not have write permission for the directory directory " + path + " to store recordings"
						, Toast.LENGTH_SHORT).show();
			}

		}
	}

	private void connectWebSocket() {
		URI uri;
		try {
			System.out.println("connecting websocket");
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
			String URL = sharedPref.getString(Config.URL_PREF, "203.0.113.10:5002");

			if (URL.startsWith("ws:")) {
				uri = new URI(URL);
			} else {
				uri = new URI("ws://" + URL);
			}
			System.out.println("connecting ws://" + URL);
		} catch (Exception ex) {
			System.out.println("connection error==========");
			Toast.makeText(LoginActivity.this, "Socket Connection Error."
					, Toast.LENGTH_SHORT).show();
			statuscon = "Not Connected";
			txtstatus.setText("Not Connected");
			ex.printStackTrace();
			return;
		}

		AppUtils.mWebSocketClient = new WebSocketClient(uri, new Draft_17()) {
			@Override
			public void onOpen(ServerHandshake serverHandshake) {
				System.out.println("websocket opened");


				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
				String ClientCode = sharedPref.getString(Config.PREF_CLIENT_CODE, "");

				System.out.println("Client code= " + ClientCode);
				String strClientCodePacket = "{'Type':'Authorization','Msg':'N/A','TelecallerId':'N/A','ClientCode': '<clcd>','TelecallerName':'N/A'\t}".replace("<clcd>", ClientCode);

				if (ClientCode.length() > 0) {
					System.out.println("sending client code");
					System.out.println(strClientCodePacket);
					try {
						int iStatus=AppUtils.internet(LoginActivity.this);
						if(iStatus==1) {
							AppUtils.mWebSocketClient.send(strClientCodePacket);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(LoginActivity.this, "Now Connecting TelleCaller."
											, Toast.LENGTH_SHORT).show();
								}
							});
						}
						else{
							statuscon="No Network";
							txtstatus.setText(statuscon);
						}


					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			}

			@Override
			public void onMessage(final String message) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						System.out.println("response = " + message);
						String response = message;
						try {
							if (!(response.contains("[")))
								response = "[" + message + "]";

							// org.json's tokenizer accepts single-quoted strings, which is why
							// packets in this file mix single and double quotes.
							JSONArray arr = new JSONArray(response);

							String Type = "";
							// any failure while handling a packet stops processing of the remaining ones
							for (int i = 0; i < arr.length(); i++) {
									JSONObject jsnObj = arr.getJSONObject(i);
									Type = jsnObj.getString("Type").trim();

									System.out.println("Type==" + Type);


									// Authorization reply. A status containing "Success" stores
									// the telecaller id and name, resets pongcount, shows
									// "Connected" and restarts the heartbeat if enabled. A status
									// containing "Invalid" shows the status and stops the
									// heartbeat. Any other status is shown and the heartbeat is
									// restarted.
									if (Type.equalsIgnoreCase("Authorization")) {
										// First Login Response

										String strStatus = jsnObj.getString("Status").trim();
										System.out.println("status==" + strStatus);

										if (strStatus.contains("Success")) {
											pongcount = 0;
											String strTID = jsnObj.getString("TelecallerId").trim();
											String strTName = jsnObj.getString("TelecallerName").trim();

											SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
											SharedPreferences.Editor editor = sharedPref.edit();
											editor.putString(Config.PREF_TELLYCALLER_ID, strTID);
											editor.putString(Config.PREF_TELLYCALLER_NAME, strTName);
											editor.commit();
											try {
												Toast.makeText(LoginActivity.this, "Welcome " + strTName, Toast.LENGTH_SHORT).show();
											} catch (Exception ex) {
												ex.printStackTrace();
											}

											statuscon = "Connected";

											try {

												statuscon = "Connected";
												txtstatus.setText(statuscon);
											}catch (Exception ex){}

											try {
												// The heartbeat is removed before being posted
												// again, so repeated Authorization replies, such as
												// the re-sends from the reconnect branch, never
												// create a second repost chain.
												hand.removeCallbacks(runner);
											} catch (Exception ex) {
												System.out.println("error to handler close=====");
												ex.printStackTrace();
											}

											try {
                                                SharedPreferences sharedPref1;
                                                sharedPref1 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
                                                boolean isPingPong = sharedPref1.getBoolean("chkpingpong", true);

                                                if (isPingPong) {
                                                    // post queues runner to run as soon as possible, so
                                                    // the first ping goes out right away and later pings
                                                    // follow every ten seconds.
                                                    hand.post(runner);
                                                }
											}catch (Exception ex){
												System.out.println("error to handler ping=====");
											}

										} else {
											if (strStatus.contains("Invalid")) {
												try {
													Toast.makeText(LoginActivity.this, strStatus, Toast.LENGTH_SHORT).show();
												} catch (Exception ex) {
													ex.printStackTrace();
												}
												System.out.println("enter in invalid authorization code===========");

												try {
													hand.removeCallbacks(runner);
												} catch (Exception ex) {
													System.out.println("error to handler close=====");
													ex.printStackTrace();
												}

											} else {

												try {
													Toast.makeText(LoginActivity.this, strStatus, Toast.LENGTH_SHORT).show();
												} catch (Exception ex) {
													ex.printStackTrace();
												}

												try {
													hand.removeCallbacks(runner);
												} catch (Exception ex) {
													System.out.println("error to handler close=====");
													ex.printStackTrace();
												}

												try {
													SharedPreferences sharedPref1;
													sharedPref1 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
													boolean isPingPong = sharedPref1.getBoolean("chkpingpong", true);
													if (isPingPong) {
														hand.post(runner);
													}
												}catch (Exception ex){
													System.out.println("error to handler ping=====");
												}

											}
										}
									} else if (Type.equalsIgnoreCase("PING-PONG")) {
										// Any Msg containing "PONG" counts as an answer. It resets
										// the unanswered-ping count and shows "Connected".
										String strMsg = jsnObj.getString("Msg").trim();

										if (strMsg.contains("PONG")) {
											pongcount = 0;
											System.out.println("ping-pong count==" + pongcount);
											statuscon = "Connected";
											try {

												statuscon = "Connected";
												txtstatus.setText(statuscon);
											}catch (Exception ex){}
										}


									} else if (Type.equalsIgnoreCase("MOBILE_NO_AUTO_DIAL_REQUEST")) {
										// Mobile No. Request From Socket
										String strTID = jsnObj.getString("TelecallerId").trim();

										// Dial request. PREF_KEY, PREF_CALL_PACKET and
										// PREF_FID_PACKET are cleared before the id check, so the
										// previous call's saved state is dropped even when the
										// request is for another telecaller.
										SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
										String TID = sharedPref.getString(Config.PREF_TELLYCALLER_ID, "");

										String strPrefixCode=sharedPref.getString("preficscode","");

										SharedPreferences.Editor editor = sharedPref.edit();
										editor.putString(Config.PREF_KEY, "");
										editor.putString(Config.PREF_CALL_PACKET, "");
										editor.putString(Config.PREF_FID_PACKET, "");
										editor.commit();

										// Ids are compared trimmed and case-insensitively against
										// the id stored by the last successful Authorization.
										if (strTID.trim().equalsIgnoreCase(TID.trim())) {
											// TelecallerId Matched
											String strStatus = jsnObj.getString("Status").trim();
											String strFID = jsnObj.getString("FID").trim();

											// A status containing "Make" stores the number under
											// PREF_LAST_MOBILE and PREF_RECORD_MOB, and the
											// request's FID under PREF_FID_PACKET. PostTask,
											// PostTaskUpload and SendCallResultTask read these
											// later.
											if (strStatus.contains("Make")) {
												String strMobileNo = jsnObj.getString("MobileNo").trim();

												SharedPreferences.Editor editor1 = sharedPref.edit();
												editor1.putString(Config.PREF_LAST_MOBILE, strMobileNo);
												editor1.putString(Config.PREF_RECORD_MOB, strMobileNo);
												editor1.putString(Config.PREF_KEY, "");
												editor1.putString(Config.PREF_FID_PACKET, strFID);
												editor1.putString(Config.PREF_CALL_PACKET, "");
												editor1.commit();

												// Numbers shorter than nine characters are refused
												// with a Fail packet. For example, an eight-digit
												// number is answered with Callstatus 'Fail' and no
												// call is made.
												if (strMobileNo.length() >= 9) {
													try {
														String strCallDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

														SharedPreferences.Editor editorc = sharedPref.edit();
														editorc.putString(Config.PREF_CALL_DATE, strCallDate);
														editorc.commit();

														// The acceptance packet is sent before dialling and
														// echoes the number, the telecaller id and the FID.
														String strDataRecive = "{\"TelecallerReqInfo\":{'Lastcallno': '<mob>','Callstatus': 'Connect Request Accepted','Callduration': '0','Audiofilename': 'NA'},\"TelecallerId\":\"<tid>\",\"Type\":\"AutoDialRequest_Accepted\",\"FID\":\"<fid>\"}";
														strDataRecive = strDataRecive.replace("<mob>", strMobileNo);
														strDataRecive = strDataRecive.replace("<tid>", strTID);
														strDataRecive = strDataRecive.replace("<fid>", strFID);

														System.out.println(strDataRecive);
														AppUtils.mWebSocketClient.send(strDataRecive);

														try {

                                                        // CallReceiver is enabled just before dialling.
                                                        // PostTask disables it again once it has finished
                                                        // checking the call log.
                                                        ComponentName name = new ComponentName(LoginActivity.this, CallReceiver.class);
                                                        getPackageManager().setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                                                        // The dialled string is the stored prefix followed
                                                        // by the number, so prefix "0" and number
                                                        // "9876543210" dial "tel:09876543210". ACTION_CALL
                                                        // needs the CALL_PHONE permission; without it the
                                                        // SecurityException is caught and no call is placed,
                                                        // although the acceptance packet has already been
                                                        // sent.
                                                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strPrefixCode + strMobileNo));
                                                        LoginActivity.this.startActivity(callIntent);


													}catch (SecurityException ex){
														ex.printStackTrace();
													}

												} catch (Exception ex) {
													ex.printStackTrace();
												}
											} else {
												try {
													Toast.makeText(LoginActivity.this, "Invalid Mobile No.", Toast.LENGTH_SHORT).show();
												} catch (Exception ex) {
													ex.printStackTrace();
												}

												// The failure reply uses the same Type as an
												// acceptance but carries no FID field.
												String strDataRecivefail = "{\"TelecallerReqInfo\":{'Lastcallno': '<mob>','Callstatus': 'Fail','Callduration': '0','Audiofilename': 'NA'},\"TelecallerId\":\"<tid>\",\"Type\":\"AutoDialRequest_Accepted\"}";
												strDataRecivefail = strDataRecivefail.replace("<mob>", strMobileNo);
												strDataRecivefail = strDataRecivefail.replace("<tid>", strTID);

												System.out.println(strDataRecivefail);
												AppUtils.mWebSocketClient.send(strDataRecivefail);


											}
										}
										} else {
											try {
												Toast.makeText(LoginActivity.this, "Telecaller Id not matched.", Toast.LENGTH_SHORT).show();
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									} else if (Type.equalsIgnoreCase("MOBILE_NO_AUTO_DIAL_DISCONNECT_REQUEST")) {
										// Disconnect request for this telecaller with a status
										// containing "End". If a saved result packet mentions the
										// same number, it is sent again; otherwise the saved
										// packet is cleared. The call is then ended through
										// TelecomManager.
										String strTID = jsnObj.getString("TelecallerId").trim();
										SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
										String TID = sharedPref.getString(Config.PREF_TELLYCALLER_ID, "");
										if (strTID.trim().equalsIgnoreCase(TID.trim())) {
											String strStatus = jsnObj.getString("Status").trim();
											System.out.println("Status==" + strStatus);

											if (strStatus.contains("End")) {

												String strMobileNo = jsnObj.getString("MobileNo").trim();

												String strPreviusPacket = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString(Config.PREF_CALL_PACKET, "");
												try {
													// The length check skips an empty stored packet. The
													// contains check makes sure the packet belongs to
													// the number being disconnected.
													if (strPreviusPacket.length() > 2 && strPreviusPacket.contains(strMobileNo)) {
														System.out.println("send last saved packet=========");
														AppUtils.mWebSocketClient.send(strPreviusPacket);
													} else {
														SharedPreferences.Editor editor1 = sharedPref.edit();
														editor1.putString(Config.PREF_CALL_PACKET, "");
														editor1.commit();
													}
												} catch (Exception ex) {
													ex.printStackTrace();
												}

												System.out.println("discconnect call============");
												try {
													TelecomManager tm = (TelecomManager) LoginActivity.this.getSystemService(Context.TELECOM_SERVICE);
													if (tm != null) {
														if (ActivityCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
															// Without ANSWER_PHONE_CALLS, continue moves to the
															// next packet in the array, so endCall is skipped
															// for this request.
															continue;
														}
														tm.endCall();
													}

												} catch (Exception ex) {
													System.out.println("error to end call============");
													ex.printStackTrace();
												}
											}
										} else {
											try {
												Toast.makeText(LoginActivity.this, "Telecaller Id not matched.", Toast.LENGTH_SHORT).show();
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}

									}   else if (Type.equalsIgnoreCase("Logout_Request")) {
									// Server-initiated logout. It follows the same steps as the
									// logout button: stop the heartbeat, reply with
									// Logout_Request, close the socket, and clear the status,
									// field and saved client code.
									System.out.println("Logout_Request=====");

									try {
										System.out.println("Logout_Request=====ping pong stop");
										hand.removeCallbacks(runner);
									} catch (Exception ex) {
										System.out.println("error to handler ping stop=====");
										ex.printStackTrace();
									}


									try {
										String TID = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString(Config.PREF_TELLYCALLER_ID, "");
										String strLogoutPacket = "{'TelecallerId':'<clcd>','Type':'Logout_Request','Status':'Logout Request is Sended.'}".replace("<clcd>", TID);

										if (TID.length() > 0) {
											System.out.println("sending logout............");

											try {
												txtstatus.setText(statuscon);
												AppUtils.mWebSocketClient.send(strLogoutPacket);
												System.out.println("sending======" + strLogoutPacket);
											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}else{
											System.out.println("TelecallerId not get............"+TID);
										}
									} catch (Exception ex) {
										Toast.makeText(LoginActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
										System.out.println("connection error ping==========");
										ex.printStackTrace();
									}

									try {
										System.out.println("prpare close socket=======");
										AppUtils.mWebSocketClient.close();

										statuscon="Disconnected";
										txtstatus.setText(statuscon);
										txtUserId.setText("");
										saveLoginDetails("");

									} catch (Exception ex) {
										System.out.println("socket Close connection error--------");

									}


								}
							}
						} catch (Exception ex) {
							Toast.makeText(LoginActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
							ex.printStackTrace();
						}
					}
				});

			}

			@Override
			public void onClose(int code, String reason, final boolean remote) {
				System.out.println("Websocket Closed = " + reason);

			}

			@Override
			public void onError(final Exception e) {
				try {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(LoginActivity.this, e.getMessage()
									, Toast.LENGTH_SHORT).show();
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				e.printStackTrace();
				System.out.println("Websocket Error = " + e.getMessage());

			}
		};
		// connect returns immediately. The handshake and later callbacks run on the client's own
		// thread.
		AppUtils.mWebSocketClient.connect();
	}

	/**
	 * Finds the finished call in the call log. It makes up to four attempts one second apart,
	 * looking for the PREF_OUTGOING number, and stops early when the result contains
	 * PREF_RECORD_MOB. It then disables CallReceiver. On the UI thread it stores the duration and
	 * starts SendCallResultTask.
	 */
	public class PostTask extends AsyncTask<String, Integer, String> {
		String resp = "";

		@Override
		protected String doInBackground(String... urls) {
			System.out.println("====PostTask===doInBackground===");
			// The worst case is four lookups with four sleeps, about four seconds. If
			// PREF_RECORD_MOB is empty, contains("") is true, so the loop stops after the first
			// lookup even when the result is empty.
			for (int i = 0; i < 4; i++) {
				try {
					SharedPreferences sharedPref0 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
					String strcphon0 = sharedPref0.getString(Config.PREF_OUTGOING, "");
					String strServerrnum0 = sharedPref0.getString(Config.PREF_RECORD_MOB, "");
					System.out.println("PREF_RECORD_MOB==" + strServerrnum0 + "++" + strcphon0);
					if (strcphon0 != null && strcphon0.length() > 0) {
						resp = getCallDetails(strcphon0);
						if (resp != null && resp.contains(strServerrnum0)) {
							System.out.println("resp PostTask===" + resp + "----PostTask==" + strServerrnum0);
							break;
						}
					}
					Thread.sleep(1000);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			ComponentName name = new ComponentName(LoginActivity.this, CallReceiver.class);
			// This runs after the search whether or not a match was found, ending the window
			// opened before dialling.
			getPackageManager().setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);


			return "All Done!";
		}

		@Override
		protected void onPostExecute(String result) {

			System.out.println("==start===PostTask=====onPostExecute====");

			SharedPreferences sharedPref1 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
			String strServerrnum1 = sharedPref1.getString(Config.PREF_LAST_MOBILE, "1111");
			System.out.println("PREF_LAST_MOBILE==" + strServerrnum1 + "--" + resp);
			try {
				// resp has the form number,OUTGOING,date,duration. For
				// "9876500000,OUTGOING,<date>,42", index 2 is the date and index 3 is "42". If
				// PREF_LAST_MOBILE is missing, the placeholder "1111" is searched for instead. A
				// result with fewer than four fields throws, and the catch stores a duration of
				// "0".
				if (resp.contains(strServerrnum1)) {

					List<String> retlst = new ArrayList<String>();
					StringTokenizer tokenizer1 = new StringTokenizer(resp, ",");
					while (tokenizer1.hasMoreTokens()) {
						retlst.add(tokenizer1.nextToken().trim());
					}
					String dur = retlst.get(3);
					String callDate = retlst.get(2);
					System.out.println("dur==" + dur);
					System.out.println("callDate==" + callDate);

					SharedPreferences.Editor editor1 = sharedPref1.edit();
					editor1.putString(Config.PREF_CALL_DURATION, dur);
					editor1.commit();

					try {
						SendCallResultTask task = new SendCallResultTask();
						// THREAD_POOL_EXECUTOR lets the task's two-second sleep run alongside
						// other AsyncTasks instead of waiting behind them on the default serial
						// executor.
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} else {
					System.out.println("mob not contains============");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				SharedPreferences.Editor editor1 = sharedPref1.edit();
				editor1.putString(Config.PREF_CALL_DURATION, "0");
				editor1.commit();
			}
			System.out.println("==end===PostTask=====onPostExecute====");
		}

	}

	/**
	 * Scans the call log newest first and returns the first outgoing row whose number matches the
	 * last ten digits of strcall, as "number,OUTGOING,date,duration". It returns "" when nothing
	 * matches or the query fails, for example when call-log permission is missing.
	 */
	private String getCallDetails(String strcall) {
		StringBuffer sb = new StringBuffer("");

		try {
			Cursor managedCursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls.DATE + " DESC");
			if (managedCursor != null) {
				int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
				int type = managedCursor.getColumnIndex(CallLog.Calls.TYPE);
				int date = managedCursor.getColumnIndex(CallLog.Calls.DATE);
				int duration = managedCursor.getColumnIndex(CallLog.Calls.DURATION);
				String callerNo = strcall;
				// nextMatch lets only the first matching row into the result. Later matching rows
				// are still read but ignored.
				int nextMatch = 1;
				while (managedCursor.moveToNext()) {
					String callNumber = managedCursor.getString(number);

					String callType = managedCursor.getString(type);

					String callDate = managedCursor.getString(date);
					// The DATE column holds epoch milliseconds, which are turned into a Date
					// before formatting.
					Date callDayTime = new Date(Long.valueOf(callDate));
					DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
					String strCallDate = sdf.format(callDayTime);

					String callDuration = managedCursor.getString(duration);

					String dir = null;
					try {
						int dircode = Integer.parseInt(callType);
						// Only the incoming and missed codes are named. Every other type code, and
						// any code that fails to parse, is labelled OUTGOING and can therefore
						// match.
						switch (dircode) {
							case CallLog.Calls.INCOMING_TYPE:
								dir = "INCOMING";
								break;
							case CallLog.Calls.MISSED_TYPE:
								dir = "MISSED";
								break;
							default:
								dir = "OUTGOING";
								break;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						dir = "OUTGOING";
					}

					// compare only the last 10 digits of the requested number
					try {
						// Longer numbers are cut to their last ten characters, so "+919876500000"
						// becomes "9876500000". After the first row the value is already ten
						// characters long and is left unchanged.
						if (callerNo.length() > 10) {
							int nLen = callerNo.length();
							int nStart = nLen - 10;
							callerNo = callerNo.substring(nStart);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// contains lets a logged number with a country code or the dial prefix in
					// front still match the ten trailing digits.
					if ((callNumber.contains(callerNo) || callNumber.equalsIgnoreCase(callerNo))
							&& dir.equalsIgnoreCase("OUTGOING") && nextMatch == 1) {
						sb.append(callNumber + "," + dir + "," + strCallDate + "," + callDuration);
						nextMatch = nextMatch + 1;
						System.out.println("call details==" + nextMatch + "==" + sb.toString());
					}
				}
				try {
					managedCursor.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		} catch (Exception ex) {
			System.out.println("get calldetails error----");
			ex.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * Waits two seconds on a worker thread, then on the UI thread builds the call-result packet
	 * from preferences. A duration of "0" gives a Fail packet; any other value gives a Success
	 * packet with the duration and the recording's file name. The packet is saved and, if the
	 * socket is open, sent. Auto-upload may then be started.
	 */
	public class SendCallResultTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {

			System.out.println("onpost to send packet=========================");
			String strSendPacket = "";
			try {
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
				String strFilePath = sharedPref.getString(Config.PREF_FILE_PATH, "");

				System.out.println("flnmpth before==" + strFilePath);
				try {
					if (strFilePath.contains("/")) {
						// Only the last path segment is reported as the file name, so
						// ".../AutoLead/rec.amr" becomes "rec.amr".
						strFilePath = strFilePath.substring(strFilePath.lastIndexOf("/") + 1, strFilePath.length());
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				System.out.println("flnmpth after==" + strFilePath);
				String Duration = sharedPref.getString(Config.PREF_CALL_DURATION, "0");
				String MobileNo = sharedPref.getString(Config.PREF_OUTGOING, "");
				String TID = sharedPref.getString(Config.PREF_TELLYCALLER_ID, "");
				String strFIDPacket = sharedPref.getString(Config.PREF_FID_PACKET, "");

				System.out.println("PREF_FID_PACKET=======" + strFIDPacket);

				try {
					if (Duration.equalsIgnoreCase("0")) {
						System.out.println("fail response=========");
						strSendPacket = "{\"TelecallerReqInfo\":{'lastcallno': '<mob>','Callstatus': 'Fail','Callduration': '0','Audiofilename': 'NA'},\"TelecallerId\":\"<tid>\",\"Type\":\"AutoDialDisconnectRequest_Accepted\",\"FID\":\"<fid2>\"}";
						strSendPacket = strSendPacket.replace("<mob>", MobileNo);
						strSendPacket = strSendPacket.replace("<tid>", TID);
						strSendPacket = strSendPacket.replace("<fid2>", strFIDPacket);
						System.out.println(strSendPacket);
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putString(Config.PREF_CALL_PACKET, strSendPacket);
						// The packet is saved so that a later disconnect request for the same
						// number can resend it. PREF_KEY is cleared so onResume does not start
						// processing the same call again.
						editor.putString(Config.PREF_KEY, "");
						editor.commit();
					} else {

						System.out.println("success response=========");
						strSendPacket = "{\"TelecallerReqInfo\":{'lastcallno': '<mob>','Callstatus': 'Success','Callduration': '<dur>','Audiofilename': '<flnm>'},\"TelecallerId\":\"<tid>\",\"Type\":\"AutoDialDisconnectRequest_Accepted\",\"FID\":\"<fid1>\"}";
						strSendPacket = strSendPacket.replace("<mob>", MobileNo);
						strSendPacket = strSendPacket.replace("<dur>", Duration);
						strSendPacket = strSendPacket.replace("<tid>", TID);
						strSendPacket = strSendPacket.replace("<fid1>", strFIDPacket);
						strSendPacket = strSendPacket.replace("<flnm>", strFilePath);
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putString(Config.PREF_CALL_PACKET, strSendPacket);
						editor.putString(Config.PREF_KEY, "");
						editor.commit();

						System.out.println(strSendPacket);
					}

				} catch (Exception ex) {
					try {
						Toast.makeText(LoginActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
					} catch (Exception ex1) {
						ex1.printStackTrace();
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}

			try {
				System.out.println("iscallfinish flase========");
				try {
					if (AppUtils.mWebSocketClient != null) {
						if (AppUtils.mWebSocketClient.getConnection().isOpen()) {
							AppUtils.mWebSocketClient.send(strSendPacket);
							Toast.makeText(LoginActivity.this, "Send Successfully.", Toast.LENGTH_SHORT).show();
						} else {
							try {
								Toast.makeText(LoginActivity.this, "Connection not open. So request not send..."
										, Toast.LENGTH_SHORT).show();

							} catch (Exception ex) {
								ex.printStackTrace();
							}

						}
					} else {
						try {
							Toast.makeText(LoginActivity.this, "Connection not established. So request not send..."
									, Toast.LENGTH_SHORT).show();

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				try {
					// The auto-upload switch lives in the separate "MyPref" preference file, not
					// in the default preferences used elsewhere, and reads as enabled when absent.
					SharedPreferences sharedPref1 = LoginActivity.this.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
					String strAutoUpload = sharedPref1.getString("autoupload", "true");

					System.out.println("onresume====autoupload====="+strAutoUpload);

					if(strAutoUpload.equalsIgnoreCase("true")) {
						System.out.println("=====start on resume for upload file=========");
						new PostTaskUpload().execute("");
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}


	/**
	 * Runs after a result is sent. It repeats PostTask's call-log polling, this time matching
	 * PREF_LAST_MOBILE, then decides what to do with the recording. A zero duration deletes the
	 * recording file; any other duration, or any parse error, starts the upload service. An empty
	 * lookup result does nothing.
	 */
	private class PostTaskUpload extends AsyncTask<String, Integer, String> {

		String resp="";

		@Override
		protected String doInBackground(String... urls) {
			for (int i = 0; i < 4; i++) {

				try {

					SharedPreferences sharedPref0 = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
					String strcphon0 = sharedPref0.getString(Config.PREF_OUTGOING, "");
					// The placeholder "1111" stands in for an unset last mobile number, and the
					// same placeholder is read in PostTask.
					String strServerrnum0 = sharedPref0.getString(Config.PREF_LAST_MOBILE, "1111");

					if (strcphon0 != null && strcphon0.length() > 0) {


						resp=getCallDetails(strcphon0);

						System.out.println("response in PostTaskUpload ===" + resp);
						if (resp != null && resp.contains(strServerrnum0)) {
							System.out.println("respPostTaskUpload===" + resp + "----PostTaskUpload" + strServerrnum0);
							break;
						}

					}

					Thread.sleep(1000);

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			System.out.println("=====end on resume for loop mobile no PostTaskUpload =========");

			return "All Done!";
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (!resp.equalsIgnoreCase("")) {
					List<String> retlst = new ArrayList<String>();
					StringTokenizer tokenizer = new StringTokenizer(resp, ",");
					while (tokenizer.hasMoreTokens()) {
						retlst.add(tokenizer.nextToken().trim());
					}

					if(retlst.get(3).equalsIgnoreCase("0")){

						System.out.println("PostTaskUpload fail  enter onresume delete file===========");
						try {
							SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
							String strFilePath = sharedPref.getString(Config.PREF_FILE_PATH, "");

							System.out.println("PREF_FILE_PATH PostTaskUpload============="+strFilePath);


							// Paths of four characters or fewer are treated as unset. The stored
							// path is cleared after the delete attempt, whatever delete returns.
							if (strFilePath.length()>4){
								File file = new File(strFilePath);
								boolean deleted = file.delete();
								System.out.println("PostTaskUpload file deleted======"+deleted);

								SharedPreferences.Editor editor = sharedPref.edit();
								editor.putString(Config.PREF_FILE_PATH, "");
								editor.commit();

								System.out.println("PREF_FILE_PATH blank posttaskuplod delete file==============");
							}
						}catch (Exception ex){
							ex.printStackTrace();
							System.out.println("PostTaskUpload temp file not deleted======");
						}

					}else{
						try {
							Toast.makeText(LoginActivity.this, "success   enter onresume uploadfile====", Toast.LENGTH_SHORT).show();
						}catch (Exception ex){
							ex.printStackTrace();
						}
						System.out.println("success   enter onresume uploadfile========");
						uploadAudioFilesBack();
					}
				}
			} catch (Exception ex) {
				// Any failure while reading the result, such as fewer than four comma fields,
				// still hands the folder to the upload service.
				uploadAudioFilesBack();

				System.out.println("exception success enter onresume uploadfile========");
			}

		}

	}



	@Override
	protected void onResume() {

		try {
			System.out.println("on resume");
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this);
			String strKey = sharedPref.getString(Config.PREF_KEY, "");
			System.out.println("on resume key=" + strKey);

			if (strKey != null && strKey.equalsIgnoreCase("CALL")) {
				String strcphon = sharedPref.getString(Config.PREF_OUTGOING, "");
				if ((strcphon != null && strcphon.length() > 0)) {
					System.out.println("onresume prepare for new call============");

					ComponentName name = new ComponentName(context, CallReceiver.class);
					getPackageManager().setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
					new PostTask().execute("");

				} else {
					System.out.println("onresume not get mobile no========");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onResume();
	}

	/**
	 * Back does nothing here, so the activity stays open and the heartbeat keeps running.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Starts AutoMyService only when the folder holds at least one entry; otherwise it shows a
	 * toast.
	 */
	private void uploadAudioFilesBack() {
		try {
			List<String> listFileName = getAllAudioFiles();
			if (listFileName.size() > 0) {
				try {
					System.out.println("Auto upload service run Main Activity=========");
					startService(new Intent(context, AutoMyService.class));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				Toast.makeText(LoginActivity.this, "There is no any Audio Files are available in Folder.", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns the names of all entries in the AutoLead folder, subfolders included, in the order
	 * File.list reports them. The list is empty when external storage is not mounted or the folder
	 * cannot be read.
	 */
	private List<String> getAllAudioFiles() {
		final List<String> tFileList = new ArrayList<String>();

		try {
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {

				String ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().toString();

				String targetLocation = ExternalStorageDirectoryPath + "/AutoLead";

				File targetDirector = new File(targetLocation);
				// mkdir creates only the last path level. Its result is ignored, and the exists
				// check below decides whether listing happens.
				targetDirector.mkdir();

				targetDirector = new File(Environment.getExternalStorageDirectory().toString() + "/AutoLead");


				// the filter collects every file name itself and rejects all entries
				FilenameFilter filenameFilter = new FilenameFilter() {

					@Override
					public boolean accept(File dir, String name) {

						tFileList.add(name);
						System.out.println("get audio file === " + name);
						return false;
					}
				};

				if (targetDirector.exists()) {
					targetDirector.list(filenameFilter);
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return tFileList;
	}

}
