package com.telredor.www.ObjcetClass;

import java.util.List;

/**
 * One page of personal messages.
 * It is parsed from {"dataList": ...} around the reply's dataList text.
 */
public class DataMessagePerPage {
    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    /**
     * One personal message.
     */
    public static class DataListBean {
        private String title;
        private String content;
        private String push_time2;
        private String message_url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPush_time2() {
            return push_time2;
        }

        public void setPush_time2(String push_time2) {
            this.push_time2 = push_time2;
        }

        public String getMessage_url() {
            return message_url;
        }

        public void setMessage_url(String message_url) {
            this.message_url = message_url;
        }
    }
}
