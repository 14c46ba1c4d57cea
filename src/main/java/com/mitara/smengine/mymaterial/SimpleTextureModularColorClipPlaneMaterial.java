/*
 * Draws a textured mesh with a modular color and a clip plane uniform, in one of two transform
 * modes fixed at construction. The constructor turns the mode into one base-class flag, and each
 * draw branches on the same mode. Mode 1 uploads the world matrix; mode 2 uploads the local
 * translate plus a clip plane height. Clip values are read from the material's parameters on every
 * draw, with zeros sent when a value is unset.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.math.Vector4f;

public class SimpleTextureModularColorClipPlaneMaterial extends Material {
    // 1 means use the world matrix; 2 means use the local translate and clip plane height; other modes fail when drawing
    private int mMode = 0;

    /**
     * Construction accepts any mode value, so an unsupported mode goes unnoticed until a draw
     * reaches its mode check.
     */
    public SimpleTextureModularColorClipPlaneMaterial(String name, String vertexStr, String fragmentStr, int mode) {
        super(name, vertexStr, fragmentStr);
        mMode = mode;
        if (mMode == 1) {
            mUseWorldMatrix = true;
        } else if (mMode == 2) {
            mUseLocalTranslate = true;
        }
    }

    /**
     * Sends the clip plane parameter as four floats, or (0, 0, 0, 0) when it is unset, so each
     * draw overwrites the uniform instead of keeping an earlier plane.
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
     * The height is a single Float parameter written to a four-float uniform: a height of 2.5
     * becomes (2.5, 2.5, 2.5, 2.5), and an unset height becomes all zeros.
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
        // By the time a bad mode throws, use(), bindTexture(), the vertex data and the MVP matrix
        // have already been set up.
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
        drawPrimitive(mesh, isUseVBO);

    }

    @Override
    public void drawMesh(Mesh mesh, boolean isUseVBO) {
        use();
        bindTexture();
        setVertexData(isUseVBO, mesh, true, false);
        // Same sequence as draw, but every transform setter is the parameterless form rather than
        // the one taking a scene node.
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
        drawPrimitive(mesh, isUseVBO);
    }
}
