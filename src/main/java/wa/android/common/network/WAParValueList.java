/*
 * Collects group items in order. WAParValueVO.toJSONValue turns the list into a JSON array and
 * converts each item by its type.
 */
package wa.android.common.network;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a parameter group: WAParValueVOs, lists or strings.
 */
public class WAParValueList {

	final List<Object> items = new ArrayList<Object>();

	public void addItem(Object item) {
		items.add(item);
	}

	public void addString(String value) {
		items.add(value);
	}
}
