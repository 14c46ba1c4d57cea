/*
 * Keeps a mesh's per-vertex arrays (xyz positions, up to four slots of 2-float texture
 * coordinates, 4-float colors, 1-float material indices, 3-float normals) and an optional short
 * array of triangle indices. create copies the input arrays and checks their counts against the
 * points. It then sets the primitive type (triangles when faces are given, otherwise points) and a
 * vertex type chosen by which arrays are non-null. getVertexBuffer interleaves the arrays into a
 * cached direct FloatBuffer using the float counts and offsets in VertexType.
 * getVertexBufferObject and getIndexBufferObject lazily create GLES20 buffers and upload that
 * data, and most setters drop the cache and delete the GL buffers so the next bind rebuilds them.
 * Static helpers build a subdivided rectangle grid, and createMeshBySubdivisionRect reuses a mesh
 * of the same name from the MeshManager.
 */
package com.mitara.smengine;

import android.opengl.GLES20;

import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.xmlpull.v1.XmlSerializer;

/**
 * the mesh is the point, plane, lines data pool.
 * 
 */
public class Mesh {
    
    /*
     * for mesh property values
     */
    public final static class Property {
        
        float mInnerWidthRatio;
        float mInnerHeightRatio;
    }
    /**
     * One Property per mesh, handed out by reference from getMeshProperty so callers edit it in
     * place; clone does not copy it, so a clone starts with both ratios at 0.
     */
    private Property mMeshProperty = new Property();
    /**
     * Interleaved vertex data built lazily by getVertexBuffer; setters that change vertex content
     * or layout set it to null so the next request rebuilds it from the arrays.
     */
    private FloatBuffer mVertexBuffer;
    
    /*
     * the tex point arrays, indexed by tex coord type; each of them may be null
     */
    private float[] mTexVertexArray[] = new float[4][];
    /**
     * Set by definePrimitiveType during create or directly by setPrimitiveType; only
     * PRIMITIVE_TRIANGLES makes the index buffer methods do any work.
     */
    private int mCurrentPrimitiveType = PRIMITIVE_INVALID;
    public static final int PRIMITIVE_INVALID = 0;
    public static final int PRIMITIVE_POINTS = 1;
    public static final int PRIMITIVE_TRIANGLES = 2;
    public static final int PRIMITIVE_LINES = 3;
    
    /**
     * tex coord array types
     */
    public static final int DIFFUSE_MAP_COORD = 0;
    /**
     * Only the diffuse and shadow slots are read when building vertex buffers; the normal-map slot
     * is stored and returned but appears in no VertexType layout.
     */
    public static final int NORMAL_MAP_COORD = 1;
    public static final int SPECULAL_MAP_COORD = 2;
    public static final int SHADOW_MAP_COORD = 3;
    /**
     * Equals the length of mTexVertexArray, so valid slot indices run from 0 to 3; any other index
     * throws ArrayIndexOutOfBoundsException in the accessors.
     */
    public static final int TEX_COORD_TYPE_NUM = 4;
    
    /*
     * a mesh in the MeshManager keeps its hardware resource when clear(true) is called,
     * so need a flag marking it is in the mesh manager
     */
    private boolean mIsInMeshManager = false;
    
    /*
     * for storing the vertex data at hardware
     */
    int mVertexBufferID = -1;
    /**
     * -1 means no GL buffer exists; getVertexBufferObject and getIndexBufferObject generate one on
     * demand, and clearHardwareResource or clear reset the ids to -1. Both ids are
     * package-visible.
     */
    int mIndexBufferID = -1;
    
    /*
     * point array data is the must supported data, other array is all optional,
     */
    private float[] mPointArray;
    /**
     * Each consecutive triple is one triangle of vertex indices; when null the mesh is drawn as
     * points.
     */
    private short[] mFaceArray;
    /**
     * Four floats per vertex, read as r, g, b, a when interleaved.
     */
    private float[] mColorArray;
    /**
     * One float per vertex, read at index i for vertex i when interleaved.
     */
    private float[] mMatIndexArray;
    /**
     * Three floats per vertex, read with the same x, y, z indices as mPointArray.
     */
    private float[] mNormalArray;
    /**
     * When above 0 it replaces the count derived from mPointArray, so buffers can cover fewer
     * vertices than are stored; 0 or below falls back to the array length.
     */
    private int mUserDefinePointNum;
    /**
     * Cached index data, built by getIndexBuffer or createIndexBuffer and read by
     * getIndexArraySize.
     */
    private ShortBuffer mIndexBuffer;
    /**
     * When true, texture coordinates are stored as 1 - v at copy time; coordinates already stored
     * are never flipped again.
     */
    private boolean mIsTexYInverse;
    
    private String mName = null;
    /**
     * Stays INVALID_VERTEX_TYPE until create, setTexVertexArray, setPointArray, setColorArray,
     * setMatIndexArray or setVertexType assigns it, and getVertexBuffer refuses to build while it
     * is invalid.
     */
    private int mVertexType = VertexType.INVALID_VERTEX_TYPE;
    
    /**
     * Unnamed mesh with an empty name; no arrays exist until create or setPointArray runs.
     */
    public Mesh() {
        mVertexType = VertexType.INVALID_VERTEX_TYPE;
        mName = "";
    }
    
    /**
     * Named mesh; the name is also the key createMeshBySubdivisionRect uses with the MeshManager.
     */
    public Mesh(String name) {
        mVertexType = VertexType.INVALID_VERTEX_TYPE;
        mName = name;
    }
    
    @Override
    public Mesh clone() {
        Mesh mesh = new Mesh();
        mesh.setName(this.getName());
        mesh.mPointArray = new float[mPointArray.length];
        System.arraycopy(mPointArray, 0, mesh.mPointArray, 0, mPointArray.length);
        if (mFaceArray != null) {
            mesh.mFaceArray = new short[mFaceArray.length];
            System.arraycopy(mFaceArray, 0, mesh.mFaceArray, 0, mFaceArray.length);
        }
        
        if (mTexVertexArray[DIFFUSE_MAP_COORD] != null) {
            mesh.mTexVertexArray[DIFFUSE_MAP_COORD] = new float[mTexVertexArray[DIFFUSE_MAP_COORD].length];
            System.arraycopy(mTexVertexArray[DIFFUSE_MAP_COORD], 0, mesh.mTexVertexArray[DIFFUSE_MAP_COORD], 
                    0, mTexVertexArray[DIFFUSE_MAP_COORD].length);
        }
        if (mTexVertexArray[SHADOW_MAP_COORD] != null) {
            mesh.mTexVertexArray[SHADOW_MAP_COORD] = new float[mTexVertexArray[SHADOW_MAP_COORD].length];
            System.arraycopy(mTexVertexArray[SHADOW_MAP_COORD], 0, mesh.mTexVertexArray[SHADOW_MAP_COORD], 
                    0, mTexVertexArray[SHADOW_MAP_COORD].length);
        }
        if (mColorArray != null) {
            mesh.mColorArray = new float[mColorArray.length];
            System.arraycopy(mColorArray, 0, mesh.mColorArray, 0, mColorArray.length);
        }
        if (mMatIndexArray != null) {
            mesh.mMatIndexArray = new float[mMatIndexArray.length];
            System.arraycopy(mMatIndexArray, 0, mesh.mMatIndexArray, 0, mMatIndexArray.length);
        }
        if (mNormalArray != null) {
            mesh.mNormalArray = new float[mNormalArray.length];
            System.arraycopy(mNormalArray, 0, mesh.mNormalArray, 0, mNormalArray.length);
        }
        
        // Copying these keeps the clone's layout choice identical, so its getVertexBuffer
        // interleaves the same way as the source.
        mesh.mCurrentPrimitiveType = mCurrentPrimitiveType;
        mesh.mIsTexYInverse = mIsTexYInverse;
        mesh.mVertexType = mVertexType;
        mesh.mUserDefinePointNum = mUserDefinePointNum;
        return mesh;
    }
    /**
     * Returns the live Property instance, not a copy.
     */
    public Property getMeshProperty() {
        return mMeshProperty;
    }
    
