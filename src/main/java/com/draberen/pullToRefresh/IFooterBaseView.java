/*
 * Contract for a pull-up refresh footer view: padding, height and bottom queries, bottom-scroll
 * check, listener registration.
 */
package com.draberen.pullToRefresh;

public interface IFooterBaseView {
    public void setFooterPadding(int bottomPadding);
    public boolean scrollToBottom();
    public int getFooterHeight();
    public int getFooterBottom();
    public void setRefreshFooterListener(RefreshFooterView.RefreshFooterListener listener);
}
