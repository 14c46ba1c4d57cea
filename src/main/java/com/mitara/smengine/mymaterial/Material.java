/*
 * Bundles a GPU shader program, up to four named textures and a slot array of draw parameters, and
 * turns them into OpenGL ES 2.0 state for drawing a Mesh. The constructor looks up or creates a
 * shader shared by material name, and create() then builds it on the GL thread. A draw sequence
 * uses the shader, points vertex attributes at the mesh buffers with setVertexData, and binds each
 * texture slot to its texture unit with bindTexture(). It then sets sampler, matrix and color
 * uniforms from setParam values or from a SceneNode, and finally calls drawPrimitive. Attribute
 * and uniform locations are cached per material and are looked up lazily on first use.
 */
package com.mitara.smengine.mymaterial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.mitara.launcher.AssetManager;
import com.mitara.launcher.LOG;
import com.mitara.launcher.data.Constants;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.Shader;
import com.mitara.smengine.ShaderManager;
import com.mitara.smengine.Texture;
import com.mitara.smengine.TextureManager;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Matrix4f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

/**
 * Base material: its draw and drawMesh always throw, so a calling path that actually draws must
 * use an override of one of them.
 */
public class Material {
    private final String TAG = "Material";
    /**
     * IDs of the PARAM_ constants index mParamArray directly, so every value must stay below
     * PARAM_NUM; PARAM_INVALID still owns slot 0.
     */
    public static final int PARAM_INVALID = 0;
    public static final int PARAM_MODULAR_COLOR = 1;
    public static final int PARAM_TEXT_WIDTH = 2;
    public static final int PARAM_TEXT_HEIGHT = 3;
    public static final int PARAM_TEXT_PAINT = 4;
    public static final int PARAM_MVP_MAT = 5;
    public static final int PARAM_TEX_COORD_LIMIT_XY = 6;
    public static final int PARAM_MODULAR_COLOR_ARRAY16 = 7;
    public static final int PARAM_MODULAR_COLOR_ARRAY9 = 8;
    public static final int PARAM_MVP_MAT_ARRAY9 = 9;
    public static final int PARAM_MVP_MAT_ARRAY16 = 10;
    public static final int PARAM_INNERSHADOW_SIZE_H = 11;
    public static final int PARAM_INNERSHADOW_ALPHA_RANGE_H = 12;
    public static final int PARAM_INNERSHADOW_SIZE_V = 13;
    public static final int PARAM_INNERSHADOW_ALPHA_RANGE_V = 14;
    public static final int PARAM_ALPHA_TEST_VALUE = 15;
    public static final int PARAM_WORLD_MATRIX = 16;
    public static final int PARAM_CLIP_PLANE = 17;
    public static final int PARAM_LOCAL_TRANSLATE = 18;
    public static final int PARAM_CLIP_PLANE_HEIGHT = 19;
    public static final int PARAM_TEXEL_WIDTH_OFFSET = 20;
    public static final int PARAM_TEXEL_HEIGHT_OFFSET = 21;
    public static final int PARAM_BLUR_SIZE = 22;
    public static final int PARAM_MODULAR_COLOR_ARRAY6 = 23;
    /**
     * Size of mParamArray. Because PARAM_MODULAR_COLOR_ARRAY6 is 23, this must stay one above the
     * largest PARAM_ ID.
     */
    public static final int PARAM_NUM = 24;

    private HashMap<String, Object> mParamMap = new HashMap<>();

    /**
     * Shader identifier strings used to look up attribute and uniform locations; the constants
     * passed to getAttribLocation or getUniformLocation must match names declared in the shader
     * source.
     */
    public static class VarName {
        // built-in shader variables:
        //      gl_FragColor
        //      gl_FrontFacing
        //      gl_PointCoord

        public static final String VERTEX_POS = "aPosition";
        public static final String VERTEX_TEXCOORD = "aTexCoord";
        public static final String VERTEX_NORMAL = "aNormals";
        public static final String VERTEX_NORMAL_TEXCOORD = "aNormalTexCoord";
        public static final String VERTEX_SHADOW_TEXCOORD = "aShadowTexCoord";
        public static final String MVP_MAT_INDEX = "aMvpArrayIndex";

        public static final String shadowMapColor = "shadowMapColor";
        public static final String texCoordVarying = "vTexCoord";
        public static final String shadowCoordVarying = "vShadowTexCoord";
        public static final String normalCoordVarying = "vNormalTexCoord";

        public static final String colorVarying = "vVertexColor";
        public static final String COLORS = "vColor";

