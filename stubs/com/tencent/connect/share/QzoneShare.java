// Stand-in for the QQ open SDK's Qzone share constants (com.tencent.connect.share.QzoneShare), which no
// registry serves.
package com.tencent.connect.share;

public class QzoneShare {
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
}
