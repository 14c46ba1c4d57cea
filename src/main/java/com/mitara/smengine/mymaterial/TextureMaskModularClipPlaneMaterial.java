/*
 * Draws a textured mesh with a shadow map on 1, a modular color and a clip plane uniform, in one
 * of two transform modes chosen at construction. The constructor turns the mode into one
 * base-class flag, and both draw paths branch on it again. Mode 1 sends the world matrix; mode 2
 * sends the local translate and a clip plane height. Clip values are read from the material's
 * parameters on each draw.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.math.Vector4f;

public class TextureMaskModularClipPlaneMaterial extends Material {
    /**
     * shader to draw mesh texture's masked part with modular color and clip plane
     * when mode is 1, use the world matrix; when mode is 2, use the local translate
     * and the clip plane height; any other mode fails when drawing
     */
    private int mMode = 0;
    public TextureMaskModularClipPlaneMaterial(String name, String vertexStr, String fragmentStr, int mode) {
        super(name, vertexStr, fragmentStr);
        mMode = mode;
        if (mMode == 1) {
            mUseWorldMatrix = true;
        } else if (mMode == 2) {
            mUseLocalTranslate = true;
        }
    }

    /**
     * A missing clip plane parameter is sent as (0, 0, 0, 0), which overwrites whatever the
     * uniform held before.
     */
    private void setClipPlane() {
        Vector4f clipPlane = (Vector4f) getParam(17);
        if (clipPlane == null) {
            int location = getUniformLocation(4, "uClipPlane");
            mShader.setFloatArray(location, 0, 0, 0, 0);
        } else {
            int location = getUniformLocation(4, "uClipPlane");
            mShader.setFloatArray(location, clipPlane.x, clipPlane.y, clipPlane.z, clipPlane.w);
        }
    }

    /**
     * One Float is spread over four components, so 1.5 becomes (1.5, 1.5, 1.5, 1.5); an unset
     * height sends zeros.
     */
    private void setClipPlaneHeight() {
        Float clipPlaneHeight = (Float) getParam(19);
        if (clipPlaneHeight == null) {
            int location = getUniformLocation(18, "uClipPlaneHeight");
            mShader.setFloatArray(location, 0, 0, 0, 0);
        } else {
            int location = getUniformLocation(18, "uClipPlaneHeight");
            mShader.setFloatArray(location, clipPlaneHeight, clipPlaneHeight, clipPlaneHeight, clipPlaneHeight);
        }
    }

    @Override
    public void draw(SceneNode sn, Mesh mesh, boolean isUseVBO) {
        use();
        bindTexture();
        setVertexData(isUseVBO, mesh, true, false);
        setMVPMatrix(sn);
        // By the time a bad mode throws, the program, texture, vertex data and MVP matrix have
        // already been set up.
        if (mMode == 1) {
            setWorldMatrix(sn);
        } else if(mMode == 2){
            setLocalTranslate(sn);
            setClipPlaneHeight();
        } else {
            throw new RuntimeException("mode error : " + mMode);
        }
        setClipPlane();
        setModularColor();
        setDiffuseMap(0);
        // The shadow map goes on 1 after the diffuse map on 0, the same pairing
        // TextureMaskModularMaterial uses.
        setShadowMap(1);
        drawPrimitive(mesh, isUseVBO);
    }

    @Override
    public void drawMesh(Mesh mesh, boolean isUseVBO) {
        use();
        bindTexture();
        setVertexData(isUseVBO, mesh, true, false);
        // Mirrors draw, with the parameterless transform setters in place of the scene-node forms.
        setMVPMatrix();
        if (mMode == 1) {
            setWorldMatrix();
        } else if(mMode == 2){
            setLocalTranslate();
            setClipPlaneHeight();
        } else {
            throw new RuntimeException("mode error : " + mMode);
        }
        setClipPlane();
        setModularColor();
        setDiffuseMap(0);
        setShadowMap(1);
        drawPrimitive(mesh, isUseVBO);
    }
}