        public static final String MODEL_SPACE_LIGHT_DIR = "uModelSpaceLightDir";
        public static final String MODEL_SPACE_DIFFUSE_COLOR = "vModelSpaceDiffuseColor";
        public static final String MODULAR_COLOR = "uModularColor";
        public static final String BLEND_COLOR = "uBlendColor";
        public static final String DIFFUSE_MAP = "uDiffuseMap";
        public static final String SHADOW_MAP = "uShadowMap";
        public static final String NORMAL_MAP = "uNormalMap";
        public static final String diffuseMapColor = "diffuseMapColor";
        public static final String normalMapColor = "normalMapColor";
        public static final String VERTEX_COLOR = "aColors";

        public static final String MVP_MAT = "uMVPMat";
        public static final String WORLD_MAT = "uWorldMat";
        public static final String CAMERA_VIEW_MAT = "uCameraViewMat";

        public static final String PARAM_TEXT_WIDTH = "varTextWidth";
        public static final String PARAM_TEXT_HEIGHT = "varTextHeight";
        public static final String PARAM_TEXT_PAINT = "varTextPaint";
        public static final String PARAM_TEX_ID = "varTextureID";

        public static final String clipDistVarying = "vClipDist";

        public static final String MVP_MAT_ARRAY_SIZE = "mvpArraySize";
        public static final String MODULAR_COLOR_ARRAY16 = "uModularColorArray16";
        public static final String MVP_MAT_ARRAY9 = "uMVPMatArray9";
        public static final String MVP_MAT_ARRAY6 = "uMVPMatArray6";
        public static final String MODULAR_COLOR_ARRAY9 = "uModularColorArray9";
        public static final String MODULAR_COLOR_ARRAY6 = "uModularColorArray6";
        public static final String MVP_MAT_ARRAY16 = "uMVPMatArray16";
        public static final String LOCAL_TRANSLATE = "uLocalTranslate";

        public static final String TEXEL_WIDTH_OFFSET = "uTexelWidthOffset";
        public static final String TEXEL_HEIGHT_OFFSET = "uTexelHeightOffset";
        public static final String TEX_COORD_LIMIT_XY = "uTexCoordLimitXY";

        public static final String INNER_SHADOW_SIZE_H= "uInnerShadowSizeH";
        public static final String INNER_SHADOW_SIZE_V= "uInnerShadowSizeV";
        public static final String INNER_SHADOW_ALPHA_RANGE_H = "uInnerShadowAlphaRangeH";
        public static final String INNER_SHADOW_ALPHA_RANGE_V = "uInnerShadowAlphaRangeV";
        public static final String ALPHA_TEST_VALUE = "uAlphaTestValue";

        public static final String CLIP_PLANE = "uClipPlane";
        public static final String CLIP_PLANE_HEIGHT = "uClipPlaneHeight";
        public static final String Modular_Color_Array_Varying = "vModularColor";
    }

    private String mName;
    protected Shader mShader;

    /**
     * Builds a material with no shader: mShader stays null, so create() only logs and use() does
     * nothing.
     */
    public Material(String name) {
        mName = name;
        for(int i = 0; i < MAX_TEX_NUM; ++i) {
            mTextureStateList[i] = new Texture.State();
        }
    }

    /**
     * Fills both location caches with -1, which getAttribLocation and getUniformLocation read as
     * "not looked up yet".
     */
    public Material(String name, String vShaderStr, String fShaderStr) {
        mName = name;

        for(int i = 0; i < ATTRIB_SIZE; ++i) mAttribLocation[i] = -1;
        for(int i = 0; i < UNIFORM_SIZE; ++i) mUniformLocation[i] = -1;

        // A shader is set up only when both sources are given; otherwise mShader stays null, as
        // with the one-argument constructor.
        if(vShaderStr != null && fShaderStr != null) {
            ShaderManager shaderManager = World.getInstance().getShaderManager();
            // Shaders are shared by material name: if one is already registered under this name it
            // is reused and the given source strings are ignored, so two materials with the same
            // name always run the same program.
            mShader = shaderManager.getShader(name);
            if (mShader == null) {
                mShader = new Shader(name, vShaderStr, fShaderStr);
                shaderManager.setShader(name, mShader);
            }
        }

        // Each slot gets a default Texture.State so bindTexture() can read filter and wrap
        // settings even when setTextureState is never called.
        for(int i = 0; i < MAX_TEX_NUM; ++i) {
            mTextureStateList[i] = new Texture.State();
        }
    }


