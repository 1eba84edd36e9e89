package com.telredor.www.ObjcetClass;

/**
 * The data of the electronic fence reply: the device's current position and the saved fence
 * in entities.
 */
public class DataEnclosure {
    private EntitiesBean entities;
    private String latitude;
    private String longitude;
    private String currentAddress;

    public EntitiesBean getEntities() {
        return entities;
    }

    public void setEntities(EntitiesBean entities) {
        this.entities = entities;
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

    public String getCurrentAddress() {
        return currentAddress;
    }

    public void setCurrentAddress(String currentAddress) {
        this.currentAddress = currentAddress;
    }

    /**
     * The saved fence. radius is an index into the app's list of radii; status 0 means on;
     * type 0 means enter, otherwise leave.
     */
    public static class EntitiesBean {
        private String center_address;
        private String latitude;
        private String longitude;
        private int radius;
        private int status;
        private int type;

        public String getCenter_address() {
            return center_address;
        }

        public void setCenter_address(String center_address) {
            this.center_address = center_address;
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

        public int getRadius() {
            return radius;
        }

        public void setRadius(int radius) {
            this.radius = radius;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
