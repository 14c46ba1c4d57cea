/*
 * Builds a louver shadow mesh. A slat with an equilateral triangular cross-section is sampled at
 * several rotation angles; each pose is projected from the point (0, offsetY, mainCameraZ) onto
 * the z = 0 plane, and every outline is placed in one mesh. createDU makes horizontal slats with
 * cross-section side h, and createRL makes vertical slats with side w. Each create method calls
 * its createMesh method, which gets six outline points per angle from its getPoints method; that
 * method projects triangle corners with getPoint and orders them with the min/max helpers.
 */
package com.mitara.launcher.animations;

import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.data.Constants;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.util.TempVars;

public class PageScrollShadowLouver extends SceneNode {

    /**
     * One entry per draw, read and written by draw index; the shown create methods allocate a
     * single entry.
     */
    private int[] mDrawAnimIndex;
    /**
     * Per-draw offsets, stored already multiplied by mScale.
     */
    private Vector3f[] mPosOffsetList;
    private int mDrawTimes;
    /**
     * Depth-compensation factor (mainCameraZ + depth) / mainCameraZ, the same factor the mesh
     * vertices are scaled by.
     */
    private float mScale;

    /**
     * Both arrays have drawTimes entries, so any index passed to the accessors must lie in [0,
     * drawTimes); createDU and createRL pass 1, which leaves index 0 as the only valid one.
     */
    public PageScrollShadowLouver(String name, int drawTimes, float scale) {
        super(name);
        mPosOffsetList = new Vector3f[drawTimes];
        mDrawAnimIndex = new int[drawTimes];
        mDrawTimes = drawTimes;
        mScale = scale;
    }

    public int getDrawTimes() {
        return mDrawTimes;
    }

    public void setDrawAnimIndex(int index, int animIndex) {
        mDrawAnimIndex[index] = animIndex;
    }

    public int getDrawAnimIndex(int index) {
        return mDrawAnimIndex[index];
    }

    public Vector3f getDrawPositionOffset(int index) {
        return mPosOffsetList[index];
    }

    public void setDrawPositionOffset(int index, Vector3f posOffset) {
        // Scaling by mScale makes an offset given at z = 0 move the pushed-back mesh by the
        // matching apparent distance.
        mPosOffsetList[index] = posOffset.mult(mScale);
    }

    public static PageScrollShadowLouver createDU(String name, float w, float h, float localX, float localY, int sampleCount, float offsetY) {
        // With mainCameraZ 1000 and h 100, for example, the factor is 1.1; createMeshDU recomputes
        // it from the same inputs, so the node and the mesh agree.
        float scale = (Constants.mainCameraZ + h)/ Constants.mainCameraZ;
        PageScrollShadowLouver pageScrollShadow = new PageScrollShadowLouver(name, 1, scale);

        // Mesh
        Mesh mesh = createMeshDU(w, h, localX, localY, sampleCount, offsetY);
        pageScrollShadow.setMesh(mesh);

        // Material
        Material m = MaterialDef.createMaterial("DrawMultiTimesMaterial");
        pageScrollShadow.setMaterial(m);

        pageScrollShadow.setRenderQueue(1);
        pageScrollShadow.getRenderState().setIsEnableDepthTest(true);
        pageScrollShadow.getRenderState().setDepthTestFunc(3);
        pageScrollShadow.getRenderState().setIsUseVBO(true);
        pageScrollShadow.getRenderState().setIsEnableBlend(true);
        pageScrollShadow.getRenderState().setIsCullFaceEnable(true);
        pageScrollShadow.setLayer(2);
        pageScrollShadow.setImageName(ResourceValue.path("page_scroll_louver_h.png"));
        return pageScrollShadow;
    }

