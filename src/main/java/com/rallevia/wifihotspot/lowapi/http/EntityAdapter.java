package com.rallevia.wifihotspot.lowapi.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;

/**
 * Wraps an HttpEntity so its body can be read as a String.
 */
public class EntityAdapter {
	HttpEntity instanceEntity;

	public EntityAdapter(HttpEntity localEntity) {
		instanceEntity = localEntity;
	}

	public String toString() {
		return toString("utf-8");
	}

	/**
	 * Reads the body in 1024-byte chunks and closes its stream. Any failure returns what was read
	 * so far, and a null entity gives "".
	 */
	public String toString(String charSet) {
		byte[] buffer = new byte[1024];
		String strContent = "";
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		InputStream iStream = null;

		try {
			iStream = instanceEntity.getContent();
			while (true) {
				int iReadCount = iStream.read(buffer);
				if (iReadCount == -1) {
					break;
				}
				content.write(buffer, 0, iReadCount);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			// any other failure leaves the content read so far
		} finally {
			try {
				if (iStream != null)
					iStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			strContent = content.toString(charSet);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return strContent;
	}
}
