/*
 * Builds rectangular scene nodes from a quad spanning -1 to 1 at a fixed depth, which the static
 * factories scale by half the requested width and height. Each factory first constructs the node,
 * which validates its size and centers its edges. It then gets a mesh from the World's MeshManager
 * under a name that encodes depth, texture inversion and sometimes colors or the node name,
 * building and registering the mesh only on a miss. Last, it sets material, render state, scale
 * and geometric state. An O-shaped variant keeps a ring mesh and an inner quad mesh in two child
 * RectNodes, and its draw sets the inner child's visibility from a flag.
 */
package com.mitara.smengine;

import android.graphics.Paint;

import com.mitara.launcher.LOG;
import com.mitara.launcher.animations.DrawMultiTimesScreenNode;
import com.mitara.smengine.math.Matrix4f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.util.StringUtil;
import com.mitara.smengine.util.TempVars;

public class RectNode extends DrawMultiTimesScreenNode {
    private static final LOG log = LOG.getInstance(RectNode.class);
    /**
     * Local edges are set by setDimension to plus or minus half the size, so the rect is centered
     * on the origin: width 4 and height 2 give left -2, right 2, bottom -1, top 1. createTextRect
     * later moves them to start at zero.
     */
    private float mLeft;
    private float mRight;
    private float mTop;
    private float mBottom;
    /**
     * Depth is written into every vertex of the meshes built here, which is why it appears in each
     * cached mesh name.
     */
    private float mZ;
    /**
     * setDimension requires the paddings to be non-negative, and the padding constructors require
     * them to leave positive room inside the width and height.
     */
    private float mLeftPadding;
    private float mRightPadding;
    private float mTopPadding;
    private float mBottomPadding;
    /**
     * Set only by the O-shape constructor; setImageName and draw test it to decide whether the two
     * child nodes exist.
     */
    private OShapeProperty mOShapeProperty; // O Shape property
    /**
     * Assigned only by createOShape, so an O-shape node can go through setImageName and draw only
     * after that call.
     */
    private RectNode mInnerRectNode;
    private RectNode mOuterRectNode;

