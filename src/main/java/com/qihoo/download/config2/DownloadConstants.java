/*
 * Holds the integer codes and fixed settings a download engine shares, and classifies a numeric
 * status with static predicates. Nested classes group the code values, while the methods below
 * test a status against fixed values and ranges. The ranges overlap, so one status can satisfy
 * several predicates: 404 is both completed and an error, and 490 is completed and canceled but
 * not an error. The value -2 is kept out of every negative-range test, so it counts as neither
 * completed nor failed. Limits, buffer sizes and directory and path names sit alongside as plain
 * static fields.
 */
package com.qihoo.download.config2;

import android.os.Environment;

import java.io.File;

public class DownloadConstants {

    /**
     * Destination target values; isInternalDestination treats each of these three as internal
     * without checking the save path.
     */
    public class DestinationTarget {
        public final static int DEST_TYPE_1 = 1;

        public final static int DEST_TYPE_2 = 2;

        public final static int DEST_TYPE_3 = 3;
    }

    public class StorageMode {
        public final static int MODE_1 = 1;

        public final static int MODE_2 = 2;

        public final static int MODE_3 = 3;
    }
    
    /**
     * Status values checked by the predicates further down. The negative and 10xxx entries sit in
     * ranges those methods treat as finished or failed, while 187 to 199 fall outside every
     * completed range.
     */
    public class HttpStatusCodes{
        
        public static final int STATUS_NEG_2 = -2;
        public static final int STATUS_NEG_401 = -401;
        public static final int STATUS_NEG_402 = -402;
        public static final int STATUS_NEG_403 = -403;
        public static final int STATUS_NEG_404 = -404;
        public static final int STATUS_NEG_405 = -405;
        public static final int STATUS_NEG_406 = -406;
        public static final int STATUS_NEG_407 = -407;
        public static final int STATUS_NEG_408 = -408;
        public static final int STATUS_NEG_409 = -409;
        public static final int STATUS_NEG_411 = -411;
        
        public static final int STATUS_NEG_500 = -500;
        public static final int STATUS_NEG_501 = -501;
        public static final int STATUS_NEG_502 = -502;
        public static final int STATUS_NEG_503 = -503;
        public static final int STATUS_NEG_504 = -504;
        public static final int STATUS_NEG_505 = -505;
        public static final int STATUS_NEG_506 = -506;
        
        public static final int STATUS_NEG_508 = -508;
        public static final int STATUS_NEG_509 = -509;
        public static final int STATUS_NEG_510 = -510;
        public static final int STATUS_NEG_511 = -511;
        public static final int STATUS_NEG_512 = -512;
        
        public static final int STATUS_NEG_10000 = -10000;
        public static final int STATUS_NEG_20101 = -20101;
        public static final int STATUS_NEG_20201 = -20201;
        public static final int STATUS_NEG_20205 = -20205;
        public static final int STATUS_NEG_20301 = -20301;
        public static final int STATUS_NEG_20305 = -20305;
        public static final int STATUS_NEG_20501 = -20501;
        public static final int STATUS_NEG_20507 = -20507;
        public static final int STATUS_NEG_20601 = -20601;
        public static final int STATUS_NEG_20603 = -20603;
        public static final int STATUS_187 = 187;

        public static final int STATUS_189 = 189;

        public static final int STATUS_190 = 190;

        public static final int STATUS_191 = 191;

        public static final int STATUS_192 = 192;

        public static final int STATUS_193 = 193;

        public static final int STATUS_196 = 196;

        public static final int STATUS_197 = 197;

        public static final int STATUS_198 = 198;

        public static final int STATUS_199 = 199;


        public static final int STATUS_200 = 200;

        public static final int STATUS_400 = 400;

        public static final int STATUS_406 = 406;

        public static final int STATUS_411 = 411;

        public static final int STATUS_412 = 412;

        public static final int STATUS_468 = 468;

        public static final int STATUS_480 = 480;

        public static final int STATUS_481 = 481;

        public static final int STATUS_487 = 487;

        public static final int STATUS_488 = 488;

        public static final int STATUS_489 = 489;

        public static final int STATUS_490 = 490;

        public static final int STATUS_491 = 491;

        public static final int STATUS_492 = 492;

        public static final int STATUS_493 = 493;

        public static final int STATUS_494 = 494;

        public static final int STATUS_495 = 495;

        public static final int STATUS_496 = 496;

        public static final int STATUS_497 = 497;

