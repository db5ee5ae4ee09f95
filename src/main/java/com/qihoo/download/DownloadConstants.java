/*
 * Holds two groups of integer codes as compile-time constants, each named after its own value; no
 * mapping between codes is done here.
 */
package com.qihoo.download;

public class DownloadConstants {


    /**
     * StatusCode and ErrorCode are inner classes, but their static final constants are read
     * through the class name without any DownloadConstants instance and are inlined at each use.
     */
    public class StatusCode {
        public static final int STATUS_1000 = 1000;

        public static final int STATUS_1001 = 1001;

        public static final int STATUS_1002 = 1002;

        public static final int STATUS_1003 = 1003;

        public static final int STATUS_1004 = 1004;

        public static final int STATUS_1005 = 1005;

        public static final int STATUS_2001 = 2001;

        public static final int STATUS_2002 = 2002;

        public static final int STATUS_2003 = 2003;

        public static final int STATUS_2004 = 2004;

        public static final int STATUS_2005 = 2005;

        public static final int STATUS_2006 = 2006;

        public static final int STATUS_2007 = 2007;


    }

    /**
     * Codes run downward from 599 to -2 with gaps; ERROR_200 has the value DownloadNotifier
     * assigns to a task's statusCode when a download finishes successfully.
     */
    public class ErrorCode {

        public static final int ERROR_599 = 599;

        public static final int ERROR_503 = 503;

        public static final int ERROR_499 = 499;

        public static final int ERROR_498 = 498;

        public static final int ERROR_497 = 497;

        public static final int ERROR_496 = 496;

        public static final int ERROR_495 = 495;

        public static final int ERROR_494 = 494;

        public static final int ERROR_493 = 493;

        public static final int ERROR_492 = 492;

        public static final int ERROR_491 = 491;

        public static final int ERROR_490 = 490;

        public static final int ERROR_489 = 489;

        public static final int ERROR_488 = 488;


        public static final int ERROR_487 = 487;


        public static final int ERROR_481 = 481;


        public static final int ERROR_480 = 480;


        public static final int ERROR_468 = 468;


        public static final int ERROR_412 = 412;


        public static final int ERROR_411 = 411;


        public static final int ERROR_406 = 406;

        public static final int ERROR_400 = 400;

        public static final int ERROR_200 = 200;

        public static final int ERROR_199 = 199;

        public static final int ERROR_198 = 198;

        public static final int ERROR_197 = 197;

        public static final int ERROR_196 = 196;

        public static final int ERROR_193 = 193;

        public static final int ERROR_192 = 192;

        public static final int ERROR_191 = 191;

        public static final int ERROR_190 = 190;

        public static final int ERROR_189 = 189;

        public static final int ERROR_187 = 187;

        public static final int ERROR_NEGATIVE_2 = -2;
    }
}
