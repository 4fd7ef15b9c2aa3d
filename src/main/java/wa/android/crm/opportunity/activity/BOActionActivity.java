/*
 * Lets the user run one action on the record whose id arrives in the "BOid" extra, with the action
 * taken from the serialized "boaction" extra. The action's type string decides which input rows
 * handleAction builds, which list each picker row fetches through BOActionReferProvider, and what
 * submitAction sends through BOActionProvider. Both providers answer by posting to the one shared
 * Handler: message 0 carries choice lists into updateList, and the other codes close the loading
 * dialog, show a server error, or finish with a result. Chosen values live in the *item fields,
 * which handleItem or onActivityResult fill and validate checks before anything is submitted.
 */
package wa.android.crm.opportunity.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import wa.android.common.activity.BaseActivity;
import wa.android.common.dialog.LoadingDialog;
import wa.android.libs.commonform.data.ExceptionEncapsulationVO;
import wa.android.crm.object.view.BOActionNoteRow;
import wa.android.crm.object.view.BOActionReferRow;
import wa.android.crm.object.view.BOActionSimpleDateRow;
import wa.android.crm.opportunity.data.BOAction;
import wa.android.crm.opportunity.data.BOReferItem;
import wa.android.crm.opportunity.data.DropObjectListVO;
import wa.android.crm.opportunity.data.DropObjectVO;
import wa.android.crm.opportunity.data.DropReasonListVO;
import wa.android.crm.opportunity.data.DropReasonVO;
import wa.android.crm.opportunity.data.NextStageListVO;
import wa.android.crm.opportunity.data.NextStageVO;
import wa.android.crm.opportunity.data.SuccessTypeListVO;
import wa.android.crm.opportunity.data.SuccessTypeVO;
import wa.android.crm.opportunity.dataprovider.BOActionProvider;
import wa.android.crm.opportunity.dataprovider.BOActionReferProvider;
import wa.android.libs.groupview.WAGroupView;
import wa.android.libs.groupview.WAPanelView;
import wa.android.yonyoucrm.R;

/**
 * The activity supports five action types ("doPromote", "shutSuccess", "shutFailed", "doActive",
 * "pushPreOrder"); any other type gets an empty form and a confirm button that does nothing.
 */
@SuppressLint("SimpleDateFormat")
public class BOActionActivity extends BaseActivity {
    /**
     * Created in onCreate before initView runs, because the row click listeners and the submit
     * button hand it to the providers, which post their results back through it.
     */
    private Handler handler;
    private Button certainBtn;
    private Button cancelBtn;
    /**
     * Read from the intent in initView; each branch in handleAction, validate and submitAction
     * compares its type with equals, so a missing extra would fail there.
     */
    private BOAction action;
    private ScrollView scrollView;
    /**
     * Stays disabled and grey until handleItem picks the drop reason "ddyy07"; its text is then
     * required before a failed close can be submitted.
     */
    private BOActionNoteRow failedNoteRow;
    //推进阶段
    private BOActionReferRow nextStageRow;
    /**
     * Null until a stage is picked; validate refuses a promote while it is still null.
     */
    private BOReferItem nextStageitem;

    //成交类型
    private BOActionReferRow successTypeRow;
    private BOReferItem successTypeitem;
    private BOActionNoteRow successNoteRow;
    private BOActionSimpleDateRow successDateRow;

    //订单失败原因
    private BOActionReferRow dropReasonRow;
    private BOReferItem dropReasonitem;
    //原因对象
    private BOActionReferRow dropOBJRow;
    /**
     * Can be left unset by the user; validate then fills it with an item whose id and name are
     * empty strings, so the failed submission always sends two items.
     */
    private BOReferItem dropOBJitem;

    //完成日期
    private BOActionSimpleDateRow failedDateRow;

    /**
     * Sent as the record id with every list request and every submission, and returned as
     * "objectid" when the action succeeds.
     */
    private String BOid;
    private String titleString;
    //原因对象列表
    private DropObjectListVO dropObjList = null;
    //失败原因列表
    private DropReasonListVO dropReasonList = null;
    //下一步阶段（推进阶段）
    private NextStageListVO nextStageList = null;
    //成交类型
    private SuccessTypeListVO sucessTypeList = null;

    private LoadingDialog progressDlg;
    private int switchcase;
    private List<BOReferItem> itemlist = new ArrayList<BOReferItem>();

