/*
 * Collects the error messages and flag messages found in a reply, in two lists that start empty.
 */
package wa.android.libs.commonform.data;

import java.util.ArrayList;
import java.util.List;

/**
 * What the server said went wrong in a reply: the messages of failed actions (flag below 0) and
 * those of actions with flag 1, which a screen shows as they are.
 */
public class ExceptionEncapsulationVO {

	/**
	 * The list is final and only handed out by its getter, so messages are added through
	 * getMessageList().add.
	 */
	private final List<String> messageList = new ArrayList<String>();

	private final List<String> flagmessageList = new ArrayList<String>();

	public List<String> getMessageList() {
		return messageList;
	}

	public List<String> getFlagmessageList() {
		return flagmessageList;
	}
}
