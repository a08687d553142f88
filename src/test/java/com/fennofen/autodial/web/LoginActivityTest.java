package com.fennofen.autodial.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

import standin.AutoDialServer;

/**
 * Drives LoginActivity against an AutoDialServer. Client code 1001 logs in as telecaller T7 named
 * Asha. The server keeps every packet the app sends in received and plays server messages through
 * command().
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private static final String NUMBER = "9876543210";

	private Application app;
	private AutoDialServer server;
	private File uploads;
	private SharedPreferences prefs;
	private ActivityController<LoginActivity> controller;
	private LoginActivity activity;

	@Before
	public void startStandIn() throws Exception {
		// Uploaded files land under uploads/T7/, where the upload tests read them back.
		uploads = Files.createTempDirectory("uploads").toFile();
		server = new AutoDialServer(0, 0, uploads, "1001", "T7", "Asha");
		server.startAll();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The URLs are stored as host:port without a scheme, in the same form the settings dialog
		// saves.
		prefs.edit().putString(Config.URL_PREF, "127.0.0.1:" + server.getPort())
				.putString(Config.URLAUDIO_PREF, "127.0.0.1:" + server.getHttpPort()).commit();
	}

	@After
	public void stopStandIn() throws Exception {
		// closeBlocking waits for the close so no live socket reaches the next test. The static is
		// nulled because startWithoutNetworkDoesNotConnect expects null.
		if (AppUtils.mWebSocketClient != null) {
			AppUtils.mWebSocketClient.closeBlocking();
			AppUtils.mWebSocketClient = null;
		}
		server.stopAll();
		// The rows are static, so they are reset so that one test's call log cannot reach another
		// test.
		CallLogProvider.rows = null;
	}

	private void start(String clientCode) throws Exception {
		prefs.edit().putString(Config.PREF_CLIENT_CODE, clientCode).commit();
		controller = Robolectric.buildActivity(LoginActivity.class).setup();
		activity = controller.get();
		// setup() opens the socket on another thread. Clicks made before it is open would be lost.
		waitFor(() -> AppUtils.mWebSocketClient.getConnection().isOpen());
	}

	private void login() throws Exception {
		start("1001");
		// Connected shows only after the reply to Authorization has been handled.
		waitFor(() -> status().equals("Connected"));
	}

	private String status() {
		return text(R.id.txtstatus);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		// This polls every 20 ms for up to 15 s. idle() runs posted callbacks without moving the
		// clock, so the 10 s ping timer does not fire while waiting.
		for (long end = System.currentTimeMillis() + 15000; !condition.call(); Thread.sleep(20)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets packets under way arrive and be handled. */
	private void settle() throws Exception {
		// This uses real time with the looper idled. When a test asserts that nothing was sent,
		// there is no event to wait for.
		long end = System.currentTimeMillis() + 300;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	private int count(String type, String msg) {
		int n = 0;
		for (JSONObject packet : server.received) {
			// A null msg matches a packet of that type whatever its Msg is.
			n += packet.optString("Type").equals(type) && (msg == null || packet.optString("Msg").equals(msg)) ? 1 : 0;
		}
		return n;
	}

	/**
	 * Waits for at least one packet of the type, then returns the last one received.
	 */
	private JSONObject packet(final String type) throws Exception {
		waitFor(() -> count(type, null) > 0);
		JSONObject last = null;
		for (JSONObject packet : server.received) {
			last = packet.optString("Type").equals(type) ? packet : last;
		}
		return last;
	}

	// Start

	@Test
	public void startLogsInWithSavedCode() throws Exception {
		login();
		assertEquals("1001", text(R.id.txtUserId));
		assertEquals("T7", prefs.getString(Config.PREF_TELLYCALLER_ID, ""));
	}

	@Test
	public void startWithoutNetworkDoesNotConnect() {
		// With no active network, AppUtils.internet returns 0.
		shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		prefs.edit().putString(Config.PREF_CLIENT_CODE, "1001").commit();
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("No Network", status());
		assertNull(AppUtils.mWebSocketClient);
	}

	// Login button

	@Test
	public void loginButtonNeedsAnId() throws Exception {
		start("");
		activity.findViewById(R.id.btnLoginOK).performClick();
		assertEquals("Invalid Tellycaller Id.", ShadowToast.getTextOfLatestToast());
		settle();
		assertTrue(server.received.isEmpty());
	}

	@Test
	public void loginButtonLogsInKnownIdAndStartsPing() throws Exception {
		start("");
		((EditText) activity.findViewById(R.id.txtUserId)).setText("1001");
		activity.findViewById(R.id.btnLoginOK).performClick();
		assertEquals("1001", packet("Authorization").getString("ClientCode"));
		waitFor(() -> count("PING-PONG", "PING") == 1);
		assertEquals("Connected", status());
		assertTrue(ShadowToast.showedToast("Welcome Asha"));
		assertEquals("1001", prefs.getString(Config.PREF_CLIENT_CODE, ""));
		assertEquals("T7", prefs.getString(Config.PREF_TELLYCALLER_ID, ""));
		assertEquals("Asha", prefs.getString(Config.PREF_TELLYCALLER_NAME, ""));
	}

	@Test
	public void loginButtonShowsRefusalOfUnknownIdAndStartsNoPing() throws Exception {
		// A telecaller id is already stored, so the test shows that a refused code still starts no
		// ping.
		prefs.edit().putString(Config.PREF_TELLYCALLER_ID, "T7").commit();
		start("");
		((EditText) activity.findViewById(R.id.txtUserId)).setText("999");
		activity.findViewById(R.id.btnLoginOK).performClick();
		waitFor(() -> ShadowToast.showedToast("Invalid Client Code"));
		// 30 s of looper time covers three 10 s ping periods.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		settle();
		assertEquals(0, count("PING-PONG", null));
	}

	// Logout, from the button and from the server

	@Test
	public void logoutButtonLogsOut() throws Exception {
		loginAndSettle();
		activity.findViewById(R.id.btnLogoutOK).performClick();
		assertEquals("T7", packet("Logout_Request").getString("TelecallerId"));
		assertLoggedOut();
	}

	@Test
	public void serverLogoutLogsOut() throws Exception {
		loginAndSettle();
		server.command("logout");
		assertEquals("T7", packet("Logout_Request").getString("TelecallerId"));
		waitFor(() -> status().equals("Disconnected"));
		assertLoggedOut();
	}

	/** Logs in and lets the first PONG arrive: the WebSocket library may drop what is sent just before a close while data comes in. */
	private void loginAndSettle() throws Exception {
		login();
		waitFor(() -> count("PING-PONG", "PING") == 1);
		settle();
	}

	private void assertLoggedOut() throws Exception {
		waitFor(() -> !AppUtils.mWebSocketClient.getConnection().isOpen());
		assertEquals("Disconnected", status());
		assertEquals("", text(R.id.txtUserId));
		assertEquals("", prefs.getString(Config.PREF_CLIENT_CODE, "x"));
	}

	// Settings dialog

	private Dialog openSettings() throws Exception {
		start("");
		activity.findViewById(R.id.imagesettings).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private void type(Dialog dialog, int id, String value) {
		((EditText) dialog.findViewById(id)).setText(value);
	}

	@Test
	public void settingsDialogShowsAndSavesSettings() throws Exception {
		// chkpingpong and preficscode have no Config constant, so they are written by their
		// literal names.
		prefs.edit().putString(Config.PREF_CALL_RECORS, "true").putBoolean("chkpingpong", false).putString("preficscode", "0").commit();
		Dialog dialog = openSettings();
		assertEquals("127.0.0.1:" + server.getPort(), ((EditText) dialog.findViewById(R.id.edtmainurl)).getText().toString());
		assertEquals("0", ((EditText) dialog.findViewById(R.id.edtcustomeprefix)).getText().toString());
		CheckBox record = (CheckBox) dialog.findViewById(R.id.chkboxcallrecord);
		CheckBox ping = (CheckBox) dialog.findViewById(R.id.checkPingPong);
		assertTrue(record.isChecked());
		assertFalse(ping.isChecked());

		type(dialog, R.id.edtmainurl, "10.1.1.1:6000");
		type(dialog, R.id.edtaudiourl, "10.1.1.1:7000");
		type(dialog, R.id.edtcustomeprefix, "9");
		record.setChecked(false);
		ping.setChecked(true);
		dialog.findViewById(R.id.btnsavesettings).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("10.1.1.1:6000", prefs.getString(Config.URL_PREF, ""));
		assertEquals("10.1.1.1:7000", prefs.getString(Config.URLAUDIO_PREF, ""));
		assertEquals("false", prefs.getString(Config.PREF_CALL_RECORS, ""));
		assertTrue(prefs.getBoolean("chkpingpong", false));
		assertEquals("9", prefs.getString("preficscode", ""));
	}

	@Test
	public void settingsDialogRefusesShortUrlsAndCancelStoresNothing() throws Exception {
		Dialog dialog = openSettings();
		String main = prefs.getString(Config.URL_PREF, "");
		String audio = prefs.getString(Config.URLAUDIO_PREF, "");
		int toasts = ShadowToast.shownToastCount();
		// Both "1:234" and "1.2.3" are refused. That gives two "Invalid URL." toasts, and the
		// dialog stays open.
		type(dialog, R.id.edtmainurl, "1:234");
		dialog.findViewById(R.id.btnsavesettings).performClick();
		type(dialog, R.id.edtmainurl, "10.1.1.1:6000");
		type(dialog, R.id.edtaudiourl, "1.2.3");
		dialog.findViewById(R.id.btnsavesettings).performClick();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertEquals("Invalid URL.", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		type(dialog, R.id.edtaudiourl, "10.1.1.1:7000");
		dialog.findViewById(R.id.btncancelsettings).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(main, prefs.getString(Config.URL_PREF, ""));
		assertEquals(audio, prefs.getString(Config.URLAUDIO_PREF, ""));
	}

	// Keep-alive

	@Test
	public void pingEveryTenSecondsAndReconnectAfterThreeUnanswered() throws Exception {
		login();
		// The first PING follows login, and each further 10 s step sends one more. The connection
		// must stay Connected through all three.
		for (int pings = 1; ; pings++) {
			final int sent = pings;
			waitFor(() -> count("PING-PONG", "PING") == sent);
			settle();
			assertEquals("Connected", status());
			if (pings == 3) {
				break;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		}
		// From here the PINGs go unanswered. Ticks 1 to 3 send PINGs 4 to 6 with no PONG, and tick
		// 4 reconnects instead of pinging.
		server.command("silent");
		for (int ticks = 0; ticks < 4; ticks++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		}
		assertEquals("ReConnecting", status());
		waitFor(() -> count("Authorization", null) == 2);
		// This counts 3 answered and 3 unanswered PINGs. The reconnect logs in again, which is the
		// second Authorization.
		assertEquals(3 + 3, count("PING-PONG", "PING"));
	}

	@Test
	public void noPingWhenPingPongIsOff() throws Exception {
		prefs.edit().putBoolean("chkpingpong", false).commit();
		login();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		settle();
		assertEquals(0, count("PING-PONG", null));
	}

	// Dial request

	@Test
	public void dialRequestIsAcceptedAndCalled() throws Exception {
		// The prefix "0" is put in front of the dialed number, giving tel:09876543210.
		prefs.edit().putString("preficscode", "0").commit();
		login();
		server.command("dial " + NUMBER + " F5");
		JSONObject accepted = packet("AutoDialRequest_Accepted");
		assertEquals(NUMBER, accepted.getJSONObject("TelecallerReqInfo").getString("Lastcallno"));
		assertEquals("T7", accepted.getString("TelecallerId"));
		assertEquals("F5", accepted.getString("FID"));
		// Accepting a dial turns on CallReceiver so the call is noted and recorded.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, CallReceiver.class)));
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0" + NUMBER, call.getData().toString());
	}

	@Test
	public void dialRequestRefusesShortNumberAndOtherTelecaller() throws Exception {
		login();
		// An 8-digit number is refused with Callstatus Fail. The later command names T9, which
		// differs from the logged-in T7.
		server.command("dial 12345678 F6");
		assertEquals("Fail", packet("AutoDialRequest_Accepted").getJSONObject("TelecallerReqInfo").getString("Callstatus"));
		assertEquals("Invalid Mobile No.", ShadowToast.getTextOfLatestToast());
		server.command("dial " + NUMBER + " F7 T9");
		waitFor(() -> "Telecaller Id not matched.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	// Disconnect request

	@Implements(TelecomManager.class)
	public static class EndCallRecorder extends ShadowTelecomManager {
		static int ended;

		@Override
		@Implementation
		public boolean endCall() {
			ended++;
			return true;
		}
	}

	/**
	 * org.json accepts the single quotes. This stands for the report the app saves in
	 * PREF_CALL_PACKET after a call.
	 */
	private static final String SAVED = "{'TelecallerReqInfo':{'lastcallno':'" + NUMBER + "'},'Type':'AutoDialDisconnectRequest_Accepted'}";

	@Test
	@org.robolectric.annotation.Config(shadows = EndCallRecorder.class)
	public void endCallResendsSavedPacketAndEndsTheCall() throws Exception {
		EndCallRecorder.ended = 0;
		// The call is only ended when ANSWER_PHONE_CALLS is granted. The test below leaves it out.
		shadowOf(app).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
		login();
		prefs.edit().putString(Config.PREF_CALL_PACKET, SAVED).commit();
		server.command("end " + NUMBER);
		assertEquals(NUMBER, packet("AutoDialDisconnectRequest_Accepted").getJSONObject("TelecallerReqInfo").getString("lastcallno"));
		assertEquals(1, EndCallRecorder.ended);
	}

	@Test
	@org.robolectric.annotation.Config(shadows = EndCallRecorder.class)
	public void endCallWithoutPermissionEndsNothing() throws Exception {
		EndCallRecorder.ended = 0;
		login();
		prefs.edit().putString(Config.PREF_CALL_PACKET, SAVED).commit();
		server.command("end " + NUMBER);
		packet("AutoDialDisconnectRequest_Accepted");
		// The saved packet ends up cleared. The end for another number then sends no second
		// report.
		server.command("end 9000000000");
		waitFor(() -> prefs.getString(Config.PREF_CALL_PACKET, "").isEmpty());
		assertEquals(1, count("AutoDialDisconnectRequest_Accepted", null));
		assertEquals(0, EndCallRecorder.ended);
	}

	// Call result report and upload after a call

	public static class CallLogProvider extends ContentProvider {
		/**
		 * Robolectric creates the provider itself, so the row is handed over through a static.
		 * Every query returns this single row.
		 */
		static Object[] rows;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION});
			cursor.addRow(rows);
			return cursor;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private void broadcast(String action, String extra, String value) {
		app.sendBroadcast(new Intent(action).putExtra(extra, value));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Dials, makes the recorded call of the given length, and comes back to the app; returns the report. */
	private JSONObject call(int seconds, byte[] recording) throws Exception {
		prefs.edit().putString(Config.PREF_CALL_RECORS, "true").commit();
		login();
		server.command("dial " + NUMBER + " F5");
		packet("AutoDialRequest_Accepted");
		// The activity is paused for the call and resumed afterwards. On resume, the report is
		// built from the call log.
		controller.pause();
		broadcast(Intent.ACTION_NEW_OUTGOING_CALL, Intent.EXTRA_PHONE_NUMBER, NUMBER);
		broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK);
		// The recording is filled with known bytes so the upload can be compared byte for byte.
		Files.write(new File(prefs.getString(Config.PREF_FILE_PATH, "")).toPath(), recording);
		broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
		CallLogProvider.rows = new Object[] {NUMBER, CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), seconds};
		// Registered under CallLog.AUTHORITY so the app's call-log query reaches this provider.
		Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		controller.resume();
		return packet("AutoDialDisconnectRequest_Accepted");
	}

	@Test
	public void callReportSendsDurationAndRecording() throws Exception {
		JSONObject report = call(42, new byte[] {1, 2, 3});
		JSONObject info = report.getJSONObject("TelecallerReqInfo");
		assertEquals("Success", info.getString("Callstatus"));
		assertEquals("42", info.getString("Callduration"));
		assertEquals(new File(prefs.getString(Config.PREF_FILE_PATH, "")).getName(), info.getString("Audiofilename"));
		assertEquals("F5", report.getString("FID"));
		// The report is also saved, and an end command later resends it.
		assertEquals(report.toString(), new JSONObject(prefs.getString(Config.PREF_CALL_PACKET, "")).toString());
	}

	@Test
	public void uploadAfterCallSendsRecordings() throws Exception {
		byte[] recording = {4, 5, 6, 7};
		call(42, recording);
		File recorded = new File(prefs.getString(Config.PREF_FILE_PATH, ""));
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		assertEquals(AutoMyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Robolectric only records started services, so the test builds and starts this one
		// itself.
		Robolectric.buildService(AutoMyService.class).create().startCommand(0, 1);
		File stored = new File(uploads, "T7/" + recorded.getName());
		waitFor(() -> !recorded.exists() && stored.exists());
		assertArrayEquals(recording, Files.readAllBytes(stored.toPath()));
	}

	@Test
	public void zeroSecondCallReportsFailAndDeletesRecording() throws Exception {
		JSONObject report = call(0, new byte[] {1});
		assertEquals("Fail", report.getJSONObject("TelecallerReqInfo").getString("Callstatus"));
		waitFor(() -> prefs.getString(Config.PREF_FILE_PATH, "").isEmpty());
		// A 0-second call deletes its recording and starts no upload.
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "AutoLead").list().length);
		assertNull(shadowOf(app).peekNextStartedService());
	}

	// Audio files dialog

	@Test
	public void audioFilesDialogListsAndUploadsFiles() throws Exception {
		login();
		File folder = new File(Environment.getExternalStorageDirectory(), "AutoLead");
		Files.write(new File(folder, "a.3gp").toPath(), new byte[] {1, 2});
		Files.write(new File(folder, "b.3gp").toPath(), new byte[] {3});
		activity.findViewById(R.id.imageaudiofile).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(2, ((ListView) dialog.findViewById(R.id.play_file_list)).getAdapter().getCount());
		dialog.findViewById(R.id.btnupload).performClick();
		// the upload runs off the main thread, which shows its end
		assertFalse(ShadowToast.showedToast("Upload Files Sucessfully..."));
		waitFor(() -> ShadowToast.showedToast("Upload Files Sucessfully..."));
		assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(new File(uploads, "T7/a.3gp").toPath()));
		assertArrayEquals(new byte[] {3}, Files.readAllBytes(new File(uploads, "T7/b.3gp").toPath()));
		assertEquals(0, folder.list().length);
	}

	@Test
	public void uploadsAnsweredWithAnErrorKeepTheRecording() throws Exception {
		// This server answers 500 to every request. answered counts the requests.
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		AtomicInteger answered = new AtomicInteger();
		failing.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
			answered.incrementAndGet();
		});
		failing.start();
		prefs.edit().putString(Config.URLAUDIO_PREF, "127.0.0.1:" + failing.getAddress().getPort()).commit();
		login();
		File recording = new File(Environment.getExternalStorageDirectory(), "AutoLead/a.3gp");
		Files.write(recording.toPath(), new byte[] {1});
		activity.findViewById(R.id.imageaudiofile).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnupload).performClick();
		waitFor(() -> answered.get() == 1);
		settle();
		assertTrue(recording.exists());
		ServiceController<AutoMyService> service = Robolectric.buildService(AutoMyService.class).create().startCommand(0, 1);
		waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
		// One answer is for the dialog's upload and one for the service's. Neither deletes the
		// file.
		assertEquals(2, answered.get());
		assertTrue(recording.exists());
		failing.stop(0);
	}

	@Test
	public void audioFilesDialogWithEmptyFolderAndBack() throws Exception {
		// Not logged in and with an empty folder, the upload shows the no-files toast.
		start("");
		activity.findViewById(R.id.imageaudiofile).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnupload).performClick();
		waitFor(() -> ShadowToast.showedToast("There is no any Audio Files are available in Folder."));
		activity.findViewById(R.id.imageaudiofile).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btnback).performClick();
		assertFalse(dialog.isShowing());
	}
}
