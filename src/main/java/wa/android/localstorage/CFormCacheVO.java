/*
 * A serializable holder that LocalStorageUtil writes to a .data file and reads back when the draft
 * reopens. Every field it holds must itself be serializable; otherwise the write fails and the
 * draft is not kept.
 */
package wa.android.localstorage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.ParamItem;
import wa.android.libs.commonform.data.TemplateComponentVO;

/**
 * A record form (new or edited record of an object type) kept as a draft: the form's values and
 * template as in {@link StorageVO}, plus the actions that loaded it, its title, the record and its
 * company name, and extra items (e.g. the picked tree-refer ids).
 */
public class CFormCacheVO extends StorageVO {

	/**
	 * Changing this makes drafts already on the device unreadable, because deserializing them
	 * fails.
	 */
	private static final long serialVersionUID = 1L;

	private TemplateComponentVO templateComponentVO;

	private String formtype;

	private boolean related;

	private boolean edited;

	private String objectid;

	private String titlestr;

	private String corpName;

	/**
	 * Items stay in insertion order with at most one per id, as long as they are added through
	 * addParamItem.
	 */
	private final ArrayList<ParamItem> paramItems = new ArrayList<ParamItem>();

	public TemplateComponentVO getTemplateComponentVO() {
		return templateComponentVO;
	}

	public void setTemplateComponentVO(TemplateComponentVO templateComponentVO) {
		this.templateComponentVO = templateComponentVO;
	}

	public void setFormtype(String formtype) {
		this.formtype = formtype;
	}

	public void setRelated(boolean related) {
		this.related = related;
	}

	/** Whether the draft edits an existing record. */
	public boolean isEdited() {
		return edited;
	}

	public void setEdited(boolean edited) {
		this.edited = edited;
		// Mirrors the flag into StorageVO's isedit so both agree; setting the field alone would
		// leave them apart.
		setIsedit(edited);
	}

	public String getObjectid() {
		return objectid;
	}

	public void setObjectid(String objectid) {
		this.objectid = objectid;
	}

	public String getTitlestr() {
		return titlestr;
	}

	public void setTitlestr(String titlestr) {
		this.titlestr = titlestr;
	}

	public String getCorpName() {
		return corpName;
	}

	public void setCorpName(String corpName) {
		this.corpName = corpName;
	}

	public List<Map<String, Object>> getHeadData() {
		return headData;
	}

	public void setHeadData(List<Map<String, Object>> headData) {
		this.headData = headData;
	}

	public List<Map<String, Object>> getBodyData() {
		return bodyData;
	}

	public void setBodyData(List<Map<String, Object>> bodyData) {
		this.bodyData = bodyData;
	}

	/** Adds an item, replacing one with the same id. */
	public void addParamItem(ParamItem item) {
		ParamItem old = getParamItemById(item.getId());
		if (old != null) {
			paramItems.remove(old);
		}
		paramItems.add(item);
	}

	/** The item with the id, or null. */
	public ParamItem getParamItemById(String id) {
		for (ParamItem item : paramItems) {
			// A null id matches an item whose id is null.
			if (id == null ? item.getId() == null : id.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}
}
