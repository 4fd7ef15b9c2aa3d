/*
 * Binds the caller's customers to list rows, highlights the row last tapped and, on a tap, opens a
 * date picker whose choice goes to the listener. index is the single piece of selection state: a
 * tap sets it and redraws, and getView paints it. The listener is called only when a date is set,
 * never when the dialog is cancelled.
 */
package wa.android.yonyoucrm.tempvisit.adapter;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import wa.android.yonyoucrm.R;
import wa.android.yonyoucrm.vo.CustomerVO;

/**
 * The customers of the temporary visit. Tapping one marks it chosen and asks for the visit's date
 * (today by default); the date picked is handed to the DateOnClickInterface as "yyyy-MM-dd".
 */
public class MTempVisitAdapter extends BaseAdapter {

	/** Told the customer and the date the user picked for the visit. */
	public interface DateOnClickInterface {
		void DateOnClick(CustomerVO customer, String date);
	}

	/**
	 * The caller's list is kept by reference, so later changes to it show after
	 * notifyDataSetChanged.
	 */
	private final ArrayList<CustomerVO> list;
	private final Context context;
	private final DateOnClickInterface listener;
	/** The chosen row, -1 for none. */
	private int index = -1;

	public MTempVisitAdapter(ArrayList<CustomerVO> list, Context context, DateOnClickInterface listener) {
		this.list = list;
		this.context = context;
		this.listener = listener;
	}

	/** Marks the row at index as chosen (-1: none). */
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every field is set on each bind, including empty texts and the
		// background, and a reused row keeps nothing of its previous customer.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.tempvisit_list_item, null);
		}
		final CustomerVO customer = list.get(position);
		((TextView) convertView.findViewById(R.id.tempvisit_name)).setText(text(customer.getCustomername()));
		String info = text(customer.getCustomerindustry());
		if (!TextUtils.isEmpty(customer.getCustomertype())) {
			// Industry and type are joined by two spaces; either one stands alone when the other
			// is empty.
			info = info.length() == 0 ? customer.getCustomertype() : info + "  " + customer.getCustomertype();
		}
		((TextView) convertView.findViewById(R.id.tempvisit_info)).setText(info);
		((TextView) convertView.findViewById(R.id.tempvisit_addr)).setText(text(customer.getCustomeraddr()));
		TextView last = (TextView) convertView.findViewById(R.id.tempvisit_last);
		last.setText(TextUtils.isEmpty(customer.getLastvisitdate()) ? ""
				: context.getString(R.string.tempvisit_last_visit, customer.getLastvisitdate()));
		// Only the chosen position gets the highlight colour; every other row is reset to white.
		convertView.setBackgroundColor(position == index ? Color.parseColor("#E3F2FD") : Color.WHITE);
		// A new listener on each bind captures this position and customer, so a recycled row acts
		// for the customer it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is marked before the dialog opens, so cancelling leaves it highlighted
				// with no date sent.
				index = position;
				notifyDataSetChanged();
				pickDate(customer);
			}
		});
		return convertView;
	}

	private void pickDate(final CustomerVO customer) {
		Calendar today = Calendar.getInstance();
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// The picker's month is 0-based, hence the +1; Locale.ROOT keeps the digits ASCII.
				listener.DateOnClick(customer, String.format(Locale.ROOT, "%04d-%02d-%02d", year, month + 1, day));
			}
		}, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
