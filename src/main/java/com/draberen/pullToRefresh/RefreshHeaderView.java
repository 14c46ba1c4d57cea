package com.draberen.pullToRefresh;

/**
 * Holder of the header listener type that IHeaderBaseView takes. Nothing in the tree calls a
 * listener method, so it declares none.
 */
public class RefreshHeaderView {
    public interface RefreshHeaderListener {
    }
}
