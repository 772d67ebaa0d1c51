/*
 * Manages log files in a fixed folder under external storage. ensureLogDir checks that storage is
 * mounted and creates the folder. getLogFile builds on it to create a named file, and
 * getTodayLogFile names that file from the current time. appendLine reopens the file in append
 * mode for each line, readFileText reads a whole file back, and the two delete helpers work on the
 * storage root. Failures show up as Toasts, logged exceptions, or false or null returns; only
 * readFileText throws.
 */
package com.syvotec.woreply.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintWriter;

public final class LogFileUtil {

	/**
	 * The file lives in "brirodor" under external storage. It returns null and shows a Toast when
	 * the file cannot be created, so call it where a Toast can be shown.
	 */
	public static File getLogFile(Context ctxt, String logfileName) {

		// The result of ensureLogDir is not used; whether the file exists afterwards is what
		// decides success.
		LogFileUtil.ensureLogDir(ctxt);
		String sdPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String logPath = sdPath + "/" + "brirodor";
		File dir = new File(logPath);
		File logFile = new File(dir, logfileName);
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				Log.e("WoReply2", "",e);
			}
		}

		// Checked again because a failed createNewFile only logs its IOException and its boolean
		// result is not read, so existence is the real test.
		if (!logFile.exists()) {

			Toast.makeText(ctxt, "创建文件失败:" + logfileName, Toast.LENGTH_LONG).show();
			return null;
		} else {
			return logFile;
		}

	}

	public static String readFileText(String fileFullName) throws IOException {
		StringBuffer sb = new StringBuffer();
		LineNumberReader rdr = null;
		try {
			rdr = new LineNumberReader(new FileReader(fileFullName));
			String line = null;
			while ((line = rdr.readLine()) != null) {
				// Every line is re-terminated with CRLF whatever the file used, so a non-empty
				// result always ends in CRLF and an empty file gives an empty string.
				sb.append(line + "\r\n");
			}
			return sb.toString();
		} finally {
			if (rdr != null) {
				rdr.close();
			}
		}

	}

	/**
	 * The name is resolved against the external storage root, not the "brirodor" log folder.
	 */
	public static void deleteFile(String fileFullName) {
		String sdPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String logPath = sdPath + "/";
		File dir = new File(logPath);
		String filePath = dir + "/" + fileFullName;

		File logFile = new File(filePath);
		logFile.delete();

	}
	public static void deleteFilesByPrefixSuffix(final String prefix,final String suffix){
		String sdPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String logPath = sdPath + "/";
		File dir = new File(logPath);
		File[] fls=dir.listFiles(new FilenameFilter() {
			
			@Override
			public boolean accept(File dir, String filename) {
				// Both tests must pass; an empty prefix or suffix matches every name.
				if(filename.startsWith(prefix)&&filename.endsWith(suffix)){
					return true;
				}
				return false;
			}
		});
		// listFiles returns null when the directory cannot be read, and then nothing is deleted.
		if(fls!=null){
			for(File fl:fls){
				fl.delete();
			}
		}
		
	}

	public static boolean ensureLogDir(Context ctxt) {
		boolean ret = false;
		String sdStatus = Environment.getExternalStorageState();
		// Any state other than mounted, read-only included, shows the Toast and returns false.
		if (!Environment.MEDIA_MOUNTED.equals(sdStatus)) {

			Toast.makeText(ctxt, "无SD卡写权限:" + sdStatus, Toast.LENGTH_LONG)
					.show();

			return ret;
		} else {

			String sdPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			String logPath = sdPath + "/" + "brirodor";
			File dir = new File(logPath);
			if (!dir.exists()) {
				boolean rzt = dir.mkdirs();
				if (!rzt)
					return ret;

			}

			return true;

		}
	}

	public static boolean appendLine(final Context ctxt, final File file,
			String line) {
		PrintWriter out = null;
		try {

			// FileWriter with true appends, and each call opens and closes its own writer, so
			// every line is flushed by the time the method returns.
			out = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
			out.println(line);
			out.close();
		} catch (IOException e) {
			Log.e("WoReply2", "",e);
			return false;
		}
		return true;
	}

	public static File getTodayLogFile(Context ctxt) {
		// Calls within the same formatted time value share one file name, so they append to the
		// same file.
		String logFileName = "brirodor_"
				+ TimeUtil.formatCompactTime(ctxt, System.currentTimeMillis()) + ".log";
		return getLogFile(ctxt, logFileName);
	}

}
