/*
 * Holds one car's add-car data: an integer carid plus car_model, car_number, engine_number, vin
 * and license_type as strings, with a getter and setter for each field. Fields start as 0 or null
 * until set, and the setters store values as given without checks.
 */
package com.telredor.www.ObjcetClass;

public class DataAddCar {
    private int carid;
    private String car_model, car_number, engine_number, vin, license_type;

    public String getCar_model() {
        return car_model;
    }

    public void setCar_model(String car_model) {
        this.car_model = car_model;
    }

    public String getCar_number() {
        return car_number;
    }

    public void setCar_number(String car_number) {
        this.car_number = car_number;
    }

    public int getCarid() {
        return carid;
    }

    public void setCarid(int carid) {
        this.carid = carid;
    }

    public String getEngine_number() {
        return engine_number;
    }

    public void setEngine_number(String engine_number) {
        this.engine_number = engine_number;
    }

    public String getLicense_type() {
        return license_type;
    }

    public void setLicense_type(String license_type) {
        this.license_type = license_type;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }
}
