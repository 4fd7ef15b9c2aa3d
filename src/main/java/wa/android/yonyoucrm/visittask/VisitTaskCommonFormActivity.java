/*
 * Screen for editing a visit schedule, built on the shared common-form base activity. The set*
 * overrides fix the action and component names that the base class uses. getData sets the labels
 * and asks BaseTempInitDataProvider for the form template and initial data of record id. submit
 * and delete send the edited form, or a delete request, through SaveProvider, and the replies
 * arrive on the activity's handler.
 */
package wa.android.yonyoucrm.visittask;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import wa.android.libs.commonform.activity.VisitCommonFormBaseActivity;
import wa.android.libs.commonform.data.CFSaveDataVO;
import wa.android.libs.commonform.data.ElementGroupVO4Body;
import wa.android.libs.commonform.dataprovider.BaseTempInitDataProvider;
import wa.android.libs.commonform.dataprovider.SaveProvider;

public class VisitTaskCommonFormActivity extends VisitCommonFormBaseActivity {

    @Override
    public void setmSubmitActiontype() {
        mSubmitActiontype = "submitEditScheduleData";
    }

    /**
     * This method and setAddressActiontype are left empty, so those action types keep whatever
     * value the base class gives them.
     */
    @Override
    public void setmBRVActiontype() {
    }

    @Override
    public void setmCompomentId() {
        mCompomentId = "WA00053";
    }

    @Override
    public void setAddressActiontype() {
    }

    @Override
    public void getData() {
        // The button and title captions are fixed escaped strings rather than resources.
        submitButton.setText("\u4fdd\u5b58");
        backButton.setText("\u8fd4\u56de");
        title.setText("\u65e5\u7a0b\u7f16\u8f91");
        baseProvider = new BaseTempInitDataProvider(this, handler, funInfo, "WA00053");
        // Set after the provider is built but before the request is sent; the provider was given
        // this same funInfo object.
        funInfo.setType("2");
        baseProvider.getTemplateAndInit("getTemplate", "getCMVScheduleInitData", "Action", id);

    }

    @Override
    public void submit() {
        // While a field has focus, a tap only drops that focus and hides the keyboard without
        // saving. A second tap, with nothing focused, performs the save.
        if (commonForm.getFocusedChild() != null) {
            commonForm.getFocusedChild().clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(
                    commonForm.getWindowToken(), 0);
        } else {

            // Stays empty when there is no template or no first body group; only the first body
            // group's child document id is used.
            String childid = "";
            if (templateVO != null) {
                List<ElementGroupVO4Body> body = templateVO.getBodyList();
                if (body != null && body.size() > 0 && body.get(0) != null) {
                    childid = body.get(0).getChilddocid();
                }
            }

            progressDlg.show();
            SaveProvider submit = new SaveProvider(this, handler, mCompomentId, funInfo);

            CFSaveDataVO submitData = commonForm.getSubmitData(childid);
            if (submitData != null) {
                submit.submit(mSubmitActiontype, id, clientId, getGpsInfo(), submitData);
            } else {
                // A null submit result means nothing is sent, so the progress dialog shown above
                // is closed here rather than by a reply.
                progressDlg.dismiss();
            }
        }


    }

    @Override
    public void delete() {
        // Unlike submit, this shows no progress dialog and clears no focus before sending the
        // delete request.
        SaveProvider submit = new SaveProvider(this, handler, mCompomentId, funInfo);
        submit.delete("delObject", id, clientId, getGpsInfo());
    }
}
