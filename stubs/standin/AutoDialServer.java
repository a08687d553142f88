/*
 * Stand-in for the two servers the app talks to, which can't be had here; it runs on this machine's loopback.
 * - The auto-dial server: a WebSocket server that logs in the one client code it was started with, answers
 *   each PING with a PONG, and on a typed command sends the logged-in telecaller a dial, end-call or logout
 *   request. It prints every packet it gets.
 * - The audio server: an HTTP server whose /uploadAudioFIleAPI takes the app's multipart upload and stores
 *   each file as <upload dir>/<telecaller id>/<file name>.
 *
 * Start: AutoDialServer <ws port> <http port> <upload dir> <client code> <telecaller id> <telecaller name>
 * Commands: dial <mobile no> [fid] [telecaller id] | end <mobile no> | logout | silent | answer
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoDialServer extends WebSocketServer {

	private final File uploadDir;
	private final String clientCode, telecallerId, telecallerName;
	private final HttpServer http;
	private final CountDownLatch started = new CountDownLatch(1);
	private volatile WebSocket telecaller;
	private volatile boolean silent;
	private final ScheduledExecutorService nudger = Executors.newSingleThreadScheduledExecutor();

	/** Every packet got from the app, oldest first. */
	public final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

	public AutoDialServer(int wsPort, int httpPort, File uploadDir, String clientCode, String telecallerId, String telecallerName) throws IOException {
		super(new InetSocketAddress("127.0.0.1", wsPort));
		this.uploadDir = uploadDir;
		this.clientCode = clientCode;
		this.telecallerId = telecallerId;
		this.telecallerName = telecallerName;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/uploadAudioFIleAPI", this::upload);
	}

	/** Starts both servers and returns once they listen. */
	public void startAll() throws InterruptedException {
		http.start();
		start();
		started.await();
		// Java-WebSocket 1.3.4's selector can lose the write demand of a packet sent while it finishes another
		// write, which leaves the packet queued; ask again for any packet still waiting.
		nudger.scheduleWithFixedDelay(() -> {
			synchronized (connections()) {
				for (WebSocket conn : connections()) {
					if (!((WebSocketImpl) conn).outQueue.isEmpty()) {
						onWriteDemand(conn);
					}
				}
			}
		}, 50, 50, TimeUnit.MILLISECONDS);
	}

	public void stopAll() throws IOException, InterruptedException {
		http.stop(0);
		nudger.shutdownNow();
		stop();
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	@Override
	public void onStart() {
		System.out.println("stand-in: auto-dial server on ws://127.0.0.1:" + getPort() + ", audio server on http://127.0.0.1:" + getHttpPort());
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		System.out.println("stand-in: app connected");
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		System.out.println("stand-in: app disconnected");
		if (conn == telecaller) {
			telecaller = null;
		}
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		System.out.println("stand-in: error " + ex);
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		System.out.println("stand-in got: " + message);
		try {
			JSONObject packet = new JSONObject(message);
			received.add(packet);
			if (silent) {
				return;
			}
			String type = packet.optString("Type");
			if (type.equals("Authorization")) {
				JSONObject reply = packet("Authorization");
				if (clientCode.equals(packet.optString("ClientCode").trim())) {
					telecaller = conn;
					reply.put("Status", "Success").put("TelecallerName", telecallerName);
				} else {
					reply.put("Status", "Invalid Client Code").put("TelecallerId", "N/A");
				}
				send(conn, reply);
			} else if (type.equals("PING-PONG") && packet.optString("Msg").equals("PING")) {
				send(conn, packet("PING-PONG").put("Msg", "PONG"));
			}
		} catch (JSONException ex) {
			System.out.println("stand-in: not a JSON object");
		}
	}

	/** Carries out one typed command; returns false for a line it doesn't know. */
	public boolean command(String line) throws JSONException {
		String[] words = line.trim().split("\\s+");
		JSONObject packet;
		switch (words[0]) {
			case "dial":
				if (words.length < 2) {
					return false;
				}
				packet = packet("MOBILE_NO_AUTO_DIAL_REQUEST").put("Status", "Make Call").put("MobileNo", words[1])
						.put("FID", words.length > 2 ? words[2] : "1");
				if (words.length > 3) {
					packet.put("TelecallerId", words[3]);
				}
				break;
			case "end":
				if (words.length < 2) {
					return false;
				}
				packet = packet("MOBILE_NO_AUTO_DIAL_DISCONNECT_REQUEST").put("Status", "End Call").put("MobileNo", words[1]);
				break;
			case "logout":
				packet = packet("Logout_Request").put("Status", "Logout");
				break;
			case "silent":
			case "answer":
				silent = words[0].equals("silent");
				return true;
			default:
				return false;
		}
		WebSocket conn = telecaller;
		if (conn == null) {
			System.out.println("stand-in: no telecaller is logged in");
		} else {
			send(conn, packet);
		}
		return true;
	}

	private void send(WebSocket conn, JSONObject packet) {
		System.out.println("stand-in sent: " + packet);
		conn.send(packet.toString());
	}

	private JSONObject packet(String type) throws JSONException {
		return new JSONObject().put("Type", type).put("TelecallerId", telecallerId);
	}

	private void upload(final HttpExchange exchange) throws IOException {
		int code = 200;
		String answer = "Success";
		try {
			Map<String, List<FileItem>> parts = new FileUpload(new DiskFileItemFactory()).parseParameterMap(new RequestContext() {
				public String getCharacterEncoding() {
					return "UTF-8";
				}

				public String getContentType() {
					return exchange.getRequestHeaders().getFirst("Content-Type");
				}

				public int getContentLength() {
					return -1;
				}

				public InputStream getInputStream() {
					return exchange.getRequestBody();
				}
			});
			if (!parts.containsKey("file")) {
				throw new IOException("no file part");
			}
			FileItem file = parts.get("file").get(0);
			String id = parts.containsKey("tellcallerid") ? parts.get("tellcallerid").get(0).getString() : "";
			String name = new File(file.getName()).getName();
			byte[] data = file.get();
			File dir = new File(uploadDir, id);
			dir.mkdirs();
			java.nio.file.Files.write(new File(dir, name).toPath(), data);
			System.out.println("stand-in: stored " + name + " (" + data.length + " bytes) for telecaller " + id);
		} catch (Exception ex) {
			code = 400;
			answer = "Fail: " + ex.getMessage();
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 6) {
			System.out.println("usage: AutoDialServer <ws port> <http port> <upload dir> <client code> <telecaller id> <telecaller name>");
			return;
		}
		AutoDialServer server = new AutoDialServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]), new File(args[2]), args[3], args[4], args[5]);
		server.startAll();
		System.out.println("commands: dial <mobile no> [fid] [telecaller id] | end <mobile no> | logout | silent | answer");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null; ) {
			if (line.trim().length() > 0 && !server.command(line)) {
				System.out.println("stand-in: unknown command");
			}
		}
		server.stopAll();
	}
}
