/*
 * Adds the tree fields (code, parent id, depth and leaf flag) to the id and name read by IdNameVO.
 * They are read from the same map after the parent class has taken its part.
 */
package wa.android.libs.commonform.data;

import java.util.Map;

/**
 * One node of a tree-shaped refer: id, name, its depth in the tree and whether it has children.
 */
public class TreeNodeVO extends IdNameVO {

	private static final long serialVersionUID = 1L;

	private String code;
	private String pid;
	private String depth;
	/** "Y" when the node has no children. */
	private String isleaf;

	@Override
	public void setAttributes(Map map) {
		// The superclass reads first, and only then does a null map stop this class, so this
		// class's own fields keep their earlier values.
		super.setAttributes(map);
		if (map == null) {
			return;
		}
		// Each value is cast to String, so the map must hold these keys as strings or leave them
		// out.
		code = (String) map.get("code");
		pid = (String) map.get("pid");
		depth = (String) map.get("depth");
		isleaf = (String) map.get("isleaf");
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
		// Only the exact string "Y" counts as a leaf; null, "y" and "N" all mean the node may have
		// children.
		return "Y".equals(isleaf);
	}

	public void setIsleaf(String isleaf) {
		this.isleaf = isleaf;
	}
}