    /**
     * Builds the ring and inner-quad meshes for an O-shape node and attaches them through two
     * child RectNodes. It needs mOShapeProperty from the O-shape constructor and is run once by
     * createOShapeSimpleTextureRect, before the parent is scaled.
     */
    private void createOShape(boolean isTexYInverse) {
        // Outer rect and inner rect
        float innerWidthR = mOShapeProperty.mInnerWidth / mOShapeProperty.mOuterWidth;
        float innerHeightR = mOShapeProperty.mInnerHeight / mOShapeProperty.mOuterHeight;
        // The ratios equal those set in the constructor. In the parent's normalized space the
        // inner quad spans plus or minus the ratio: outer 200 and inner 100 give 0.5, and once the
        // parent is scaled by 100 the inner edges land at plus or minus 50.
        mOShapeProperty.mInnerWidthRatio = innerWidthR;
        mOShapeProperty.mInnerHeightRatio = innerHeightR;
        // Vertices 0 to 3 are the outer corners, counterclockwise from bottom-left.
        float[] outerpoints = {
                -1.f, -1.f, mZ,
                1.f, -1.f, mZ,
                1.f,  1.f, mZ,
                -1.f,  1.f, mZ,
        };

        // Vertices 4 to 7 are the inner corners in the same order, so vertex i+4 is the inner
        // partner of outer corner i.
        float[] innerpoints = {
                -innerWidthR, -innerHeightR, mZ,
                innerWidthR, -innerHeightR, mZ,
                innerWidthR,  innerHeightR, mZ,
                -innerWidthR,  innerHeightR, mZ,
        };

        float[] outertexpoints = {
                0, 0,
                1, 0,
                1, 1,
                0, 1,
        };

        // Maps plus or minus the ratio into the matching middle part of the texture: ratio 0.5
        // gives 0.25 to 0.75, so the inner quad shows the same texels the ring's opening covers.
        float[] innertexpoints = {
                (1-innerWidthR)/2, (1-innerHeightR)/2,
                (1+innerWidthR)/2, (1-innerHeightR)/2,
                (1+innerWidthR)/2, (1+innerHeightR)/2,
                (1-innerWidthR)/2, (1+innerHeightR)/2,
        };
        // Joins outer then inner vertices into one 24-float, 8-vertex array so the ring faces can
        // index both sets.
        float[] opoints = new float[outerpoints.length + innerpoints.length];
        int i;
        for (i = 0; i < outerpoints.length; i++) {
            opoints[i] = outerpoints[i];
        }
        int ok = outerpoints.length;
        int ik = 0;
        for (i = 0; i < innerpoints.length; i++) {
            opoints[ok] = innerpoints[ik];
            ok++;
            ik++;
        }

        // Texture coordinates are joined in the same order, so each of the 8 vertices keeps its
        // own pair.
        float[] otexpoints = new float[outertexpoints.length + innertexpoints.length];
        for (i = 0; i < outertexpoints.length; i++) {
            otexpoints[i] = outertexpoints[i];
        }
        ok = outertexpoints.length;
        ik = 0;
        for (i = 0; i < innertexpoints.length; i++) {
            otexpoints[ok] = innertexpoints[ik];
            ok++;
            ik++;
        }

        // Eight triangles, two per side, bridge each outer edge to its inner edge (bottom 0-1 with
        // 4-5, right 1-2 with 5-6, top 2-3 with 6-7, left 3-0 with 7-4), leaving the middle open.
        short faces[] = {
                0, 1, 4, 1, 4, 5, 1, 2, 5, 2, 6, 5, 2, 3, 6, 3, 7, 6, 0, 7, 3, 0, 4, 7
        };
        // The inner mesh has only its own four vertices, so its indices start again at 0.
        short innerfaces[] = {
                0, 1, 2, 0, 2, 3
        };
        Float innerWidth = new Float(innerWidthR);
        Float innerHeight = new Float(innerHeightR);
        Float depth = new Float(mZ);

        // Each ratio is joined with the depth, formatted by StringUtil with factor length 2, so
        // O-shapes with equal ratios and depth share both meshes whatever their absolute sizes.
        String innerWidthString = StringUtil.floatToStringWithFactorLength(innerWidth, 2) + "_" +
                StringUtil.floatToStringWithFactorLength(depth, 2);
        String innerHeightString = StringUtil.floatToStringWithFactorLength(innerHeight, 2) + "_" +
                StringUtil.floatToStringWithFactorLength(depth, 2);
        String meshOuterName = "mesh.oshape.outer.normalize.texture"
            + innerWidthString + innerHeightString;
        String meshInnerName = "mesh.oshape.inner.normalize.texture"
            + innerWidthString + innerHeightString;

        // An inverted texture orientation gives different mesh data, so it needs its own cache
        // entry.
        if (isTexYInverse) {
            meshOuterName += "_TEXYINVERSE";
            meshInnerName += "_TEXYINVERSE";
        }

        // Each mesh is looked up and built and registered only when absent; Mesh.create gets no
        // color array here.
        Mesh newmesh = World.getInstance().getMeshManager().getMesh(meshOuterName);
        if (newmesh == null) {
            newmesh = new Mesh();
            newmesh.create(opoints, otexpoints, faces, null, isTexYInverse);
            World.getInstance().getMeshManager().addMesh(meshOuterName, newmesh);
        }
        Mesh meshInner = World.getInstance().getMeshManager().getMesh(meshInnerName);
        if (meshInner == null) {
            meshInner = new Mesh();
            meshInner.create(innerpoints, innertexpoints, innerfaces, null, isTexYInverse);
            World.getInstance().getMeshManager().addMesh(meshInnerName, meshInner);
        }
        // The children get the actual sizes with zero padding, so their constructors throw
        // RectException when the inner or outer size is not positive. Their shape comes from the
        // normalized meshes set next, not from these sizes.
        mInnerRectNode = new RectNode(this.getName(),
                mOShapeProperty.mInnerWidth, mOShapeProperty.mInnerHeight, mZ, 0, 0, 0, 0);
        mInnerRectNode.setMesh(meshInner);
        mOuterRectNode = new RectNode(this.getName(),
                mOShapeProperty.mOuterWidth, mOShapeProperty.mOuterHeight, mZ, 0, 0, 0, 0);
        mOuterRectNode.setMesh(newmesh);

        // Each child gets its own material instance from a separate createMaterial call.
        Material m = MaterialDef.createMaterial("SimpleTextureMaterial");
        addChild(mInnerRectNode);
        addChild(mOuterRectNode);

        mInnerRectNode.setMaterial(m);
        m = MaterialDef.createMaterial("SimpleTextureMaterial");
        mOuterRectNode.setMaterial(m);
        // Outer is blended, inner is not; both use depth test and polygon offset
        mOuterRectNode.getRenderState().setIsEnableBlend(true);
        mOuterRectNode.getRenderState().setIsEnableDepthTest(true);
        mOuterRectNode.getRenderState().setIsPolygonOffset(true);
        mOuterRectNode.getRenderState().setPolygonOffsetFactorUnits(-1.f, -2.f);

        mInnerRectNode.getRenderState().setIsEnableBlend(false);
        mInnerRectNode.getRenderState().setIsEnableDepthTest(true);
        mInnerRectNode.getRenderState().setIsPolygonOffset(true);
        mInnerRectNode.getRenderState().setPolygonOffsetFactorUnits(-1.f, -2.f);
    }

