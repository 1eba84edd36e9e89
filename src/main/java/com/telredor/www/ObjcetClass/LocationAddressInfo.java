package com.telredor.www.ObjcetClass;

/**
 * One address entry: a title and a line of text.
 */
public class LocationAddressInfo {
    private String title;
    private String text;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