    private static Mesh createMeshDU(float w, float h, float localX, float localY, int sampleCount, float offsetY) {
        // Vertices are placed at z = -h, scaled by scale, with y shifted by offsetYscale. Seen
        // from (0, offsetY, mainCameraZ), each one lines up with its unscaled point on z = 0,
        // because (y·scale + (1 − scale)·offsetY − offsetY) / (mainCameraZ + h) equals (y −
        // offsetY) / mainCameraZ. Example with mainCameraZ 1000, h 100, offsetY 0: x 50 becomes 55
        // at z -100, and 55/1100 = 50/1000.
        float scale = (Constants.mainCameraZ + h)/ Constants.mainCameraZ;
        float offsetYscale = (1 - scale) * offsetY;
        float sX = h * 0.18f;
        float sY = h * 0.18f;
        // Each sample becomes six vertices and four triangles, and samples share no vertices.
        // Indices reach 6 × sampleCount − 1 and must fit in a short, so sampleCount can be at most
        // 5461.
        int rectNum = sampleCount;
        float[] points = new float[rectNum * 6 * 3];
        float[] texPoints = new float[rectNum * 6 * 2];
        short[] faces = new short[rectNum * 4 * 3];

        for (int i = 0; i < rectNum; i++) {
            // Angles cover [0, 2π/3). Turning the triangle by 2π/3 maps it onto itself, so this
            // range holds every distinct pose; with sampleCount 3 the angles are 0, 2π/9 and 4π/9.
            float angle = (float) (2 * Math.PI * i / (sampleCount * 3));
            Vector3f[] ps = getPointsDU(w, h, angle, localX, localY, offsetY);
            int index = i * 6 * 3;
            // Left points p0, p1, p2 move left by sX, p0 moves down and p2 up by sY, and p1 keeps
            // its y; the right points mirror this with +sX.
            points[index + 0] = (ps[0].x - sX) * scale;
            points[index + 1] = (ps[0].y - sY) * scale + offsetYscale;
            points[index + 2] = -h;

            points[index + 3] = (ps[1].x - sX) * scale;
            points[index + 4] = (ps[1].y) * scale + offsetYscale;
            points[index + 5] = -h;

            points[index + 6] = (ps[2].x - sX) * scale;
            points[index + 7] = (ps[2].y + sY) * scale + offsetYscale;
            points[index + 8] = -h;

            points[index + 9] = (ps[3].x + sX) * scale;
            points[index + 10] = (ps[3].y - sY) * scale + offsetYscale;
            points[index + 11] = -h;

            points[index + 12] = (ps[4].x + sX) * scale;
            points[index + 13] = (ps[4].y) * scale + offsetYscale;
            points[index + 14] = -h;

            points[index + 15] = (ps[5].x + sX) * scale;
            points[index + 16] = (ps[5].y + sY) * scale + offsetYscale;
            points[index + 17] = -h;

            index = i * 6 * 2;
            // v is p1's height within the padded left strip, which runs from p0.y − sY to p2.y +
            // sY. The texture row at v therefore lands on the bend of the outline, and the right
            // edge reuses it. Example: p0.y 0, p1.y 30, p2.y 100, sY 18 gives v = 48/136 ≈ 0.35.
            float v = (ps[1].y - ps[0].y + sY) / (ps[2].y - ps[0].y + 2 * sY);
            texPoints[index + 0] = 0;
            texPoints[index + 1] = 0;

            texPoints[index + 2] = 0;
            texPoints[index + 3] = v;

            texPoints[index + 4] = 0;
            texPoints[index + 5] = 1;

            texPoints[index + 6] = 1;
            texPoints[index + 7] = 0;

            texPoints[index + 8] = 1;
            texPoints[index + 9] = v;

            texPoints[index + 10] = 1;
            texPoints[index + 11] = 1;

            index = i * 4 * 3;
            int m = i * 6;
            // Vertices m..m+5 are p0..p5. Triangles (0,3,4) and (4,1,0) fill the lower band
            // between the two edges, and (1,4,5) and (5,2,1) fill the upper band.
            faces[index + 0] = (short) (m + 0); faces[index + 1] = (short) (m + 3); faces[index + 2] = (short) (m + 4);
            faces[index + 3] = (short) (m + 4); faces[index + 4] = (short) (m + 1); faces[index + 5] = (short) (m + 0);
            faces[index + 6] = (short) (m + 1); faces[index + 7] = (short) (m + 4); faces[index + 8] = (short) (m + 5);
            faces[index + 9] = (short) (m + 5); faces[index + 10] = (short) (m + 2); faces[index + 11] = (short) (m + 1);
        }

        Mesh mesh = new Mesh();
        mesh.create(points, texPoints, faces, null, true);
        return mesh;
    }

