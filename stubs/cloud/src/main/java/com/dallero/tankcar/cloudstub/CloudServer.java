// Stand-in for the cloud server that CloudManager.CloudService talks to: a small HTTP server on
// this machine that keeps uploaded scripts and images in memory and answers {status, scripts, size}.
package com.dallero.tankcar.cloudstub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves script, node, img and imgRender/&lt;img&gt; under any path prefix, e.g.
 * http://127.0.0.1:PORT/cloud/ as the app's base URL. "All" and "mine" list the newest first,
 * "hot" the most downloaded first; inverse=1 reverses either.
 */
public class CloudServer {
	private final HttpServer mServer;
	private final Gson mGson = new Gson();
	private final List<Script> mScripts = new ArrayList<Script>();
	private final Map<String, byte[]> mImages = new HashMap<String, byte[]>();
	private String mFailing;

	private static class Script {
		int scriptId;
		String shareId;
		String name;
		String des;
		String userId;
		String scriptContent;
		int downloadTimes;
		String img;
	}

	private static class Reply {
		int status;
		List<Script> scripts;
		int size;

		Reply(int status, List<Script> scripts, int size) {
			this.status = status;
			this.scripts = scripts;
			this.size = size;
		}
	}

	private CloudServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	/** Starts a server on 127.0.0.1; port 0 takes a free port. */
	public static CloudServer start(int port) throws IOException {
		return new CloudServer(port);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** The address to give as tankcar.cloud.url; tankcar.cloud.img is this plus "imgRender/". */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort() + "/cloud/";
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The next request to the endpoint ("img" or "node") is answered with HTTP 500, as a server in trouble would. */
	public synchronized void failNext(String endpoint) {
		mFailing = "/" + endpoint;
	}

	public static void main(String[] args) throws IOException {
		CloudServer server = start(Integer.parseInt(args[0]));
		System.out.println("cloud stand-in at " + server.getBaseUrl());
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		int render = path.indexOf("/imgRender/");
		if (render >= 0) {
			byte[] image = mImages.get(path.substring(render + "/imgRender/".length()));
			send(exchange, image == null ? 404 : 200, "image/png", image == null ? new byte[0] : image);
			return;
		}
		if (mFailing != null && path.endsWith(mFailing)) {
			mFailing = null;
			send(exchange, 500, "text/plain", new byte[0]);
			return;
		}
		Reply reply;
		String method = exchange.getRequestMethod();
		if (method.equals("POST") && path.endsWith("/img")) {
			reply = uploadImage(exchange.getRequestHeaders().getFirst("Content-Type"), body);
		} else if (method.equals("POST") && path.endsWith("/node")) {
			reply = uploadNode(parseForm(new String(body, StandardCharsets.UTF_8)));
		} else if (method.equals("GET") && path.endsWith("/script")) {
			reply = script(parseForm(exchange.getRequestURI().getRawQuery()));
		} else {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		send(exchange, 200, "application/json; charset=UTF-8",
				mGson.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private Reply uploadImage(String contentType, byte[] body) {
		byte[] photo = multipartPart(contentType, body, "photo");
		if (photo == null) {
			return new Reply(0, new ArrayList<Script>(), 0);
		}
		Script script = new Script();
		script.scriptId = mScripts.size() + 1;
		script.img = script.scriptId + ".png";
		mImages.put(script.img, photo);
		mScripts.add(script);
		return one(script);
	}

	private Reply uploadNode(Map<String, String> form) {
		Script script = byId(form.get("scriptId"));
		if (script == null) {
			return new Reply(0, new ArrayList<Script>(), 0);
		}
		script.name = form.get("name");
		script.des = form.get("des");
		script.userId = form.get("userId");
		script.scriptContent = form.get("scriptContent");
		script.shareId = String.valueOf(100000 + script.scriptId);
		return one(script);
	}

	private Reply script(Map<String, String> query) {
		int op = toInt(query.get("op"));
		if (op == 1) {
			Script script = byId(query.get("scriptId"));
			if (script == null || script.shareId == null) {
				return new Reply(0, new ArrayList<Script>(), 0);
			}
			script.downloadTimes++;
			return one(script);
		}
		List<Script> found = new ArrayList<Script>();
		for (int i = mScripts.size() - 1; i >= 0; i--) {
			Script script = mScripts.get(i);
			if (script.shareId == null) {
				continue;
			}
			if (op == 3 || op == 5 || (op == 2 && script.userId != null && script.userId.equals(query.get("userId")))
					|| (op == 4 && script.shareId.equals(query.get("shareId")))) {
				found.add(script);
			}
		}
		if (op == 4) {
			return new Reply(1, found, found.size());
		}
		if (op != 2 && op != 3 && op != 5) {
			return new Reply(0, new ArrayList<Script>(), 0);
		}
		if (op == 3) {
			// A stable sort, so equal counts stay newest first.
			Collections.sort(found, new Comparator<Script>() {
				@Override
				public int compare(Script a, Script b) {
					return b.downloadTimes - a.downloadTimes;
				}
			});
		}
		if (toInt(query.get("inverse")) == 1) {
			Collections.reverse(found);
		}
		int from = Math.max(0, Math.min(toInt(query.get("from")), found.size()));
		// "mine" sends take as the end offset, the other lists as a count.
		int end = op == 2 ? toInt(query.get("take")) : from + toInt(query.get("take"));
		end = Math.max(from, Math.min(end, found.size()));
		return new Reply(1, new ArrayList<Script>(found.subList(from, end)), found.size());
	}

	private Reply one(Script script) {
		List<Script> list = new ArrayList<Script>();
		list.add(script);
		return new Reply(1, list, 1);
	}

	private Script byId(String id) {
		int scriptId = toInt(id);
		return scriptId >= 1 && scriptId <= mScripts.size() ? mScripts.get(scriptId - 1) : null;
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Decodes an application/x-www-form-urlencoded string (a form body or a raw query). */
	private static Map<String, String> parseForm(String text) {
		Map<String, String> map = new HashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return map;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	/** Returns the bytes of the multipart/form-data part with the given name, or null. */
	private static byte[] multipartPart(String contentType, byte[] body, String name) {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return null;
		}
		String boundary = contentType.substring(at + "boundary=".length()).split(";")[0].trim();
		if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}
		// A CRLF is put before the body, so every delimiter, the first one too, is CRLF "--" boundary.
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(data, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length;
			int next = indexOf(data, delimiter, headersStart);
			int headersEnd = indexOf(data, headerEnd, headersStart);
			int dataStart = headersEnd + headerEnd.length;
			if (next < 0 || headersEnd < 0 || dataStart > next) {
				return null;
			}
			String headers = new String(data, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
			if (headers.contains("name=\"" + name + "\"")) {
				byte[] part = new byte[next - dataStart];
				System.arraycopy(data, dataStart, part, 0, part.length);
				return part;
			}
			start = next;
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] target, int from) {
		outer:
		for (int i = from; i <= data.length - target.length; i++) {
			for (int j = 0; j < target.length; j++) {
				if (data[i + j] != target[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}
}
