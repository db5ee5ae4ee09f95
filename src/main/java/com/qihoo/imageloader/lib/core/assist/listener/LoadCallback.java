package com.qihoo.imageloader.lib.core.assist.listener;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Image load events (started, failed, complete, cancelled) of the image library, under the SDK's name.
 */
public interface LoadCallback extends ImageLoadingListener {
}
