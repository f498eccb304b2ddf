/*
 * Holds two string lists, a start list and an end list; each starts as an empty list unless one is
 * supplied.
 */
package com.teldanix.videomaster.data;

import java.util.ArrayList;
import java.util.List;

public class FolderFrame {
    private List<String> listStart = new ArrayList<>();
    private List<String> listEnd = new ArrayList<>();

    public FolderFrame() {
    }

    /**
     * Keeps the given lists themselves rather than copies, so later changes made by the caller
     * show up here; getters also hand out these same lists.
     */
    public FolderFrame(List<String> listStart, List<String> listEnd) {
        this.listStart = listStart;
        this.listEnd = listEnd;
    }

    public List<String> getListStart() {
        return listStart;
    }

    public void setListStart(List<String> listStart) {
        this.listStart = listStart;
    }

    public List<String> getListEnd() {
        return listEnd;
    }

    public void setListEnd(List<String> listEnd) {
        this.listEnd = listEnd;
    }
}
