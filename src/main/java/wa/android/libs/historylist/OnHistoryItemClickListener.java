/*
 * A one-method callback that receives the tapped entry's text.
 */
package wa.android.libs.historylist;

/**
 * Told which history entry was tapped; the "all" entry comes as "".
 */
public interface OnHistoryItemClickListener {
	void onHistoryItemClick(String item);
}
