package com.telredor.www.ObjcetClass;

/**
 * The data of the home page reply: the current device and its car.
 */
public class DataHome {
    private int imeiId;
    private String carNumber;
    private String userName;

    public int getImeiId() {
        return imeiId;
    }

    public void setImeiId(int imeiId) {
        this.imeiId = imeiId;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
