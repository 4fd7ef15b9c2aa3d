/*
 * Lets the user confirm or correct a location by hand. The fields start from the location the base
 * activity already holds, but only when that location is real. The next location update after
 * opening, or after the refresh button, overwrites them. The confirm button packs the edited text
 * into a GpsInfoVO for the caller.
 */
package wa.android.crm.customer.activity;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.content.Intent;

import wa.android.libs.commonform.data.GpsInfoVO;
import wa.android.libs.util.V631BaseActivity;
import wa.android.yonyoucrm.R;

/**
 * Picks the place a record is located at: shows the current fix (longitude, latitude, address),
 * which the user may refresh from the next fix or correct by hand, and returns RESULT_OK with
 * "location" (GpsInfoVO; an empty longitude when none is known).
 */
public class AttendMapActivity extends V631BaseActivity {

	private EditText longitudeView;

	private EditText latitudeView;

	private EditText addressView;

	private TextView stateView;

	/** Whether the next fix is shown (after opening and after "refresh"). */
	private boolean waitingFix = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attend_map);
		longitudeView = (EditText) findViewById(R.id.attendmap_longitude);
		latitudeView = (EditText) findViewById(R.id.attendmap_latitude);
		addressView = (EditText) findViewById(R.id.attendmap_address);
		stateView = (TextView) findViewById(R.id.attendmap_state);
		GpsInfoVO current = getGpsInfo();
		if (current != null && hasFix(current)) {
			show(current);
		}
		findViewById(R.id.attendmap_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.attendmap_relocate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only re-arms the flag; the fields change when setLocation next runs.
				waitingFix = true;
				stateView.setText(R.string.cfb_map_locating);
			}
		});
		findViewById(R.id.attendmap_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GpsInfoVO location = new GpsInfoVO();
				location.setJlongitude(longitudeView.getText().toString().trim());
				location.setWlatitude(latitudeView.getText().toString().trim());
				// Elevation can't be edited here: it comes from the base's current location, or
				// "0.0" when there is none.
				location.setHelevation(getGpsInfo() == null || getGpsInfo().getHelevation() == null ? "0.0"
						: getGpsInfo().getHelevation());
				location.setAddress(addressView.getText().toString().trim());
				// A location without latitude is reported as none by blanking the longitude, which
				// is what CustomerNewFormActivity tests; e.g. latitude "" with longitude "120.1"
				// returns longitude "".
				if (TextUtils.isEmpty(location.getWlatitude())) {
					location.setJlongitude("");
				}
				Intent data = new Intent();
				data.putExtra("location", location);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/** A fix other than the 0.0/0.0 placeholder the app starts with. */
	private static boolean hasFix(GpsInfoVO gps) {
		// An empty longitude, "0.0" or "0" counts as no location; the latitude is not looked at.
		return !TextUtils.isEmpty(gps.getJlongitude()) && !"0.0".equals(gps.getJlongitude())
				&& !"0".equals(gps.getJlongitude());
	}

	private void show(GpsInfoVO gps) {
		longitudeView.setText(gps.getJlongitude());
		latitudeView.setText(gps.getWlatitude());
		// An empty address keeps whatever the address field already holds, including a hand edit.
		if (!TextUtils.isEmpty(gps.getAddress())) {
			addressView.setText(gps.getAddress());
		}
		stateView.setText("");
	}

	@Override
	protected void setLocation(Location loc) {
		super.setLocation(loc);
		// The base takes the update first, so the location shown is read after it has the new
		// values.
		if (waitingFix) {
			waitingFix = false;
			show(getGpsInfo());
		}
	}
}