    public void setName(String name) {
        mName = name;
    }
    
    public String getName() {
        return mName;
    }
    
    /**
     * Read by clear(true), which skips deleting GL buffers for a managed mesh, and written out by
     * writeXML.
     */
    public boolean isInMeshManager() {
        return mIsInMeshManager;
    }
    
    public void setIsInMeshManager(boolean isInMeshManager) {
        this.mIsInMeshManager = isInMeshManager;
    }
    
    
    /**
     * Copies pairs as (u, 1 - v), so (0.25, 0.2) is stored as (0.25, 0.8). The target slot must
     * already be allocated with at least point.length floats; an odd-length input reads past its
     * end and throws ArrayIndexOutOfBoundsException.
     */
    private void inverseTexPoint(int texArrayType, final float[] point) {
        for (int i = 0; i < point.length; i += 2) {
            mTexVertexArray[texArrayType][i] = point[i];
            mTexVertexArray[texArrayType][i + 1] = 1.0f -  point[i + 1];
        }
    }
    
    /**
     * Same as the six-argument create with no normals.
     */
    public void create(float[] pointArray, float[] diffuseTexArray, short[] faceArray,
            float[] colorArray, boolean isTexYInverse) {
        create(pointArray, diffuseTexArray, null, faceArray, colorArray, isTexYInverse);
    }

    /**
     * Each non-null input is copied, so later changes to the caller's arrays do not reach the
     * mesh. A null input leaves the previous array of that kind in place when create is called
     * again. A failed count check throws after the earlier arrays have already been replaced.
     */
    public void create(float[] pointArray, float[] texVertexArray, float[] normalArray, short[] faceArray,
            float[] colorArray, boolean isTexYInverse) {
        
        // Points are the only required array; every count check below is made against them.
        if (pointArray == null) {
            throw new MeshException("create mesh error: pointArray null error");
        }

        mPointArray = new float[pointArray.length];
        System.arraycopy(pointArray, 0, mPointArray, 0, pointArray.length);

        // Faces are optional, and whether they are present decides the primitive type below.
        if (faceArray != null) {
            mFaceArray = new short[faceArray.length];
            System.arraycopy(faceArray, 0, mFaceArray, 0, faceArray.length);
        }

        int pnum, tnum;
        if (texVertexArray != null) {
            mTexVertexArray[DIFFUSE_MAP_COORD] = new float[texVertexArray.length];
            // The slot is allocated before the flip because inverseTexPoint writes into the
            // existing slot array.
            if (!isTexYInverse)
                System.arraycopy(texVertexArray, 0, mTexVertexArray[DIFFUSE_MAP_COORD], 0, texVertexArray.length);
            else
                inverseTexPoint(DIFFUSE_MAP_COORD, texVertexArray);
            // Integer division drops a trailing partial vertex; for example, 12 point floats give
            // 4 points and must be matched by 8 texture floats giving 4 coordinates.
            pnum = mPointArray.length / 3;
            tnum = mTexVertexArray[DIFFUSE_MAP_COORD].length / 2;
            if (pnum != tnum) {
               //the pnum and tnum must be equal
               throw new MeshException("create mesh error: point num and tex num is not equal");
            }
        }
        
        // Colors take 4 floats per vertex, so 4 points need 16 color floats.
        if (colorArray != null) {
            mColorArray = new float[colorArray.length];
            System.arraycopy(colorArray, 0, mColorArray, 0, colorArray.length);
            pnum = mPointArray.length / 3;
            tnum = mColorArray.length / 4;
            if (pnum != tnum) {
               //the pnum and tnum must be equal
               throw new MeshException("create mesh error: point num and color num is not equal");
            }
        }
        
        // Normals take 3 floats per vertex, the same stride as points, so both arrays must have
        // equal vertex counts.
        if (normalArray != null) {
            mNormalArray = new float[normalArray.length];
            System.arraycopy(normalArray, 0, mNormalArray, 0, normalArray.length);
            pnum = mPointArray.length / 3;
            tnum = mNormalArray.length / 3;
            if (pnum != tnum) {
               //the pnum and tnum must be equal
               throw new MeshException("create mesh error: point num and normal num is not equal");
            }
        }
        
        // The flag is stored only after the copies, so this call flips using its argument, while
        // later setters flip using the stored flag.
        mIsTexYInverse = isTexYInverse;
        // Both are derived from the arrays assigned above, so they must run after all the copies.
        definePrimitiveType();
        defineVertexType();
    }
    
    /**
     * Changes only how later texture arrays are copied in; coordinates already stored keep their
     * current orientation.
     */
    public void setIsYInverse(boolean isYInverse) {
        mIsTexYInverse = isYInverse;
    }
    
    public boolean isYInverse() {
        return mIsTexYInverse;
    }
    
    /**
     * Faces present means triangles; null faces mean points. Lines are never chosen here, only
     * through setPrimitiveType.
     */
    private void definePrimitiveType() {
        if (mFaceArray == null) {
            mCurrentPrimitiveType = PRIMITIVE_POINTS;
        } else {
            mCurrentPrimitiveType = PRIMITIVE_TRIANGLES;
        }
    }
    
    /**
     * The first matching branch wins. Diffuse + shadow + mat index gives type 7, and diffuse +
     * shadow gives type 8 even when colors or normals exist. Diffuse + mat index gives 5, ignoring
     * colors. No diffuse and no colors gives POINT_TYPE even when normals exist. Diffuse without
     * colors gives 2 when normals exist and 1 otherwise. Diffuse with colors gives 4, and colors
     * alone give 3.
     */
    private void defineVertexType() {
        if (mTexVertexArray[DIFFUSE_MAP_COORD] != null 
                && mTexVertexArray[SHADOW_MAP_COORD] != null 
                && mMatIndexArray != null) {
            mVertexType = VertexType.POINT_TEX1_TEX2_MATINDEX_TYPE;
        } else if (mTexVertexArray[DIFFUSE_MAP_COORD] != null 
                && mTexVertexArray[SHADOW_MAP_COORD] != null) {
            mVertexType = VertexType.POINT_TEX1_TEX2_DIFF_TYPE;
        } else if (mTexVertexArray[DIFFUSE_MAP_COORD] != null && mMatIndexArray != null) {
            mVertexType = VertexType.POINT_TEX_MATINDEX_TYPE;
        } else if (mTexVertexArray[DIFFUSE_MAP_COORD] == null && mColorArray == null) {
            mVertexType = VertexType.POINT_TYPE;
        } else if (mTexVertexArray[DIFFUSE_MAP_COORD] != null && mColorArray == null) {
            if (mNormalArray != null) {
                mVertexType = VertexType.POINT_TEX_NORMAL_TYPE;
            } else {
                mVertexType = VertexType.POINT_TEX_TYPE;
            }
        } else if (mTexVertexArray[DIFFUSE_MAP_COORD] != null && mColorArray != null) {
            mVertexType = VertexType.POINT_TEX_COLOR_TYPE;
        } else if (mTexVertexArray[DIFFUSE_MAP_COORD] == null && mColorArray != null) {
            mVertexType = VertexType.POINT_COLOR_TYPE;
        } else {
            // The four branches above cover every null/non-null pairing of the diffuse slot and
            // mColorArray, so this throw cannot be reached.
            throw new MeshException("never goto this statement");
        }
    }
    
    public int getPrimitiveType() {
        return mCurrentPrimitiveType;
    }
    
