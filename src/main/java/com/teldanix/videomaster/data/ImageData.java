/*
 * A plain holder with a public field that callers set directly.
 */
package com.teldanix.videomaster.data;

/**
 * One photo of the slideshow, by its file path.
 */
public class ImageData {
    public String imagePath;

    public ImageData() {
    }
}
