package com.telredor.www.ObjcetClass;

/**
 * The data of the device position reply: live readings and where the car is.
 */
public class DataPosition {
    private String speed;
    private String rpm;
    private int accelerateNumber;
    private String coolantTemperature;
    private String mileage;
    private int decelerateNumber;
    private String latitude;
    private String longitude;

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getRpm() {
        return rpm;
    }

    public void setRpm(String rpm) {
        this.rpm = rpm;
    }

    public int getAccelerateNumber() {
        return accelerateNumber;
    }

    public void setAccelerateNumber(int accelerateNumber) {
        this.accelerateNumber = accelerateNumber;
    }

    public String getCoolantTemperature() {
        return coolantTemperature;
    }

    public void setCoolantTemperature(String coolantTemperature) {
        this.coolantTemperature = coolantTemperature;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public int getDecelerateNumber() {
        return decelerateNumber;
    }

    public void setDecelerateNumber(int decelerateNumber) {
        this.decelerateNumber = decelerateNumber;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