    public String getName() {
        return mName;
    }

    //must be called after EGL initialized
    //call gl function, should call in gl thread
    public void create() {
        // A material without a shader skips GL creation rather than failing.
        if(mShader == null) {
            Log.i(TAG, "shader is null");
            return;
        }
        mShader.create();
    }

    public void use() {
        if(mShader != null)mShader.use();
    }

    /**
     * Texture slot IDs; slot i is bound to texture unit GL_TEXTURE0 + i in bindTexture().
     */
    public static final int DIFFUSE_TEX = 0;
    public static final int SHADOW_TEX = 1;
    public static final int NORMAL_TEX = 2;
    public static final int TEX3 = 3;

    public static final int TEX_NUM = 4;
    /**
     * Asset or text-texture name per slot; a null entry means the slot is skipped when binding.
     */
    private String[] mTextureList = new String[TEX_NUM];

    /**
     * Filter and wrap settings used when the slot's texture is created or rebound.
     */
    private Texture.State[] mTextureStateList = new Texture.State[TEX_NUM];
    /**
     * Per-slot mipmap flag; it only takes effect when a texture is first created in
     * bindTexture(String, Texture.State, int).
     */
    private boolean[] mTextureUseMipmap = new boolean[TEX_NUM];

    /**
     * texID must be 0..3; larger values throw ArrayIndexOutOfBoundsException. Replacing a name
     * does not unload the old texture.
     */
    public void addTexture(int texID, String name) {
        mTextureList[texID] = name;
    }

    public void deleteTexture(int texID) {
        mTextureList[texID] = null;
    }

    /**
     * Untyped parameter storage. Each reader casts to the type it expects, for example
     * PARAM_MVP_MAT as Matrix4f and PARAM_TEXT_WIDTH as Integer, so storing another type fails
     * with ClassCastException at draw time.
     */
    private Object[] mParamArray = new Object[PARAM_NUM];

    public void setParam(int paramID, Object param) {
        mParamArray[paramID] = param;
    }

    public Object getParam(int paramID) {
        return mParamArray[paramID];
    }

    /**
     * Attribute IDs index mAttribLocation and must stay below ATTRIB_SIZE.
     */
    protected static final int ATTRIB_VERTEX_POS = 0;
    protected static final int ATTRIB_VERTEX_TEXCOORD = 1;
    protected static final int ATTRIB_VERTEX_COLOR = 2;
    protected static final int ATTRIB_VERTEX_NORMAL = 3;
    protected static final int ATTRIB_VERTEX_SHADOW_TEXCOORD = 4;
    protected static final int ATTRIB_VERTEX_NORMAL_TEXCOORD = 5;
    protected static final int ATTRIB_MVP_MAT_INDEX = 6;

    private static final int ATTRIB_SIZE = 20;
    private int[] mAttribLocation = new int[ATTRIB_SIZE];

    /**
     * Lazy cache: the first call for an ID asks the shader and stores the result, and later calls
     * return the stored value. A stored -1 looks the same as "not looked up", so a name for which
     * the shader returns -1 is queried again on every call. mShader must be non-null.
     */
    protected int getAttribLocation(int attribID, String attribName) {
        int location = mAttribLocation[attribID];
        if(location == -1) {
            mAttribLocation[attribID] = mShader.getAttribLocation(attribName);
            location = mAttribLocation[attribID];
        }
        return location;
    }

