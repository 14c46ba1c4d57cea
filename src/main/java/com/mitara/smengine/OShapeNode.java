/*
 * Describes a frame-shaped node made of an outer rectangle and an inner one centred inside it.
 * createMesh expresses the inner size as a fraction of the outer size and builds eight vertices at
 * z=1, four for the outer square spanning -1..1 and four for the inner square scaled by those
 * fractions. The texture coordinates map the outer corners to the full texture and the inner
 * corners to the matching centred part, and two index lists describe the frame band and the inner
 * fill.
 */
package com.mitara.smengine;

import com.mitara.smengine.util.StringUtil;

/**
 * "O"型的场景节点.
 */

public class OShapeNode extends SceneNode
{
    private Mesh mInnerMesh;
    private Mesh mOuterMesh;

    private float mInnerWidth,mInnerHeight;
    private float mOuterWidth,mOuterHeight;
    private float mInnerZ, mOuterZ;

    /**
     * Inner size divided by outer size, set in createMesh; an outer width or height of zero makes
     * the ratio infinite or NaN.
     */
    private float mInnerWidthRatio,mInnerHeightRatio;
    private boolean mIsDrawInnerMesh = false;


    public OShapeNode(String name,float innerWidth,float innerHeight,float outerWidth, float outerHeight, float innerZ, float outerZ)
    {
        super(name);

        mInnerWidth = innerWidth;
        mInnerHeight = innerHeight;

        mOuterWidth = outerWidth;
        mOuterHeight = outerHeight;

        mInnerZ = innerZ;
        mOuterZ = outerZ;
    }

    private void createMesh()
    {
        mInnerWidthRatio = mInnerWidth / mOuterWidth;
        mInnerHeightRatio = mInnerHeight / mOuterHeight;

        float opoints[] = {
                -1.0f, -1.0f, 1.0f, //左下角
                1.0f, -1.0f, 1.0f,  //右下角
                1.0f, 1.0f, 1.0f,   //右上角
                -1.0f, 1.0f, 1.0f   //左上角
        };

        // The inner corners are the outer ones scaled by the ratios; with inner 50 and outer 100
        // the inner square spans -0.5..0.5.
        float ipoints[] = {
                -mInnerWidthRatio, -mInnerHeightRatio, 1.0f, //左下角
                mInnerWidthRatio, -mInnerHeightRatio, 1.0f,  //右下角
                mInnerWidthRatio, mInnerHeightRatio, 1.0f,   //右上角
                -mInnerWidthRatio, mInnerHeightRatio, 1.0f   //左上角
        };

        float otexPoints[] = new float[4 * 2];
        otexPoints[0] = 0.0f;
        otexPoints[1] = 0.0f;
        otexPoints[2] = 1.0f;
        otexPoints[3] = 0.0f;
        otexPoints[4] = 1.0f;
        otexPoints[5] = 1.0f;
        otexPoints[6] = 0.0f;
        otexPoints[7] = 1.0f;

        // Each inner corner maps to (1 ± ratio) / 2, so a ratio of 0.5 gives u and v from 0.25 to
        // 0.75, keeping the texture continuous across the frame edge.
        float itexPoints[] = new float[4 * 2];
        itexPoints[0] = (1.0f - mInnerWidthRatio) / 2.0f;
        itexPoints[1] = (1.0f - mInnerHeightRatio) / 2.0f;
        itexPoints[2] = (1.0f + mInnerWidthRatio) / 2.0f;
        itexPoints[3] = (1.0f - mInnerHeightRatio) / 2.0f;
        itexPoints[4] = (1.0f + mInnerWidthRatio) / 2.0f;
        itexPoints[5] = (1.0f + mInnerHeightRatio) / 2.0f;
        itexPoints[6] = (1.0f - mInnerWidthRatio) / 2.0f;
        itexPoints[7] = (1.0f + mInnerHeightRatio) / 2.0f;


        // Outer vertices come first, so the inner vertices take indices 4 to 7 in the combined
        // array, which the index lists below rely on.
        float points[] = new float[opoints.length + ipoints.length];

        for (int i = 0; i < opoints.length; i++)
        {
            points[i] = opoints[i];
        }

        int j = opoints.length;
        for (int i = 0; i < ipoints.length; i++)
        {
            points[j] = ipoints[i];
            j++;
        }

        float textPoints[] = new float[otexPoints.length + itexPoints.length];
        for (int i = 0; i < otexPoints.length; i++)
        {
            textPoints[i] = otexPoints[i];
        }

        j = otexPoints.length;
        for (int i = 0; i < itexPoints.length; i++)
        {
            textPoints[j] = itexPoints[i];
            j++;
        }


        // Eight triangles, two per side, join each outer edge to the matching inner edge, covering
        // the band between the rectangles but not the hole.
        short vIndices[] = {//v0 v1 v2指针指向ipoints中的顶点, translate为+4
                0, 1, 4, 1, 4, 5,
                1, 2, 5, 2, 6, 5,
                2, 3, 6, 3, 7, 6,
                0, 7, 3, 0, 4, 7};
        // Two triangles over vertices 4 to 7 fill the inner rectangle.
        short iIndices[] = {4, 6, 7, 4, 5, 6};

        Float reuseWidthRatio = new Float(mInnerWidthRatio);
        Float reuseHeightRatio = new Float(mInnerHeightRatio);
        String innerWidth = StringUtil.floatToStringWithFactorLength(reuseWidthRatio,2);
        String innerHeight = StringUtil.floatToStringWithFactorLength(reuseHeightRatio, 2);

        // The mesh names carry the formatted ratios, so frames with equal proportions produce the
        // same name.
        String outerMeshName = "mesh.oshape.outer.normalize.texture" + innerWidth + innerHeight;
        String innerMeshName = "mesh.oshape.inner.normalize.texture" + innerWidth + innerHeight;
    }
}
