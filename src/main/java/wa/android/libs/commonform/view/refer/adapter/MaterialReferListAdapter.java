/*
 * Backs a list of materials to pick from: each row shows the name, a stock text to tap, and two
 * decimal fields for quantity and price. Rows are built in code once and reused through a Holder,
 * and getView rebinds a reused row to its new position. Two TextWatchers per row write typed text
 * into the material for whatever position the row shows at that moment. Stock lookups go out
 * through OnMaterialReferListener, and the caller hands the answer back with setInvCountValue.
 * Typed values and stock live on the MaterialArchiveVO objects, so they survive scrolling.
 */
package wa.android.libs.commonform.view.refer.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.ElementDataVO;
import wa.android.libs.commonform.data.MaterialArchiveVO;
import wa.android.yonyoucrm.R;

/**
 * The material picker's rows: the material's name, a quantity and a price to type, and a
 * "查询库存" text that asks for the material's stock and then shows it. Each record is held as a
 * MaterialArchiveVO keeping what was typed for it.
 */
public class MaterialReferListAdapter extends BaseAdapter {

	/** Told when a row's stock text is tapped: the material's id, the text to fill, its row. */
	public interface OnMaterialReferListener {
		void onClickListenerForInvcount(String itemId, View view, int position);
	}

	private final Context context;
	private final List<ArchiveVO> list;
	/**
	 * Supplies the quantity field's hint through getItemName; when it is null or its name is
	 * empty, a string resource is used instead.
	 */
	private final ElementDataVO num;
	/** The materials, one per record of list, made as rows are first asked for. */
	private final List<MaterialArchiveVO> materials = new ArrayList<MaterialArchiveVO>();
	private OnMaterialReferListener listener;

	public MaterialReferListAdapter(Context context, List<ArchiveVO> list, ElementDataVO num) {
		this.context = context;
		this.list = list;
		this.num = num;
	}

	public void setOnClickListenerForInvcount(OnMaterialReferListener listener) {
		this.listener = listener;
	}

	/** Keeps the stock found for the row at position, shown when the row is drawn again. */
	public void setInvCountValue(int position, String value) {
		// Out-of-range positions are ignored, for example an answer that arrives after the list
		// shrank. The stored value shows only once the row is drawn again.
		if (position >= 0 && position < getCount()) {
			getItem(position).setStr_invcount(value);
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/** The row's material with what was typed for it. */
	@Override
	public MaterialArchiveVO getItem(int position) {
		// Records that already are MaterialArchiveVO are returned as they are, so typed values
		// stay on the record itself. Any other record is wrapped on its first request, and a
		// linear search by id finds the same wrapper on later calls.
		ArchiveVO archive = list.get(position);
		if (archive instanceof MaterialArchiveVO) {
			return (MaterialArchiveVO) archive;
		}
		for (MaterialArchiveVO m : materials) {
			if (m.getId() != null && m.getId().equals(archive.getId())) {
				return m;
			}
		}
		MaterialArchiveVO m = new MaterialArchiveVO(archive);
		materials.add(m);
		return m;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = makeRow(holder);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The position is stored before any text is set, so the watchers and the stock tap act on
		// this row's material, not the one the reused view showed before.
		holder.position = position;
		final MaterialArchiveVO material = getItem(position);
		holder.name.setText(material.getName());
		// binding stays true while setText fills the fields, so the watchers ignore these changes
		// and do not copy one material's values into another.
		holder.binding = true;
		holder.num.setText(material.getStr_num() == null ? "" : material.getStr_num());
		holder.price.setText(material.getStr_price() == null ? "" : material.getStr_price());
		holder.binding = false;
		// With no stock known yet, the row shows the query prompt; once setInvCountValue has
		// stored a value, the value replaces the prompt.
		if (TextUtils.isEmpty(material.getStr_invcount())) {
			holder.invcount.setText(R.string.material_inv_query);
		} else {
			holder.invcount.setText(material.getStr_invcount());
		}
		return convertView;
	}

	private View makeRow(final Holder holder) {
		float d = context.getResources().getDisplayMetrics().density;
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding((int) (16 * d), (int) (8 * d), (int) (16 * d), (int) (8 * d));
		// FOCUS_AFTER_DESCENDANTS lets the EditTexts inside the row take focus, and the row itself
		// gets focus only when no child wants it.
		row.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

		LinearLayout top = new LinearLayout(context);
		top.setOrientation(LinearLayout.HORIZONTAL);
		top.setGravity(Gravity.CENTER_VERTICAL);
		holder.name = new TextView(context);
		holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		holder.name.setTextColor(Color.parseColor("#333333"));
		top.addView(holder.name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		holder.invcount = new TextView(context);
		holder.invcount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		holder.invcount.setTextColor(Color.rgb(63, 160, 255));
		holder.invcount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position comes from the holder, so it is the row's current one; the count
				// check skips a tap on a row left over after the list shrank.
				if (listener != null && holder.position < getCount()) {
					listener.onClickListenerForInvcount(getItem(holder.position).getId(), v, holder.position);
				}
			}
		});
		top.addView(holder.invcount);
		row.addView(top);

		LinearLayout bottom = new LinearLayout(context);
		bottom.setOrientation(LinearLayout.HORIZONTAL);
		holder.num = new EditText(context);
		// Number class with the decimal flag accepts digits and a decimal point, for both quantity
		// and price.
		holder.num.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		holder.num.setHint(num != null && !TextUtils.isEmpty(num.getItemName()) ? num.getItemName()
				: context.getString(R.string.material_num_hint));
		holder.price = new EditText(context);
		holder.price.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		holder.price.setHint(R.string.material_price_hint);
		bottom.addView(holder.num, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bottom.addView(holder.price, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		row.addView(bottom);

		// Each field keeps one watcher for the life of its view; the watcher reads the holder's
		// position at every change instead of holding a material.
		holder.num.addTextChangedListener(new Watcher(holder, true));
		holder.price.addTextChangedListener(new Watcher(holder, false));
		return row;
	}

	/** Writes what is typed into the material of the row the views show now. */
	private class Watcher implements TextWatcher {
		private final Holder holder;
		private final boolean isNum;

		Watcher(Holder holder, boolean isNum) {
			this.holder = holder;
			this.isNum = isNum;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Skips changes made while getView binds, and positions at or beyond the current
			// count.
			if (holder.binding || holder.position >= getCount()) {
				return;
			}
			MaterialArchiveVO m = getItem(holder.position);
			if (isNum) {
				m.setStr_num(s.toString());
			} else {
				m.setStr_price(s.toString());
			}
		}
	}

	/**
	 * The views of one row, plus the position the row shows now and the binding flag; it is kept
	 * as the row's tag, so reused rows skip makeRow.
	 */
	private static class Holder {
		int position;
		boolean binding;
		TextView name;
		TextView invcount;
		EditText num;
		EditText price;
	}
}
