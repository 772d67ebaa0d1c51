package com.syvotec.woreply.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brirodor.base.util.FileDownloader;
import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.EventTracker;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.VersionInfo;
import com.syvotec.woreply.task.UrlQueryTask;
import com.syvotec.woreplyen.R;

import java.io.File;

/**
 * 升级管理类
 */
public class UpdateManager implements FwdCallback {


    private static RemoteApiClient updateHelper = new RemoteApiClient();

    private static Gson gson = new Gson();
    private String currentVersion;
    //上次提示升级的时间
    public static long lastPromptTime;
    private boolean manualCheck;
    private static String externalDir = Environment.getExternalStorageDirectory().getPath();

    public UpdateManager() {
    }


    //分析并使版本可比较
    public static long parseVersion(String src) {
        long version = -1;
        if (src != null && src.indexOf('.') != -1) {
            String[] ss = src.split("\\.");
            StringBuffer sb = new StringBuffer();
            if (ss != null && ss.length > 0) {
                for (String s1 : ss) {
                    sb.append(s1.trim());
                }
            }
            try {
                version = Long.parseLong(sb.toString());
            } catch (Exception e) {
                //do-nothing
            }
        }

        return version;
    }


    public static void promptUpdate(final Context context, final VersionInfo versionInfo) {
        showUpdateDialog(context, versionInfo, false);
    }

