/*
 * Holds a screen's banner list together with expiry, version and parameter items, parsed from a
 * server reply map. setAttributes updates a field only when its key is present in the map,
 * building BannerVO and ParamItem objects from the nested maps. Both list fields start as empty
 * lists, so their getters return an empty list until a setter or a parse replaces it.
 */
package wa.android.yonyoucrm.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import wa.android.Contacts.data.PictureFromUrlVO;
import wa.android.libs.commonform.data.ParamItem;

public class BannerListVO implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<BannerVO> mBannerList=new ArrayList<BannerVO>();
	private List<ParamItem> mParamItemList=new ArrayList<ParamItem>();
    private String mExpire;//过期时间
	private String mVersion;//版本号

	//单个图片对象
	private PictureFromUrlVO mPictureFromUrlVO;

	public List<BannerVO> getBannerList() {
		return mBannerList;
	}

	public void setBannerList(List<BannerVO> bannerList) {
		mBannerList = bannerList;
	}
	
    public String getExpire() {
        return mExpire;
    }

    public void setExpire(String expire) {
        mExpire = expire;
    }
    
    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        mVersion = version;
    }

    public PictureFromUrlVO getPictureFromUrlVO() {
        return mPictureFromUrlVO;
    }
    public void setPictureFromUrlVO(PictureFromUrlVO pictureFromUrlVO) {
        mPictureFromUrlVO = pictureFromUrlVO;
    }
    public List<ParamItem> getParamItemList() {
		return mParamItemList;
	}

	public void setParamItemList(List<ParamItem> paramItemList) {
		mParamItemList = paramItemList;
	}

	public void setAttributes(Map mapvalue){
		if(mapvalue!=null){
			// When the key is present, the list is reset even if its value is null, which leaves
			// an empty list. When the key is absent, the previous list stays.
			if(mapvalue.containsKey("bannerlist")){
		    	List paralist = (List)mapvalue.get("bannerlist");
		    	mBannerList = new ArrayList<BannerVO>();
		    	if( paralist != null ){
		    		BannerVO bannerVO;
			    	Iterator iter =paralist.iterator();
			    	while(iter.hasNext()){
			    		Map map = (Map)iter.next();
			    		bannerVO = new BannerVO();
			    		bannerVO.setAttributes(map);
			    		mBannerList.add(bannerVO);
			    	}
		    	}
			}
			//过期日期字段
	        if(mapvalue.containsKey("expire")){
	            String expire = (String)mapvalue.get("expire");
	            // A present but null expire is stored as an empty string, so getExpire returns
	            // null only if the key never arrived. Version below follows the same rule.
	            if(expire == null || expire.equals("")) {
	                expire="";
	            }
	            this.setExpire(expire);
	        }
	        //版本号字段
            if(mapvalue.containsKey("version")){
                String version = (String)mapvalue.get("version");
                if(version == null || version.equals("")) {
                    version="";
                }
                this.setVersion(version);
            }
        	
        	// Unlike bannerlist, a present key with a null value keeps the previous parameter list
        	// rather than clearing it.
        	if(mapvalue.containsKey("paramitemlist")){
    			List<Map> temparamlist = (List<Map>) mapvalue.get("paramitemlist");
    			if (temparamlist != null) {
    				List<ParamItem> paramitems = new ArrayList<ParamItem>();
    				for (Map map : temparamlist) {
    					ParamItem item = new ParamItem();
    					item.setAttributes(map);
    					paramitems.add(item);
    				}
    				this.setParamItemList(paramitems);
    			}
            
	    	}
		}
	}
}
