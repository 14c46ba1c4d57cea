/*
 * Records recent touch samples in a 20-slot ring and derives weighted pointer velocities and
 * several multi-finger gestures from them: pinch zoom, a four-finger horizontal slide and an
 * upward sweep. Each event passed to addMovement is stored, then computeGesture checks the
 * four-finger slide first, then the pinch, and on release two sweep tests. The first match goes to
 * the GestureListener, and gesture detection stays off until enableGesture is called again. A down
 * event wipes the history and every flag, so enableGesture must follow the down event for any
 * gesture to fire. Velocities are read on demand from the same history and scaled by the units set
 * in computeCurrentVelocity.
 */
package com.mitara.smengine;

import android.view.MotionEvent;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.data.Constants;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.util.TempVars;

public class TVelocityAndGestureTracker {
    private static final LOG log = LOG.getInstance(TVelocityAndGestureTracker.class);
    /**
     * Ring of the last ten touch samples (time, y, size), filled only in single-page mode on down
     * and up events; it supplies the reference height for the sweep test. _index is the slot last
     * written, -1 when empty.
     */
    private class TouchSizeRecoder {
        private static final int _RECODER_SIZE = 10;
        private int _index = -1;
        private TouchSizeUnit[] _TouchSizeUnits;
        private TouchSizeRecoder() {
            _TouchSizeUnits = new TouchSizeUnit[_RECODER_SIZE];
            for(int i = 0 ; i < _RECODER_SIZE;i++){
                _TouchSizeUnits[i] = new TouchSizeUnit();
            }
        }
        /**
         * Answers from the enclosing tracker's mMightSweep flag rather than from the recorded
         * samples.
         */
        private boolean mightSweep(long currentTime){
            return mMightSweep;
        }
        /**
         * Walks back from the newest sample over at most nine entries and returns the largest y
         * among those less than 480 ms older than currentTime, or -1 when the ring is empty or the
         * newest sample is already too old. Since screen y grows downward, this is the lowest
         * recent touch point. Example: with _index 2, count 4 gives index -2, wrapped to 8.
         */
        private float getSweepStartY(long currentTime){
            float startY = -1;
            TouchSizeUnit touchSizeUnit;
            int index;
            for(int count = 0 ; _index != -1 && count < _RECODER_SIZE -1;count++){
                index = _index - count;
                if(index < 0){
                    index += _RECODER_SIZE;
                }
                touchSizeUnit = _TouchSizeUnits[index];
                // Stops at the first stale entry; cleared slots have time 0, so they also end the
                // walk for any realistic currentTime.
                if(currentTime - touchSizeUnit._eventTime >= 480L){
                    break;
                }
                if(touchSizeUnit._y > startY){
                    startY = touchSizeUnit._y;
                }
            }
            return startY;
        }
        /**
         * Advances the write slot before writing, so the first write after construction or clear
         * lands in slot 0 and the eleventh overwrites the oldest.
         */
        private void putTouchSizeUnit(long eventTime, float y, float size){
            if(++_index == _RECODER_SIZE){
                _index = 0;
            }
            TouchSizeUnit touchSizeUnit = _TouchSizeUnits[_index];
            touchSizeUnit._eventTime = eventTime;
            touchSizeUnit._y = y;
            touchSizeUnit._size = size;
        }
        private void clear() {
            _index = -1;
            for(int i = 0 ; i < _RECODER_SIZE;i++){
                _TouchSizeUnits[i]._eventTime = 0;
                _TouchSizeUnits[i]._y = 0;
                _TouchSizeUnits[i]._size = 0;
            }
        }
    }

    /**
     * Plain holder for one touch-size sample; slots are reused, never reallocated.
     */
    private class TouchSizeUnit{
        private long _eventTime;
        private float _size;
        private float _y;
    }


