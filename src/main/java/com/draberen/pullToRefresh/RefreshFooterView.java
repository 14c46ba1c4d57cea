package com.draberen.pullToRefresh;

/**
 * Holder of the footer listener type that IFooterBaseView takes. Nothing in the tree calls a
 * listener method, so it declares none.
 */
public class RefreshFooterView {
    public interface RefreshFooterListener {
    }
}
