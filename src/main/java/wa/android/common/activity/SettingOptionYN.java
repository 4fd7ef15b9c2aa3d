/*
 * Defines the callback an on/off row calls with its state after a tap, where true means on.
 */
package wa.android.common.activity;

/**
 * A settings row that is switched on or off.
 */
public abstract class SettingOptionYN extends SettingOptionView {

	private static final long serialVersionUID = 1L;

	public interface SettingOptionYNListener {
		void onSettingOptionChanged(boolean flag);
	}
}
