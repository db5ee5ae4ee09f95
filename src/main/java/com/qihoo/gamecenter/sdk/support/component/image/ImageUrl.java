/*
 * Mutable holder for one URL string, set by constructor or directly.
 */
package com.qihoo.gamecenter.sdk.support.component.image;

public class ImageUrl {

    public String url;

    public ImageUrl() {
    }

    public ImageUrl(String url) {
        this.url = url;
    }
}
