package wa.android.libs.commonform.dataprovider;

import android.os.Handler;
import android.os.Message;

import wa.android.common.activity.BaseActivity;
import wa.android.common.network.RequestListener;
import wa.android.common.network.WAReqActionVO;
import wa.android.common.network.WARequestVO;

/**
 * Base of the data providers: sends a request for a screen and reports to the screen's Handler.
 */
public abstract class WAVORequester implements RequestListener {

	protected BaseActivity context;

	protected Handler handler;

	protected int msgId;

	public WAVORequester(BaseActivity context, Handler handler, int msgId) {
		this.context = context;
		this.handler = handler;
		this.msgId = msgId;
	}

	public Message makeMessage(int what, Object obj) {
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
		msg.arg1 = code;
		handler.sendMessage(msg);
	}
}