    /**
     * Uniform IDs index mUniformLocation; they need not be in order, but each must be unique and
     * below UNIFORM_SIZE.
     */
    protected static final int UNIFORM_MVP_MAT = 0;
    protected static final int UNIFORM_DIFFUSE_MAP = 1;
    protected static final int UNIFORM_WORLD_MAT = 2;
    protected static final int UNIFORM_CAMERA_VIEW_MAT = 3;
    protected static final int UNIFORM_CLIP_PLANE = 4;
    protected static final int UNIFORM_MVP_MAT_ARRAY9 = 5;
    protected static final int UNIFORM_SHADOW_MAP = 6;
    protected static final int UNIFORM_MODULAR_COLOR = 7;
    protected static final int UNIFORM_MVP_MAT_ARRAY16 = 8;
    protected static final int UNIFORM_MODULAR_COLOR_ARRAY9 = 9;
    protected static final int UNIFORM_MODULAR_COLOR_ARRAY16 = 10;
    protected static final int UNIFORM_TEX_COORD_LIMIT_XY = 11;
    protected static final int UNIFORM_INNER_SHADOW_SIZE_H = 12;
    protected static final int UNIFORM_INNER_SHADOW_ALPHA_RANGE_H = 13;
    protected static final int UNIFORM_INNER_SHADOW_SIZE_V = 14;
    protected static final int UNIFORM_INNER_SHADOW_ALPHA_RANGE_V = 15;
    protected static final int UNIFORM_ALPHA_TEST = 16;
    protected static final int UNIFORM_LOCAL_TRANSLATE = 17;
    protected static final int UNIFORM_CLIP_PLANE_HEIGHT = 18;
    protected static final int UNIFORM_TEXEL_WIDTH_OFFSET = 19;
    protected static final int UNIFORM_TEXEL_HEIGHT_OFFSET = 20;
    protected static final int UNIFORM_BLUR_SIZE = 21;
    protected static final int UNIFORM_NORMAL_MAP = 22;
    protected static final int UNIFORM_MODEL_SPACE_LIGHT_DIR = 23;
    /**
     * 25 is listed before 24 here; they are distinct slots, so the order has no effect.
     */
    protected static final int UNIFORM_MODULAR_COLOR_ARRAY6 = 25;
    protected static final int UNIFORM_BLEND_COLOR = 24;
    private static final int UNIFORM_SIZE = 30;
    private int[] mUniformLocation = new int[UNIFORM_SIZE];

    /**
     * Resets both caches to -1, so the next lookup of every attribute and uniform goes back to the
     * shader.
     */
    public void clear() {
        for(int i = 0; i < UNIFORM_SIZE; ++i) mUniformLocation[i] = -1;
        for(int i = 0; i < ATTRIB_SIZE; ++i) mAttribLocation[i] = -1;
    }

    public void clearResource() {
    }

    /**
     * Same lazy caching as getAttribLocation, with the same repeated lookup for names the shader
     * returns -1 for.
     */
    protected int getUniformLocation(int uniformID, String uniformName) {
        int location = mUniformLocation[uniformID];
        if(location == -1) {
            mUniformLocation[uniformID] = mShader.getUniformLocation(uniformName);
            location = mUniformLocation[uniformID];
        }
        return location;
    }

    /**
     * Position is three floats per vertex, read from the interleaved buffer at the float offset
     * Mesh.VertexType gives for this vertex layout; stride is in bytes.
     */
    private void setPointFloatBuffer(FloatBuffer fb, int vertexType, int stride, boolean isVBO) {
        int posFloatSize = 3;
        int posOffset = Mesh.VertexType.getPointFloatOffset(vertexType);
        // vertex
        int location = getAttribLocation(ATTRIB_VERTEX_POS, VarName.VERTEX_POS);
        mShader.setFloatBuffer(location, fb, posFloatSize, stride, posOffset, isVBO);
    }

    /**
     * Shadow texture coordinates use two floats at the layout's second texture-coordinate offset.
     */
    private void setTexShadowCoordFloatBuffer(FloatBuffer fb, int vertexType, int stride, boolean isVBO) {
        int texFloatSize = 2;
        int texOffset = Mesh.VertexType.getTex2FloatOffset(vertexType);
        // texture coord
        int location = getAttribLocation(ATTRIB_VERTEX_SHADOW_TEXCOORD, VarName.VERTEX_SHADOW_TEXCOORD);
        mShader.setFloatBuffer(location, fb, texFloatSize, stride, texOffset, isVBO);
    }

    private void setTexNormalCoordFloatBuffer(FloatBuffer fb, int vertexType, int stride, boolean isVBO) {
        int texFloatSize = 2;
        int texOffset = Mesh.VertexType.getTex2FloatOffset(vertexType);
        // texture coord
        int location = getAttribLocation(ATTRIB_VERTEX_NORMAL_TEXCOORD, VarName.VERTEX_NORMAL_TEXCOORD);
        mShader.setFloatBuffer(location, fb, texFloatSize, stride, texOffset, isVBO);
    }

    /**
     * Primary texture coordinates use two floats at the layout's first texture-coordinate offset.
     */
    private void setTexCoordFloatBuffer(FloatBuffer fb, int vertexType, int stride, boolean isVBO) {
        int texFloatSize = 2;
        int texOffset = Mesh.VertexType.getTexFloatOffset(vertexType);
        // texture coord
        int location = getAttribLocation(ATTRIB_VERTEX_TEXCOORD, VarName.VERTEX_TEXCOORD);
        mShader.setFloatBuffer(location, fb, texFloatSize, stride, texOffset, isVBO);
    }

