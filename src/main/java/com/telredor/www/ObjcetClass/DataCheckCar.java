/*
 * Holds a car check result: battery and totalMileage as strings and a list of fault strings, each
 * read and written through a plain getter and setter.
 */
package com.telredor.www.ObjcetClass;

import java.util.List;

public class DataCheckCar {
    private String battery,totalMileage;
    private List<String> faultList;

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getTotalMileage() {
        return totalMileage;
    }

    public void setTotalMileage(String totalMileage) {
        this.totalMileage = totalMileage;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show in this object.
     */
    public List<String> getFaultList() {
        return faultList;
    }

    public void setFaultList(List<String> faultList) {
        this.faultList = faultList;
    }
}
