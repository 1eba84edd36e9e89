package com.telredor.www.ObjcetClass;

import java.util.List;

/**
 * One page of the user's devices.
 * It is parsed from {"dataList": ...} around the reply's dataList text.
 */
public class DataMyEquipment {
    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    /**
     * One device; selected is 1 for the current one.
     */
    public static class DataListBean {
        private int id;
        private int selected;
        private String unencrypt_imei;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getSelected() {
            return selected;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }

        public String getUnencrypt_imei() {
            return unencrypt_imei;
        }

        public void setUnencrypt_imei(String unencrypt_imei) {
            this.unencrypt_imei = unencrypt_imei;
        }
    }
}
