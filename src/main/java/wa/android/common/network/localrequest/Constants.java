/*
 * Holds only the names of two preference keys, each spelled the same as its constant.
 */
package wa.android.common.network.localrequest;

/**
 * Preference keys for what the pre-login reply says about locally cached data and contacts.
 */
public class Constants {

	public static final String CacheDataVersion = "CacheDataVersion";

	public static final String IsMAContact = "IsMAContact";
}
