/*
 * Contract for a pull-down refresh header view: padding from drag position, size and scroll
 * queries, listener registration.
 */
package com.draberen.pullToRefresh;

public interface IHeaderBaseView {


    void setHeaderPadding(int lastY);
    boolean scrollToTop();
    int getScrollDistance();
    int getHeaderHeight();

    public int getHeaderTop();
    
    public void setRefreshHeaderListener(RefreshHeaderView.RefreshHeaderListener listener);
}
