/*
 * Adds nothing to SettingOption; it is the row kind that has no view of its own.
 */
package wa.android.common.activity;

/**
 * A plain settings row: icon and text, opening its trigger screen when tapped.
 */
public class SettingOptionNormal extends SettingOption {

	private static final long serialVersionUID = 1L;
}
