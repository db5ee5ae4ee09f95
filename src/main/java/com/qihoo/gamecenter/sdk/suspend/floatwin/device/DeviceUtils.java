/*
 * Answers device and platform questions for the floating window. Most methods are boolean checks
 * that match the build's model, product, manufacturer or display string, or the SDK level, against
 * known devices. A few helpers read the Wi-Fi IP address, resolve a URL's host, read a system
 * property by reflection and choose a contacts component for one device. The Build strings are
 * read and lower-cased once when the class loads, so each later check is a plain string compare on
 * immutable state.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwin.device;

import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.floatwin.FloatLog;

import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Provides information about some of the devices we care about.
 */
public class DeviceUtils {

  private static final String TAG = "Launcher.DeviceUtils";
  // Build related info
  public static final int SDK_INT = android.os.Build.VERSION.SDK_INT;
  /**
   * Stored lower-cased so the startsWith and contains checks below can use lower-case literals; a
   * mixed-case literal compared with equals or contains would never match.
   */
  private static final String PRODUCT = android.os.Build.PRODUCT.toLowerCase();
  public static final String MODEL = android.os.Build.MODEL.toLowerCase();
  private static final String MANUFACTURER = android.os.Build.MANUFACTURER
          .toLowerCase();
  private static final String DISPLAY = android.os.Build.DISPLAY
          .toLowerCase();

  private DeviceUtils() {
  }

  public static boolean isMe860() {
    return MODEL.startsWith("me860");
  }

  public static boolean isMe865() {
    return MODEL.startsWith("me865");
  }

  public static boolean isMeizuM9() {
    return PRODUCT.contains("meizu_m9") && MODEL.contains("m9");
  }

  public static boolean isMeizuMx() {
    return PRODUCT.contains("meizu_mx");
  }

  public static boolean isMiOne() {
    return MODEL.startsWith("mi-one");
  }

  public static boolean isMiOneGingerbread() {
    // This matches only a mi-one model running exactly API 10 (GINGERBREAD_MR1).
    return MODEL.startsWith("mi-one") && SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1;
  }

  public static boolean isMiui() {
    return DISPLAY.toLowerCase().contains("miui")
            || DISPLAY.toLowerCase().indexOf("mione") >= 0;
  }

  public static boolean isMt15i() {
    return MODEL.startsWith("mt15i");
  }

  public static boolean isMz606() {
    return MODEL.startsWith("mz606");
  }

  public static boolean isSamsungI9300() {
    return MANUFACTURER.equals("samsung") && MODEL.equals("gt-i9300");
  }

  public static boolean isU8800() {
    return MODEL.startsWith("u8800");
  }

  public static boolean isYulong() {
    return MANUFACTURER.equalsIgnoreCase("yulong");
  }

  public static boolean isZteBlade() {
    return MANUFACTURER.equals("zte") && MODEL.contains("blade");
  }

  public static boolean isZteU880() {
    return MANUFACTURER.equals("zte") && MODEL.contains("zte-u v880");
  }

  public static void logDeviceInfo() {
    FloatLog.log(TAG, "PRODUCT = " + PRODUCT + ", MODEL = " + MODEL + ", MANUFACTURER = "
            + MANUFACTURER);
  }

