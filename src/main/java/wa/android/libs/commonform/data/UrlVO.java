/*
 * Builds a redirect target from one map through the static creatUrlVO. It fills the url and adds
 * one ParamItem for each paramlist entry.
 */
package wa.android.libs.commonform.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One entry of a function's "redirectlist": the url it opens and its parameters.
 */
public class UrlVO implements Serializable {
    private static final long serialVersionUID = 1L;
    private String url;
    private List<ParamItem> paramItems = new ArrayList<ParamItem>();

    /** Reads {url, paramlist:[{paramid, paramvalue}]}; a missing paramlist gives no parameters. */
    public static UrlVO creatUrlVO(Map<String, Object> data) {
        UrlVO urlVO = new UrlVO();
        // The values are cast directly, so url must be a String, paramlist a List and each entry a
        // Map. Otherwise the cast throws ClassCastException.
        urlVO.url = (String) data.get("url");
        List<?> paramlist = (List<?>) data.get("paramlist");
        if (paramlist != null) {
            for (Object obj : paramlist) {
                Map<?, ?> param = (Map<?, ?>) obj;
                ParamItem item = new ParamItem();
                // The pair is set through setId and setValue with casts, instead of through
                // ParamItem.setAttributes, so paramid and paramvalue must already be Strings.
                item.setId((String) param.get("paramid"));
                item.setValue((String) param.get("paramvalue"));
                urlVO.paramItems.add(item);
            }
        }
        return urlVO;
    }

    public String getUrl() {
        return url;
    }

    public List<ParamItem> getParamItems() {
        return paramItems;
    }
}
