package com.pelretec.degree.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.pelretec.degree.base.BaseApplication;

import java.net.InetSocketAddress;
import java.net.Proxy;

public class NetUtils {

    /**
     * The HTTP proxy named by the http.proxyHost / http.proxyPort system properties (port 80 when
     * unset or not a number), or null when no host is set.
     */
    public static Proxy getProxy() {
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        int port = 80;
        String portValue = System.getProperty("http.proxyPort");
        if (!TextUtils.isEmpty(portValue)) {
            try {
                port = Integer.parseInt(portValue.trim());
            } catch (NumberFormatException e) {
                port = 80;
            }
        }
        // Left unresolved, so no name lookup happens on the calling thread.
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }

    /**
     * False only when the system reports no connected network. Without an application or a
     * connectivity service the state is unknown and counts as connected, so callers show their
     * general error rather than a wrong "no network" one.
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager manager = getConnectivityManager();
        if (manager == null) {
            return true;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        ConnectivityManager manager = getConnectivityManager();
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static ConnectivityManager getConnectivityManager() {
        Context context = BaseApplication.getApplication();
        if (context == null) {
            return null;
        }
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
