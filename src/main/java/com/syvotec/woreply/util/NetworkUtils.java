/*
 * Answers connectivity questions through ConnectivityManager and manages one shared
 * NetworkReceiver for CONNECTIVITY_CHANGE broadcasts. The receiver is created lazily and kept in a
 * static field for the life of the process. The register and unregister calls act only on Android
 * 7.0 (API 24) and above.
 */
package com.syvotec.woreply.util;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.syvotec.woreply.NetworkReceiver;

public final class NetworkUtils {
    
    /**
     * 网络广播接收器实例，用于监听网络变化
     */
    private static NetworkReceiver receiver;
    
    /**
     * 连接状态广播过滤器，用于注册网络状态监听
     */
    static final IntentFilter connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

    /**
     * 检查网络是否可用（包括移动网络和WiFi网络）
     * 
     * @param context 应用上下文
     * @return 如果网络可用返回true，否则返回false
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting counts as available, so true does not guarantee
            // traffic can flow yet.
            if ((networkInfo != null) && ((networkInfo.isConnectedOrConnecting()))) {
                return true;
            }
            return false;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * 检查WiFi网络是否已连接
     * 
     * @param context 应用上下文
     * @return 如果WiFi已连接返回true，否则返回false
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Unlike isNetworkAvailable, a Wi-Fi link that is only connecting gives false here.
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 注册网络状态变化广播接收器
     * 在Android 7.0以上版本中使用动态注册方式监听网络变化
     * 
     * @param context 应用上下文
     */
    public static void registerNetworkReceiver(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (receiver == null) {
                // 创建网络广播接收者对象
                receiver = new NetworkReceiver();
            }
            try {
                // Unregistering first means that calling this twice does not register the receiver
                // twice; the exception thrown when it is not yet registered is swallowed.
                context.unregisterReceiver(receiver);
            } catch (Exception ignored) {
            }

            context.registerReceiver(receiver, connectivityFilter);
        }
    }

    /**
     * 取消注册网络状态变化广播接收器
     * 在Android 7.0以上版本中使用动态取消注册方式
     * 
     * @param context 应用上下文
     */
    public static void unregisterNetworkReceiver(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The reference is kept after unregistering, so a later register call reuses the same
            // instance.
            if (receiver != null) {
                try {
                    context.unregisterReceiver(receiver);
                } catch (Exception ignored) {
                }
            }
        }
    }
}
