/*
 * Holds one process-wide Volley RequestQueue and uses it to POST monitoring payloads. request logs
 * the outgoing array, builds a POST whose body is that array, and queues it. Its listeners only
 * log the reply or the error, so callers get no result back. The nested request type wraps the
 * response body in brackets before parsing it.
 */
package wa.android.common.network.monitor.youyunyin;

import android.content.Context;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

class YouyunyinRequestContoller {

	private static YouyunyinRequestContoller sInstance;
	private static final String TAG = "YouRequestContoller";
	private RequestQueue mQueue;

	private YouyunyinRequestContoller(Context context) {
		// Volley.newRequestQueue creates the queue and starts its worker threads.
		mQueue = Volley.newRequestQueue(context);
	}
	
	public static YouyunyinRequestContoller getInstance(Context context) {
		// The queue is created lazily on the first call, using that call's Context; later Contexts
		// are ignored.
		if (sInstance == null) {
			sInstance = new YouyunyinRequestContoller(context);
		}
		return sInstance;
	}

	public void request(String url, JSONArray data) {
		Log.d(TAG, "数据请求:" + data.toString());
		// Volley runs these listeners on the main thread by default; nothing is retried on error.
		Youyunyinrequest req = new Youyunyinrequest(Request.Method.POST, url, data, new Response.Listener<JSONArray>() {
			
			@Override
			public void onResponse(JSONArray response) {
				Log.d(TAG, response.toString());
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, error.toString());
			}
		});
		mQueue.add(req);
	}

	 private class Youyunyinrequest extends JsonArrayRequest{
	        Youyunyinrequest(int method, String url, JSONArray jsonRequest,
	                         Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
	            super(method, url, jsonRequest, listener, errorListener);
	        }
	        @Override
	        protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
	            JSONArray jsonObject = null;
	            try {
	                // Uses the charset from the Content-Type header, falling back to utf-8.
	                String str = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
	                // Wrapping lets a single object parse as an array; for example, a body of
	                // {"a":1} becomes [{"a":1}], while a body of [1] becomes [[1]].
	                jsonObject = new JSONArray("[" + str + "]");
	            } catch (UnsupportedEncodingException e) {
	                return Response.error(new ParseError(e));
	            } catch (JSONException je) {
	                return Response.error(new ParseError(je));
	            }
	            return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
	        }
	    }
}
