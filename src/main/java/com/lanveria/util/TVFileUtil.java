package com.lanveria.util;

import android.os.Environment;

import com.lanveria.made.AppActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the game. A relative name resolves under getWriteablePath().
 */
public class TVFileUtil {
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The game's own folder, on the SD card when there is one, with a trailing separator. */
	public static String getWriteablePath() {
		File dir = hasSDCard() ? AppActivity.mActivity.getExternalFilesDir(null) : AppActivity.mActivity.getFilesDir();
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	private static File getFile(String path) {
		File file = new File(path);
		return file.isAbsolute() ? file : new File(getWriteablePath(), path);
	}

	public static boolean isExists(String path) {
		return getFile(path).exists();
	}

	public static boolean isDirExists(String path) {
		return getFile(path).isDirectory();
	}

	public static boolean createDirectory(String path) {
		File dir = getFile(path);
		return dir.mkdirs() || dir.isDirectory();
	}

	/** The file's text, or "" when it cannot be read. */
	public static String readFile(String path) {
		try {
			InputStream in = new FileInputStream(getFile(path));
			byte[] data = new byte[(int) getFile(path).length()];
			int read = 0;
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
			in.close();
			return new String(data, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void saveFile(String path, String content) {
		try {
			File file = getFile(path);
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Copies srcDir with every folder in it into destDir; false when srcDir is not a folder or a copy fails. */
	public static boolean copyFolder(String srcDir, String destDir) {
		File src = getFile(srcDir);
		File dest = getFile(destDir);
		if (!src.isDirectory()) {
			return false;
		}
		dest.mkdirs();
		for (File child : src.listFiles()) {
			File target = new File(dest, child.getName());
			if (child.isDirectory()) {
				if (!copyFolder(child.getPath(), target.getPath())) {
					return false;
				}
			} else {
				try {
					InputStream in = new FileInputStream(child);
					OutputStream out = new FileOutputStream(target);
					byte[] buffer = new byte[8192];
					int length;
					while ((length = in.read(buffer)) > 0) {
						out.write(buffer, 0, length);
					}
					in.close();
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		return true;
	}

	/** Deletes dir and all it holds; false when it does not exist or is left behind. */
	public static boolean deleteFolder(String dir) {
		File file = getFile(dir);
		if (!file.exists()) {
			return false;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFolder(child.getPath());
			}
		}
		return file.delete();
	}

	public static long getSDTotalSize() {
		return Environment.getExternalStorageDirectory().getTotalSpace();
	}

	public static long getSDAvailableSize() {
		return Environment.getExternalStorageDirectory().getUsableSpace();
	}

	public static long getRomTotalSize() {
		return AppActivity.mActivity.getFilesDir().getTotalSpace();
	}

	public static long getRomAvailableSize() {
		return AppActivity.mActivity.getFilesDir().getUsableSpace();
	}
}
