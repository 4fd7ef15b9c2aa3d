/*
 * Describes one banner as an image url, a hyperlink and a list of extra parameter items, all
 * filled from a map by setAttributes.
 */
package wa.android.yonyoucrm.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.libs.commonform.data.ParamItem;

public class BannerVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mUrl;
	private String mHyperlink;
	private List<ParamItem> mParamExtList;

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public String getHyperlink() {
		return mHyperlink;
	}

	public void setHyperlink(String hyperlink) {
		mHyperlink = hyperlink;
	}

	public List<ParamItem> getParamExtList() {
		return mParamExtList;
	}

	public void setParamExtList(List<ParamItem> paramExtList) {
		mParamExtList = paramExtList;
	}
	/**
	 * Every call overwrites url and hyperlink, which become null if their keys are absent. The
	 * parameter list is replaced only when "paramitemlist" holds a list of maps; otherwise the old
	 * list remains.
	 */
	public void setAttributes(Map mapvalue){
		if(mapvalue!=null){
			setUrl((String) mapvalue.get("url"));
			setHyperlink((String) mapvalue.get("hyperlink"));
			List<Map> temparamlist = (List<Map>) mapvalue.get("paramitemlist");
			if (temparamlist != null) {
				List<ParamItem> paramitems = new ArrayList<ParamItem>();
				for (Map map : temparamlist) {
					ParamItem item = new ParamItem();
					item.setAttributes(map);
					paramitems.add(item);
				}
				setParamExtList(paramitems);
			}
		}
	}
	
}