        public static final int STATUS_498 = 498;

        public static final int STATUS_499 = 499;

        public static final int STATUS_503 = 503;

        public static final int STATUS_599 = 599;

        public static final int STATUS_10495 = 10495;

        public static final int STATUS_10496 = 10496;

        public static final int STATUS_10497 = 10497;

        public static final int STATUS_10498 = 10498;

        public static final int STATUS_10501 = 10501;

   
    }

    public class ToggleFlag {
        public static final int FLAG_1 = 1;
        public static final int FLAG_2 = 2;
    }
    
    public class ToggleState {
        public static final int STATE_OFF = 0;
        public static final int STATE_ON = 1;
    }

    /**
     * -2 is the one negative status that both isStatusCompleted and isErrorStatus skip, so an
     * unknown state is never reported as final.
     */
    public static final int STATUS_UNKNOWN = HttpStatusCodes.STATUS_NEG_2;

    /**
     * True when the status lies in 200–299, 400–599, 1000–2000 or 10000–20000, or is negative
     * other than -2. Examples: 200 and 404 give true, 193 gives false, -404 gives true and -2
     * gives false; 490 also gives true even though isCanceledStatus matches it too.
     */
    public static boolean isStatusCompleted(int status) {
        return status >= 200 && status < 300 || status >= 400 && status < 600 || status >= 1000 && status <= 2000 || status >= 10000 && status <= 20000 || status < 0 && status != STATUS_UNKNOWN;
    }


    /**
     * Retry settings: a 1000 ms delay and a cap of 30.
     */
    public final static long RETRY_DELAY_MS = 1000;
    public final static int MAX_RETRY_TIMES_LIMIT = 30;

    public final static int MAX_REDIRECTS = 5;
    /**
     * Not final, unlike its neighbours, so any code may reassign it; it starts at 16 * 1024 =
     * 16384, four times READ_BUFFER_SIZE (4096).
     */
    public static int BUFFER_SIZE = 16 * 1024;

    public final static int READ_BUFFER_SIZE = 4 * 1024;
    public final static int MAX_THREADS = 20;
    public final static String PACKAGE_NAME = "com.qihoo.appstore.download";
    public final static String DOWNLOAD_DATA_DIR = "downloaddata";
    public final static String HTTP_THREAD_TAG = "HttpDownloadThread";
    public final static String DOWNLOAD_MANAGER_TAG = "AndroidDownloadManager";
    public static final String ACTION_DELETE_DOWNLOAD_PKG = "appstore_delete_download_pkg";
    
    public final static String DOWNLOAD_FILE_DIR = "downloadfile";
    
    public final static String DOWNLOAD_FOLDER_NAME = "360Download";
    
    /**
     * These directory and path names are not final, so any caller can change them at run time.
     */
    public static String DIR_MUSIC = "Music";
    public static String DIR_WALLPAPER = "wallpaper";
    public static String DIR_PICTURE = "picture";
    public static String DIR_EBOOK = "ebook";
    public static String DIR_VIDEO = "video";
    public static String DIR_DCIM = "DCIM";
    public static String PATH_XIAMI = "/xiami/file/";
    public static String PATH_KUMI = "/kumi/file/";
    public static String PATH_MHMP_COMIC = "/MHMPComic/mosc/";
    public static String PATH_WAWA_CARTOON = "/wawacartoon/xtdm/";
    public final static String EXT_HTML = ".html";
    public final static String EXT_TXT = ".txt";
    public final static String EXT_BIN = ".bin";
    
    /**
     * Event codes in two bands, 1000–1005 and 2001–2007; isRetryErrorCode accepts only 2002, 2003
     * and 2004.
     */
    public class EventCode {

        public static final int EVENT_1000 = 1000;

        public static final int EVENT_1001 = 1001;
        public static final int EVENT_1002 = 1002;
        public static final int EVENT_1003 = 1003;
        public static final int EVENT_1004 = 1004;
        public static final int EVENT_1005 = 1005;

        public static final int EVENT_2001 = 2001;
        public static final int EVENT_2002 = 2002;
        public static final int EVENT_2003 = 2003;
        public static final int EVENT_2004 = 2004;
        public static final int EVENT_2005 = 2005;
        public static final int EVENT_2006 = 2006;
        public static final int EVENT_2007 = 2007;

    }
    