    private void setNormalFloatBuffer(FloatBuffer fb, int vertexType, int stride, boolean isVBO) {
        int normalFloatSize = 3;
        int normalOffset = Mesh.VertexType.getNormalFloatOffset(vertexType);
        // normal
        int location = getAttribLocation(ATTRIB_VERTEX_NORMAL, VarName.VERTEX_NORMAL);
        mShader.setFloatBuffer(location, fb, normalFloatSize, stride, normalOffset, isVBO);
    }

    // set the mvp matrix array index
    private void setMatIndexFloatBuffer(FloatBuffer fb, int vertexType, int stride, boolean isVBO) {
        // One float per vertex carries the index into the MVP matrix array uniform.
        int matIndexFloatSize = 1;
        int matIndexOffset = Mesh.VertexType.getMatIndexFloatOffset(vertexType);
        int location = getAttribLocation(ATTRIB_MVP_MAT_INDEX, VarName.MVP_MAT_INDEX);
        mShader.setFloatBuffer(location, fb, matIndexFloatSize, stride, matIndexOffset, isVBO);
    }

    /**
     * Vertex color is four floats per vertex.
     */
    private void setColorFloatBuffer(FloatBuffer fb, int vertexType, int stride, boolean isVBO) {
        int colorFloatSize = 4;
        int colorOffset = Mesh.VertexType.getColorFloatOffset(vertexType);
        // color
        int location = getAttribLocation(ATTRIB_VERTEX_COLOR, VarName.VERTEX_COLOR);
        mShader.setFloatBuffer(location, fb, colorFloatSize, stride, colorOffset, isVBO);
    }

    /**
     * The global Constants.sIsSupportMipMapTexture flag overrides the request, so mipmaps are
     * never enabled on devices where it is false.
     */
    public void setIsUseMipmap(int texID, boolean isUse) {
        mTextureUseMipmap[texID] = isUse;
        if (!Constants.sIsSupportMipMapTexture) {
            mTextureUseMipmap[texID] = false;
        }
    }

    /**
     * A null state is ignored, and the slot keeps its previous state.
     */
    public void setTextureState(int texID, Texture.State state) {
        if (state != null) {
            mTextureStateList[texID] = state;
        }
    }

    /**
     * Reused 16-float buffer, so uploading the matrix allocates only on the first call.
     */
    private float[] mWorldMatrixData;
    /**
     * Requires PARAM_WORLD_MATRIX to hold a Matrix4f; if it is unset, fillFloatArray is called on
     * null and throws NullPointerException.
     */
    protected void setWorldMatrix() {
        Matrix4f wm = (Matrix4f)getParam(Material.PARAM_WORLD_MATRIX);
        if(mWorldMatrixData == null) {
            mWorldMatrixData = new float[16];
        }
        wm.fillFloatArray(mWorldMatrixData, true);
        int location = getUniformLocation(Material.UNIFORM_WORLD_MAT, Material.VarName.WORLD_MAT);
        mShader.setMatrix4f(location, mWorldMatrixData);
    }

    /**
     * Same reuse and precondition as the world matrix, but for PARAM_MVP_MAT.
     */
    private float[] mMVPMatrixData;
    protected void setMVPMatrix() {
        Matrix4f mvp = (Matrix4f) getParam(Material.PARAM_MVP_MAT);
        if (mMVPMatrixData == null) {
            mMVPMatrixData = new float[16];
        }
        mvp.fillFloatArray(mMVPMatrixData, true);
        int location = getUniformLocation(Material.UNIFORM_MVP_MAT, Material.VarName.MVP_MAT);
        mShader.setMatrix4f(location, mMVPMatrixData);
    }