    /**
     * Drops only the cached vertex buffer; the index buffer, GL ids and vertex type stay. Choosing
     * PRIMITIVE_TRIANGLES requires a face array, because getIndexBuffer then reads
     * mFaceArray.length.
     */
    public void setPrimitiveType(int newPrimitiveType) {
        mCurrentPrimitiveType = newPrimitiveType;
        mVertexBuffer = null;
    }
    
    /**
     * A null array empties the slot. Otherwise the slot array is reused when the lengths match and
     * reallocated when they differ, and v is flipped when mIsTexYInverse is set. Unlike create,
     * the count is not checked against the points. Adding the shadow slot to a diffuse-only mesh
     * moves it from POINT_TEX_TYPE to POINT_TEX1_TEX2_DIFF_TYPE through defineVertexType.
     */
    public void setTexVertexArray(int texArrayType, float[] texArray) {
        if (texArray == null) {
            mTexVertexArray[texArrayType] = null;
        } else {
            if (mTexVertexArray[texArrayType] == null 
                || mTexVertexArray[texArrayType].length != texArray.length) {
                mTexVertexArray[texArrayType] = new float[texArray.length];
            }
            if (!mIsTexYInverse) {
                System.arraycopy(texArray, 0, mTexVertexArray[texArrayType], 0, texArray.length);
            } else {
                inverseTexPoint(texArrayType, texArray);
            }
        }
        // Deleting the GL buffers here makes the next bindVBO generate and upload fresh buffers
        // from the new data; a GL context must be current when buffer ids exist.
        mVertexBuffer = null;
        clearHardwareResource();
        defineVertexType();
    }
    
    /**
     * Returns the internal array itself; writing into it changes mesh data without invalidating
     * the cached vertex buffer.
     */
    public float[] getTexVertexArray(int texArrayType) {
        return mTexVertexArray[texArrayType];
    }
    
    /**
     * Copies the points, drops the cache and deletes the GL buffers. The other arrays are not
     * checked against the new count, so they must still cover getPointCount() vertices when the
     * buffer is rebuilt. A null argument throws NullPointerException.
     */
    public void setPointArray(float[] points) {
        mPointArray = new float[points.length];
        System.arraycopy(points, 0, mPointArray, 0, points.length);
        mVertexBuffer = null;
        clearHardwareResource();
        defineVertexType();
    }
    
    /**
     * Rebuilds only index data; the primitive type is not recomputed, so a mesh created without
     * faces stays PRIMITIVE_POINTS until setPrimitiveType. When an index buffer object already
     * exists, it is re-uploaded at once from the new faces.
     */
    public void setFaceArray(short[] faces) {
        mFaceArray = new short[faces.length];
        System.arraycopy(faces, 0, mFaceArray, 0, faces.length);
        mIndexBuffer = null;
        updateIndexBufferObject();
    }
    
    /**
     * Copies the colors and recomputes the vertex type, so adding colors to a diffuse-only mesh
     * yields POINT_TEX_COLOR_TYPE. The count is not checked against the points.
     */
    public void setColorArray(float[] colors) {
        mColorArray = new float[colors.length];
        System.arraycopy(colors, 0, mColorArray, 0, colors.length);
        defineVertexType();
        mVertexBuffer = null;
        clearHardwareResource();
    }
    
    /**
     * Returns the internal point array, not a copy.
     */
    public float[] getPoints() {
        return mPointArray;
    }
    
    public float[] getNormal() {
        return mNormalArray;
    }
    
    /**
     * Groups each run of 3 floats into a Vector3f; mUserDefinePointNum is ignored and a trailing
     * partial vertex is dropped, so 7 floats give 2 vectors.
     */
    public Vector3f[] getPointVectorArray() {
        Vector3f[] vaArray = new Vector3f[mPointArray.length / 3];
        for (int i = 0; i < vaArray.length; i++) {
            int xIndex = i * 3, yIndex = i * 3 + 1, zIndex = i * 3 + 2;
            vaArray[i] = new Vector3f(mPointArray[xIndex], mPointArray[yIndex], mPointArray[zIndex]);
        }
        return vaArray;
    }
    /**
     * Raw internal shadow slot, possibly null.
     */
    public float[] getShadowTexVertexArray() {
        return mTexVertexArray[SHADOW_MAP_COORD];
    }

    public float[] getNormalTexVertexArray() {
        return mTexVertexArray[NORMAL_MAP_COORD];
    }

    /**
     * Returns null when there is no diffuse slot; the values are as stored, so they are already
     * flipped when the mesh inverts v.
     */
    public Vector2f[] getDiffuseTexVertexArray() {
        Vector2f[] vaArray =  null;
        if (mTexVertexArray[DIFFUSE_MAP_COORD] == null) {
            return null;
        }
        
        vaArray = new Vector2f[mTexVertexArray[DIFFUSE_MAP_COORD].length / 2];
        for (int i = 0; i < vaArray.length; i++) {
            int xIndex = i * 2, yIndex = i * 2 + 1;
            vaArray[i] = new Vector2f(mTexVertexArray[DIFFUSE_MAP_COORD][xIndex], mTexVertexArray[DIFFUSE_MAP_COORD][yIndex]);
        }
        return vaArray;
    }
    
    /**
     * Does not drop the cached vertex buffer, so it affects only buffers built later and
     * updateTexVertexFloatBuffer. It must not exceed the stored vertex count, or the interleaving
     * loops index past the arrays.
     */
    public void setUserDefinePointNum(int pointNum) {
        mUserDefinePointNum = pointNum;
    }
    
    /**
     * With 12 point floats, 0 gives 4 vertices and a user value of 2 gives 2.
     */
    public int getPointCount() {
        return mUserDefinePointNum > 0 ? mUserDefinePointNum : (mPointArray.length / 3);
    }
    
    /**
     * Throws NullPointerException for a mesh without faces; 10 shorts count as 3 faces.
     */
    public int getFaceCount() {
        return mFaceArray.length / 3;
    }
    /**
     * Throws NullPointerException when the diffuse slot is empty.
     */
    public int getDiffuseTexCount() {
        return mTexVertexArray[DIFFUSE_MAP_COORD].length / 2;
    }
    
    /**
     * Counts shorts, not bytes or faces; a buffer must first be built by getIndexBuffer or
     * createIndexBuffer.
     */
    public int getIndexArraySize() {
        if (mIndexBuffer == null) {
            throw new RuntimeException("index buffer null error");
        }
        return mIndexBuffer.limit();
    }
    
