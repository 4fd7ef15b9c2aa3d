/*
 * Runs the scan in stages over CameraInterface's singleton. onResume asks it to open the camera,
 * and the preview needs both an open camera and a live surface, so it starts from whichever of
 * cameraHasOpened and surfaceCreated comes second. The shutter calls doTakePicture,
 * CameraInterface answers through taked on its own thread, and the saved path is handled on the UI
 * thread. Recognition then runs in an AsyncTask, and its outcome becomes the activity result.
 * mCurrentOrientation is static and updated by the orientation listener while that listener is
 * enabled.
 */
package wa.android.libs.cardscan;

import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.pelrofen.BCR_Service_SDK.BCR_Service;
import com.pelrofen.BCR_Service_SDK.BCR_Service.CardItem;
import com.pelrofen.BCR_Service_SDK.BCR_Service.ResultCard;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.utils.PreferencesUtil;
import wa.android.libs.commonform.R;

/**
 * Business-card scan: shows the camera preview, takes the picture and has it recognized. A form
 * (extra "isGenerateForm" false) gets RESULT_OK with "data", a {@link ParcelableMap} of the fields
 * found (keys of {@link CardItemDef}), or result code 2 when nothing was recognized; otherwise the
 * picture goes to {@link PersonActivity}, which shows the fields.
 */