    /**
     * Uploads PARAM_MODULAR_COLOR as four floats (x, y, z, w).
     */
    protected void setModularColor() {
        // modular color
        Vector4f color = (Vector4f) getParam(Material.PARAM_MODULAR_COLOR);
        int location = getUniformLocation(Material.UNIFORM_MODULAR_COLOR, Material.VarName.MODULAR_COLOR);
        // When no color is set, opaque white (1, 1, 1, 1) is sent, so the uniform always has a
        // defined value.
        if(color != null) {
            mShader.setFloatArray(location, color.x, color.y, color.z, color.w);
        } else {
            mShader.setFloatArray(location, 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * Unlike the modular color, there is no default here: a missing PARAM_LOCAL_TRANSLATE throws
     * at once.
     */
    protected void setLocalTranslate() {
        Vector3f localTranslate = (Vector3f) getParam(PARAM_LOCAL_TRANSLATE);
        if(localTranslate == null) {
            throw new RuntimeException("local translate is null");
        }
        int location = getUniformLocation(UNIFORM_LOCAL_TRANSLATE, VarName.LOCAL_TRANSLATE);
        mShader.setFloatArray(location, localTranslate.x, localTranslate.y, localTranslate.z);
    }

    /**
     * Result of the last bindTexture() pass per slot; the sampler setters below read it.
     */
    private boolean[] mTextureBindOK = new boolean[TEX_NUM];

    /**
     * tex is the texture unit number, such as 0 for GL_TEXTURE0, not a GL texture name. The
     * sampler is set only if the diffuse slot bound successfully, so bindTexture() must run first.
     */
    protected void setDiffuseMap(int tex) {
        if(mTextureBindOK[DIFFUSE_TEX]) {
            // point the Sampler2D at the given texture unit
            int location = getUniformLocation(Material.UNIFORM_DIFFUSE_MAP, VarName.DIFFUSE_MAP);
            mShader.setInt(location, tex);
        }
    }

    /**
     * Same rule for the shadow slot.
     */
    protected void setShadowMap(int tex) {
        if(mTextureBindOK[SHADOW_TEX]) {
            int location = getUniformLocation(Material.UNIFORM_SHADOW_MAP, VarName.SHADOW_MAP);
            mShader.setInt(location, tex);
        }
    }

    /**
     * Same rule for the normal-map slot.
     */
    protected void setNormalMap(int tex) {
        if(mTextureBindOK[NORMAL_TEX]) {
            int location = getUniformLocation(Material.UNIFORM_NORMAL_MAP, VarName.NORMAL_MAP);
            mShader.setInt(location, tex);
        }
    }

    /**
     * Indices are unsigned shorts, so a mesh drawn this way can address at most 65536 vertices.
     */
    protected void drawWithIndexBuffer(Mesh mesh, boolean isVBO) {
        if(isVBO) {//use VBO
            int shortSize = mesh.getIndexArraySize();
            // With an element buffer bound, the last argument is a byte offset into it;
            // setVertexData's bindIBO must have run first.
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, shortSize, GLES20.GL_UNSIGNED_SHORT, 0);
        } else {
            ShortBuffer indexBuffer = mesh.getIndexBuffer();
            ((Buffer) indexBuffer).position(0);
            int shortSize = mesh.getIndexArraySize();
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, shortSize, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }
    }

    /**
     * isVBO is not used: glDrawArrays reads from whatever attribute pointers setVertexData set up.
     */
    protected void drawPoints(Mesh mesh, boolean isVBO) {
        int pointNum = mesh.getPointCount();
        if(pointNum == 0 && LOG.ENABLE_DEBUG) LOG.e(TAG, "draw points num == 0 : error");
        // A count of 0 is only logged, and the call still goes ahead and draws nothing.
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, pointNum);
    }

    /**
     * Maps slot 0..3 to GL_TEXTURE0..3; any other index throws MaterialException.
     */
    protected int getGLTextureIndex(int index) {
        switch (index) {
            case 0: return GLES20.GL_TEXTURE0;
            case 1: return GLES20.GL_TEXTURE1;
            case 2: return GLES20.GL_TEXTURE2;
            case 3: return GLES20.GL_TEXTURE3;
            default: throw new MaterialException("more texture can not support");
        }
    }

    /**
     * Renders a single line of text into a transparent ARGB bitmap sized by PARAM_TEXT_WIDTH and
     * PARAM_TEXT_HEIGHT, using PARAM_TEXT_PAINT.
     */
    protected Bitmap createTextBitmap(String str) {
        // The Object is unboxed to int, so the parameter must be an Integer; a missing value
        // throws NullPointerException.
        int width = (int) getParam(PARAM_TEXT_WIDTH);
        int height = (int) getParam(PARAM_TEXT_HEIGHT);
        Paint textPaint = (Paint) getParam(PARAM_TEXT_PAINT);
        float descent = textPaint.descent();
        Bitmap bmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmap);
        bmap.eraseColor(0x00000000);
        TextPaint tp = new TextPaint(textPaint);
        // Text wider than the bitmap is cut and ends with an ellipsis, so that it fits in width
        // pixels.
        String newStr = TextUtils.ellipsize(str, tp, width, TextUtils.TruncateAt.END).toString();
        float stringWidth = (float) Math.ceil(tp.measureText(newStr));
        // The centering offset is capped at 1, so text is in effect left-aligned at x = 1. For
        // example, width 200 and text width 120 give 40, which is capped to 1; text exactly as
        // wide as the bitmap gets 0.
        float xDrawText = (width - stringWidth) / 2;
        if (xDrawText > 1) {
            xDrawText = 1;
        }
        // The baseline sits descent + 2 pixels above the bottom. For example, height 40 and
        // descent 8 put the baseline at y = 30, so descenders end 2 pixels above the edge.
        canvas.drawText(newStr, xDrawText, height - descent - 2, textPaint);
        return bmap;
    }

