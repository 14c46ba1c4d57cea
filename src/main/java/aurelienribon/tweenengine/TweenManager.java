package aurelienribon.tweenengine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays the tweens and timelines started with it. Each update first drops and frees the ones that
 * finished or were killed since the last update, then moves the others on by delta seconds.
 */
public class TweenManager {

    private final ArrayList<BaseTween<?>> mObjects = new ArrayList<BaseTween<?>>();

    public TweenManager() {
    }

    void add(BaseTween<?> object) {
        if (!mObjects.contains(object)) {
            mObjects.add(object);
        }
        object.startNow();
    }

    public List<BaseTween<?>> getObjects() {
        return Collections.unmodifiableList(mObjects);
    }

    public void update(float delta) {
        for (int i = mObjects.size() - 1; i >= 0; i--) {
            BaseTween<?> object = mObjects.get(i);
            if (object.isFinished()) {
                mObjects.remove(i);
                object.free();
            }
        }
        // objects started by callbacks during this loop are first moved in the next update
        for (int i = 0, n = mObjects.size(); i < n; i++) {
            mObjects.get(i).update(delta);
        }
    }
}
