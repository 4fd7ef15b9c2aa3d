/*
 * Carries a string map inside an Intent. writeToParcel writes the entry count and then each key
 * and value in turn, and CREATOR reads them back in that same order into a fresh map.
 */
package wa.android.libs.cardscan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * The fields a card scan recognized (keys of {@link CardItemDef}: name, comp, title, mobile, tel,
 * dept, addr, email, fax, web), in a form an Intent can carry.
 */
public class ParcelableMap implements Parcelable {

	private final HashMap<String, String> mMap;

	public ParcelableMap(Map<String, String> map) {
		// The map is copied, so later changes to the caller's map do not show here; null becomes
		// an empty map.
		mMap = map == null ? new HashMap<String, String>() : new HashMap<String, String>(map);
	}

	/**
	 * Returns the internal map itself, so changes made through it are what a later writeToParcel
	 * writes.
	 */
	public Map<String, String> getmMap() {
		return mMap;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mMap.size());
		for (Map.Entry<String, String> e : mMap.entrySet()) {
			dest.writeString(e.getKey());
			dest.writeString(e.getValue());
		}
	}

	public static final Creator<ParcelableMap> CREATOR = new Creator<ParcelableMap>() {
		@Override
		public ParcelableMap createFromParcel(Parcel source) {
			int size = source.readInt();
			HashMap<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < size; i++) {
				// Java evaluates arguments left to right, so the key is read before the value,
				// matching the order of writeToParcel.
				map.put(source.readString(), source.readString());
			}
			return new ParcelableMap(map);
		}

		@Override
		public ParcelableMap[] newArray(int size) {
			return new ParcelableMap[size];
		}
	};
}