    @Override
    @SuppressLint("HandlerLeak")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dispatches on msg.what. Code 0 forwards the map of choice lists; 3 means the action was
        // accepted; 4 and 9 read the first entry of getMessageList under the "exception" key; 5
        // and 10 read the first entry of getFlagmessageList under "flagexception"; -10 only closes
        // the loading dialog. Every branch except 0 dismisses progressDlg, which submitAction
        // shows before it sends.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        Map map = (Map) msg.obj;
                        updateList(map);
                    }
                    break;
                    //动作请求成功时
                    case 3: {
                        progressDlg.dismiss();
                        //编辑成功时返回 编辑成功消息和 BOobjectid
                        Intent i = new Intent();
                        // The caller gets result code 1 rather than RESULT_OK, together with the
                        // record id, and this activity then closes.
                        i.putExtra("objectid", BOid);
                        setResult(1, i);
                        finish();
                    }
                    break;
                    //动作请求时服务器端返回异常时
                    case 4: {
                        Map<String, ExceptionEncapsulationVO> execptionmap = (Map<String, ExceptionEncapsulationVO>) msg.obj;
                        ExceptionEncapsulationVO ex = (ExceptionEncapsulationVO) execptionmap.get("exception");
                        toastMsg(ex.getMessageList().get(0));
                        progressDlg.dismiss();
                    }
                    break;
                    case 5: {
                        Map<String, ExceptionEncapsulationVO> flagexceptionmap = (Map<String, ExceptionEncapsulationVO>) msg.obj;
                        ExceptionEncapsulationVO exflge = (ExceptionEncapsulationVO) flagexceptionmap.get("flagexception");
                        toastMsg(exflge.getFlagmessageList().get(0));
                        progressDlg.dismiss();
                    }
                    break;
                    //服务器请求可选列表时异常
                    case 9: {
                        Map<String, ExceptionEncapsulationVO> actionerrrormap = (Map<String, ExceptionEncapsulationVO>) msg.obj;
                        ExceptionEncapsulationVO acitonrerrorex = (ExceptionEncapsulationVO) actionerrrormap.get("exception");
                        toastMsg(acitonrerrorex.getMessageList().get(0));
                        progressDlg.dismiss();
                    }
                    break;
                    //服务器请求可选列表时flag异常
                    case 10: {
                        Map<String, ExceptionEncapsulationVO> actionerrflgemap = (Map<String, ExceptionEncapsulationVO>) msg.obj;
                        ExceptionEncapsulationVO acitonrerrorexflge = (ExceptionEncapsulationVO) actionerrflgemap.get("flagexception");
                        toastMsg(acitonrerrorexflge.getFlagmessageList().get(0));
                        progressDlg.dismiss();
                    }
                    break;
                    case -10:
                        progressDlg.dismiss();
                        break;
                }
            }
        };
        // initView needs the handler above to exist already, since it builds the rows whose
        // listeners capture it.
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_boaction);
        // One loading dialog is made here and reused: submitAction shows it and the handler
        // dismisses it when the reply arrives.
        progressDlg = new LoadingDialog(this);
        progressDlg.setMessage(getResources().getString(R.string.dataLoading));
        progressDlg.setIndeterminate(true);
        scrollView = (ScrollView) findViewById(R.id.boactionScrollView);
        cancelBtn = (Button) findViewById(R.id.bo_action_title_backBtn);
        // Clearing the background resource leaves the back button as plain "cancel" text; tapping
        // it finishes without setting a result.
        cancelBtn.setBackgroundResource(0);
        cancelBtn.setText(com.galnovex.utils.R.string.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        certainBtn = (Button) findViewById(R.id.bo_action_title_rightBtn);
        certainBtn.setVisibility(View.VISIBLE);
        certainBtn.setText(com.galnovex.utils.R.string.certain);

        Intent intent = this.getIntent();
        action = (BOAction) intent.getSerializableExtra("boaction");

        TextView titile = (TextView) findViewById(R.id.bo_action_refer_title);
        // The dialog title is the action's display name.
        titleString = action.getName();
        titile.setText(titleString);
        BOid = intent.getStringExtra("BOid");
        // The rows are built before the confirm listener is attached; submitAction reads those
        // rows and needs them to exist.
        handleAction(action);
        certainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAction();
            }
        });
    }

    /*提交动作的验证*/
    private void submitAction() {
        // Each branch checks the type first and only then calls validate, so a failed validation
        // ends the method without trying the other branches or sending anything.
        BOActionProvider dp = new BOActionProvider(this, handler);
        if (action.getType().equals("doPromote") && validate("doPromote")) {
            progressDlg.show(false);
            List<BOReferItem> itemlist = new ArrayList<BOReferItem>();
            itemlist.add(nextStageitem);
            dp.submitBOAction(BOid, action, itemlist, "", "");
        } else if (action.getType().equals("shutSuccess") && validate("shutSuccess")) {
            progressDlg.show(false);
            List<BOReferItem> itemlist = new ArrayList<BOReferItem>();
            itemlist.add(successTypeitem);
            // The date row is formatted as yyyy-MM-dd, which is exactly 10 characters, so
            // substring(0, 10) sends just the date part. Besides the success type, the note text
            // goes with it.
            dp.submitBOAction(BOid, action, itemlist, successNoteRow.getValue(), successDateRow.getValue().substring(0, 10));
        } else if (action.getType().equals("shutFailed") && validate("shutFailed")) {
            // With the drop reason "ddyy07" the note row is enabled by handleItem, and an empty
            // note stops the submission here with a toast before the loading dialog appears.
            if ("ddyy07".equals(dropReasonitem.getId())
                    && TextUtils.isEmpty(failedNoteRow.getValue())) {
                toastMsg(R.string.bo_fail_reason_note_not_null);
            } else {
                progressDlg.show(false);
                List<BOReferItem> itemlist = new ArrayList<BOReferItem>();
                // Order matters for the request: the drop object comes first and the drop reason
                // second. validate has already made sure neither is null.
                itemlist.add(dropOBJitem);
                itemlist.add(dropReasonitem);
                dp.submitBOAction(BOid, action, itemlist, failedNoteRow.getValue(), failedDateRow.getValue().substring(0, 10));
            }
        } else if (action.getType().equals("doActive")) {
            // Activation and pre-order push need no input: an empty item list with an empty note
            // and date is sent as soon as the button is tapped.
            progressDlg.show(false);
            List<BOReferItem> itemlist = new ArrayList<BOReferItem>();
            dp.submitBOAction(BOid, action, itemlist, "", "");
        } else if (action.getType().equals("pushPreOrder")) {
            progressDlg.show(false);
            List<BOReferItem> itemlist = new ArrayList<BOReferItem>();
            //第一个String参数表示备注，第二个表示日期
            dp.submitBOAction(BOid, action, itemlist, "", "");
        }
    }

    /**
     * Checks the type of the current action, not the type argument, and returns false after
     * showing a toast for the first missing value. For "shutFailed" it also changes state: when no
     * drop object was chosen, it stores an empty placeholder item so the submission can still list
     * two items.
     */
    private boolean validate(String type) {
        if (action.getType().equals("doPromote")) {
            if (nextStageitem == null) {
                toastMsg(getString(R.string.selectPhase));
                return false;
            }
        } else if (action.getType().equals("shutSuccess")) {

            if (successTypeitem == null) {
                toastMsg(getString(R.string.selectSuccessType));
                return false;
            }
            // The date row starts with today's date, so this fires only if the user has cleared
            // it.
            if (successDateRow.getValue() == null || successDateRow.getValue().equals("")) {
                toastMsg(getString(R.string.selectCompleteDate));
                return false;
            }

        } else if (action.getType().equals("shutFailed")) {
            if (dropReasonitem == null) {
                toastMsg(getString(R.string.select_OrderFailed_cause));
                return false;
            }
            if (failedDateRow.getValue() == null || failedDateRow.getValue().equals("")) {
                toastMsg(getString(R.string.selectCompleteDate));
                return false;
            }

            if (dropOBJitem == null) {
                dropOBJitem = new BOReferItem();
                dropOBJitem.setId("");
                dropOBJitem.setName("");
            }

        } else if (action.getType().equals("doActive")) {

        } else if (action.getType().equals("pushPreOrder")) {

        }

        return true;
    }

    /**
     * Builds one panel holding one group and adds it to the scroll view. The rows depend on the
     * action type, and their fields stay null for every other type, which is why the other methods
     * check the type before using a row.
     */
    private void handleAction(BOAction action) {
        WAPanelView panel = new WAPanelView(this);
        WAGroupView group = new WAGroupView(this);
        if (action.getType().equals("doPromote")) {
            //推进阶段
            View.OnClickListener nextStageCL = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BOActionReferProvider dp = new BOActionReferProvider(BOActionActivity.this, handler);
                    dp.getNextStageList(BOid);
                }
            };
            nextStageRow = new BOActionReferRow(BOActionActivity.this, null, getString(R.string.nextstage),
                    "");
            nextStageRow.setOnClickListener(nextStageCL);
            group.addRow(nextStageRow);
        } else if (action.getType().equals("shutSuccess")) {
            //成交类型
            View.OnClickListener sucessTypeCL = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BOActionReferProvider dp = new BOActionReferProvider(BOActionActivity.this, handler);
                    dp.getSuccessTypeList(BOid);
                }
            };
            successTypeRow = new BOActionReferRow(BOActionActivity.this, null, getString(R.string.successType),
                    "");
            successTypeRow.setOnClickListener(sucessTypeCL);
            group.addRow(successTypeRow);

            successDateRow = new BOActionSimpleDateRow(BOActionActivity.this, null, getString(R.string.completeDate), "");
            // The row format, the SimpleDateFormat pattern below and the 10-character cut in
            // submitAction all assume yyyy-MM-dd; change one and the others must change too.
            successDateRow.setFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dateTime = sdf.format(c.getTime());
            successDateRow.setValue(dateTime);
            group.addRow(successDateRow);    //添加成交日期
            successNoteRow = new BOActionNoteRow(BOActionActivity.this, null, getString(R.string.demo),
                    "");
            group.addRow(successNoteRow);
        } else if (action.getType().equals("shutFailed")) {
            //获取失败原因
            View.OnClickListener dropReasonCL = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BOActionReferProvider dp = new BOActionReferProvider(BOActionActivity.this, handler);
                    dp.getDropReasonList(BOid);
                }
            };
            dropReasonRow = new BOActionReferRow(BOActionActivity.this, null, getString(R.string.orderFailed_cause),
                    "");
            dropReasonRow.setOnClickListener(dropReasonCL);
            group.addRow(dropReasonRow);
            //添加完成日期
            failedDateRow = new BOActionSimpleDateRow(BOActionActivity.this, null, getString(R.string.completeDate), "");
            failedDateRow.setFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dateTime = sdf.format(c.getTime());
            failedDateRow.setValue(dateTime);
            group.addRow(failedDateRow);
            //失败原因为其他项时，必须填写失败原因
            failedNoteRow = new BOActionNoteRow(BOActionActivity.this, null, getString(R.string.fail_note),
                    "");
            // Starts greyed and read-only; handleItem case 3 enables it with a black title and a
            // star only for the drop reason "ddyy07".
            failedNoteRow.setTitleTextColor("#999999");
            failedNoteRow.setValueTextEnable(false);

            group.addRow(failedNoteRow);
        } else if (action.getType().equals("doActive")) {

        } else if (action.getType().equals("pushPreOrder")) {

        }
        panel.addGroup(group);
        scrollView.addView(panel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only RESULT_OK results are handled. Request codes 1 to 4 use the same numbering as
        // handleItem: 1 stage, 2 success type, 3 drop reason, 4 drop object. Case 4 stores the
        // item without updating any row, and case 3 does not change the note row as handleItem
        // does.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    //推进阶段
                    case 1:
                        nextStageitem = (BOReferItem) data.getSerializableExtra("item");
                        nextStageRow.setValue(nextStageitem.getName());
                        break;
                    //成交类型
                    case 2:
                        successTypeitem = (BOReferItem) data.getSerializableExtra("item");
                        successTypeRow.setValue(successTypeitem.getName());
                        break;
                    //失败原因
                    case 3:
                        dropReasonitem = (BOReferItem) data.getSerializableExtra("item");
                        dropReasonRow.setValue(dropReasonitem.getName());
                        break;
                    //原因对象
                    case 4:
                        dropOBJitem = (BOReferItem) data.getSerializableExtra("item");
                        break;
                }
                break;
            default:
                break;
        }

    }

    /**
     * 根据 用户选择的item列表 处理列表
     */
    private void updateList(Map map) {
        // This local list shadows the field of the same name; the dialog listener below captures
        // this local list, so the index it gets maps straight to the item built here.
        List<BOReferItem> itemlist = new ArrayList<BOReferItem>();
        try {
            // If the map holds more than one key, items from all of them pile into one list and
            // the last matching block decides the code. For example, with both "dropreasonlist"
            // and "nextstagelist" present, switchcase ends as 1 and every choice would be stored
            // as a next stage.
            int switchcase = 0;
            if (map.get("getDropObjectList") != null) {
                dropObjList = (DropObjectListVO) map.get("getDropObjectList");
                List<DropObjectVO> list = dropObjList.getReasonlist();
                for (DropObjectVO dropObj : list) {
                    BOReferItem item = new BOReferItem();
                    item.setId(dropObj.getId());
                    item.setName(dropObj.getObjectname());
                    itemlist.add(item);
                }
                // Code 4 in handleItem only stores the drop object; no row shows it.
                switchcase = 4;
                if (itemlist.size() == 1) {
                }
            }
            if (map.get("dropreasonlist") != null) {
                dropReasonList = (DropReasonListVO) map.get("dropreasonlist");
                List<DropReasonVO> list = dropReasonList.getReasonlist();
                for (DropReasonVO dropReason : list) {
                    BOReferItem item = new BOReferItem();
                    item.setId(dropReason.getId());
                    item.setName(dropReason.getReasonname());
                    itemlist.add(item);

                }
                switchcase = 3;
            }
            if (map.get("nextstagelist") != null) {
                nextStageList = (NextStageListVO) map.get("nextstagelist");
                List<NextStageVO> list = nextStageList.getNextstagelist();
                for (NextStageVO nextStage : list) {
                    BOReferItem item = new BOReferItem();
                    item.setId(nextStage.getPromoteid());
                    item.setName(nextStage.getPromotename());
                    itemlist.add(item);
                }
                switchcase = 1;
            }

            if (map.get("successtypelist") != null) {
                sucessTypeList = (SuccessTypeListVO) map.get("successtypelist");
                List<SuccessTypeVO> list = sucessTypeList.getSuccesstypelist();
                for (SuccessTypeVO successTypeVO : list) {
                    BOReferItem item = new BOReferItem();
                    item.setId(successTypeVO.getId());
                    item.setName(successTypeVO.getName());
                    itemlist.add(item);
                }
                switchcase = 2;
            }
            // Zero choices show a "nothing to select" toast; exactly one is applied at once
            // without a dialog; two or more open a list dialog that shows the item names in the
            // same order as itemlist.
            if (itemlist.size() == 0) {
                toastMsg(getString(R.string.noselect));
            } else if (itemlist.size() == 1) {
                handleItem(itemlist.get(0), switchcase);
            } else {
                List<String> itemsstrlist = new ArrayList<String>();
                for (BOReferItem item : itemlist) {
                    itemsstrlist.add(item.getName());
                }
                String[] items = new String[itemsstrlist.size()];
                itemsstrlist.toArray(items);
                // Copied into a final local so the anonymous dialog listener can capture it.
                final int finalSwitchcase = switchcase;

                new AlertDialog.Builder(BOActionActivity.this).setItems(items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index of the tapped entry, and it matches itemlist
                                // because both lists were filled in the same loop order.
                                handleItem(itemlist.get(which), finalSwitchcase);
                            }
                        }).setNegativeButton(com.galnovex.utils.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();


            }
        } catch (Exception ex) {

        }
    }

    /**
     * Applies a chosen item to the field and row for the given code: 1 next stage, 2 success type,
     * 3 drop reason, 4 drop object. Each row is touched only if it exists, which holds as long as
     * the code matches the current action type.
     */
    private void handleItem(BOReferItem item, int switchcase) {
        switch (switchcase) {
            case 1:
                nextStageitem = item;
                nextStageRow.setValue(nextStageitem.getName());
                break;

            case 2:
                successTypeitem = item;
                successTypeRow.setValue(successTypeitem.getName());
                break;

            case 3:
                dropReasonitem = item;
                dropReasonRow.setValue(dropReasonitem.getName());
                //ddyy07为其他项，需填写备注
                if ("ddyy07".equals(dropReasonitem.getId())) {
                    failedNoteRow.setValueTextEnable(true);
                    failedNoteRow.setTitleTextColor("#000000");
                    failedNoteRow.setStarVisiable(View.VISIBLE);
                } else {
                    // For any other reason the note is cleared as well as disabled, so text typed
                    // for "ddyy07" is not sent after the user switches to another reason.
                    failedNoteRow.setValueTextEnable(false);
                    failedNoteRow.setValue("");
                    failedNoteRow.setTitleTextColor("#999999");
                    failedNoteRow.setStarVisiable(View.INVISIBLE);
                }
                break;
            case 4:
                dropOBJitem = item;
                break;
        }
    }

}
