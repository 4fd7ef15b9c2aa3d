/*
 * Reads a stock reply into InvCntItemVO entries, one per map under "item".
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A material's stock reply ({item:[{key, value}]}).
 */
public class InvCntItemList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<InvCntItemVO> itemlist = new ArrayList<InvCntItemVO>();

	public void setAttributes(Map map) {
		// The list is replaced on every call. No "item" key gives an empty list, and a single
		// object gives one entry.
		itemlist = new ArrayList<InvCntItemVO>();
		for (Map<?, ?> m : MapReader.maps(map, "item")) {
			InvCntItemVO vo = new InvCntItemVO();
			vo.setAttributes(m);
			itemlist.add(vo);
		}
	}

	public List<InvCntItemVO> getItemlist() {
		return itemlist;
	}
}
