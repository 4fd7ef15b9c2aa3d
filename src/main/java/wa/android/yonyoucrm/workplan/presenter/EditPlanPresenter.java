/*
 * Backs the screen that edits one day's visit plan. onCreate unpacks the plan and the edit and new
 * flags from the launching intent and asks the view to draw its customer rows. goToRefers opens a
 * customer or reference picker for a tapped field, and handleResultData writes the picked value
 * back into that field. prepareBack checks the rows and hands them to the week screen through the
 * static WorkPlanPresenter.tempVO, which that screen reads in its onResume. clickView is the state
 * shared between goToRefers and handleResultData, so a result must follow a goToRefers call.
 */
package wa.android.yonyoucrm.workplan.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import wa.android.crm.commonform.data.MajorObjectVO;
import wa.android.crm.commonform.view.refer.ReferValuesActivity;
import wa.android.crm.object.activity.MajorObjectListActivity;
import wa.android.libs.commonform.data.ArchiveVO;
import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.yonyoucrm.view.NormReferView;
import wa.android.yonyoucrm.view.WorkPlanAddItem;
import wa.android.yonyoucrm.vo.Customer;
import wa.android.yonyoucrm.vo.WorkPlanVO;
import wa.android.yonyoucrm.workplan.activity.EditWorkPlanActivity;

/**
 * EditPlanPresenter
 */

public class EditPlanPresenter implements WorkPlanContract.IEditPlanPresenter {
    /**
     * Plan for the day as received; it may be null for a day without a plan, and prepareBack
     * creates one only if some row has a customer.
     */
    private WorkPlanVO workPlanVO;
    private boolean isEdit, isNew;
    private WorkPlanContract.IEditPlanView view;
    private ViewGroup containerView;
    private NormReferView clickView;
    private FunInfoVO funInfoVO;
    /**
     * Request code used by both picker launches in goToRefers.
     */
    private static final int GET_CUSTOMER = 200;

    /**
     * The container is fetched once here, so the view must have built it before this presenter is
     * created.
     */
    public EditPlanPresenter(WorkPlanContract.IEditPlanView view) {
        this.view = view;
        this.containerView = view.getContainerView();
    }

