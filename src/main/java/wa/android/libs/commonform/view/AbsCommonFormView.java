/*
 * Holds what every field shares: the template element, the group it sits in, its item key, caption
 * and formula flags. It also keeps a SubmitFomulaInterface, taken from the context when the
 * context implements it. Subclasses supply setDefaultValue and getValue, and the draft methods,
 * clearing and the shown text are built on those two. Without an element, a field counts as
 * editable, nullable and enabled, with length 0.
 */
package wa.android.libs.commonform.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import wa.android.crm.commonform.filed.AbsFieldValue;
import wa.android.crm.commonform.view.SubmitFomulaInterface;
import wa.android.libs.commonform.CommonFormGroupView;
import wa.android.libs.commonform.data.ElementDataVO;

/**
 * The base of every field of a template form: one element of the template (viewAttribute) in the
 * group that holds it, with its value, its default and the picker results it takes.
 */
public abstract class AbsCommonFormView extends LinearLayout {

	protected ElementDataVO viewAttribute;
	protected CommonFormGroupView groupView;
	protected Context context;
	protected LayoutInflater layoutInflater;
	/**
	 * The second constructor takes this from the element. With the mode constructor it stays null
	 * until setItemKey is called.
	 */
	protected String itemKey;
	protected String upid;
	protected String title;
	/** Whether a server formula reads this field (a change is sent to submitFomula). */
	protected boolean isFomulaItem;
	/** Whether a formula of the group computed on the device reads this field. */
	protected boolean isLocalCompute;
	protected SubmitFomulaInterface submitFomulaInterface;
	/**
	 * Only the mode constructor sets this; otherwise it stays 0.
	 */
	protected int mode;

	/** A field without a template element (mode 0 header, 1 body line). */
	public AbsCommonFormView(Context context, int mode) {
		super(context);
		this.mode = mode;
		init(context);
	}

	public AbsCommonFormView(Context context, ElementDataVO viewAttribute) {
		super(context);
		this.viewAttribute = viewAttribute;
		if (viewAttribute != null) {
			this.itemKey = viewAttribute.getItemKey();
		}
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		setOrientation(LinearLayout.VERTICAL);
		// A context that is not a SubmitFomulaInterface leaves this field null, so callers must
		// check it.
		if (context instanceof SubmitFomulaInterface) {
			submitFomulaInterface = (SubmitFomulaInterface) context;
		}
	}

	public String getItemKey() {
		return itemKey;
	}

	public void setItemKey(String itemKey) {
		this.itemKey = itemKey;
	}

	/** "1" in the header, "2n" in body line n (from 1). */
	public String getPosition() {
		// A field with no group counts as part of the header.
		if (groupView == null || groupView.isIsheaderGroupView()) {
			return "1";
		}
		// Line index 0 gives "21" and index 10 gives "211", because the number is appended to the
		// text "2", not added to it.
		return "2" + (groupView.getLineIndex() + 1);
	}

	public CommonFormGroupView getGroupView() {
		return groupView;
	}

	public void setGroupView(CommonFormGroupView groupView) {
		this.groupView = groupView;
	}

	public ElementDataVO getViewAttribute() {
		return viewAttribute;
	}

	public void setViewAttribute(ElementDataVO viewAttribute) {
		this.viewAttribute = viewAttribute;
	}

	/** Whether the template lets the field be edited. */
	public boolean isEdit() {
		// This comes from the template only. setEdited changes the element's enable flag, which
		// isFieldEnabled reads, and leaves this unchanged.
		return viewAttribute == null || viewAttribute.isEdit();
	}

	/** Whether the field may stay empty. */
	public boolean isCanNull() {
		return viewAttribute == null || viewAttribute.isCanNull();
	}

	/** The longest value in bytes (see ElementDataVO.getLength). */
	public int getLength() {
		return viewAttribute == null ? 0 : viewAttribute.getLength();
	}

	/** Moves the focus to v, so a text field being typed in gives up its value first. */
	public void getFocus(View v) {
		if (v == null) {
			return;
		}
		// The view is made focusable first, because requestFocus does nothing on a view that
		// cannot take focus.
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
	}

	/** The id of the refer value this field's value came from. */
	public void setUpid(String upid) {
		this.upid = upid;
	}

	/** Locks or unlocks the field (under what the template allows). */
	public void setEdited(boolean isEdit) {
		if (viewAttribute != null) {
			// The element keeps the state so isFieldEnabled can report it. Every child view, at
			// any depth, is then enabled or disabled to match.
			viewAttribute.setEnable(isEdit);
		}
		setChildrenEnabled(this, isEdit);
	}

	private static void setChildrenEnabled(ViewGroup group, boolean enabled) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			child.setEnabled(enabled);
			if (child instanceof ViewGroup) {
				setChildrenEnabled((ViewGroup) child, enabled);
			}
		}
	}

	/** Whether the field is unlocked now. */
	public boolean isFieldEnabled() {
		return viewAttribute == null || viewAttribute.isEnable();
	}

	/** The field's caption; subclasses show it and call this. */
	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isFomulaItem() {
		return isFomulaItem;
	}

	public void setFomulaItem(boolean isFomulaItem) {
		this.isFomulaItem = isFomulaItem;
	}

	public boolean isLocalCompute() {
		return isLocalCompute;
	}

	public void setLocalCompute(boolean isLocalCompute) {
		this.isLocalCompute = isLocalCompute;
	}

	/** Shows a value: defaultPk the id (refers, enums) and defaultString the text. */
	public abstract void setDefaultValue(String defaultPk, String defaultString);

	/** The field's value (an id for refers and enums). */
	public abstract AbsFieldValue getValue();

	/** Clears the field. */
	public void deleteRefer() {
		// Clearing goes through setDefaultValue, so each subclass decides what empty looks like.
		setDefaultValue("", "");
	}

	/** The field's state for a draft: itemkey, value and the text shown. */
	public HashMap getMapValue() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("itemkey", getItemKey());
		AbsFieldValue value = getValue();
		// A missing value is stored as "", never as null.
		map.put("value", value == null || value.getValue() == null ? "" : value.getValue());
		map.put("showvalue", getShowData());
		return map;
	}

	/** Restores a state from getMapValue. */
	public void setMapValue(Map map) {
		if (map == null) {
			return;
		}
		Object value = map.get("value");
		Object shown = map.get("showvalue");
		String v = value == null ? "" : value.toString();
		// A missing showvalue falls back to the value, so a map with only "value" shows the id as
		// its text.
		setDefaultValue(v, shown == null ? v : shown.toString());
	}

	/** Takes a picker's result (resultCode tells which picker answered). */
	public void processResultIntent(Intent data, int resultCode) {
	}

	/** The text the field shows. */
	public String getShowData() {
		AbsFieldValue value = getValue();
		// By default the shown text is the value itself. For a field whose value is an id,
		// getMapValue therefore stores the id as showvalue unless a subclass overrides this.
		return value == null || value.getValue() == null ? "" : value.getValue();
	}

	/** Redraws the field from its element. */
	public void refresh() {
	}
}
