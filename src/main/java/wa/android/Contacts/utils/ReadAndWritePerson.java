/*
 * Reads and writes lists of PersonVO with Gson in one private preferences file, one JSON array per
 * key. setPerson overwrites the whole list, so callers read the list, change it and write it back.
 */
package wa.android.Contacts.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import wa.android.Contacts.data.PersonVO;

/**
 * Keeps a list of people (such as the recently viewed ones) under a key in the app's private
 * preferences file "contacts_persons", as JSON.
 */
public class ReadAndWritePerson {

	private static final String FILE = "contacts_persons";

	/** The people saved under key, in their order; empty when none were saved or they can't be read. */
	public static List<PersonVO> getPerson(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		String json = prefs.getString(key, null);
		List<PersonVO> list = null;
		if (json != null) {
			try {
				// Malformed JSON throws a Gson runtime exception, which is caught so that a
				// damaged entry reads as empty; a stored JSON null also ends as empty.
				list = new Gson().fromJson(json, new TypeToken<ArrayList<PersonVO>>() {
				}.getType());
			} catch (RuntimeException e) {
				list = null;
			}
		}
		return list == null ? new ArrayList<PersonVO>() : list;
	}

	/** Replaces the people saved under key. */
	public static void setPerson(Context context, List<PersonVO> list, String key) {
		SharedPreferences prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
		// commit writes synchronously before returning, so a getPerson called right after sees the
		// new list.
		prefs.edit().putString(key, new Gson().toJson(list)).commit();
	}
}
