/*
 * Holds a named rectangle of a Texture as normalized corners (u, v) and (u2, v2); TextManager
 * fills the package-private fields directly, and callers read them through getUVInfo.
 */
package com.mitara.smengine;

public class TextureRegion {
    float u;
    float v;
    float u2;
    float v2;
    Texture texture;
    String name;

    public String getName(){
        return name;
    }

    public Texture getTexture() {
        return texture;
    }

    /**
     * Reuses buffer when one is given, so it must hold at least four floats.
     */
    public float[] getUVInfo(float[] buffer) {
        if (buffer == null) {
            buffer = new float[4];
        }
        buffer[0] = u;
        buffer[1] = v;
        buffer[2] = u2;
        buffer[3] = v2;
        return buffer;
    }

    /**
     * Writes four values at offset. If buffer is null or too short, a new array of offset + 4 is
     * made without copying the old contents, so callers must use the returned array.
     */
    public float[] getUVInfo(float[] buffer, int offset) {
        if (buffer == null || buffer.length < offset + 4) {
            buffer = new float[offset + 4];
        }
        buffer[offset] = u;
        buffer[offset+1] = v;
        buffer[offset+2] = u2;
        buffer[offset+3] = v2;
        return buffer;
    }

    @Override
    public String toString(){
        StringBuffer buffer = new StringBuffer("u=").append(u)
                .append(", v=").append(v)
                .append(", u2=").append(u2)
                .append(", v2=").append(v2)
                .append(", name=").append(name);
        return buffer.toString();
    }
}