    /**
     * Gives this node the cached quad named meshPreName, plus _TEXYINVERSE when inverted. On a
     * miss it builds the quad with texture coordinates only if hasTexture is set, and with
     * per-vertex colors only if all four colors are non-null. On a hit, only the name is used.
     */
    private void createMesh(String meshPreName, boolean hasTexture, Vector4f c1, Vector4f c2, Vector4f c3, Vector4f c4, boolean isTexYInverse) {
        MeshManager manager = World.getInstance().getMeshManager();
        String meshName = meshPreName;
        if (isTexYInverse) {
            meshName = meshName + "_TEXYINVERSE";
        }
        Mesh mesh = manager.getMesh(meshName);
        if (mesh == null) {
            // Corners run counterclockwise from bottom-left, matching getLocalPoints and the two
            // triangles 0-1-2 and 0-2-3.
            float[] points = {
                    -1.f, -1.f, mZ,
                    1.f, -1.f, mZ,
                    1.f,  1.f, mZ,
                    -1.f,  1.f, mZ,
            };
            short faces[] = {
                    0, 1, 2, 0, 2, 3,
            };
            float texturePoints[] = null;
            if (hasTexture) {
                float[] tpoints = {
                        0, 0,
                        1, 0,
                        1, 1,
                        0, 1,
                };
                texturePoints = tpoints;
            }
            float colors[] = null;
            if (c1 != null && c2 != null && c3 != null && c4 != null) {
                // Four components per vertex, in corner order: c1 bottom-left, c2 bottom-right, c3
                // top-right, c4 top-left.
                float[] cpoints = {c1.x, c1.y, c1.z, c1.w,
                        c2.x, c2.y, c2.z, c2.w,
                        c3.x, c3.y, c3.z, c3.w,
                        c4.x, c4.y, c4.z, c4.w,
                };
                colors = cpoints;
            }
            mesh = new Mesh(meshName);
            mesh.create(points, texturePoints, faces, colors, isTexYInverse);
            manager.addMesh(meshName, mesh);
        }

        setMesh(mesh);
    }

