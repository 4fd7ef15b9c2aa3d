/*
 * Fills the two fields from the saved server address and port. On save it checks both values,
 * writes both preferences and closes. Invalid input shows a message and leaves the screen open
 * with nothing written.
 */
package wa.android.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import wa.android.common.utils.PreferencesUtil;
import wa.android.yonyoucrm.R;

/**
 * The connection setting: the server's address and port, kept in SERVER_IP and SERVER_PORT.
 */
public class SetConnectionActivity extends BaseActivity {

	private EditText ip;

	private EditText port;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setconnection);
		ip = (EditText) findViewById(R.id.connection_ip);
		port = (EditText) findViewById(R.id.connection_port);
		ip.setText(PreferencesUtil.readPreference(this, "SERVER_IP"));
		port.setText(PreferencesUtil.readPreference(this, "SERVER_PORT"));
		findViewById(R.id.connection_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String address = ip.getText().toString().trim();
		String number = port.getText().toString().trim();
		// Both values are trimmed first. The port must be one to five digits, so "8080" passes
		// while "", "80a" and "123456" fail.
		if (address.equals("") || !number.matches("\\d{1,5}")) {
			toastMsg(R.string.connection_invalid);
			return;
		}
		PreferencesUtil.writePreference(this, "SERVER_IP", address);
		PreferencesUtil.writePreference(this, "SERVER_PORT", number);
		finish();
	}
}
