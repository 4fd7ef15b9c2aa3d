/*
 * Fills a PushFieldsActivity with values read from the opening intent. The name becomes the title,
 * then rows follow in this order: phone, longitude, latitude and elevation.
 */
package wa.android.Contacts.activity;

import android.os.Bundle;

import wa.android.libs.commonform.data.GpsInfoVO;
import wa.android.libs.commonform.data.Location;
import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.activity.PushFieldsActivity;

/**
 * Where a person is, as a push tells it (extras location, name, phone, userid, enventid, sendtype,
 * servicecode). A map needs the device's map engine, so the person's name is the title and the
 * phone and the position's longitude, latitude and elevation are shown as text.
 */
public class MPersonMapActivity extends PushFieldsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleText(getIntent().getStringExtra("name"));
		addRow(R.string.push_phone, getIntent().getStringExtra("phone"));
		Location location = (Location) getIntent().getSerializableExtra("location");
		// A missing location extra, or a location without GPS data, leaves only the phone row
		// instead of failing.
		GpsInfoVO gps = location == null ? null : location.getGpslocation();
		if (gps != null) {
			addRow(R.string.push_longitude, gps.getJlongitude());
			addRow(R.string.push_latitude, gps.getWlatitude());
			addRow(R.string.push_elevation, gps.getHelevation());
		}
	}
}
