/*
 * Slides the previous, current and next pages sideways by one screen width per unit of scroll
 * progress, and shrinks every page slightly while a scroll runs. startScroll starts the shrink
 * after the base class's own start. onEndScroll shows all pages again and plays a restore to full
 * scale. Both timelines share mPageSinkAnimation, so starting one kills any unfinished other.
 */
package com.mitara.launcher.animations;

import com.mitara.launcher.StatusManager;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.view.Page;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.math.Vector3f;

import java.util.ArrayList;

public class PageScrollAnimationDefault extends PageScrollAnimation {
    /**
     * One timeline reused for both the shrink and the restore; whichever started last owns it.
     */
    private AnimationTimeLine mPageSinkAnimation;

    @Override
    public float startScroll() {
        // The base class's return value is passed through unchanged, and the shrink starts after
        // the base start has run.
        float d = super.startScroll();
        sinkPage();
        return d;
    }

    @Override
    public void onStartScroll() {
        // Every page is hidden here; updateVisiblePageStatus then shows again only the previous,
        // current and next pages it positions.
        ArrayList<Page> allpageList = mPageView.getPageList();
        for (Page p : allpageList) {
            p.setVisibility(false);
        }
    }

    @Override
    public void onEndScroll() {
        ArrayList<Page> allpageList = mPageView.getPageList();
        for (Page p : allpageList) {
            p.setVisibility(true);
        }
        unSinkPage(null);
    }

    @Override
    public void updateVisiblePageStatus() {
        // Offset of the scroll from the current page: progress 2.3 on page 2 gives 0.3, so the
        // current page sits at -0.3 widths and the next at 0.7, with the previous hidden. Progress
        // 1.75 on page 2 gives -0.25, putting the previous page at -0.75 and the current at 0.25,
        // with the next hidden. At exactly 0 the previous page is hidden.
        float flagedProcressDelta = mScrollProcress - mCurrentPageIndex;
        float deltaX = Constants.screen_width;
        float translaX;
        if (mPrePage != null) {
            if (flagedProcressDelta >= 0) {
                mPrePage.setVisibility(false);
            } else {
                mPrePage.setVisibility(true);
                translaX = (-1 - flagedProcressDelta) * deltaX;
                mPrePage.setTranslate(translaX, mPageY, 0);
                mPrePage.updateGeometricState();
            }
        }

        if (mCurrentPage != null) {
            mCurrentPage.setVisibility(true);
            translaX = -flagedProcressDelta * deltaX;
            mCurrentPage.setTranslate(translaX, mPageY, 0);
            mCurrentPage.updateGeometricState();
        }

        if (mNextPage != null) {
            if (flagedProcressDelta >= 0) {
                mNextPage.setVisibility(true);
                translaX = (1 - flagedProcressDelta) * deltaX;
                mNextPage.setTranslate(translaX, mPageY, 0);
                mNextPage.updateGeometricState();
            } else {
                mNextPage.setVisibility(false);
            }
        }
    }

    private void sinkPage() {
        // Killing an unfinished restore keeps two timelines from driving the same page scales at
        // once.
        if (mPageSinkAnimation != null && !mPageSinkAnimation.isFinished()) {
            mPageSinkAnimation.kill();
        }
        mPageSinkAnimation = new AnimationTimeLine();
        ArrayList<Page> allpageList = mPageView.getPageList();
        for (Page p : allpageList) {
            SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(p);
            anim.setPreserveNodeScale(false);
            anim.setDuration(0.1f);
            anim.setEasingInOutType(14);

            // Starting from the page's present scale lets a shrink that cuts into a restore
            // continue from wherever that restore stopped.
            Vector3f ss = p.getScale();
            anim.setFromTo(1, ss.x, ss.y, ss.z, 0.99f, 0.99f, 1.0f);

            mPageSinkAnimation.setAnimation(0, anim);
        }
        mPageSinkAnimation.start();
    }

    private void unSinkPage(final Runnable finish) {
        if (mPageSinkAnimation != null && !mPageSinkAnimation.isFinished()) {
            mPageSinkAnimation.kill();
        }
        // Set before the restore plays and cleared only in the completion listener, so the status
        // stays set for the whole restore.
        StatusManager.getInstance().setLauncherStatus(4194304, true);

        mPageSinkAnimation = new AnimationTimeLine();
        ArrayList<Page> allpageList = mPageView.getPageList();
        for (Page p : allpageList) {
            SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(p);
            anim.setPreserveNodeScale(false);
            anim.setDuration(0.2f);
            anim.setEasingInOutType(14);

            Vector3f ss = p.getScale();
            anim.setFromTo(1, ss.x, ss.y, ss.z, 1.0f, 1.0f, 1.0f);

            mPageSinkAnimation.setAnimation(0, anim);
        }
        mPageSinkAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onComplete() {
                super.onComplete();
                StatusManager.getInstance().setLauncherStatus(4194304, false);
                if (finish != null) {
                    finish.run();
                }
            };
        });

        mPageSinkAnimation.start();
    }
}
