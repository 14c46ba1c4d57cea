/*
 * Keeps cameras in a map keyed by name, plus a current camera that is set separately and need not
 * be in the map; the main camera is the one stored under MAIN_CAMERA.
 */
package com.mitara.smengine;

import java.util.HashMap;
import java.util.Set;

public class CameraManager {
    public static final String MAIN_CAMERA = "mainCamera";
    private Camera mCurrentCamera;
    private HashMap<String, Camera> mCameraMap = new HashMap<String, Camera>();

    /**
     * Storing under an existing name replaces the earlier camera.
     */
    public void setCamera(String name, Camera camera) {
        mCameraMap.put(name, camera);
    }

    public Camera getCamera(String name) {
        return mCameraMap.get(name);
    }

    public void setCurrentCamera(Camera c) {
        mCurrentCamera = c;
    }

    public Camera getCurrentCamera() {
        return mCurrentCamera;
    }

    public Camera getMainCamera() {
        return getCamera(MAIN_CAMERA);
    }

    /**
     * Linear search comparing cameras by identity; it returns null when the camera is absent, and
     * the first name HashMap iteration reaches when the camera is stored under several names.
     */
    public String getCameraName(Camera c) {
        Set<String> keys = mCameraMap.keySet();
        for (String s: keys) {
            Camera tmpCamera = mCameraMap.get(s);
            if (tmpCamera == c)
                return s;
        }
        return null;
    }    
}
