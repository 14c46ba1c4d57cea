/*
 * Draws a textured mesh and also uploads a two-component texture-coordinate limit read from the
 * material's parameters; draw and drawMesh differ only in whether the MVP matrix comes from a
 * scene node.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.math.Vector2f;

public class SimpleTextureTexCoordLimitXYMaterial extends Material {
    public SimpleTextureTexCoordLimitXYMaterial(String name, String vs, String fs) {
        super(name, vs, fs);
    }

    /**
     * Reads the Vector2f parameter on each call and writes its x and y to uTexCoordLimitXY. When
     * the parameter is unset it writes (0, 0), so the limit is reset rather than left over from an
     * earlier draw.
     */
    private void setTexCoordLimit() {
        Vector2f v = (Vector2f) getParam(6);
        int location = getUniformLocation(11, "uTexCoordLimitXY");
        if (v == null) {
            mShader.setFloatArray(location, 0, 0);
        } else {
            mShader.setFloatArray(location, v.x, v.y);
        }
    }

    @Override
    public void draw(SceneNode sn, Mesh mesh, boolean isUseVBO) {
        use();
        bindTexture();
        setVertexData(isUseVBO, mesh, true, false);
        setMVPMatrix(sn);
        setDiffuseMap(0);
        setTexCoordLimit();
        drawPrimitive(mesh, isUseVBO);
    }

    @Override
    public void drawMesh(Mesh mesh, boolean isUseVBO) {
        use();
        bindTexture();
        setVertexData(isUseVBO, mesh, true, false);
        setMVPMatrix();
        setDiffuseMap(0);
        setTexCoordLimit();
        drawPrimitive(mesh, isUseVBO);
    }
}
