package com.telredor.www.ObjcetClass;

/**
 * The envelope of every backend reply. data and dataList hold the raw JSON text of the
 * reply's data object and dataList array (fastjson stores nested JSON in String fields as text).
 */
public class HttpJsonClass {
    private String code;
    private String msg;
    private String data;
    private String dataList;
    private PageResult pageResult;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getDataList() {
        return dataList;
    }

    public void setDataList(String dataList) {
        this.dataList = dataList;
    }

    public PageResult getPageResult() {
        return pageResult;
    }

    public void setPageResult(PageResult pageResult) {
        this.pageResult = pageResult;
    }

    /**
     * Paging info: pageResultSize is the total number of rows over all pages.
     */
    public static class PageResult {
        private int pageResultSize;

        public int getPageResultSize() {
            return pageResultSize;
        }

        public void setPageResultSize(int pageResultSize) {
            this.pageResultSize = pageResultSize;
        }
    }
}
