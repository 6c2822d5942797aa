/*
 * Makes one blocking HTTP request and returns the whole response body as text.
 */
package com.norsarex.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JsonResponse {

	/**
	 * Sends the request with the given method and returns the body decoded as UTF-8.
	 */
	public String getResponseText(String url, String method) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		InputStream is = connection.getInputStream();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// read returns -1 at end of stream. Bytes are collected first and decoded once at the end,
		// so a UTF-8 character split across two 1024-byte chunks still decodes correctly.
		while ((len = is.read(buffer)) > -1) {
			os.write(buffer, 0, len);
		}
		is.close();
		connection.disconnect();
		return os.toString("UTF-8");
	}
}
