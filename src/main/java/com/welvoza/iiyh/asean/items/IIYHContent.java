/*
 * Holds one page of a list response: the status code and message, the paging figures, and the
 * items in the order they were added.
 */
package com.welvoza.iiyh.asean.items;

import java.util.ArrayList;

public class IIYHContent {
    private int responseCode, totalPage, page, limit, total;
    private String responseMessage;
    /**
     * getContents returns this list itself rather than a copy, so changes made by callers show
     * here; addContent appends to it.
     */
    private ArrayList<ContentItem> contents = new ArrayList<ContentItem>();

    public int getResponseCode() { return responseCode; }
    public void setResponseCode(int responseCode) { this.responseCode = responseCode; }
    public String getResponseMessage() { return responseMessage; }
    public void setResponseMessage(String responseMessage) { this.responseMessage = responseMessage; }
    public int getTotalPage() { return totalPage; }
    public void setTotalPage(int totalPage) { this.totalPage = totalPage; }
    public int getPage() { return page; }
    public void setPage(int page) { this.page = page; }
    public void setLimit(int limit) { this.limit = limit; }
    public void setTotal(int total) { this.total = total; }
    public void addContent(ContentItem item) { contents.add(item); }
    public ArrayList<ContentItem> getContents() { return contents; }
}
