/*
 * Pairs each screen of the weekly work-plan feature with its presenter. The week view and
 * presenter extend the base MVP interfaces. The edit view stands alone and exposes its row
 * container, so the edit presenter reads the rows directly instead of receiving data.
 */
package wa.android.yonyoucrm.workplan.presenter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import wa.android.yonyoucrm.vo.Customer;

/**
 * 工作计划界面契约接口类
 */

public interface WorkPlanContract {
    interface IWorkPlanView extends BaseView {
        /**
         * WorkPlanPresenter passes true for a week the server marks editable and false for a new
         * week with no plan yet.
         */
        void showBtns(boolean isEditOrNewOrNo);

        void hideBtns();

        void showCalendar();

        void hideCalendar();
    }

    interface IEditPlanView {
        void refreshView(boolean canEdit, List<Customer> customerList);

        /**
         * Its children are the row items; the edit presenter reads every child except the last.
         */
        ViewGroup getContainerView();

        void showError(String Error);
    }

    interface IWorkPlanPresenter extends BasePresenter {
        /**
         * 进入编辑界面
         *
         * @param position
         * @param view
         */
        void gotoDetailOrAddNew(int position, View view);

        /**
         * 提交计划
         */
        void requestSubmit();

        /**
         * 暂存计划
         */
        void tempSave();
    }

    interface IEditPlanPresenter extends BasePresenter {
        /**
         * 处理跳转回调结果
         *
         * @param resultCode
         * @param data
         */
        void handleResultData(int resultCode, Intent data);

        /**
         * 返回上级界面
         */
        boolean prepareBack();

        /**
         * 跳转到客户/联系人参照界面
         */
        void goToRefers(View view);
    }
}
