/*
 * Keeps a table of known IP addresses for each domain. It uses the table to pick an IP for a URL's
 * host, preferring the addresses listed for the device's SIM carrier, and to flag a DNS answer
 * that is not in the table as hijacked. The table is parsed lazily from a DES-encrypted, Base64
 * string in preferences, falling back to defaultHostsJson. It is rebuilt on the next lookup after
 * updateFromServer has finished an AccountUtils fetch. A fetch starts only when at least a day has
 * passed since the stored timestamp.
 */
package com.qihoo.gamecenter.sdk.common.config;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.resource.StatReporter;
import android.util.Base64;
import com.qihoo.gamecenter.sdk.common.utils.DeviceUtils;
import com.qihoo.gamecenter.sdk.social.stats.SocialUtils;
import com.qihoo.gamecenter.sdk.common.utils.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.utils.Md5Util;
import com.qihoo.gamecenter.sdk.common.utils.PrefsHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLogger;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Manages hosts of business domains.
 */
public class DomainHostManager {
    private static final String TAG = "DomainHostManager";
    /**
     * Used whenever no stored config exists or it decrypts to an empty string; it maps each domain
     * to IP lists under the DomainHosts JSON keys.
     */
    private static final String defaultHostsJson = "{\"alpha.example\":{\"1\":[\"203.0.113.1\"],\"2\":[\"203.0.113.2\"]},\"bravo.example\":{\"1\":[\"203.0.113.1\"],\"2\":[\"203.0.113.2\"]},\"charlie.example\":{\"1\":[\"203.0.113.3\"],\"2\":[\"203.0.113.4\"]},\"delta.example\":{\"1\":[\"203.0.113.5\"],\"2\":[\"203.0.113.6\"]},\"echo.example\":{\"1\":[\"203.0.113.3\"],\"2\":[\"203.0.113.4\"]},\"foxtrot.example\":{\"1\":[\"203.0.113.7\"],\"2\":[\"203.0.113.8\"]},\"golf.example\":{\"1\":[\"203.0.113.9\"],\"2\":[\"203.0.113.10\"],\"3\":[\"203.0.113.11\"]},\"hotel.example\":{\"1\":[\"203.0.113.12\"],\"2\":[\"203.0.113.13\"]},\"india.example\":{\"1\":[\"203.0.113.1\"],\"2\":[\"203.0.113.2\"]}}";

    private static final String prefsName = "qihoo_hosts_cfg";
    private static final String keyHostCfg = "host_cfg";
    private static final String keyUpdateTs = "host_cfg_update_ts";
    /**
     * Its bytes serve as both the DES key and the IV in desEncrypt and desDecrypt, so it must
     * encode to exactly 8 bytes.
     */
    private static final String cipherKey = "fm~O0jNS";
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

    // Chinese mobile operator SP identifiers.

    private static final String MCC_CHINA_MOBILE = "46000";
    /**
     * Each constant is a five-character MCC+MNC code compared in carrierForMcc; codes not listed
     * map to no carrier.
     */
    private static final String MCC_CHINA_MOBILE_2 = "46002";
    private static final String MCC_CHINA_MOBILE_3 = "46004";
    private static final String MCC_CHINA_MOBILE_4 = "46007";
    private static final String MCC_CHINA_UNICOM = "46001";
    private static final String MCC_CHINA_UNICOM_2 = "46006";
    private static final String MCC_CHINA_UNICOM_3 = "46009";
    private static final String MCC_CHINA_TELECOM = "46003";
    private static final String MCC_CHINA_TELECOM_2 = "46005";
    private static final String MCC_CHINA_TELECOM_3 = "46011";

    private static DomainHostManager instance;

    /**
     * Maps a domain name to its parsed DomainHosts; only ensureHostsLoaded clears and refills it.
     */
    private HashMap<String, DomainHosts> domainMap = new HashMap<String, DomainHosts>();
    /**
     * Holds "host_ip" keys already reported. Entries are never removed, so each pair is reported
     * at most once for the life of the singleton.
     */
    private HashSet<String> reportedHijacks = new HashSet<String>();