    /**
     * Matches 193 or 196; since isWaitingStatus matches 193 alone, every waiting status also
     * counts as paused.
     */
    public static boolean isPausedStatus(int status) {
        return status == HttpStatusCodes.STATUS_193 || status == HttpStatusCodes.STATUS_196;
    }

    /**
     * Only 490 counts as canceled; isErrorStatus excludes this one value from its 400–599 range,
     * while isStatusCompleted still includes it.
     */
    public static boolean isCanceledStatus(int status) {
        return status == HttpStatusCodes.STATUS_490;
    }

    
    /**
     * Matches 190, 191 and 192, a superset of isPendingStatus, which matches only 190 and 191.
     */
    public static boolean isRedirectStatus(int status) {
        return status == HttpStatusCodes.STATUS_192 || status == HttpStatusCodes.STATUS_190 || status == HttpStatusCodes.STATUS_191;
    }
    
    public static boolean isWaitingStatus(int status) {
        return status == HttpStatusCodes.STATUS_193;
    }
    
    /**
     * True for 200–299 and 1000–2000 only; unlike isStatusCompleted it leaves out the 4xx/5xx,
     * 10000–20000 and negative ranges, so 404 gives false here.
     */
    public static boolean isSuccessOrCustomStatus(int status) {
        return status >= 200 && status < 300 || status >= 1000 && status <= 2000;
    }

    /**
     * Instance method, so it needs a DownloadConstants object. Targets 1, 2 and 3 return true at
     * once; any other target falls back to a prefix test of savePath against the system data
     * directory, or "/data" when that is null. Examples: target 0 with "/data/data/app/f" gives
     * true, while target 0 with "/sdcard/f" or a null path gives false.
     */
    public boolean isInternalDestination(int destinationTarget, String savePath) {
        boolean isDestinationInternal = destinationTarget == 1 || destinationTarget == 3
                || destinationTarget == 2;
        if (!isDestinationInternal) {
            File dataDirectory = Environment.getDataDirectory();
            String dataDirectoryPath = "/data";
            if (dataDirectory != null) {
                dataDirectoryPath = dataDirectory.getPath();
            }

            if (savePath != null && savePath.startsWith(dataDirectoryPath)) {
                isDestinationInternal = true;
            }
        }

        return isDestinationInternal;
    }

    public static boolean isPendingStatus(int status) {
        return status == HttpStatusCodes.STATUS_190 || status == HttpStatusCodes.STATUS_191;
    }

    /**
     * Checks run in order and the first match returns. Worked examples: 404 is an error, 490 is
     * not, 10495 and 10496 are, 10497 is not, 10501 through 11000 are, -404 is, and -2 is not.
     */
    public static boolean isErrorStatus(int status) {
        if (status >= 400 && status < 600 && status != HttpStatusCodes.STATUS_490) {
            return true;
        }

        if (status == 10496) { return true; }

        if (status == 10495) { return true; }

        // The lower bound is exclusive, so 10500 itself is not an error while 10501 is.
        if (status > 10500 && status <= 11000) { return true; }

        if (status < 0 && status != STATUS_UNKNOWN) { return true; }

        if (isSpecialStatus(status)) { return true; }

        return false;
    }

    /**
     * Fixed list of five positive codes (468, 487, 488, 492, 493) and seven negative ones (-401 to
     * -405, -408, -409).
     */
    public static boolean isSpecialStatus(int status) {
        return status == HttpStatusCodes.STATUS_468 || status == HttpStatusCodes.STATUS_492 || status == HttpStatusCodes.STATUS_488 || status == HttpStatusCodes.STATUS_493 || status == HttpStatusCodes.STATUS_487
                || status == HttpStatusCodes.STATUS_NEG_401 || status == HttpStatusCodes.STATUS_NEG_402 || status == HttpStatusCodes.STATUS_NEG_403
                || status == HttpStatusCodes.STATUS_NEG_404 || status == HttpStatusCodes.STATUS_NEG_405 || status == HttpStatusCodes.STATUS_NEG_408
                || status == HttpStatusCodes.STATUS_NEG_409;
    }

    /**
     * Tests against EventCode values rather than status codes: only 2002, 2003 and 2004 return
     * true.
     */
    public static boolean isRetryErrorCode(int mErrorCode) {
        if (mErrorCode == EventCode.EVENT_2002 || mErrorCode == EventCode.EVENT_2003 || mErrorCode == EventCode.EVENT_2004) {
            return true;
        }
        return false;
    }
}
