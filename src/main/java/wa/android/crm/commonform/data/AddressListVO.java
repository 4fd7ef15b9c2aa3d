package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The addresses one level below a parent (reply to getLowerLevelAddressReferTo, {address:[{id, name}]}).
 */
public class AddressListVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<AddressVO> addresslist = new ArrayList<AddressVO>();

	public void setAttributes(Map<?, ?> map) {
		addresslist = new ArrayList<AddressVO>();
		if (map == null) {
			return;
		}
		Object v = map.get("address");
		if (v == null) {
			v = map.get("addresslist");
		}
		for (Object o : RelatedValueListVO.asList(v)) {
			if (o instanceof Map) {
				AddressVO vo = new AddressVO();
				vo.setAttributes((Map<?, ?>) o);
				addresslist.add(vo);
			}
		}
	}

	public List<AddressVO> getAddresslist() {
		return addresslist;
	}

	public void setAddresslist(List<AddressVO> addresslist) {
		this.addresslist = addresslist;
	}
}