    private Context appContext;
    /**
     * False means the next lookup reparses the stored config; updateFromServer's callback resets
     * it to false.
     */
    private boolean hostsLoaded = false;
    /**
     * Created once by initRandom, which runs at the start of each instance method that needs it.
     */
    private Random random = null;

    /**
     * A null context leaves appContext null, which makes getHostIp return null and isHijacked
     * return false.
     */
    private DomainHostManager(Context context) {
        if (null != context) {
            appContext = context.getApplicationContext();
        }
    }

    /**
     * 通过sim卡，系统API判断当前运营商信息
     */

    private DomainHosts.Carrier detectCarrier() {
        SdkLogger.logDebug(TAG, "get sp type...");
        try {
            TelephonyManager tm = (TelephonyManager) appContext
                    .getSystemService(Context.TELEPHONY_SERVICE);

            // sim card state
            // SIM_STATE_ABSENT
            // SIM_STATE_NETWORK_LOCKED
            // SIM_STATE_NOT_READY
            // SIM_STATE_PERM_DISABLED
            // SIM_STATE_PIN_REQUIRED
            // SIM_STATE_PUK_REQUIRED
            // SIM_STATE_READY
            // SIM_STATE_UNKNOWN
            int simState = tm.getSimState();
            SdkLogger.logDebug(TAG, "simState=", simState);
            // Returns null unless the SIM is ready, so getHostIp falls back to a random IP from
            // any carrier.
            if (TelephonyManager.SIM_STATE_READY != simState) {
                SdkLogger.logDebug(TAG, "sim card not ready!");
                return null;
            }
            // mcc = Mobile Country Code
            // mnc = Mobile Network Code
            // Sim卡上移动运营商的mcc+mnc
            DomainHosts.Carrier carrier = carrierForMcc(tm.getSimOperator());
            // When the SIM operator code is empty or unknown, the first five characters of the
            // subscriber id are tried instead; for example, an id beginning "46001" gives
            // CHINA_UNICOM.
            if (null == carrier) {
                String imsi = tm.getSubscriberId();
                carrier = carrierForMcc(imsi != null && imsi.length() > 5 ? imsi.substring(0, 5) : imsi);
                return carrier;
            } else {
                return carrier;
            }
        } catch (Throwable t) {
            // Any throwable from the telephony calls ends in null.
            t.printStackTrace();
        }
        return null;
    }

