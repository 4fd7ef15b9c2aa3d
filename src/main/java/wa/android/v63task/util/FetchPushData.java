/*
 * Both the constructor and request() have empty bodies, so calling request() sends nothing and
 * returns at once, whatever context was passed in.
 */
package wa.android.v63task.util;

import android.content.Context;

/**
 * Run by ModuleCRM once login has succeeded, before the login replies are read, to fetch the push
 * data the user has not seen yet. Nothing in this tree says which server action that is or what
 * its reply holds, and no such action is known, so it fetches nothing remote: request() does
 * nothing.
 */
public class FetchPushData {

	/**
	 * The context is not stored.
	 */
	public FetchPushData(Context context) {
	}

	public void request() {
	}
}
