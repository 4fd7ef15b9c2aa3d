/*
 * Declares only the result code that the inherited address picker reports when an address is
 * tapped.
 */
package wa.android.crm.commonform.activity;

/**
 * The picker of the next address level of a form's address field: the addresses of the extra
 * "addresslist" (AddressListVO, from getLowerLevelAddressReferTo), titled by "titlename". A tap
 * returns result 7 with "address" (AddressVO).
 */
public class NewAddressReferActivity extends AddressReferActivity {

	/**
	 * getPickResultCode returns this value, so a caller's onActivityResult sees resultCode 7 for
	 * an address pick.
	 */
	public static final int RESULT_ADDRESS = 7;

	@Override
	protected int getPickResultCode() {
		return RESULT_ADDRESS;
	}
}
