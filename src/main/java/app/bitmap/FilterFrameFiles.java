/*
 * Maps Filter and Frame models to files in the app's internal files directory. The download
 * methods hand each model's file name and path with the callback to ImageFileUtils.downloadFile.
 * The checks and getFramePath look for a file of that same name directly under getFilesDir(). It
 * also makes directories there and names temporary PNG files.
 */
package app.bitmap;

import android.app.Activity;
import android.content.Context;

import com.elrelin.mirrorphotoeditor.model.Filter;
import com.elrelin.mirrorphotoeditor.model.Frame;

import java.io.File;

import app.callback.DownloadCallback;

import app.data2.ImageFileUtils;

public class FilterFrameFiles {

	public static void downloadFilter(Activity activity, Filter filter, DownloadCallback downloadCallback) {
		ImageFileUtils.downloadFile(activity, filter.getNameBitmap(), filter.getPath(), downloadCallback);
	}

	public static void downloadFrame(Activity activity, Frame frame, DownloadCallback downloadCallback) {
		ImageFileUtils.downloadFile(activity, frame.getNameFrame(), frame.getPathFrame(), downloadCallback);
	}

	public static boolean isFilterDownloaded(Context context, Filter filter) {
		File filterFile = new File(context.getFilesDir(), filter.getNameBitmap());
		return filterFile.exists();
	}

	public static boolean isFrameDownloaded(Context context, Frame frame) {
		File frameFile = new File(context.getFilesDir(), frame.getNameFrame());
		return frameFile.exists();
	}

	/**
	 * A null context gives null. The result of mkdirs is not checked, so the returned File can
	 * name a directory that was not made.
	 */
	public static File getOrCreateDir(Context context, String path) {
		if (context != null) {
			File directory = new File(context.getFilesDir(), path);
			if (!directory.exists()) {
				directory.mkdirs();
			}
			return directory;
		}
		return null;
	}

	/**
	 * The path is built whether or not the frame file exists; isFrameDownloaded tells which.
	 */
	public static String getFramePath(Context context, Frame frame) {
		File frameFile = new File(context.getFilesDir(), frame.getNameFrame());
		return frameFile.getAbsolutePath();
	}

	public static File createTempImageFile(Context context) {
		// Create an image file name
		File directory = new File(context.getFilesDir(), "tmp");
		if (!directory.exists()) {
			directory.mkdirs();
		}
		// Only a File object is returned, and nothing is created on disk. Two calls in the same
		// millisecond get the same name.
		return new File(directory, System.currentTimeMillis() + ".png");
	}
}
