/*
 * Sends one JSON POST on a thread of its own and reports the outcome to the listener on that same
 * thread. The constructor only stores the URL, headers, body and listener. start() spawns the
 * thread that executes run(), which writes the UTF-8 body, reads the status and then the body or
 * error stream, and picks the callback.
 */
package com.elbelor.sdk.util.vphttpclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * POSTs one request with HttpURLConnection on a thread of its own and tells the listener there.
 */
public class VPHttpClient implements IVPHttpClient, Runnable {

	/**
	 * Used for both the connect and the read timeout, so a silent server fails the request after
	 * 30 s with an IOException.
	 */
	private static final int TIMEOUT_MS = 30000;

	private final String url;
	private final Map<String, String> headers;
	private final String body;
	private final IResponseListener listener;

	public VPHttpClient(String url, Map<String, String> headers, String body, IResponseListener listener) {
		this.url = url;
		this.headers = headers;
		this.body = body;
		this.listener = listener;
	}

	public void start() {
		new Thread(this, "VPHttpClient").start();
	}

	@Override
	public void run() {
		Response response;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setRequestMethod("POST");
			// Set before the caller's headers, so a caller header of the same name replaces this
			// value.
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();
			int code = connection.getResponseCode();
			// getInputStream throws for statuses of 400 and above, so those are read from the
			// error stream. That stream may be null, which readAll turns into "".
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			response = new Response(code, readAll(in));
			connection.disconnect();
		} catch (IOException e) {
			// Any IOException, such as a refused connection, a timeout or a bad URL, reaches
			// onFail with code -1 and the exception text, and run() ends there.
			listener.onFail(this, new Response(-1, e.toString()));
			return;
		}

		// Only 200 to 299 counts as success; for example, 304 and 404 both go to onFail along with
		// the body read.
		if (response.getCode() >= 200 && response.getCode() < 300) {
			listener.onSuccess(this, response);
		} else {
			listener.onFail(this, response);
		}
	}

	private static String readAll(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int read;
		while ((read = in.read(chunk)) != -1) {
			buffer.write(chunk, 0, read);
		}
		in.close();
		return buffer.toString("UTF-8");
	}
}