  public static String getLocalIp(Context context) {
    String ip = null;
    // 获取wifi服务
    WifiManager wifiManager = (WifiManager) context
            .getSystemService(Context.WIFI_SERVICE);
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    int ipAddress = wifiInfo.getIpAddress();
    try {
      // getByName on a dotted numeric literal only parses it and does no DNS lookup. If it throws
      // UnknownHostException, the result is the empty string.
      ip = InetAddress.getByName(
              String.format("%d.%d.%d.%d", (ipAddress & 0xff),
                      (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
                      (ipAddress >> 24 & 0xff))).getHostAddress();
    } catch (UnknownHostException e) {
      e.printStackTrace();
      ip = "";
    }
    return ip;
  }

  /**
   * Returns the host's resolved address as text. This performs a DNS lookup and blocks the calling
   * thread. Any failure, such as a malformed or null URL or an unknown host, leaves the empty
   * string.
   */
  public static String getHostIp(String url) {
    String uriIp = "";
    try {
      URL uri = new URL(url);
      uriIp = InetAddress.getByName(uri.getHost()).getHostAddress();

    } catch (Exception e) {
      e.printStackTrace();
    }
    return uriIp;
  }

  public static boolean isBelowHoneycombMr1() {
    return SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1;
  }

  public static boolean isAmoiN8xx() {
    // Only these three exact models match; any other n8xx model returns false.
    return "amoi n826".equalsIgnoreCase(MODEL)
            || "amoi n821".equalsIgnoreCase(MODEL)
            || "amoi n820".equalsIgnoreCase(MODEL);
  }

  public static boolean isDeovoV5() {
    return MODEL.equalsIgnoreCase("deovo v5");
  }

  public static boolean isEclair() {
    return SDK_INT == Build.VERSION_CODES.ECLAIR_MR1;
  }

  public static boolean isFroyo() {
    return SDK_INT == Build.VERSION_CODES.FROYO;
  }

  public static boolean isGtP1000() {
    return MODEL.equalsIgnoreCase("gt-p1000");
  }

  public static boolean isGalaxyNexus() {
    // MODEL is already lower-case, so equalsIgnoreCase is what lets the mixed-case "Galaxy Nexus"
    // literal match. The check also requires exactly API 16.
    return MODEL.equalsIgnoreCase("Galaxy Nexus") && SDK_INT == Build.VERSION_CODES.JELLY_BEAN;
  }

  public static boolean isGtS5830() {
    return MODEL.equalsIgnoreCase("gt-s5830");
  }

  public static boolean isGtS5830i() {
    return MODEL.equalsIgnoreCase("gt-s5830i");
  }

  public static boolean isHtcHd2() {
    return MANUFACTURER.equals("htc") && MODEL.contains("hd2");
  }

  public static boolean isHtcOneX() {
    return MANUFACTURER.equals("htc") && MODEL.contains("htc one x");
  }

  public static boolean isHoneycomb() {
    // True only for API 11 through 13.
    return SDK_INT >= Build.VERSION_CODES.HONEYCOMB && SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
  }

  public static boolean isHtcDevice() {
    return MODEL.contains("htc") || MODEL.contains("desire");
  }

  public static boolean isHtcDesire() {
    return MANUFACTURER.equals("htc") && MODEL.equals("htc desire");
  }

  public static boolean isGtI9100() {
    return MANUFACTURER.equals("samsung") && MODEL.equals("gt-i9100");
  }

  public static boolean isIceCreamSandwichOrLater() {
    return SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
  }

  public static boolean isKindleFire() {
    return MODEL.contains("kindle fire");
  }

  public static boolean isLgP970() {
    return MODEL.startsWith("lg-p970");
  }

  public static boolean isLephone() {
    return PRODUCT.contains("lephone");
  }

  public static boolean isNotKindleFire() {
    return !isKindleFire();
  }

  public static boolean isMb525() {
    return MODEL.startsWith("mb525");
  }

  public static boolean isMb526() {
    return MODEL.startsWith("mb526");
  }

  public static boolean isMe525() {
    return MODEL.startsWith("me525");
  }

  public static boolean isMe526() {
    return MODEL.startsWith("me526");
  }

  public static boolean isJellyBeanOrLater() {
    return SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }

  public static String getSystemProperty(String key) {
    // SystemProperties is a hidden platform class, so it is reached by reflection. Its get method
    // is static, so the receiver passed to invoke is ignored. An empty or null key, or any
    // reflection failure, returns "unknown".
    if (!TextUtils.isEmpty(key)) {
      try {
        Class<?> systemProperties = Class.forName("android.os.SystemProperties");
        return (String) systemProperties.getMethod("get",
                String.class).invoke(systemProperties, key);
      } catch (Exception e) {
      }
    }
    return "unknown";
  }

  public static boolean isJellyBeanMr1OrLater() {
    return SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
  }

  public static ComponentName resolveContactsComponent(String action, String uri) {
    // A component is returned only when all three conditions hold: the device is a ZTE U880, the
    // action is VIEW, and the uri is exactly the contacts content URI. Otherwise the method
    // returns null.
    if ((!isZteU880()) || (!"android.intent.action.VIEW".equals(action))
            || (!"content://com.android.contacts/contacts".equals(uri))) {
      return null;
    }
    return new ComponentName("com.android.contacts", "com.android.contacts.DialtactsContactsEntryActivity");
  }
}
