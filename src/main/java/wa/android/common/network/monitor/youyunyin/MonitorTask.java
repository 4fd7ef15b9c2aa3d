/*
 * Runs one background thread with its own Looper. The thread turns monitoring data into a JSON
 * payload and posts it through the request controller. getInstance creates and starts the thread
 * on first use, then blocks on a latch until run() has built the Handler, so a caller that gets
 * the task can post to mHandler at once. Callers send a Message whose what is 0 and whose obj is a
 * Map<String, String>. The handler copies the map into a fresh YouyunyinConfiguration tree and
 * hands it, wrapped in a one-element JSONArray, to the controller together with the map's "url".
 */
package wa.android.common.network.monitor.youyunyin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonitorTask extends Thread {

	private static MonitorTask sInstance;

	private YouyunyinRequestContoller mContoller;

	public Handler mHandler;

	/**
	 * Counted down once in run(), right after mHandler is assigned; getInstance waits on it so it
	 * never returns a task whose handler is still null.
	 */
	private final CountDownLatch mHandlerReady = new CountDownLatch(1);

	public MonitorTask(Context context) {
		mContoller = YouyunyinRequestContoller.getInstance(context);
	}

	public static MonitorTask getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new MonitorTask(context);
			sInstance.start();
		}
		MonitorTask task = sInstance;
		// Interrupts do not end the wait; the loop keeps awaiting and then restores the interrupt
		// flag, so the caller can still see that it was interrupted.
		boolean interrupted = false;
		while (true) {
			try {
				task.mHandlerReady.await();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		return task;
	}

	@Override
	public void run() {
		// Must come before creating the Handler, which binds to this thread's Looper.
		Looper.prepare();
		// mHandler stays null until run() reaches this line; getInstance() waits until it is set.
		mHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// The map must hold tid, cappid, srid, pt, deviceInfo, request, response,
					// begin, end, interval, nc, ma, jlongitude, wlatitude, busiid and url; missing
					// entries are put as null and drop the key.
					Map<String, String> reqMap = (Map<String, String>) msg.obj;
					YouyunyinConfiguration config = new YouyunyinConfiguration();
					try {
						JSONObject headerMap = new JSONObject();
						headerMap.put("tid", reqMap.get("tid"));
						headerMap.put("appid", reqMap.get("cappid"));
						headerMap.put("srid", reqMap.get("srid"));
						headerMap.put("pt", reqMap.get("pt"));
						// Header goes on the root object, beside the "content" array that holds
						// the item filled below.
						JSONObject monitorMap = config.getConfig();
						monitorMap.put("header", headerMap);

						// 设置context节点
						JSONObject contextMap = (JSONObject) config
								.getContentConfig().get("context");
						// deviceInfo is a JSON string; a missing key makes getString throw, which
						// skips every later step of this block.
						JSONObject jsonDeviceInfo = new JSONObject(reqMap.get("deviceInfo"));
						contextMap.put("appkey", jsonDeviceInfo.getString("appid"));
						contextMap.put("appv", jsonDeviceInfo.getString("appversion"));
						contextMap.put("os", jsonDeviceInfo.getString("os"));
						contextMap.put("osv", jsonDeviceInfo.getString("osversion"));
						contextMap.put("username", reqMap.get("username"));
						contextMap.put("usercode", reqMap.get("usercode"));

						// 设置request和response信息
						JSONObject busMap = (JSONObject) config
								.getContentConfig().get("business");
						JSONObject jsonRequest = new JSONObject(reqMap.get("request"));
						JSONObject jsonResponse = new JSONObject(reqMap.get("response"));
						busMap.put("request", jsonRequest);
						busMap.put("response", jsonResponse);

						// 设置时间
						JSONObject timeMap = (JSONObject) config
								.getContentConfig().get("time");
						SimpleDateFormat sDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						// begin and end are epoch-millisecond strings, formatted in the device's
						// default time zone; a null or non-numeric value throws
						// NumberFormatException.
						String start = sDateFormat.format(new Date(Long
								.valueOf(reqMap.get("begin"))));
						String end = sDateFormat.format(new Date(Long
								.valueOf(reqMap.get("end"))));
						timeMap.put("start", start);
						timeMap.put("end", end);
						timeMap.put("app", reqMap.get("interval"));
						timeMap.put("nc", reqMap.get("nc"));
						timeMap.put("ma", reqMap.get("ma"));

						// 设置gps信息
						JSONObject gpsMap = (JSONObject) config
								.getContentConfig().get("gps");
						gpsMap.put("long", reqMap.get("jlongitude"));
						gpsMap.put("lat", reqMap.get("wlatitude"));

						// 设置busiid
						config.getContentConfig().put("busiid",
								reqMap.get("busiid"));

					} catch (Exception e) {
						// The config is still sent below even if it was only partly filled before
						// the failure.
						e.printStackTrace();
					}
					JSONArray dataArr = new JSONArray();
					dataArr.put(config.getConfig());
					mContoller.request(reqMap.get("url"), dataArr);
					break;
				default:
					break;
				}

				// Returning false lets the Handler's own handleMessage run as well.
				return false;
			}

		});
		mHandlerReady.countDown();
		// Blocks for the life of the thread, so messages are built and sent one at a time.
		Looper.loop();
	}

}
