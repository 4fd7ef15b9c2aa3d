/*
 * Builds a data-entry form from a template and keeps the form's view tree and line lists in step.
 * initContent resets all state and lays out one header group holding every header and header-bound
 * field. It then adds one group per stored body line and, when allowed, an add-line button.
 * initOneBodyLine, removeBodyLine and initContentBody add, drop or rebuild body lines, keeping
 * bodyGroupViewList, bodyLineList and each group's lineIndex aligned by position. Field views come
 * from the screen's creater or from ElementViewFactory. getSubmitData, getReferGroupList,
 * getValueByKeyandPosition and getStorageData only read the groups that initContent or
 * initContentBody built.
 */
package wa.android.libs.commonform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.common.utils.PreferencesUtil;
import wa.android.crm.commonform.activity.CommonFormActivity;
import wa.android.crm.commonform.data.ReferGroupListVO;
import wa.android.crm.commonform.filed.AbsFieldValue;
import wa.android.crm.commonform.filed.FieldValueCommon;
import wa.android.crm.commonform.view.CFTextEditView;
import wa.android.crm.commonform.view.refer.CFReferView;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.BodyLineVO;
import wa.android.libs.commonform.data.CFSaveDataVO;
import wa.android.libs.commonform.data.ElementDataVO;
import wa.android.libs.commonform.data.ElementGroupVO4Body;
import wa.android.libs.commonform.data.ElementGroupVO4Header;
import wa.android.libs.commonform.data.RelateFomula;
import wa.android.libs.commonform.data.TemplateVO;
import wa.android.libs.commonform.view.AbsCommonFormView;
import wa.android.libs.groupview.WAPanelView;
import wa.android.localstorage.StorageVO;
import wa.android.yonyoucrm.R;

/**
 * A template form: the header (one group holding every header group's fields under its caption,
 * then the header-bound fields), then one group per body line with an add-line button. It
 * checks required fields and collects the values to save, keeps drafts' values, and answers the
 * formula and filter look-ups by item key and position.
 */
public class CommonFormLayout extends WAPanelView {

	/** Whether the form has body lines (set by the screen). */
	public boolean ishavesub;
	/** Whether the screen added a delete button. */
	public boolean ishavedel;
	/** The header values of the last getSubmitData. */
	public List<AbsFieldValue> tmps = new ArrayList<AbsFieldValue>();

	private boolean edit;
	private TemplateVO templateVO;
	private ElementViewFactory factory;
	private CommonFormSpecialViewCreater creater;
	/**
	 * The single header group; it stays null until initContent runs with a non-null template.
	 */
	private CommonFormGroupView headerGroupView;
	private final List<CommonFormGroupView> headerGroupList = new ArrayList<CommonFormGroupView>();
	/**
	 * Body line groups in display order: entry i matches bodyLineList entry i and has lineIndex i.
	 */
	private final List<CommonFormGroupView> bodyGroupViewList = new ArrayList<CommonFormGroupView>();
	private List<BodyLineVO> headLineList = new ArrayList<BodyLineVO>();
	private List<BodyLineVO> bodyLineList = new ArrayList<BodyLineVO>();
	/**
	 * Extra header values, each with a unique key. setHeaderreferSaveItem replaces an entry by
	 * key, and getSubmitData adds one only when no field produced that key.
	 */
	private final List<AbsFieldValue> headerreferSaveItems = new ArrayList<AbsFieldValue>();
	/**
	 * When shown, the button is the last child, and its child index is where a tapped new line
	 * goes.
	 */
	private Button addLineButton;

	public CommonFormLayout(Context context) {
		super(context);
	}

	public CommonFormLayout(Context context, AttributeSet attrs) {
		super(context);
		// WAPanelView has no XML constructor: the id and padding the layout gives are applied here.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.id });
		// NO_ID is the fallback when the layout gives no id.
		setId(a.getResourceId(0, View.NO_ID));
		a.recycle();
	}

	/** Whether the form edits a saved record (not a new one). */
	public void setEdit(boolean edit) {
		this.edit = edit;
	}

