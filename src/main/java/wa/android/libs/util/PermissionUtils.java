/*
 * Checks Android permissions at run time and, when any are missing, shows a dialog whose button
 * opens this app's system settings page. Each public checkPermission overload first rejects a null
 * context or an empty permission input. It then asks selfPermissionGranted about each permission,
 * builds a Chinese message from getPermissionTitle labels and passes it to promptDialog. The
 * static sManifestPromptRecord list is used only by the five-argument overload, through isPrompt,
 * to hold back repeat prompts. A return of false means a dialog was shown or an exception was
 * caught; it does not wait for the user to act.
 */
package wa.android.libs.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置手机权限的工具类
 *
 */
public class PermissionUtils {

    /**
     * Permissions that have already passed through isPrompt. Only isPrompt reads or adds to it,
     * and nothing here removes entries, so once a permission is recorded it stays recorded for as
     * long as the class is loaded.
     */
    private static List<String> sManifestPromptRecord = new ArrayList<>();

    /**
     * 根据权限名获取前缀文字
     *
     * @param permission 权限名
     * @return 权限前缀文字
     */
    private static String getPermissionTitle(String permission) {
        // Any permission not listed below keeps this empty label, so its message reads "未设置权限"
        // with no name in it.
        String title = "";
        //AndroidManifest手动申请的权限;android M区别对待的权限
        switch (permission) {
            case Manifest.permission.INTERNET:
                title = "联网";
                break;
            case Manifest.permission.CAMERA:
                title = "拍照";
                break;
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                title = "Wifi或者移动基站定位";
                break;
            case Manifest.permission.ACCESS_FINE_LOCATION:
                title = "卫星定位";
                break;
            case Manifest.permission.RECORD_AUDIO:
            // A single permission and a permission group share a label here, because the switch
            // matches plain strings and both are valid case values.
            case Manifest.permission_group.MICROPHONE:
                title = "录音";
                break;

            case Manifest.permission.SEND_SMS:
                title = "发短信";
                break;
            case Manifest.permission.RECEIVE_SMS:
                title = "收短信";
                break;
            case Manifest.permission.READ_CONTACTS:
                title = "读取联系人";
                break;
            case Manifest.permission.WRITE_CONTACTS:
                title = "修改联系人";
                break;
            case Manifest.permission.CALL_PHONE:
                title = "拨打电话";
                break;
            case Manifest.permission.READ_PHONE_STATE:
                title = "获取手机信息";
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                title = "读文件";
                break;
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                title = "写文件";
                break;

            case Manifest.permission_group.STORAGE:
                title = "读写文件";
                break;
            case Manifest.permission_group.LOCATION:
                title = "定位";
                break;
            case Manifest.permission_group.CAMERA:
                title = "拍照、录像、闪光灯";
                break;
        }
        return title;
    }

