/*
 * Receives a field's changed value with its item key and position so the form can compute the
 * formulas that read it.
 */
package wa.android.crm.commonform.view;

/**
 * What a form offers its fields: a changed field that a server formula reads is handed over to be
 * computed (position "1" header, "2n" body line n).
 */
public interface SubmitFomulaInterface {

	void handleEditTextChange(String textStr, String itemKey, String position, boolean isdelete);
}