    /**
     * Number of slots in the movement ring; backward walks visit at most HISTORY_SIZE - 1 adjacent
     * pairs.
     */
    private static final int HISTORY_SIZE = 20;
    /**
     * Snapshot of one motion event for pointer IDs 0..3. Coordinates and sizes are indexed by
     * pointer ID, while _ponitIDs maps a pointer index to its ID; _idBits holds the IDs present.
     */
    private class Movement
    {
        private int _idBits = 0;
        private int _pointCount = 0;
        private long _eventTime;
        private float[] _Xs;
        private float[] _Ys;
        private float[] _sizes;
        private int[] _ponitIDs;
        private Movement()
        {
            _Xs = new float[4];
            _Ys = new float[4];
            _sizes = new float[4];
            _ponitIDs = new int[4];
        }
        /**
         * True only if the sample holds at least one pointer and the ID's bit is set, so a cleared
         * slot (count 0) reports no pointers even with stale bits. IDs 4 through 31 always miss
         * because of the 0xF mask.
         */
        private boolean hasPoint(int pointID){
            boolean found = false;
            if(_pointCount != 0){
                int bit = 1 << pointID;
                if ((_idBits & bit) != 0) {
                    found = true;
                }
            }
            return found;
        }
        private int getPointerId(int actionIndex){
            return _ponitIDs[actionIndex];
        }
        private float getSize(int pointID){
            return _sizes[pointID];
        }
        private float getX(int pointID){
            return _Xs[pointID];
        }
        private float getY(int pointID){
            return _Ys[pointID];
        }
    }

    /**
     * Pointer ID at index 0 of the latest event; used by the velocity getters that take no ID.
     */
    private int mCurPointId;
    private Movement[] mMovements;
    private TouchSizeRecoder mTouchSizeRecoder;
    /**
     * Scratch arrays, one Vector2f per pointer ID, overwritten by canSweepII and
     * moveInOneDirection on each call.
     */
    private Vector2f[] mStartPositions;
    private Vector2f[] mEndPositions;
    private Vector2f[] mMoveDirections;
    /**
     * Sticky until the next down event: set once more than one pointer has been seen.
     */
    private boolean mMightZoom;
    private boolean mDisableZoom;
    /**
     * Set once four or more pointers have been seen in the current touch.
     */
    private boolean mMightSwithTheme;
    /**
     * Gates computeGesture; cleared on down and after any gesture fires.
     */
    private boolean mEnableGesture;
    /**
     * Velocities are pixels per millisecond times this factor, so the default 1000 gives pixels
     * per second.
     */
    private  int mUnits;
    /**
     * Slot in mMovements last written, -1 when empty.
     */
    private int mIndex;
    private boolean mMightSweep;
    private GestureListener mGestureListener;

    /**
     * Reused output buffer for getLocationOnScreen.
     */
    private int[] mScreenLocation = new int[2];

    /**
     * Preallocates the movement slots, scratch vectors and touch-size ring; all are reused for the
     * tracker's lifetime.
     */
    public TVelocityAndGestureTracker()
    {
        mDisableZoom = mMightZoom = false;
        mMightSwithTheme = false;
        mEnableGesture = false;
        mUnits = 1000;
        mIndex = -1;
        mMightSweep = false;
        mMovements = new Movement[HISTORY_SIZE];
        for (int i = 0; i < HISTORY_SIZE; i++) {
            mMovements[i] = new Movement();
        }
        mStartPositions = new Vector2f[4];
        mEndPositions = new Vector2f[4];
        mMoveDirections = new Vector2f[4];
        for (int i = 0; i < 4; i++) {
            mStartPositions[i] = new Vector2f(0,0);
            mEndPositions[i] = new Vector2f(0,0);
            mMoveDirections[i] = new Vector2f(0,0);
        }
        mTouchSizeRecoder = new TouchSizeRecoder();
    }

