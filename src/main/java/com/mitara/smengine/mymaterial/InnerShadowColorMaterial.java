/*
 * Draws a textured mesh with an inner shadow whose size and alpha range are set separately for
 * each axis from four Vector4f material params.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.math.Vector4f;

public class InnerShadowColorMaterial extends Material {

    public InnerShadowColorMaterial(String name, String vs, String fs) {
        super(name, vs, fs);
    }

    /**
     * Uploads param paramId as four floats, or 1, 1, 1, 1 when the param is unset; a param of any
     * type other than Vector4f makes the cast throw ClassCastException.
     */
    protected void setInnerProperty(int paramId, int id, String parSt) {
        Vector4f shadowSize = (Vector4f) getParam(paramId);
        int loc = getUniformLocation(id, parSt);
        if (shadowSize != null) {
            mShader.setFloatArray(loc, shadowSize.x, shadowSize.y, shadowSize.z, shadowSize.w);
        } else {
            mShader.setFloatArray(loc, 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    @Override
    public void draw(SceneNode node, Mesh mesh, boolean useVbo) {
        use();
        bindTexture();
        // In all four calls uniform id = param id + 1, so uInnerShadowAlphaRangeH reads param 12
        // into id 13 while uInnerShadowSizeV reads param 13 into id 14. The calls come after use()
        // so the uniforms go to this program.
        setInnerProperty(11, 12,"uInnerShadowSizeH");
        setInnerProperty(13, 14,"uInnerShadowSizeV");
        setInnerProperty(12, 13,"uInnerShadowAlphaRangeH");
        setInnerProperty(14, 15,"uInnerShadowAlphaRangeV");
        setVertexData(useVbo, mesh, true, false);
        setModularColor();
        setMVPMatrix(node);
        setDiffuseMap(0);
        drawPrimitive(mesh, useVbo);
    }
    
    @Override
    public void drawMesh(Mesh mesh, boolean useVbo) {
        use();
        bindTexture();
        setInnerProperty(11, 12,"uInnerShadowSizeH");
        setInnerProperty(13, 14,"uInnerShadowSizeV");
        setInnerProperty(12, 13,"uInnerShadowAlphaRangeH");
        setInnerProperty(14, 15,"uInnerShadowAlphaRangeV");
        setVertexData(useVbo, mesh, true, false);
        setModularColor();
        setMVPMatrix();
        setDiffuseMap(0);
        drawPrimitive(mesh, useVbo);
    }

}
