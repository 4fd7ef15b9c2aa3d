package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The reply to submitFomula ("resComputeList"): the computed fields ({compute:[ComputeVO]}).
 */
public class ResComputeList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ComputeVO> computeList = new ArrayList<ComputeVO>();

	public void setAttributes(Map<?, ?> map) {
		computeList = new ArrayList<ComputeVO>();
		if (map == null) {
			return;
		}
		for (Object o : RelatedValueListVO.asList(map.get("compute"))) {
			if (o instanceof Map) {
				ComputeVO vo = new ComputeVO();
				vo.setAttributes((Map<?, ?>) o);
				computeList.add(vo);
			}
		}
	}

	public List<ComputeVO> getComputeList() {
		return computeList;
	}
}
