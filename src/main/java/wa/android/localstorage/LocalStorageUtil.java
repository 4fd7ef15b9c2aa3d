/*
 * Saving serializes the payload and then its DataItem into the screen's folder. Listing walks the
 * folders, pairs each .item file with its .data file, and fills in the screen and path. sendData
 * then starts that screen, which reads the payload with ReadTxtFile and drops it with deleteVO.
 * Because listing goes by .item files, a draft appears only once both files are written.
 */
package wa.android.localstorage;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The drafts kept on the device ("本地暂存"): a request that could not be sent (CacheUti, reopened
 * by CacheRequestActivity) or a form kept for later (CacheUtils, reopened by the form's screen).
 *
 * Where they are: under the app's private files, folder "localstorage", one folder per screen that
 * opens the drafts, named by its full class name; in it each draft is two files with the same name,
 * NAME.data (the draft: the request's JSON string, or the form's serialized VO) and NAME.item (its
 * serialized {@link DataItem}: key and description rows). A draft kept again under the same key
 * replaces the old one. The screen is opened with the .data file's path ({@link #INTENT_PARMAS})
 * and the DataItem ({@link #INTENT_PARMAS_CALLBACKDATA}).
 */
public class LocalStorageUtil {

	public static final String INTENT_PARMAS = "localstorage_datapath";

	public static final String INTENT_PARMAS_CALLBACKDATA = "localstorage_dataitem";

	private static final String FOLDER = "localstorage";

	private static final String DATA = ".data";

	private static final String ITEM = ".item";

	/** The drafts, newest first, by the full class name of the screen that opens them. */
	public static Map<String, List<DataItem>> getDataFromCache(Context context) {
		Map<String, List<DataItem>> drafts = new HashMap<String, List<DataItem>>();
		// With no folder yet this is null, so a device with no drafts gets an empty map.
		File[] folders = new File(context.getFilesDir(), FOLDER).listFiles();
		if (folders == null) {
			return drafts;
		}
		for (File folder : folders) {
			File[] items = folder.listFiles();
			if (items == null) {
				continue;
			}
			// Sorted newest first by modification time. The .item file is written last, so its
			// time stands for the save time; drafts saved at 100 and 200 list as 200, then 100.
			Arrays.sort(items, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
			List<DataItem> list = new ArrayList<DataItem>();
			for (File file : items) {
				String name = file.getName();
				// Only .item files make entries, so a .data file without its .item is never
				// listed.
				if (!name.endsWith(ITEM)) {
					continue;
				}
				File data = new File(folder, name.substring(0, name.length() - ITEM.length()) + DATA);
				DataItem item = readItem(file);
				// An unreadable .item file or a missing .data file drops the draft from the list,
				// but its files stay on disk.
				if (item != null && data.isFile()) {
					item.className = folder.getName();
					item.filePath = data.getAbsolutePath();
					list.add(item);
				}
			}
			// Screens with no readable drafts get no map entry, so callers never see an empty
			// list.
			if (!list.isEmpty()) {
				drafts.put(folder.getName(), list);
			}
		}
		return drafts;
	}

	/** Opens the draft's screen with the draft. */
	public static void sendData(Context context, DataItem item) {
		Intent intent = new Intent();
		// The folder name is the class name, so the screen must still exist under that name in
		// this app. No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity.
		intent.setClassName(context, item.getClassName());
		intent.putExtra(INTENT_PARMAS, item.getFilePath());
		intent.putExtra(INTENT_PARMAS_CALLBACKDATA, item);
		context.startActivity(intent);
	}

	/**
	 * Keeps data (a Serializable: a request's JSON string, a form's VO) as a draft reopened by the
	 * screen cls, listed with the description rows descData. A draft kept under the same key
	 * replaces the old one; a null key makes a new draft each time. False if it could not be written.
	 */
	public static boolean saveData(Context context, Serializable data, List<String> descData, Class<?> cls,
			String key, int[] appVersion) {
		File folder = new File(new File(context.getFilesDir(), FOLDER), cls.getName());
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return false;
		}
		// A null key gets a fresh name "d<millis>_<nanos>", so each such save makes a new draft. A
		// real key maps to a fixed file name, so the same key always overwrites the same two
		// files.
		String name = key == null ? "d" + System.currentTimeMillis() + "_" + System.nanoTime() : fileName(key);
		// The rows are copied, so later changes to the caller's list do not reach the stored item.
		DataItem item = new DataItem(key == null ? name : key,
				descData == null ? new ArrayList<String>() : new ArrayList<String>(descData));
		File dataFile = new File(folder, name + DATA);
		File itemFile = new File(folder, name + ITEM);
		// The payload is written first. If the .item write then fails, the new payload is deleted,
		// so no half-saved draft is listed.
		if (!write(dataFile, data)) {
			return false;
		}
		if (!write(itemFile, item)) {
			dataFile.delete();
			return false;
		}
		return true;
	}

	/**
	 * Keeps a request that could not be sent (its JSON) for the screen cls to send later; version is
	 * the app's version.
	 */
	public static boolean saveDataWithActivity(Context context, int[] version, String json, List<String> descData,
			Class<?> cls) {
		// The null key makes every unsent request its own draft rather than replacing an earlier
		// one.
		return saveData(context, json, descData, cls, null, version);
	}

	/** The draft held in a .data file (what {@link #INTENT_PARMAS} names), or null if unreadable. */
	public static Object ReadTxtFile(Context context, File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		// Any failure, including a class that no longer matches the stored data, gives null.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	/** Drops a draft (both of its files); nothing when item is null. */
	public static boolean deleteVO(Context context, DataItem item) {
		if (item == null || item.getFilePath() == null) {
			return false;
		}
		File data = new File(item.getFilePath());
		String path = data.getAbsolutePath();
		// Expects the path to end in .data, as getDataFromCache sets it: ".../k.data" gives
		// ".../k.item".
		File itemFile = new File(path.substring(0, path.length() - DATA.length()) + ITEM);
		boolean deleted = data.delete();
		// Both deletes always run; the result is true when at least one file was removed.
		return itemFile.delete() || deleted;
	}

	/** A file name for a key: the key URL-encoded, so any key gives one safe, distinct name. */
	private static String fileName(String key) {
		try {
			// URL-encoding turns path characters into escapes, e.g. "a/b c" becomes "a%2Fb+c", so
			// a key cannot name a subfolder.
			String name = URLEncoder.encode(key, "UTF-8");
			return name.length() == 0 ? "_" : name;
		} catch (UnsupportedEncodingException e) {
			return Integer.toHexString(key.hashCode());
		}
	}

	private static boolean write(File file, Object value) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(value);
			return true;
		} catch (Exception e) {
			// A partly written file is removed on any failure, e.g. a value with a
			// non-serializable field.
			file.delete();
			return false;
		}
	}

	private static DataItem readItem(File file) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			// A file holding something other than a DataItem fails the cast and also gives null.
			return (DataItem) in.readObject();
		} catch (Exception e) {
			return null;
		}
	}
}