    private void createNinePathMesh() {
        // create nine mesh
        float pa1[] = {
                mLeft,                 mBottom,                 mZ,
                mLeft + mLeftPadding,  mBottom,                 mZ,
                mLeft + mLeftPadding,  mBottom + mBottomPadding,mZ,
                mLeft,                 mBottom + mBottomPadding,mZ };

        float pa2[] = {
                mLeft + mLeftPadding,  mBottom,                   mZ,
                mLeft + mLeftPadding + getWidth() - mLeftPadding - mRightPadding,    mBottom,                   mZ,
                mLeft + mLeftPadding + getWidth() - mLeftPadding - mRightPadding,    mBottom + mBottomPadding,  mZ,
                mLeft + mLeftPadding,  mBottom + mBottomPadding,  mZ };

        float pa3[] = {
                mRight - mRightPadding,mBottom,                   mZ,
                mRight,                mBottom,                   mZ,
                mRight,                mBottom + mBottomPadding,  mZ,
                mRight - mRightPadding,mBottom + mBottomPadding,  mZ };

        float pa4[] = {
                mRight - mRightPadding,mBottom + mBottomPadding,  mZ,
                mRight,                mBottom + mBottomPadding,  mZ,
                mRight,                mBottom + mBottomPadding + getHeight() - mTopPadding - mBottomPadding,  mZ,
                mRight - mRightPadding,mBottom + mBottomPadding + getHeight() - mTopPadding - mBottomPadding,  mZ };

        float pa5[] = {
                mRight - mRightPadding,mTop - mTopPadding,        mZ,
                mRight,                mTop - mTopPadding,        mZ,
                mRight,                mTop,                      mZ,
                mRight - mRightPadding,mTop,                      mZ };

        float pa6[] = {
                mLeft + mLeftPadding,  mTop - mTopPadding,        mZ,
                mRight - mRightPadding,mTop - mTopPadding,        mZ,
                mRight - mRightPadding,mTop,                      mZ,
                mLeft + mLeftPadding,  mTop,                      mZ };

        float pa7[] = {
                mLeft,                 mTop - mTopPadding,        mZ,
                mLeft + mLeftPadding,  mTop - mTopPadding,        mZ,
                mLeft + mLeftPadding,  mTop,                      mZ,
                mLeft,                 mTop,                      mZ };

        float pa8[] = {
                mLeft,                 mBottom + mBottomPadding,                          mZ,
                mLeft + mLeftPadding,  mBottom + mBottomPadding,                          mZ,
                mLeft + mLeftPadding,  mBottom + mBottomPadding + getHeight() - mTopPadding - mBottomPadding,mZ,
                mLeft,                 mBottom + mBottomPadding + getHeight() - mTopPadding - mBottomPadding,mZ,
        };

        float pa9[] = {
                mLeft + mLeftPadding,                          mBottom + mBottomPadding,  mZ,
                mLeft + mLeftPadding + getWidth() - mLeftPadding - mRightPadding,        mBottom + mBottomPadding,  mZ,
                mLeft + mLeftPadding + getWidth() - mLeftPadding - mRightPadding,        mBottom + mBottomPadding + getHeight() - mTopPadding - mBottomPadding,mZ,
                mLeft + mLeftPadding, mBottom + mBottomPadding + getHeight() - mTopPadding - mBottomPadding,mZ,
        };

        float width = getWidth();
        float height = getHeight();
        float tex1[] = {
                0,                    0,
                mLeftPadding/width,   0,
                mLeftPadding/width,   mBottomPadding/height,
                0,                    mBottomPadding/height,
        };
        float tex2[] = {
                mLeftPadding/width,   0,
                (mLeftPadding + getWidth() - mLeftPadding - mRightPadding)/width,   0,
                (mLeftPadding + getWidth() - mLeftPadding - mRightPadding)/width,   mBottomPadding/height,
                mLeftPadding/width,               mBottomPadding/height,
        };
        float tex3[] = {
                (mLeftPadding + getWidth() - mLeftPadding - mRightPadding)/width,   0,
                1,                 0,
                1,                 mBottomPadding/height,
                (mLeftPadding + getWidth() - mLeftPadding - mRightPadding)/width,   mBottomPadding/height,
        };
        float tex4[] = {
                (mLeftPadding + getWidth() - mLeftPadding - mRightPadding)/width,    mBottomPadding/height,
                1,                 mBottomPadding/height,
                1,                 (mBottomPadding + getHeight() - mTopPadding - mBottomPadding)/height,
                (mLeftPadding + getWidth() - mLeftPadding - mRightPadding)/width,   (mBottomPadding + getHeight() - mTopPadding - mBottomPadding)/height,
        };
        float tex5[] = {
                (mLeftPadding + getWidth() - mLeftPadding - mRightPadding)/width,       (mBottomPadding + getHeight() - mTopPadding - mBottomPadding)/height,
                1,                 (mBottomPadding + getHeight() - mTopPadding - mBottomPadding)/height,
                1,                 1,
                (mLeftPadding + getWidth() - mLeftPadding - mRightPadding)/width,                 1,
        };
        float tex6[] = {
                mLeftPadding/width,       (mBottomPadding + getHeight() - mTopPadding - mBottomPadding)/height,
                (mLeftPadding + getWidth() - mLeftPadding - mRightPadding)/width,        (mBottomPadding + getHeight() - mTopPadding - mBottomPadding)/height,
                (mLeftPadding + getWidth() - mLeftPadding - mRightPadding)/width,        1,
                mLeftPadding/width,                1,
        };
        float tex7[] = {
                0,                (mBottomPadding + getHeight() - mTopPadding - mBottomPadding)/height,
                mLeftPadding/width,               (mBottomPadding + getHeight() - mTopPadding - mBottomPadding)/height,
                mLeftPadding/width,               1,
                0,                1,
        };
        float tex8[] = {
                0,                    mBottomPadding/height,
                mLeftPadding/width,   mBottomPadding/height,
                mLeftPadding/width,   (mBottomPadding + getHeight() - mTopPadding - mBottomPadding)/height,
                0,                 (mBottomPadding + getHeight() - mTopPadding - mBottomPadding)/height,
        };
        float tex9[] = {
                mLeftPadding/width,                  mBottomPadding/height,
                (mLeftPadding + getWidth() - mLeftPadding - mRightPadding)/width,             mBottomPadding/height,
                (mLeftPadding + getWidth() - mLeftPadding - mRightPadding)/width,             (mBottomPadding + getHeight() - mTopPadding - mBottomPadding)/height,
                mLeftPadding/width,                (mBottomPadding + getHeight() - mTopPadding - mBottomPadding)/height,
        };


        float[][] pa = {pa1, pa2, pa3, pa4, pa5, pa6, pa7, pa8, pa9};
        float[][] te = {tex1, tex2, tex3, tex4, tex5, tex6, tex7, tex8, tex9};
    }

    /**
     * Rejects a non-positive width or height, or any negative padding, by logging the values and
     * throwing RectException. Otherwise it stores edges centered on the origin, plus the depth and
     * paddings.
     */
    private void setDimension(float width, float height, float z, float leftPadding,
            float rightPadding, float topPadding, float bottomPadding) {
        if (width <= 0 || height <= 0 || leftPadding < 0 || rightPadding < 0 || topPadding < 0 || bottomPadding < 0) {
            log.error("DEBUG", "width [" + width + "], height [" + height + "], leftPadding [" + leftPadding +
                    "], rightPadding [" + rightPadding +"], topPadding [" + topPadding +"], bottomPadding [" + bottomPadding + "]");
            throw new RectException("create rect error: padding <= 0");
        }
        mLeft = -width/2;
        mBottom = -height/2;
        mTop = height/2;
        mRight = width/2;
        mZ = z;
        mLeftPadding = leftPadding;
        mRightPadding = rightPadding;
        mTopPadding = topPadding;
        mBottomPadding = bottomPadding;
    }

