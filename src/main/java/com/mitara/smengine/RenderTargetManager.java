package com.mitara.smengine;

/**
 * World's slot for render targets. Each RenderTarget is held by the node or texture that uses it,
 * so there is nothing to keep here.
 */
public class RenderTargetManager {
    public RenderTargetManager() {
    }
}
