/*
 * Batch material that keeps the base matrix handling but replaces the color upload. Colors come
 * from a single parameter and always go to one uniform array, uModularColorArray6, instead of
 * choosing between two names.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.math.Vector4f;

public class TextureBatchEasyModeMaterail extends TextureBatchMaterial {
    /**
     * These fields hide the private ones of the same names in TextureBatchMaterial, so this class
     * fills its own color buffer.
     */
    private float[] mMatrixArrayData, mModularColorArrayData;

    public TextureBatchEasyModeMaterail(String name, String vertexStr, String fragmentStr) {
        super(name, vertexStr, fragmentStr);
    }

    @Override
    protected void setColorArray() {
        Vector4f[] colorArray = (Vector4f[]) getParam(23);
        // The buffer is sized from the first array seen and then reused, so later arrays must have
        // the same length; an unset parameter fails at colorArray.length.
        if (mModularColorArrayData == null) {
            mModularColorArrayData = new float[colorArray.length * 4];
        }
        int offset = 0;
        for (int i = 0; i < colorArray.length; ++i) {
            Vector4f color = colorArray[i];
            mModularColorArrayData[i * 4] = color.x;
            mModularColorArrayData[i * 4 + 1] = color.y;
            mModularColorArrayData[i * 4 + 2] = color.z;
            mModularColorArrayData[i * 4 + 3] = color.w;
            offset += 4;
        }
        // Each color adds 4 to offset, so 6 colors give 24, which must equal the buffer length.
        if (offset != mModularColorArrayData.length) {
            throw new RuntimeException("create mvp array error");
        }
        int location = this.getUniformLocation(25, "uModularColorArray6");
        mShader.setModularColor4fArray(location, mModularColorArrayData, colorArray.length);
    }
}
