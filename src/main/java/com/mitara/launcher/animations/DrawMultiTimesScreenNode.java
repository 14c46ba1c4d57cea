/*
 * Holds, for one scene node, a draw count and two parallel arrays of per-draw position offsets and
 * image names, indexed from zero up to that count. Only the two-argument constructor allocates the
 * arrays. The one-argument constructor leaves them null and the count at zero, so the indexed
 * accessors then throw NullPointerException. The static test factories build a centred quad mesh
 * sized to the current page mode's cell and attach a material. They fill four slots, set render
 * state, lift the node to z 100, attach it to the scene root and update its geometric state.
 */
package com.mitara.launcher.animations;

import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.view.Page;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;

public class DrawMultiTimesScreenNode extends SceneNode {

    /**
     * Slot i pairs with slot i of mImageNameList; the setter stores the passed vector reference,
     * not a copy.
     */
    private Vector3f []mPosOffsetList;
    private String[] mImageNameList;
    /**
     * Equals the length of both arrays after the two-argument constructor, and zero after the
     * one-argument one.
     */
    private int mDrawTimes;

    /**
     * Every slot starts null until set; a negative drawTimes throws NegativeArraySizeException.
     */
    public DrawMultiTimesScreenNode(String name, int drawTimes) {
        super(name);
        mPosOffsetList = new Vector3f[drawTimes];
        mImageNameList = new String[drawTimes];
        mDrawTimes = drawTimes;
    }

    public DrawMultiTimesScreenNode(String name) {
        super(name);
    }

    /**
     * The index must lie from 0 to drawTimes minus one, otherwise ArrayIndexOutOfBoundsException
     * is thrown.
     */
    public void setDrawPositionOffset(int index, Vector3f posOffset) {
        mPosOffsetList[index] = posOffset;
    }

    public void setDrawImageName(int index, String imageName) {
        mImageNameList[index] = imageName;
    }

    /**
     * Returns null for a slot that was never set.
     */
    public Vector3f getDrawPositionOffset(int index) {
        return mPosOffsetList[index];
    }

    public String getDrawImageName(int index) {
        return mImageNameList[index];
    }

    public int getDrawTimes() {
        return mDrawTimes;
    }

    /**
     * Slots get background images for page indices (0,0), (1,0), (2,0) and (1,1), with offsets at
     * the corners of a square of half-side 300, in the order (-300,-300), (300,-300), (300,300),
     * (-300,300).
     */
    public static DrawMultiTimesScreenNode test() {
        LayoutProperty lp = Constants.mode(Constants.sPageMode);
        Mesh mesh = testCreateMesh(lp.cell_width, lp.cell_height);
        SceneNode rootNode = World.getInstance().getSceneManager().getRootNode();
        DrawMultiTimesScreenNode node = new DrawMultiTimesScreenNode("DrawMultiTimesScreenNode", 4);
        node.setMesh(mesh);
        Material m = MaterialDef.createMaterial("DrawMultiTimesMaterial");
        node.setMaterial(m);
        String imageName;
        imageName = Page.getBackgroundImageName(0, 0);
        node.setDrawImageName(0, imageName);
        node.setDrawPositionOffset(0, new Vector3f(-300.0f, -300.0f, 0.0f));
        imageName = Page.getBackgroundImageName(1, 0);
        node.setDrawImageName(1, imageName);
        node.setDrawPositionOffset(1, new Vector3f(300.0f, -300.0f, 0.0f));
        imageName = Page.getBackgroundImageName(2, 0);
        node.setDrawImageName(2, imageName);
        node.setDrawPositionOffset(2, new Vector3f(300.0f, 300.0f, 0.0f));
        imageName = Page.getBackgroundImageName(1, 1);
        node.setDrawImageName(3, imageName);
        node.setDrawPositionOffset(3, new Vector3f(-300.0f, 300.0f, 0.0f));
        // Turns depth test and face culling on and blending off, uses vertex buffers, and puts the
        // node in render queue 1.
        node.setRenderQueue(1);
        node.getRenderState().setIsEnableDepthTest(true);
        node.getRenderState().setIsUseVBO(true);
        node.getRenderState().setIsEnableBlend(false);
        node.getRenderState().setIsCullFaceEnable(true);
        node.setTranslate(0, 0, 100);
        rootNode.addChild(node);
        node.updateGeometricState();
        return node;
    }
    
