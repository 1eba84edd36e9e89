package com.telredor.www.ObjcetClass;

import java.util.List;

/**
 * One page of warranty cards.
 * It is parsed from {"dataList": ...} around the reply's dataList text.
 */
public class DataMyCardClass {
    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    /**
     * One warranty card.
     */
    public static class DataListBean {
        private int id;
        private String card;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCard() {
            return card;
        }

        public void setCard(String card) {
            this.card = card;
        }
    }
}