    /**
     * Builds a buffer of only the first faceNum triangles. For example, faceNum 2 allocates 12
     * bytes and copies 6 shorts, so getIndexArraySize then reports 6. faceNum * 3 above
     * mFaceArray.length makes put throw. Non-triangle meshes are left untouched.
     */
    public void createIndexBuffer(int faceNum) {
        if (mCurrentPrimitiveType == PRIMITIVE_TRIANGLES) {
            ShortBuffer indexBuffer = ByteBuffer
                    .allocateDirect(faceNum * 3 * 2).order(ByteOrder.nativeOrder())
                    .asShortBuffer();
            indexBuffer.put(mFaceArray, 0, faceNum * 3).position(0);

            indexBuffer.limit();
            mIndexBuffer = indexBuffer;
            
            // Only an existing GL buffer is refilled; none is generated here. This leaves
            // GL_ELEMENT_ARRAY_BUFFER bound to this mesh's buffer.
            if (mIndexBufferID != -1) {
                GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferID);
                int datasize = faceNum * 3 * 2;
                GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, datasize, mIndexBuffer, GLES20.GL_STATIC_DRAW);
            }
        }
    }
    
    /**
     * Returns null for non-triangle meshes. Otherwise the cached buffer is returned as is, without
     * resetting its position, or a buffer of the full face array at 2 bytes per index is built.
     */
    public ShortBuffer getIndexBuffer() {
        if (mCurrentPrimitiveType != PRIMITIVE_TRIANGLES) {
            return null;
        }

        if (mIndexBuffer != null) {
            return mIndexBuffer;
        }

        ShortBuffer indexBuffer = ByteBuffer
                .allocateDirect(mFaceArray.length * 2).order(ByteOrder.nativeOrder())
                .asShortBuffer();
        // Rewinding after put lets readers and glBufferData start from the first index.
        indexBuffer.put(mFaceArray).position(0);
        mIndexBuffer = indexBuffer;
        return mIndexBuffer;
    }
    
    /**
     * A null argument is ignored, keeping any previous array. The cache and GL buffers are dropped
     * before the checks, so a throw still leaves the new array stored. The type is forced to
     * POINT_TEX_MATINDEX_TYPE rather than derived, so a mesh with a shadow slot gets 5 here, while
     * defineVertexType would give 7.
     */
    public void setMatIndexArray(float[] matIndexArray) {
        if (matIndexArray != null) {
            mMatIndexArray = new float[matIndexArray.length];
            System.arraycopy(matIndexArray, 0, mMatIndexArray, 0, mMatIndexArray.length);
            mVertexBuffer = null;
            clearHardwareResource();

            if (mColorArray != null) {
                throw new MeshException("can not support both mat index array and color array");
            }

            if (mTexVertexArray[DIFFUSE_MAP_COORD] == null) {
                throw new MeshException("can not support tex array null and mat index array not null");
            }
            mVertexType = VertexType.POINT_TEX_MATINDEX_TYPE;
        }
    }
    
    public float[] getMatIndexArray() {
        return mMatIndexArray;
    }
    
    /**
     * Overrides the derived type and drops the cache, but keeps the GL buffers. Later setters that
     * call defineVertexType overwrite it. The arrays needed by the chosen layout must exist, since
     * not every branch of getVertexBuffer checks for them.
     */
    public void setVertexType(int vertexType) {
        mVertexType = vertexType;
        mVertexBuffer = null;
    }
    
    public int getVertexType() {
        return mVertexType;
    }
    
    /**
     * create mesh point array by a subdivision rect point composition
     */
    public static float[] createSubdivisionRectPoints(Vector3f startPoint, 
            int rowNum, int colNum,
            float pointCellWidth, float pointCellHeight) {

        // Fills rows bottom to top and columns left to right, so vertex (row i, column j) has
        // index i * (colNum + 1) + j, the numbering createSubdivisionRectFaces relies on. With
        // rowNum 1, colNum 2, start (0,0,0) and unit cells, it gives (0,0,0), (1,0,0), (2,0,0),
        // (0,1,0), (1,1,0), (2,1,0).
        int pointNum = (rowNum + 1) * (colNum + 1);
        float faceVertices[] = new float[pointNum * 3];
        int k = 0;
        for (int i = 0; i < rowNum + 1; i++) {
            for (int j = 0; j < colNum + 1; j++) {
                float x = startPoint.x + j * pointCellWidth;
                float y = startPoint.y + i * pointCellHeight;
                float z = startPoint.z;
                faceVertices[3 * k] = x;
                faceVertices[3 * k + 1] = y;
                faceVertices[3 * k + 2] = z;
                k++;
            }
        }
        
        // The loop bounds always produce exactly pointNum vertices, so this check guards only
        // against later edits of the loops.
        if (k != pointNum) {
            throw new RuntimeException("wrong point index for createMeshByCombineRect");
        }
        
        return faceVertices;
    }
    
    /**
     * create mesh face array by a subdivision rect point composition
     */
    public static short[] createSubdivisionRectFaces(int rowNum, int colNum, 
            int exceptRectRow, int exceptRectCol) {
        
        short[] faceIndices;
        // Each cell is split into two triangles, so a 1 x 2 grid has 4 faces and 12 indices.
        int faceNum = rowNum * colNum * 2;
        // Only when both are not -1 is one cell skipped. A pair that names no cell inside the grid
        // still removes two faces from the size, so the loop writes 6 shorts past the end and
        // throws.
        if (exceptRectCol != -1 && exceptRectRow != -1) {
            // the excepted rect drops its two triangles
            faceNum -= 2;
            faceIndices = new short[faceNum * 3];
            int k = 0;
            for (int i = 0; i < rowNum; i++) {
                for (int j = 0; j < colNum; j++) {
                    if (i == exceptRectRow && j == exceptRectCol)
                        continue;
                    // For rowNum 1, colNum 2 and cell (0,1): a = 1, b = 2, c = 5, d = 4, giving
                    // triangles (1,2,5) and (1,5,4), both wound a to b to c. Indices are cast to
                    // short, so grids with more than 32768 vertices wrap to negative values.
                    short a = (short) ((colNum + 1) * i + j); //left,  down
                    short b = (short) ((colNum + 1) * i + j + 1); //right, down
                    short c = (short) ((i + 1) * (colNum + 1) + j + 1); //right, up
                    short d = (short) ((i + 1) * (colNum + 1) + j); //left,  up
                    faceIndices[k] = a;
                    faceIndices[k + 1] = b;
                    faceIndices[k + 2] = c;
        
                    faceIndices[k + 3] = a;
                    faceIndices[k + 4] = c;
                    faceIndices[k + 5] = d;
        
                    k += 6;
                }
            }
        } else {
            // The full grid keeps all rowNum * colNum * 2 faces in row-major cell order.
            faceIndices = new short[faceNum * 3];
            int k = 0;
            for (int i = 0; i < rowNum; i++) {
                for (int j = 0; j < colNum; j++) {
                    short a = (short) ((colNum + 1) * i + j); //left,  down
                    short b = (short) ((colNum + 1) * i + j + 1); //right, down
                    short c = (short) ((i + 1) * (colNum + 1) + j + 1); //right, up
                    short d = (short) ((i + 1) * (colNum + 1) + j); //left,  up
                    faceIndices[k] = a;
                    faceIndices[k + 1] = b;
                    faceIndices[k + 2] = c;
        
                    faceIndices[k + 3] = a;
                    faceIndices[k + 4] = c;
                    faceIndices[k + 5] = d;
        
                    k += 6;
                }
            }
        }
        
        return faceIndices;
    }

    /**
     * Gives u = j / colNum and v = i / rowNum, matching the vertex order of
     * createSubdivisionRectPoints; with rowNum 2, v runs 0, 0.5, 1. Zero rows or columns make the
     * step Infinity and the first coordinate NaN.
     */
    public static float[] createSubdivisionRectTexPoints(int rowNum, int colNum) {
        
        int pointNum = (rowNum + 1) * (colNum + 1);
        float ustep = 1.0f / colNum;
        float vstep = 1.0f / rowNum;

        float texCoords[] = new float[pointNum * 2];
        int k = 0;
        for (int i = 0; i < rowNum + 1; i++) {
            for (int j = 0; j < colNum + 1; j++) {
                float tx = j * ustep;
                float ty = i * vstep;
                texCoords[2 * k] = tx;
                texCoords[2 * k + 1] = ty;
                k++;
            }
        }

        // As with the points, the loop bounds make this check always pass.
        if (k != pointNum) {
            throw new RuntimeException("wrong texCoord index for createMeshByCombineRect");
        }
        return texCoords;
    }
    
    /**
     * create a subdivision rect mesh starting at startPoint, or return the one
     * with the same name already in the MeshManager
     */
    public static Mesh createMeshBySubdivisionRect(String name, Vector3f startPoint, 
            int rowNum, int colNum, 
            float pointCellWidth, float pointCellHeight, 
            boolean isYInverse) {
        // An existing mesh with this name is returned as is, and every other argument is ignored.
        Mesh mesh = World.getInstance().getMeshManager().getMesh(name);
        if (mesh == null) {
            int pointNum = (rowNum + 1) * (colNum + 1);
            float faceVertices[] = createSubdivisionRectPoints(startPoint, 
                    rowNum, colNum, 
                    pointCellWidth, pointCellHeight);
            
            // Passing -1, -1 keeps every cell of the grid.
            short faceIndices[] = createSubdivisionRectFaces(rowNum, colNum, 
                    -1, -1);
            
            float texCoords[] = createSubdivisionRectTexPoints(rowNum, colNum);
    
            mesh = new Mesh(name);
            // Texture coordinates and faces without colors make this a POINT_TEX_TYPE triangle
            // mesh; isYInverse flips v at copy time.
            mesh.create(faceVertices, texCoords, faceIndices, null, isYInverse);
            World.getInstance().getMeshManager().addMesh(name, mesh);
        }
        return mesh;
    }
    
    /**
     * Unchecked, so validation failures in create and the setters propagate without throws
     * clauses.
     */
    public static class MeshException extends RuntimeException {
        public MeshException(String info) {
            super(info);
        }
    }
    
    /**
     * Deletes both GL buffers whether or not the mesh is managed, then resets the ids so the next
     * get*BufferObject call regenerates and re-uploads. CPU arrays and cached Java buffers are
     * untouched. Needs a current GL context when an id is set.
     */
    public void clearHardwareResource() {
        if (mVertexBufferID != -1) {
            int tmpIDArray[] = new int[1];
            tmpIDArray[0] = mVertexBufferID;
            GLES20.glDeleteBuffers(1, tmpIDArray, 0);
        }
        if (mIndexBufferID != -1) {
            int tmpIDArray[] = new int[1];
            tmpIDArray[0] = mIndexBufferID;
            GLES20.glDeleteBuffers(1, tmpIDArray, 0);
        }
        mVertexBufferID = -1;
        mIndexBufferID = -1;
    }
    /**
     * With false, the ids are forgotten without calling glDeleteBuffers. With true, the buffers
     * are deleted only for a mesh not in the MeshManager, so a managed mesh keeps both ids and its
     * GL data. Neither path touches CPU arrays or cached Java buffers.
     */
    public void clear(boolean clearHardwareRes) {
        if (!clearHardwareRes) {
            /*
             *  the hardware resource is not deleted here, only the buffer ids are dropped
             */
            mVertexBufferID = -1;
            mIndexBufferID = -1;
        }
        
        if (mVertexBufferID != -1 && clearHardwareRes && !mIsInMeshManager) {
            int tmpIDArray[] = new int[1];
            tmpIDArray[0] = mVertexBufferID;
            GLES20.glDeleteBuffers(1, tmpIDArray, 0);
            mVertexBufferID = -1;
        }
        if (mIndexBufferID != -1 && clearHardwareRes && !mIsInMeshManager) {
            int tmpIDArray[] = new int[1];
            tmpIDArray[0] = mIndexBufferID;
            GLES20.glDeleteBuffers(1, tmpIDArray, 0);
            mIndexBufferID = -1;
        }
        
    }
    /**
     * Byte sizes used to turn buffer limits, counted in elements, into the byte sizes glBufferData
     * expects.
     */
    public static final int FLOAT_SIZE_BYTES = 4;
    public static final int SHORT_SIZE_BYTES = 2;
    
    /**
     * Does nothing until an index buffer id exists. It then uploads the whole cached or freshly
     * built index buffer and leaves it bound. It assumes a triangle mesh, because getIndexBuffer
     * returns null otherwise and fb.limit() would then throw.
     */
    private void updateIndexBufferObject() {
        if (mIndexBufferID != -1) {
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mIndexBufferID);
            GLContext.checkGlError("glBindBuffer index");
            
            ShortBuffer fb = getIndexBuffer();
            int datasize = fb.limit() * SHORT_SIZE_BYTES;
            GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, datasize, fb, GLES20.GL_STATIC_DRAW);
            GLContext.checkGlError("glBufferData index");
        }
    }
    
    /**
     * Rebuilds the cache if it was dropped, then uploads limit * 4 bytes; for example, 4
     * POINT_TEX_TYPE vertices give 20 floats and 80 bytes. Without an id it does nothing, so it
     * refreshes only a buffer that already exists.
     */
    public void updateVertexBufferObject() {
        if (mVertexBufferID != -1) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBufferID);
            GLContext.checkGlError("glBindBuffer");
           
            FloatBuffer vb = getVertexBuffer();
            vb.position(0);
            int datasize = vb.limit() * FLOAT_SIZE_BYTES;
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, datasize, vb, GLES20.GL_STATIC_DRAW);
            GLContext.checkGlError("glBufferData");
        }
    }
    
    /**
     * Generates a buffer only on first use and fills it immediately, so later calls return the
     * same id until clearHardwareResource or clear resets it.
     */
    public int getVertexBufferObject() {
        if (mVertexBufferID != -1) {
            return mVertexBufferID;
        }
        
        int bufferIDs[] = new int[1];
        GLES20.glGenBuffers(1, bufferIDs, 0);
        mVertexBufferID = bufferIDs[0];
        
        updateVertexBufferObject();
        
        return mVertexBufferID;
    }
    
    /**
     * Same lazy generate-then-upload pattern as getVertexBufferObject, for index data.
     */
    public int getIndexBufferObject() {
        if (mIndexBufferID != -1) {
            return mIndexBufferID;
        }
        
        int bufferIDs[] = new int[1];
        GLES20.glGenBuffers(1, bufferIDs, 0);
        mIndexBufferID = bufferIDs[0];
        
        updateIndexBufferObject();
        
        return mIndexBufferID;
    }
    
    /**
     * May trigger generation and upload on first call, so a GL context must be current.
     */
    public void bindVBO() {
        int vbo = getVertexBufferObject();
        
        // Bind the buffer object to use.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
    }

    /**
     * For non-triangle meshes nothing is bound, and whatever element buffer is already bound stays
     * bound.
     */
    public void bindIBO() {
        if (mCurrentPrimitiveType == PRIMITIVE_TRIANGLES) {
            int ibo = this.getIndexBufferObject();
            // Bind the buffer object to use.
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ibo);
        }
    }
    
    /**
     * Vertex type codes and the interleaved layout of each, counted in floats, not bytes. Position
     * always comes first at offset 0, the diffuse pair follows when present, and then the second
     * pair, normal, color or material index.
     */
    public static class VertexType {
        public static final int INVALID_VERTEX_TYPE = 0;
        public static final int POINT_TEX_TYPE = 1; //xyz, and tex
        public static final int POINT_TEX_NORMAL_TYPE = 2; //xyz, tex, and normal
        public static final int POINT_COLOR_TYPE = 3; //xyz, and color
        public static final int POINT_TEX_COLOR_TYPE = 4; //xyz, tex, and color
        public static final int POINT_TEX_MATINDEX_TYPE = 5; //xyz, tex, and mat index
        public static final int POINT_TYPE = 6; //xyz only
        public static final int POINT_TEX1_TEX2_MATINDEX_TYPE = 7;//xyz,tex,tex2,matindex, like shadow mesh
        public static final int POINT_TEX1_TEX2_DIFF_TYPE = 8;//xyz,tex,tex2, like shadow mesh
        
        public static final int POINT_FLOAT_NUM = 3; //XYZ有3个浮点数
        public static final int TEX_FLOAT_NUM = 2; //纹理有2个浮点数
        public static final int COLOR_FLOAT_NUM = 4; //颜色有4个浮点数
        public static final int MATINDEX_FLOAT_NUM = 1; //材质索引有1个浮点数
        public static final int NORMAL_FLOAT_NUM = 3; //法线有3个浮点数
        
        /**
         * Floats per vertex; POINT_TEX_COLOR_TYPE gives 3 + 2 + 4 = 9. POINT_TYPE falls through
         * into default after setting 3, so it still returns 3, while INVALID and unknown codes
         * return 0.
         */
        public static int getFloatNum(int vertexType) {
            int floatNum = 0;
            switch(vertexType) {
            case POINT_TEX_TYPE:
                floatNum = POINT_FLOAT_NUM + TEX_FLOAT_NUM;
                break;
            case POINT_TEX_NORMAL_TYPE:
                floatNum = POINT_FLOAT_NUM + TEX_FLOAT_NUM + NORMAL_FLOAT_NUM;
                break;
            case POINT_COLOR_TYPE:
                floatNum = POINT_FLOAT_NUM + COLOR_FLOAT_NUM;
                break;
            case POINT_TEX_COLOR_TYPE:
                floatNum = POINT_FLOAT_NUM + TEX_FLOAT_NUM + COLOR_FLOAT_NUM;
                break;
            case POINT_TEX_MATINDEX_TYPE:
                floatNum = POINT_FLOAT_NUM + TEX_FLOAT_NUM + MATINDEX_FLOAT_NUM;
                break;
            case POINT_TEX1_TEX2_MATINDEX_TYPE:
                floatNum = ((POINT_FLOAT_NUM + TEX_FLOAT_NUM * 2) + MATINDEX_FLOAT_NUM);
                break;
            case POINT_TEX1_TEX2_DIFF_TYPE:
                floatNum = (POINT_FLOAT_NUM + TEX_FLOAT_NUM * 2);
                break;    
            case POINT_TYPE:
                floatNum = POINT_FLOAT_NUM;
            default:
                break;
            }
            return floatNum;
        }
        
        /**
         * Always 0, since every layout starts with the position.
         */
        public static int getPointFloatOffset(int vertexType) {
            int pointOffset = 0;
            switch(vertexType) {
            default:
                break;
            }
            return pointOffset;
        }
        
        /**
         * Only POINT_TEX_NORMAL_TYPE carries normals, at 3 + 2 = 5; every other type throws.
         */
        public static int getNormalFloatOffset(int vertexType) {
            int normalOffset = 0;
            switch(vertexType) {
            case POINT_TEX_NORMAL_TYPE:
                normalOffset = POINT_FLOAT_NUM + TEX_FLOAT_NUM;
                break;
            default:
                throw new MeshException("vertexType can not support normal float offset");
            }
            return normalOffset;
        }
        
        /**
         * The second pair follows position and diffuse texture at 5 for both two-texture types;
         * others throw.
         */
        public static int getTex2FloatOffset(int vertexType) {
            int tex2FloatOffset = 0;
            switch(vertexType) {
            case POINT_TEX1_TEX2_MATINDEX_TYPE:
            case POINT_TEX1_TEX2_DIFF_TYPE:
                tex2FloatOffset = POINT_FLOAT_NUM + TEX_FLOAT_NUM;
                break;
            default:
                throw new MeshException("vertex type can not support tex2 offset");
            }
            return tex2FloatOffset;
        }
        
        /**
         * Every textured layout puts its diffuse pair at 3; POINT_TYPE and POINT_COLOR_TYPE throw.
         */
        public static int getTexFloatOffset(int vertexType) {
            int texOffset = 0;
            switch (vertexType) {
            case POINT_TEX_TYPE:
            case POINT_TEX_NORMAL_TYPE:
            case POINT_TEX_COLOR_TYPE:
            case POINT_TEX_MATINDEX_TYPE:
            case POINT_TEX1_TEX2_MATINDEX_TYPE:
            case POINT_TEX1_TEX2_DIFF_TYPE:
                texOffset = POINT_FLOAT_NUM;
                break;
            default:
                throw new MeshException("vertexType can not support tex float offset");
            }
            return texOffset;
        }
        
        /**
         * Color sits at 3 with no texture and at 5 after a texture pair.
         */
        public static int getColorFloatOffset(int vertexType) {
            int colorOffset = 0;
            switch (vertexType) {
            case POINT_COLOR_TYPE:
                colorOffset = POINT_FLOAT_NUM;
                break;
            case POINT_TEX_COLOR_TYPE:
                colorOffset = POINT_FLOAT_NUM + TEX_FLOAT_NUM;
                break;
            default:
                throw new MeshException("vertexType can not support ColorFloatOffset");
            }
            return colorOffset;
        }
        
        /**
         * The material index sits at 5 after one texture pair and at 7 after two.
         */
        public static int getMatIndexFloatOffset(int vertexType) {
            int matIndexOffset = 0;
            switch (vertexType) {
            case POINT_TEX_MATINDEX_TYPE:
                matIndexOffset = POINT_FLOAT_NUM + TEX_FLOAT_NUM;
                break;
            case POINT_TEX1_TEX2_MATINDEX_TYPE:
                matIndexOffset = POINT_FLOAT_NUM + TEX_FLOAT_NUM * 2;
                break;
            default:
                throw new MeshException("vertexType can not support Mat Index Offset");
            }
            return matIndexOffset;
        }
    }
    
    /**
     * Returns the cache with its position reset to 0 when present. Otherwise it interleaves the
     * arrays for the current type into a direct native-order FloatBuffer, the form GLES20 reads
     * from Java. Each case compares getFloatNum with the number of floats its loop writes, so a
     * VertexType change that breaks a layout fails here rather than producing misaligned data.
     */
    public FloatBuffer getVertexBuffer() {
        if (mVertexType == VertexType.INVALID_VERTEX_TYPE) {
            throw new MeshException("invalid vertex type: " + mVertexType);
        }
        
        if (mVertexBuffer != null) {
            mVertexBuffer.position(0);
            return mVertexBuffer;
        }
        
        switch (mVertexType) {
        case VertexType.POINT_TEX_TYPE: {
            int vertexFloatNum = VertexType.getFloatNum(mVertexType);
            if (vertexFloatNum != 5) {
                throw new MeshException("create vertex buffer error : float must be 5");
            }

            // May be the user-defined count; every array read below must hold at least this many
            // vertices.
            int pointNum = getPointCount();
            
            if (mTexVertexArray[DIFFUSE_MAP_COORD] == null) {
                throw new MeshException("create vertex buffer error: tex array null");
            }
            // Two vertices give [x0, y0, z0, u0, v0, x1, y1, z1, u1, v1], 10 floats or 40 bytes.
            float[] vertexBuffer = new float[pointNum * vertexFloatNum];
            for (int k = 0, i = 0; i < pointNum; i++) {
                int xi = i * 3, yi = i * 3 + 1, zi = i * 3 + 2, ti = i * 2, tj = i * 2 + 1;
                vertexBuffer[k++] = mPointArray[xi];
                vertexBuffer[k++] = mPointArray[yi];
                vertexBuffer[k++] = mPointArray[zi];
                vertexBuffer[k++] = mTexVertexArray[DIFFUSE_MAP_COORD][ti];
                vertexBuffer[k++] = mTexVertexArray[DIFFUSE_MAP_COORD][tj];
            }

            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertexBuffer.length * FLOAT_SIZE_BYTES);
            byteBuffer.order(ByteOrder.nativeOrder());
            FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
            floatBuffer.put(vertexBuffer).position(0);
            mVertexBuffer = floatBuffer;
        } break;
        // Copies positions only, dropping vertices beyond getPointCount() when a smaller user
        // count is set.
        case VertexType.POINT_TYPE: {
            int vertexFloatNum = VertexType.getFloatNum(mVertexType);
            if (vertexFloatNum != 3) {
                throw new MeshException("create vertex buffer error : float must be 3");
            }

            int pointNum = getPointCount();
            float[] vertexBuffer = new float[pointNum * vertexFloatNum];
            for (int k = 0, i = 0; i < pointNum; i++) {

                int xi = i * 3, yi = i * 3 + 1, zi = i * 3 + 2;
                vertexBuffer[k++] = mPointArray[xi];
                vertexBuffer[k++] = mPointArray[yi];
                vertexBuffer[k++] = mPointArray[zi];
            }

            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(
                    vertexBuffer.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder());
            FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
            floatBuffer.put(vertexBuffer).position(0);
            mVertexBuffer = floatBuffer;
        } break;
        // mColorArray is not checked; a type derived by defineVertexType implies it is non-null,
        // but a type set through setVertexType does not, and then this throws
        // NullPointerException.
        case VertexType.POINT_COLOR_TYPE: {
            int vertexFloatNum = VertexType.getFloatNum(mVertexType);
            if (vertexFloatNum != 7) {
                throw new MeshException("create vertex buffer error : float must be 7");
            }

            int pointNum = getPointCount();
            float[] vertexBuffer = new float[pointNum * vertexFloatNum];
            for (int k = 0, i = 0; i < pointNum; i++) {

                int xi = i * 3, yi = i * 3 + 1, zi = i * 3 + 2;
                // Colors use a stride of 4, so vertex 2 reads color floats 8 to 11.
                int ri = i * 4, gi = i * 4 + 1, bi = i * 4 + 2, ai = i * 4 + 3;
                vertexBuffer[k++] = mPointArray[xi];
                vertexBuffer[k++] = mPointArray[yi];
                vertexBuffer[k++] = mPointArray[zi];
                vertexBuffer[k++] = mColorArray[ri];
                vertexBuffer[k++] = mColorArray[gi];
                vertexBuffer[k++] = mColorArray[bi];
                vertexBuffer[k++] = mColorArray[ai];
            }

            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(
                    vertexBuffer.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder());
            FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
            floatBuffer.put(vertexBuffer).position(0);

            mVertexBuffer = floatBuffer;
        } break;
        // Nine floats per vertex: position, diffuse pair, then color.
        case VertexType.POINT_TEX_COLOR_TYPE: {
            int vertexFloatNum = VertexType.getFloatNum(mVertexType);
            if (vertexFloatNum != 9) {
                throw new MeshException("create vertex buffer error : float must be 9");
            }

            int pointNum = getPointCount();
            
            if (mTexVertexArray[DIFFUSE_MAP_COORD] == null) {
                throw new MeshException("create vertex buffer error: tex array null");
            }
            float[] vertexBuffer = new float[pointNum * vertexFloatNum];
            for (int k = 0, i = 0; i < pointNum; i++) {
                int xi = i * 3, yi = i * 3 + 1, zi = i * 3 + 2, ti = i * 2, tj = i * 2 + 1;
                int ri = i * 4, gi = i * 4 + 1, bi = i * 4 + 2, ai = i * 4 + 3;
                
                vertexBuffer[k++] = mPointArray[xi];
                vertexBuffer[k++] = mPointArray[yi];
                vertexBuffer[k++] = mPointArray[zi];
                vertexBuffer[k++] = mTexVertexArray[DIFFUSE_MAP_COORD][ti];
                vertexBuffer[k++] = mTexVertexArray[DIFFUSE_MAP_COORD][tj];
                vertexBuffer[k++] = mColorArray[ri];
                vertexBuffer[k++] = mColorArray[gi];
                vertexBuffer[k++] = mColorArray[bi];
                vertexBuffer[k++] = mColorArray[ai];
            }

            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(
                    vertexBuffer.length * FLOAT_SIZE_BYTES).order(ByteOrder.nativeOrder());
            FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
            floatBuffer.put(vertexBuffer).position(0);

            mVertexBuffer = floatBuffer;
        } break;
        // Normals reuse the position indices xi, yi and zi because both have 3 floats per vertex;
        // mNormalArray is not null-checked.
        case VertexType.POINT_TEX_NORMAL_TYPE: {
            int vertexFloatNum = VertexType.getFloatNum(mVertexType);
            if (vertexFloatNum != 8) {
                throw new MeshException("create vertex buffer error : float must be 5");
            }

            int pointNum = getPointCount();
            
            if (mTexVertexArray[DIFFUSE_MAP_COORD] == null) {
                throw new MeshException("create vertex buffer error: tex array null");
            }
            float[] vertexBuffer = new float[pointNum * vertexFloatNum];
            for (int k = 0, i = 0; i < pointNum; i++) {
                int xi = i * 3, yi = i * 3 + 1, zi = i * 3 + 2, ti = i * 2, tj = i * 2 + 1;
                vertexBuffer[k++] = mPointArray[xi];
                vertexBuffer[k++] = mPointArray[yi];
                vertexBuffer[k++] = mPointArray[zi];
                vertexBuffer[k++] = mTexVertexArray[DIFFUSE_MAP_COORD][ti];
                vertexBuffer[k++] = mTexVertexArray[DIFFUSE_MAP_COORD][tj];
                vertexBuffer[k++] = mNormalArray[xi];
                vertexBuffer[k++] = mNormalArray[yi];
                vertexBuffer[k++] = mNormalArray[zi];
            }

            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertexBuffer.length * FLOAT_SIZE_BYTES);
            byteBuffer.order(ByteOrder.nativeOrder());
            FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
            floatBuffer.put(vertexBuffer).position(0);

            mVertexBuffer = floatBuffer;
        } break;
        // Six floats per vertex, with the material index read once per vertex at i.
        case VertexType.POINT_TEX_MATINDEX_TYPE: {
            int vertexFloatNum = VertexType.getFloatNum(mVertexType);
            if (vertexFloatNum != 6) {
                throw new MeshException("create vertex buffer error : float must be 6");
            }

            int pointNum = getPointCount();

            if (mTexVertexArray[DIFFUSE_MAP_COORD] == null) {
                throw new MeshException("create vertex buffer error: tex array null");
            }

            if (mMatIndexArray == null) {
                throw new MeshException("create vertex buffer error: mat index array null");
            }

            float[] vertexBuffer = new float[pointNum * vertexFloatNum];
            for (int k = 0, i = 0; i < pointNum; i++) {
                int xi = i * 3, yi = i * 3 + 1, zi = i * 3 + 2, ti = i * 2, tj = i * 2 + 1;

                vertexBuffer[k++] = mPointArray[xi];
                vertexBuffer[k++] = mPointArray[yi];
                vertexBuffer[k++] = mPointArray[zi];
                vertexBuffer[k++] = mTexVertexArray[DIFFUSE_MAP_COORD][ti];
                vertexBuffer[k++] = mTexVertexArray[DIFFUSE_MAP_COORD][tj];
                vertexBuffer[k++] = mMatIndexArray[i];
            }

            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertexBuffer.length * FLOAT_SIZE_BYTES);
            byteBuffer.order(ByteOrder.nativeOrder());
            FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
            floatBuffer.put(vertexBuffer).position(0);

            mVertexBuffer = floatBuffer;
        } break;
        // The shadow pair reuses the diffuse indices ti and tj because both slots hold 2 floats
        // per vertex.
        case VertexType.POINT_TEX1_TEX2_DIFF_TYPE: {
            int vertexFloatNum = VertexType.getFloatNum(mVertexType);
            if (vertexFloatNum != 7) {
                throw new MeshException("create vertex buffer error : float must be 8");
            }

            int pointNum = getPointCount();

            if (mTexVertexArray[DIFFUSE_MAP_COORD] == null) {
                throw new MeshException("create vertex buffer error: tex array null");
            }

            if (mTexVertexArray[SHADOW_MAP_COORD] == null) {
                throw new MeshException("create vertex buffer error: shadow array null");
            }
            
            float[] vertexBuffer = new float[pointNum * vertexFloatNum];
            for (int k = 0, i = 0; i < pointNum; i++) {
                int xi = i * 3, yi = i * 3 + 1, zi = i * 3 + 2, ti = i * 2, tj = i * 2 + 1;

                vertexBuffer[k++] = mPointArray[xi];
                vertexBuffer[k++] = mPointArray[yi];
                vertexBuffer[k++] = mPointArray[zi];
                vertexBuffer[k++] = mTexVertexArray[DIFFUSE_MAP_COORD][ti];
                vertexBuffer[k++] = mTexVertexArray[DIFFUSE_MAP_COORD][tj];
                vertexBuffer[k++] = mTexVertexArray[SHADOW_MAP_COORD][ti];
                vertexBuffer[k++] = mTexVertexArray[SHADOW_MAP_COORD][tj];
            }

            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertexBuffer.length * FLOAT_SIZE_BYTES);
            byteBuffer.order(ByteOrder.nativeOrder());
            FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
            floatBuffer.put(vertexBuffer).position(0);

            mVertexBuffer = floatBuffer;
        } break;
        // Eight floats per vertex: position, diffuse pair, shadow pair, then material index.
        case VertexType.POINT_TEX1_TEX2_MATINDEX_TYPE: {
            int vertexFloatNum = VertexType.getFloatNum(mVertexType);
            if (vertexFloatNum != 8) {
                throw new MeshException("create vertex buffer error : float must be 8");
            }

            int pointNum = getPointCount();

            if (mTexVertexArray[DIFFUSE_MAP_COORD] == null) {
                throw new MeshException("create vertex buffer error: tex array null");
            }

            if (mTexVertexArray[SHADOW_MAP_COORD] == null) {
                throw new MeshException("create vertex buffer error: shadow array null");
            }
            
            if (mMatIndexArray == null) {
                throw new MeshException("create vertex buffer error: mat index array null");
            }
            
            float[] vertexBuffer = new float[pointNum * vertexFloatNum];
            for (int k = 0, i = 0; i < pointNum; i++) {
                int xi = i * 3, yi = i * 3 + 1, zi = i * 3 + 2, ti = i * 2, tj = i * 2 + 1;

                vertexBuffer[k++] = mPointArray[xi];
                vertexBuffer[k++] = mPointArray[yi];
                vertexBuffer[k++] = mPointArray[zi];
                vertexBuffer[k++] = mTexVertexArray[DIFFUSE_MAP_COORD][ti];
                vertexBuffer[k++] = mTexVertexArray[DIFFUSE_MAP_COORD][tj];
                vertexBuffer[k++] = mTexVertexArray[SHADOW_MAP_COORD][ti];
                vertexBuffer[k++] = mTexVertexArray[SHADOW_MAP_COORD][tj];
                vertexBuffer[k++] = mMatIndexArray[i];
            }

            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertexBuffer.length * FLOAT_SIZE_BYTES);
            byteBuffer.order(ByteOrder.nativeOrder());
            FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
            floatBuffer.put(vertexBuffer).position(0);

            mVertexBuffer = floatBuffer;
        } break;
        // INVALID_VERTEX_TYPE was rejected above, so only unknown codes reach this throw.
        default:
            throw new MeshException("unsupport vertex type" + mVertexType);
        }
        
        return mVertexBuffer;
    }
    
    /**
     * Writes a single Mesh element whose attributes are array lengths, flags, GL ids and the
     * vertex type; no array contents are written. An IOException is swallowed, so a failure can
     * leave the element partly written.
     */
    public void writeXML(XmlSerializer xmlWritter) {

        try {
            xmlWritter.startTag(null, "Mesh");
            
            
            xmlWritter.attribute(null, "name", mName);
            
            // Lengths are in floats or shorts, not vertices, and a null array is written as 0, the
            // same as an empty one.
            xmlWritter.attribute(null, "pointArrayCount", "" + (mPointArray != null ? mPointArray.length : 0));
            xmlWritter.attribute(null, "colorArrayCount", "" + (mColorArray != null ? mColorArray.length : 0));
            xmlWritter.attribute(null, "faceArrayCount", "" + (mFaceArray != null ? mFaceArray.length : 0));
            xmlWritter.attribute(null, "matIndexArrayCount", "" + (mMatIndexArray != null ? mMatIndexArray.length : 0));
            xmlWritter.attribute(null, "texVertexArray", "" + (mTexVertexArray[DIFFUSE_MAP_COORD] != null ? mTexVertexArray[DIFFUSE_MAP_COORD].length : 0));
            xmlWritter.attribute(null, "mCurrentPrimitiveType", ""+mCurrentPrimitiveType);
            xmlWritter.attribute(null, "mIsTexYInverse", ""+mIsTexYInverse);
            xmlWritter.attribute(null, "mUseDefinePointNum", ""+mUserDefinePointNum);
            xmlWritter.attribute(null, "mIsInMeshManager", ""+mIsInMeshManager);
            xmlWritter.attribute(null, "mVertexBufferID", ""+mVertexBufferID);
            xmlWritter.attribute(null, "mIndexBufferID", ""+mIndexBufferID);
            xmlWritter.attribute(null, "mVertexType", ""+mVertexType);

            xmlWritter.endTag(null, "Mesh");
        } catch (IOException e) {
            // 这些错误目前不应该发生！
        }
    }
    
    /**
     * Updates a slot like setTexVertexArray, then rewrites that slot's pairs in place in the
     * cached interleaved buffer. It keeps the GL buffers and the vertex type, so the change
     * reaches the GPU only after updateVertexBufferObject. Passing null empties the slot, and the
     * patch loop then throws NullPointerException for any non-empty mesh.
     */
    public void updateTexVertexFloatBuffer(int type, float newTexVertexData[]) {
        if (mVertexType == VertexType.INVALID_VERTEX_TYPE) {
            throw new MeshException("invalid vertex type: " + mVertexType);
        }
        if (newTexVertexData == null) {
            mTexVertexArray[type] = null;
        } else {
            if (mTexVertexArray[type] == null 
                || mTexVertexArray[type].length != newTexVertexData.length) {
                mTexVertexArray[type] = new float[newTexVertexData.length];
            }
            if (!mIsTexYInverse) {
                System.arraycopy(newTexVertexData, 0, mTexVertexArray[type], 0, newTexVertexData.length);
            } else {
                inverseTexPoint(type, newTexVertexData);
            }
        }
        
        // When the cache was dropped, getVertexBuffer rebuilds it from the arrays updated just
        // above, so the loop below rewrites the same values.
        if (mVertexBuffer == null) {
            mVertexBuffer = this.getVertexBuffer();
        }
        
        int vertexFloatNum = VertexType.getFloatNum(mVertexType);
        int pointNum = getPointCount();
        // Only the diffuse and shadow slots have a layout offset, 3 and 5; any other slot leaves
        // texStride at 0. For POINT_TEX1_TEX2_DIFF_TYPE (7 floats) with the shadow slot, vertex 2
        // writes floats 19 and 20.
        int floatStride = vertexFloatNum, texStride = 0;
        if (type == DIFFUSE_MAP_COORD) {
            texStride = VertexType.POINT_FLOAT_NUM;
        } else if (type == SHADOW_MAP_COORD) {
            texStride = VertexType.POINT_FLOAT_NUM + VertexType.TEX_FLOAT_NUM;
        }
        // Absolute put ignores position; resetting it afterwards leaves the buffer ready for
        // glBufferData and other readers.
        mVertexBuffer.rewind();
        for (int i = 0; i < pointNum; i++) {
            int ti = i * floatStride + texStride, tj = i * floatStride + texStride + 1;
            mVertexBuffer.put(ti, mTexVertexArray[type][i * 2]);
            mVertexBuffer.put(tj, mTexVertexArray[type][i * 2 + 1]);
        }
        mVertexBuffer.position(0);
    }
}
