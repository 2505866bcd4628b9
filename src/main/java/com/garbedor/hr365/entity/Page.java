package com.garbedor.hr365.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页类
 */
public class Page<E> implements Serializable {

    @JSONField(name = "list")
    private String listStr;
    @JSONField(name = "p")
    private int currentPage;
    private List<E> dataList = new ArrayList<>();
    private String resultCode;
    private int nextPage;
    /**
     * Rows a list page holds.
     */
    private int pageSize = 10;
    @JSONField(name = "searchid")
    private int sid;
    @JSONField(name = "sincetime")
    private String sinceTime;
    @JSONField(name = "totalpage")
    private int totalPage;
    private int totalSize;

    public Page() {
        initPage();
    }

    /**
     * 带分页和刷新新的数据类
     * @param p 当前页
     * @param totalPage 总页数
     * @param s 刷新时此值为0 ，加载时都要传上次返回的值
     * @param sinceTime 刷新时此值为空 ，加载时都要传上次返回的值
     * @param dataList 数据列表
     */
    public Page(int p, int totalPage, int s, String sinceTime, List<E> dataList) {
        this.currentPage = p;
        this.nextPage = p + 1;
        this.totalPage = totalPage;
        this.sinceTime = sinceTime;
        this.sid = s;
        this.dataList.addAll(dataList);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public List<E> getDataList() {
        return dataList;
    }

    public List<E> getList() {
        return getDataList();
    }

    public String getListStr() {
        return listStr;
    }

    public int getNextPage() {
        return nextPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * 设置网络请求的参数，用于刷新和加载更多
     * @return 返回设置好参数得RequestParams
     */
    public RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("p", nextPage+"");
        params.put("sincetime", sinceTime);
        return params;
    }

    public String getResultCode() {
        return resultCode;
    }

    public int getSid() {
        return sid;
    }

    public String getSinceTime() {
        return sinceTime;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getTotalSize() {
        return totalSize;
    }

    /**
     * 是否有下一页
     */
    public boolean hasMore() {

        return !((nextPage > totalPage) || (totalPage == 1));
    }

    public void initPage() {
        currentPage = 0;
        nextPage = 1;
        totalPage = 1;
        sinceTime = "";
        sid = 0;
        dataList.clear();
    }

    /**
     * 复制Page
     */
    public void initPage(Page<E> page) {
        dataList.clear();
        currentPage = page.getCurrentPage();
        nextPage = page.getCurrentPage() + 1;
        totalPage = page.getTotalPage();
        sinceTime = page.getSinceTime();
        totalSize = page.getTotalSize();
        sid = page.getSid();
        dataList.addAll(page.getDataList());
        resultCode = page.getResultCode();
    }

    /**
     * 下一次请求是否为第一页
     */
    public boolean isFirst() {
        return nextPage <= 1;
    }

    /**
     * 此次数据是否需要缓存
     */
    public boolean isNeedCache() {
       return this.currentPage == 0;
    }

    /**
     * 当前是否为刷新结果
     * @return true 刷新结果，false 加载后的页面
     */
    public boolean isRefresh() {
        return (currentPage == 1) || (currentPage == 0);
    }

    /**
     * 下一次请求加载下一页
     */
    public void nextPage() {
        nextPage++;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setDataList(List<E> dataList) {
        this.dataList = dataList;
    }

    public void setListStr(String listStr) {
        this.listStr = listStr;
    }

    public void setNextPage(int nextPage) {
        this.nextPage = nextPage;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setSinceTime(String sinceTime) {
        this.sinceTime = sinceTime;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }
}