	/** The screen's own views for some elements. */
	public void setCreater(CommonFormSpecialViewCreater creater) {
		this.creater = creater;
	}

	/** Builds the form of a template: header, existing body lines, add-line button. */
	public void initContent(TemplateVO templateVO, ElementViewFactory factory) {
		this.templateVO = templateVO;
		this.factory = factory;
		// Everything is cleared first, so calling initContent again for another template leaves no
		// old lines, groups or extra values behind.
		removeAllViews();
		headerGroupList.clear();
		bodyGroupViewList.clear();
		headLineList = new ArrayList<BodyLineVO>();
		bodyLineList = new ArrayList<BodyLineVO>();
		headerreferSaveItems.clear();
		addLineButton = null;
		if (templateVO == null) {
			// A null template leaves an empty form with every list empty.
			return;
		}

		// Every header group and the bound group share one view, each starting with its caption
		// when the name is non-empty. headerElements gathers their elements in the same order for
		// the head line and the tree-refer scan.
		CommonFormGroupView header = newGroup(true);
		List<ElementDataVO> headerElements = new ArrayList<ElementDataVO>();
		List<ElementGroupVO4Header> groups = templateVO.getHeaderList();
		if (groups != null) {
			for (ElementGroupVO4Header g : groups) {
				if (g == null) {
					continue;
				}
				if (g.getGroupname() != null && g.getGroupname().length() > 0) {
					header.addCaption(g.getGroupname());
				}
				addFields(header, g.getElements(), null);
				if (g.getElements() != null) {
					headerElements.addAll(g.getElements());
				}
			}
		}
		ElementGroupVO4Header bound = templateVO.getHeaderbound();
		if (bound != null && bound.getElements() != null && !bound.getElements().isEmpty()) {
			if (bound.getGroupname() != null && bound.getGroupname().length() > 0) {
				header.addCaption(bound.getGroupname());
			}
			addFields(header, bound.getElements(), null);
			headerElements.addAll(bound.getElements());
		}
		// This has to come after all header fields are added, because it flags the fields already
		// in the group.
		finishGroup(header);
		rememberTreeRefers(headerElements);
		headerGroupView = header;
		headerGroupList.add(header);
		addView(header, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The head line has no group name and holds every header element; it is the only entry of
		// headLineList.
		BodyLineVO headLine = new BodyLineVO(null, headerElements);
		headLineList.add(headLine);
		header.setLineVO(headLine);

		// Only the template's first body is used; later bodies are ignored throughout this class.
		ElementGroupVO4Body body = firstBody();
		if (body != null) {
			for (Map<String, Object> line : body.getBodyLines()) {
				// Passing getChildCount() appends each stored line after the header and the
				// earlier lines. Its values are set first, and then its device formulas run on
				// them.
				CommonFormGroupView g = initOneBodyLine(getChildCount());
				g.setValues(line);
				g.localFormulars();
			}
			// The button needs both the template's permission and, on a crm CommonFormActivity,
			// the activity's consent; in any other context the second check passes.
			if (templateVO.isAddBodyEnable() && canInitBodyLine()) {
				addAddLineButton(body);
			}
		}
	}

	/**
	 * The refer fields the template marks as trees go to the "TreeReferIds" preference (comma
	 * separated), which the refer fields read to open the tree picker; the form removes it when it
	 * closes.
	 */
	private void rememberTreeRefers(List<ElementDataVO> headerElements) {
		// Example: header keys a (tree) and b, plus body key c (tree), give "a,c".
		StringBuilder ids = new StringBuilder();
		List<ElementDataVO> all = new ArrayList<ElementDataVO>(headerElements);
		ElementGroupVO4Body body = firstBody();
		if (body != null && body.getElements() != null) {
			all.addAll(body.getElements());
		}
		for (ElementDataVO e : all) {
			if (e != null && e.isTreeRefer() && e.getItemKey() != null) {
				if (ids.length() > 0) {
					ids.append(',');
				}
				ids.append(e.getItemKey());
			}
		}
		// With no tree refers nothing is written, so the stored preference keeps whatever value it
		// had.
		if (ids.length() > 0) {
			PreferencesUtil.writePreference(getContext(), "TreeReferIds", ids.toString());
		}
	}

	/**
	 * Returns null when there is no template or the body list is null or empty; callers treat that
	 * as a form without body lines.
	 */
	private ElementGroupVO4Body firstBody() {
		if (templateVO == null || templateVO.getBodyList() == null || templateVO.getBodyList().isEmpty()) {
			return null;
		}
		return templateVO.getBodyList().get(0);
	}

	private boolean canInitBodyLine() {
		return !(getContext() instanceof CommonFormActivity) || ((CommonFormActivity) getContext()).canInitBodyLine();
	}

	private void addAddLineButton(final ElementGroupVO4Body body) {
		addLineButton = new Button(getContext());
		addLineButton.setText(getContext().getString(R.string.cfform_add_line,
				body.getGroupname() == null ? "" : body.getGroupname()));
		addLineButton.setTextColor(Color.parseColor("#3385ff"));
		addLineButton.setBackgroundColor(Color.WHITE);
		addLineButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		addLineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is read at tap time. Example: with the header at 0, lines at 1 and 2
				// and the button at 3, the new line goes to 3 and the button moves to 4.
				initOneBodyLine(indexOfChild(addLineButton));
			}
		});
		addView(addLineButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (44 * getResources().getDisplayMetrics().density)));
	}

	/** Adds an empty body line at this child index (clamped to the form), and returns it. */
	public CommonFormGroupView initOneBodyLine(int index) {
		ElementGroupVO4Body body = firstBody();
		// Deep copies keep lines from sharing element objects. A template without a body gives a
		// line with no fields.
		List<ElementDataVO> elements = body == null ? new ArrayList<ElementDataVO>() : copy(body.getElements());
		BodyLineVO line = new BodyLineVO(body == null ? null : body.getGroupname(), elements);
		CommonFormGroupView g = buildLine(line, bodyGroupViewList.size());
		openLinesFromCaption(g);
		bodyGroupViewList.add(g);
		bodyLineList.add(line);
		// An out-of-range index appends the line after every other child.
		if (index < 0 || index > getChildCount()) {
			index = getChildCount();
		}
		addView(g, index, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return g;
	}

	/** Builds the page of body line position from the body line list (a body-line screen). */
	public void initContentBody(int position) {
		// On a body-line page initContent may never have run, so the factory is made here.
		if (factory == null && getContext() instanceof Activity) {
			factory = new ElementViewFactory((Activity) getContext());
		}
		// The page shows only this line, so bodyGroupViewList then holds just its group, and
		// submit and formula look-ups cover that line alone.
		removeAllViews();
		bodyGroupViewList.clear();
		if (bodyLineList == null || position < 0 || position >= bodyLineList.size()) {
			return;
		}
		BodyLineVO line = bodyLineList.get(position);
		// The data is read before the value source is cleared, and the rebuilt group is filled
		// from that data.
		Map<String, Object> values = line.getData();
		line.setValueSource(null);
		// Passing position keeps the caption number equal to the line's place in bodyLineList.
		CommonFormGroupView g = buildLine(line, position);
		g.setValues(values);
		g.localFormulars();
		bodyGroupViewList.add(g);
		addView(g, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * A tap on a body line's caption opens the form's body-line pages on that line (on the pages
	 * themselves the caption only names the line).
	 */
	private void openLinesFromCaption(final CommonFormGroupView g) {
		// The check uses the libs CommonFormActivity, not the crm one imported above; in other
		// contexts the caption does not respond to taps.
		if (!(getContext() instanceof wa.android.libs.commonform.activity.CommonFormActivity)
				|| g.getCaptionView() == null) {
			return;
		}
		// indexOf runs at tap time, so the index stays right after earlier lines are removed.
		g.getCaptionView().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((wa.android.libs.commonform.activity.CommonFormActivity) getContext())
						.openBodyLines(bodyGroupViewList.indexOf(g));
			}
		});
	}

	/**
	 * Takes the lines the body-line pages hand back: each line's values go to the form's line at
	 * the same place, which shows them and keeps its own line data.
	 */
	public void setBodyLinesData(List<BodyLineVO> lines) {
		// Lines are paired by position, and extra lines on either side are ignored; a null list
		// changes nothing.
		for (int i = 0; lines != null && i < lines.size() && i < bodyGroupViewList.size(); i++) {
			Map<String, Object> values = lines.get(i).getData();
			CommonFormGroupView g = bodyGroupViewList.get(i);
			g.setValues(values);
			if (i < bodyLineList.size()) {
				g.setLineVO(bodyLineList.get(i));
			}
			// Device formulas run again on the values handed back.
			g.localFormulars();
		}
	}

	private CommonFormGroupView buildLine(BodyLineVO line, int lineIndex) {
		final CommonFormGroupView g = newGroup(false);
		g.setLineIndex(lineIndex);
		// The caption view is kept so removeBodyLine can renumber it and openLinesFromCaption can
		// make it tappable.
		g.setCaptionView(g.addCaption(lineCaption(line, lineIndex)));
		// When deleting is allowed, each line gets its own delete button right under the caption
		// and above its fields.
		if (templateVO != null && templateVO.isDelBodyEnable()) {
			Button del = new Button(getContext());
			del.setText(R.string.cfform_del_line);
			del.setTextColor(Color.parseColor("#ff4d4d"));
			del.setBackgroundColor(Color.WHITE);
			del.setGravity(Gravity.CENTER);
			del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					removeBodyLine(g);
				}
			});
			g.addView(del, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		// Passing no values makes the fields show their element defaults.
		addFields(g, line.getElements(), null);
		finishGroup(g);
		g.setLineVO(line);
		return g;
	}

	/**
	 * Example: group "Products" at index 0 gives the resource arguments "Products" and 1; a null
	 * group name becomes an empty string.
	 */
	private String lineCaption(BodyLineVO line, int lineIndex) {
		return getContext().getString(R.string.cfform_line, line.getGroupname() == null ? "" : line.getGroupname(),
				lineIndex + 1);
	}

	/** Removes a body line; the later lines move up one place. */
	public void removeBodyLine(CommonFormGroupView g) {
		int i = bodyGroupViewList.indexOf(g);
		// A group that is not a body line of this form is ignored.
		if (i < 0) {
			return;
		}
		bodyGroupViewList.remove(i);
		if (i < bodyLineList.size()) {
			// The line object at the same index leaves bodyLineList too, so both lists stay
			// aligned.
			bodyLineList.remove(i).setValueSource(null);
		}
		removeView(g);
		// Lines are renumbered from 0. Removing the second of three gives the old third line
		// lineIndex 1 and caption number 2.
		for (int j = 0; j < bodyGroupViewList.size(); j++) {
			CommonFormGroupView line = bodyGroupViewList.get(j);
			line.setLineIndex(j);
			if (line.getCaptionView() != null && line.getLineVO() != null) {
				line.getCaptionView().setText(lineCaption(line.getLineVO(), j));
			}
		}
	}

	private static List<ElementDataVO> copy(List<ElementDataVO> elements) {
		// Each line keeps its own elements (their default ids change per line).
		List<ElementDataVO> list = new ArrayList<ElementDataVO>();
		if (elements == null) {
			return list;
		}
		for (ElementDataVO e : elements) {
			// Each element is copied on its own; one that fails to copy stays shared with the
			// template.
			list.add(roundTrip(e));
		}
		return list;
	}

	/** A copy made by a serialization round trip (as a parcel hands it over), or the object itself when that fails. */
	@SuppressWarnings("unchecked")
	public static <T extends java.io.Serializable> T roundTrip(T object) {
		// Any failure while writing or reading, such as a field that is not Serializable, falls
		// through to returning the same object.
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
			out.writeObject(object);
			// The stream is closed before its bytes are read, so all buffered data is in the
			// array.
			out.close();
			return (T) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception ex) {
			return object;
		}
	}

	private CommonFormGroupView newGroup(boolean isheader) {
		CommonFormGroupView g = new CommonFormGroupView(getContext(), isheader);
		g.setFormLayout(this);
		return g;
	}

	/** Adds the elements' views to a group, each showing its default. */
	private void addFields(CommonFormGroupView group, List<ElementDataVO> elements, Map<String, Object> values) {
		// A null element list adds nothing.
		if (elements == null) {
			return;
		}
		if (factory == null && getContext() instanceof Activity) {
			factory = new ElementViewFactory((Activity) getContext());
		}
		boolean isheader = group.isIsheaderGroupView();
		for (ElementDataVO vo : elements) {
			if (vo == null) {
				continue;
			}
			AbsCommonFormView view = null;
			// The creater goes first. If it declines or returns null, the factory builds the view,
			// while a special view still goes through register for its id, key and title.
			if (creater != null && creater.needSpecialViewCreater(vo)) {
				view = creater.createView(vo);
				if (view != null) {
					factory.register(view, vo, isheader);
				}
			}
			if (view == null) {
				view = factory.createView(vo, isheader);
			}
			// The template decides whether a server formula uses this item.
			view.setFomulaItem(templateVO != null && templateVO.isFomulaItem(vo.getItemKey()));
			group.addField(view);
			String pk = vo.getDefaultReferPK();
			String text = vo.getDefaultValue();
			// A default is applied for every initnulltype element, even when both defaults are
			// empty, and otherwise only when the pk or the text is non-empty.
			if ("initnulltype".equals(vo.getItemType()) || (pk != null && pk.length() > 0)
					|| (text != null && text.length() > 0)) {
				view.setDefaultValue(pk, text);
			}
			if (view instanceof CFTextEditView) {
				((CFTextEditView) view).markCommitted();
			}
		}
	}

	/** Marks the fields the group's device formulas read. */
	private void finishGroup(CommonFormGroupView group) {
		for (AbsCommonFormView v : group.getFieldViews()) {
			// A field is flagged for local computing when one of this group's device formulas
			// reads its key.
			v.setLocalCompute(group.isLocalFomulaInput(v.getItemKey()));
		}
	}

	/** The header group (every header field). */
	public CommonFormGroupView getHeaderGroupView() {
		return headerGroupView;
	}

	/** The header-bound fields are part of the header group, so there is no separate one (null). */
	public CommonFormGroupView getHeaderBoundGroupView() {
		return null;
	}

	/** The header groups (one: the header group). */
	public List<CommonFormGroupView> getHeaderGroupList() {
		return headerGroupList;
	}

	/** Every group holding header fields. */
	List<CommonFormGroupView> getAllHeaderGroups() {
		// A copy, so callers such as getReferGroupList can append body groups without changing
		// headerGroupList.
		return new ArrayList<CommonFormGroupView>(headerGroupList);
	}

	/** The body lines, in order. */
	public List<CommonFormGroupView> getBodyGroupViewList() {
		return bodyGroupViewList;
	}

	public List<BodyLineVO> getHeadLineList() {
		return headLineList;
	}

	public void setHeadLineList(List<BodyLineVO> headLineList) {
		// Null becomes an empty list, so later loops need no null check.
		this.headLineList = headLineList == null ? new ArrayList<BodyLineVO>() : headLineList;
	}

	public List<BodyLineVO> getBodyLineList() {
		return bodyLineList;
	}

	public void setBodyLineList(List<BodyLineVO> bodyLineList) {
		// Null becomes an empty list, so initContentBody and removeBodyLine can index it without a
		// null check.
		this.bodyLineList = bodyLineList == null ? new ArrayList<BodyLineVO>() : bodyLineList;
	}

	/** A header value to save that has no field (a related value of a key the form does not show). */
	public void setHeaderreferSaveItem(AbsFieldValue item) {
		if (item == null) {
			return;
		}
		// A matching key is replaced in place and keeps its position; an item with a null key
		// never matches and is always appended.
		for (int i = 0; i < headerreferSaveItems.size(); i++) {
			if (item.key != null && item.key.equals(headerreferSaveItems.get(i).key)) {
				headerreferSaveItems.set(i, item);
				return;
			}
		}
		headerreferSaveItems.add(item);
	}

	/**
	 * The values to save (body lines of document childdocid), or null after telling the user of
	 * the first required field left empty.
	 */
	public CFSaveDataVO getSubmitData(String childdocid) {
		// Every field is checked before any value is collected: header fields first, then each
		// line in order, so the first empty one in that order is reported.
		List<AbsCommonFormView> all = new ArrayList<AbsCommonFormView>();
		for (CommonFormGroupView g : getAllHeaderGroups()) {
			all.addAll(g.getFieldViews());
		}
		for (CommonFormGroupView g : bodyGroupViewList) {
			all.addAll(g.getFieldViews());
		}
		for (AbsCommonFormView v : all) {
			// Hidden (GONE) fields and fields that may be empty are not checked. initnulltype
			// views are always GONE, so they are never required.
			if (v.getVisibility() == View.GONE || v.isCanNull()) {
				continue;
			}
			AbsFieldValue value = v.getValue();
			// A value counts as empty when it is null, blank after trimming, or when the field
			// reports its real value empty.
			if (value == null || value.getValue() == null || value.getValue().trim().length() == 0
					|| value.getRealValueEmpty()) {
				// The element's item name is shown when the view has one, and otherwise the bare
				// item key.
				String name = v.getViewAttribute() == null ? v.getItemKey() : v.getViewAttribute().getItemName();
				alertNull(name);
				return null;
			}
		}
		CFSaveDataVO data = new CFSaveDataVO();
		data.setChilddocid(childdocid);
		// tmps is replaced only after validation passes, so a failed submit keeps the previous
		// values.
		tmps = new ArrayList<AbsFieldValue>();
		for (CommonFormGroupView g : getAllHeaderGroups()) {
			for (AbsCommonFormView v : g.getFieldViews()) {
				AbsFieldValue value = valueOf(v);
				if (value != null) {
					data.gethSaveItemList().add(value);
					tmps.add(value);
				}
			}
		}
		// Extras come after the field values and only for keys no field produced; an extra with a
		// null key is always added.
		for (AbsFieldValue extra : headerreferSaveItems) {
			boolean shown = false;
			for (AbsFieldValue v : data.gethSaveItemList()) {
				if (extra.key != null && extra.key.equals(v.key)) {
					shown = true;
				}
			}
			if (!shown) {
				data.gethSaveItemList().add(extra);
			}
		}
		for (CommonFormGroupView g : bodyGroupViewList) {
			List<AbsFieldValue> line = new ArrayList<AbsFieldValue>();
			for (AbsCommonFormView v : g.getFieldViews()) {
				AbsFieldValue value = valueOf(v);
				if (value != null) {
					line.add(value);
				}
			}
			// Every line adds a list, even one whose fields give no values, so body lists match
			// the lines in count and order.
			data.addBodyLine(line);
		}
		return data;
	}

	/** A field's value to save, with the text shown when it differs (refers, enums). */
	private static AbsFieldValue valueOf(AbsCommonFormView v) {
		AbsFieldValue value = v.getValue();
		if (value instanceof FieldValueCommon) {
			String shown = v.getShowData();
			// Example: a stored value "001" shown as "Beijing" gets "Beijing" as its show value;
			// when the two match, nothing changes.
			if (shown != null && !shown.equals(value.getValue())) {
				((FieldValueCommon) value).setShowValue(shown);
			}
		}
		return value;
	}

	private void alertNull(String itemName) {
		// The crm CommonFormActivity shows the alert itself; anywhere else a plain dialog shows
		// the item name followed by the cannotnull string.
		if (getContext() instanceof CommonFormActivity) {
			((CommonFormActivity) getContext()).alertNull(itemName);
		} else {
			new AlertDialog.Builder(getContext()).setMessage(itemName + getContext().getString(R.string.cannotnull))
					.setPositiveButton(R.string.ok, null).show();
		}
	}

	/** The refer records picked in the form, grouped by what they refer to. */
	public ReferGroupListVO getReferGroupList() {
		ReferGroupListVO list = new ReferGroupListVO();
		List<CommonFormGroupView> groups = getAllHeaderGroups();
		// groups is a fresh copy, so adding the body groups leaves headerGroupList alone.
		groups.addAll(bodyGroupViewList);
		for (CommonFormGroupView g : groups) {
			for (AbsCommonFormView v : g.getFieldViews()) {
				if (v instanceof CFReferView) {
					ArchiveVO a = ((CFReferView) v).getRefer();
					// Only refers with both a non-empty id and a non-empty name are listed.
					if (a != null && a.getId() != null && a.getId().length() > 0 && a.getName() != null
							&& a.getName().length() > 0) {
						list.addRefer(a);
					}
				}
			}
		}
		return list;
	}

	/**
	 * The values of field itemkey a formula or filter reads: fomulaPosition "1" from the header,
	 * "2" from every body line, "3" from the line of the changed field (position "2n"); without a
	 * code, from where the changed field is.
	 */
	public List<RelateFomula> getValueByKeyandPosition(String itemkey, String position, String fomulaPosition) {
		List<RelateFomula> list = new ArrayList<RelateFomula>();
		int ownLine = -1;
		// Example: "23" gives ownLine 2, the third line. "2", a header position or a non-numeric
		// suffix all give -1, so no own line is found.
		if (position != null && position.startsWith("2") && position.length() > 1) {
			try {
				ownLine = Integer.parseInt(position.substring(1)) - 1;
			} catch (NumberFormatException e) {
				ownLine = -1;
			}
		}
		CommonFormGroupView own = null;
		// lineIndex values are unique, so at most one group matches, and only when it shows the
		// field.
		for (CommonFormGroupView g : bodyGroupViewList) {
			if (g.getLineIndex() == ownLine && g.findViewByItemKey(itemkey) != null) {
				own = g;
			}
		}
		if ("2".equals(fomulaPosition)) {
			for (CommonFormGroupView g : bodyGroupViewList) {
				add(list, g, itemkey, "2" + (g.getLineIndex() + 1));
			}
		} else if (("3".equals(fomulaPosition) || fomulaPosition == null || fomulaPosition.length() == 0)
				&& own != null) {
			add(list, own, itemkey, position);
		} else {
			for (CommonFormGroupView g : getAllHeaderGroups()) {
				add(list, g, itemkey, "1");
			}
		}
		return list;
	}

	private static void add(List<RelateFomula> list, CommonFormGroupView g, String itemkey, String position) {
		AbsCommonFormView v = g.findViewByItemKey(itemkey);
		if (v == null) {
			return;
		}
		RelateFomula r = new RelateFomula();
		r.setRfkey(itemkey);
		// A field without a value gives an empty string rather than null.
		r.setRfvalue(v.getValue() == null ? "" : v.getValue().getValue());
		r.setPosition(position);
		list.add(r);
	}

	/** Puts the form's values in a draft: the header's, then each body line's. */
	public void getStorageData(StorageVO storageVO) {
		// One map per header group (there is only one), then one map per body line in display
		// order.
		List<Map<String, Object>> head = new ArrayList<Map<String, Object>>();
		for (CommonFormGroupView g : headerGroupList) {
			head.add(g.getValues());
		}
		List<Map<String, Object>> body = new ArrayList<Map<String, Object>>();
		for (CommonFormGroupView g : bodyGroupViewList) {
			body.add(g.getValues());
		}
		// These replace any head and body data the draft already held.
		storageVO.headData = head;
		storageVO.bodyData = body;
		// The lines now live in the draft: the template kept with it starts without any.
		if (templateVO != null && templateVO.getBodyList() != null) {
			for (ElementGroupVO4Body b : templateVO.getBodyList()) {
				b.getBodyLines().clear();
			}
		}
	}
}
