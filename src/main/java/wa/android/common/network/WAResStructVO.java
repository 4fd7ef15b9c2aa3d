/*
 * returnValue holds, in order, what Network.toJava made of each returnvalue item, and it is empty
 * when the entry has none.
 */
package wa.android.common.network;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of an action's response list. Each return value is a Map; inside it objects are
 * HashMaps, arrays ArrayLists and leaves Strings. The list is raw: a provider reading several
 * return values casts it to the list of maps it holds (MessageListProvider).
 */
public class WAResStructVO {

	@SuppressWarnings("rawtypes")
	public List returnValue = new ArrayList();
}
