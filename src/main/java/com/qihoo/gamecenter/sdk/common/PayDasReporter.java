/*
 * Checks and requests Android runtime permissions for an activity by calling checkSelfPermission,
 * requestPermissions and shouldShowRequestPermissionRationale reflectively on the activity's own
 * class. The static helpers decide what is missing: requestMissingPermissions picks a request code
 * from the storage and phone-state grants, filterPermissions narrows a list, and
 * requestPermissionList requests whatever is still ungranted. An instance only carries the
 * callback. The host activity must forward its results to onRequestPermissionsResult, and only
 * REQUEST_CODE_ALL reaches the callback. Reflection failures map to fixed fallbacks: -999 for a
 * check, true for a rationale query, and requestFailed set for a request.
 */
package com.qihoo.gamecenter.sdk.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class PayDasReporter {
    public static final String TAG = "RequestPermissions";

    private static final int REQUEST_CODE_STORAGE = 101;
    private static final int REQUEST_CODE_PHONE = 102;
    private static final int REQUEST_CODE_ALL = 103;
    private static final int REQUEST_CODE_104 = 104;
    private static final int REQUEST_CODE_105 = 105;
    private final String[] pendingPermission = new String[1];
    /**
     * Static, so it holds the outcome of the latest requestPermissionsSelf call from any instance
     * or thread; requestPermissionList reads it right after its own call.
     */
    private static boolean requestFailed;

    // 权限申请结果回调
    public interface PermissionCallback {
        void onPermissionResult(boolean allowed);
    }

    private Activity activity;
    private PermissionCallback listener;

    public PayDasReporter(Activity activity, PermissionCallback listener) {
        this.activity = activity;
        this.listener = listener;

        // A null callback becomes a no-op, so onRequestPermissionsResult can invoke it without
        // checking.
        if (this.listener == null) {
            this.listener = new PermissionCallback() {
                @Override
                public void onPermissionResult(boolean allowed) {
                }
            };
        }
    }

    /**
     * Android 权限管理
     * <p>
     * 通过反射调用 activity 的权限方法：checkSelfPermission   requestPermissions   shouldShowRequestPermissionRationale
     */

    public static final class Permissions {
        public static final String permissionWriteExternalStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        public static final String permissionReadPhoneState = Manifest.permission.READ_PHONE_STATE;
        public static final String permissionSendSms = Manifest.permission.SEND_SMS;
    }


    /**
     * Phone state and external storage, the two permissions that requestMissingPermissions
     * inspects.
     */
    public static final String[] PERMISSIONS_DEFAULT = {
            Permissions.permissionReadPhoneState,
            Permissions.permissionWriteExternalStorage,
    };



    /**
     * 权限是否打开
     *
     * @return
     */
    public static boolean isPermissionGranted(Activity activty, String permission) {
        // The -999 returned by a failed reflective check is not PERMISSION_GRANTED, so a failure
        // reads as not granted.
        return PayDasReporter.checkSelfPermission(activty, permission) == PackageManager.PERMISSION_GRANTED;
    }


    // 反射调用失败时返回true
    public static boolean shouldShowRationale(Activity activity,String mPermission) {
        // true 表示该权限需要向用户解释这个权限，如果已经拒绝不再询问，则返回false

        Log.d(TAG, " shouldShowRequestPermissionRationale start ");
        try {

            ClassLoader cl = activity.getClassLoader();

            String name = activity.getClass().getCanonicalName();

            // Loads the activity class by its canonical name through the activity's class loader;
            // if that name cannot be resolved, the exception lands in the catch and the method
            // returns true.
            Class<?> clazz = cl.loadClass(name);
            Log.d(TAG, " clazz: " + clazz);

            // getMethod finds public methods, including inherited ones, so the Activity framework
            // method is found even when the subclass does not declare it.
            Method method = clazz.getMethod("shouldShowRequestPermissionRationale", new Class[]{String.class});

            Log.d(TAG, " method: " + method);

            method.setAccessible(true);

            boolean isShould = (boolean) method.invoke(activity, new Object[]{mPermission});

            Log.d(TAG, "shouldShowRequestPermissionRationale isShould: " + isShould);


            return isShould;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, " shouldShowRequestPermissionRationale ex: " + e.toString());
        }

        return true;

    }


    /**
     * 处理权限申请的结果
     *
     @param requestCode
     @param permissions
     @param grantResults
     */
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Only REQUEST_CODE_ALL is handled, so results for the storage-only and phone-only codes
        // never reach the listener. Only the first grant result is checked, so with several
        // permissions the callback reflects the first one.
        switch (requestCode) {
            case REQUEST_CODE_ALL:
                // 请求被中断时 grantResults 可能为空
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    listener.onPermissionResult(true);
                } else {
                    listener.onPermissionResult(false);
                }
                break;
        }
    }


    /**
     * 申请未开通的权限的入口
     *
     * @param activity
     * @param permissions
     */
    public static void requestMissingPermissions(Activity activity, String[] permissions) {


        int storageState = checkSelfPermission(activity, Permissions.permissionWriteExternalStorage);
        int phoneState = checkSelfPermission(activity, Permissions.permissionReadPhoneState);


        // If both are missing, the whole caller-supplied array is requested under
        // REQUEST_CODE_ALL. If only storage is missing, storage alone goes under
        // REQUEST_CODE_STORAGE; if only phone state is missing, phone state alone goes under
        // REQUEST_CODE_PHONE. If both are granted, nothing is requested. The permissions argument
        // is used only in the first case.
        if (storageState != PackageManager.PERMISSION_GRANTED &&
                phoneState != PackageManager.PERMISSION_GRANTED) {
            requestPermissionsSelf(activity, permissions, REQUEST_CODE_ALL);


        } else {

            if(storageState != PackageManager.PERMISSION_GRANTED){

                requestPermissionsSelf(activity, new String[]{Permissions.permissionWriteExternalStorage}, REQUEST_CODE_STORAGE);
            }
            else if(phoneState != PackageManager.PERMISSION_GRANTED){
                requestPermissionsSelf(activity, new String[]{Permissions.permissionReadPhoneState}, REQUEST_CODE_PHONE);
            }
        }



    }





    /**
     * 过滤出必要的权限
     * @param mIsAlreadyRequestShow
     * @param activity
     * @param permissions
     * @return
     */
    public static List<String> filterPermissions(boolean mIsAlreadyRequestShow,Activity activity, String[] permissions) {
        // Example: with [phone, storage], both ungranted, mIsAlreadyRequestShow true, and a
        // rationale check giving false for phone and true for storage, the result is [storage].
        // With mIsAlreadyRequestShow false it is both.
        List<String> permissionList = new ArrayList<>();
        if (permissions != null && permissions.length > 0) {
            for (String str : permissions) {
                int state = checkSelfPermission(activity, str);
                Log.d(TAG, "state1:" + state);

                if (state != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(str);

                }
            }
        }else{
            return permissionList;
        }

        if(permissionList.size()<=0){
            return permissionList;
        }


        if(!mIsAlreadyRequestShow){ // 未展示过申请时返回全部未授权的权限
            return permissionList;
        }

        // 只保留 shouldShowRationale 为 true 的权限
        List<String> rationaleList= new ArrayList<>();

        // A false rationale result drops the permission, while a reflection failure gives true and
        // so keeps it.
        for(String str:permissionList){

            boolean showRationale=shouldShowRationale(activity,str);

            Log.d(TAG,"=============================:" + showRationale);
            if(showRationale){
                rationaleList.add(str);
            }
        }

        return rationaleList;

    }

    /**
     * 申请列表中未开通的权限
     *
     * @param activity
     * @param permissionsList
     */
    public static boolean requestPermissionList(Activity activity, List<String> permissionsList) {


        // Returns false for a null or empty list, and when every entry is already granted, since
        // nothing is requested then. Otherwise it requests the ungranted subset under
        // REQUEST_CODE_ALL and returns true unless the reflective request threw.
        if (permissionsList != null && permissionsList.size() > 0) {
            List<String> list = new ArrayList<>();

            for (String str : permissionsList) {
                int state = checkSelfPermission(activity, str);

                Log.d("tag_18", "state:" + state);
                if (state != PackageManager.PERMISSION_GRANTED) {
                    list.add(str);
                }
            }

            if (list.size() <= 0) {
                return false;
            }

            String[] s = new String[list.size()];
            String[] permisson=list.toArray(s);

            if (permisson != null && permisson.length > 0) {
                requestPermissionsSelf(activity, permisson, REQUEST_CODE_ALL);
                return !requestFailed;
            }

        }
        return false;
    }



    private boolean isPendingPermissionGranted() {
        return checkSelfPermission(activity, pendingPermission[0]) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 以反射方式检查权限，失败时返回 -999
     *
     * @param activity
     * @param permission 表示的权限
     * @return
     */
    public static int checkSelfPermission(Activity activity, final String permission) {

        Log.d(TAG, " checkSelfPermission_self start ");

        try {

            ClassLoader cl = activity.getClassLoader();

            String name = activity.getClass().getCanonicalName();

            Class<?> clazz = cl.loadClass(name);
            Log.d(TAG, " clazz: " + clazz);

            Method method = clazz.getMethod("checkSelfPermission", new Class[]{String.class});

            Log.d(TAG, " method: " + method);

            method.setAccessible(true);

            // On success the platform value, PERMISSION_GRANTED or PERMISSION_DENIED, is returned
            // as is; any exception along the way, including one from a null activity, ends in the
            // -999 fallback.
            int code = (int) method.invoke(activity, new Object[]{permission});


            Log.d(TAG, " code: " + code);


            return code;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, " ex: " + e.toString());
        }

        return -999;

    }


    /**
     * 以反射方式调用 Activity 的 requestPermissions
     * @param activity
     * @param permissions
     * @param requestCode
     */
    public static void requestPermissionsSelf(Activity activity, String[] permissions, int requestCode) {
        // Failures are logged and recorded. When the call fails, no request is made and
        // onRequestPermissionsResult never fires.
        Log.d(TAG, " requestPermission_self satrt ");
        // Reset first so the flag reports only this call and not an earlier failure.
        requestFailed = false;

        try {

            ClassLoader cl = activity.getClassLoader();

            String name = activity.getClass().getCanonicalName();

            Class<?> clazz = cl.loadClass(name);

            Method method = clazz.getMethod("requestPermissions", new Class[]{String[].class, int.class});

            Log.d(TAG, " method: " + method);

            method.setAccessible(true);

            // The system dialog is shown asynchronously, and the outcome arrives later through the
            // activity's onRequestPermissionsResult, not through a return value.
            method.invoke(activity, new Object[]{permissions, requestCode});


        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, " requestPermission_self eee: " + e.toString());
            requestFailed = true;
        }

        Log.d(TAG, " requestPermission_self end ");

    }

}
