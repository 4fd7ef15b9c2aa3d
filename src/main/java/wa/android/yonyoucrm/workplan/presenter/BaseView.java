package wa.android.yonyoucrm.workplan.presenter;

import java.util.Map;

/**
 * 基类接口，表明MVP中view的共有方法
 */

public interface BaseView<T> {
    /**
     * 展示loading界面
     */
    void showLoading();

    /**
     * 隐藏loading界面
     */
    void hideLoading();

    /**
     * 展示errorView界面
     * @param Error
     */
    void showError(String Error);
    /**
     * 展示数据界面
     * @param response
     */
    void refreshDataView(Map response);
}
