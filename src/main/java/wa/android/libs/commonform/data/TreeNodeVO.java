package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.Map;

/**
 * One node of a tree-shaped refer: id, name, its depth in the tree and whether it has children.
 */
public class TreeNodeVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String code;
	private String pid;
	private String depth;
	/** "Y" when the node has no children. */
	private String isleaf;

	public void setAttributes(Map map) {
		if (map == null) {
			return;
		}
		id = (String) map.get("id");
		name = (String) map.get("name");
		code = (String) map.get("code");
		pid = (String) map.get("pid");
		depth = (String) map.get("depth");
		isleaf = (String) map.get("isleaf");
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public String getPid() {
		return pid;
	}

	public String getDepth() {
		return depth;
	}

	public void setDepth(String depth) {
		this.depth = depth;
	}

	public boolean isLeaf() {
		return "Y".equals(isleaf);
	}

	public void setIsleaf(String isleaf) {
		this.isleaf = isleaf;
	}
}