    /**
     * Same as test except only slot 0 gets an image name; slots 1 to 3 receive offsets but keep
     * null image names.
     */
    public static DrawMultiTimesScreenNode test2() {
        LayoutProperty lp = Constants.mode(Constants.sPageMode);
        Mesh mesh = testCreateMesh(lp.cell_width, lp.cell_height);
        SceneNode rootNode = World.getInstance().getSceneManager().getRootNode();
        DrawMultiTimesScreenNode node = new DrawMultiTimesScreenNode("DrawMultiTimesScreenNode", 4);
        node.setMesh(mesh);
        Material m = MaterialDef.createMaterial("DrawMultiTimesMaterial");
        node.setMaterial(m);
        String imageName;
        imageName = Page.getBackgroundImageName(0, 0);
        node.setDrawImageName(0, imageName);
        node.setDrawPositionOffset(0, new Vector3f(-300.0f, -300.0f, 0.0f));
        node.setDrawPositionOffset(1, new Vector3f(300.0f, -300.0f, 0.0f));
        node.setDrawPositionOffset(2, new Vector3f(300.0f, 300.0f, 0.0f));
        node.setDrawPositionOffset(3, new Vector3f(-300.0f, 300.0f, 0.0f));
        node.setRenderQueue(1);
        node.getRenderState().setIsEnableDepthTest(true);
        node.getRenderState().setIsUseVBO(true);
        node.getRenderState().setIsEnableBlend(false);
        node.getRenderState().setIsCullFaceEnable(true);
        node.setTranslate(0, 0, 100);
        rootNode.addChild(node);
        node.updateGeometricState();
        return node;
    }

    /**
     * Builds a single quad centred on the origin from 4 vertices of 3 floats, 4 texture pairs and
     * 6 indices for two triangles. For w 200 and h 100 the corners are (-100,-50), (100,-50),
     * (100,50) and (-100,50), all at z 0.
     */
    private static Mesh testCreateMesh(float w, float h) {
        int rectNum = 1;
        float[] points = new float[4 * rectNum * 3];
        float[] texPoints = new float[4 * rectNum * 2];
        short[] faces = new short[6 * rectNum];

        points[0] = -w / 2;
        points[1] = -h / 2;
        points[2] = 0;

        points[3] = w / 2;
        points[4] = -h / 2;
        points[5] = 0;

        points[6] = w / 2;
        points[7] = h / 2;
        points[8] = 0;

        points[9] = -w / 2;
        points[10] = h / 2;
        points[11] = 0;

        // Maps the corners in vertex order to texture (0,0), (1,0), (1,1), (0,1), so one whole
        // image spans the quad; each rectangle takes 8 entries.
        for (int i = 0; i < rectNum; i++) {
            int index = i * 8;
            texPoints[index + 0] = 0;
            texPoints[index + 1] = 0;

            texPoints[index + 2] = 1;
            texPoints[index + 3] = 0;

            texPoints[index + 4] = 1;
            texPoints[index + 5] = 1;

            texPoints[index + 6] = 0;
            texPoints[index + 7] = 1;
        }

        // Triangles (0,1,2) and (2,3,0) share the diagonal from vertex 0 to vertex 2 and follow
        // the vertex corner order, so both have the same winding.
        for (int i = 0; i < rectNum; i++) {
            int index = i * 6;
            int m = i * 4;
            faces[index + 0] = (short) (m + 0);
            faces[index + 1] = (short) (m + 1);
            faces[index + 2] = (short) (m + 2);

            faces[index + 3] = (short) (m + 2);
            faces[index + 4] = (short) (m + 3);
            faces[index + 5] = (short) (m + 0);
        }

        Mesh mesh = new Mesh();
        mesh.create(points, texPoints, faces, null, true);

        return mesh;
    }

}