    /**
     * 校验当前参数权限是否已被授予(兼容处理android6.0以下)
     *
     * @param context    上下文
     * @param permission 权限
     * @return true已经授予
     */
    @TargetApi(23)
    private static boolean selfPermissionGranted(Context context, String permission) {
        // Starting at true means devices below API 23, where permissions are granted at install
        // time, always report the permission as granted.
        boolean result = true;
        // SDK_INT > 22 is API 23 (Android M) or later, the first level with run-time permissions.
        if (Build.VERSION.SDK_INT > 22) {
            // targetSdkVersion >= Android  M, 使用context的方法,处理和兼容androidM权限管理
            int targetSdkVersion = 0;
            // If the package lookup fails, targetSdkVersion stays 0, and the check falls through
            // to the PermissionChecker branch below.
            try {
                final PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                targetSdkVersion = info.applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (targetSdkVersion > 22) {
                // targetSdkVersion >= Android M, 直接使用context的方法
                if (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } else {
                // targetSdkVersion < Android M, 使用兼容PermissionChecker处理android6.0以下的权限
                if (PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * 是否已弹框提示该权限已被禁止,是否可以继续提示弹该权限未获取对话框
     *
     * @param permission         权限
     * @param isPromptOnlyOnce 是否限制只提示一次
     * @return true允许弹提示框
     */
    private static boolean isPrompt(String permission, boolean isPromptOnlyOnce) {
        // Returns true, meaning the caller may show the dialog, in every case except "already
        // recorded and limited to once". Example with isPromptOnlyOnce=true: the first call adds
        // CAMERA and returns true, and the second call returns false. With isPromptOnlyOnce=false
        // it always returns true, but it still records the permission, so a later call with true
        // is suppressed.
        boolean granted;
        if (sManifestPromptRecord.contains(permission) && isPromptOnlyOnce) {
            // 只提示一次并且已经在列表里,就不再弹框提示
            granted = false;
        } else {
            if (!sManifestPromptRecord.contains(permission)) {
                // 避免重复
                sManifestPromptRecord.add(permission);
            }
            granted = true;
        }
        return granted;
    }

    /**
     * 弹提示框,提示是否去APP详细设置打开权限
     *
     * @param context       上下文
     * @param title         提示文字
     * @param cancelable    弹框是否可被取消
     * @param listener 提示回调
     */
    private static void promptDialog(final Context context, String title,
                                     final boolean cancelable,
                                     final PermissionListener listener) {
        //没获取对应的权限,弹出提示框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(title);
        builder.setCancelable(cancelable);
        // Whichever button is pressed, the listener runs first. Going back or tapping outside the
        // dialog presses no button, so the callback does not run then.
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (null != listener) {
                        listener.permissionPromptedCallback();
                    }
                    Intent intent = new Intent();
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                    // Activity, such as an application context.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The settings screen is chosen by a "package:" URI that holds this app's own
                    // package name.
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // When the dialog cannot be cancelled, "去设置" is its only button, so the user has to go to
        // settings to close it.
        if (cancelable) {
            // 支持取消行为,那就提供取消按钮
            builder.setNegativeButton("好", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (null != listener) {
                        listener.permissionPromptedCallback();
                    }
                }
            });
        }
        // If SYSTEM_ALERT_WINDOW is reported as granted, the dialog gets the TYPE_TOAST window
        // type. Below API 23, selfPermissionGranted always returns true, so that path is always
        // taken there.
        if (selfPermissionGranted(context, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            AlertDialog alertDialog = builder.create();
            if (null != alertDialog.getWindow()) {
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_TOAST);
                alertDialog.show();
            } else {
                // If there is no window, a second dialog is built from the same builder and shown.
                builder.show();
            }
        } else {
            // Without the overlay permission, the same message also appears briefly as a toast
            // alongside the normal dialog.
            Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
            builder.show();
        }
    }

    /**
     * 检查单个权限是否被允许,如果没有被允许提示弹框可选择前往设置
     *
     * @param context       上下文
     * @param permission    权限
     * @param cancelable    弹框提示是否可被取消
     * @param isPromptOnlyOnce 是否限制弹框只再第一次提示
     * @param listener 提示回调
     * @return true已允许或不再提示
     */
    public static boolean checkPermission(Context context, String permission,
                                          boolean cancelable,
                                          boolean isPromptOnlyOnce,
                                          PermissionListener listener) {
        // Unlike the other overloads, true can also mean "still denied, but the once-only limit
        // held back the prompt".
        boolean granted = false;
        if (null == context || null == permission || "".equals(permission)) {
            return granted;
        }
        try {
            // Because && short-circuits, isPrompt runs only for a denied permission, so a granted
            // permission is never added to the prompt record.
            if (!selfPermissionGranted(context, permission) && isPrompt(permission, isPromptOnlyOnce)) {
                // 没有获取权限,弹框提示,引导去设置啊
                String title = String.format("未设置%s权限", getPermissionTitle(permission));
                promptDialog(context, title, cancelable, listener);
            } else {
                granted = true;
            }
        } catch (Exception e) {
            // Any exception, including one from showing the dialog, leaves granted false.
            e.printStackTrace();
        }
        return granted;
    }

    /**
     * 检查单个权限是否被允许,如果没有被允许提示弹框可选择前往设置
     *
     * @param context    上下文
     * @param permission 权限
     * @param cancelable 弹框提示是否可被取消
     * @return true已允许
     */
    public static boolean checkPermission(Context context, String permission,
                                          boolean cancelable) {
        // Has no once-only limit and no listener, so every call while the permission is denied
        // shows a dialog again.
        boolean granted = false;
        if (null == context || null == permission || "".equals(permission)) {
            return granted;
        }
        try {
            if (!selfPermissionGranted(context, permission)) {
                // 没有获取权限,弹框提示,引导去设置啊
                String title = String.format("未设置%s权限", getPermissionTitle(permission));
                promptDialog(context, title, cancelable, null);
            } else {
                granted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return granted;
    }

    /**
     * 检查单个权限是否被允许,如果没有被允许提示弹框可选择前往设置
     *
     * @param context       上下文
     * @param permission    权限
     * @param cancelable    弹框提示是否可被取消
     * @param listener 提示回调
     * @return true已允许
     */
    public static boolean checkPermission(Context context, String permission,
                                          boolean cancelable, PermissionListener listener) {
        // The same as the three-argument overload, except that the listener is passed through to
        // the dialog's buttons.
        boolean granted = false;
        if (null == context || null == permission || "".equals(permission)) {
            return granted;
        }
        try {
            if (!selfPermissionGranted(context, permission)) {
                // 没有获取权限,弹框提示,引导去设置啊
                String title = String.format("未设置%s权限", getPermissionTitle(permission));
                promptDialog(context, title, cancelable, listener);
            } else {
                granted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return granted;
    }

    /**
     * 检查多个权限是否被允许,如果没有被允许提示弹框可选择前往设置
     *
     * @param context       上下文
     * @param permissionList 权限集合
     * @param cancelable    弹框提示是否可被取消
     * @return true已允许
     */
    public static boolean checkPermission(Context context, List<String> permissionList,
                                          boolean cancelable) {
        // All denied permissions are merged into a single dialog, not one dialog each.
        boolean granted;
        if (null == context || null == permissionList || permissionList.size() == 0) {
            return false;
        }
        try {
            granted = true;
            String contants = "";
            // Labels are joined with "/" in list order. Example: CAMERA and READ_CONTACTS both
            // denied gives "拍照/读取联系人". An unlabelled first entry leaves the text empty, so the
            // next label has no leading slash. An unlabelled later entry leaves a trailing slash,
            // as in "拍照/".
            for (int idx = 0; idx < permissionList.size(); idx++) {
                if (!selfPermissionGranted(context, permissionList.get(idx))) {
                    if ("".equals(contants)) {
                        contants = getPermissionTitle(permissionList.get(idx));
                    } else {
                        contants += "/" + getPermissionTitle(permissionList.get(idx));
                    }
                    granted = false;
                }
            }
            if (!granted) {
                // 没有获取权限,弹框提示,引导去设置啊
                String title = String.format("未设置%s权限", contants);
                promptDialog(context, title, cancelable, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On an exception the result is forced to false, even if no denied permission had been
            // found yet.
            granted = false;
        }
        return granted;
    }

    /**
     * 检查多个权限是否被允许,如果没有被允许提示弹框可选择前往设置
     *
     * @param context       上下文
     * @param permissionList 权限集合
     * @param cancelable    弹框提示是否可被取消
     * @param listener 提示回调
     * @return true已允许
     */
    public static boolean checkPermission(Context context, List<String> permissionList,
                                          boolean cancelable, PermissionListener listener) {
        boolean granted;
        if (null == context || null == permissionList || permissionList.size() == 0) {
            return false;
        }
        try {
            granted = true;
            String contants = "";
            // The same merging as the list overload without a listener: labels joined with "/" and
            // a single dialog.
            for (int idx = 0; idx < permissionList.size(); idx++) {
                if (!selfPermissionGranted(context, permissionList.get(idx))) {
                    if ("".equals(contants)) {
                        contants = getPermissionTitle(permissionList.get(idx));
                    } else {
                        contants += "/" + getPermissionTitle(permissionList.get(idx));
                    }
                    granted = false;
                }
            }
            if (!granted) {
                // 没有获取权限,弹框提示,引导去设置啊
                String title = String.format("未设置%s权限", contants);
                promptDialog(context, title, cancelable, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            granted = false;
        }
        return granted;
    }

    /**
     * Called when either dialog button is pressed, before the settings screen is opened.
     */
    public interface PermissionListener {//权限提示对话框点击回调
        void permissionPromptedCallback();
    }
}
