/*
 * Plain holder of one font choice; only the display name is read back, through getName.
 */
package com.teldanix.videomaster.data;

/**
 * A font of the text panel: its asset file name, its display name, and whether it is chosen.
 */
public class Font {
    private String fileName;
    private String name;
    private boolean selected;

    public Font(String fileName, String name, boolean selected) {
        this.fileName = fileName;
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }
}