    private void downloadApk(final Context context, final VersionInfo versionInfo, final String fileName) {
        AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    publishProgress(1);
                    Log.i("WoReply2", "start downloading new version:" + versionInfo.getVersion().trim() + " apk...");
                    return FileDownloader.downloadFile(SmsUrls.siteUrl(context) + "/" + fileName, null, fileName);
                } catch (Exception e) {
                    Log.e("WoReply2", "error when download apk", e);
                }
                return null;
            }


            @Override
            protected void onPostExecute(Object o) {
                if (o == null) {
                    try {
                        Toast.makeText(context, context.getString(R.string.downloadUpdate_failed), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Log.e("WoReply2", "", e);
                    }
                    return;
                }

                //在sdcard中生成升级文件成功
                Log.i("WoReply2", "download ok:" + fileName);
                KeyValueStore.getInstance(context).putValue("DB_UPDATE_READY", gson.toJson(versionInfo));
                NotificationHelper.showSimpleNotification(context,
                        context.getString(R.string.title_confirm_update),
                        context.getString(R.string.confirm_update_ready)
                );

            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (values == null) {
                    return;
                }
                //启动下载
                if (values[0] == 1) {
                    try {
                        Toast.makeText(context, R.string.startDownloadUpdate, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        AppLog.logError("onProgressUpdate exception " + e.getMessage(), e);
                    }
                } else if (values[0] == -1) {
                    try {
                        Toast.makeText(context, context.getString(R.string.downloadUpdate_failed), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        Log.e("WoReply2", "", e);
                    }
                }
            }
        };
        task.execute();
    }

    public static void showUpdateDialog(final Context context, final VersionInfo versionInfo, boolean ignoreTimediff) {

        if (lastPromptTime != 0 && !ignoreTimediff) {
            long now = System.currentTimeMillis();
            long span = now - lastPromptTime;
            if (span > 30 * 60 * 1000) {
                Log.d("WoReply2", "in prompt updating ...");
                lastPromptTime = System.currentTimeMillis();
            } else {
                Log.w("WoReply2", "in lastPrompt update time.This prompty cancelled");
                return;
            }
        } else {
            Log.d("WoReply2", "in prompt updating ...");
            lastPromptTime = System.currentTimeMillis();
        }

        String fileName = "wozhuan2-" + versionInfo.getVersion().trim() + "-signed-aligned.apk";
        File file = new File(Environment.getExternalStorageDirectory() + "/" + fileName);

        String desc = versionInfo.getDesc();
        final String newline = "@@";
        String[] descLines = desc.split(newline);
        StringBuffer sb = new StringBuffer();
        int len = descLines.length;
        for (int i = 0; i < len; i++) {
            sb.append(descLines[i] + "\n");
        }


        //启动升级
        try {

            AlertDialog.Builder d = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.title_confirm_update) + " " + versionInfo.getVersion())
                    .setMessage(sb.toString())
                    .setPositiveButton(R.string.confirm_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    Uri uri = Uri.fromFile(file);
                                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                    context.startActivity(intent);
                                    EventTracker.trackEvent("UPDATE_REAL");
                                }
                            })
                    .setNegativeButton(R.string.confirm_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
            d.show();
        } catch (Exception e) {
            AppLog.logError("prompt upgrade exception:" + e.getMessage(), e);
        }

        Log.i("WoReply2", "alerted update");
    }


    private void handleUpdateConfirmed(final Context context, final String oldNo, final VersionInfo versionInfo) {
        //发现新版本
        EventTracker.trackEvent("UPDATE_CONFIRMED");
        String fileName = "wozhuan2-" + versionInfo.getVersion().trim() + "-signed-aligned.apk";
        File file = new File(Environment.getExternalStorageDirectory() + "/" + fileName);

        if (!file.exists()) {
            Log.d("WoReply2", "update file not exist ,start downloading file");
            if (NetworkUtils.isNetworkAvailable(context)) {
                if (!NetworkUtils.isWifiConnected(context)) {
                    //非wifi网络
                    new AlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.confirm_title) + " " + versionInfo.getVersion())
                            .setMessage(R.string.no_wifi_update)
                            .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    downloadApk(context, versionInfo, fileName);
                                }
                            })
                            .setNeutralButton(R.string.confirm_update_delay, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!LicenseManager.isLicenseValid(context)) {
                                        Toast.makeText(context, R.string.not_vip_yet, Toast.LENGTH_LONG).show();
                                    } else {
                                        postponeUpdate(context);
                                        Toast.makeText(context, R.string.delay_update_ok, Toast.LENGTH_LONG).show();
                                    }
                                }
                            })
                            .setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //nothing...
                                }
                            })
                            .show();

                } else {
                    //启动下载遥
                    downloadApk(context, versionInfo, fileName);
                }
            } else {
                try {
                    Toast.makeText(context, R.string.cant_update_nonetwork, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }
            }


        } else {
            //已存在升级文件
            Log.d("WoReply2", "update file exist,start prompt update");
            promptUpdate(context, versionInfo);
        }
    }

    public static boolean needsUpdate(Context context, String oldNo, String newNo) {
        boolean bRet = false;

        if (LicenseManager.isLicenseValid(context)) {
            return false;
        }
        //无效
        if (newNo == null || newNo.trim().length() == 0) {
            return false;
        }

        //去掉结尾的\n
        if (newNo.endsWith("\n")) {
            newNo = newNo.substring(0, newNo.length() - 1);
        }
        long oldVersion = parseVersion(oldNo);
        long newVersion = parseVersion(newNo);

        if (oldVersion == -1 || newVersion == -1) {
            return false;
        }


        if (!isUpdateTimeAllowed(context)) {
            return false;
        }

        long difference = newVersion - oldVersion;
        if (difference > 0) {
            bRet = true;
        }
        return bRet;
    }

    private void postponeUpdate(Context context) {
        KeyValueStore.getInstance(context).putMapValue("UPDATE_SETTINGS_MAP", "minTime",
                String.valueOf(System.currentTimeMillis() + 604800000L)
        );
    }

    private void handleServerVersion(final Context context, final VersionInfo versionInfo) {
        String newVersion = versionInfo.getVersion();
        Log.i("WoReply2", "check ok,start update...");
        //升级
        if (newVersion != null && newVersion.length() > 0) {
            try {
                this.currentVersion = App.getAppVersion(context);
            } catch (Exception e) {
            }

            //相等字符串不升级
            if (this.currentVersion != null && this.currentVersion.length() > 2
                    && newVersion != null && newVersion.length() > 2
                    ) {
                if (this.currentVersion.trim().equals(newVersion.trim())) {
                    if (!manualCheck) {
                        return;
                    }
                } else {
                    boolean needUpdate = needsUpdate(context, this.currentVersion, newVersion);
                    if (needUpdate) {
                        handleUpdateConfirmed(context, this.currentVersion, versionInfo);
                        return;
                    }
                    if (!manualCheck) {
                        return;
                    }
                }

                try {
                    Toast.makeText(context, R.string.no_need_update, Toast.LENGTH_LONG).show();
                } catch (Exception e) {

                }
            }
        }

    }


    /**
     * 删除旧的升级文件
     */
    public static void cleanOldApk(Context context, String oldVersion) {
        try {
            if (StringUtils.isNotBlank(oldVersion)) {
                LogFileUtil.deleteFile("wozhuan2-" + oldVersion.trim() + "-signed-aligned.apk");
            } else {
                LogFileUtil.deleteFilesByPrefixSuffix("wozhuan2", "-signed-aligned.apk");
            }
        } catch (Exception e) {
        }
    }


    public static void clearPendingUpdate(Context context, String oldVersion) {
        KeyValueStore.getInstance(context).putValue("DB_UPDATE_READY", "");
    }

    private static boolean isUpdateTimeAllowed(Context context) {
        long now = System.currentTimeMillis();
        String stMinTime = KeyValueStore.getInstance(context).getMapValue("UPDATE_SETTINGS_MAP", "minTime");
        if (stMinTime != null && StringUtils.isDigits(stMinTime)) {
            try {
                long minTime = Long.parseLong(stMinTime);
                //未到更新时间
                if (now <= minTime) {
                    return false;
                }
            } catch (Exception e) {
            }
        }
        return true;
    }

    private void requestServerVersion(Context context) {
        if (manualCheck) {
            try {
                Toast.makeText(context, R.string.start_check_server_version, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
        }
        UrlQueryTask task = new UrlQueryTask(context, this);
        task.execute(new String[]{SmsUrls.smsWebServiceUrl(context) + "/versionEn?deviceId=" + App.getDeviceId(context)});
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onError(Exception ex) {

    }

    public void checkServerVersion(final Context context) {
        AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                Log.i("WoReply2", "start check server version...");
                return null;
            }


            @Override
            protected void onPostExecute(Object o) {
                try {
                    requestServerVersion(context);
                } catch (Exception e) {
                    Log.e("WoReply2", "" + e.getMessage());
                }
            }
        };
        task.execute();
    }

    @Override
    public void onResult(Context context, String result) {
        try {
            VersionInfo versionInfo = gson.fromJson(result, VersionInfo.class);
            if (versionInfo != null) {
                //处理服务器版本
                handleServerVersion(context, versionInfo);
                KeyValueStore.getInstance(context).putValue("SERVER_VERSION", gson.toJson(versionInfo));
            } else {
                if (manualCheck) {
                    Toast.makeText(context, R.string.no_need_update, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
            Log.e("WoReply2", "error when handle server version", e);
            if (manualCheck) {
                try {
                    Toast.makeText(context, R.string.no_need_update, Toast.LENGTH_LONG).show();
                } catch (Exception e2) {
                    Log.e("WoReply2", "", e2);
                }
            }
        }
    }

    public void startUpdateCheck(final Context context, boolean manualCheck) {
        this.manualCheck = manualCheck;
        Log.d("WoReply2", "update service started");
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Log.w("WoReply2", "network not connected,update cancelled.");
            if (manualCheck) {
                try {
                    Toast.makeText(context, R.string.cant_update_nonetwork, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    //nothing to do
                }
            }
            return;
        }

        if (manualCheck) {
            try {
                Toast.makeText(context, R.string.checkingUpdate, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                //nothing to do
            }
        }

        try {
            this.currentVersion = App.getAppVersion(context);
            checkServerVersion(context);
        } catch (Exception e) {
            Log.e("WoReply2", "" + e.getMessage());
        }
    }


    public void restartUpdateCheck(Context context, boolean manualCheck, boolean restartNow) {
        if (restartNow) {
            //清除之前的升级标志
            clearPendingUpdate(context, null);
            // 删除可能存在的升级文件
            cleanOldApk(context, null);
        }
        startUpdateCheck(context, manualCheck);
    }

}