    /**
     * After setDimension, paddings that sum to the full size or more are rejected: width 10 with
     * left and right padding of 5 each throws. With the zero paddings every factory passes, these
     * checks cannot fail once setDimension has accepted the size.
     */
    protected RectNode(String name, float width, float height, float z, float leftPadding,
            float rightPadding, float topPadding, float bottomPadding) {
        super(name);
        setDimension(width, height, z, leftPadding, rightPadding, topPadding, bottomPadding);

        if (mLeftPadding + mRightPadding >= width) {
            throw new RectException("create rect error: left and right padding exeed width");
        }

        if (mTopPadding + mBottomPadding >= height) {
            throw new RectException("create rect error: top and bottom padding exceed height");
        }
    }

    // Create O Shape
    protected RectNode(String name, float innerWidth, float innerHeight, float outerWidth, float outerHeight, float z) {
        super(name);
        mOShapeProperty = new OShapeProperty();
        mOShapeProperty.mInnerWidth = innerWidth;
        mOShapeProperty.mInnerHeight = innerHeight;
        mOShapeProperty.mOuterWidth = outerWidth;
        mOShapeProperty.mOuterHeight = outerHeight;
        // The ratios are computed before setDimension validates, so a zero outer size gives an
        // infinite or NaN ratio here, but setDimension then throws. The inner size is checked only
        // when createOShape builds the children.
        mOShapeProperty.mInnerWidthRatio = innerWidth / outerWidth;
        mOShapeProperty.mInnerHeightRatio = innerHeight / outerHeight;
        setDimension(outerWidth, outerHeight, z, 0, 0, 0, 0);
    }

    /**
     * Set Inner rect Visibility
     * @param b whether show inner rect
     */
    public void setShowInnerRect(boolean b) {
        // Does nothing on non-O-shape nodes. The flag reaches the inner child on the next draw.
        if (mOShapeProperty != null) {
            mOShapeProperty.mIsShowInnerRect = b;
        }
    }

    /**
     * Returns a new array of the four local corners, counterclockwise from bottom-left in the
     * quad's vertex order; callers may overwrite it, as getWorldPoints does.
     */
    public Vector3f[] getLocalPoints() {
        Vector3f[] ret = new Vector3f[4];
        ret[0] = new Vector3f(mLeft, mBottom, mZ);
        ret[1] = new Vector3f(mRight, mBottom, mZ);
        ret[2] = new Vector3f(mRight, mTop, mZ);
        ret[3] = new Vector3f(mLeft, mTop, mZ);
        return ret;
    }

    @Override
    public void setImageName(String imageName) {
        super.setImageName(imageName);
        // For an O-shape node the image also goes to both children, which must already exist, so
        // this call must come after createOShape.
        if (mOShapeProperty != null) {
            mInnerRectNode.setImageName(imageName);
            mOuterRectNode.setImageName(imageName);
        }
    }

    /**
     * Transforms each local corner by the current world matrix, replacing the entries of the fresh
     * array from getLocalPoints.
     */
    public Vector3f[] getWorldPoints() {
        Matrix4f worldM = getWorldMatrix();
        Vector3f[] points = getLocalPoints();
        for (int i = 0; i < points.length; i++) {
            Vector3f p = points[i];
            Vector3f np = worldM.mult(p);
            points[i] = np;
        }
        return points;
    }

    /**
     * Replaces the first texture-coordinate array on a clone of the current mesh, not on the mesh
     * from the manager, which other nodes with the same mesh name get as well. Does nothing when
     * no mesh is set.
     */
    public void setDiffuseUV(float [] uv) {
        Mesh mesh = this.getMesh();
        if (mesh != null) {
            Mesh newMesh = mesh.clone();
            newMesh.setTexVertexArray(0, uv);
            this.setMesh(newMesh);
        }
    }

    /**
     * Derived from the stored edges, so for a text rect it still equals the text width after the
     * edges are moved to start at zero.
     */
    public float getWidth() {
        return mRight - mLeft;
    }

    public float getHeight() {
        return mTop - mBottom;
    }

    /**
     * Same as setDiffuseUV, except the clone is also flagged as not held in the mesh manager.
     */
    public void setUV(float [] uvArray) {
        Mesh mesh = this.getMesh();
        if (mesh != null) {
            Mesh newMesh = mesh.clone();
            newMesh.setTexVertexArray(0, uvArray);
            newMesh.setIsInMeshManager(false);
            this.setMesh(newMesh);
        }
    }