    /**
     * 取得url中的host
     */
    private String extractHost(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            URL url = new URL(path);
            return url.getHost();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    private JSONObject loadConfigJson() {
        String jsonStr = getConfigString();
        JSONObject joHosts = null;
        try {
            // Invalid JSON leaves null, which makes ensureHostsLoaded keep the current domainMap.
            joHosts = new JSONObject(jsonStr);
        } catch (Throwable t) {
            SdkLogger.logError(TAG, "", t.getLocalizedMessage());
            t.printStackTrace();
        }
        return joHosts;
    }

    /**
     * Get host ip according to a url.
     * 
     * @return the host to be used, maybe null
     */
    public synchronized String getHostIp(String path) {
        // Both steps run before the context check; the pick methods below need random to be set.
        initRandom();
        ensureHostsLoaded();
        if (appContext == null) {
            return null;
        }
        String targetHost = extractHost(path);
        if (TextUtils.isEmpty(targetHost)) {
            return null;
        }
        if (!domainMap.containsKey(targetHost)) {
            return null;
        }
        DomainHosts hosts = domainMap.get(targetHost);
        if (hosts == null) {
            return null;
        }
        String ip = null;
        // Carrier lookup is skipped when getCurrentNetworkType returns 1; otherwise a
        // carrier-specific IP is tried first.
        int deviceM1 = SocialUtils.getCurrentNetworkType(appContext);
        if (1 != deviceM1) {
            DomainHosts.Carrier carrier = detectCarrier();
            if (carrier != null) {
                ip = hosts.pickIpForSp(carrier, random);
            }
        }
        // No carrier, no IPs for that carrier, or a bad slot range all fall back to any IP of the
        // domain; the result can still be null if the domain has none.
        if (TextUtils.isEmpty(ip)) {
            ip = hosts.pickRandomIp(random);
        }
        SdkLogger.logDebug(TAG, "host ip is ", ip);
        return ip;
    }

    /**
     * 进行域名劫持检测
     * @param path 根据path的host检测域名是否劫持
     * @return 如果解析出的ip不在该域名的已知ip中返回true，否则返回false
     */
    public synchronized boolean isHijacked(String path) {
        initRandom();
        ensureHostsLoaded();
        if (appContext == null) {
            return false;
        }
        String host = extractHost(path);
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        if (!domainMap.containsKey(host)) {
            return false;
        }

        // A failed or empty resolution counts as not hijacked.
        String ip = DeviceUtils.resolveHostIp(host);
        if (TextUtils.isEmpty(ip)) {
            return false;
        }
        // In sandbox mode, the resolved IP and every known IP are logged side by side.
        if (QhSdkToggle.getInstance().isSandBox()) {
            SdkLogger.logVerbose("host_ip", "domain = " + host + " -- ip = " + ip);
            Iterator<String> iterator = domainMap.get(host).getIps().iterator();
            while (iterator.hasNext()) {
                String str = iterator.next();
                SdkLogger.logDebug("host_ip", "--ipList = " + str);
            }
        }
        // An exact string match against any of the domain's IPs, from any carrier, means not
        // hijacked.
        boolean isContained = domainMap.get(host).containsIp(
                ip);
        if (isContained) {
            return false;
        }
        // Returns true for each mismatch, but the stat event is sent only the first time a given
        // host and IP pair is seen.
        if (shouldReportHijack(host + "_" + ip)) {
            final HashMap<String, String> hookParams = new HashMap<String, String>();
            hookParams.put("domain_name", host);
            hookParams.put("dns_ip", ip);
            StatReporter.reportEvent(appContext, "360sdk_common_domain_name_hijack", hookParams);
        }
        return true;
    }

    /**
     * 	从服务器更新域名host信息
	 *   服务器接口返回的数据加密后存储到本地
     */
    public synchronized void updateFromServer() {
        initRandom();
        long updateTs = getLastUpdateTs();
        long now = System.currentTimeMillis();
        // On first run, stores now minus a random offset below one day, so the first fetch becomes
        // due within the next day. For example, an offset of 6 hours makes it due 18 hours later.
        if (updateTs <= 0) {
            // first update.
            SdkLogger.logDebug(TAG, "first update!");
            long interval = Math.abs(random.nextLong()) % ONE_DAY_MILLIS;
            SdkLogger.logDebug(TAG, "init ts interval: ", interval);
            updateTs = now - interval;
            SdkLogger.logDebug(TAG, "init ts: ", updateTs);
            saveLastUpdateTs(updateTs);
        }
		// The seeding above happens before this check, so the timestamp is stored even when
		// offline.
		if (!NetworkUtils.isNetworkAvailable(appContext)){
			return;
		}
        SdkLogger.logDebug(TAG, "now: ", now, " last: ", updateTs);
        // If fewer than 24 hours have passed since the stored time, no fetch is made.
        if (now - updateTs < ONE_DAY_MILLIS) {
            return;
        }
        new AccountUtils(appContext,
                new HttpAsyncTask.ResultCallback<UserFacade>() {
                    @Override
                    public void onResponse(int errCode, String msg,
                            UserFacade result) {
                        // The config is saved only on success with non-empty text. Whenever this
                        // callback runs, the timestamp is refreshed and the table is marked for
                        // reload, so a failed fetch also waits a day.
                        if (result != null && result.isSuccess()) {
                            String cfg = result.getConfig();
                            if (!TextUtils.isEmpty(cfg)) {
                                saveConfig(cfg);
                            }
                        }
                        saveLastUpdateTs(System.currentTimeMillis());
                        // 下次使用时重新加载域名ip
                        hostsLoaded = false;
                    }
                }).executeOnExecutor(DeviceUtils.threadPool, new String[0]);
    }

    /**
     * The first caller's context is kept; contexts passed later are ignored.
     */
    public static synchronized DomainHostManager getInstance(Context context) {
        if (instance == null) {
            instance = new DomainHostManager(context);
        }
        return instance;
    }

    private void saveConfig(String config) {
        // Stored as the Base64 text of the DES output; getConfigString reverses this.
        String str = encryptString(config, cipherKey);
        PrefsHelper.putStringToFile(appContext, keyHostCfg, str, prefsName);
    }

    private void loadHosts(JSONObject joHosts) {
        try {
            // Each domain key gets a fresh DomainHosts. An error stops the loop but keeps the
            // domains already added.
            for (Iterator<?> iter = joHosts.keys(); iter.hasNext();) {
                String key = (String) iter.next();
                JSONObject joDomain = joHosts.getJSONObject(key);
                DomainHosts hosts = new DomainHosts();
                hosts.setDomain(key);
                hosts.loadFromJson(joDomain);
                domainMap.put(key, hosts);
            }
        } catch (Throwable t) {
            SdkLogger.logError(TAG, "load json error!", t.getLocalizedMessage());
            t.printStackTrace();
        }
    }

    private long getLastUpdateTs() {
        return PrefsHelper.getLongFromFile(appContext, keyUpdateTs, 0L, prefsName);
    }

    private String getConfigString() {
        String str = PrefsHelper.getStringFromFile(appContext, keyHostCfg, "", prefsName);
        SdkLogger.logDebug(TAG, "read from pre: ", str);
        if (!TextUtils.isEmpty(str)) {
            // A failed decrypt yields "", which falls through to defaultHostsJson below.
            str = decryptString(str, cipherKey);
            SdkLogger.logDebug(TAG, "decrypt cfg: ", str);
        }
        if (TextUtils.isEmpty(str)) {
            str = defaultHostsJson;
        }
        SdkLogger.logDebug(TAG, "getConfigString: ", str);
        return str;
    }

    /**
     * 得到运营商信息
     * @param mcc = Mobile Country Code;
     *  mnc = Mobile  Network Code Sim卡上移动运营商的mcc+mnc
     * @return 通过mcc判断得到此时运营商
     */
    private DomainHosts.Carrier carrierForMcc(String mcc) {
        // Expects the five-character MCC+MNC code; for example, "46003" gives CHINA_TELECOM. Null,
        // empty or unlisted codes return null.
        if (TextUtils.isEmpty(mcc)) {
            return null;
        }
        if (MCC_CHINA_MOBILE.equals(mcc) || MCC_CHINA_MOBILE_2.equals(mcc)
                || MCC_CHINA_MOBILE_4.equals(mcc) || MCC_CHINA_MOBILE_3.equals(mcc)) {
            return DomainHosts.Carrier.CHINA_MOBILE;
        } else if (MCC_CHINA_UNICOM.equals(mcc) || MCC_CHINA_UNICOM_2.equals(mcc) || MCC_CHINA_UNICOM_3.equals(mcc)) {
            return DomainHosts.Carrier.CHINA_UNICOM;
        } else if (MCC_CHINA_TELECOM.equals(mcc) || MCC_CHINA_TELECOM_2.equals(mcc) || MCC_CHINA_TELECOM_3.equals(mcc)) {
            return DomainHosts.Carrier.CHINA_TELECOM;
        } else {
            return null;
        }
    }

    private void saveLastUpdateTs(long ts) {
        PrefsHelper.putLongToFile(appContext, keyUpdateTs, ts, prefsName);

    }

    private boolean shouldReportHijack(String host_ip) {
        if (TextUtils.isEmpty(host_ip)) {
            return false;
        }
        // A repeated or empty key returns false; a new key is recorded and returns true.
        if (reportedHijacks.contains(host_ip)) {
            return false;
        }
        reportedHijacks.add(host_ip);
        return true;
    }

    private String decryptString(String str, String key) {
        String result = "";
        try {
            // Base64-decodes, then decrypts. If desDecrypt returns null, new String throws, the
            // catch handles it, and the result is "".
            result = new String(desDecrypt(Base64.decode(str.getBytes(), Base64.DEFAULT),
                    key.getBytes()));
        } catch (Throwable t) {
            SdkLogger.logError(TAG, "", t);
        }
        return result;
    }

    /**
	 *  初始化随机数生成器，种子由当前时间、对象哈希值及设备标识md5的末6位组成
     */
    private void initRandom() {
        // The seed sums the current time, identityHashCode and the last six characters of the
        // device id's MD5 read as a decimal number. For example, a digest ending "482913" adds
        // 482913, while one ending "4a2913" fails to parse and adds 0.
        if (random != null) {
            return;
        }
        SdkLogger.logDebug(TAG, "init r b");
        int dis = 0;
        try {
            String ldId = DeviceUtils.getDeviceId(appContext);
            String ldIdMd5 = Md5Util.md5String(ldId);
            int len = Math.min(ldIdMd5.length(), 6);
            String substring = ldIdMd5.substring(ldIdMd5.length() - len, ldIdMd5.length());
            dis = Integer.parseInt(substring);
        } catch (Exception e) {
            // 解析失败时使用0
        }
        random = new Random(System.currentTimeMillis()
                + System.identityHashCode(this) + dis);
        SdkLogger.logDebug(TAG, "init r e");
    }

	/**
	 * DES/CBC 解密
	 * @param message
	 * @param encryptKey
	 * @return 解密结果，失败时为null
	 */
	private byte[] desDecrypt(byte[] message, byte[] encryptKey){
		try {
			// Null or empty input, and any cipher error, return null.
			if (null != message && message.length > 0) {
				IvParameterSpec zeroIv = new IvParameterSpec(encryptKey);
				SecretKeySpec key = new SecretKeySpec(encryptKey, "DES");
				Cipher cipher;
				cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
				return cipher.doFinal(message);
			}
		} catch (Exception e) {
			SdkLogger.logError(TAG, e);
		}
		return null;
	}

    private String encryptString(String str, String key) {
        String result = "";
        try {
            // The Base64.DEFAULT output includes line breaks, which Base64.decode with DEFAULT
            // accepts in decryptString.
            result = new String(Base64.encode(desEncrypt(str.getBytes(), key.getBytes()), Base64.DEFAULT));
        } catch (Throwable t) {
            SdkLogger.logError(TAG, "", t);
        }
        return result;
    }

	private byte[] desEncrypt(byte[] message, byte[] encryptKey) {
		try {
			if (null != message && message.length > 0) {
				IvParameterSpec zeroIv = new IvParameterSpec(encryptKey);
				SecretKeySpec key = new SecretKeySpec(encryptKey, "DES");
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
				return cipher.doFinal(message);
			}
		} catch (Exception e) {
			SdkLogger.logError(TAG, e);
		}
		return null;
	}

    private void ensureHostsLoaded() {
        if (hostsLoaded) {
            return;
        }
        // The flag is set before parsing, so a bad config is not reparsed on every call; it stays
        // set until updateFromServer's callback clears it.
        hostsLoaded = true;
        SdkLogger.logDebug(TAG, "load hosts b");
        JSONObject joHosts = loadConfigJson();
        if (joHosts != null) {
            // The old table is cleared only when new JSON parsed, so an unparsable config keeps
            // the previous entries.
            domainMap.clear();
            loadHosts(joHosts);
        }
        SdkLogger.logDebug(TAG, "load hosts e");
    }

}
