package com.telredor.www.ObjcetClass;

import java.util.List;

/**
 * The app versions on the server; the first is the newest.
 * It is parsed from {"dataList": ...} around the reply's dataList text.
 */
public class DataUpdata {
    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    /**
     * One app version.
     */
    public static class DataListBean {
        private String version_name;
        private String version_url;
        private String introduction;

        public String getVersion_name() {
            return version_name;
        }

        public void setVersion_name(String version_name) {
            this.version_name = version_name;
        }

        public String getVersion_url() {
            return version_url;
        }

        public void setVersion_url(String version_url) {
            this.version_url = version_url;
        }

        public String getIntroduction() {
            return introduction;
        }

        public void setIntroduction(String introduction) {
            this.introduction = introduction;
        }
    }
}
