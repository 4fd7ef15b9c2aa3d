package wa.android.localstorage;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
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
		File[] folders = new File(context.getFilesDir(), FOLDER).listFiles();
		if (folders == null) {
			return drafts;
		}
		for (File folder : folders) {
			File[] items = folder.listFiles();
			if (items == null) {
				continue;
			}
			Arrays.sort(items, new Comparator<File>() {
				@Override
				public int compare(File a, File b) {
					return Long.compare(b.lastModified(), a.lastModified());
				}
			});
			List<DataItem> list = new ArrayList<DataItem>();
			for (File file : items) {
				String name = file.getName();
				if (!name.endsWith(ITEM)) {
					continue;
				}
				File data = new File(folder, name.substring(0, name.length() - ITEM.length()) + DATA);
				DataItem item = readItem(file);
				if (item != null && data.isFile()) {
					item.className = folder.getName();
					item.filePath = data.getAbsolutePath();
					list.add(item);
				}
			}
			if (!list.isEmpty()) {
				drafts.put(folder.getName(), list);
			}
		}
		return drafts;
	}

	/** Opens the draft's screen with the draft. */
	public static void sendData(Context context, DataItem item) {
		Intent intent = new Intent();
		intent.setClassName(context, item.getClassName());
		intent.putExtra(INTENT_PARMAS, item.getFilePath());
		intent.putExtra(INTENT_PARMAS_CALLBACKDATA, item);
		context.startActivity(intent);
	}

	private static DataItem readItem(File file) {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (DataItem) in.readObject();
		} catch (Exception e) {
			return null;
		}
	}
}
