// Stand-in for the outside self-update service client (com.lanbevan.updatesdk.lib.UpdateHelper), which
// no registry serves. autoUpdate asks the update server named by the system property
// "updatesdk.server" (a stand-in on this machine) for "<server>?pkg=<package>&vc=<versionCode>". An
// answer {"update":true,"version_name","desc","size","url"} shows the tree's own UpdateDialogLayout
// (upgrade opens the url); any other answer, a failure or no server set is logged as no update.
package com.lanbevan.updatesdk.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.lanbevan.updatesdk.widget.UpdateDialogLayout;
import com.lanbevan.updatesdk.widget.ViewStyler;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UpdateHelper {
    private static final String TAG = "UpdateHelper";
    private static UpdateHelper sInstance;
    private Context mContext;
    private int mAccentColor;
    private boolean mDebug;
    private String mLastAnswer;

    public static synchronized UpdateHelper getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateHelper();
        }
        return sInstance;
    }

    public void init(Context context, int accentColor) {
        mContext = context;
        mAccentColor = accentColor;
    }

    public void setDebugMode(boolean debug) {
        mDebug = debug;
    }

    /** @param orientation 0 landscape, 1 portrait */
    public void autoUpdate(final String pkg, int orientation) {
        final String server = System.getProperty("updatesdk.server");
        if (mContext == null || server == null || server.length() == 0) {
            Log.i(TAG, "no update server; no update for " + pkg);
            return;
        }
        new Thread() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    int vc = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                    conn = (HttpURLConnection) new URL(server + "?pkg=" + URLEncoder.encode(pkg, "UTF-8") + "&vc=" + vc).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    mLastAnswer = out.toString("UTF-8");
                    if (mDebug) {
                        Log.d(TAG, "update answer: " + mLastAnswer);
                    }
                    final JSONObject answer = new JSONObject(mLastAnswer);
                    if (!answer.optBoolean("update")) {
                        Log.i(TAG, "no update for " + pkg);
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            showUpdate(answer);
                        }
                    });
                } catch (Exception e) {
                    Log.w(TAG, "update check failed: " + e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }.start();
    }

    private void showUpdate(final JSONObject answer) {
        ViewStyler.getInstance().setAccentColor(mContext, mAccentColor);
        final Dialog dialog = new Dialog(mContext);
        UpdateDialogLayout layout = new UpdateDialogLayout(mContext);
        layout.getContentTextView().setText(answer.optString("version_name") + "\n" + answer.optString("desc"));
        layout.setSizeText("", String.format(" %.1fM", answer.optLong("size") / 1048576.0));
        layout.getPositiveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(answer.optString("url")))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        layout.getNegtiveButton().setOnClickListener(close);
        layout.getDialogTopCloseImg().setOnClickListener(close);
        dialog.setContentView(layout);
        dialog.show();
    }
}
