package com.mitara.smengine;

import java.util.HashMap;

/**
 * The shaders by name, shared by the materials that use the same program.
 */
public class ShaderManager {
    private final HashMap<String, Shader> mShaders = new HashMap<String, Shader>();

    public ShaderManager() {
    }

    public Shader getShader(String name) {
        return mShaders.get(name);
    }

    public void setShader(String name, Shader shader) {
        mShaders.put(name, shader);
    }

    /**
     * Makes every shader build its program again on its next create(); clearHw also deletes the
     * programs (false after the context was lost, when they are gone already).
     */
    public void clearManager(boolean clearHw) {
        for (Shader shader : mShaders.values()) {
            shader.delete(clearHw);
        }
    }
}
