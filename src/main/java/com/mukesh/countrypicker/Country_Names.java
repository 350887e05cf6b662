package com.mukesh.countrypicker;

/**
 * One country of the picker list. The list gives no dial codes, so getDialCode is empty.
 */
public class Country_Names {
    private String code;
    private String name;
    private String dialCode = "";
    private int flag;

    public Country_Names(String code, String name, int flag) {
        this.code = code;
        this.name = name;
        this.flag = flag;
    }

    public Country_Names() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getDialCode() {
        return dialCode;
    }

    public int getFlag() {
        return flag;
    }
}
