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
		for (Object o : RelatedValueListVO.asList(map.get("address"))) {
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
}
