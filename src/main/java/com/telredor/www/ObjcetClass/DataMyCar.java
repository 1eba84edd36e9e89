package com.telredor.www.ObjcetClass;

import java.util.List;

/**
 * One page of the cars of a device.
 * It is parsed from {"dataList": ...} around the reply's dataList text.
 */
public class DataMyCar {
    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    /**
     * One car.
     */
    public static class DataListBean {
        private int car_id;
        private String car_number;
        private String engine_number;
        private String vin;

        public int getCar_id() {
            return car_id;
        }

        public void setCar_id(int car_id) {
            this.car_id = car_id;
        }

        public String getCar_number() {
            return car_number;
        }

        public void setCar_number(String car_number) {
            this.car_number = car_number;
        }

        public String getEngine_number() {
            return engine_number;
        }

        public void setEngine_number(String engine_number) {
            this.engine_number = engine_number;
        }

        public String getVin() {
            return vin;
        }

        public void setVin(String vin) {
            this.vin = vin;
        }
    }
}
