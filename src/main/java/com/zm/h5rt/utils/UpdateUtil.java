/*
 * Downloads one file over HTTP into a local folder and reports success as a boolean instead of
 * throwing.
 */
package com.zm.h5rt.utils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UpdateUtil {
	// HTTP GET url, 存为 dir + name; 保存成功返回true
	public static boolean download(String url, String dir, String name) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 returns false before a file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			// An existing file with the same name is overwritten.
			Files.copy(conn.getInputStream(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
