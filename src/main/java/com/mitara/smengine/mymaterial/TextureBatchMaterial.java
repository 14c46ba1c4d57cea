/*
 * Uploads arrays of per-instance matrices and modular colors in place of a single MVP matrix; the
 * constructor switches the single-matrix flag off and the array flag on. Each array is read from
 * one of two parameters, and whichever parameter supplied it picks the matching uniform name.
 * Array contents are packed into float buffers that are allocated on first use and refilled on
 * every draw. draw gets the matrix array through the scene node, while drawMesh builds it from
 * parameters with setMVPArray.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.math.Matrix4f;
import com.mitara.smengine.math.Vector4f;

public class TextureBatchMaterial extends Material {
    /**
     * Private and allocated lazily; a subclass declaring fields with the same names gets separate
     * copies, not these.
     */
    private float[] mMatrixArrayData, mModularColorArrayData;

    public TextureBatchMaterial(String name, String vertexStr, String fragmentStr) {
        super(name, vertexStr, fragmentStr);
        mUseMVPMatrix = false;
        mUseMVPMatrixArray = true;
    }

    /**
     * Prefers parameter 8 and falls back to parameter 7, recording which one supplied the colors
     * so that the matching uniform name is used.
     */
    protected void setColorArray() {
        Vector4f[] colorArray = (Vector4f[]) getParam(8);
        boolean isBatch9 = true;
        int location;
        if (colorArray == null) {
            colorArray = (Vector4f[]) getParam(7);
            isBatch9 = false;
        }
        // Sized once from the first array at 4 floats per color, so 9 colors give 36 floats; the
        // loop must end with offset equal to that length, so the color count must stay the same
        // between calls.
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
        if (offset != mModularColorArrayData.length) {
            throw new RuntimeException("create mvp array error");
        }
        if (isBatch9) {
            location = this.getUniformLocation(9, "uModularColorArray9");
        } else {
            location = this.getUniformLocation(10, "uModularColorArray16");
        }
        mShader.setModularColor4fArray(location, mModularColorArrayData, colorArray.length);
    }

    protected void setMVPArray() {
        // Same fallback pattern as setColorArray, but with 16 floats per matrix: 9 matrices fill a
        // 144-float buffer, written in order by fillFloatArray at offsets 0, 16, 32 and so on.
        Matrix4f[] matArray = (Matrix4f[]) getParam(9);
        boolean isBatch9 = true;
        int location;
        if (matArray == null) {
            matArray = (Matrix4f[]) getParam(10);
            isBatch9 = false;
        }
        if (mMatrixArrayData == null) {
            mMatrixArrayData = new float[matArray.length * 16];
        }
        int offset = 0;
        for (int i = 0; i < matArray.length; ++i) {
            Matrix4f mvp = matArray[i];
            mvp.fillFloatArray(mMatrixArrayData, offset, true);
            offset += 16;
        }
        if (offset != mMatrixArrayData.length) {
            throw new RuntimeException("create mvp array error");
        }
        if (isBatch9) {
            location = this.getUniformLocation(5, "uMVPMatArray9");
        } else {
            location = this.getUniformLocation(8, "uMVPMatArray16");
        }
        mShader.setMatrix4fArray(location, mMatrixArrayData, matArray.length);
    }

    @Override
    public void draw(SceneNode sn, Mesh mesh, boolean isUseVBO) {
        use();
        bindTexture();
        setVertexData(isUseVBO, mesh, true, false);
        // The scene-node path uses the inherited setMVPMatrixArray, not setMVPArray.
        setMVPMatrixArray(sn);
        setColorArray();
        setDiffuseMap(0);
        drawPrimitive(mesh, isUseVBO);
    }

    @Override
    public void drawMesh(Mesh mesh, boolean isUseVBO) {
        use();
        bindTexture();
        setVertexData(isUseVBO, mesh, true, false);
        setMVPArray();
        setColorArray();
        setDiffuseMap(0);
        drawPrimitive(mesh, isUseVBO);
    }
}
