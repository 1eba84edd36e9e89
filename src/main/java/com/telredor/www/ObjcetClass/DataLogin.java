package com.telredor.www.ObjcetClass;

/**
 * The data of a login or WeChat phone binding reply.
 */
public class DataLogin {
    private int userId;
    private String token;
    private int labelid;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLabelid() {
        return labelid;
    }

    public void setLabelid(int labelid) {
        this.labelid = labelid;
    }
}