    @Override
    public void onCreate(Intent intent) {
        workPlanVO = (WorkPlanVO) intent.getSerializableExtra(WorkPlanPresenter.WORKPLAN_);
        isEdit = intent.getBooleanExtra(WorkPlanPresenter.ISEDIT_, false);
        isNew = intent.getBooleanExtra(WorkPlanPresenter.ISNEW_, false);
        funInfoVO = (FunInfoVO) intent.getSerializableExtra("funInfoVO");
        if (workPlanVO != null) {
            // Rows are editable when either flag is set; with no plan the view gets a null
            // customer list.
            view.refreshView(isEdit || isNew, workPlanVO.getCustomerlist());
        } else {
            view.refreshView(isEdit || isNew, null);
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void getData(Object... objects) {

    }

    @Override
    public void handleResultData(int resultCode, Intent data) {
        // Only result code 3 is handled; any other code leaves the tapped field unchanged.
        switch (resultCode) {
            case 3:
                MajorObjectVO majorObjectVO = (MajorObjectVO) data.getSerializableExtra("refervalueCustomer");
                // The customer picker returns a MajorObjectVO, converted to an ArchiveVO carrying
                // only id and name; otherwise the general reference value is set as is.
                if (majorObjectVO != null) {
                    ArchiveVO vo = new ArchiveVO();
                    vo.setId(majorObjectVO.getId());
                    vo.setName(majorObjectVO.getName());
                    clickView.setArchiveVO(vo);
                } else {
                    ArchiveVO refervalue = (ArchiveVO) data.getSerializableExtra("refervalue");
                    clickView.setArchiveVO(refervalue);
                }
                break;
        }
    }

    @Override
    public boolean prepareBack() {
        boolean result = true;
        // A read-only screen hands nothing back.
        if (!isEdit && !isNew) {
            WorkPlanPresenter.tempVO = null;
        } else {
            List<Customer> customers = new ArrayList<>();
            // The last child of the container is never read as a row; every other child must be a
            // WorkPlanAddItem.
            for (int i = 0; i < containerView.getChildCount() - 1; i++) {
                WorkPlanAddItem child = (WorkPlanAddItem) containerView.getChildAt(i);
                Customer customerData = child.getCustomerData();
                // A row with none of customer, contact or visit purpose counts as blank and is
                // skipped; a row with any of them needs all three, otherwise the error is shown
                // and false keeps the user on the screen without touching tempVO.
                if (!TextUtils.isEmpty(customerData.getCustomerid())
                        || !TextUtils.isEmpty(customerData.getContactid())
                        || !TextUtils.isEmpty(customerData.getVisitpurpose())) {
                    if (TextUtils.isEmpty(customerData.getCustomerid())) {
                        view.showError("信息不完整,请补全必填项!");
                        return false;
                    }
                    if (TextUtils.isEmpty(customerData.getContactid())) {
                        view.showError("信息不完整,请补全必填项!");
                        result = false;
                        return false;
                    }
                    if (TextUtils.isEmpty(customerData.getVisitpurpose())) {
                        view.showError("信息不完整,请补全必填项!");
                        result = false;
                        return false;
                    }
                }
                // The flag is "Y" only when visit purpose, aim, customer situation, strategy and
                // problem are all filled, "N" otherwise; blank rows get it too but are dropped
                // below.
                if (TextUtils.isEmpty(customerData.getVisitpurpose())
                        || TextUtils.isEmpty(customerData.getVisitaim())
                        || TextUtils.isEmpty(customerData.getCustomersituation())
                        || TextUtils.isEmpty(customerData.getVisitstrategy())
                        || TextUtils.isEmpty(customerData.getCustomerproblem())) {
                    customerData.setPopsaflag("N");
                } else {
                    customerData.setPopsaflag("Y");
                }
                if (!TextUtils.isEmpty(customerData.getCustomerid())) {
                    customers.add(customerData);
                }
            }
            // No kept rows gives a null hand-off, which the week screen applies as removing that
            // day's plan.
            if (customers.size() == 0) {
                WorkPlanPresenter.tempVO = null;
            } else {
                // The received plan object is reused so its other fields travel with the new
                // customer list.
                if (workPlanVO == null) {
                    workPlanVO = new WorkPlanVO();
                }
                workPlanVO.setCustomerlist(customers);
                WorkPlanPresenter.tempVO = workPlanVO;
            }
        }
        return result;
    }

    @Override
    public void goToRefers(View view) {
        // Kept so handleResultData knows which field gets the picked value.
        clickView = (NormReferView) view;
        String objecttype = "";
        if (clickView.getTag() != null) {
            // The tag must be a Map; its "objecttype" entry picks which screen opens, turned into
            // text by string concatenation.
            Map<String, Object> mapTag = (Map) clickView.getTag();
            if (mapTag.get("objecttype") != null) {
                objecttype = mapTag.get("objecttype") + "";
            }
        }
        // Customer fields open the object list in refer mode; this overwrites funcode and bnstype
        // on the held funInfoVO, so later launches from this presenter send those values too.
        if (!TextUtils.isEmpty(objecttype) && !objecttype.equals("null") && objecttype.equals("Customer")) {
            Intent intent = new Intent();
            funInfoVO.setFuncode("CA330002");
            funInfoVO.setBnstype("CA330002");
            intent.putExtra("funInfo", funInfoVO);
            intent.putExtra("objectType", "1");
            intent.putExtra("isReferTo", true);
            intent.putExtra("title", "客户");
            intent.putExtra("orgid", funInfoVO.getOrgid());
            intent.setClass((EditWorkPlanActivity) this.view, MajorObjectListActivity.class);
            ((EditWorkPlanActivity) this.view).startActivityForResult(intent, GET_CUSTOMER);
        } else {
            // Other fields open the generic reference list with the field's refer target, filter
            // formulas and title, and pass the whole tag map as extra parameters, so that map must
            // be Serializable.
            Intent intent = new Intent();
            intent.putExtra("funinfo", funInfoVO);
            intent.putExtra("referto", clickView.getReferto());
            intent.putExtra("hasRelateFilter", true);
            intent.putExtra("relatefilter", clickView.getRelateFomulas());
            intent.putExtra("itemname", clickView.getTitle());
            intent.putExtra("orgid", funInfoVO.getOrgid());
            intent.putExtra("expandparams", (Serializable) clickView.getTag());
            intent.setClass((EditWorkPlanActivity) this.view, ReferValuesActivity.class);
            ((EditWorkPlanActivity) this.view).startActivityForResult(intent, GET_CUSTOMER);
        }

    }
}
