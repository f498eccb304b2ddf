/*
 * Holds a display title paired with an integer filter id; because the id is also a public field,
 * callers can read or write it without the accessors.
 */
package com.teldanix.videomaster.data;

public class FilterInfo {
    private String title;
    public int filterid;

    public FilterInfo(String title, int filterid) {

        this.title = title;
        this.filterid = filterid;
    }
    public FilterInfo(){}

    public int getFilterid() {
        return filterid;
    }

    public void setFilterid(int filterid) {
        this.filterid = filterid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