public class CameraActivity extends BaseActivity implements CameraInterface.CamOpenOverCallback,
		SurfaceHolder.Callback {

	/** Result code: the card could not be recognized. */
	public static final int RESULT_FAILED = 2;

	/** The screen's rotation in degrees (0, 90, 180, 270); the picture is turned by it. */
	public static int mCurrentOrientation = 0;

	/**
	 * Only used to get holder; the preview itself is driven through holder.
	 */
	private SurfaceView surfaceView;

	private SurfaceHolder holder;

	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; cameraHasOpened starts the preview
	 * only while this is true.
	 */
	private boolean surfaceReady;

	/**
	 * Set by cameraHasOpened and cleared in onPause, so that onResume opens the camera again and
	 * surface callbacks skip a closed camera.
	 */
	private boolean cameraOpen;

	/** Set while the preview restarts for a surface that changed size. */
	private boolean resizing;

	/**
	 * Read once from the intent and never changed; it chooses between PersonActivity and in-place
	 * recognition in pictureTaken.
	 */
	private boolean isGenerateForm;

	/**
	 * Set before doTakePicture and cleared in pictureTaken, so extra shutter taps between the two
	 * are ignored.
	 */
	private boolean taking;

	private OrientationEventListener orientationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		isGenerateForm = getIntent().getBooleanExtra("isGenerateForm", false);
		File dir = getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable, and the internal
		// files folder is used instead.
		FileUtil.setFolder(new File(dir != null ? dir : getFilesDir(), "cardscan"));
		surfaceView = (SurfaceView) findViewById(R.id.camera_preview);
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		findViewById(R.id.camera_take).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		findViewById(R.id.camera_light).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CameraInterface camera = CameraInterface.getInstance();
				// The flash state lives in CameraInterface; the button's selected state only
				// mirrors it after the toggle.
				camera.setmIsOpenFlashlight(!camera.mIsOpenFlashlight);
				v.setSelected(camera.mIsOpenFlashlight);
			}
		});
		findViewById(R.id.camera_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		orientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				if (orientation != ORIENTATION_UNKNOWN) {
					// Rounds to the nearest quarter turn: 44 gives 0, 50 gives 90, 320 gives 360 %
					// 360 = 0.
					mCurrentOrientation = ((orientation + 45) / 90 * 90) % 360;
				}
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On a device without an orientation sensor, mCurrentOrientation keeps its last value.
		if (orientationListener.canDetectOrientation()) {
			orientationListener.enable();
		}
		openCamera();
	}

	@Override
	protected void onPause() {
		orientationListener.disable();
		// Stopping the camera here and clearing cameraOpen is what lets openCamera in the next
		// onResume open it again.
		CameraInterface.getInstance().doStopCamera();
		cameraOpen = false;
		super.onPause();
	}

	private void openCamera() {
		// Prevents a second open while the camera is already open.
		if (cameraOpen) {
			return;
		}
		try {
			// The answer comes later through cameraHasOpened; a failure to open ends the screen
			// with RESULT_FAILED.
			CameraInterface.getInstance().doOpenCamera(this);
		} catch (Exception e) {
			toastMsg(R.string.cfb_scan_no_camera);
			setResult(RESULT_FAILED);
			finish();
		}
	}

	/** Whether the preview is being restarted for a new surface size. */
	public boolean isResize() {
		return resizing;
	}

	@Override
	public void cameraHasOpened() {
		// This callback and surfaceCreated each start the preview only when the other condition
		// already holds, so the preview starts exactly once both are true.
		cameraOpen = true;
		if (surfaceReady) {
			startPreview(false);
		}
	}

	private void startPreview(boolean resize) {
		// isResize reports this flag while doStartPreview runs; the finally resets it, so it never
		// stays set after the call.
		resizing = resize;
		Point screen = new Point(getResources().getDisplayMetrics().widthPixels,
				getResources().getDisplayMetrics().heightPixels);
		try {
			// Passes the display's size in pixels along with the holder and this activity as the
			// callback.
			CameraInterface.getInstance().doStartPreview(holder, screen, this);
		} catch (RuntimeException e) {
			// A camera that refuses its parameters cannot scan.
			toastMsg(R.string.cfb_scan_no_camera);
			fail();
		} finally {
			resizing = false;
		}
	}

	@Override
	public void setH(int h) {
		// The preview's size is known: nothing on this screen depends on it beyond the preview itself.
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		surfaceReady = true;
		if (cameraOpen) {
			startPreview(false);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		// Only a preview that is already running is restarted; otherwise the preview still waits
		// for surfaceCreated or cameraHasOpened.
		if (cameraOpen && CameraInterface.isPreviewing()) {
			startPreview(true);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		// Keeps cameraHasOpened from starting a preview on a surface that no longer exists.
		surfaceReady = false;
	}

	private void takePicture() {
		// A tap while a picture is being taken, or before the camera has opened, does nothing.
		if (taking || !cameraOpen) {
			return;
		}
		if (!CameraInterface.isPreviewing()) {
			// The surface may not have reported itself yet: the preview starts now.
			startPreview(false);
		}
		// Checked again because startPreview may have failed; if it did, fail has already been
		// called and no picture is taken.
		if (CameraInterface.isPreviewing()) {
			taking = true;
			CameraInterface.getInstance().doTakePicture();
		}
	}

	/** The picture is saved (on the camera's worker thread). */
	@Override
	public void taked(final String path) {
		// taked arrives on the camera's worker thread, while starting activities,
		// AsyncTask.execute and finish belong on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pictureTaken(path);
			}
		});
	}

	private void pictureTaken(String path) {
		taking = false;
		// A picture that could not be saved ends the screen with RESULT_FAILED.
		if (path == null) {
			fail();
			return;
		}
		if (isGenerateForm) {
			Intent intent = new Intent(this, PersonActivity.class);
			intent.putExtra("path", path);
			startActivity(intent);
			finish();
			return;
		}
		new RecognizeTask().execute(path);
	}

	private void fail() {
		setResult(RESULT_FAILED);
		finish();
	}

	/** The fields of a recognized card under the keys the forms read. */
	static Map<String, String> toFields(List<CardItem> items) {
		// Example: items (0, "Li Lei"), (3, label "Mobile", "138") and (4, label "", "010") give
		// name "Li Lei", mobile "138" and tel "010".
		Map<String, String> map = new HashMap<String, String>();
		for (CardItem item : items) {
			String data = item.getData();
			// Empty or null data is skipped, so it never adds an empty piece to a joined value.
			if (data == null || data.length() == 0) {
				continue;
			}
			// Lowercasing lets "Mobile" and "FAX" match the English words; the Chinese words are
			// unaffected by it.
			String label = item.getLabel() == null ? "" : item.getLabel().toLowerCase();
			switch (item.getType()) {
			case 0:
				put(map, CardItemDef.CARDSCAN_NAME, data);
				break;
			case 1:
			case 2:
				// Given and family name make the name when the card has no full name.
				if (!map.containsKey(CardItemDef.CARDSCAN_NAME)) {
					// Example: given name "Lei" and family name "Li" with no full name give
					// NICKNAME "Lei,Li" in card order, which becomes NAME below. A full name that
					// appears after them still wins, because it is written under NAME directly.
					put(map, CardItemDef.CARDSCAN_NICKNAME, data);
				}
				break;
			case 3:
			case 4:
			case 5:
			case 6:
				// The label decides first; without a matching label, type 3 falls back to mobile,
				// type 5 to fax, and types 4 and 6 to tel.
				if (label.contains("手机") || label.contains("mobile") || label.contains("cell")) {
					put(map, CardItemDef.CARDSCAN_MOBILE, data);
				} else if (label.contains("传真") || label.contains("fax")) {
					put(map, CardItemDef.CARDSCAN_FAX, data);
				} else if (item.getType() == 3) {
					put(map, CardItemDef.CARDSCAN_MOBILE, data);
				} else if (item.getType() == 5) {
					put(map, CardItemDef.CARDSCAN_FAX, data);
				} else {
					put(map, CardItemDef.CARDSCAN_TEL, data);
				}
				break;
			case 7:
				put(map, CardItemDef.CARDSCAN_EMAIL, data);
				break;
			case 8:
				put(map, CardItemDef.CARDSCAN_WEB, data);
				break;
			case 9:
				put(map, CardItemDef.CARDSCAN_TITLE, data);
				break;
			case 10:
				put(map, CardItemDef.CARDSCAN_COMP, data);
				break;
			case 11:
				put(map, CardItemDef.CARDSCAN_ADDR, data);
				break;
			case 14:
				put(map, CardItemDef.CARDSCAN_IM, data);
				break;
			case 16:
				put(map, CardItemDef.CARDSCAN_DEPT, data);
				break;
			// Types 12, 13, 15, 17 and above, and any others, are dropped.
			default:
				break;
			}
		}
		// The nickname is only copied when no full name was found anywhere on the card.
		if (!map.containsKey(CardItemDef.CARDSCAN_NAME) && map.containsKey(CardItemDef.CARDSCAN_NICKNAME)) {
			map.put(CardItemDef.CARDSCAN_NAME, map.get(CardItemDef.CARDSCAN_NICKNAME));
		}
		return map;
	}

	/** The first value of a key stays; later ones of the same kind are added after a comma. */
	private static void put(Map<String, String> map, String key, String data) {
		String old = map.get(key);
		// Example: two mobiles "138" and "139" give "138,139".
		map.put(key, old == null ? data : old + "," + data);
	}

	/** Has the card recognized, signing in with the account the object list stored. */
	private class RecognizeTask extends AsyncTask<String, Integer, ResultCard> {

		@Override
		protected void onPreExecute() {
			// The dialog stays up until onPostExecute dismisses it.
			progress.setMessage(getString(R.string.cfb_scan_recognizing));
			progress.show();
		}

		@Override
		protected ResultCard doInBackground(String... params) {
			String user = PreferencesUtil.readPreference(CameraActivity.this, "camCardUserAndroid");
			String password = PreferencesUtil.readPreference(CameraActivity.this, "camCardKeyAndroid");
			// Runs off the UI thread, where the blocking recognition call is allowed; params[0] is
			// the saved picture's path.
			return BCR_Service.RecognizeCard(CameraActivity.this, user, password, "", params[0], 7, false);
		}

		@Override
		protected void onPostExecute(ResultCard result) {
			progress.dismiss();
			// A null result, a null item list and an empty item list all end as RESULT_FAILED.
			if (result == null || result.getCardItems() == null || result.getCardItems().isEmpty()) {
				fail();
				return;
			}
			Intent data = new Intent();
			// The fields are wrapped in a ParcelableMap so that the result Intent can carry them.
			data.putExtra("data", new ParcelableMap(toFields(result.getCardItems())));
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
