/*
 * Reads one reply page of tree nodes into TreeNodeVO objects, each built from one map under
 * "cnode".
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One page of the children of a tree refer's node ({cnode:[{id, name, code, pid, depth, isleaf}]}).
 */
public class ChildNodeListVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<TreeNodeVO> nodes = new ArrayList<TreeNodeVO>();

	public void setAttributes(Map map) {
		// The list is replaced on every call, so a reread never keeps earlier nodes. No "cnode"
		// key gives an empty list, and a single object gives one node.
		nodes = new ArrayList<TreeNodeVO>();
		for (Map<?, ?> m : MapReader.maps(map, "cnode")) {
			TreeNodeVO node = new TreeNodeVO();
			node.setAttributes(m);
			nodes.add(node);
		}
	}

	public List<TreeNodeVO> getNodes() {
		return nodes;
	}
}
