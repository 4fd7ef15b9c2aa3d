/*
 * Turns the "compute" array of the submitFomula reply into ComputeVO objects, each parsed by its
 * own setAttributes.
 */
package wa.android.crm.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.MapReader;

/**
 * The reply to submitFomula ("resComputeList"): the computed fields ({compute:[ComputeVO]}).
 */
public class ResComputeList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ComputeVO> computeList = new ArrayList<ComputeVO>();

	public void setAttributes(Map<?, ?> map) {
		// The list is reset before the null check. A null map therefore leaves an empty list
		// rather than null or old entries, which matters because the reply key may be absent.
		computeList = new ArrayList<ComputeVO>();
		if (map == null) {
			return;
		}
		for (Map<?, ?> m : MapReader.maps(map, "compute")) {
			ComputeVO vo = new ComputeVO();
			vo.setAttributes(m);
			computeList.add(vo);
		}
	}

	public List<ComputeVO> getComputeList() {
		return computeList;
	}
}
