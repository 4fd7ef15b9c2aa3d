package wa.android.common.network;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of an action's response list. Each return value is a Map; inside it objects are
 * HashMaps, arrays ArrayLists and leaves Strings.
 */
public class WAResStructVO {

	public List<Object> returnValue = new ArrayList<Object>();
}
