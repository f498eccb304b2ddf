/*
 * Two outcomes: success carries one FolderFrame for the theme, and fail carries an error message
 * string.
 */
package com.teldanix.videomaster.myinterface;

import com.teldanix.videomaster.data.FolderFrame;

/**
 * Answer of a server listing of one theme's start and end images.
 */
public interface RequestFolder {
    void success(FolderFrame folderFrame);

    void fail(String err);
}