    /**
     * Returns the shared screen-aligned quad at depth 0 with texture coordinates and no colors,
     * building and registering it under a fixed name on first use. It is never inverted, so no
     * suffix is added.
     */
    public static Mesh getScreenAlignMesh() {
        String meshName = "mesh.rect.normalize.texture_0";
        MeshManager manager = World.getInstance().getMeshManager();
        Mesh mesh = manager.getMesh(meshName);
        if (mesh == null) {
            float[] points = {
                    -1.f, -1.f, 0.f,
                    1.f, -1.f, 0.f,
                    1.f,  1.f, 0.f,
                    -1.f,  1.f, 0.f,
            };
            short faces[] = {
                    0, 1, 2, 0, 2, 3,
            };
            float texturePoints[] = null;
            {
                float[] tpoints = {
                        0, 0,
                        1, 0,
                        1, 1,
                        0, 1,
                };
                texturePoints = tpoints;
            }
            float colors[] = null;
            mesh = new Mesh(meshName);
            mesh.create(points, texturePoints, faces, colors, false);
            manager.addMesh(meshName, mesh);
        }
        return mesh;

    }

    /**
     * Every rect at the same depth and inversion shares the mesh, and the node's scale supplies
     * the size: width 300 and height 200 give a scale of 150 by 100, which stretches the unit quad
     * to plus or minus 150 by plus or minus 100. updateGeometricState runs after setScale so the
     * new scale is taken in.
     */
    public static RectNode createSimpleTextureRect(String name, float width, float height, float z,
            boolean isTexYInverse) {
        RectNode rect = new RectNode(name, width, height, z, 0, 0, 0, 0);
        Float depth = new Float(z);
        String meshName = "mesh.rect.normalize.texture_" + StringUtil.floatToStringWithFactorLength(depth, 2);
        rect.createMesh(meshName, true, null, null, null, null, isTexYInverse);
        Material m = MaterialDef.createMaterial("SimpleTextureMaterial");
        rect.setMaterial(m);
        rect.setIsEnableBlend(false);
        rect.setIsEnableDepthTest(true);
        rect.getRenderState().setIsUseVBO(true);
        rect.setScale(width/2.f, height/2.f, 1);
        rect.updateGeometricState();
        return rect;
    }

    /**
     * Appends the node name to the mesh name so rects with different names get separate meshes;
     * two rects with the same name and depth still share one.
     */
    public static RectNode createSimpleTextureRectWithOwnMesh(String name, float width, float height, float z,
            boolean isTexYInverse) {
        RectNode rect = new RectNode(name, width, height, z, 0, 0, 0, 0);
        Float depth = new Float(z);
        String meshName = "mesh.rect.normalize.texture_" + StringUtil.floatToStringWithFactorLength(depth, 2);
        rect.createMesh(meshName + name, true, null, null, null, null, isTexYInverse);
        Material m = MaterialDef.createMaterial("SimpleTextureMaterial");
        rect.setMaterial(m);
        rect.setIsEnableBlend(false);
        rect.setIsEnableDepthTest(true);
        rect.getRenderState().setIsUseVBO(true);
        rect.setScale(width/2.f, height/2.f, 1);
        rect.updateGeometricState();
        return rect;
    }


    /**
     * Builds a textured quad that also carries the four corner colors, drawn with
     * VertexColorTextureMaterial.
     */
    public static RectNode createSimpleTextureRect(String name, float width, float height, float z,
            boolean isTexYInverse, Vector4f c1, Vector4f c2, Vector4f c3, Vector4f c4) {
        RectNode rect = new RectNode(name, width, height, z, 0, 0, 0, 0);
        Float depth = new Float(z);
        String meshName = "mesh.rect.normalize.texture.color_" + StringUtil.floatToStringWithFactorLength(depth, 2);
        rect.createMesh(meshName, true, c1, c2, c3, c4, isTexYInverse);
        Material m = MaterialDef.createMaterial("VertexColorTextureMaterial");
        rect.setMaterial(m);
        rect.setIsEnableBlend(false);
        rect.setIsEnableDepthTest(true);
        rect.getRenderState().setIsUseVBO(true);
        rect.setScale(width/2.f, height/2.f, 1);
        rect.updateGeometricState();
        return rect;

    }

    /**
     * Leaves the material and the blend and depth flags to the caller; it still sets the scale and
     * VBO use.
     */
    public static RectNode createSimpleTextureRectWithoutMaterial(String name, float width, float height, float z,
            boolean isTexYInverse) {
        RectNode rect = new RectNode(name, width, height, z, 0, 0, 0, 0);
        Float depth = new Float(z);
        String meshName = "mesh.rect.normalize.texture_" + StringUtil.floatToStringWithFactorLength(depth, 2);
        rect.createMesh(meshName, true, null, null, null, null, isTexYInverse);
        rect.setScale(width/2.f, height/2.f, 1);
        rect.getRenderState().setIsUseVBO(true);
        rect.updateGeometricState();
        return rect;
    }

