package com.telredor.www.ObjcetClass;

import java.util.List;

/**
 * The traffic violations of a car.
 * It is parsed from {"dataList": ...} around the reply's dataList text.
 */
public class DataBreakRules {
    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    /**
     * One violation.
     */
    public static class DataListBean {
        private String date;
        private String wzcity;
        private String area;
        private String act;
        private String money;
        private String fen;

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getWzcity() {
            return wzcity;
        }

        public void setWzcity(String wzcity) {
            this.wzcity = wzcity;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getAct() {
            return act;
        }

        public void setAct(String act) {
            this.act = act;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getFen() {
            return fen;
        }

        public void setFen(String fen) {
            this.fen = fen;
        }
    }
}