    /**
     * Names that Texture marks as text textures are drawn with createTextBitmap; every other name
     * is decoded from an asset stream.
     */
    protected Bitmap loadBitmap(String name) {
        Bitmap bitmap;
        if(Texture.isTextTextureName(name)) {
            String text = Texture.extractTextFromTextureName(name);
            bitmap = createTextBitmap(text);
        } else {
            InputStream is = null;
            try {
                is = AssetManager.open(name);
                // BitmapFactory.decodeStream returns null, rather than throwing, when the data
                // cannot be decoded, and that null is passed on as is.
                bitmap = BitmapFactory.decodeStream(is);
            } catch (IOException e) {
                // An I/O failure becomes an unchecked MaterialException carrying the asset name;
                // the finally block still closes the stream.
                throw new MaterialException("load image error: " + name);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Textures are shared across materials through TextureManager, keyed by name; the result is
     * whatever Texture.bind() reports.
     */
    protected boolean bindTexture(String texName, Texture.State state, int texID) {
        TextureManager textureManager = World.getInstance().getTextureManager();
        Texture texture =  textureManager.getTexture(texName);
        if (texture == null) {
            Bitmap bmap = loadBitmap(texName);
            // On first use, the bitmap is loaded and the texture is built with this slot's filter
            // and wrap settings.
            texture = new Texture(state.mMinFilter, state.mMagFilter,
                    state.mWrapS, state.mWrapT, bmap);
            // The mipmap choice is fixed at creation; later materials that use the same name
            // cannot change it.
            texture.setIsUseMipmap(mTextureUseMipmap[texID]);
            textureManager.setTexture(texName, texture);
            //set texture can recycle
            texture.setCanRecycle(true);
        } else {
            // An existing shared texture gets this material's filter and wrap settings again,
            // because another material may have set different ones.
            texture.setTextureState(state.mMinFilter, state.mMagFilter, state.mWrapS, state.mWrapT);
        }
        return texture.bind();
    }

    /**
     * For each slot with a name, activates unit i and binds that texture there, recording success
     * in mTextureBindOK.
     */
    protected void bindTexture() {
        boolean hasBindOK = false;
        for(int i = 0; i < MAX_TEX_NUM; ++i) {
            String ctn = mTextureList[i];
            Texture.State state = mTextureStateList[i];
            if (ctn != null) {
                // The unit must be active before binding, because glBindTexture attaches to
                // whichever unit is active.
                GLES20.glActiveTexture(getGLTextureIndex(i));
                boolean ok = bindTexture(ctn, state, i);
                mTextureBindOK[i] = ok;
                if(ok) {
                    hasBindOK = true;
                }
            }
        }
        // If no slot bound successfully, texture 0 is bound on the currently active unit.
        if(!hasBindOK) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
    }

    /**
     * Points each vertex attribute at the mesh's interleaved float buffer. Position is always set;
     * texture coordinates and color depend on the caller's flags, and the other attributes depend
     * on whether the mesh has the matching array.
     */
    protected void setVertexData(boolean useVBO, Mesh mesh, boolean hasTexture, boolean hasColor) {
        if(useVBO) {
            mesh.bindVBO();
            mesh.bindIBO();
        } else {
            // Unbinding both buffer targets makes the attribute pointers and glDrawElements read
            // client memory instead of a leftover VBO.
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            mesh.getIndexBuffer();
        }
        int vertexType = mesh.getVertexType();
        FloatBuffer fb = mesh.getVertexBuffer();
        // The stride is in bytes, so it is 4 bytes per float. For example, a layout of 3 position
        // floats plus 2 texture floats gives 5 × 4 = 20 bytes.
        int stride = Mesh.VertexType.getFloatNum(vertexType) * 4;
        setPointFloatBuffer(fb, vertexType, stride, useVBO);
        if(hasTexture) {
            setTexCoordFloatBuffer(fb, vertexType, stride, useVBO);
        }
        if(hasColor) {
            setColorFloatBuffer(fb, vertexType, stride, useVBO);
        }
        if (mesh.getMatIndexArray() != null) {
            setMatIndexFloatBuffer(fb, vertexType, stride, useVBO);
        }
        if(mesh.getShadowTexVertexArray() != null) {
            setTexShadowCoordFloatBuffer(fb, vertexType, stride, useVBO);
        }

        if (mesh.getNormalTexVertexArray() != null) {
            setTexNormalCoordFloatBuffer(fb, vertexType, stride, useVBO);
        }

        if (mesh.getNormal() != null) {
            setNormalFloatBuffer(fb, vertexType, stride, useVBO);
        }
    }

    /**
     * Primitive type 1 is drawn as points and 2 as indexed triangles; any other value throws
     * MaterialException.
     */
    protected void drawPrimitive(Mesh mesh, boolean useVBO) {
        switch (mesh.getPrimitiveType()) {
            case 1: drawPoints(mesh, useVBO); break; // points
            case 2: drawWithIndexBuffer(mesh, useVBO); break; // indexed triangles
            default: throw new MaterialException("unknown primitive type");
        }
    }

    /**
     * The SceneNode uploads its own camera matrix; this method only supplies the cached location.
     */
    protected void setCameraMatrix(SceneNode sceneNode) {
        int location = getUniformLocation(UNIFORM_CAMERA_VIEW_MAT, VarName.CAMERA_VIEW_MAT);
        sceneNode.setCameraMatrixToShader(location);
    }

    protected void setWorldMatrix(SceneNode sceneNode) {
        int location = getUniformLocation(UNIFORM_WORLD_MAT, VarName.WORLD_MAT);
        sceneNode.setWorldMatrixToShader(location);
    }

    protected void setMVPMatrix(SceneNode sceneNode) {
        int location = getUniformLocation(UNIFORM_MVP_MAT, VarName.MVP_MAT);
        sceneNode.setMVPMatrixToShader(location);
    }

    /**
     * Picks the array uniform that matches the node's matrix count.
     */
    protected void setMVPMatrixArray(SceneNode sceneNode) {
        int location = 0;
        // Only the counts 9 and 16 have uniform names here; any other count passes location 0 to
        // the node.
        if(sceneNode.mMatrixArrayNum == 9) {
            location = getUniformLocation(UNIFORM_MVP_MAT_ARRAY9, VarName.MVP_MAT_ARRAY9);
        } else if(sceneNode.mMatrixArrayNum == 16) {
            location = getUniformLocation(UNIFORM_MVP_MAT_ARRAY16, VarName.MVP_MAT_ARRAY16);
        }
        sceneNode.setMVPMatrixArrayToShader(location);
    }

    protected void setLocalTranslate(SceneNode sceneNode) {
        int location = getUniformLocation(UNIFORM_LOCAL_TRANSLATE, VarName.LOCAL_TRANSLATE);
        sceneNode.setLocalTranslateDataToShader(location);
    }

    /**
     * Public per-material switches. None of them is read inside Material, and only mUseMVPMatrix
     * starts as true.
     */
    public boolean mUseMVPMatrix = true;
    public boolean mUseMVPMatrixArray = false;
    public boolean mUseLocalTranslate = false;
    public boolean mUseViewMatrix = false;
    public boolean mUseProjectionMatrix = false;
    public boolean mUseCameraMatrix = false;
    public boolean mUseWorldMatrix = false;
    public boolean mUseModelSpaceLightDir = false;

    /**
     * The base implementation has no drawing logic and always throws RuntimeException.
     */
    public void draw(SceneNode sn, Mesh mesh, boolean isVBO) {
        throw new RuntimeException("unknown material ");
    }

    public void drawPass() {
    }

    /**
     * Same as draw: always throws, here as MaterialException.
     */
    public void drawMesh(Mesh mesh, boolean isVBO) {
        throw new MaterialException("unknown material");
    }


    /**
     * Unchecked, so texture, image and primitive errors pass through the draw path without throws
     * clauses.
     */
    @SuppressWarnings("serial")
    public static class MaterialException extends RuntimeException {
        public MaterialException(String info) { super(info); }
    }

    /**
     * Loops over the texture arrays use this bound, while the arrays are sized by TEX_NUM, so the
     * two values must stay equal.
     */
    private static final int MAX_TEX_NUM = 4;

    /**
     * Plain flag set by showShadow; Material itself does not read it.
     */
    private boolean mShowShadow = false;
    public void showShadow(boolean show) {
        mShowShadow = show;
    }

    public boolean getShowShadow() {
        return mShowShadow;
    }
}
