/*
 * Groups ArchiveVO references by their getReferto() value into ReferGroupVO buckets, in the order
 * each group's first reference arrives.
 */
package wa.android.crm.commonform.data;

import java.util.ArrayList;
import java.util.List;

import wa.android.libs.commonform.data.ArchiveVO;

public class ReferGroupListVO {
	
	private List<ReferGroupVO> listgroup = new ArrayList<ReferGroupVO>();

	/**
	 * Null references and references with a null target are ignored. The loop leaves i below the
	 * size only on a match, so when i equals the size no group existed and a new one is made. For
	 * example, adding refs to "A", "B", "A" gives two groups, and A holds two refs. A ref already
	 * in its group's list, by equals, is not added again.
	 */
	public void addRefer(ArchiveVO refer){
		if(refer==null || refer.getReferto() == null){
			return;
		}
		int i = 0;
		for(i=0;i<listgroup.size();i++){
			ReferGroupVO group = listgroup.get(i);
			if(refer.getReferto().equals(group.getGroupname())){
				if(!group.getReferlist().contains(refer)){
					group.getReferlist().add(refer);
				}
				break;
			}
		}
		if(i==listgroup.size()){
			ReferGroupVO group = new ReferGroupVO();
			group.setGroupname(refer.getReferto());
			group.getReferlist().add(refer);
			listgroup.add(group);
		}
	}
	
	public List<ReferGroupVO> getListgroup() {
		return listgroup;
	}

	public void setListgroup(List<ReferGroupVO> listgroup) {
		this.listgroup = listgroup;
	}

}
