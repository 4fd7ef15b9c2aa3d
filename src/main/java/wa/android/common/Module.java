/*
 * LoginActivity calls appendRequestVO on each module before it sends the login request, and calls
 * onLoginSuccessfully with that same request once the login action has succeeded. Both do nothing
 * unless a subclass overrides them.
 */
package wa.android.common;

import android.content.Context;

import wa.android.common.network.WARequestVO;

/**
 * A part of the app that joins the login: it adds its actions to the login request and, once
 * login has succeeded, reads their replies and opens its main screen.
 */
public abstract class Module {

	private final Class mainClazz;

	public Module(String name, Class mainClazz) {
		this.mainClazz = mainClazz;
	}

	public Class getMainClazz() {
		return mainClazz;
	}

	public void appendRequestVO(WARequestVO request) {
	}

	public void onLoginSuccessfully(WARequestVO request, Context context) {
	}
}
