/*
 * Turns the "address" entries of a reply map into AddressVO items.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * The addresses one level below a parent (reply to getLowerLevelAddressReferTo, {address:[{id, name}]}).
 */
public class AddressListVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<AddressVO> addresslist = new ArrayList<AddressVO>();

	public void setAttributes(Map<?, ?> map) {
		// Each call starts a new list, so a null map leaves it empty rather than holding older
		// addresses.
		addresslist = new ArrayList<AddressVO>();
		if (map == null) {
			return;
		}
		for (Map<?, ?> m : MapReader.maps(map, "address")) {
			// Each entry reads its own fields through AddressVO.setAttributes, in reply order.
			AddressVO vo = new AddressVO();
			vo.setAttributes(m);
			addresslist.add(vo);
		}
	}

	public List<AddressVO> getAddresslist() {
		return addresslist;
	}
}
