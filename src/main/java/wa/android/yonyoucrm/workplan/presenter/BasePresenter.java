package wa.android.yonyoucrm.workplan.presenter;

import android.content.Intent;

/**
 * 基类接口，表明MVP中presenter的共有方法
 */

public interface BasePresenter {
    /**
     * 在组件的onCreate()中调用
     */
    void onCreate(Intent savedInstanceState);

    /**
     * 获取数据
     * @param objects
     */
    void getData(Object... objects);

    /**
     * 在组件的onResume()中调用
     */
    void onResume();

    /**
     * 在组件的onDestroy()中调用
     */
    void onDestroy();
}
