/*
 * Batch material that, besides the per-instance matrices and colors, asks the scene node to upload
 * model-space light directions. The constructor sets mUseModelSpaceLightDir, and draw runs that
 * upload right after the matrix array.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.math.Vector3f;

public class TextureBatchWithDirLightMaterial extends TextureBatchMaterial{
    private Vector3f mLightDirInWorldSpace = new Vector3f(0, 0, -1);

    public TextureBatchWithDirLightMaterial(String name, String vertexStr, String fragmentStr) {
        super(name, vertexStr, fragmentStr);
        mUseModelSpaceLightDir = true;
    }

    private void setModelSpaceLightDirArray(SceneNode sn) {
        int location = getUniformLocation(23, "uModelSpaceLightDir");
        sn.setModelSpaceLightDirArrayDataToShader(location);
    }

    /**
     * Returns the stored vector itself, so any change the caller makes to it changes this
     * material's direction.
     */
    public Vector3f getLightDirInWorldSpace() {
        return mLightDirInWorldSpace;
    }

    /**
     * Writes in place through set, so a reference obtained from the getter sees the new values.
     */
    public void setLightDirInWorldSpace(float x, float y, float z) {
        mLightDirInWorldSpace.set(x, y, z);
    }

    @Override
    public void draw(SceneNode sn, Mesh mesh, boolean isUseVBO) {
        use();
        bindTexture();
        setVertexData(isUseVBO, mesh, true, false);
        setMVPMatrixArray(sn);
        setModelSpaceLightDirArray(sn);
        setColorArray();
        setDiffuseMap(0);
        drawPrimitive(mesh, isUseVBO);
    }
}
