/*
 * Gives subclasses helpers that create a SceneNodeTweenAnimation for a node, set its duration and
 * easing, then load start and end values from three- or four-component vectors. The integer
 * constants are the easing and value-kind codes, passed through unchanged.
 */
package com.mitara.launcher.animations;

import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;

public abstract class IAnimation {

    public static final int QUAD_IN = 1;
    public static final int QUAD_OUT = 2;
    public static final int QUAD_IN_OUT = 3;
    
    public static final int CUBIC_IN = 13;
    public static final int CUBIC_OUT = 14;
    public static final int CUBIC_IN_OUT = 15;

    public static final int TRANSLATE = 0;
    public static final int SCALE = 1;
    public static final int COLOR4F = 3;

    public SceneNodeTweenAnimation anim(SceneNode node, int animType, float time, int inOut, Vector3f from, Vector3f to){
        SceneNodeTweenAnimation anim = createAnim(node, animType, time, inOut);
        anim.setFromTo(animType, from.x, from.y, from.z, to.x, to.y, to.z);
        return anim;
    }
        
    /**
     * Passes x, y, z and w of each vector, for four-value kinds such as COLOR4F.
     */
    public SceneNodeTweenAnimation anim(SceneNode node, int animType, float time, int inOut, Vector4f from, Vector4f to){
        SceneNodeTweenAnimation anim = createAnim(node, animType, time, inOut);
        anim.setFromTo(animType, from.x, from.y, from.z,from.w, to.x, to.y, to.z, to.w);
        return anim;
    }

    /**
     * Only SCALE turns off setPreserveNodeScale; every kind then gets the duration and easing code
     * as given.
     */
    private SceneNodeTweenAnimation createAnim(SceneNode node, int animType, float time, int inOut) {
        SceneNodeTweenAnimation anim = new SceneNodeTweenAnimation(node);
        if(animType == SCALE) {
            anim.setPreserveNodeScale(false);
        }
        anim.setDuration(time);
        anim.setEasingInOutType(inOut);
        return anim;
    }

}
