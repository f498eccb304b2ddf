/*
 * Two outcomes: success carries the theme list, and fail carries an error message string.
 */
package com.teldanix.videomaster.myinterface;

import com.teldanix.videomaster.data.ItemFrame;

import java.util.List;

/**
 * Answer of a server listing of title themes.
 */
public interface RequestCallBack {
    void success(List<ItemFrame> data);

    void fail(String err);
}
