/*
 * Turns a refer reply into ArchiveVO records. setAttributes starts a new list, reads the type,
 * then builds one record per map in "archive". Each record is stamped with the referto passed in
 * and with the page's type.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of a refer's records ({type, archive:[{id, name}]}), each an ArchiveVO.
 */
public class ArchiveListVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private List<ArchiveVO> archivelist;

	/** Reads the reply; referto is stored on each record so it can be told apart later. */
	public void setAttributes(Map map, String referto) {
		// The list is reset before the null check, so a null reply gives an empty list and leaves
		// type unchanged.
		archivelist = new ArrayList<ArchiveVO>();
		if (map == null) {
			return;
		}
		// type is read before the loop because add copies it onto every record.
		type = (String) map.get("type");
		for (Map<?, ?> m : MapReader.maps(map, "archive")) {
			add(m, referto);
		}
	}

	private void add(Map m, String referto) {
		ArchiveVO vo = new ArchiveVO();
		// The casts assume string values for id and name.
		vo.setId((String) m.get("id"));
		vo.setName((String) m.get("name"));
		vo.setReferto(referto);
		vo.setType(type);
		archivelist.add(vo);
	}

	public List<ArchiveVO> getArchivelist() {
		return archivelist;
	}

	public void setArchivelist(List<ArchiveVO> archivelist) {
		this.archivelist = archivelist;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
