/*
 * Holds process-wide static state: the application instance, a weak reference to the top activity,
 * a started-activity counter, and version, debuggable, device, screen, IMEI and channel values.
 * onCreate runs only in the main process. There it stores the instance and calls init once, which
 * fills these fields and then sets up DirectoryManager and API. The static getters just return the
 * fields, so before init runs they give their defaults: empty strings, 0, a null instance, and
 * isReleased true. onLowMemory clears the HTTP image cache.
 */
package com.pelretec.degree.base;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.pelretec.degree.activity.index.IndexPreference;
import com.pelretec.degree.common.log.CommonLog;
import com.pelretec.degree.common.net.API;
import com.pelretec.degree.common.net.core.http.HttpUtils;
import com.pelretec.degree.common.utils.DirectoryManager;
import com.pelretec.degree.common.utils.PreferenceUtils;
import com.pelretec.degree.common.utils.ProcessUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;

public class BaseApplication extends Application {
  /**
   * Nothing in this class changes the counter; isAppInForground treats any value above zero as
   * foreground.
   */
  public static int            startedActivityCount         = 0;                          //在前台的activity的数量
  /**
   * The weak reference lets a finished activity be collected, so getTopActivity can return null
   * either before any set call or after collection.
   */
  private static WeakReference<Activity> topActivity;
  private static BaseApplication application;
  private static String                  channel              = "";
  private static int                     versionCode;
  private static String                  versionName          = "";
  /**
   * Starts true, so CommonLog stays gated until initAppInfo finds a debuggable build.
   */
  private static boolean                 isReleased           = true;
  private static String                  deviceName           = "";
  private static String                  imei                 = "";
  private static String                  screenwh             = "";

  /**
   * Created at construction, before onCreate, so it runs while isReleased still holds its default.
   */
  private CommonLog log = CommonLog.getLog("WebSocket");
  /**
   * 获取顶层Activity实例
   */
  public static Activity getTopActivity() {
    return topActivity == null ? null : topActivity.get();
  }

  public static void setTopActivity(Activity activity) {
    topActivity = new WeakReference<>(activity);
  }
  /**
   * 判断APP是否在前台
   */
  public static boolean isAppInForground() {
    return startedActivityCount > 0;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // In any other process, application stays null and every static value keeps its default.
    if (ProcessUtils.isMainProcess(this)) {
      application = this;
      init();
    }
  }

  /**
   * Guards init so a second call does nothing.
   */
  private boolean mIsInit = false;

  private void init() {
    if (!mIsInit) {
      // App info comes first, so versionCode is known before anything later runs.
      initAppInfo();
      initChannel();
      initDirectoryManager();
      initAPI();
      mIsInit = true;
    }
  }

  private void initDirectoryManager() {
    DirectoryManager.init();
  }

  private void initAPI() {
    API.init();
  }

  private void initAppInfo() {
    try {
      TelephonyManager teleMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
      PackageManager pm = getPackageManager();
      PackageInfo pkgInfo = pm.getPackageInfo(this.getPackageName(),
          PackageManager.GET_CONFIGURATIONS);
      versionCode = pkgInfo.versionCode;
      versionName = pkgInfo.versionName;
      PreferenceUtils.getPreference().setInt(IndexPreference.KEY_CURRENT_VERSION_CODE, versionCode);
      ApplicationInfo appinfo = pm.getApplicationInfo(this.getPackageName(), 0);
      // The result is true when the FLAG_DEBUGGABLE bit is clear. Example: a debuggable build
      // leaves a nonzero result, so isReleased becomes false.
      isReleased = (appinfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE) == 0;

      final String manufacturer = Build.MANUFACTURER;
      final String model = Build.MODEL;
      // Example: manufacturer "samsung" and model "SM-G900" give "Samsung SM-G900". A model that
      // already starts with the manufacturer is used alone.
      if (model.startsWith(manufacturer)) {
        deviceName = capitalize(model);
      } else {
        deviceName = capitalize(manufacturer) + " " + model;
      }
      DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
      // Example: a 1080 by 1920 display gives "1080_1920".
      screenwh = String.format("%d_%d", displayMetrics.widthPixels, displayMetrics.heightPixels);
      // Runs last, so a NameNotFoundException raised earlier leaves imei, deviceName and screenwh
      // at their empty defaults.
      imei = teleMgr.getDeviceId();
    } catch (PackageManager.NameNotFoundException e) {
    }
  }

  private void initChannel() {
    InputStream is = null;
    BufferedReader br = null;
    // Only the first line of the "channel" asset is used. A missing asset, or one with no line,
    // leaves channel as "".
    try {
      is = getAssets().open("channel", AssetManager.ACCESS_BUFFER);
      br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
      channel = br.readLine();
      if (channel == null) {
        channel = "";
      }
    } catch (IOException ioe) {
      channel = "";
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException ise) {
          ise.printStackTrace();
        }
      }
      if (br != null) {
        try {
          br.close();
        } catch (IOException ise) {
          ise.printStackTrace();
        }
      }
    }
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    HttpUtils.emptyImageCache();
  }

  public static BaseApplication getApplication() {
    return application;
  }

  public static boolean isReleased() {
    return isReleased;
  }

  public static String getScreenwh() {
    return screenwh;
  }

  public static String getImei() {
    return imei;
  }

  public static int getVersionCode() {
    return versionCode;
  }

  public static String getVersionName() {
    return versionName;
  }

  public static String getDeviceName() {
    return deviceName;
  }

  /**
   * Example: "xiaomi" gives "Xiaomi". An already upper-case first letter returns the string
   * unchanged, and null or empty input gives "".
   */
  private static String capitalize(String s) {
    if (TextUtils.isEmpty(s)) {
      return "";
    }
    char first = s.charAt(0);
    if (Character.isUpperCase(first)) {
      return s;
    } else {
      return Character.toUpperCase(first) + s.substring(1);
    }
  }

  public static String getChannel() {
    // An empty channel is reported as "nochannel", so callers never see "".
    return TextUtils.isEmpty(channel) ? "nochannel" : channel;
  }
}
