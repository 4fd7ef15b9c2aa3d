/*
 * Parses a reply map into a list of ReportFormVO, each one filled from one item map of the list.
 */
package wa.android.yonyoucrm.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.IdNameVO;
import wa.android.libs.commonform.data.MapReader;

/**
 * The report forms of the home page: the reply's "reportforms" map, whose "reportform" list holds
 * one {id, name} per form.
 */
public class ReportFormsVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/** One report form of the list. */
	public static class ReportFormVO extends IdNameVO {
		private static final long serialVersionUID = 1L;
	}

	private List<ReportFormVO> reportForms = new ArrayList<ReportFormVO>();

	public List<ReportFormVO> getReportForms() {
		// Returns the live list, not a copy, so changes made through it affect this object.
		return reportForms;
	}

	public void setAttributes(Map<?, ?> map) {
		// Every call starts a fresh list, so parsing again replaces the earlier forms, and a null
		// map leaves the list empty but never null.
		reportForms = new ArrayList<ReportFormVO>();
		if (map == null) {
			return;
		}
		for (Map<?, ?> item : MapReader.maps(map, "reportform")) {
			ReportFormVO form = new ReportFormVO();
			// Each item map fills its form through IdNameVO's own setAttributes.
			form.setAttributes(item);
			reportForms.add(form);
		}
	}
}
