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
		itemlist = new ArrayList<InvCntItemVO>();
		if (map == null) {
			return;
		}
		Object items = map.get("item");
		if (items instanceof Map) {
			add((Map) items);
		} else if (items instanceof List) {
			for (Object o : (List) items) {
				if (o instanceof Map) {
					add((Map) o);
				}
			}
		}
	}

	private void add(Map m) {
		InvCntItemVO vo = new InvCntItemVO();
		vo.setAttributes(m);
		itemlist.add(vo);
	}

	public List<InvCntItemVO> getItemlist() {
		return itemlist;
	}
}
