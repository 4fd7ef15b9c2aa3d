/*
 * Pairs a component id with its action list. Both fields are public, and Network.putReplies clears
 * and appends to actionList directly.
 */
package wa.android.common.network;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions a request sends to one server component, in the order they were added.
 */
public class WAReqComponentVO {

	public String componentid;

	public List<WAReqActionVO> actionList = new ArrayList<WAReqActionVO>();
}
