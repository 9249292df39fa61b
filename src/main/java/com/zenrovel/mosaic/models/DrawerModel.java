/*
 * Plain holder for a title and a count, both set through setters; it has no Gson annotations, and
 * the count defaults to 0.
 */
package com.zenrovel.mosaic.models;

public final class DrawerModel {

    private String title;
    private int count;

    public int getCount() {
        return count;
    }

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
