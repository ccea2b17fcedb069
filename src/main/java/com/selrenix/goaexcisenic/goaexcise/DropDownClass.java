package com.selrenix.goaexcisenic.goaexcise;

/**
 * One spinner choice: the text shown (display) and the key sent to the server.
 */
public class DropDownClass {
    private String display, key;

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
