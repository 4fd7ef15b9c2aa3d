/*
 * Builds the CRM settings screen as a scrolling panel of rows, and keeps an optional score shown
 * in it. onCreate creates the handler, fills the local option list, then inflates the layout.
 * Every onResume rebuilds all rows through refresh and, when the hasscore preference is Y, asks
 * ScoreProvider for the score, whose reply comes back through the handler. Rows come from two
 * sources in a fixed order: options from the application config first, then the local cache, about
 * and logout options. Logout is placed on its own at the bottom.
 */
package wa.android.crm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wa.android.common.App;
import wa.android.common.activity.AboutActivity;
import wa.android.common.activity.BaseActivity;
import wa.android.common.activity.LoginActivity;
import wa.android.common.activity.LogoutActivity;
import wa.android.common.activity.SetConnectionActivity;
import wa.android.common.activity.SettingOption;
import wa.android.common.activity.SettingOptionNormal;
import wa.android.common.activity.SettingOptionView;
import wa.android.common.utils.PreferencesUtil;
import wa.android.crm.provider.ScoreProvider;
import wa.android.libs.cache.activity.CacheDataActivity;
import wa.android.libs.groupview.WAGroupView;
import wa.android.libs.groupview.WAPanelView;
import wa.android.libs.groupview.WARow4ValueIcon;
import wa.android.wamodulecrm.SettingOptionHtml;
import wa.android.wamodulecrm.SettingOptionLogout;
import wa.android.yonyoucrm.R;

public class CRMSettingActivity extends BaseActivity {

    public static final String BUNDLE_KEY_ABOUT_RES_ID = "BUNDLE_KEY_ABOUT_RES_ID";

    public static final String BUNDLE_KEY_OPTIONS = "BUNDLE_OPTIONS";

    /**
     * Local options built once by initialData; refresh turns them into rows on each resume, after
     * the config options.
     */
    private List<SettingOption> optionList = new ArrayList<SettingOption>();

    private View backBtn;

    private Handler handler;

    private ScrollView setView;

    /**
     * Last score received; starts as "0". It is passed to HTML options on the next rebuild, while
     * the handler also writes it straight into the visible score text.
     */
    private String score = "0";

