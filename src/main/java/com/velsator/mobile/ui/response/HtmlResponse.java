/*
 * Reads a POST reply twice from one buffered copy. parse drains the stream into body and hands
 * ApiResponse a fresh stream over those bytes. process later runs a new ResponseParser over the
 * same bytes, and it does nothing until parse has run.
 */
package com.velsator.mobile.ui.response;

import com.velsator.mobile.ui.activation.ResponseParser;
import com.velsator.mobile.xml.ApiResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reply to a submitted POST: status, message and CDATA as ApiResponse reads them. process()
 * applies the reply's cache directives (cache and item tags) as the activation reply does.
 */
public class HtmlResponse extends ApiResponse {

	private byte[] body = null;

	/**
	 * Keeps the body, so process() can read it again.
	 */
	@Override
	public void parse(InputStream is) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Copies in 1024-byte chunks until read returns -1.
		byte[] buffer = new byte[1024];
		int read;
		try {
			while ((read = is.read(buffer)) != -1)
				os.write(buffer, 0, read);
		} catch (Exception e) {
			// parses what was read
		}
		// Whatever arrived before a read error is kept and parsed.
		body = os.toByteArray();
		super.parse(new ByteArrayInputStream(body));
	}

	/**
	 * ResponseParser applies the cache and item tags to the DiskCache while it parses.
	 */
	public void process() {
		if (body != null)
			new ResponseParser().parse(new ByteArrayInputStream(body));
	}
}
