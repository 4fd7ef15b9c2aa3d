/*
 * Subclasses build one action and send it through request, which wraps it in a WARequestVO and
 * passes it to the activity. As the RequestListener, the subclass gets the reply in onRequested.
 * sendEachReply then walks the returned actions and sends one message per action, with a
 * ReplyReader supplying only the provider's own reading of a flag 0 reply. Every message is made
 * by makeMessage, so it targets the provider's handler and carries msgId in arg1.
 */
package wa.android.libs.commonform.dataprovider;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.RequestListener;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;
import wa.android.common.network.WAResActionVO;
import wa.android.libs.commonform.R;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;

/**
 * Base of the data providers: sends a request for a screen and reports to the screen's Handler.
 */
public abstract class WAVORequester implements RequestListener {

	protected BaseActivity context;

	protected Handler handler;

	/**
	 * makeMessage copies this into arg1 of every message; a transport failure overwrites it with
	 * the failure code.
	 */
	protected int msgId;

	public WAVORequester(BaseActivity context, Handler handler, int msgId) {
		this.context = context;
		this.handler = handler;
		this.msgId = msgId;
	}

	public Message makeMessage(int what, Object obj) {
		// obtainMessage takes a message from the pool, with this handler as its target.
		Message msg = handler.obtainMessage(what, obj);
		msg.arg1 = msgId;
		return msg;
	}

	public void request(String url, WARequestVO requestVO) {
		context.request(url, requestVO);
	}

	/** Sends one action of one component, told to listener. */
	public void request(String url, String componentId, WAReqActionVO action, RequestListener listener) {
		WARequestVO requestVO = new WARequestVO(listener);
		requestVO.addWAActionVO(componentId, action);
		request(url, requestVO);
	}

	/** A transport failure: -10 to the handler, with the failure code as arg1. */
	@Override
	public void onRequestFailed(int code) {
		Message msg = makeMessage(-10, null);
		// This overwrites the msgId in arg1, so the screen tells this case apart by what -10
		// alone.
		msg.arg1 = code;
		handler.sendMessage(msg);
	}

	/** What a provider reads from the first map an action with flag 0 returned. */
	protected interface ReplyReader {
		/** Puts what the screen reads into map and returns the what code to send it with. */
		int read(Map<?, ?> data, Map<String, Object> map) throws Exception;
	}

	/**
	 * Sends each action's reply on its own: with flag 0, the map reader fills, under the code it
	 * returns; else 5 with "flagexception" (the desc, or the action and "no data"); a reply that
	 * cannot be read, 4 with "exception" (the action and the failure).
	 */
	protected void sendEachReply(List<WAReqActionVO> actions, ReplyReader reader) {
		// 5 and 4 are the default codes for a refused reply and an unreadable one.
		sendEachReply(actions, reader, 5, 4);
	}

	/** As above, with the screen's own codes for a refused reply and an unreadable one. */
	protected void sendEachReply(List<WAReqActionVO> actions, ReplyReader reader, int flagCode, int partCode) {
		for (WAReqActionVO action : actions) {
			WAResActionVO resVO = action.resActionVO;
			Map<String, Object> map = new HashMap<String, Object>();
			// Only flag 0 is read here; unlike SaveProvider.readSave, flag 2 counts as a refusal.
			// An empty desc is sent as it is; only a null one is replaced.
			if (resVO == null || resVO.flag != 0) {
				ExceptionEncapsulationVO flagException = new ExceptionEncapsulationVO();
				flagException.getFlagmessageList().add(resVO == null || resVO.desc == null
						? action.getActiontype() + context.getString(R.string.noDataReturn) : resVO.desc);
				map.put("flagexception", flagException);
				handler.sendMessage(makeMessage(flagCode, map));
				// continue keeps one refused action from stopping the messages for the others.
				continue;
			}
			try {
				// If firstReturnValue gives null, the reader gets a null map; whatever it throws
				// then is caught below.
				int what = reader.read(BaseTempInitDataProvider.firstReturnValue(resVO), map);
				handler.sendMessage(makeMessage(what, map));
			} catch (Exception e) {
				ExceptionEncapsulationVO exception = new ExceptionEncapsulationVO();
				// An exception with no message shows as the action type followed by " null".
				exception.getMessageList().add(action.getActiontype() + " " + e.getMessage());
				map.put("exception", exception);
				handler.sendMessage(makeMessage(partCode, map));
			}
		}
	}
}
