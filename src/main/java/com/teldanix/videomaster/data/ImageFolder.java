/*
 * Serializable group of images together with the folder location they came from. The list starts
 * empty and the location starts as an empty string unless the constructors supply them.
 */
package com.teldanix.videomaster.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageFolder implements Serializable {
    private List<ImageObj> imageList = new ArrayList<>();
    private String urlFolder = "";

    public ImageFolder() {
    }

    /**
     * Stores the caller's list directly; for the folder to serialize, that list must itself be
     * serializable.
     */
    public ImageFolder(List<ImageObj> imageList) {
        this.imageList = imageList;
    }

    public ImageFolder(List<ImageObj> imageList, String urlFolder) {
        this.imageList = imageList;
        this.urlFolder = urlFolder;
    }

    public List<ImageObj> getImageList() {
        return imageList;
    }

    public void setImageList(List<ImageObj> imageList) {
        this.imageList = imageList;
    }

    public String getUrlFolder() {
        return urlFolder;
    }

    public void setUrlFolder(String urlFolder) {
        this.urlFolder = urlFolder;
    }
}
