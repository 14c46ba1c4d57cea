/*
 * Tracks the node's horizontal translation and, while scrolling is on, finds which page group sits
 * at the current offset and asks the PageView to load the pages of that group and its two
 * neighbours. Both translate setters go through onXChanged, which stores x even when scrolling is
 * off. That lets setOnScroll(true) read group sizes from the PageView and work out the starting
 * group from the last offset.
 */
package com.mitara.launcher.view;

import com.mitara.smengine.SceneNode;

import java.util.ArrayList;

public class PageParentForTranslate extends SceneNode{

    /**
     * Cleared and rebuilt on each recompute, so it holds the pages of at most three groups.
     */
    private ArrayList<Page> mMustBeDisplayedPages = new ArrayList<Page>();
    private int mCurrentPageIndex;
    private int mPageGroupNum;
    private int mPageNumInOnePageGroup;
    private float mPageGroupSpanX;
    private  PageView mPageView;
    private boolean mOnScroll = false;
    private float mTranslateX = 0.0f;

    public PageParentForTranslate(String name) {
        super(name);
    }

    public void setTranslate(float x, float y, float z){
        super.setTranslate(x,y,z);
        onXChanged(x);
    }

    public void setTranslateX(float x){
        super.setTranslateX(x);
        onXChanged(x);
    }

    public void setOnScroll(boolean onScroll){
        mOnScroll = onScroll;
        if (mOnScroll){
            mPageView = MainView.getInstance().getPageView();
            mPageNumInOnePageGroup = mPageView.getGroupNum();
            // Round up, so a partial last group (or fewer pages than one group) still counts as
            // a group and its pages are loaded.
            mPageGroupNum = (mPageView.getPageList().size() + mPageNumInOnePageGroup - 1) / mPageNumInOnePageGroup;
            mPageGroupSpanX = mPageView.getSpan();
            // The group index is the offset measured in spans: x = -1500 with span 720 gives 2.08,
            // which rounds to 2 and is then clamped into 0..mPageGroupNum-1.
            mCurrentPageIndex = Math.round(-mTranslateX/mPageGroupSpanX);
            if (mCurrentPageIndex<0){
                mCurrentPageIndex = 0;
            }else if(mCurrentPageIndex >= mPageGroupNum){
                mCurrentPageIndex = (mPageGroupNum - 1);
            }
            UpdatesMustBeDisplayedPages();
        }
    }

    private void onXChanged(float x){
        mTranslateX = x;
        if (mOnScroll){
            float currentPageIndex = - mTranslateX /mPageGroupSpanX;
            // Skips the recompute until the offset is at least one full span from the current
            // group, so small drags don't reload pages.
            if (Math.abs(currentPageIndex - mCurrentPageIndex) < 1){
                return;
            }
            mCurrentPageIndex = Math.round(currentPageIndex);
            if (mCurrentPageIndex<0){
                mCurrentPageIndex = 0;
            }else if(mCurrentPageIndex >= mPageGroupNum){
                mCurrentPageIndex = (mPageGroupNum - 1);
            }
            UpdatesMustBeDisplayedPages();
        }
    }

    private void UpdatesMustBeDisplayedPages(){
        mMustBeDisplayedPages.clear();
        // Walks the previous, current and next group; neighbours past either end are skipped, so
        // an empty page list loads an empty set.
        for(int i = mCurrentPageIndex-1; i <= mCurrentPageIndex+1;i++){
            if (i<0 || i>=mPageGroupNum){
                continue;
            }
            for (int j = 0;j<mPageNumInOnePageGroup;j++){
                int mustBeDisplayPageIndex = j + mPageNumInOnePageGroup * i;
                // Guards the last, possibly partial group: with 10 pages and 4 per group, group 2
                // adds only pages 8 and 9.
                if (mustBeDisplayPageIndex >= 0 && mPageView.getPageList().size() > mustBeDisplayPageIndex) {
                    mMustBeDisplayedPages.add(mPageView.getPageList().get(mustBeDisplayPageIndex));
                }
            }
        }
        mPageView.loadContentForPages(mMustBeDisplayedPages);
    }

}
