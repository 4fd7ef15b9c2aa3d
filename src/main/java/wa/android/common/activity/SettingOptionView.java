/*
 * Rows of this kind supply their own View through getView, inflated with the given context.
 */
package wa.android.common.activity;

import android.content.Context;
import android.view.View;

/**
 * A settings row that makes its own view.
 */
public abstract class SettingOptionView extends SettingOption {

	private static final long serialVersionUID = 1L;

	public abstract View getView(Context context);
}
