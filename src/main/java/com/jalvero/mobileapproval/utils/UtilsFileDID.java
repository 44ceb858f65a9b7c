/*
 * Stores a device id in a text file on external storage and reads it back. saveDIDtoFile writes
 * didHead followed by the id and replaces any earlier file. getDIDfromFile reads the whole file
 * through readTextFile and readTextInputStream, then strips the first didHead.
 */
package com.jalvero.mobileapproval.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class UtilsFileDID implements GTConstants {
	public static final String fileName = "wgsensoreat-log.txt";
	/**
	 * Prefix written before the id and removed on reading; replaceFirst treats it as a regular
	 * expression.
	 */
	public final static String didHead = "GFD61209";
	public static final String filePath = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator
			+ "backup_android" + File.separator + "ee";

	/**
	 * 是否存在DID文件
	 * 
	 * @return 是否存在DID文件
	 */
	public static boolean isDIDFileExists() {
		boolean isExist = false;
		File file = new File(filePath, fileName);
		if (file.exists() && file.isFile()) {
			isExist = true;
		}
		return isExist;
	}

	/**
	 * 读文件流
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static String readTextFile(File file) throws IOException {
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			return readTextInputStream(is);
		} finally {
			if (is != null)
				is.close();
		}
	}

	/**
	 * 将流写入string
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public static String readTextInputStream(InputStream is) throws IOException {
		StringBuffer strbuffer = new StringBuffer();
		String line;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(is));
			while ((line = reader.readLine()) != null) {
				// Line breaks are dropped, so a multi-line file comes back as one joined string.
				strbuffer.append(line);
			}
			return strbuffer.toString();
		} finally {
			if (reader != null)
				reader.close();
		}
	}

	/**
	 * 获得文件中DID
	 * 
	 * @return DID
	 */
	public static String getDIDfromFile() {
		String result = "";
		File file = new File(filePath, fileName);
		if (file.exists() && file.isFile()) {
			try {
				// A read error leaves result empty, as a missing file does, so callers get ""
				// rather than an exception.
				result = readTextFile(file);
			} catch (IOException e) {
			}
		} else {
			UtilsLog.e("UtilsFileDID", " 无DID文件=============");
		}

		UtilsLog.e("UtilsFileDID", " DID文件=============    " + result);
		return result.replaceFirst(didHead, "");
	}

	/**
	 * 将传入DID写入File
	 * 
	 * @param DID
	 */
	public static void saveDIDtoFile(String DID) {
		String data = didHead + DID;

		try {
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}

			file = new File(filePath, fileName);
			if (file.exists()) {
				// Deleting first makes the append-mode stream below start from an empty file, so
				// the write replaces the old content.
				file.delete();
				UtilsLog.e("UtilsFileDID", " DID文件 删除=============    ");
				file = new File(filePath, fileName);
			}

			UtilsLog.e("UtilsFileDID", " DID文件 写入=============    ");
			FileOutputStream fout = new FileOutputStream(file, true);
			OutputStreamWriter osw = new OutputStreamWriter(fout);
			osw.write(data);
			osw.flush();
			osw.close();
		} catch (IOException ioe) {
			// Write failures are only printed, and the caller gets no signal.
			ioe.printStackTrace();
		}
	}

}
