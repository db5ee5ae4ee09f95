package com.qihoo.imageloader.lib.core.assist.listener;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Download progress of an image, under the SDK's name.
 */
public interface ProgressCallback extends ImageLoadingProgressListener {
}
