package com.telredor.www.ObjcetClass;

import java.util.List;

/**
 * One page of system messages.
 * It is parsed from {"dataList": ...} around the reply's dataList text.
 */
public class DataMessageSystemPage {
    private List<DataListBean> dataList;

    public List<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<DataListBean> dataList) {
        this.dataList = dataList;
    }

    /**
     * One system message.
     */
    public static class DataListBean {
        private String message_title;
        private String content;
        private String push_time;
        private String message_url;

        public String getMessage_title() {
            return message_title;
        }

        public void setMessage_title(String message_title) {
            this.message_title = message_title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPush_time() {
            return push_time;
        }

        public void setPush_time(String push_time) {
            this.push_time = push_time;
        }

        public String getMessage_url() {
            return message_url;
        }

        public void setMessage_url(String message_url) {
            this.message_url = message_url;
        }
    }
}