    private static Vector3f[] getPointsDU(float w, float h, float angle, float localX, float localY, float offsetY) {
        // center axis in origin is (localX, localY, 0)
        float r = (float) (0.5f * h / Math.cos(Math.PI / 6)); // 正六边形的边长等于外接圆的半径
        // r is h/√3, so the triangle's side is h, and c equals r/2, which centres the triangle at
        // z = −r/2. At angle 0 two corners sit on z = 0 and the third sits at z = −1.5 r.
        float c = (float) (h * Math.tan(Math.PI / 6) / 2);

        // left
        float newAngle = (float) (Math.PI - angle);
        float xa0 = -w / 2 + localX;
        float ya0 = (float) (r * Math.sin(newAngle)) + localY + offsetY;
        float za0 = (float) (r * Math.cos(newAngle) - c);

        newAngle = (float) (Math.PI / 3 - angle);
        float xa1 = -w / 2 + localX;
        float ya1 = (float) (r * Math.sin(newAngle)) + localY + offsetY;
        float za1 = (float) (r * Math.cos(newAngle) - c);

        newAngle = (float) (-Math.PI / 3 - angle);
        float xa2 = -w / 2 + localX;
        float ya2 = (float) (r * Math.sin(newAngle)) + localY + offsetY;
        float za2 = (float) (r * Math.cos(newAngle) - c);

        // The same rotated triangle is placed at both ends, x = localX ± w/2, and each corner is
        // projected with getPoint. Indices 0–2 hold the left end ordered by rising y, and indices
        // 3–5 hold the right end.
        Vector3f[] result = new Vector3f[3 * 2];
        Vector3f pa0 = getPoint(new Vector3f(xa0, ya0, za0), offsetY);
        Vector3f pa1 = getPoint(new Vector3f(xa1, ya1, za1), offsetY);
        Vector3f pa2 = getPoint(new Vector3f(xa2, ya2, za2), offsetY);
        result[0] /* i.e. p0 */ = minY(pa0, pa1, pa2);
        result[2] /* i.e. p2 */ = maxY(pa0, pa1, pa2);

        // The middle point is found by identity as the corner that is neither the returned lowest
        // nor the returned highest.
        if (pa0 != result[0] && pa0 != result[2]) {
            result[1] /* i.e. p1 */ = pa0;
        } else if (pa1 != result[0] && pa1 != result[2]) {
            result[1] /* i.e. p1 */ = pa1;
        } else {
            result[1] /* i.e. p1 */ = pa2;
        }

        // p is the middle point's height fraction between the lowest and highest points, and x is
        // where the straight edge between them lies at that height. Pulling p1 left onto that edge
        // means the left outline is either straight or bulges outward. If all three y values are
        // equal, p is NaN, the comparison is false and nothing is clamped.
        float p = (result[1].y - result[0].y) / (result[2].y - result[0].y);
        float x = result[0].x + (result[2].x - result[0].x) * p;
        if (result[1].x > x) {
            result[1].x = x;
        }

        // right
        newAngle = (float) (Math.PI - angle);
        float xb0 = w / 2 + localX;
        float yb0 = (float) (r * Math.sin(newAngle)) + localY + offsetY;
        float zb0 = (float) (r * Math.cos(newAngle) - c);

        newAngle = (float) (Math.PI / 3 - angle);
        float xb1 = w / 2 + localX;
        float yb1 = (float) (r * Math.sin(newAngle)) + localY + offsetY;
        float zb1 = (float) (r * Math.cos(newAngle) - c);

        newAngle = (float) (-Math.PI / 3 - angle);
        float xb2 = w / 2 + localX;
        float yb2 = (float) (r * Math.sin(newAngle)) + localY + offsetY;
        float zb2 = (float) (r * Math.cos(newAngle) - c);

        Vector3f pb0 = getPoint(new Vector3f(xb0, yb0, zb0), offsetY);
        Vector3f pb1 = getPoint(new Vector3f(xb1, yb1, zb1), offsetY);
        Vector3f pb2 = getPoint(new Vector3f(xb2, yb2, zb2), offsetY);
        result[3] /* i.e. p3 */ = minY(pb0, pb1, pb2);
        result[5] /* i.e. p5 */ = maxY(pb0, pb1, pb2);

        if (pb0 != result[3] && pb0 != result[5]) {
            result[4] /* i.e. p4 */ = pb0;
        } else if (pb1 != result[3] && pb1 != result[5]) {
            result[4] /* i.e. p4 */ = pb1;
        } else {
            result[4] /* i.e. p4 */ = pb2;
        }

        p = (result[4].y - result[3].y) / (result[5].y - result[3].y);
        x = result[3].x + (result[5].x - result[3].x) * p;
        // Mirror of the left-end clamp: p4 is pushed right onto the edge when it lies left of it.
        if (result[4].x < x) {
            result[4].x = x;
        }

        return result;
    }

