/*
 * Shows the title, a back button that closes the screen, the app name, and the version name read
 * from the package manager.
 */
package wa.android.common.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import wa.android.yonyoucrm.R;

/**
 * About: the app's name and version.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.common_title_crm_title)).setText(R.string.about);
		findViewById(R.id.common_title_crm_bkbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.about_name)).setText(R.string.app_name);
		String version;
		try {
			// Looking up this app's own package declares a checked exception; if it is thrown, the
			// version text is left empty.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.settings_version, version));
	}

	@Override
	public boolean isSystemActivity() {
		return true;
	}
}
