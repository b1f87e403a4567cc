package com.talnora.krui.db;

/**
 * One key/value row of the SDK's local table.
 */
public class DBLocalBean {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