    /**
     * Vertical-slat counterpart of createDU: depth compensation and push-back use w instead of h,
     * and the vertical louver texture is set. createMeshRL takes sampleCount before localX and
     * localY, unlike createMeshDU.
     */
    public static PageScrollShadowLouver createRL(String name, float w, float h, float localX, float localY, int sampleCount, float offsetY) {
        float scale = (Constants.mainCameraZ + w)/ Constants.mainCameraZ;
        PageScrollShadowLouver pageScrollShadow = new PageScrollShadowLouver(name, 1, scale);
        // Mesh
        Mesh mesh = createMeshRL(w, h, sampleCount, localX, localY, offsetY);
        pageScrollShadow.setMesh(mesh);

        // Material
        Material m = MaterialDef.createMaterial("DrawMultiTimesMaterial");
        pageScrollShadow.setMaterial(m);

        pageScrollShadow.setRenderQueue(1);
        pageScrollShadow.getRenderState().setIsEnableDepthTest(true);
        pageScrollShadow.getRenderState().setDepthTestFunc(3);
        pageScrollShadow.getRenderState().setIsUseVBO(true);
        pageScrollShadow.getRenderState().setIsEnableBlend(true);
        pageScrollShadow.getRenderState().setIsCullFaceEnable(true);
        pageScrollShadow.setLayer(2);
        pageScrollShadow.setImageName(ResourceValue.path("page_scroll_louver_v.png"));
        return pageScrollShadow;
    }

    /**
     * Same scheme as createMeshDU turned a quarter. p0–p2 form the bottom row and p3–p5 the top
     * row, padded by 0.18 w. Texture v is 0 along the bottom and 1 along the top, while u runs
     * across each row, with p1's padded horizontal fraction as the middle column.
     */
    private static Mesh createMeshRL(float w, float h, int sampleCount, float localX, float localY, float offsetY) {
        float scale = (Constants.mainCameraZ + w)/ Constants.mainCameraZ;
        float offsetYscale = (1 - scale) * offsetY;
        float sX = w * 0.18f;
        float sY = w * 0.18f;
        int rectNum = sampleCount;
        float[] points = new float[rectNum * 6 * 3];
        float[] texPoints = new float[rectNum * 6 * 2];
        short[] faces = new short[rectNum * 4 * 3];

        for (int i = 0; i < rectNum; i++) {
            float angle = (float) (2 * Math.PI * i / (sampleCount * 3));
            Vector3f[] ps = getPointsRL(w, h, angle, localX, localY, offsetY);
            int index = i * 6 * 3;
            points[index + 0] = (ps[0].x - sX) * scale;
            points[index + 1] = (ps[0].y - sY) * scale + offsetYscale;
            points[index + 2] = -w;

            points[index + 3] = (ps[1].x) * scale;
            points[index + 4] = (ps[1].y - sY) * scale + offsetYscale;
            points[index + 5] = -w;

            points[index + 6] = (ps[2].x + sX) * scale;
            points[index + 7] = (ps[2].y - sY) * scale + offsetYscale;
            points[index + 8] = -w;

            points[index + 9] = (ps[3].x - sX) * scale;
            points[index + 10] = (ps[3].y + sY) * scale + offsetYscale;
            points[index + 11] = -w;

            points[index + 12] = (ps[4].x) * scale;
            points[index + 13] = (ps[4].y + sY) * scale + offsetYscale;
            points[index + 14] = -w;

            points[index + 15] = (ps[5].x + sX) * scale;
            points[index + 16] = (ps[5].y + sY) * scale + offsetYscale;
            points[index + 17] = -w;

            index = i * 6 * 2;
            float v = (ps[1].x - ps[0].x + sX) / (ps[2].x - ps[0].x + 2 * sX);
            texPoints[index + 0] = 0;
            texPoints[index + 1] = 0;

            texPoints[index + 2] = v;
            texPoints[index + 3] = 0;

            texPoints[index + 4] = 1;
            texPoints[index + 5] = 0;

            texPoints[index + 6] = 0;
            texPoints[index + 7] = 1;

            texPoints[index + 8] = v;
            texPoints[index + 9] = 1;

            texPoints[index + 10] = 1;
            texPoints[index + 11] = 1;

            index = i * 4 * 3;
            int m = i * 6;
            // Triangles (0,1,4) and (4,3,0) fill the left band between the rows, and (1,2,5) and
            // (5,4,1) fill the right band.
            faces[index + 0] = (short) (m + 0); faces[index + 1] = (short) (m + 1); faces[index + 2] = (short) (m + 4);
            faces[index + 3] = (short) (m + 4); faces[index + 4] = (short) (m + 3); faces[index + 5] = (short) (m + 0);
            faces[index + 6] = (short) (m + 1); faces[index + 7] = (short) (m + 2); faces[index + 8] = (short) (m + 5);
            faces[index + 9] = (short) (m + 5); faces[index + 10] = (short) (m + 4); faces[index + 11] = (short) (m + 1);
        }

        Mesh mesh = new Mesh();
        mesh.create(points, texPoints, faces, null, true);
        return mesh;
    }

