/*
 * A plain holder that Network fills from one reply action; responseList is empty when the reply
 * has no responselist.
 */
package wa.android.common.network;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to one action. flag: 0 ok, 1 an error to show from desc, 2 needs
 * confirming, negative failed.
 */
public class WAResActionVO {

	public String actiontype;

	public int flag;

	public String desc;

	public List<WAResStructVO> responseList = new ArrayList<WAResStructVO>();
}
