package com.lanritor.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.MediaColumns;
import android.widget.Toast;

import com.lanritor.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Files on external storage: the timer files ("|"-separated fields in one line), report folders.
 */
public class FileUtil {

	/** Whether external storage can be written; if not, says so in a toast. */
	public static boolean isSDCardOk(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		Toast.makeText(context, R.string.sdcard_not_ok, Toast.LENGTH_SHORT).show();
		return false;
	}

	/** Makes the folder (and its parents) if it is missing. */
	public static void createFile(String dirPath) {
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	/** Writes content (UTF-8) to the file at path, replacing it; the folder is made if missing. */
	public static void saveFile(String content, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		Writer out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			out.write(content);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(out);
		}
	}

	/** The file name in folder dir, or null if there is no such file. */
	public static File fileExist(String dir, String name) {
		File file = new File(dir, name);
		return file.isFile() ? file : null;
	}

	public static boolean isFileExist(String dir, String name) {
		return fileExist(dir, name) != null;
	}

	/** The files in the folder, or null if it is missing. */
	public static File[] getFiles(String dir) {
		return new File(dir).listFiles();
	}

	/** The file's text split on "|", or null if it cannot be read. */
	public static String[] getArrayStr(File file) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString().split("\\|");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/** Closes c if it is not null; a failure to close is only logged. */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The file path in the DATA column of a content uri (a gallery pick); null when no provider
	 * answers, no row matches or the provider has no such column.
	 */
	public static String queryDataPath(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaColumns.DATA },
				null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			int columnIndex = cursor.getColumnIndex(MediaColumns.DATA);
			return columnIndex >= 0 && cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
		} finally {
			cursor.close();
		}
	}

	public static void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}
}
