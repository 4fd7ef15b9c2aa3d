/*
 * Recognizes a business-card image and lets the user save the result as a phone contact. onCreate
 * reads the image path from the "path" extra and builds the screen. If the camera and internet
 * permissions are already granted, it starts BCR_Reg_Task at once; otherwise it starts the task
 * once the camera permission is granted in the prompt. The task calls the card-recognition SDK off
 * the UI thread, then stores the returned card items in list and redraws the rows with updateUI.
 * The save button turns the same list into a new-contact intent for the system contacts editor,
 * merging repeated company and job-title items into one comma-joined value each.
 */
package wa.android.libs.cardscan;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrofen.BCR_Service_SDK.BCR_Service;
import com.pelrofen.BCR_Service_SDK.BCR_Service.CardItem;
import com.pelrofen.BCR_Service_SDK.BCR_Service.ResultCard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import wa.android.libs.commonform.R;
import wa.android.libs.groupview.WAGroupView;
import wa.android.libs.groupview.WAPanelView;
import wa.android.libs.util.PermissionUtils;
import wa.android.libs.util.V631BaseActivity;

public class PersonActivity extends V631BaseActivity {

    private TextView titleTextView;
    private Button backButton, saveButton;
    protected WAPanelView detailView;
    /**
     * Holds the current recognition result. onPostExecute replaces its contents; the save button
     * and updateUI read it.
     */
    private List<CardItem> list;
    private ScrollView scrollView;
    /**
     * Path of the image to recognize, read from the "path" extra; it is null if the extra is
     * missing.
     */
    private String pathString;
    private LinearLayout nodataLayout;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cfdetail);
        // initData runs first because initView can start the recognition task with pathString at
        // once, and the save handler reads list.
        initData();
        initView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Bounded by both arrays, so mismatched lengths cannot index out of range. The task starts
        // on the first granted camera entry; a denial starts nothing and leaves the screen without
        // results.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.CAMERA.equals(permissions[i])
                    && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                new BCR_Reg_Task().execute(pathString);
                return;
            }
        }
    }

    private void initData() {
        pathString = getIntent().getStringExtra("path");
        list = new ArrayList<BCR_Service.CardItem>();
    }

    private void initView() {
        detailView = new WAPanelView(this);
        titleTextView = (TextView) this.findViewById(R.id.objdetail_title);
        titleTextView.setText("名片识别");
        backButton = (Button) this.findViewById(R.id.title_backBtn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton = (Button) this.findViewById(R.id.title_rightBtn);
        saveButton.setText("保存本地");

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**用识别结果打开系统新建联系人界面，多个公司和职称分别用逗号合并*/
                if (PermissionUtils.checkPermission(PersonActivity.this, Manifest.permission.WRITE_CONTACTS, true)) {
                    // ACTION_INSERT on the contacts URI opens the system new-contact editor,
                    // prefilled from the extras added below.
                    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                    ArrayList<ContentValues> data = new ArrayList<ContentValues>();
                    List<CardItem> mCardItems = new ArrayList<CardItem>();

                    StringBuffer companyBuffer = new StringBuffer();
                    StringBuffer jobTitleBuffer = new StringBuffer();
                    // Type 9 items are gathered as job titles and type 10 items as companies;
                    // every other item is kept unchanged for the mapping below.
                    for (CardItem cardItem : list) {
                        if (cardItem.getType() == 9) {
                            jobTitleBuffer.append(cardItem.getData() + ",");
                        } else if (cardItem.getType() == 10) {
                            companyBuffer.append(cardItem.getData() + ",");
                        } else {
                            mCardItems.add(cardItem);
                        }
                    }
                    if (companyBuffer.length() != 0) {
                        // Drops the trailing comma. Example: companies "A" and "B" build "A,B,"
                        // and become "A,B".
                        String company = companyBuffer.substring(0, companyBuffer.length() - 1);
                        // The merged items go to the end of mCardItems, company before job title,
                        // so each reaches the intent as a single extra.
                        CardItem companyCardItem = new CardItem(10, "公司", company);
                        mCardItems.add(companyCardItem);
                    }
                    if (jobTitleBuffer.length() != 0) {
                        String jobTitle = jobTitleBuffer.substring(0, jobTitleBuffer.length() - 1);
                        CardItem jobTitleCardItem = new CardItem(9, "职称", jobTitle);
                        mCardItems.add(jobTitleCardItem);
                    }
                    // Maps each item by its SDK type code. Types 0, 9, 10 and 11 become intent
                    // extras; the others fill a contact data row in values.
                    for (CardItem item : mCardItems) {
                        int type = item.getType();
                        ContentValues values = new ContentValues();

                        switch (type) {
                            case 0:
                                intent.putExtra(ContactsContract.Intents.Insert.NAME, item.getData());
                                break;
                            case 1:
                                values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                                values.put(StructuredName.GIVEN_NAME, item.getData());
                                break;
                            case 2:
                                values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
                                values.put(StructuredName.FAMILY_NAME, item.getData());
                                break;
                            // Types 3 to 6 produce identical custom-type phone rows, told apart
                            // only by the label the SDK supplies.
                            case 3:
                                values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                                values.put(Phone.TYPE, Phone.TYPE_CUSTOM);
                                values.put(Phone.LABEL, item.getLabel());
                                values.put(Phone.NUMBER, item.getData());
                                break;
                            case 4:
                                values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                                values.put(Phone.TYPE, Phone.TYPE_CUSTOM);
                                values.put(Phone.LABEL, item.getLabel());
                                values.put(Phone.NUMBER, item.getData());
                                break;
                            case 5:
                                values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                                values.put(Phone.TYPE, Phone.TYPE_CUSTOM);
                                values.put(Phone.LABEL, item.getLabel());
                                values.put(Phone.NUMBER, item.getData());
                                break;
                            case 6:
                                values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                                values.put(Phone.TYPE, Phone.TYPE_CUSTOM);
                                values.put(Phone.LABEL, item.getLabel());
                                values.put(Phone.NUMBER, item.getData());
                                break;
                            case 7:
                                values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                                values.put(Email.TYPE, Email.TYPE_CUSTOM);
                                values.put(Email.LABEL, item.getLabel());
                                values.put(Email.DATA, item.getData());
                                break;
                            case 8:
                                values.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
                                values.put(Website.TYPE, Website.TYPE_CUSTOM);
                                values.put(Website.LABEL, item.getLabel());
                                values.put(Website.URL, item.getData());
                                break;
                            case 9:
                                intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, item.getData());
                                break;
                            case 10:
                                // The organization type is sent as a plain intent extra here, not
                                // as a data row.
                                intent.putExtra(Organization.TYPE, Organization.TYPE_WORK);

                                intent.putExtra(android.provider.ContactsContract.Intents.Insert.COMPANY,
                                        item.getData());
                                break;
                            case 11:
                                intent.putExtra(ContactsContract.Intents.Insert.POSTAL, item.getData());
                                intent.putExtra(
                                        ContactsContract.Intents.Insert.POSTAL_TYPE,
                                        StructuredPostal.TYPE_WORK);

                                break;
                            case 14:
                                values.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
                                values.put(Im.TYPE, Im.TYPE_CUSTOM);
                                values.put(Im.DATA, item.getData());
                                break;
                            // 组织/公司 Organizational behavior
                            case 16:
                                values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
                                values.put(Organization.TYPE, Organization.TYPE_CUSTOM);
                                values.put(Organization.LABEL, item.getLabel());
                                values.put(Organization.DEPARTMENT, item.getData());
                                break;
                            default:
                                break;
                        }
                        // One ContentValues is added per item, and it stays empty for the
                        // extra-only types and for types with no case.
                        data.add(values);
                    }
                    // "data" is the extra key the contacts insert screen reads additional data
                    // rows from.
                    intent.putParcelableArrayListExtra("data", data);
                    startActivity(intent);
                }
            }
        });

        scrollView = (ScrollView) findViewById(R.id.messagedetail_detailContentScrollView);
        nodataLayout = (LinearLayout) findViewById(R.id.messagemain_nodataPanel);

        // Recognition starts here if these permissions are granted when the view is built.
        // Otherwise it starts once the camera permission is granted in the prompt.
        List<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.INTERNET);
        // CAMERA and INTERNET are checked together. If the check fails, recognition waits for
        // onRequestPermissionsResult, which reacts only to the camera grant.
        if (PermissionUtils.checkPermission(PersonActivity.this, permissions, true)) {
            new BCR_Reg_Task().execute(pathString);
        }
    }


    /**
     * Rebuilds the result panel: one group holding one PersonCellView row per list item, in list
     * order. It is called from onPostExecute on the UI thread.
     */
    public void updateUI(){
        this.detailView.removeAllViews();
        WAGroupView group = new WAGroupView(this);
        StringBuilder sb = new StringBuilder();
        for (CardItem item : list) {
            PersonCellView pView = new PersonCellView(this);
            pView.setValueAndName(item);
            group.addRow(pView);
            // Collects a "type...label: data" line per item for console output only; it is not
            // shown on screen.
            sb.append(item.getType() + "..." + item.getLabel() + ": " + item.getData() + "\n");

        }
        String text = sb.toString();

        
        System.out.println(text);
        
        this.detailView.addGroup(group);
        // The ScrollView is emptied before the panel is added, because a ScrollView accepts only
        // one direct child.
        this.scrollView.removeAllViews();
        this.scrollView.addView(this.detailView);
    }

    /**
     * Runs recognition in the background: onPreExecute runs on the UI thread, doInBackground runs
     * off it, and onPostExecute runs back on the UI thread.
     */
    private class BCR_Reg_Task extends AsyncTask<String, Integer, BCR_Service.ResultCard> {
        private String mBitmapDir;

        @Override
        protected void onPreExecute() {
            // progress is inherited from the base activity; onPostExecute dismisses it on every
            // path.
            progress.setMessage("正在识别...");
            progress.show();
            // Creates this folder under external storage when it is absent, before recognition
            // starts.
            mBitmapDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PelroFen_Bcr_Image/";

            File dir = new File(mBitmapDir);
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }

            super.onPreExecute();
        }

        @Override
        protected ResultCard doInBackground(String... params) {

            String userName = "YOUR_BCR_USER";
            String password = "YOUR_BCR_PASSWORD";
            String company = "YOUR_BCR_COMPANY";
            // 7: 识别语言
            ResultCard resultCard = BCR_Service.RecognizeCard(PersonActivity.this, userName,
                                                                     password, company, params[0], 7, false);

            return resultCard;
        }

        @Override
        protected void onPostExecute(ResultCard result) {
            progress.dismiss();
            if (result != null) {
                // An empty or missing item list shows a failure toast and closes the screen.
                if (result.getCardItems()==null||result.getCardItems().size()==0){
                    toastMsg("识别失败...");
                    finish();
                    return;
                }
                System.out.println("onpost result is " + result.toString());
                System.out.println("onpost getEnhancedBitmapPath is " + result.getEnhancedBitmapPath());
                System.out.println("onpost getImageAngle is " + result.getImageAngle());
                if (result.getCardItems() == null || result.getCardItems().size() == 0) {
                    scrollView.setVisibility(View.GONE);
                    nodataLayout.setVisibility(View.VISIBLE);
                } else {
                    // Clearing before addAll makes a second run replace the previous result
                    // instead of appending to it.
                    list.clear();
                    list.addAll(result.getCardItems());
                    updateUI();
                }
            } else {

                // A null result only writes to the console; the dialog has already been dismissed
                // and the screen keeps its previous contents.
                System.out.println("result is null");
                System.out.println("result is null");
            }
            super.onPostExecute(result);
        }
    }

}