    private static Vector3f[] getPointsRL(float w, float h, float angle, float localX, float localY, float offsetY) {
        // center axis in origin is (localX, localY, 0)
        float r = (float) (0.5f * w / Math.cos(Math.PI / 6)); // 正六边形的边长等于外接圆的半径
        // The triangle here has side w in the x–z plane. At angle 0 two corners sit at x = localX
        // ± w/2 on z = 0, and the third sits at x = localX, z = −1.5 r.
        float c = (float) (w * Math.tan(Math.PI / 6) / 2);

        // bottom
        float newAngle = (float) (3 * Math.PI / 2 - angle);
        float xa0 = (float) (r * Math.cos(newAngle)) + localX;
        float ya0 = -h / 2 + localY + offsetY;
        float za0 = (float) (r * Math.sin(newAngle) - c);

        newAngle = (float) (5 * Math.PI / 6 - angle);
        float xa1 = (float) (r * Math.cos(newAngle)) + localX;
        float ya1 = -h / 2 + localY + offsetY;
        float za1 = (float) (r * Math.sin(newAngle) - c);

        newAngle = (float) (Math.PI / 6 - angle);
        float xa2 = (float) (r * Math.cos(newAngle)) + localX;
        float ya2 = -h / 2 + localY + offsetY;
        float za2 = (float) (r * Math.sin(newAngle) - c);

        // The triangle is copied to the bottom (y − h/2) and the top (y + h/2), and each row is
        // ordered by rising x after projection.
        Vector3f[] result = new Vector3f[3 * 2];
        Vector3f pa0 = getPoint(new Vector3f(xa0, ya0, za0), offsetY);
        Vector3f pa1 = getPoint(new Vector3f(xa1, ya1, za1), offsetY);
        Vector3f pa2 = getPoint(new Vector3f(xa2, ya2, za2), offsetY);
        result[0] = minX(pa0, pa1, pa2);
        result[2] = maxX(pa0, pa1, pa2);

        if (pa0 != result[0] && pa0 != result[2]) {
            result[1] /* i.e. p1 */ = pa0;
        } else if (pa1 != result[0] && pa1 != result[2]) {
            result[1] /* i.e. p1 */ = pa1;
        } else {
            result[1] /* i.e. p1 */ = pa2;
        }

        float p = (result[1].x - result[0].x) / (result[2].x - result[0].x);
        float y = result[0].y + (result[2].y - result[0].y) * p;
        // The bottom row's middle point is lowered onto the edge, and the top row's middle point
        // is raised, so both outlines only bulge outward.
        if (result[1].y > y) {
            result[1].y = y;
        }

        // top
        newAngle = (float) (3 * Math.PI / 2 - angle);
        float xb0 = (float) (r * Math.cos(newAngle)) + localX;
        float yb0 = h / 2 + localY + offsetY;
        float zb0 = (float) (r * Math.sin(newAngle) - c);

        newAngle = (float) (5 * Math.PI / 6 - angle);
        float xb1 = (float) (r * Math.cos(newAngle)) + localX;
        float yb1 = h / 2 + localY + offsetY;
        float zb1 = (float) (r * Math.sin(newAngle) - c);

        newAngle = (float) (Math.PI / 6 - angle);
        float xb2 = (float) (r * Math.cos(newAngle)) + localX;
        float yb2 = h / 2 + localY + offsetY;
        float zb2 = (float) (r * Math.sin(newAngle) - c);

        Vector3f pb0 = getPoint(new Vector3f(xb0, yb0, zb0), offsetY);
        Vector3f pb1 = getPoint(new Vector3f(xb1, yb1, zb1), offsetY);
        Vector3f pb2 = getPoint(new Vector3f(xb2, yb2, zb2), offsetY);
        result[3] = minX(pb0, pb1, pb2);
        result[5] = maxX(pb0, pb1, pb2);

        if (pb0 != result[3] && pb0 != result[5]) {
            result[4] /* i.e. p4 */ = pb0;
        } else if (pb1 != result[3] && pb1 != result[5]) {
            result[4] /* i.e. p4 */ = pb1;
        } else {
            result[4] /* i.e. p4 */ = pb2;
        }
        p = (result[4].x - result[3].x) / (result[5].x - result[3].x);
        y = result[3].y + (result[5].y - result[3].y) * p;
        if (result[4].y < y) {
            result[4].y = y;
        }
        return result;
    }

