/*
 * Serializable reference to one image, given either by an assets path or by a URL; both stay null
 * until set, so callers must check which one is present.
 */
package com.teldanix.videomaster.data;

import java.io.Serializable;

public class ImageObj  implements Serializable {
    private String assetsPath = null;
    private String url = null;

    public ImageObj() {
    }

    public ImageObj(String assetsPath, String url) {
        this.assetsPath = assetsPath;
        this.url = url;
    }

    public String getAssetsPath() {
        return assetsPath;
    }

    public void setAssetsPath(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
