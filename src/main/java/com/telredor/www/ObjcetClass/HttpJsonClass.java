package com.telredor.www.ObjcetClass;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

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

    /**
     * The envelope of a reply's body. An empty or non-JSON body, such as a gateway's error page,
     * gives an envelope without a code, which callers handle as a failed call.
     */
    public static HttpJsonClass parse(String body) {
        try {
            HttpJsonClass hjc = JSON.parseObject(body, HttpJsonClass.class);
            return hjc == null ? new HttpJsonClass() : hjc;
        } catch (JSONException e) {
            return new HttpJsonClass();
        }
    }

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
