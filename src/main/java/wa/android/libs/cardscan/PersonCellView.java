/*
 * One label-and-value row. The constructor inflates its layout into this view and keeps the two
 * text views, and setValueAndName fills them from a card item, showing a null label or null data
 * as empty text.
 */
package wa.android.libs.cardscan;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrofen.BCR_Service_SDK.BCR_Service.CardItem;

import wa.android.libs.commonform.R;

/** One row of the card-recognition result: a field's label and its text. */
public class PersonCellView extends LinearLayout {

	private final TextView labelView;

	private final TextView valueView;

	public PersonCellView(Context context) {
		super(context);
		// Attaching makes the inflated views children of this LinearLayout, so the findViewById
		// calls on this view find them.
		LayoutInflater.from(context).inflate(R.layout.person_cell_view, this, true);
		labelView = (TextView) findViewById(R.id.personcell_label);
		valueView = (TextView) findViewById(R.id.personcell_value);
	}

	public void setValueAndName(CardItem item) {
		labelView.setText(item.getLabel() == null ? "" : item.getLabel());
		valueView.setText(item.getData() == null ? "" : item.getData());
	}
}
