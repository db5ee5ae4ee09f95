package com.qihoo.sdkplugging.host;

/**
 * One command between the host SDK and a plugin: dstId receives it from srcId (31 is the host).
 */
public interface PluggingCommandCallback {

    Object doPluggingCommand(Integer dstId, Integer srcId, Integer cmd, Object param);
}
