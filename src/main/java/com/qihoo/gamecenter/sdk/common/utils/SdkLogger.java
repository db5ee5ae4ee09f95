/*
 * Gates all SDK logging on QhSdkToggle. Each level method joins its arguments into one string and
 * writes it to logcat in chunks of at most 950 characters. It then hands the full unsplit text,
 * prefixed with the tag and a colon, to the optional listener. With the toggle off, neither logcat
 * nor the listener receives anything.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.util.Log;

import com.qihoo.gamecenter.debug.QhSdkToggle;

import java.util.ArrayList;

/**
 * SDK日志工具，只在QhSdkToggle开启日志时才输出日志
 * 
 */
public class SdkLogger {
    public static interface LogListener{
        public void onLog(String logContent);
    }
    /**
     * One shared listener: assigning it replaces the previous one, and it is called on the logging
     * thread.
     */
    public static LogListener logListener;
    public static void logVerbose(String tag, Object... args) {
        if (QhSdkToggle.getInstance().isLog()) {
            // The arguments are joined twice, once here and once for the listener, so toString
            // runs twice on each argument.
            for (String msg : splitMessage(tag, joinObjects(args))) {
				Log.v(tag, msg);
			}
            if(logListener != null){
                logListener.onLog(tag + ":" + joinObjects(args));
            }
        }
    }

    public static void logDebug(String tag, Object... args) {
        if (QhSdkToggle.getInstance().isLog()) {
            for (String msg : splitMessage(tag, joinObjects(args))) {
                Log.d(tag, msg);
            }
            if(logListener != null){
                logListener.onLog(tag + ":" + joinObjects(args));
            }
        }
    }

    public static void logInfo(String tag, Object... args) {
        if (QhSdkToggle.getInstance().isLog()) {
            for (String msg : splitMessage(tag, joinObjects(args))) {
                Log.i(tag, msg);
            }
            if(logListener != null){
                logListener.onLog(tag + ":" + joinObjects(args));
            }
        }
    }

    public static void logWarn(String tag, Object... args) {
        if (QhSdkToggle.getInstance().isLog()) {
            for (String msg : splitMessage(tag, joinObjects(args))) {
                Log.w(tag, msg);
            }
            if(logListener != null){
                logListener.onLog(tag + ":" + joinObjects(args));
            }
        }
    }

    public static void logError(String tag, Object... args) {

        if (QhSdkToggle.getInstance().isLog()) {
            for (String msg : splitMessage(tag, joinObjects(args))) {
                Log.e(tag, msg);
            }
            if(logListener != null){
                logListener.onLog(tag + ":" + joinObjects(args));
            }
        }
    }
    
    /**
     * Arguments are concatenated with no separator, and a null becomes "null", so ("a", null, 1)
     * gives "anull1". Throwables contribute only their toString, not a stack trace.
     */
    private static String joinObjects(Object[] args) {
        StringBuilder builder = new StringBuilder();
        for (Object msg : args) {
            if (msg instanceof Throwable) {
                msg = msg.toString();
            }
            if (msg == null) {
                builder.append("null");
            } else {
                builder.append(msg.toString());
            }   
        }
        return builder.toString();
    }
    
    private static ArrayList<String> splitMessage(String tag, String content) {
        
        ArrayList<String> list = new ArrayList<String>();
        int max = 950;
        
        // Up to 950 characters go out as a single entry, even when the string is empty.
        if (content.length() <= max) {
            list.add(content);
        } else {
            Log.w(tag, "tag=" + tag + "的日志长度超过1024，被截断输出：");
            int start = 0;
            int index = 0;
            int end = 0;
            int size = content.length();
            // For example, 2000 characters become the pieces [0,950), [950,1900) and [1900,2000)
            // with indexes 0, 1 and 2. end is clamped to size for the last piece.
            while (start < size) {
                end = start + max;
                String rs = content.substring(start, (end > size ? size : end));
                list.add("[start tag=" + tag + ",index=" + index + " end]" + rs);
                index++;
                start = end;
            }
        }
        return list;
    }
}
