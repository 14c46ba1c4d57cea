/*
 * Schedules title animations for one Page on an AnimationTimeLine supplied by the caller.
 * switchTitleMode hands the work to the page's TitleView. handleAnimation builds the tweens
 * itself: for SHOW_PAGE_TITLE a delayed slide of the title's render rect, and for
 * HIDDEN_PAGE_TITLE a tween of the title view's COLOR4F values. Every other value does nothing.
 * Each path returns or breaks without scheduling when the page has no title view.
 */
package com.mitara.launcher.animations;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.view.Page;
import com.mitara.launcher.view.TitleView;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.math.Vector3f;

import java.util.ArrayList;

public class PageAnimation extends IAnimation{

    private static final LOG log = LOG.getInstance(PageAnimation.class);
    private Page mPage;

    public enum PAGE_ANIMATION {
        SHOW_PAGE_TITLE,
        HIDDEN_PAGE_TITLE,
        PAGE_TITLE_STATUS,
        TITLE_SHOW_EYE_AND_LOCK,
        TITLE_SHOW_NAME,
        OPEN_EYE,
        CLOSE_EYE,
        OPEN_LOCK,
        CLOSE_LOCK,
    };


    public PageAnimation(Page page) {
        mPage = page;
    }

    public void switchTitleMode(PAGE_ANIMATION anim, AnimationTimeLine anim_time_line, float time) {
        TitleView titleView = mPage.getTitleView();
        if (titleView == null) {
            if (LOG.ENABLE_DEBUG) log.error("DEBUG", "error when execute switchTitleMode, mTitleAreaNode is null");
            return;
        }
        titleView.switchTitleMode(anim, anim_time_line, time);
    }

    /**
     * @param time animation time in second
     * @param params 用于传递用户需要对动画参数进行的设置,每个PAGE_ANIMATION过有专门的传递形式
     */
    public void handleAnimation(PAGE_ANIMATION animation, float time, ArrayList<Object> params) {
        if (LOG.ENABLE_DEBUG) log.error("DEBUG", "handleAnimation [" + animation.name() + "]");
        switch (animation) {
        case SHOW_PAGE_TITLE:
            // For SHOW_PAGE_TITLE, params[0] must be the time line, while params[2] and params[3]
            // must be Integers for group index and target mode; params[1] is not read. Only
            // emptiness is checked, so a list shorter than four entries throws
            // IndexOutOfBoundsException.
            if (params == null || params.size() == 0 || !(params.get(0) instanceof AnimationTimeLine)) {
                break;
            }
            AnimationTimeLine time_line = (AnimationTimeLine)params.get(0);
            TitleView titleView = mPage.getTitleView();
            if (titleView == null) {
                if (LOG.ENABLE_DEBUG) log.error("DEBUG", "error handleAnimation SHOW_PAGE_TITLE, mTitleAreaNode is null");
                break;
            }

            int currentGroupIndex = (Integer)params.get(2);
            int targetMode = (Integer)params.get(3);
            float delay = 0;
            // Modes 2 and 5 stagger by group, so group 4 gives 0.07 + 4*0.03/2 = 0.13 s. Mode 3
            // gives 0.07 + index*0.02/3 + 0.02, so group 3 gives 0.11 s. All other modes start at
            // once.
            if (targetMode == 2 || targetMode == 5) {
                delay = .07f + (currentGroupIndex*0.03f/2);
            } else if (targetMode == 3) {
                delay = .07f + (currentGroupIndex*0.02f/3) + .02f;
            }

            LayoutProperty prop = Constants.mode(Constants.MULTI_PAGE_MODE);
            LayoutProperty propSingle = Constants.mode(Constants.SINGLE_PAGE_MODE);

            // Ratio of single-page to multi-page width, for example 720/360 = 2, applied only to
            // the title node's upward shift.
            float scale = propSingle.page_width / prop.page_width;

            SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(titleView.getRenderRect());
            anim.setDuration(time);
            anim.setEasingInOutType(CUBIC_IN_OUT);

            //在动画之前设置初始状态
            Vector3f titlePos = titleView.getLocation();
            // The title node is raised by the scaled title height plus spacing, while its render
            // rect is lowered by the unscaled sum; with height 40 and spacing 10, a rect at y 0
            // starts at -50.
            titleView.setTranslate(titlePos.x, titlePos.y + prop.page_title_height*scale + prop.title_page_spacing*scale, titlePos.z);//Node的位置
            Vector3f rectPos = titleView.getRenderRect().getLocation();
            titleView.getRenderRect().setTranslate(rectPos.x, rectPos.y - (prop.page_title_height + prop.title_page_spacing), rectPos.z);//从目标位置上移一个高度 为初始位置


            // Read after the move, so the tween runs from the lowered position back up by the same
            // sum and ends where the rect was before.
            Vector3f from = titleView.getRenderRect().getLocation();
            Vector3f to = new Vector3f(from.x, from.y + (prop.page_title_height + prop.title_page_spacing), from.z);
            anim.setFromTo(TRANSLATE, from.x, from.y, from.z, to.x, to.y, to.z);
            time_line.setAnimation(delay, anim);

        //高斯模糊animation
        if (Constants.sIsGaussianTheme) {
            // The blur rect is placed at the render rect's start and given the same from, to,
            // duration, easing and delay, so both slide together.
            SceneNodeTweenAnimation animGussian = new SceneNodeTweenAnimation(titleView.getGaussianRect());
            animGussian.setDuration(time);
            animGussian.setEasingInOutType(CUBIC_IN_OUT);
            titleView.getGaussianRect().setTranslate(rectPos.x, rectPos.y - (prop.page_title_height + prop.title_page_spacing), rectPos.z);//从目标位置上移一个高度 为初始位置
            animGussian.setFromTo(TRANSLATE, from.x, from.y, from.z, to.x, to.y, to.z);
            time_line.setAnimation(delay, animGussian);
        }

            titleView.updateGeometricState();
            break;
        case HIDDEN_PAGE_TITLE:
            if (params == null || params.size() == 0 || !(params.get(0) instanceof AnimationTimeLine)) {
                break;
            }
            AnimationTimeLine time_line01 = (AnimationTimeLine)params.get(0);
            TitleView titleView01 = mPage.getTitleView();
            if (titleView01 == null) {
                if (LOG.ENABLE_DEBUG) log.error("DEBUG", "error when handleAnimation HIDDEN_PAGE_TITLE, mTitleAreaNode is null");
                break;
            }
            // Tweens all four colour values from 1 to 0 with CUBIC_OUT, starting with no delay;
            // only params[0] is read.
            SceneNodeTweenAnimation anim01 = new SceneNodeTweenAnimation(titleView01, true);
            anim01.setDuration(time);
            anim01.setEasingInOutType(CUBIC_OUT);
            anim01.setFromTo(COLOR4F, 1.0f,1.0f,1.0f,1.0f , 0, 0,0,0);
            time_line01.setAnimation(0.0f, anim01);
            break;
        default:
            break;
        }


    }

}
