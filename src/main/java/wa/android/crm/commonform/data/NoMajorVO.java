/*
 * Holds one sub-list row read from a reply map: its id, its name, its shown items and its
 * configure items.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.ConfigureItem;

/**
 * One row of a record's sub list (a customer's action records, related records, sales or assist
 * orders): the record's id and name, its shown items and its configure items.
 */
public class NoMajorVO implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private List<Item> itemlist = new ArrayList<Item>();
	private List<ConfigureItem> configureItemList = new ArrayList<ConfigureItem>();

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<Item> getItemlist() {
		return itemlist;
	}

	public List<ConfigureItem> getConfigureItemList() {
		return configureItemList;
	}

	/** Keys id, name, item [{key, name, value}] and configureitem [{configurename, configurevalue}]. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setAttributes(Map map) {
		if (map == null) {
			// A null map leaves every field as it was, including the lists.
			return;
		}
		// id and name must be strings, or the cast throws.
		id = (String) map.get("id");
		name = (String) map.get("name");
		// Both lists are rebuilt on each read, so a missing "item" or "configureitem" key leaves
		// the matching list empty.
		itemlist = new ArrayList<Item>();
		List<Map> items = (List<Map>) map.get("item");
		if (items != null) {
			for (Map m : items) {
				Item item = new Item();
				item.setAttributes(m);
				itemlist.add(item);
			}
		}
		configureItemList = new ArrayList<ConfigureItem>();
		List<Map> configures = (List<Map>) map.get("configureitem");
		if (configures != null) {
			for (Map m : configures) {
				ConfigureItem c = new ConfigureItem();
				c.setAttributes(m);
				configureItemList.add(c);
			}
		}
	}
}
