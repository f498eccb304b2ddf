/*
 * Mutable holder of a theme's name and url; both stay null until their setters run.
 */
package com.teldanix.videomaster.data;

/**
 * A title theme read from the server: its folder name and the folder's url.
 */
public class ItemFrame {
    private String name;
    private String url;

    public ItemFrame() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
