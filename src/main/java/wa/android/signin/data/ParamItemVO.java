/*
 * Keeps the sign-in package name for the commonform ParamItem, adding nothing but its own
 * serialization version.
 */
package wa.android.signin.data;

import wa.android.libs.commonform.data.ParamItem;

/**
 * A parameter item {paramid, paramvalue} under its sign-in package name; the same thing as the
 * commonform ParamItem, whose reading it takes.
 */
public class ParamItemVO extends ParamItem {

	private static final long serialVersionUID = 1L;
}