    /**
     * The four colors are baked into the mesh, so their values form part of the cache key;
     * otherwise two color rects at one depth would share one set of colors. No texture coordinates
     * are built.
     */
    public static RectNode createColorRect(String name, float width, float height, float z,
            Vector4f c1, Vector4f c2, Vector4f c3, Vector4f c4) {
        RectNode rect = new RectNode(name, width, height, z, 0, 0, 0, 0);
        Float depth = new Float(z);
        String meshName = "mesh.rect.normalize.color_" + StringUtil.floatToStringWithFactorLength(depth, 2)
                + "_" + colorKey(c1) + "_" + colorKey(c2) + "_" + colorKey(c3) + "_" + colorKey(c4);
        rect.createMesh(meshName, false, c1, c2, c3, c4, false);
        Material m = MaterialDef.createMaterial("SimpleColorMaterial");
        rect.setMaterial(m);
        rect.setIsEnableBlend(false);
        rect.setIsEnableDepthTest(true);
        rect.setScale(width/2.f, height/2.f, 1);
        rect.updateGeometricState();
        return rect;
    }

    /**
     * Writes one color for the key, or "null" for a missing vector; (1, 0, 0, 1) gives
     * 1.0,0.0,0.0,1.0 by Java float-to-string.
     */
    private static String colorKey(Vector4f c) {
        return c == null ? "null" : c.x + "," + c.y + "," + c.z + "," + c.w;
    }

    /**
     * The mesh has neither texture coordinates nor colors, so one mesh per depth serves every
     * color. The color is set on the node instead, and c1 must be non-null.
     */
    public static RectNode createGlobalColorRect(String name, float width, float height, float z,
            Vector4f c1) {
        RectNode rect = new RectNode(name, width, height, z, 0, 0, 0, 0);
        Float depth = new Float(z);
        String meshName = "mesh.normalize.globalcolor_" + StringUtil.floatToStringWithFactorLength(depth, 2);
        rect.createMesh(meshName, false, null, null, null, null, false);
        Material m = MaterialDef.createMaterial("GlobalColorMaterial");
        rect.setMaterial(m);
        rect.setColor(c1.x, c1.y, c1.z, c1.w);
        rect.setIsEnableBlend(false);
        rect.setIsEnableDepthTest(true);
        rect.setScale(width/2.f, height/2.f, 1);
        rect.updateGeometricState();
        return rect;
    }

    /**
     * Sizes the rect to the text. Paint reports ascent as negative, so it is negated; sizes are
     * rounded up and the width gets 2 more, then both are clamped. For example, measureText 97.3
     * gives 98 + 2 = 100, cut to 80 when maxWidth is 80. A clamped size of zero or less makes the
     * constructor throw.
     */
    public static RectNode createTextRect(String name, String text, float z, Paint textPaint,
            boolean isTexYInverse, int maxWidth, int maxHeight) {
        int ascent = (int) Math.ceil(-textPaint.ascent());
        int descent = (int) Math.ceil(textPaint.descent());

        int twidth = (int) (Math.ceil(textPaint.measureText(text)) + 2);
        int theight = ascent + descent;
        twidth = Math.min(maxWidth, twidth);
        theight = (theight > maxHeight) ? maxHeight : theight;
        RectNode rect = new RectNode(name, twidth, theight, z, 0, 0, 0, 0);
        Float depth = new Float(z);
        String meshName = "mesh.rect.normalize.texture_" + StringUtil.floatToStringWithFactorLength(depth, 2);
        rect.createMesh(meshName, true, null, null, null, null, isTexYInverse);
        // Any texture already stored under this text's name is deleted before the name is given to
        // the node.
        String texName = Texture.createTextTextureName(text);
        World.getInstance().getTextureManager().deleteTexture(texName);
        rect.setImageName(texName);
        // The material's parameters 4, 2 and 3 get the paint and the clamped width and height.
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        m.setParam(4, textPaint);
        m.setParam(2, new Integer(twidth));
        m.setParam(3, new Integer(theight));
        rect.setMaterial(m);
        rect.setIsEnableBlend(true);
        rect.setIsEnableDepthTest(true);
        rect.getRenderState().setIsUseVBO(true);
        rect.setScale(twidth/2.f, theight/2.f, 1.f);
        // After scaling, the edges are moved to span 0 to twidth and 0 to theight, so
        // getLocalPoints starts at the origin while getWidth and getHeight still return twidth and
        // theight.
        rect.mLeft = 0;
        rect.mRight = twidth;
        rect.mTop = theight;
        rect.mBottom = 0;
        rect.updateGeometricState();
        return rect;
    }

    /**
     * Order matters: the O-shape constructor sets mOShapeProperty, createOShape needs it to build
     * the children, and scaling by half the outer size turns the children's normalized meshes into
     * actual sizes. The parent gets no mesh of its own here.
     */
    public static RectNode createOShapeSimpleTextureRect(String name, float innerWidth, float innerHeight,
            float outerWidth, float outerHeight,
            float z,
            boolean isTexYInverse) {
        RectNode rect = new RectNode(name, innerWidth, innerHeight, outerWidth, outerHeight, z);
        rect.createOShape(isTexYInverse);
        rect.setScale(outerWidth/2.f, outerHeight/2.f, 1);
        rect.updateGeometricState();
        return rect;
    }

