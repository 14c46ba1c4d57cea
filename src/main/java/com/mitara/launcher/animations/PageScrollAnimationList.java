/*
 * Maps a scroll animation type number to a new effect instance, and swaps the drag layer's effect
 * when the setting changes.
 */
package com.mitara.launcher.animations;

import com.mitara.launcher.data.Constants;
import com.mitara.launcher.view.DragLayer;
import com.mitara.smengine.Event;

public class PageScrollAnimationList {
    public static void onScrollAnimationTypeChanged() {
        // The type is read when the event runs, not when it is sent, so the value of
        // Constants.SCROLL_ANIMATION_TYPE at that moment is used.
        new Event(100) {

            @Override
            public void run() {
                PageScrollAnimation psa = PageScrollAnimationList.getScrollAnimation(Constants.SCROLL_ANIMATION_TYPE);
                DragLayer.getInstance().switchScrollAnimation(psa);
            }

        }.send(0.0f);
    }

    public static PageScrollAnimation getScrollAnimation(int animType) {
        // Each call builds a fresh instance; types 0 to 6 pick an effect, and any other value
        // falls back to the default slide.
        return animType == 0 ? new PageScrollAnimationDefault() :
               animType == 1 ? new PageScrollAnimationRotateIcon() :
               animType == 2 ? new PageScrollAnimationSplitIcon() :
               animType == 3 ? new PageScrollAnimationRotatePage():
               animType == 4 ? new PageScrollAnimationLouver():
               animType == 5 ? new PageScrollAnimationGatherIcon():
               animType == 6 ? new PageScrollAnimationSwitchCard():
                               new PageScrollAnimationDefault();

    }
}
