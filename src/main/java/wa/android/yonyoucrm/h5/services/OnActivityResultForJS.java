/*
 * Callback contract that lets a service receive the result Intent of a screen it launched.
 */
package wa.android.yonyoucrm.h5.services;

import android.content.Intent;

/**
 * Told the result of a screen a service started for its page (registered with the page's host by
 * request code).
 */
public interface OnActivityResultForJS {

	void onActivityResult(Intent data);
}