    /**
     * Stores the event in the next ring slot, updates the multi-touch flags and runs gesture
     * detection. It should see every event of a touch in order, since the backward walks treat
     * neighbouring slots as consecutive events.
     */
    public void addMovement(TMotionEvent ev)
    {
        // Clearing resets mIndex to -1, so the down event lands in slot 0 and samples from an
        // earlier touch cannot join a pair. It also turns gestures off, so enableGesture has to
        // follow the down event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            clear();
            mDisableZoom = mMightZoom = false;
            mMightSwithTheme = false;
            mEnableGesture = false;
        }
        if(++mIndex == HISTORY_SIZE){
            mIndex = 0;
        }
        Movement m = mMovements[mIndex];
        m._eventTime = ev.getEventTime();
        // Masking keeps only IDs 0..3, matching the four-entry arrays.
        m._idBits = ev.getPointerIdBits() & 0xF;
        m._pointCount = ev.getPointerCount();
        int pointID;
        float size;
        if(!mMightZoom && m._pointCount > 1){//check number of pointer
            if(LOG.ENABLE_DEBUG){
                log.error("DEBUG", "############################ might zoom");
            }
            mMightZoom = true;
        }
        if(!mMightSwithTheme && m._pointCount >= 4){
            mMightSwithTheme = true;
        }
        // Only pointer IDs 0..3 among the first 4 pointers are stored; others are skipped. IDs
        // index _Xs, _Ys and _sizes, while the pointer index selects the slot in _ponitIDs.
        for (int i = 0; i < m._pointCount; i++) {
            pointID = ev.getPointerId(i);
            if (i >= 4 || pointID >= 4) {
                continue;
            }
            size = ev.getSize(i);
            m._ponitIDs[i] = pointID;
            m._Xs[pointID] = ev.getX(i);
            m._Ys[pointID] = ev.getY(i);
            m._sizes[pointID] = size;
            // In single-page mode the down and up positions feed the touch-size ring for the sweep
            // test; move events are not recorded there.
            if(Constants.sPageMode == Constants.SINGLE_PAGE_MODE){
                if (ev.getAction() == MotionEvent.ACTION_DOWN
                        ||ev.getAction() == MotionEvent.ACTION_UP) {//check SweepStartY
                    mTouchSizeRecoder.putTouchSizeUnit(m._eventTime, m._Ys[pointID], size);
                }
            }
        }
        mCurPointId = ev.getPointerId(0);
        computeGesture(ev);
    }

    public void setGestureListener(GestureListener gestureListener) {
        mGestureListener = gestureListener;
    }

    /**
     * Order matters: canSwithTheme and canZoom fire the listener and clear mEnableGesture
     * themselves, and the short-circuit means a detected slide stops the zoom check from running.
     * The sweep tests only run on the final up event.
     */
    private void computeGesture(TMotionEvent ev) {
        if (mGestureListener != null && mEnableGesture) {
            if (!canSwithTheme(ev) && !canZoom(ev)) {
                if(ev.getAction() == MotionEvent.ACTION_UP){
                    if(canSweep(ev)){
                        if(LOG.ENABLE_DEBUG){
                            log.error("DEBUG", "############################ onSweep III ");
                        }
                        sweep();
                    }else if(canSweepII(ev)){
                        if(LOG.ENABLE_DEBUG){
                            log.error("DEBUG", "############################ onSweep IV ");
                        }
                        sweep();
                    }
                }
            }
        }
    }
    /**
     * On the final up after four or more fingers, sums the X travel of IDs 0..3 over the last 800
     * ms. Example: four fingers each moving 450 px right give 1800 > 1600, reported as a slide to
     * the right; a total between -1600 and 1600 is no gesture.
     */
    private boolean canSwithTheme(TMotionEvent ev){
        if(ev.getAction() == MotionEvent.ACTION_UP
                && mGestureListener != null
                && mMightSwithTheme){
            long eventTime = ev.getEventTime();
            long fromTime = eventTime - TIME_EXCEED;//wait for 800ms at most
            float moveDistanceX = 0f;
            for (int i = 0; i < 4; i++) {
                moveDistanceX += getMoveDistanceXFromTimeToCurrent(i, fromTime);
            }
            if(moveDistanceX > 1600f){
                if(LOG.ENABLE_DEBUG){
                    log.error("DEBUG", "############################ onChangeTheme moving right ");
                }
                mGestureListener.onFourFingerHorizontallySlide(true);
                mEnableGesture = false;
                return true;
            }else if(moveDistanceX < -1600f){
                if(LOG.ENABLE_DEBUG){
                    log.error("DEBUG", "############################ onChangeTheme moving left ");
                }
                mGestureListener.onFourFingerHorizontallySlide(false);
                mEnableGesture = false;
                return true;
            }
        }
        return false;
    }
    /**
     * Runs on move, pointer-up and up events. A pinch is only considered when the moving pointers
     * do not all head the same way; the summed radial scale must then pass
     * Constants.pinch_scale_threshold, positive for spreading fingers (zoom in) and negative for
     * closing ones (zoom out).
     */
    private boolean canZoom(TMotionEvent ev){
        if((ev.getAction() == MotionEvent.ACTION_UP ||
                ev.getAction() == MotionEvent.ACTION_MOVE ||
                ev.getAction() == MotionEvent.ACTION_POINTER_UP)
                && mGestureListener != null
                && mMightZoom){
            if(!mDisableZoom){
                long eventTime = ev.getEventTime();
                long fromTime = eventTime - TIME_EXCEED;//wait for 800ms at most
                boolean inOneDirection = moveInOneDirection(fromTime, eventTime);
                if(!inOneDirection){
                    float totalScale = getScaleFromTimeToCurrent(fromTime);
                    if(totalScale< -Constants.pinch_scale_threshold){
                        // If the listener returns false the gesture stays enabled, so later events
                        // in the same touch can still trigger it.
                        if(mGestureListener.onZoomOut()){
                            if(LOG.ENABLE_DEBUG){
                                log.error("DEBUG", "############################ onZoomOut");
                            }
                            mEnableGesture = false;
                            return true;
                        }
                    }else if(totalScale > Constants.pinch_scale_threshold){
                        if(mGestureListener.onZoomIn()){
                            if(LOG.ENABLE_DEBUG){
                                log.error("DEBUG", "############################ onZoomIn");
                            }
                            mEnableGesture = false;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Upward flick test on release: the up position must lie more than 20 px above the lowest y
     * recorded in the last 480 ms, and the window's decor view must start at the top of the
     * screen. Example: down at y 800 and up at y 700 give 700 - 800 = -100 < -20. With no recent
     * sample the reference is -1, so any non-negative y fails.
     */
    public boolean canSweep(TMotionEvent ev){
        if(mightSweep(ev)){
            if(mGestureListener != null){
                if(ev.getY() - mTouchSizeRecoder.getSweepStartY(ev.getEventTime()) < -20.0f){
                    Launcher.getInstance().getWindow().getDecorView().getLocationOnScreen(mScreenLocation);
                    if(mScreenLocation[1] == 0){
                        if(LOG.ENABLE_DEBUG){
                            log.error("DEBUG", "############################ can sweep");
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * Calls the listener without a null check, so one must be set first; clearing the touch-size
     * ring stops the same samples from triggering another sweep.
     */
    public void sweep(){
        mTouchSizeRecoder.clear();
        mGestureListener.onSweep();
        mEnableGesture = false;
    }


    /**
     * Second sweep test for multi-finger touches: counts IDs whose positions 800 ms ago and now
     * are both known and whose y fell by more than 250 px, and needs two such fingers. A position
     * of (0,0) means no sample and excludes that ID. Example: two fingers moving from y 900 to y
     * 600 each change by -300, giving count 2.
     */
    private boolean canSweepII(TMotionEvent ev){
        if (mMightZoom && mGestureListener != null){
            long eventTime = ev.getEventTime();
            long fromTime = eventTime - TIME_EXCEED;//wait for 800ms at most
            getPointPositionAtTime(mStartPositions, fromTime);
            getPointPositionAtTime(mEndPositions, eventTime);
            int count = 0;
            for (int i = 0; i < 4; i++) {
                if((mStartPositions[i].x != 0 || mStartPositions[i].y != 0) &&
                        (mEndPositions[i].x != 0 || mEndPositions[i].y != 0)){
                    if(mEndPositions[i].y - mStartPositions[i].y < -250.0f){
                        count++;
                        continue;
                    }
                }
            }
            if(count >= 2){
                return true;
            }
        }
        return false;
    }

    private static final long TIME_EXCEED=800;

    /**
     * Sums one pointer's X travel over adjacent sample pairs, walking back from the newest slot
     * with wraparound, and stops at an empty slot or once the older sample predates fromTime. Each
     * sample's ID is looked up through slot pointID of its _ponitIDs, treating pointID as a
     * pointer index.
     */
    private float getMoveDistanceXFromTimeToCurrent(int pointID, long fromTime) {
        int index ;
        Movement preMovement;
        Movement movement;
        int i = 0;
        int fromID;
        float changeX=0;
        float moveDistance = 0f;
        while(i < HISTORY_SIZE - 1){
            index = mIndex - i;
            if(index < 0){
                index += HISTORY_SIZE;
            }
            // Slot 0's predecessor is the last slot; after a clear it is empty (time 0), which
            // ends the walk.
            if(index == 0){
                preMovement = mMovements[HISTORY_SIZE-1];
            }else{
                preMovement = mMovements[index - 1];
            }
            movement = mMovements[index];
            i++;
            if(preMovement._eventTime == 0
                    || movement._eventTime == 0
                    || preMovement._eventTime < fromTime){
                break;
            }

            if(preMovement.hasPoint(pointID) && movement.hasPoint(pointID)){
                fromID = preMovement.getPointerId(pointID);
                changeX = movement.getX(movement.getPointerId(pointID)) - preMovement.getX(fromID);
                moveDistance += changeX;
            }
        }
        return moveDistance;
    }

    /**
     * Same backward walk as for X, summing the Y travel of whichever pointer sits at index 0 in
     * each sample of a pair.
     */
    private float getMoveDistanceYFromTimeToCurrent(long fromTime) {
        int index ;
        Movement preMovement;
        Movement movement;
        int i = 0;
        int fromID;
        float changeY=0;
        float moveDistance = 0f;
        while(i < HISTORY_SIZE - 1){
            index = mIndex - i;
            if(index < 0){
                index += HISTORY_SIZE;
            }
            if(index == 0){
                preMovement = mMovements[HISTORY_SIZE-1];
            }else{
                preMovement = mMovements[index - 1];
            }
            movement = mMovements[index];
            i++;
            if(preMovement._eventTime == 0
                    || movement._eventTime == 0
                    || preMovement._eventTime < fromTime){
                break;
            }

            if(movement._pointCount > 0 && preMovement._pointCount >0){
                fromID = preMovement.getPointerId(0);
                changeY = movement.getY(movement.getPointerId(0)) - preMovement.getY(fromID);
                moveDistance += changeY;
            }
        }
        return moveDistance;
    }


    /**
     * Fills one position per pointer ID 0..3.
     */
    private void getPointPositionAtTime(Vector2f[] positions, long eventTime){
        for(int i = 0; i<4 ; i++){
            getPointPositionAtTime(positions[i], i, eventTime);
        }
    }

    /**
     * Scans every slot, ignoring ring order, for the sample holding pointID whose time is closest
     * to eventTime; ties keep the lower slot. Leaves (0,0) when no slot holds the ID, which
     * callers read as unknown.
     */
    private void getPointPositionAtTime(Vector2f res, int pointID, long eventTime){
        Movement movement;
        long tempTimeSpan = 0;
        res.set(0,0);
        long longMax = Long.MAX_VALUE;
        long _timeSpan = longMax;
        for (int i = 0; i < HISTORY_SIZE; i++) {
            movement = mMovements[i];
            tempTimeSpan = Math.abs(eventTime - movement._eventTime);
            if(tempTimeSpan < _timeSpan && movement.hasPoint(pointID)){
                _timeSpan = tempTimeSpan;
                res.x = movement.getX(pointID);
                res.y = movement.getY(pointID);
            }
        }
    }
    /**
     * Returns true when fewer than two pointers moved, or when every moving pointer's displacement
     * has a non-negative dot product with the first one's; any opposing pair, as in a pinch,
     * returns false. Example: (+50, 0) and (-50, 0) give a dot product of -2500, so false.
     */
    private boolean moveInOneDirection(long fromTime, long eventTime) {
        int j = 0;
        getPointPositionAtTime(mStartPositions, fromTime);
        getPointPositionAtTime(mEndPositions, eventTime);
        for (int i = 0; i < 4; i++) {
            mMoveDirections[j].x = mEndPositions[i].x - mStartPositions[i].x;
            mMoveDirections[j].y = mEndPositions[i].y - mStartPositions[i].y;
            // Squared length over 10 means a move of more than about 3.2 px; smaller jitter is
            // ignored and not compacted into mMoveDirections.
            if(mMoveDirections[j].lengthSquared() > 10f){
                j++;
            }
        }
        if(j < 2){
            return true;//no direction
        }
        for (int i = 1; i < j; i++) {
            Vector2f angle0 = mMoveDirections[0];
            Vector2f angle = mMoveDirections[i];
            float dot = angle0.dot(angle);
            if(dot < 0){
                return false;
            }
        }
        return true;
    }
    /**
     * Accumulates radial finger motion over adjacent sample pairs within the window. For each pair
     * it averages the positions of IDs present in both samples, removes that centroid's
     * translation from the newer positions, and projects each finger's remaining displacement onto
     * the unit vector from the old centroid to its old position, so spreading is positive and
     * pinching negative.
     */
    private float getScaleFromTimeToCurrent(long fromTime) {
        int i = 0;
        int index ;
        float totleScale = 0;
        Movement preMovement;
        Movement movement;
        TempVars vars;
        while(i< HISTORY_SIZE - 1){
            index = mIndex - i;
            if(index < 0){
                index += HISTORY_SIZE;
            }
            if(index == 0){
                preMovement = mMovements[HISTORY_SIZE-1];
            }else{
                preMovement = mMovements[index - 1];
            }
            movement = mMovements[index];
            i++;
            if(preMovement._eventTime == 0
                    || movement._eventTime == 0
                    || preMovement._eventTime < fromTime){
                break;
            }

            int pointerCount = 0;
            Vector2f pre, cur, vector;
            float scale = 0f;
            int idBits = preMovement._idBits & movement._idBits;
            int bit;
            pre = new Vector2f(0,0);
            cur = new Vector2f(0,0);
            vector = new Vector2f(0,0);
            pointerCount = 0;
            for (int j = 0; j < 4; j++) {
                bit = 1<< j;
                if((idBits & bit) != 0){
                    // Each TempVars.get is released in the same iteration, returning the shared
                    // scratch vector before the next use.
                    vars = TempVars.get();
                    Vector2f pos = vars.vect2d;
                    pos.set(preMovement.getX(j), preMovement.getY(j));
                    pre.addLocal(pos);
                    pos.set(movement.getX(j), movement.getY(j));
                    cur.addLocal(pos);
                    pointerCount++;
                    vars.release();
                }
            }
            // Pairs with fewer than two shared pointers have no spread to measure and are skipped;
            // this happens before the second TempVars is taken, so nothing is left unreleased.
            if(pointerCount >= 2){
                pre.divideLocal(pointerCount);
                cur.divideLocal(pointerCount);
                vector = cur.subtract(pre);
            }else{
                continue;
            }
            float maxScale = Float.MIN_NORMAL;
            float minScale = Float.MAX_VALUE;

            vars = TempVars.get();
            Vector2f preTouch2 = vars.vect2d;
            Vector2f lastTouch2 = vars.vect2d2;

            // Example: fingers at (0,0) and (100,0) moving to (-10,0) and (110,0) keep the
            // centroid at (50,0), so the translation is zero; each finger moves 10 px away from it
            // and both projections are 10.
            for (int j = 0; j < 4; j++) {
                int bit2 = 1 << j;
                if((idBits & bit2) != 0){
                    preTouch2.set(preMovement.getX(j),preMovement.getY(j));
                    lastTouch2.set(
                            movement.getX(j) - vector.getX(),
                            movement.getY(j) -vector.getY()
                    );
                    lastTouch2.subtractLocal(preTouch2);
                    preTouch2.subtractLocal(pre);
                    preTouch2.normalizeLocal();
                    scale = lastTouch2.dot(preTouch2);
                    if(maxScale < scale){
                        maxScale = scale;
                    }
                    if(minScale > scale){
                        minScale = scale;
                    }
                }
            }

            // Folds the pair into the total: when both extremes are positive only maxScale is
            // added, otherwise both branches below add to it, so the example pair adds 10.
            if(maxScale > 0 && minScale > 0){
                totleScale += maxScale;
            }else if(maxScale < 0 && minScale < 0){
                totleScale += minScale;
            }else{
                totleScale += maxScale;
                totleScale += minScale;
            }
            vars.release();

        }
        return totleScale;
    }

    /**
     * Only stores the scale factor; the getters compute velocities when called.
     */
    public void computeCurrentVelocity(int units)
    {
        mUnits = units;
    }
    /**
     * Weighted average of per-pair velocities of pointID along one axis, anchored at the latest
     * sample holding the ID. Pairs are neighbouring slots in array order; the pair spanning the
     * write head compares the newest with the oldest sample, giving a negative interval that
     * usingTime > 1 excludes.
     */
    private float caculateVelocity(int pointID, boolean isX)
    {
        float res = 0.000f;
        float accumweight = 0.000f;
        Movement preMovement;
        Movement movement;

        long pointUpTime = getUpTimeofPointID(pointID);
        long usingTime;
        float weight;
        // No sample holds the ID, so getUpTimeofPointID returned Long.MIN_VALUE.
        if(pointUpTime < 0){
            return res;
        }
        long timeNow;
        long timeSpan;
        for (int j = 0; j < HISTORY_SIZE; j++) {
            if(j == 0){
                preMovement = mMovements[HISTORY_SIZE-1];
            }else{
                preMovement = mMovements[j-1];
            }
            movement = mMovements[j];
            if(!preMovement.hasPoint(pointID)||!movement.hasPoint(pointID)){
                continue;
            }
            timeNow = movement._eventTime;
            timeSpan = pointUpTime - timeNow;
            if(timeSpan > TIME_EXCEED){
                continue;
            }
            usingTime = movement._eventTime - preMovement._eventTime;
            // Weight falls from 500 at the latest sample: 100 ms back it is 500 - 398 ≈ 102, and
            // past about 119 ms it drops below 1 and the pair is ignored.
            weight = (float) (500 - Math.pow(timeSpan, 1.3f));
            if(usingTime > 1 && weight > 1){
                accumweight += weight;
                if (isX) {
                    res +=  (movement.getX(pointID) - preMovement.getX(pointID)) * weight / usingTime;
                } else {
                    res += (movement.getY(pointID) - preMovement.getY(pointID))* weight / usingTime;
                }
            }
        }

        if(accumweight > 0){
            // Example: one counted pair moving 10 px in 16 ms with mUnits 1000 gives 10 / 16 ×
            // 1000 = 625 px/s, as the weight cancels out.
            res = (res * mUnits)/accumweight;
        }else{
            res = 0f;
        }

        return res;
    }

    public float getXVelocity()
    {
        return caculateVelocity(mCurPointId, true);
    }

    public float getYVelocity()
    {
        return caculateVelocity(mCurPointId, false);
    }

    public float getXVelocity(int id)
    {
        return caculateVelocity(id, true);
    }

    public float getYVelocity(int id)
    {
        return caculateVelocity(id, false);
    }

    public Vector2f getVelocity(){
        return getVelocity(mCurPointId);
    }

    /**
     * Same weighting as caculateVelocity for both axes at once, without the 800 ms cutoff, since
     * the weight already drops pairs older than about 119 ms. Returns a new vector each call,
     * (0,0) when no pair qualifies.
     */
    public Vector2f getVelocity(int id) {
        float resVX = 0.000f;
        float resVY = 0.000f;
        Movement m1;
        Movement m2;

        float weight;


        float accumweight = 0.000f;

        long pointUpTime = getUpTimeofPointID(id);
        long timeUsed;
        long timeNow;
        long timeSpan;
        if(pointUpTime < 0){
            return new Vector2f(0, 0);
        }
        for (int j = 0; j < HISTORY_SIZE; j++) {
            if(j == 0){
                m1 = mMovements[HISTORY_SIZE-1];
            }else{
                m1 = mMovements[j-1];
            }
            m2 = mMovements[j];
            if(!m1.hasPoint(id)||!m2.hasPoint(id)){
                continue;
            }
            timeUsed = m2._eventTime - m1._eventTime;
            timeNow = m2._eventTime;
            timeSpan = pointUpTime - timeNow;
            weight = (float)(500- Math.pow(timeSpan, 1.3f));
            if(timeUsed > 1 && weight > 1){
                accumweight += weight;
                float xVSpan = m2.getX(id) - m1.getX(id);
                resVX +=xVSpan * weight / timeUsed;
                float yVSpan =   m2.getY(id) - m1.getY(id);
                resVY += yVSpan * weight / timeUsed;
            }
        }
        if(accumweight > 0){
            resVX = (resVX * mUnits)/accumweight;
            resVY = (resVY * mUnits)/accumweight;
        }else{
            return new Vector2f(0,0);
        }

        return new Vector2f(resVX,resVY);
    }
    public boolean mightZoom(){
        return mMightZoom;
    }

    /**
     * True only in single-page mode and when the touch-size ring reports a possible sweep.
     */
    public boolean mightSweep(TMotionEvent ev){
        return Constants.sPageMode == Constants.SINGLE_PAGE_MODE
                && mTouchSizeRecoder.mightSweep(ev.getEventTime());
    }

    /**
     * Must be called after the down event of a touch, since addMovement clears the flag on down.
     */
    public void enableGesture(){
        mEnableGesture = true;
    }

    public void disableGesture(){
        mEnableGesture = false;
    }

    /**
     * Zeroes counts and times but leaves coordinates; slots then report no pointers and end every
     * backward walk.
     */
    private void clear() {
        mIndex = -1;
        for (int i = 0; i < HISTORY_SIZE; i++) {
            mMovements[i]._idBits = 0;
            mMovements[i]._pointCount = 0;
            mMovements[i]._eventTime = 0;
        }
    }

    /**
     * Latest event time among slots holding the ID, or Long.MIN_VALUE when none do.
     */
    private long getUpTimeofPointID(int pointID)
    {
        long res = Long.MIN_VALUE;
        for (int j = 0; j < HISTORY_SIZE; j++) {
            if (mMovements[j].hasPoint(pointID)
                    && mMovements[j]._eventTime > res) {
                res = mMovements[j]._eventTime;
            }
        }

        return res;
    }

    /**
     * Receives detected gestures. The zoom callbacks return whether they acted; true ends
     * detection for the touch, false lets later events retry.
     */
    public interface GestureListener
    {
        boolean onZoomOut();
        boolean onZoomIn();
        void onSweep();
        void onFourFingerHorizontallySlide(boolean movingRight);
    }
}
