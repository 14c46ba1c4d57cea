/*
 * Builds a scene node that draws the shadow of an icon turning about its vertical axis, with one
 * quad strip per sampled angle packed into a single mesh. Each create factory fixes a depth scale,
 * builds the mesh through its createMesh, and applies the same material, render state and image.
 * createMesh steps the angle through [0, π). For each angle, getPoints models the icon as a slab
 * 30 deep, projects its eight corners from a light point onto a plane through getPoint, and keeps
 * the leftmost, middle and rightmost points of the bottom and top edges through minX and maxX.
 * Callers then fill the per-draw offsets and animation indices, whose arrays are sized by the draw
 * count given at construction.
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

public class PageScrollShadowRotateIcon extends SceneNode {

    /**
     * Animation index per draw, one slot per draw count entry; slots read as 0 until set.
     */
    private int[] mDrawAnimIndex;
    /**
     * Position offset per draw, already multiplied by mScale; slots stay null until
     * setDrawPositionOffset fills them.
     */
    private Vector3f[] mPosOffsetList;
    private int mDrawTimes;
    // applied to every draw position offset
    private float mScale;

    /**
     * Both arrays are sized to drawTimes, so valid draw indices run from 0 to drawTimes - 1 and a
     * negative drawTimes throws NegativeArraySizeException.
     */
    public PageScrollShadowRotateIcon(String name, int drawTimes, float scale) {
        super(name);
        mPosOffsetList = new Vector3f[drawTimes];
        mDrawAnimIndex = new int[drawTimes];
        mDrawTimes = drawTimes;
        mScale = scale;
    }

    public int getDrawTimes() {
        return mDrawTimes;
    }

    /**
     * index must lie in [0, getDrawTimes()), otherwise the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setDrawAnimIndex(int index, int animIndex) {
        mDrawAnimIndex[index] = animIndex;
    }

    public int getDrawAnimIndex(int index) {
        return mDrawAnimIndex[index];
    }

    /**
     * Returns null for an index that has never been set, and the stored value includes the mScale
     * factor.
     */
    public Vector3f getDrawPositionOffset(int index) {
        return mPosOffsetList[index];
    }

    /**
     * The offset is stored multiplied by mScale, so a caller passing (10, 0, 0) with scale 0.8
     * reads back (8, 0, 0).
     */
    public void setDrawPositionOffset(int index, Vector3f posOffset) {
        mPosOffsetList[index] = posOffset.mult(mScale);
    }

    /* the rectNum means how many times the shadow is drawn */
    public static PageScrollShadowRotateIcon create(String name, int rectNum,
                    float w, float h, Vector3f light, float zPlat, int sampleCount, float offsetY) {
        // Scale is (mainCameraZ - zPlat) / mainCameraZ; if mainCameraZ were 1000 and zPlat 200 it
        // would be 0.8, and a plane at z = 0 gives exactly 1.
        float scale = -zPlat + Constants.mainCameraZ;
        scale /= Constants.mainCameraZ;
        PageScrollShadowRotateIcon pageScrollShadow
            = new PageScrollShadowRotateIcon(name, rectNum, scale);
        // The mesh is built in plane space from the light and zPlat, while scale only affects the
        // per-draw offsets stored on the node.
        Mesh mesh = createMesh(w, h, light, zPlat, sampleCount, scale, offsetY);
        pageScrollShadow.setMesh(mesh);

        // The material, render state, layer and image set here match the other create factory step
        // for step, so a change here likely belongs in both.
        Material m = MaterialDef.createMaterial("DrawMultiTimesMaterial");
        pageScrollShadow.setMaterial(m);
        pageScrollShadow.setRenderQueue(1);
        pageScrollShadow.getRenderState().setIsEnableDepthTest(true);
        pageScrollShadow.getRenderState().setIsUseVBO(true);
        pageScrollShadow.getRenderState().setDepthTestFunc(3);
        pageScrollShadow.getRenderState().setIsEnableBlend(true);
        pageScrollShadow.getRenderState().setIsCullFaceEnable(true);
        pageScrollShadow.setLayer(2);

        pageScrollShadow.setImageName(ResourceValue.path("page_scroll_rotate_icon.png"));
        return pageScrollShadow;
    }

    private static Mesh createMesh(float w, float h, Vector3f light, float zPlat,
                        int sampleCount, float scale, float offsetY) {
        int rectNum = sampleCount;
        // Each sample needs 8 vertices (4 for the front quad, 4 for the back), each with 3
        // position floats and 2 texture floats, plus 4 triangles of 3 indices. Because indices are
        // shorts, 8 * sampleCount - 1 must not exceed 32767, which limits sampleCount to 4096.
        float[] points = new float[rectNum * 8 * 3];
        float[] texPoints = new float[rectNum * 8 * 2];
        short[] faces = new short[rectNum * 4 * 3];
        for (int i = 0; i < rectNum; i++) {
            // i runs from 0 to sampleCount - 1, so angles cover [0, π) without reaching π; with
            // sampleCount 4 they are 0, π/4, π/2 and 3π/4.
            float angle = (float) ( Math.PI * i / sampleCount);
            Vector3f[] ps = getPoints(w, h, angle, light, zPlat, offsetY);
            // 24 floats per sample. The front quad is bottom-left, bottom-mid, top-mid, top-left
            // (ps 0, 1, 4, 3), and the back quad is bottom-mid, bottom-right, top-right, top-mid
            // (ps 1, 2, 5, 4).
            int index = i * 24;
            // front
            points[index + 0] = ps[0].x;
            points[index + 1] = ps[0].y;
            points[index + 2] = ps[0].z;

            points[index + 3] = ps[1].x;
            points[index + 4] = ps[1].y;
            points[index + 5] = ps[1].z;

            points[index + 6] = ps[4].x;
            points[index + 7] = ps[4].y;
            points[index + 8] = ps[4].z;

            points[index + 9] = ps[3].x;
            points[index + 10] = ps[3].y;
            points[index + 11] = ps[3].z;

            // back
            points[index + 12] = ps[1].x;
            points[index + 13] = ps[1].y;
            points[index + 14] = ps[1].z;

            points[index + 15] = ps[2].x;
            points[index + 16] = ps[2].y;
            points[index + 17] = ps[2].z;

            points[index + 18] = ps[5].x;
            points[index + 19] = ps[5].y;
            points[index + 20] = ps[5].z;

            points[index + 21] = ps[4].x;
            points[index + 22] = ps[4].y;
            points[index + 23] = ps[4].z;

            index = i * 16;
            // v relates the projected bottom width to twice the projected height. A shadow as wide
            // as it is tall gives 0.5, which the next line maps to 0.5 * 0.6 + 0.2 = 0.5, while a
            // zero-width shadow gives 0.2. The front quad samples u in [0, v] and the back quad u
            // in [1 - v, 1].
            float v = (ps[2].x - ps[0].x) / (2 * (ps[4].y - ps[1].y));
            v = (v * 3) / 5 + 0.2f;
            texPoints[index + 0] = 0;
            texPoints[index + 1] = 0;

            texPoints[index + 2] = v;
            texPoints[index + 3] = 0;

            texPoints[index + 4] = v;
            texPoints[index + 5] = 1;

            texPoints[index + 6] = 0;
            texPoints[index + 7] = 1;

            // back
            texPoints[index + 8] = 1 - v;
            texPoints[index + 9] = 0;

            texPoints[index + 10] = 1;
            texPoints[index + 11] = 0;

            texPoints[index + 12] = 1;
            texPoints[index + 13] = 1;

            texPoints[index + 14] = 1 - v;
            texPoints[index + 15] = 1;

            // Six indices per quad, in two triangles (0,1,2) and (2,3,0) offset by the sample's
            // first vertex m. The front and back quads share the winding order, which matters
            // because face culling is enabled.
            index = i * 12;
            // Each sample owns 8 consecutive vertices, so sample i starts at vertex 8 * i.
            int m = i * 8;
            faces[index + 0] = (short) (m + 0);
            faces[index + 1] = (short) (m + 1);
            faces[index + 2] = (short) (m + 2);

            faces[index + 3] = (short) (m + 2);
            faces[index + 4] = (short) (m + 3);
            faces[index + 5] = (short) (m + 0);

            // back face
            faces[index + 6] = (short) (m + 4);
            faces[index + 7] = (short) (m + 5);
            faces[index + 8] = (short) (m + 6);

            faces[index + 9] = (short) (m + 6);
            faces[index + 10] = (short) (m + 7);
            faces[index + 11] = (short) (m + 4);
        }
        Mesh mesh = new Mesh();
        mesh.create(points, texPoints, faces, null, true);
        return mesh;
    }

    /**
     * angle range [0, Math.PI)
     *
     * @param w
     *            width of icon
     * @param h
     *            height of icon
     * @param angle
     *            rotation angle of icon
     * @param light
     *            position of light
     * @param zPlat
     *            z depth of plat
     * @param offsetY
     *            y offset of icon
     * @return index: 0~2 ( left, mid, right ) of bottom edge, 3~5 of top edge, elements are point
     *         position
     */
    private static Vector3f[] getPoints(float w, float h, float angle,
            Vector3f light, float zPlat, float offsetY) {
        // The slab's half-width vector (x, z) and its half-depth vector (dx, dz) = 15 * (sin, cos)
        // are perpendicular in the XZ plane. The four corner combinations therefore trace a
        // rotated 30-deep rectangle, and at angle 0 they are (∓w/2, ±15).
        Vector3f[] result = new Vector3f[6];
        float x = (float) (w * Math.cos(angle) / 2);
        float z = (float) (w * Math.sin(angle) / 2);
        float dx = (float) (15 * Math.sin(angle));
        float dz = (float) (15 * Math.cos(angle));

        // Bottom corners at y = -h/2 + offsetY, each projected onto the plane z = zPlat.
        Vector3f pa0 = getPoint(new Vector3f(-x + dx, -h / 2 + offsetY , z + dz), light, zPlat);
        Vector3f pa1 = getPoint(new Vector3f(x + dx, -h / 2 + offsetY, -z + dz), light, zPlat);
        Vector3f pa2 = getPoint(new Vector3f(-x - dx, -h / 2 + offsetY, z - dz), light, zPlat);
        Vector3f pa3 = getPoint(new Vector3f(x - dx, -h / 2 + offsetY, -z - dz), light, zPlat);

        // Only the extreme x points of the four projected corners survive, so the shadow is the
        // horizontal span of the projected slab rather than any single face.
        result[0] = minX(pa0, pa1, pa2, pa3);
        result[2] = maxX(pa0, pa1, pa2, pa3);
        // The middle point is the average of left and right, and it is where the front and back
        // quads meet.
        result[1] = result[0].add(result[2]).divideLocal(2);

        // Top corners use the same four x/z combinations at y = h/2 + offsetY, so index 3 to 5
        // mirrors index 0 to 2.
        Vector3f pb0 = getPoint(new Vector3f(-x + dx, h / 2 + offsetY, z + dz), light, zPlat);
        Vector3f pb1 = getPoint(new Vector3f(x + dx, h / 2 + offsetY, -z + dz), light, zPlat);
        Vector3f pb2 = getPoint(new Vector3f(-x - dx, h / 2 + offsetY, z - dz), light, zPlat);
        Vector3f pb3 = getPoint(new Vector3f(x - dx, h / 2 + offsetY, -z - dz), light, zPlat);

        result[3] = minX(pb0, pb1, pb2, pb3);
        result[5] = maxX(pb0, pb1, pb2, pb3);
        result[4] = result[3].add(result[5]).divideLocal(2);

        return result;
    }

    /**
     * Starts from v3 and replaces only on strictly greater x, so on ties the earliest tied
     * argument after v3 that beats it wins, and v3 wins when all are equal.
     */
    private static Vector3f maxX(Vector3f v0,
                    Vector3f v1, Vector3f v2, Vector3f v3) {
        Vector3f result = v3;
        if (v0.x > result.x) {
            result = v0;
        }
        if (v1.x > result.x) {
            result = v1;
        }
        if (v2.x > result.x) {
            result = v2;
        }
        return result;
    }

    /**
     * Starts from v0 and replaces only on strictly smaller x, so v0 wins all ties.
     */
    private static Vector3f minX(Vector3f v0,
                    Vector3f v1, Vector3f v2, Vector3f v3) {
        Vector3f result = v0;
        if (v1.x < result.x) {
            result = v1;
        }
        if (v2.x < result.x) {
            result = v2;
        }
        if (v3.x < result.x) {
            result = v3;
        }
        return result;
    }

    // projects src along the light direction onto the plane z = zPlat
    private static Vector3f getPoint(Vector3f src, Vector3f light, float zPlat) {
        // Moves src along the unit ray from the light through src until z reaches zPlat. distance
        // is the signed length that cancels src.z - zPlat, so the result's z equals zPlat.
        Vector3f lightDir = src.subtract(light).normalizeLocal();
        float distanceZ = (src.z - zPlat);
        // lightDir.z is zero when src shares the light's z, and that gives a non-finite distance,
        // so source points must lie at a different depth than the light.
        float distance = -distanceZ / lightDir.z;
        Vector3f result = src.add(lightDir.mult(distance));
        return result;
    }

    /* the args w , h is icon's size */
    public static PageScrollShadowRotateIcon create(String name, float w, float h,
            float localX, float localY, int sampleCount, float offsetY) {
        // The depth used is w itself: scale is (mainCameraZ + w) / mainCameraZ, always above 1 for
        // positive w and mainCameraZ, and it is also applied to per-draw offsets.
        float scale = Constants.mainCameraZ + w;
        scale /= Constants.mainCameraZ;
        PageScrollShadowRotateIcon pageScrollShadow
            = new PageScrollShadowRotateIcon(name, 1, scale);
        // This overload projects from a light derived from offsetY and places the mesh at z = -w,
        // instead of taking a light and plane.
        Mesh mesh = createMesh(w, h, sampleCount, localX, localY, offsetY);
        pageScrollShadow.setMesh(mesh);

        Material m = MaterialDef.createMaterial("DrawMultiTimesMaterial");
        pageScrollShadow.setMaterial(m);
        pageScrollShadow.setRenderQueue(1);
        pageScrollShadow.getRenderState().setIsEnableDepthTest(true);
        pageScrollShadow.getRenderState().setIsUseVBO(true);
        pageScrollShadow.getRenderState().setDepthTestFunc(3);
        pageScrollShadow.getRenderState().setIsEnableBlend(true);
        pageScrollShadow.getRenderState().setIsCullFaceEnable(true);
        pageScrollShadow.setLayer(2);

        pageScrollShadow.setImageName(ResourceValue.path("page_scroll_rotate_icon.png"));
        return pageScrollShadow;
    }

    private static Mesh createMesh(float w, float h, int sampleCount, float localX, float localY,
            float offsetY) {
        // Recomputes the same scale as the create overload, so both formulas must change together.
        float scale = Constants.mainCameraZ + w;
        scale /= Constants.mainCameraZ;
        // Scaling y about the origin and then adding (1 - scale) * offsetY equals scaling about y
        // = offsetY, since (y - offsetY) * scale + offsetY = y * scale + (1 - scale) * offsetY.
        // This keeps the shadow centred on the light's height.
        float offsetYscale = (1 - scale) * offsetY;
        int rectNum = sampleCount;
        float[] points = new float[rectNum * 8 * 3];
        float[] texPoints = new float[rectNum * 8 * 2];
        short[] faces = new short[rectNum * 4 * 3];
        // A margin of 10% of the icon size pads the outer edges of the quads. With w = 100 and h =
        // 200, sX is 10 and sY is 20.
        float sX = w * 0.1f;
        float sY = h * 0.1f;
        for (int i = 0; i < rectNum; i++) {
            float angle = (float) (Math.PI * i / sampleCount);
            // Points come back on the plane z = 0, and x and y are then scaled while z is replaced
            // by -w, so the flat shadow sits at the depth the scale was computed for.
            Vector3f[] ps = getPoints(w, h, angle, localX, localY, offsetY);
            int index = i * 24;
            // front
            points[index + 0] = (ps[0].x - sX) * scale;
            points[index + 1] = (ps[0].y - sY) * scale + offsetYscale;
            points[index + 2] = -w;

            points[index + 3] = (ps[1].x) * scale;
            points[index + 4] = (ps[1].y - sY) * scale + offsetYscale;
            points[index + 5] = -w;

            points[index + 6] = (ps[4].x) * scale;
            points[index + 7] = (ps[4].y + sY) * scale + offsetYscale;
            points[index + 8] = -w;

            points[index + 9] = (ps[3].x - sX) * scale;
            points[index + 10] = (ps[3].y + sY) * scale + offsetYscale;
            points[index + 11] = -w;

            // back
            points[index + 12] = ps[1].x * scale;
            points[index + 13] = (ps[1].y - sY) * scale + offsetYscale;
            points[index + 14] = -w;

            points[index + 15] = (ps[2].x + sX) * scale;
            points[index + 16] = (ps[2].y - sY) * scale + offsetYscale;
            points[index + 17] = -w;

            points[index + 18] = (ps[5].x + sX) * scale;
            points[index + 19] = (ps[5].y + sY) * scale + offsetYscale;
            points[index + 20] = -w;

            points[index + 21] = (ps[4].x) * scale;
            points[index + 22] = (ps[4].y + sY) * scale + offsetYscale;
            points[index + 23] = -w;

            index = i * 16;
            // v is the padded projected width over twice the icon width. With w = 100, sX = 10 and
            // a projected span of 110, v = (110 + 20) / 200 = 0.65.
            float v = (ps[2].x - ps[0].x + 2 * sX) / (2 * w);
            texPoints[index + 0] = 0;
            texPoints[index + 1] = 0;

            texPoints[index + 2] = v;
            texPoints[index + 3] = 0;

            texPoints[index + 4] = v;
            texPoints[index + 5] = 1;

            texPoints[index + 6] = 0;
            texPoints[index + 7] = 1;

            // back
            texPoints[index + 8] = 1 - v;
            texPoints[index + 9] = 0;

            texPoints[index + 10] = 1;
            texPoints[index + 11] = 0;

            texPoints[index + 12] = 1;
            texPoints[index + 13] = 1;

            texPoints[index + 14] = 1 - v;
            texPoints[index + 15] = 1;

            index = i * 12;
            int m = i * 8;
            faces[index + 0] = (short) (m + 0);
            faces[index + 1] = (short) (m + 1);
            faces[index + 2] = (short) (m + 2);

            faces[index + 3] = (short) (m + 2);
            faces[index + 4] = (short) (m + 3);
            faces[index + 5] = (short) (m + 0);

            // back face
            faces[index + 6] = (short) (m + 4);
            faces[index + 7] = (short) (m + 5);
            faces[index + 8] = (short) (m + 6);

            faces[index + 9] = (short) (m + 6);
            faces[index + 10] = (short) (m + 7);
            faces[index + 11] = (short) (m + 4);
        }
        Mesh mesh = new Mesh();
        mesh.create(points, texPoints, faces, null, true);
        return mesh;
    }

    /**
     * angle range [0, Math.PI)
     *
     * @param w
     *            width of icon
     * @param h
     *            height of icon
     * @param angle
     *            rotation angle of icon
     * @param localX
     *            x position of icon
     * @param localY
     *            y position of icon
     * @param offsetY
     *            y offset of icon and light
     * @return index: 0~2 ( left, mid, right ) of bottom edge, 3~5 of top edge, elements are point
     *         position
     */
    private static Vector3f[] getPoints(float w, float h, float angle,
                float localX, float localY, float offsetY) {
        // Same slab as the light-based getPoints, but every corner is also shifted by localX and
        // localY. The light here comes from offsetY alone, so the icon's position changes how the
        // shadow spreads.
        Vector3f[] result = new Vector3f[6];
        float x = (float) (w * Math.cos(angle) / 2);
        float z = (float) (w * Math.sin(angle) / 2);
        float dx = (float) (15 * Math.sin(angle));
        float dz = (float) (15 * Math.cos(angle));

        // The y coordinate adds offsetY as well as localY, and the same offsetY also raises the
        // light in getPoint.
        Vector3f pa0 = getPoint(new Vector3f(-x + dx + localX, -h / 2 + offsetY + localY, z + dz),
                offsetY);
        Vector3f pa1 = getPoint(new Vector3f(x + dx + localX, -h / 2 + offsetY + localY, -z + dz),
                offsetY);
        Vector3f pa2 = getPoint(new Vector3f(-x - dx + localX, -h / 2 + offsetY + localY, z - dz),
                offsetY);
        Vector3f pa3 = getPoint(new Vector3f(x - dx + localX, -h / 2 + offsetY + localY, -z - dz),
                offsetY);

        result[0] = minX(pa0, pa1, pa2, pa3);
        result[2] = maxX(pa0, pa1, pa2, pa3);
        result[1] = result[0].add(result[2]).divideLocal(2);
        Vector3f pb0 = getPoint(new Vector3f(-x + dx + localX, h / 2 + offsetY + localY, z + dz),
                offsetY);
        Vector3f pb1 = getPoint(new Vector3f(x + dx + localX, h / 2 + offsetY + localY, -z + dz),
                offsetY);
        Vector3f pb2 = getPoint(new Vector3f(-x - dx + localX, h / 2 + offsetY + localY, z - dz),
                offsetY);
        Vector3f pb3 = getPoint(new Vector3f(x - dx + localX, h / 2 + offsetY + localY, -z - dz),
                offsetY);
        result[3] = minX(pb0, pb1, pb2, pb3);
        result[5] = maxX(pb0, pb1, pb2, pb3);
        result[4] = result[3].add(result[5]).divideLocal(2);

        return result;
    }

    // projects src onto the plane z = 0 from a light at the camera position shifted by offsetY
    private static Vector3f getPoint(Vector3f src, float offsetY) {
        // The light sits at (0, offsetY, mainCameraZ) and the plane is z = 0. Source points at
        // depth mainCameraZ would give lightDir.z of zero and a non-finite distance.
        float zPlat = 0;
        float cZ = Constants.mainCameraZ;
        // vect1 is borrowed from the shared TempVars pool and must be handed back through release
        // before the method returns.
        TempVars tmpVars = TempVars.get();
        Vector3f light = tmpVars.vect1;
        light.set(0, offsetY, cZ);
        Vector3f lightDir = src.subtract(light).normalizeLocal();
        float distanceZ = (src.z - zPlat);
        float distance = -distanceZ / lightDir.z;
        Vector3f result = src.add(lightDir.mult(distance));
        // Released only after the last use of light. The returned point is computed from src and
        // lightDir, not from the borrowed vector.
        tmpVars.release();
        return result;
    }
}