    /**
     * A new instance replaces this one on each resume while scoring is enabled.
     */
    private ScoreProvider scoreProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created in onCreate, so its messages update views on the main thread.
        // what 0 carries a map whose "score" entry replaces the score and the options_score text
        // inside the panel. what 1 carries an error string shown as a short toast (duration 0).
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        Map map = (HashMap) msg.obj;
                        score = (String) map.get("score");
                        TextView view = (TextView) setView
                                .findViewById(R.id.options_score);
                        view.setText(score);
                        break;
                    case 1:
                        String error = (String) msg.obj;
                        Toast.makeText(CRMSettingActivity.this, error, 0).show();
                        break;
                    default:
                        break;
                }
            }
        };

        // Data before view: initialData only fills optionList, and setView must be assigned by
        // initialView before onResume calls refresh.
        initialData();
        initialView();

    }

    private void initialView() {
        setContentView(R.layout.activity_crmsetting);
        TextView view = (TextView) findViewById(R.id.common_title_crm_title);
        view.setText(com.galnovex.utils.R.string.setting);
        backBtn = findViewById(R.id.common_title_crm_bkbtn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Container that refresh empties and refills on every resume.
        setView = (ScrollView) findViewById(com.galnovex.utils.R.id.setting_panel);
        findViewById(R.id.lace).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        // The rebuild runs before the score request, so it uses the previous score; the fresh
        // value arrives later through the handler.
        refresh();

        // Null check first, since the preference may be absent; only the exact value "Y" turns
        // scoring on.
        if( null!=PreferencesUtil.readPreference("hasscore")&&PreferencesUtil.readPreference("hasscore").equals("Y")){
            scoreProvider = new ScoreProvider(this, handler);
            scoreProvider.getScore();
        }
        super.onResume();
    }

    /**
     * Discards all rows and recreates them, so repeated resumes do not stack duplicate panels.
     */
    private void refresh() {
        setView.removeAllViews();
        WAPanelView panel = new WAPanelView(this);
        WAGroupView group = new WAGroupView(this);
        View logout = null;

        // Config rows go into the same group first; loadSettingItems returns the same panel it was
        // given.
        panel = loadSettingItems(panel, group);

        for (final SettingOption option : optionList) {
            // The logout view is kept out of the group and added to the panel after it, so it sits
            // below the group with its own margin.
            if (option instanceof SettingOptionLogout) {
                logout = ((SettingOptionView) option).getView(this);
            } else if (option instanceof SettingOptionView) {
                View view = ((SettingOptionView) option).getView(this);
                // 8dp padding on every side, for example 16px at density 2.0.
                view.setPadding(getPxByDp(8), getPxByDp(8), getPxByDp(8),
                        getPxByDp(8));
                group.addRow(view);
            } else {
                WARow4ValueIcon row = new WARow4ValueIcon(this);
                row.setValue(option.getDes());
                row.setIcon(option.getImageResID());
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Class<?> clazz = option.getTriggerClazz();
                        if (clazz != null) {
                            final Intent i = new Intent(getBaseContext(), clazz);
                            // Changing the connection needs confirmation: the button labelled
                            // submit (set as negative) starts the activity, and the one labelled
                            // cancel (positive) just closes the dialog.
                            if (clazz == SetConnectionActivity.class) {
                                new AlertDialog.Builder(CRMSettingActivity.this).setTitle(
                                        com.galnovex.utils.R.string.tip).setMessage(com.galnovex.utils.R.string.isModifyConnection).setNegativeButton(
                                        com.galnovex.utils.R.string.submit,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                startActivity(i);
                                            }
                                        }).setPositiveButton(com.galnovex.utils.R.string.cancel,
                                        null).show();
                            } else {
                                startActivity(i);
                            }
                        }
                    }
                });
                group.addRow(row);
            }
        }
        group.addRowSeparator();
        panel.addGroup(group);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, getPxByDp(24), 0, 0);
        lp.height = getPxByDp(44);
        // initialData always adds a SettingOptionLogout, so logout is set by the loop above; it
        // gets a fixed 44dp height and a 24dp gap above.
        panel.addView(logout, lp);
        panel.setPadding(0, getPxByDp(16), 0, 0);
        setView.addView(panel);
    }

    private WAPanelView loadSettingItems(WAPanelView panel, WAGroupView group) {
        // No config rows are added when the config has no set options.
        if (((App) getApplicationContext()).getConfig().getSetOptions().size() > 0) {
            for (final SettingOption option : ((App) getApplicationContext()).getConfig().getSetOptions()) {
                if (option instanceof SettingOptionView) {
                    if (option instanceof SettingOptionHtml) {
                        // HTML options appear only while scoring is enabled; they receive the
                        // current score field, which stays "0" until a reply has arrived.
                        if( null!=PreferencesUtil.readPreference("hasscore")&&PreferencesUtil.readPreference("hasscore").equals("Y") ){
                            View view = ((SettingOptionView)option).getView(this);
                            view.setPadding(getPxByDp(8), getPxByDp(8), getPxByDp(8), getPxByDp(8));
                            ((SettingOptionHtml)option).setScore(score);
                            group.addRow(view);
                        }
                    } else {
                        View view = ((SettingOptionView) option).getView(this);
                        view.setPadding(getPxByDp(8), getPxByDp(8),getPxByDp(8), getPxByDp(8));
                        group.addRow(view);
                    }
                } else {
                    WARow4ValueIcon row = new WARow4ValueIcon(this);
                    row.setValue(option.getDes());
                    row.setIcon(option.getImageResID());
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Class<?> clazz = option.getTriggerClazz();
                            if (clazz != null) {
                                final Intent i = new Intent(getBaseContext(),clazz);
                                // Confirming here opens LoginActivity rather than the option's own
                                // class; the built intent i is only started for other classes.
                                if (clazz == SetConnectionActivity.class) {
                                    new AlertDialog.Builder(CRMSettingActivity.this).setTitle(
                                                    com.galnovex.utils.R.string.tip).setMessage(com.galnovex.utils.R.string.isModifyConnection).setNegativeButton(
                                                    com.galnovex.utils.R.string.submit,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,int which) {
                                                            startActivity(new Intent(getBaseContext(), LoginActivity.class));
                                                        }
                                                    }).setPositiveButton(com.galnovex.utils.R.string.cancel, null).show();
                                } else {
                                    startActivity(i);
                                }
                            }
                        }
                    });
                    group.addRow(row);
                }
            }
        }
        return panel;
    }

    @SuppressWarnings("deprecation")
    private void initialData() {
        SettingOption cacheOption = null;
        cacheOption = new SettingOptionNormal();
        cacheOption.setDes("本地暂存");
        cacheOption.setTriggerClazz(CacheDataActivity.class);
        cacheOption.setImageResID(com.galnovex.utils.R.drawable.ic_local_cahce);
        optionList.add(cacheOption);

        // 关于设置项初始化
        SettingOption aboutOption = null;
        aboutOption = new SettingOptionNormal();
        aboutOption.setDes(getString(com.galnovex.utils.R.string.about));
        aboutOption.setTriggerClazz(AboutActivity.class);
        aboutOption.setImageResID(com.galnovex.utils.R.drawable.set_ic_abt);
        optionList.add(aboutOption);

        // 注销登录设置项初始化
        SettingOption logoutOption = null;
        logoutOption = new SettingOptionLogout();
        logoutOption.setDes(getString(com.galnovex.utils.R.string.logoutCurrentLogin));
        logoutOption.setTriggerClazz(LogoutActivity.class);
        logoutOption.setImageResID(com.galnovex.utils.R.drawable.logout_icon);
        optionList.add(logoutOption);
    }

    /**
     * Converts dp to pixels by multiplying by the screen density and truncating, for example 8dp
     * at density 1.33 gives 10.64, returned as 10.
     */
    private final int getPxByDp(int dp) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return (int) (dp * dm.density);
    }

    @Override
    public boolean isSystemActivity() {
        return true;
    }

}
