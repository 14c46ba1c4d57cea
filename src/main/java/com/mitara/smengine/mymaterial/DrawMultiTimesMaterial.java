/*
 * Draws one mesh several times per call and shifts each copy with the "uOffsetXYZ" uniform,
 * passing world and camera matrices separately instead of a combined MVP. The node's concrete
 * class picks the behavior. For DrawMultiTimesScreenNode each copy can switch the texture, and for
 * the three page-scroll shadow nodes each copy draws a 12-index slice of the index buffer chosen
 * by an animation index. Any other node type gets use() and nothing else.
 */
package com.mitara.smengine.mymaterial;

import android.opengl.GLES20;

import com.mitara.launcher.animations.DrawMultiTimesScreenNode;
import com.mitara.launcher.animations.PageScrollShadowLouver;
import com.mitara.launcher.animations.PageScrollShadowRotateIcon;
import com.mitara.launcher.animations.PageScrollShadowRotatePage;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.math.Vector3f;

import java.nio.ShortBuffer;

public class DrawMultiTimesMaterial extends Material {

    /**
     * Cached uniform location; -1 means it has not been looked up yet, and the lookup runs after
     * use() inside draw.
     */
    private int mOffsetXYZHandle = -1;
    /**
     * Scratch array that every iteration fills with the current offset before uploading it with
     * glUniform3fv.
     */
    private float[] mOffsetXYZ = new float[3];
    
    public DrawMultiTimesMaterial(String name, String vs, String fs) {
        super(name, vs, fs);
        // Turns off the combined MVP and turns on separate world and camera matrices, which draw
        // sets with setCameraMatrix and setWorldMatrix.
        mUseMVPMatrix = false;
        mUseWorldMatrix = true;
        mUseCameraMatrix = true;
    }

    @Override
    public void draw(SceneNode node, Mesh mesh, boolean useVbo) {
        use();
        if (node instanceof DrawMultiTimesScreenNode) {
            DrawMultiTimesScreenNode nodeDrawMultiTimes = ((DrawMultiTimesScreenNode)node);
            setVertexData(useVbo, mesh, true, false);
            setCameraMatrix(node);
            setWorldMatrix(node);
            setModularColor();
            if (mOffsetXYZHandle == -1) {
                mOffsetXYZHandle = mShader.getUniformLocation("uOffsetXYZ");
            }
            int drawTimes =  nodeDrawMultiTimes.getDrawTimes();
            for (int i = 0; i < drawTimes; i++) {
                Vector3f vec = nodeDrawMultiTimes.getDrawPositionOffset(i);
                // A null offset skips both the uniform upload and the draw at the end of this
                // iteration, but a non-null image name below still replaces texture 0, so later
                // copies are drawn with it.
                if (vec != null) {
                    vec.toArray(mOffsetXYZ);
                    GLES20.glUniform3fv(mOffsetXYZHandle, 1, mOffsetXYZ, 0);
                }

                String name = nodeDrawMultiTimes.getDrawImageName(i);
                // When the name is null the texture from the previous iteration, or whatever
                // texture 0 already held, stays bound for this copy.
                if (name != null) {
                    addTexture(0, name);
                    bindTexture();
                    setDiffuseMap(0);
                }
                if (vec != null) {
                    drawPrimitive(mesh, useVbo);
                }
            }
        } else if (node instanceof PageScrollShadowRotateIcon) {
            PageScrollShadowRotateIcon nodeDrawMultiTimes = ((PageScrollShadowRotateIcon)node);
            setVertexData(useVbo, mesh, true, false);
            setCameraMatrix(node);
            setWorldMatrix(node);
            setModularColor();
            // In this branch the texture is bound once before the loop, so every copy shares it.
            bindTexture();
            setDiffuseMap(0);
            if (mOffsetXYZHandle == -1) {
                mOffsetXYZHandle = mShader.getUniformLocation("uOffsetXYZ");
            }
            int drawTimes =  nodeDrawMultiTimes.getDrawTimes();
            ShortBuffer buff = mesh.getIndexBuffer();
            for (int i = 0; i < drawTimes; i++) {
                Vector3f vec = nodeDrawMultiTimes.getDrawPositionOffset(i);
                int animationIndex = nodeDrawMultiTimes.getDrawAnimIndex(i);
                // vec is used without a null check here, so getDrawPositionOffset must return
                // non-null for every i below getDrawTimes.
                vec.toArray(mOffsetXYZ);
                GLES20.glUniform3fv(mOffsetXYZHandle, 1, mOffsetXYZ, 0);
                // Each animation index selects 12 shorts, which is four triangles; animation index
                // 3 positions the buffer at index 36 and draws indices 36 to 47. The buffer's
                // position stays at the last slice after the loop.
                buff.position(animationIndex * 12);
                // Unbinding the element array buffer makes glDrawElements read indices from the
                // client-side buffer rather than from a bound index VBO.
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, 12, GLES20.GL_UNSIGNED_SHORT, buff);
            }
        } else if (node instanceof PageScrollShadowLouver) {
            // Same steps as the PageScrollShadowRotateIcon branch, applied to a louver node.
            PageScrollShadowLouver nodeDrawMultiTimes = ((PageScrollShadowLouver)node);
            setVertexData(useVbo, mesh, true, false);
            setCameraMatrix(node);
            setWorldMatrix(node);
            setModularColor();
            bindTexture();
            setDiffuseMap(0);
            if (mOffsetXYZHandle == -1) {
                mOffsetXYZHandle = mShader.getUniformLocation("uOffsetXYZ");
            }
            int drawTimes =  nodeDrawMultiTimes.getDrawTimes();
            ShortBuffer buff = mesh.getIndexBuffer();
            for (int i = 0; i < drawTimes; i++) {
                Vector3f vec = nodeDrawMultiTimes.getDrawPositionOffset(i);
                int animationIndex = nodeDrawMultiTimes.getDrawAnimIndex(i);
                vec.toArray(mOffsetXYZ);
                GLES20.glUniform3fv(mOffsetXYZHandle, 1, mOffsetXYZ, 0);
                buff.position(animationIndex * 12);
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, 12, GLES20.GL_UNSIGNED_SHORT, buff);
            }
        } else if (node instanceof PageScrollShadowRotatePage) {
            // Same steps again, for a rotating-page node.
            PageScrollShadowRotatePage nodeDrawMultiTimes = ((PageScrollShadowRotatePage)node);
            setVertexData(useVbo, mesh, true, false);
            setCameraMatrix(node);
            setWorldMatrix(node);
            setModularColor();
            bindTexture();
            setDiffuseMap(0);
            if (mOffsetXYZHandle == -1) {
                mOffsetXYZHandle = mShader.getUniformLocation("uOffsetXYZ");
            }
            int drawTimes =  nodeDrawMultiTimes.getDrawTimes();
            ShortBuffer buff = mesh.getIndexBuffer();
            for (int i = 0; i < drawTimes; i++) {
                Vector3f vec = nodeDrawMultiTimes.getDrawPositionOffset(i);
                int animationIndex = nodeDrawMultiTimes.getDrawAnimIndex(i);
                vec.toArray(mOffsetXYZ);
                GLES20.glUniform3fv(mOffsetXYZHandle, 1, mOffsetXYZ, 0);
                buff.position(animationIndex * 12);
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
                GLES20.glDrawElements(GLES20.GL_TRIANGLES, 12, GLES20.GL_UNSIGNED_SHORT, buff);
            }
        }
    }

    
}
