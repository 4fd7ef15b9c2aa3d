/*
 * Reads the top level of a tree refer into TreeNodeVO objects, one per map under pnode, in order.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The top nodes of a tree-shaped refer ({pnode:[{id, name, code, depth, isleaf}]}).
 */
public class TreeParentNodeListVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<TreeNodeVO> nodes = new ArrayList<TreeNodeVO>();

	public void setAttributes(Map map) {
		// The list is rebuilt on every call, so it reflects only the last reply read. With no
		// pnode entries it is empty, never null.
		nodes = new ArrayList<TreeNodeVO>();
		for (Map<?, ?> m : MapReader.maps(map, "pnode")) {
			TreeNodeVO node = new TreeNodeVO();
			node.setAttributes(m);
			nodes.add(node);
		}
	}

	public List<TreeNodeVO> getNodes() {
		return nodes;
	}
}