    @Override
    public void draw(Camera cam) {
        // The flag is pushed to the inner child on every draw, before super.draw; this needs
        // createOShape to have run.
        if (mOShapeProperty != null) {
            if (!mOShapeProperty.mIsShowInnerRect) {
                mInnerRectNode.setVisibility(false);
            } else {
                mInnerRectNode.setVisibility(true);
            }
        }
        super.draw(cam);
    }


    @Override
    public void getSize(Vector3f output) {
        // The mesh spans [-1, 1], so the size is twice the world scale
        TempVars vars = TempVars.get();
        // TempVars buffers are borrowed and must be released after use. The native call writes the
        // x, y and z world scale into fDdU, so a scale of 150 gives a size of 300.
        nGetWorldScale(mSceneNodeTransformNative, vars.fDdU);
        output.set(vars.fDdU[0] * 2, vars.fDdU[1]*2, vars.fDdU[2]*2);
        vars.release();
    }

    /**
     * Holds the O-shape sizes and the inner-rect flag, read by createOShape and draw.
     */
    private static final class OShapeProperty {
        public float mInnerWidth; // Actual width
        public float mInnerHeight; // Actual height
        public float mOuterWidth; // Actual width
        public float mOuterHeight; // Actual height
        public float mInnerWidthRatio; // Inner Width / Outer width
        public float mInnerHeightRatio; // Inner Height / Outer height
        /**
         * Defaults to false, so the inner child is hidden on the first draw unless
         * setShowInnerRect(true) is called.
         */
        public boolean mIsShowInnerRect;
    }

    /**
     * Same validation as the plain padding constructor, but passes drawMultiTimes to the
     * superclass.
     */
    protected RectNode(String name, float width, float height, float z, float leftPadding,
            float rightPadding, float topPadding, float bottomPadding, int drawMultiTimes) {
        super(name, drawMultiTimes);
        setDimension(width, height, z, leftPadding, rightPadding, topPadding, bottomPadding);

        if (mLeftPadding + mRightPadding >= width) {
            throw new RectException("create rect error: left and right padding exeed width");
        }

        if (mTopPadding + mBottomPadding >= height) {
            throw new RectException("create rect error: top and bottom padding exceed height");
        }
    }

    /**
     * Same setup and mesh names as createSimpleTextureRect, but through the constructor that
     * forwards drawMultiTimes.
     */
    public static RectNode createSimpleTextureDrawMultiTimesRect(String name, float width,
            float height, float z, boolean isTexYInverse, int drawMultiTimes) {
        RectNode rect = new RectNode(name, width, height, z, 0, 0, 0, 0, drawMultiTimes);
        Float depth = new Float(z);
        String meshName = "mesh.rect.normalize.texture_" + StringUtil.floatToStringWithFactorLength(depth, 2);
        rect.createMesh(meshName, true, null, null, null, null, isTexYInverse);
        Material m = MaterialDef.createMaterial("SimpleTextureMaterial");
        rect.setMaterial(m);
        rect.setIsEnableBlend(false);
        rect.setIsEnableDepthTest(true);
        rect.getRenderState().setIsUseVBO(true);
        rect.setScale(width/2.f, height/2.f, 1);
        rect.updateGeometricState();
        return rect;
    }

    /**
     * Draw-multi-times form of createSimpleTextureRectWithOwnMesh: the node name in the mesh name
     * keeps differently named rects on separate meshes.
     */
    public static RectNode createSimpleTextureDrawMultiTimesRectWithOwnMesh(String name, float width,
            float height, float z,
            boolean isTexYInverse,
            int drawMultiTimes) {
        RectNode rect = new RectNode(name, width, height, z, 0, 0, 0, 0, drawMultiTimes);
        Float depth = new Float(z);
        String meshName = "mesh.rect.normalize.texture_" + StringUtil.floatToStringWithFactorLength(depth, 2);
        rect.createMesh(meshName + name, true, null, null, null, null, isTexYInverse);
        Material m = MaterialDef.createMaterial("SimpleTextureMaterial");
        rect.setMaterial(m);
        rect.setIsEnableBlend(false);
        rect.setIsEnableDepthTest(true);
        rect.getRenderState().setIsUseVBO(true);
        rect.setScale(width/2.f, height/2.f, 1);
        rect.updateGeometricState();
        return rect;
    }

    /**
     * Unchecked, so the constructors and factories can throw it for invalid sizes without
     * declaring it.
     */
    public  static class RectException extends RuntimeException {
        public RectException(String msg) {
            super(msg);
        }
    }
}