    /**
     * Each of the four helpers returns one of its arguments itself. On ties the earliest argument
     * wins, which the identity tests in the getPoints methods rely on to pick out the remaining
     * corner.
     */
    private static Vector3f maxX(Vector3f v0, Vector3f v1, Vector3f v2) {
        Vector3f result = v0;
        if (v1.x > result.x) {
            result = v1;
        }
        if (v2.x > result.x) {
            result = v2;
        }
        return result;
    }

    private static Vector3f minX(Vector3f v0, Vector3f v1, Vector3f v2) {
        Vector3f result = v0;
        if (v1.x < result.x) {
            result = v1;
        }
        if (v2.x < result.x) {
            result = v2;
        }
        return result;
    }

    private static Vector3f maxY(Vector3f v0, Vector3f v1, Vector3f v2) {
        Vector3f result = v0;
        if (v1.y > result.y) {
            result = v1;
        }
        if (v2.y > result.y) {
            result = v2;
        }
        return result;
    }

    private static Vector3f minY(Vector3f v0, Vector3f v1, Vector3f v2) {
        Vector3f result = v0;
        if (v1.y < result.y) {
            result = v1;
        }
        if (v2.y < result.y) {
            result = v2;
        }
        return result;
    }

    /**
     * Central projection from (0, offsetY, mainCameraZ) onto z = 0: src moves along the ray from
     * that point by −src.z / lightDir.z. This distance may be negative, so corners on either side
     * of the plane land on it, and a point already at z = 0 stays where it is. Example with
     * mainCameraZ 1000 and offsetY 0: (10, 0, −100) becomes about (9.09, 0, 0), since the ray
     * crosses z = 0 at 10/11 of the way to src.
     */
    private static Vector3f getPoint(Vector3f src, float offsetY) {
        float cZ = Constants.mainCameraZ;
        // The borrowed temporaries are released just before return, so light must not be used
        // after that call.
        TempVars tmpVars = TempVars.get();
        Vector3f light = tmpVars.vect1;
        light.set(0, offsetY, cZ);
        Vector3f lightDir = src.subtract(light).normalizeLocal();

        // project onto the z = 0 plane: z + distance * lightDir.z = 0
        float distanceZ = src.z;
        float distance = -distanceZ / lightDir.z;
        Vector3f result = src.add(lightDir.mult(distance));

        tmpVars.release();
        return result;
    }
}
