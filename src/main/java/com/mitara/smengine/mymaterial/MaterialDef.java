/*
 * Generates GLSL ES vertex and fragment shader source as Java strings for a fixed set of named
 * materials, and wraps each pair in a Material subclass. The two public createMaterial overloads
 * choose a material by name and ask getVertexShader and getFragmentShader for its source. Those
 * look in two static caches keyed by the name, or by the name plus "_" plus a mode. On a miss they
 * dispatch through createVertexShaderFromName and createFragmentShaderFromName to per-material
 * builders, which concatenate shared GLSL snippet constants. Batch builders index uniform arrays
 * per vertex, clip-plane builders switch their geometry by mode, and blur builders compute
 * Gaussian weights in Java and write them in as literals.
 */
package com.mitara.smengine.mymaterial;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.view.MainView;
import com.mitara.smengine.math.Vector4f;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every member is static, so the two shader caches are shared by every caller for as long as the
 * class is loaded, and the class itself only ever adds entries to them.
 */
public class MaterialDef {

	/**
	 * Used only behind LOG.ENABLE_DEBUG checks, to print the cache key and the full generated
	 * source when a shader is built on a cache miss.
	 */
	private static final LOG log = LOG.getInstance(MaterialDef.class);

	/**
	 * Each name constant does two jobs. createMaterial and the two create*FromName methods compare
	 * it with equals to pick a branch, and getVertexShader and getFragmentShader use it as the
	 * cache key, alone or with a mode suffix. Values must stay distinct: two materials sharing one
	 * string would share cached source, and the first matching branch would win.
	 */
	public static final String SIMPLE_TEXTURE_MATEIRAL = "SimpleTextureMaterial";
	public static final String SIMPLE_TEXTURE_DIRLIGHT_MATEIRAL = "SimpleTextureDirLightMaterial";
	public static final String COLOR_TEXTURE_MATERIAL = "VertexColorTextureMaterial";
	public static final String TEXTURE_MODULAR_ALPHA_MATERIAL = "TextureModularAlphaMaterial";
	public static final String SIMPLE_COLOR_MATERIAL = "SimpleColorMaterial";
	public static final String TEXTURE_MODULAR_COLOR_MATERIAL = "TextureModularColorMaterial";
	public static final String TEXTURE_BLEND_MODULAR_COLOR_MATERIAL = "TextureBlendModularColorMaterial";
	public static final String TEXTURE_MODULAR_COLOR_ALPHATEST_MATERIAL = "TextureModularColorAlphaTestMaterial";
	public static final String TEXTURE_TEXTURE_MODULAR_MATERIAL = "TextureTextureModularMaterial";
	public static final String TEXTURE_BATCH9_MATERIAL = "TextureBatch9Material";
	public static final String TEXTURE_BATCH16_MATERIAL = "TextureBatch16Material";
	public static final String TWO_TEXTURE_BATCH9_MATERIAL = "TwoTextureBatch9Material";
	public static final String TWO_TEXTURE_BATCH16_MATERIAL = "TwoTextureBatch16Material";
	public static final String GLOBAL_COLOR_MATERIAL = "GlobalColorMaterial";
	public static final String SIMPLE_TEXTURE_CLIPPLANE_MATERIAL = "SimpleTextureClipPlaneMaterial";
	public static final String DIFFUSE_SHADOW_DIFFERENT_TEXCOORD_BATCH9_MATERIAL = "DiffuseShadowDifferentTexCoordBatch9Material";
	public static final String DIFFUSE_SHADOW_DIFFERENT_TEXCOORD_BATCH16_MATERIAL = "DiffuseShadowDifferentTexCoordBatch16Material";
	public static final String SIMPLE_TEXTURE_LIMIT_XY_MATERIAL = "TextureTexCoordLimitMaterial";
	public static final String INNER_SHADOW_COLOR_MATERIAL = "InnerShadowColorMaterial";
	public static final String GAUSSIAN_BLUR_EFFECT_MATERIAL = "GaussianBlurEffectMaterial";
	public static final String SOFTLIGHT_EFFECT_MATERIAL = "SoftLightEffectMaterial";
	public static final String TWO_TEX_DIFFERENT_TEXCOORD_MATERIAL = "TwoTexDifferentTexcoordMaterial";
	public static final String TWO_TEX_DIFFERENT_TEX_COLOR_MATERIAL = "TwoTexDifferentTexColorMaterial";

	/**
	 * Of these five names, the two clip-plane names are built only through createMaterial(String,
	 * int, ArrayList), because their vertex builders need a mode. The other three go through
	 * createMaterial(String).
	 */
	public static final String TEXTURE_MASK_MODULAR_MATERIAL = "TextureMaskModularMaterial";
	public static final String TEXTURE_BATCH9_WITH_DIRLIGHT_MATERIAL = "TextureBatch9WithDirLightMaterial";
	public static final String TEXTURE_BATCH16_WITH_DIRLIGHT_MATERIAL = "TextureBatch16WithDirLightMaterial";
	public static final String TEXTURE_MASK_MODULAR_CLIPPLANE_MATERIAL = "TextureMaskModularClipPlaneMaterial";
	public static final String TWO_TEXTURE_DIFFCOORD_MODULARCOLOR_CLIPPLANE_MATERIAL = "TwoTextureDiffCoordModularColorClipPlaneMaterial";

	/**
	 * The batch-6 name indexes six-entry uniform arrays, so its per-vertex index attribute must
	 * stay between 0 and 5.
	 */
	public static final String DRAW_MULTI_TIMES_MATERIAL = "DrawMultiTimesMaterial";
	public static final String TEXTURE_BATCH6_MATERIAL = "TextureBatch6Material";

	/**
	 * Pre-colour materials move the sampled texel's rgb toward uBlendColor.rgb by uBlendColor.a
	 * before the usual tint, in a single-object form and in 9- and 16-entry batch forms.
	 */
	public static final String TEXTURE_PRE_COLOR_MATERIAL = "TexturePreColorMaterial";
	public static final String TEXTURE_BATCH9_PreColor_MATERIAL = "TextureBatch9PreColorMaterial";
	public static final String TEXTURE_BATCH16_PreColor_MATERIAL = "TextureBatch16PreColorMaterial";

	/**
	 * Cache of generated vertex shader source, keyed by the material name or by name + "_" + mode.
	 * getVertexShader fills it lazily, and nothing here removes entries, so each distinct key is
	 * built once and then reused for the rest of the run.
	 */
	private static HashMap<String, String> mVertexShaderMap = new HashMap<String, String>();
	/**
	 * Fragment counterpart of mVertexShaderMap, using the same keys. The two maps are filled by
	 * separate calls, so a key can be present in one before it is present in the other.
	 */
	private static HashMap<String, String> mFragmentShaderMap = new HashMap<String, String>();

	/**
	 * The text begins with //, so once spliced into a shader it is a GLSL comment and no invariant
	 * qualifier is applied to gl_Position.
	 */
	private static final String invariantGLPositoin = "//invariant gl_Position;\n";
	/**
	 * OpenGL ES 2.0 fragment shaders have no default float precision, so every fragment builder
	 * starts with this line or an equivalent one before any float declaration.
	 */
	private static final String precisionMDefine = "precision mediump float;\n";
	private static final String mvpMatrixUniformDefine = "uniform mat4 uMVPMat;\n";
	/**
	 * The declared length of each batch matrix array must match the array that a batch vertex
	 * shader indexes. aMvpArrayIndex must stay below that length. The 9-, 16- and 6-entry matrix
	 * arrays pair with the tint arrays of the same length declared below.
	 */
	private static final String mvpArray9Define = "uniform mat4 uMVPMatArray9[9];\n";
	private static final String mvpArray16Define = "uniform mat4 uMVPMatArray16[16];\n";
	private static final String mvpArray6Define = "uniform mat4 uMVPMatArray6[6];\n";
	/**
	 * Per-object tint arrays are indexed by the same aMvpArrayIndex as the matrix arrays, so
	 * matrix i and tint i describe one batched object.
	 */
	private static final String modularColorArray9Define = "uniform vec4 uModularColorArray9[9];\n";
	private static final String modularColorArray16Define = "uniform vec4 uModularColorArray16[16];\n";
	private static final String modularColorArray6Define = "uniform vec4 uModularColorArray6[6];\n";
	/**
	 * Only the x component of this uniform is read, by the texture-coordinate-limit fragment
	 * shader.
	 */
	private static final String texCoordLimitXYUniformDefine = "uniform vec2 uTexCoordLimitXY;\n";
	private static final String mainStart = "void main() {\n";
	/**
	 * Most single-object fragment shaders multiply the texel by this tint; the modular-alpha
	 * shader reads only its alpha.
	 */
	private static final String modualColorUniformDefine = "uniform vec4 uModularColor;\n";
	private static final String diffuseMapUniformDefine = "uniform sampler2D uDiffuseMap;\n";
	private static final String texCoordAttributeDefine = "attribute vec2 aTexCoord;\n";
	/**
	 * A varying must be declared with the same name and type in both stages, so the vertex and
	 * fragment builders splice in this same constant.
	 */
	private static final String textCoordVaryingDefine = "varying vec2 vTexCoord;\n";
	private static final String mainEnd = "}\n";

	private static final String pointCoordAttributeDefine = "attribute vec3 aPosition;\n";
	/**
	 * Declares and fills diffuseMapColor. Later fragment snippets refer to that variable by name,
	 * so it must come after mainStart and before any line that reads it.
	 */
	private static final String diffuseMapColorAssign = "    vec4 diffuseMapColor = texture2D(uDiffuseMap, vTexCoord);\n";

	/**
	 * The batch builders reuse this line by replacing uMVPMat with the local currentMatrix. If the
	 * uniform were renamed here, that replace would find nothing, and the batch shaders would
	 * refer to an undeclared uniform.
	 */
	private static final String glPositionAssign = "    gl_Position = uMVPMat * vec4(aPosition, 1.0);\n";
	/**
	 * Copies the per-vertex coordinate into vTexCoord, which diffuseMapColorAssign reads in the
	 * fragment stage.
	 */
	private static final String texCoordVaryingAssign = "vTexCoord = aTexCoord;\n";

	/**
	 * The vertex-colour path is an attribute, a varying and a copy. The colour builders splice all
	 * three so that the interpolated colour reaches the fragment shader.
	 */
	private static final String colorAttributeDefine = "attribute vec4 aColors;\n";
	private static final String colorVaryingDefine = "varying vec4 vVertexColor;\n";
	private static final String colorVaryingAssign = "vVertexColor = aColors;\n";

	private static final String normalTexCoordAttributeDefine = "attribute vec2 aNormalTexCoord;\n";
	private static final String normalMapUniformDefine = "uniform sampler2D uNormalMap;\n";

	/**
	 * A second texture-coordinate set, for materials whose shadow or mask texture uses different
	 * UVs from the diffuse texture. The vertex stage copies it into vShadowTexCoord.
	 */
	private static final String shadowCoordVaryingAssign = "vShadowTexCoord = aShadowTexCoord;\n";
	private static final String shadowTexCoordAttributeDefine = "attribute vec2 aShadowTexCoord;\n";
	private static final String shadowTexCoordVaryingDefine = "varying vec2 vShadowTexCoord;\n";
	private static final String shadowMapUniformDefine = "uniform sampler2D uShadowMap;\n";

	/**
	 * The index is declared float because OpenGL ES 2.0 attributes cannot be integers. The shaders
	 * convert it with int(), so the vertex buffer should hold whole numbers: 3.0 selects element
	 * 3.
	 */
	private static final String mvpIndexAttributeDefine = "attribute float aMvpArrayIndex;\n";
	private static final String modularColorVaryingDefine = "varying vec4 vModularColor;\n";

	/**
	 * The plane is stored as an xyz normal plus a w offset. A point's signed distance is dot(p,
	 * xyz) + w, vClipDist carries it to the fragment stage, and fragments with a negative value
	 * are discarded. Of uClipPlaneHeight, only the w component is read, as a scale on local y.
	 */
	private static final String clipPlaneUniformDefine = "uniform vec4 uClipPlane;\n";
	private static final String clipPlaneHeightUniformDefine = "uniform vec4 uClipPlaneHeight;\n";
	private static final String clipDistVaryingDefine = "varying float vClipDist;\n";

	/**
	 * Used by the clip-plane shaders in world-matrix mode. Local-translate mode declares
	 * uLocalTranslate in its place, so a shader has only one of the two.
	 */
	private static final String worldMatrixUniformDefine = "uniform mat4 uWorldMat;\n";

	private static final String localTranslateDefine = "uniform vec3 uLocalTranslate;\n";

	/**
	 * Of the two shadow samples, the first uses the shadow texture's own coordinates. The second
	 * reuses the diffuse coordinates, for materials that have only one UV set.
	 */
	private static final String shadowMapColorAssign = "    vec4 shadowMapColor = texture2D(uShadowMap, vShadowTexCoord);\n";
	private static final String shadowMapColorAssignWithDiffuseCoord = "    vec4 shadowMapColor = texture2D(uShadowMap, vTexCoord);\n";

	/**
	 * Inner-shadow band uniforms. In each SizeH and SizeV vector, x and y give one band's start
	 * and end in texture coordinates, and z and w give the opposite band's. The AlphaRange vectors
	 * give the alpha at each band's start and end, in the same order.
	 */
	private static final String innerShadowSizeHUniformDefine = "uniform vec4 uInnerShadowSizeH;\n";
	private static final String innerShadowSizeVUniformDefine = "uniform vec4 uInnerShadowSizeV;\n";
	private static final String innerShadowAlphaRangeVUniformDefine = "uniform vec4 uInnerShadowAlphaRangeV;\n";
	private static final String innerShadowAlphaRangeHUniformDefine = "uniform vec4 uInnerShadowAlphaRangeH;\n";

	/**
	 * GLSL soft-light blend of one channel. With top 0.5: bottom 0.25 takes the first branch,
	 * giving 2*0.5*0.25 + 0.25*(1 - 0.5) = 0.375; bottom 0.75 takes the second, giving
	 * sqrt(0.5)*0.5 + 2*0.5*0.25 ≈ 0.604. Bottom 0.5 takes the second branch and returns top
	 * unchanged.
	 */
	private static final String softEffectFunc = "float softlight(float top, float bottom) { \n"
			+ "    if(bottom < 0.5) {\n"
			+ "        return 2.0 * top * bottom + top * top * ( 1.0 - 2.0 * bottom);\n"
			+ "    } else {\n"
			+ "        return sqrt(top) * (2.0 * bottom - 1.0) + 2.0 * top * (1.0 - bottom);\n"
			+ "    }\n" + "}\n";
	/**
	 * Per-object light directions for the directional-light batch shaders, indexed like the matrix
	 * arrays. The varying carries the scalar lighting result to the fragment stage as a grey vec3.
	 */
	private static final String modelSpaceLightDirArray9Define = "uniform vec3 uModelSpaceLightDir[9];\n";
	private static final String modelSpaceLightDirArray16Define = "uniform vec3 uModelSpaceLightDir[16];\n";
	private static final String modelSpaceDiffuseColorVaryingDefine = "varying vec3 vModelSpaceDiffuseColor;\n";

	/**
	 * The minimal textured vertex shader positions the vertex by uMVPMat and copies aTexCoord.
	 * Built from the shared snippets, it keeps its names in step with
	 * createSimpleMaterialFragmentShader, which reads vTexCoord.
	 */
	private static String createSimpleMaterialVertexShader() {
		String vertexShader = "";
		/** 变换矩阵 */
		vertexShader += mvpMatrixUniformDefine;
		vertexShader += invariantGLPositoin;
		/** 点坐标 */
		vertexShader += pointCoordAttributeDefine;
		/** 纹理坐标 */
		vertexShader += texCoordAttributeDefine;
		vertexShader += textCoordVaryingDefine;
		/** 主函数 */
		vertexShader += mainStart;
		/** 计算此点的顶点坐标 */
		vertexShader += glPositionAssign;
		/** 绑定每个顶点的纹理坐标 */
		vertexShader += texCoordVaryingAssign;
		/** 函数结尾 */
		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Outputs the texel as sampled, alpha included. This shader declares no tint uniform, so only
	 * uDiffuseMap is read here.
	 */
	private static String createSimpleMaterialFragmentShader() {
		String fragmentShader = "";
		/** 设置float值为mediump精度。 */
		fragmentShader += precisionMDefine;
		/** 接受右边传过来的纹理坐标 */
		fragmentShader += textCoordVaryingDefine;
		/** 第一个纹理采样器 */
		fragmentShader += diffuseMapUniformDefine;
		/** 主函数 */
		fragmentShader += mainStart;
		/** 根据纹理坐标，从纹理采样器中得到颜色。texture2D取得的是2D纹理 */
		fragmentShader += diffuseMapColorAssign;
		/** 输出到片元中 */
		fragmentShader += "    gl_FragColor = diffuseMapColor;\n";
		/** 函数结尾 */
		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Declares its snippets locally instead of using the shared constants. Its names still match
	 * the fragment builder's: vTexCoord, plus the varying "result" that carries the lighting
	 * factor.
	 */
	private static String createSimpleMaterialWithDirLightVertexShader() {
		String vertexShader = "";
		/** attribute declaration */
		String aNormals = "attribute vec3 aNormals;\n";
		String aPosition = "attribute vec3 aPosition;\n";
		String aTexCoord = "attribute vec2 aTexCoord;\n";
		vertexShader += aNormals + aPosition + aTexCoord;
		/** uniform declaration */
		String uMVPMat = "uniform mat4 uMVPMat;\n";
		String uWorldMat = "uniform mat4 uWorldMat;\n";
		String uLightDir = "uniform vec3 uLightDir;\n";
		vertexShader += uMVPMat + uWorldMat + uLightDir;
		/** varying declaration */
		String vTexCoord = "varying vec2 vTexCoord;\n";
		String result = "varying float result;\n";
		vertexShader += vTexCoord + result;
		/** core code */
		String start = "void main() {\n";
		vertexShader += start;
		/** 计算此点的顶点坐标 */
		String calVertexGLPos = "    gl_Position = uMVPMat * vec4(aPosition, 1.0);\n";
		vertexShader += calVertexGLPos;
		/** 绑定每个顶点的纹理坐标 */
		String bindVertexUV = "    vTexCoord = aTexCoord;\n";
		vertexShader += bindVertexUV;
		/** 计算每个顶点法线在世界坐标系下的光照系数，并传递给片元着色器 */
		String normalWorldLight = "    vec4 normalSrc = uWorldMat * vec4(aNormals, 1.0);\n";
		String normalWorldCenter = "    vec4 normalDes = uWorldMat * vec4(0.0, 0.0, 0.0, 1.0);\n";
		String normalWorld = "    vec3 normal = normalSrc.xyz - normalDes.xyz;\n";
		// Lighting never drops below 0.4. A unit normal aligned with a unit uLightDir gives 0.4 +
		// 0.6*1 = 1.0, while a perpendicular or back-facing normal gives 0.4.
		String finalResult = "    result = 0.4 + 0.6 * max(0.0, dot(normal, uLightDir));\n";
		vertexShader += normalWorldLight + normalWorldCenter + normalWorld
				+ finalResult;
		/** 函数结尾 */
		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Only rgb is multiplied by the interpolated lighting factor; alpha survives because the
	 * multiplier's fourth component is 1.0.
	 */
	private static String createSimpleMaterialWithDirLightFragmentShader() {
		String fragmentShader = "";
		/** 设置float值为mediump精度。 */
		fragmentShader += precisionMDefine;
		/** 接受右边传过来的纹理坐标 */
		fragmentShader += textCoordVaryingDefine;
		/** 第一个纹理采样器 */
		fragmentShader += diffuseMapUniformDefine;
		/** 从中间层来的光照系数值 */
		fragmentShader += "varying float result;\n";
		/** 主函数 */
		fragmentShader += mainStart;
		/** 根据纹理坐标，从纹理采样器中得到颜色。texture2D取得的是2D纹理 */
		fragmentShader += diffuseMapColorAssign;
		/** 输出到片元中 */
		fragmentShader += "    gl_FragColor = diffuseMapColor * vec4(result, result, result, 1.0);\n";
		/** 函数结尾 */
		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Draws one mesh at a shifted place. The offset is added after the world transform and before
	 * uCameraViewMat, so it moves the object in world units. Example: uOffsetXYZ (2, 0, 0) shifts
	 * every vertex two world units along x whatever the object's rotation. The 0.0 fourth
	 * component keeps the offset from changing w.
	 */
	private static String createDrawMultiTimesVertexShader() {
		String vertexShader = "";

		String aPosition = "attribute vec3 aPosition;\n";
		String aTexCoord = "attribute vec2 aTexCoord;\n";
		String mWorldMat = "uniform mat4 uWorldMat;\n";
		String mCameraViewMat = "uniform mat4 uCameraViewMat;\n";
		String uOffsetXYZ = "uniform vec3 uOffsetXYZ;\n";
		String vTexCoord = "varying vec2 vTexCoord;\n";

		vertexShader += aPosition + aTexCoord + mWorldMat + mCameraViewMat
				+ uOffsetXYZ + vTexCoord;

		vertexShader += mainStart;
		String glPos = "    gl_Position = uCameraViewMat * (uWorldMat * vec4(aPosition, 1.0) + vec4(uOffsetXYZ, 0.0));\n";
		String texCoord = "    vTexCoord = aTexCoord;\n";

		vertexShader += glPos + texCoord;

		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Outputs the texel multiplied by uModularColor in all four channels.
	 */
	private static String createDrawMultiTimesFragmentShader() {
		String fragmentShader = "";

		String precision = "precision mediump float;\n";
		String vTexCoord = "varying vec2 vTexCoord;\n";
		String uModularColor = "uniform vec4 uModularColor;";
		String uDiffuseMap = "uniform sampler2D uDiffuseMap;\n";

		fragmentShader += precision + vTexCoord + uModularColor + uDiffuseMap;
		fragmentShader += mainStart;

		String textureColor = "    vec4 diffuseMapColor = texture2D(uDiffuseMap, vTexCoord);\n";
		String finalColor = "    gl_FragColor = diffuseMapColor * uModularColor;\n";

		fragmentShader += textureColor + finalColor;

		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Same layout as the simple textured vertex shader; all of the blending happens per fragment.
	 */
	private static String createSoftLightVertexShader() {
		String vertexShader = "";

		String aPosition = "attribute vec3 aPosition;\n";
		String aTexCoord = "attribute vec2 aTexCoord;\n";
		String uMVPMat = "uniform mat4 uMVPMat;\n";
		String vTexCoord = "varying vec2 vTexCoord;\n";

		vertexShader += aPosition + aTexCoord + uMVPMat + vTexCoord;

		vertexShader += mainStart;
		String glPos = "    gl_Position = uMVPMat * vec4(aPosition, 1.0);\n";
		String texCoord = "vTexCoord = aTexCoord;\n";

		vertexShader += glPos + texCoord;

		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Both textures are sampled at the same vTexCoord: uDiffuseMap supplies the base and
	 * uShadowMap the overlay.
	 */
	private static String createSoftLightFragmentShader() {
		String fragmentShader = "";

		String uDiffuseMap = "uniform sampler2D uDiffuseMap;\n";
		String uShadowMap = "uniform sampler2D uShadowMap;\n";
		String vTexCoord = "varying vec2 vTexCoord;\n";

		fragmentShader += precisionMDefine + uDiffuseMap + uShadowMap + vTexCoord + softEffectFunc;

		fragmentShader += mainStart;

		String textureColor = "     lowp vec4 textureColor = texture2D(uDiffuseMap,vTexCoord);\n";
		String overlay = "     lowp vec4 overlay = texture2D(uShadowMap,vTexCoord);\n";
		String base = "     lowp vec4 base = textureColor;\n";
		String output = "     lowp vec4 outputColor;\n";
		// Every channel, alpha included, goes through softlight with the base texel as top and the
		// overlay as bottom.
		String outR = "     outputColor.r = softlight(base.r, overlay.r);\n";
		String outG = "     outputColor.g = softlight(base.g, overlay.g);\n";
		String outB = "     outputColor.b = softlight(base.b, overlay.b);\n";
		String outA = "     outputColor.a = softlight(base.a, overlay.a);\n";
		// Mixes back toward the base by the overlay's alpha. An overlay texel with alpha 0 leaves
		// the base untouched, and alpha 1 gives the pure soft-light result.
		String blend = "     "
				+ "outputColor = outputColor * overlay.a + (1.0 - overlay.a) * base;\n";
		// Alpha is forced to 1 after the mix, so the output is opaque whatever the inputs' alpha.
		String out = "      outputColor.a = 1.0;\n";
		String fragOut = "     gl_FragColor = outputColor;\n";

		fragmentShader += textureColor + overlay + base + output + outR + outG
				+ outB + outA + blend + out + fragOut;

		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Vertex stage of a fixed nine-tap blur: it computes all nine sample coordinates so the
	 * fragment stage only samples. The step per tap is the two texel-offset uniforms scaled by
	 * blurSize.
	 */
	private static String createGaussianBlurEffectVertexShader() {
		String vertexShader = "";

		String aPosition = "attribute vec3 aPosition;\n";
		String aTexCoord = "attribute vec2 aTexCoord;\n";
		String guassianPass = "const lowp int GAUSSIAN_SAMPLES = 9;\n";
		String uMVPMat = "uniform mat4 uMVPMat;\n";
		String texelWidthOffset = "uniform highp float texelWidthOffset;\n";
		String texelHeightOffset = "uniform highp float texelHeightOffset;\n";
		String blurSize = "uniform highp float blurSize;\n";
		String vTexCoord = "varying vec2 vTexCoord;\n";
		String blurCoordinates = "varying highp vec2 blurCoordinates[GAUSSIAN_SAMPLES];\n";

		vertexShader += aPosition + aTexCoord + guassianPass + uMVPMat
				+ texelWidthOffset + texelHeightOffset + blurSize + vTexCoord
				+ blurCoordinates;

		vertexShader += mainStart;
		String glPos = "    gl_Position = uMVPMat * vec4(aPosition, 1.0);\n";
		String texCoord = "vTexCoord = aTexCoord;\n";
		String multiplier = "    int multiplier = 0;\n";
		String blurStep = "    highp vec2 blurStep;\n";
		String singleStepOffset = "    highp vec2 singleStepOffset = vec2(texelHeightOffset, texelWidthOffset) * blurSize;\n";
		// multiplier runs from -4 to 4 because (9 - 1) / 2 = 4, so tap i lies at aTexCoord + (i -
		// 4) * singleStepOffset and tap 4 is the centre.
		String guassianTimes = "    for (lowp int i = 0; i < GAUSSIAN_SAMPLES; i++) {\n"
				+ "        multiplier = (i - ((GAUSSIAN_SAMPLES - 1) / 2));\n"
				+ "        blurStep = float(multiplier) * singleStepOffset;\n"
				+ "        blurCoordinates[i] = aTexCoord.xy + blurStep;\n"
				+ "    }\n";

		vertexShader += glPos + texCoord + multiplier + blurStep
				+ singleStepOffset + guassianTimes;

		vertexShader += "}";
		return vertexShader;
	}

	/**
	 * Declares GAUSSIAN_SAMPLES and blurCoordinates exactly as the vertex builder does, because a
	 * varying array must match in size and type across the two stages.
	 */
	private static String createGaussianBlurEffectFragmentShader() {
		String fragmentShader = "";

		String diffuseMap = "uniform sampler2D uDiffuseMap;\n";
		String gaussianPass = "const lowp int GAUSSIAN_SAMPLES = 9;\n";
		String vTexCoord = "varying vec2 vTexCoord;\n";
		String blurCoordiantes = "varying highp vec2 blurCoordinates[GAUSSIAN_SAMPLES];\n";

		fragmentShader += diffuseMap + gaussianPass + vTexCoord
				+ blurCoordiantes;

		fragmentShader += mainStart;
		String lowSum = "    lowp vec4 sum = vec4(0.0);\n";
		// The weights are symmetric about tap 4 and add up to
		// 0.05+0.09+0.12+0.15+0.18+0.15+0.12+0.09+0.05 = 1.00, so a flat area keeps its brightness
		// and alpha.
		String sum0 = "    sum += texture2D(uDiffuseMap, blurCoordinates[0]) * 0.05;\n";
		String sum1 = "    sum += texture2D(uDiffuseMap, blurCoordinates[1]) * 0.09;\n";
		String sum2 = "    sum += texture2D(uDiffuseMap, blurCoordinates[2]) * 0.12;\n";
		String sum3 = "    sum += texture2D(uDiffuseMap, blurCoordinates[3]) * 0.15;\n";
		String sum4 = "    sum += texture2D(uDiffuseMap, blurCoordinates[4]) * 0.18;\n";
		String sum5 = "    sum += texture2D(uDiffuseMap, blurCoordinates[5]) * 0.15;\n";
		String sum6 = "    sum += texture2D(uDiffuseMap, blurCoordinates[6]) * 0.12;\n";
		String sum7 = "    sum += texture2D(uDiffuseMap, blurCoordinates[7]) * 0.09;\n";
		String sum8 = "    sum += texture2D(uDiffuseMap, blurCoordinates[8]) * 0.05;\n";

		String fragColor = "    gl_FragColor = sum;\n";

		fragmentShader += lowSum + sum0 + sum1 + sum2 + sum3 + sum4 + sum5
				+ sum6 + sum7 + sum8 + fragColor;

		fragmentShader += "}";
		return fragmentShader;
	}

	/**
	 * Same geometry as the simple textured vertex shader; the limit test is applied per fragment.
	 */
	private static String createSimpleTexCoordLimitXYMaterialVertexShader() {
		String vertexShader = "";
		/** 变换矩阵 */
		vertexShader += mvpMatrixUniformDefine;
		vertexShader += invariantGLPositoin;
		/** 点坐标 */
		vertexShader += pointCoordAttributeDefine;
		/** 纹理坐标 */
		vertexShader += texCoordAttributeDefine;
		vertexShader += textCoordVaryingDefine;
		/** 主函数 */
		vertexShader += mainStart;
		/** 计算此点数据 */
		vertexShader += glPositionAssign + texCoordVaryingAssign;
		/** 函数结尾 */
		vertexShader += mainEnd;
		return vertexShader;
	}

	private static String createSimpleTexCoordLimitXYMaterialFragmentShader() {
		String fragmentShader = "";
		/** 设置float值为mediump精度。 */
		fragmentShader += precisionMDefine;
		/** 接受右边传过来的纹理坐标 */
		fragmentShader += textCoordVaryingDefine;
		/** 接收从外面传人的一致变量 */
		fragmentShader += texCoordLimitXYUniformDefine;
		/** 第一个纹理采样器 */
		fragmentShader += diffuseMapUniformDefine;
		/** 主函数 */
		fragmentShader += mainStart;
		/** 根据纹理坐标，从纹理采样器中得到颜色。texture2D取得的是2D纹理 */
		fragmentShader += diffuseMapColorAssign;
		/** 计算最后颜色透明度 */
		fragmentShader += "    vec4 totalColor = diffuseMapColor;\n";
		// Fragments whose horizontal coordinate lies left of uTexCoordLimitXY.x get alpha 0 but
		// keep their rgb. Example: with limit x 0.3, a fragment at u 0.2 becomes transparent, and
		// one at u 0.5 is drawn unchanged.
		fragmentShader += "    if(vTexCoord.x < uTexCoordLimitXY.x) {\n";
		fragmentShader += "        totalColor.a = 0.0;\n";
		fragmentShader += "    }\n";
		/** 输出到片元中 */
		fragmentShader += "    gl_FragColor = totalColor;\n";
		/** 函数结尾 */
		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Adds a per-vertex colour attribute copied to vVertexColor, which the fragment stage
	 * interpolates and multiplies with the texel.
	 */
	private static String createColorTextureMaterialVertexShader() {
		String vertexShader = "";
		vertexShader += mvpMatrixUniformDefine;
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += colorAttributeDefine;

		vertexShader += textCoordVaryingDefine;
		vertexShader += colorVaryingDefine;

		vertexShader += mainStart;
		vertexShader += glPositionAssign;
		vertexShader += texCoordVaryingAssign;
		vertexShader += colorVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Example: vertex colour (1, 0.5, 0.5, 1) times texel (0.8, 0.8, 0.8, 1) outputs (0.8, 0.4,
	 * 0.4, 1).
	 */
	private static String createColorTextureMaterialFragmentShader() {
		String fragmentShader = "";
		fragmentShader += precisionMDefine;

		fragmentShader += textCoordVaryingDefine;
		fragmentShader += colorVaryingDefine;

		fragmentShader += diffuseMapUniformDefine;

		fragmentShader += mainStart;
		fragmentShader += "    vec4 color = vec4(vVertexColor);\n";
		fragmentShader += "    vec4 texColor = texture2D(uDiffuseMap, vTexCoord);\n";
		fragmentShader += "    vec4 endColor = color * texColor;\n";
		fragmentShader += "    gl_FragColor = endColor ;\n";
		fragmentShader += mainEnd;
		return fragmentShader;
	}

	private static String createTextureModularAlphaVertexShader() {
		String vertexShader = "";
		vertexShader += mvpMatrixUniformDefine;
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += textCoordVaryingDefine;
		vertexShader += mainStart;
		vertexShader += glPositionAssign;
		vertexShader += texCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Declares uModularColor but reads only its alpha, so the tint's rgb has no effect here.
	 */
	private static String createTextureModularAlphaFragmentShader() {
		String fragmentShader = "";
		fragmentShader += precisionMDefine;
		fragmentShader += modualColorUniformDefine;
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += diffuseMapUniformDefine;

		fragmentShader += mainStart;
		fragmentShader += diffuseMapColorAssign;

		// Example: texel alpha 0.8 with uModularColor.a 0.5 gives alpha 0.4, while the texel's rgb
		// passes through unchanged.
		fragmentShader += "diffuseMapColor.a  = diffuseMapColor.a * uModularColor.a ;\n";

		fragmentShader += "  gl_FragColor = diffuseMapColor;\n";

		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Also computes each vertex's world position and passes it as a varying, for a world-space y
	 * comparison in the paired fragment builder.
	 */
	private static String createTextureModularColorYClipVertexShader() {
		String vertexShader = "";
		vertexShader += mvpMatrixUniformDefine;
		vertexShader += worldMatrixUniformDefine;
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += textCoordVaryingDefine;
		vertexShader += "varying vec4 worldPosition;\n";

		vertexShader += mainStart;
		vertexShader += glPositionAssign;
		vertexShader += texCoordVaryingAssign;
		vertexShader += "    worldPosition = uWorldMat * vec4(aPosition, 1.0);\n";
		vertexShader += mainEnd;
		return vertexShader;
	}

	private static String createTextureModularColorYClipFragmentShader() {
		String fragmentShader = "";
		fragmentShader += precisionMDefine;
		fragmentShader += modualColorUniformDefine;
		fragmentShader += "varing vec4 worldPosition;\n";
		fragmentShader += "uniform float uYLimit;//this is world position\n";
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += diffuseMapUniformDefine;

		fragmentShader += mainStart;
		fragmentShader += diffuseMapColorAssign;

		fragmentShader += "diffuseMapColor = diffuseMapColor.rgba * uModularColor.rgba ;\n";
		fragmentShader += "if(worldPosition.y > uYLimit) {\n discard;\n}";

		fragmentShader += "  gl_FragColor = diffuseMapColor;\n";

		fragmentShader += mainEnd;
		return fragmentShader;
	}

	private static String createTextureModularColorAlphaTestVertexShader() {
		String vertexShader = "";
		vertexShader += mvpMatrixUniformDefine;
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += textCoordVaryingDefine;
		vertexShader += mainStart;
		vertexShader += glPositionAssign;
		vertexShader += texCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * After the full rgba tint, alpha is taken from the tinted red channel, so a greyscale texture
	 * acts as its own coverage.
	 */
	private static String createTextureModularColorAlphaTestFragmentShader() {
		String fragmentShader = "";
		fragmentShader += precisionMDefine;
		fragmentShader += modualColorUniformDefine;
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += diffuseMapUniformDefine;

		fragmentShader += mainStart;
		fragmentShader += diffuseMapColorAssign;

		fragmentShader += "    diffuseMapColor = diffuseMapColor.rgba * uModularColor.rgba ;\n";

		// Example: texel (0.6, 0.6, 0.6, 1) times tint (1, 1, 1, 0.5) gives red 0.6, so the output
		// alpha becomes 0.6 and the tint's 0.5 alpha no longer shows.
		fragmentShader += "    diffuseMapColor.a = diffuseMapColor.r;\n";

		fragmentShader += "    gl_FragColor = diffuseMapColor;\n";

		fragmentShader += mainEnd;
		return fragmentShader;
	}

	private static String createTextureModularColorVertexShader() {
		String vertexShader = "";
		vertexShader += mvpMatrixUniformDefine;
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += textCoordVaryingDefine;
		vertexShader += mainStart;
		vertexShader += glPositionAssign;
		vertexShader += texCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Component-wise product of texel and uModularColor: (1, 1, 1, 1) leaves the texture
	 * unchanged, and alpha 0.5 halves its coverage.
	 */
	private static String createTextureModularColorFragmentShader() {
		String fragmentShader = "";
		fragmentShader += precisionMDefine;
		fragmentShader += modualColorUniformDefine;
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += diffuseMapUniformDefine;

		fragmentShader += mainStart;
		fragmentShader += diffuseMapColorAssign;

		fragmentShader += "diffuseMapColor = diffuseMapColor.rgba * uModularColor.rgba ;\n";

		fragmentShader += "  gl_FragColor = diffuseMapColor;\n";

		fragmentShader += mainEnd;
		return fragmentShader;
	}

	private static String createTextureBlendModularColorVertexShader() {
		String vertexShader = "";
		vertexShader += mvpMatrixUniformDefine;
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += textCoordVaryingDefine;
		vertexShader += mainStart;
		vertexShader += glPositionAssign;
		vertexShader += texCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Each rgb channel c is moved toward or away from sqrt(c) by uBlendColor, as c' = (2b -
	 * 1)(sqrt(c) - c) + c. b 0.5 leaves c unchanged, b 1 gives sqrt(c), and b 0 gives 2c -
	 * sqrt(c). Example: c 0.25 with b 1 gives 0.5, and with b 0 gives 0. Alpha is untouched, and
	 * uModularColor then multiplies all four channels.
	 */
	private static String createTextureBlendModularColorFragmentShader() {
		String fragmentShader = "";

		fragmentShader += precisionMDefine;
		fragmentShader += "uniform vec4 uModularColor;\n";
		fragmentShader += "uniform vec4 uBlendColor;\n";
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += diffuseMapUniformDefine;

		fragmentShader += mainStart;
		fragmentShader += diffuseMapColorAssign;

		// muilt param
		fragmentShader += "diffuseMapColor.r = (2.0 * uBlendColor.r - 1.0) * (sqrt(diffuseMapColor.r) - diffuseMapColor.r) + diffuseMapColor.r;\n";
		fragmentShader += "diffuseMapColor.g = (2.0 * uBlendColor.g - 1.0) * (sqrt(diffuseMapColor.g) - diffuseMapColor.g) + diffuseMapColor.g;\n";
		fragmentShader += "diffuseMapColor.b = (2.0 * uBlendColor.b - 1.0) * (sqrt(diffuseMapColor.b) - diffuseMapColor.b) + diffuseMapColor.b;\n";

		fragmentShader += "    gl_FragColor = diffuseMapColor * uModularColor;\n";

		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Colour-only shader: the vertex colour passes through the varying, and no texture or tint is
	 * declared.
	 */
	private static String createSimpleColorVertexShader() {
		String vertexShader = "";
		vertexShader += mvpMatrixUniformDefine;
		vertexShader += pointCoordAttributeDefine;
		vertexShader += colorAttributeDefine;
		vertexShader += colorVaryingDefine;
		vertexShader += mainStart;
		vertexShader += glPositionAssign;
		vertexShader += colorVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * The interpolated vertex colour is written as the fragment colour, alpha included.
	 */
	private static String createSimpleColorFragmentShader() {
		String fragmentShader = "";
		fragmentShader += precisionMDefine;
		fragmentShader += colorVaryingDefine;
		fragmentShader += mainStart;
		fragmentShader += "    gl_FragColor = vec4(vVertexColor);\n";
		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Two coordinate sets: aTexCoord for the diffuse texture and aShadowTexCoord for the second
	 * texture, each copied to its own varying.
	 */
	private static String createTwoTexDifferentTexCoordVertexShader() {
		String vertexShader = "";
		vertexShader += mvpMatrixUniformDefine;
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += shadowTexCoordAttributeDefine;
		vertexShader += textCoordVaryingDefine;
		vertexShader += shadowTexCoordVaryingDefine;
		vertexShader += mainStart;
		vertexShader += glPositionAssign;
		vertexShader += texCoordVaryingAssign;
		vertexShader += shadowCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	private static String createTwoTexDifferentTexCoordFragmentShader() {
		String fragmentShader = "";
		fragmentShader += "precision mediump float;\n";
		fragmentShader += "uniform vec4 uModularColor;\n";
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += shadowTexCoordVaryingDefine;
		fragmentShader += diffuseMapUniformDefine;
		fragmentShader += shadowMapUniformDefine;
		fragmentShader += mainStart;
		fragmentShader += shadowMapColorAssign;
		fragmentShader += diffuseMapColorAssign;
		// Composites the diffuse texel over the shadow texel, then tints the sum. The shadow shows
		// only where diffuse alpha is below 1: diffuse alpha 0.25 lets 0.75 of the shadow texel
		// through. The formula matches the premultiplied-alpha over operator.
		fragmentShader += "gl_FragColor = (diffuseMapColor + (shadowMapColor * (1.0 - diffuseMapColor.a))) * uModularColor.rgba;\n";
		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Same attributes and varyings as the different-texcoord vertex shader, written out partly
	 * inline.
	 */
	private static String createTwoTexDifferentTexColorVertexShader() {
		String vertexShader = "";
		vertexShader += "uniform mat4 uMVPMat;\n";
		vertexShader += "attribute vec3 aPosition;\n";
		vertexShader += "attribute vec2 aTexCoord;\n";
		vertexShader += "attribute vec2 aShadowTexCoord;\n";

		// varying setting;
		vertexShader += textCoordVaryingDefine;
		vertexShader += shadowTexCoordVaryingDefine;
		vertexShader += mainStart;
		vertexShader += glPositionAssign;
		// varying setting value.
		vertexShader += texCoordVaryingAssign;
		vertexShader += shadowCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	private static String createTwoTexDifferentTexColorFragmentShader() {
		String fragmentShader = "";
		fragmentShader += "precision mediump float;\n";
		fragmentShader += "uniform vec4 uModularColor;\n";
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += shadowTexCoordVaryingDefine;
		fragmentShader += diffuseMapUniformDefine;
		fragmentShader += shadowMapUniformDefine;
		fragmentShader += mainStart;
		fragmentShader += shadowMapColorAssign;
		fragmentShader += diffuseMapColorAssign;

		// Same compositing as the different-texcoord material, except that uModularColor tints
		// only the shadow term. Where the diffuse texel is opaque, it is output as sampled.
		fragmentShader += "gl_FragColor = (diffuseMapColor + (shadowMapColor * uModularColor.rgba * (1.0 - diffuseMapColor.a)));\n";

		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Each vertex picks one of nine matrices and tints by aMvpArrayIndex, so vertices of up to
	 * nine objects can be drawn with one set of uniforms. The shadow coordinates are copied just
	 * as in the single-object two-texture shader.
	 */
	private static String createDiffuseShadowDifferentTexCoordBatch9VertexShader() {
		String vertexShader = "";
		vertexShader += mvpArray9Define;
		vertexShader += modularColorArray9Define;

		/** attribute数据请参照VertexBufferFactory中的定义 */
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += mvpIndexAttributeDefine;

		/** varying数据，由vertex传给片元着色器 */
		vertexShader += textCoordVaryingDefine;
		vertexShader += shadowTexCoordVaryingDefine;
		vertexShader += modularColorVaryingDefine;

		/** 点的位置由公式 uMVPMat * aPosition 决定，此矩阵取自Array中的某一个，此取的索引由aMvpArrayIndex决定 */
		vertexShader += mainStart;
		// int() drops the fraction, so the index attribute should hold exact whole numbers: 2.0
		// picks element 2, and a stored 1.999 would pick 1.
		vertexShader += "    int matrixIndex = int(aMvpArrayIndex);\n";
		vertexShader += "    mat4 currentMatrix = uMVPMatArray9[matrixIndex];\n";
		vertexShader += "    vec4 currentColor = uModularColorArray9[matrixIndex];\n";
		vertexShader += "vModularColor = currentColor;\n";
		// Rewrites the shared position line to use the selected matrix; the trailing space only
		// changes spacing in the generated text.
		vertexShader += glPositionAssign.replace("uMVPMat", "currentMatrix ");
		vertexShader += texCoordVaryingAssign;
		vertexShader += shadowCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	private static String createDiffuseShadowDifferentTexCoordBatch9FragmentShader() {
		String fragmentShader = "";
		fragmentShader += "precision mediump float;\n";
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += shadowTexCoordVaryingDefine;
		fragmentShader += diffuseMapUniformDefine;
		fragmentShader += shadowMapUniformDefine;
		fragmentShader += "varying vec4 vModularColor;\n";
		fragmentShader += mainStart;
		fragmentShader += shadowMapColorAssign;
		fragmentShader += diffuseMapColorAssign;
		// A straight product of the shadow texel, the diffuse texel and the per-object tint, each
		// sampled at its own coordinates. Unlike the over-compositing shaders, a shadow texel of
		// 0.5 halves every channel.
		fragmentShader += "  gl_FragColor = shadowMapColor.rgba * diffuseMapColor.rgba * vModularColor.rgba ;\n";
		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Sixteen-entry form of the nine-entry diffuse-shadow batch vertex shader; indices 0 to 15 are
	 * valid.
	 */
	private static String createDiffuseShadowDifferentTexCoordBatch16VertexShader() {
		String vertexShader = "";
		vertexShader += mvpArray16Define;
		vertexShader += modularColorArray16Define;

		/** attribute数据请参照VertexBufferFactory中的定义 */
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += mvpIndexAttributeDefine;

		/** varying数据，由vertex传给片元着色器 */
		vertexShader += textCoordVaryingDefine;
		vertexShader += shadowTexCoordVaryingDefine;
		vertexShader += modularColorVaryingDefine;

		/** 点的位置由公式 uMVPMat * aPosition 决定，此矩阵取自Array中的某一个，此取的索引由aMvpArrayIndex决定 */
		vertexShader += mainStart;
		vertexShader += "    int matrixIndex = int(aMvpArrayIndex);\n";
		vertexShader += "    mat4 currentMatrix = uMVPMatArray16[matrixIndex];\n";
		vertexShader += "    vec4 currentColor = uModularColorArray16[matrixIndex];\n";
		vertexShader += "vModularColor = currentColor;\n";
		vertexShader += glPositionAssign.replace("uMVPMat", "currentMatrix ");
		vertexShader += texCoordVaryingAssign;
		vertexShader += shadowCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Same output as the nine-entry fragment shader; the batch size matters only in the vertex
	 * stage.
	 */
	private static String createDiffuseShadowDifferentTexCoordBatch16FragmentShader() {
		String fragmentShader = "";
		fragmentShader += "precision mediump float;\n";
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += shadowTexCoordVaryingDefine;
		fragmentShader += diffuseMapUniformDefine;
		fragmentShader += shadowMapUniformDefine;
		fragmentShader += "varying vec4 vModularColor;\n";
		fragmentShader += mainStart;
		fragmentShader += shadowMapColorAssign;
		fragmentShader += diffuseMapColorAssign;
		fragmentShader += "  gl_FragColor = shadowMapColor.rgba * diffuseMapColor.rgba * vModularColor.rgba ;\n";
		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Same two-coordinate layout as the different-texcoord vertex shader.
	 */
	private static String createTextureMaskModularVertexShader() {
		String vertexShader = "";
		vertexShader += mvpMatrixUniformDefine;
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += shadowTexCoordAttributeDefine;
		vertexShader += textCoordVaryingDefine;
		vertexShader += shadowTexCoordVaryingDefine;
		vertexShader += mainStart;
		vertexShader += glPositionAssign;
		vertexShader += texCoordVaryingAssign;
		vertexShader += shadowCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	private static String createTextureMaskModularFragmentShader() {
		String fragmentShader = "";
		fragmentShader += "precision mediump float;\n";
		fragmentShader += modualColorUniformDefine;
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += shadowTexCoordVaryingDefine;
		fragmentShader += diffuseMapUniformDefine;
		fragmentShader += shadowMapUniformDefine;
		fragmentShader += mainStart;
		fragmentShader += shadowMapColorAssign;
		fragmentShader += diffuseMapColorAssign;
		// The second texture is used only through its alpha, as a mask that scales all four
		// channels of the tinted texel. Mask alpha 0 removes both colour and coverage, and 0.5
		// halves both.
		fragmentShader += "    gl_FragColor = diffuseMapColor * uModularColor * shadowMapColor.a;\n";
		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Only one coordinate set is passed, because the fragment stage samples both textures at
	 * vTexCoord.
	 */
	private static String createTextureTextureModularVertexShader() {
		String vertexShader = "";
		vertexShader += mvpMatrixUniformDefine;
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += textCoordVaryingDefine;
		vertexShader += mainStart;
		vertexShader += glPositionAssign;
		vertexShader += texCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	private static String createTextureTextureModularFragmentShader() {
		String fragmentShader = "";
		fragmentShader += "precision mediump float;\n";
		fragmentShader += modualColorUniformDefine;
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += diffuseMapUniformDefine;
		fragmentShader += shadowMapUniformDefine;
		fragmentShader += mainStart;
		// The shadow texture is sampled at the diffuse coordinate, then composited
		// diffuse-over-shadow and tinted as in the two-coordinate shader.
		fragmentShader += shadowMapColorAssignWithDiffuseCoord;
		fragmentShader += diffuseMapColorAssign;
		fragmentShader += "    gl_FragColor = (diffuseMapColor + (shadowMapColor * (1.0 - diffuseMapColor.a))) * uModularColor.rgba;\n";
		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Nine-entry single-texture batch: each vertex selects its matrix and tint, and only the
	 * diffuse coordinate is passed on.
	 */
	private static String createTextureBatch9VertexShader() {
		String vertexShader = "";
		vertexShader += mvpArray9Define;
		vertexShader += modularColorArray9Define;

		/** attribute数据请参照VertexBufferFactory中的定义 */
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += mvpIndexAttributeDefine;

		/** varying数据，由vertex传给片元着色器 */
		vertexShader += textCoordVaryingDefine;
		vertexShader += modularColorVaryingDefine;

		/** 点的位置由公式 uMVPMat * aPosition 决定，此矩阵取自Array中的某一个，此取的索引由aMvpArrayIndex决定 */
		vertexShader += mainStart;
		vertexShader += "    int matrixIndex = int(aMvpArrayIndex);\n";
		vertexShader += "    mat4 currentMatrix = uMVPMatArray9[matrixIndex];\n";
		vertexShader += "    vec4 currentColor = uModularColorArray9[matrixIndex];\n";
		vertexShader += "vModularColor = currentColor;\n";
		vertexShader += glPositionAssign.replace("uMVPMat", "currentMatrix ");
		vertexShader += texCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Outputs the texel multiplied by the per-object tint that the vertex stage selected.
	 */
	private static String createTextureBatch9FragmentShader() {
		String fragmentShader = "";
		fragmentShader += "precision mediump float;\n";
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += diffuseMapUniformDefine;
		fragmentShader += "varying vec4 vModularColor;\n";
		fragmentShader += mainStart;
		fragmentShader += diffuseMapColorAssign;
		fragmentShader += "  gl_FragColor = diffuseMapColor.rgba * vModularColor.rgba ;\n";
		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Sixteen-entry form of the single-texture batch vertex shader.
	 */
	private static String createTextureBatch16VertexShader() {
		String vertexShader = "";
		vertexShader += mvpArray16Define;
		vertexShader += modularColorArray16Define;

		/** attribute数据请参照VertexBufferFactory中的定义 */
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += mvpIndexAttributeDefine;

		/** varying数据，由vertex传给片元着色器 */
		vertexShader += textCoordVaryingDefine;
		vertexShader += modularColorVaryingDefine;

		/** 点的位置由公式 uMVPMat * aPosition 决定，此矩阵取自Array中的某一个，此取的索引由aMvpArrayIndex决定 */
		vertexShader += mainStart;
		vertexShader += "    int matrixIndex = int(aMvpArrayIndex);\n";
		vertexShader += "    mat4 currentMatrix = uMVPMatArray16[matrixIndex];\n";
		vertexShader += "    vec4 currentColor = uModularColorArray16[matrixIndex];\n";
		vertexShader += "vModularColor = currentColor;\n";
		vertexShader += glPositionAssign.replace("uMVPMat", "currentMatrix ");
		vertexShader += texCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Identical to the nine-entry batch fragment shader.
	 */
	private static String createTextureBatch16FragmentShader() {
		String fragmentShader = "";
		fragmentShader += "precision mediump float;\n";
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += diffuseMapUniformDefine;
		fragmentShader += "varying vec4 vModularColor;\n";
		fragmentShader += mainStart;
		fragmentShader += diffuseMapColorAssign;
		fragmentShader += "  gl_FragColor = diffuseMapColor.rgba * vModularColor.rgba ;\n";
		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Nine-entry batch carrying both coordinate sets, for diffuse-over-shadow compositing per
	 * object.
	 */
	private static String createTwoTextureBatch9VertexShader() {
		String vertexShader = "";
		vertexShader += mvpArray9Define;
		vertexShader += modularColorArray9Define;

		/** attribute数据请参照VertexBufferFactory中的定义 */
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += shadowTexCoordAttributeDefine;
		vertexShader += mvpIndexAttributeDefine;

		/** varying数据，由vertex传给片元着色器 */
		vertexShader += textCoordVaryingDefine;
		vertexShader += shadowTexCoordVaryingDefine;
		vertexShader += modularColorVaryingDefine;

		/** 点的位置由公式 uMVPMat * aPosition 决定，此矩阵取自Array中的某一个，此取的索引由aMvpArrayIndex决定 */
		vertexShader += mainStart;
		vertexShader += "    int matrixIndex = int(aMvpArrayIndex);\n";
		vertexShader += "    mat4 currentMatrix = uMVPMatArray9[matrixIndex];\n";
		vertexShader += "    vec4 currentColor = uModularColorArray9[matrixIndex];\n";
		vertexShader += "vModularColor = currentColor;\n";
		vertexShader += glPositionAssign.replace("uMVPMat", "currentMatrix ");
		vertexShader += texCoordVaryingAssign;
		vertexShader += shadowCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	private static String createTwoTextureBatch9FragmentShader() {
		String fragmentShader = "";
		fragmentShader += "precision mediump float;\n";
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += shadowTexCoordVaryingDefine;
		fragmentShader += diffuseMapUniformDefine;
		fragmentShader += shadowMapUniformDefine;
		fragmentShader += "varying vec4 vModularColor;\n";
		fragmentShader += mainStart;
		fragmentShader += shadowMapColorAssign;
		fragmentShader += diffuseMapColorAssign;
		// The same over compositing as the single-object form, tinted by the per-object colour
		// instead of a uniform.
		fragmentShader += "gl_FragColor = (diffuseMapColor + (shadowMapColor * (1.0 - diffuseMapColor.a))) * vModularColor.rgba ;\n";
		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Sixteen-entry form of the two-texture batch vertex shader.
	 */
	private static String createTwoTextureBatch16VertexShader() {
		String vertexShader = "";
		vertexShader += mvpArray16Define;
		vertexShader += modularColorArray16Define;

		/** attribute数据请参照VertexBufferFactory中的定义 */
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += shadowTexCoordAttributeDefine;
		vertexShader += mvpIndexAttributeDefine;

		/** varying数据，由vertex传给片元着色器 */
		vertexShader += textCoordVaryingDefine;
		vertexShader += shadowTexCoordVaryingDefine;
		vertexShader += modularColorVaryingDefine;

		/** 点的位置由公式 uMVPMat * aPosition 决定，此矩阵取自Array中的某一个，此取的索引由aMvpArrayIndex决定 */
		vertexShader += mainStart;
		vertexShader += "    int matrixIndex = int(aMvpArrayIndex);\n";
		vertexShader += "    mat4 currentMatrix = uMVPMatArray16[matrixIndex];\n";
		vertexShader += "    vec4 currentColor = uModularColorArray16[matrixIndex];\n";
		vertexShader += "vModularColor = currentColor;\n";
		vertexShader += glPositionAssign.replace("uMVPMat", "currentMatrix ");
		vertexShader += texCoordVaryingAssign;
		vertexShader += shadowCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Identical to the nine-entry two-texture fragment shader.
	 */
	private static String createTwoTextureBatch16FragmentShader() {
		String fragmentShader = "";
		fragmentShader += "precision mediump float;\n";
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += shadowTexCoordVaryingDefine;
		fragmentShader += diffuseMapUniformDefine;
		fragmentShader += shadowMapUniformDefine;
		fragmentShader += "varying vec4 vModularColor;\n";
		fragmentShader += mainStart;
		fragmentShader += shadowMapColorAssign;
		fragmentShader += diffuseMapColorAssign;
		fragmentShader += "gl_FragColor = (diffuseMapColor + (shadowMapColor * (1.0 - diffuseMapColor.a))) * vModularColor.rgba ;\n";
		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * mode decides how the point tested against the clip plane is obtained.
	 * CLIP_PLANE_USE_WORLDMATRIX transforms the whole position by uWorldMat, and
	 * CLIP_PLANE_USE_LOCALTRANSLATE builds only a y value. Any other mode, MODE_NO_USE included,
	 * throws RuntimeException before any text is built. The mode is also part of the cache key, so
	 * each mode gets its own cached source.
	 */
	private static String createTextureMaskModularColorClipPlaneVertexShader(
			int mode) {
		String vertexShader = "";
		String worldMatrixDefine = null;
		// This first check both validates mode and picks the one extra uniform declaration that
		// the chosen geometry needs.
		if (mode == CLIP_PLANE_USE_WORLDMATRIX) {
			worldMatrixDefine = worldMatrixUniformDefine;
		} else if (mode == CLIP_PLANE_USE_LOCALTRANSLATE) {
			worldMatrixDefine = localTranslateDefine;
		} else {
			throw new RuntimeException(
					"createSimpleTextureModularColorClipPlaneVertexShader mode error : "
							+ mode);
		}

		vertexShader += mvpMatrixUniformDefine;
		vertexShader += worldMatrixDefine;
		vertexShader += clipPlaneUniformDefine;
		vertexShader += clipPlaneHeightUniformDefine;
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += shadowTexCoordAttributeDefine;
		vertexShader += textCoordVaryingDefine;
		vertexShader += shadowTexCoordVaryingDefine;
		vertexShader += clipDistVaryingDefine;

		vertexShader += mainStart;

		// World-matrix example: uClipPlane (0, 1, 0, -2) keeps world points above y 2. A point at
		// y 3 gives distance 1 and is kept; a point at y 1 gives -1, and the fragment stage
		// discards it.
		if (mode == CLIP_PLANE_USE_WORLDMATRIX) {
			String getWorldPos = "   vec4 worldPos = uWorldMat * vec4(aPosition , 1.0);\n";
			String clipPlane = "    vClipDist = dot(worldPos.xyz, uClipPlane.xyz)  + uClipPlane.w;\n";
			String texCoord = "vTexCoord = aTexCoord;\n";
			String shadowCoord = "vShadowTexCoord = aShadowTexCoord;\n";
			String glPos = "    gl_Position = uMVPMat * vec4(aPosition, 1.0);\n";
			vertexShader += getWorldPos + clipPlane + texCoord + shadowCoord
					+ glPos;

		} else if (mode == CLIP_PLANE_USE_LOCALTRANSLATE) {
			// Local-translate mode ignores x and z: world y is uLocalTranslate.y plus the local y
			// scaled by uClipPlaneHeight.w. Example: translate y 10, local y 0.5 and height w 4
			// give 12, so only uClipPlane.y and .w affect the distance.
			String getWorldY = "    float tmpPosY = uLocalTranslate.y + aPosition.y * uClipPlaneHeight.w;\n";
			String getWorldPos = "    vec3 worldPos = vec3(0, tmpPosY , 0);\n";
			String clipPlane = "    vClipDist = dot(worldPos.xyz, uClipPlane.xyz)  + uClipPlane.w;\n";
			String texCoord = "vTexCoord = aTexCoord;\n";
			String shadowCoord = "vShadowTexCoord = aShadowTexCoord;\n";
			String glPos = "    gl_Position = uMVPMat * vec4(aPosition, 1.0);\n";
			vertexShader += getWorldY + getWorldPos + clipPlane + texCoord
					+ shadowCoord + glPos;
		} else {
			throw new RuntimeException(
					"createSimpleTextureModularColorClipPlaneVertexShader mode error : "
							+ mode);
		}

		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * The varyings and uniforms match the vertex builder of the same material for either mode, so
	 * one fragment source, cached under name_mode, serves both modes.
	 */
	private static String createTextureMaskModularColorClipPlaneFragmentShader() {
		String vertexShader = "";
		vertexShader += "precision mediump float;\n";
		vertexShader += clipDistVaryingDefine;
		vertexShader += textCoordVaryingDefine;
		vertexShader += shadowTexCoordVaryingDefine;
		vertexShader += modualColorUniformDefine;
		vertexShader += shadowMapUniformDefine;
		vertexShader += diffuseMapUniformDefine;

		vertexShader += mainStart;
		// The discard test comes first, so a clipped fragment does no texture reads. Surviving
		// fragments output the texel times the tint, scaled by the mask alpha.
		vertexShader += "    if(vClipDist < 0.0) {\n"
				+ "        discard;" + "}\n";
		vertexShader += shadowMapColorAssign;
		vertexShader += diffuseMapColorAssign;

		vertexShader += "    gl_FragColor = diffuseMapColor.rgba * uModularColor.rgba  * shadowMapColor.a;\n";

		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Same mode rules, uniforms and attributes as the mask clip-plane vertex builder; an unknown
	 * mode throws before any text is built.
	 */
	private static String createTwoTextureDiffCoordModularColorClipPlaneVertexShader(
			int mode) {
		String vertexShader = "";
		String worldMatrixDefine = null;
		if (mode == CLIP_PLANE_USE_WORLDMATRIX) {
			worldMatrixDefine = worldMatrixUniformDefine;
		} else if (mode == CLIP_PLANE_USE_LOCALTRANSLATE) {
			worldMatrixDefine = localTranslateDefine;
		} else {
			throw new RuntimeException(
					"createTwoTextureDiffCoordModularColorClipPlaneVertexShader mode error : "
							+ mode);
		}

		vertexShader += mvpMatrixUniformDefine;
		vertexShader += worldMatrixDefine;
		vertexShader += clipPlaneUniformDefine;
		vertexShader += clipPlaneHeightUniformDefine;
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += shadowTexCoordAttributeDefine;
		vertexShader += textCoordVaryingDefine;
		vertexShader += shadowTexCoordVaryingDefine;
		vertexShader += clipDistVaryingDefine;

		vertexShader += mainStart;

		if (mode == CLIP_PLANE_USE_WORLDMATRIX) {
			String getWorldPos = "   vec4 worldPos = uWorldMat * vec4(aPosition , 1.0);\n";
			String clipPlane = "    vClipDist = dot(worldPos.xyz, uClipPlane.xyz)  + uClipPlane.w;\n";
			String texCoord = "vTexCoord = aTexCoord;\n";
			String shadowCoord = "vShadowTexCoord = aShadowTexCoord;\n";
			String glPos = "    gl_Position = uMVPMat * vec4(aPosition, 1.0);\n";
			vertexShader += getWorldPos + clipPlane + texCoord + shadowCoord
					+ glPos;

		} else if (mode == CLIP_PLANE_USE_LOCALTRANSLATE) {
			String getWorldY = "    float tmpPosY = uLocalTranslate.y + aPosition.y * uClipPlaneHeight.w;\n";
			String getWorldPos = "    vec3 worldPos = vec3(0, tmpPosY , 0);\n";
			String clipPlane = "    vClipDist = dot(worldPos.xyz, uClipPlane.xyz)  + uClipPlane.w;\n";
			String texCoord = "vTexCoord = aTexCoord;\n";
			String shadowCoord = "vShadowTexCoord = aShadowTexCoord;\n";
			String glPos = "    gl_Position = uMVPMat * vec4(aPosition, 1.0);\n";
			vertexShader += getWorldY + getWorldPos + clipPlane + texCoord
					+ shadowCoord + glPos;
		} else {
			throw new RuntimeException(
					"createSimpleTextureModularColorClipPlaneVertexShader mode error : "
							+ mode);
		}

		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Discards clipped fragments, then applies the diffuse-over-shadow compositing and tint.
	 */
	private static String createTwoTextureDiffCoordModularColorClipPlaneFragmentShader() {
		String vertexShader = "";
		vertexShader += "precision mediump float;\n";
		vertexShader += clipDistVaryingDefine;
		vertexShader += textCoordVaryingDefine;
		vertexShader += shadowTexCoordVaryingDefine;
		vertexShader += modualColorUniformDefine;
		vertexShader += shadowMapUniformDefine;
		vertexShader += diffuseMapUniformDefine;

		vertexShader += mainStart;
		vertexShader += "    if(vClipDist < 0.0) {\n"
				+ "        discard;" + "}\n";
		vertexShader += shadowMapColorAssign;
		vertexShader += diffuseMapColorAssign;

		vertexShader += "    gl_FragColor = (diffuseMapColor + (shadowMapColor * (1.0 - diffuseMapColor.a))) * uModularColor.rgba;\n";

		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Single-texture clip-plane vertex shader: same mode handling as the two-texture forms,
	 * without the shadow coordinates.
	 */
	private static String createSimpleTextureModularColorClipPlaneVertexShader(
			int mode) {
		String vertexShader = "";
		String worldMatrixDefine = null;
		if (mode == CLIP_PLANE_USE_WORLDMATRIX) {
			worldMatrixDefine = worldMatrixUniformDefine;
		} else if (mode == CLIP_PLANE_USE_LOCALTRANSLATE) {
			worldMatrixDefine = localTranslateDefine;
		} else {
			throw new RuntimeException(
					"createSimpleTextureModularColorClipPlaneVertexShader mode error : "
							+ mode);
		}
		vertexShader += mvpMatrixUniformDefine;
		vertexShader += worldMatrixDefine;
		vertexShader += clipPlaneUniformDefine;
		vertexShader += clipPlaneHeightUniformDefine;
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += textCoordVaryingDefine;
		vertexShader += clipDistVaryingDefine;

		vertexShader += mainStart;

		if (mode == CLIP_PLANE_USE_WORLDMATRIX) {
			String getWorldPos = "   vec4 worldPos = uWorldMat * vec4(aPosition , 1.0);\n";
			String clipPlane = "    vClipDist = dot(worldPos.xyz, uClipPlane.xyz)  + uClipPlane.w;\n";
			String texCoord = "vTexCoord = aTexCoord;\n";
			String glPos = "    gl_Position = uMVPMat * vec4(aPosition, 1.0);\n";
			vertexShader += getWorldPos + clipPlane + texCoord + glPos;

		} else if (mode == CLIP_PLANE_USE_LOCALTRANSLATE) {
			String getWorldY = "    float tmpPosY = uLocalTranslate.y + aPosition.y * uClipPlaneHeight.w;\n";
			String getWorldPos = "    vec3 worldPos = vec3(0, tmpPosY , 0);\n";
			String clipPlane = "    vClipDist = dot(worldPos.xyz, uClipPlane.xyz)  + uClipPlane.w;\n";
			String texCoord = "vTexCoord = aTexCoord;\n";
			String glPos = "    gl_Position = uMVPMat * vec4(aPosition, 1.0);\n";
			vertexShader += getWorldY + getWorldPos + clipPlane + texCoord
					+ glPos;
		} else {
			throw new RuntimeException(
					"createSimpleTextureModularColorClipPlaneVertexShader mode error : "
							+ mode);
		}

		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Discards fragments on the negative side of the plane; the others output the texel times
	 * uModularColor.
	 */
	private static String createSimpleTextureModularColorClipPlaneFragmentShader() {
		String vertexShader = "";
		vertexShader += "precision mediump float;\n";
		vertexShader += clipDistVaryingDefine;
		vertexShader += textCoordVaryingDefine;
		vertexShader += modualColorUniformDefine;
		vertexShader += diffuseMapUniformDefine;

		vertexShader += mainStart;
		vertexShader += "    if(vClipDist < 0.0) {\n"
				+ "        discard;" + "}\n";
		vertexShader += diffuseMapColorAssign;

		vertexShader += "    gl_FragColor = diffuseMapColor.rgba * uModularColor.rgba ;\n";

		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Flat-colour shader: only aPosition is needed, since the fragment stage ignores per-vertex
	 * data.
	 */
	private static String createGlobalColorVertexShader() {
		String vertexShader = "";
		vertexShader += mvpMatrixUniformDefine;
		vertexShader += pointCoordAttributeDefine;
		vertexShader += mainStart;
		vertexShader += glPositionAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Every fragment gets uModularColor exactly.
	 */
	private static String createGlobalColorFragmentShader() {
		String fragmenetShader = "";
		fragmenetShader += "precision mediump float;\n";
		fragmenetShader += modualColorUniformDefine;
		fragmenetShader += mainStart;
		fragmenetShader += "    gl_FragColor = uModularColor;\n";
		fragmenetShader += mainEnd;
		return fragmenetShader;
	}

	/**
	 * Passes texture coordinates only; the bands are measured in texture space by the fragment
	 * stage.
	 */
	private static String createInnerShadowColorVertexShader() {
		String vertexShader = "";
		vertexShader += "uniform mat4 uMVPMat;\n";
		vertexShader += invariantGLPositoin;
		vertexShader += "attribute vec3 aPosition;\n";
		vertexShader += "attribute vec2 aTexCoord;\n";
		vertexShader += textCoordVaryingDefine;
		vertexShader += mainStart;
		vertexShader += glPositionAssign;
		vertexShader += texCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	private static String createInnerShadowColorFragmentShader() {
		// create color func
		String func = "";

		// createColor returns a coverage factor along one axis. Inside the left band it
		// interpolates linearly from alphaLStart at lstart to alphaLEnd at lend, and the right
		// band works the same way with its own values. Between the bands it returns 0, and outside
		// both it returns 1. Example: lstart 0, lend 0.1, alphas 1 to 0, and x 0.05 give 1 + (0 -
		// 1)*0.05/0.1 = 0.5. The left band is tested first, so where bands overlap the left values
		// win.
		func += "float createColor(float x, float lstart, float lend, float rstart, float rend, float alphaLStart, float alphaLEnd, float alphaRStart, float alphaREnd) {\n";
		func += "    float n = 0.0;\n";
		func += "    if((x >= lstart && x <= lend) || (x >= rstart && x <= rend)) {\n";
		func += "        float x1, x2, a, b;\n";
		func += "        if(x >= lstart && x <= lend) {\n";
		func += "            x1 = lstart;\n";
		func += "            x2 = lend;\n";
		func += "            a = alphaLStart;\n";
		func += "            b = alphaLEnd;\n";
		func += "        } else {\n";
		func += "            x1 = rstart;\n";
		func += "            x2 = rend;\n";
		func += "            a = alphaRStart;\n";
		func += "            b = alphaREnd;\n";
		func += "        }\n";
		// A band whose start and end are both 0 contains only x = 0. It returns 0 there instead of
		// dividing by x2 - x1 = 0.
		func += "        if(x1 == 0.0 && x2 == 0.0) {\n";
		func += "              n = 0.0;\n";
		func += "        } else {\n";
		func += "            n = a + (b - a) * (x - x1) / (x2 - x1);\n";
		func += "        }\n";
		func += "    } else {\n";
		// Reached only outside both bands. Strictly between them gives 0, so the interior adds no
		// coverage; beyond either outer edge gives 1.
		func += "        if(x > lend && x < rstart) {\n";
		func += "            n = 0.0;\n";
		func += "        } else {\n";
		func += "            n = 1.0;\n";
		func += "        }\n";
		func += "    }\n";
		func += "    return n;\n";
		func += "}\n";

		String vertexShader = "";
		vertexShader += precisionMDefine;
		vertexShader += textCoordVaryingDefine;
		vertexShader += modualColorUniformDefine;
		vertexShader += innerShadowSizeHUniformDefine;
		vertexShader += innerShadowAlphaRangeHUniformDefine;
		vertexShader += innerShadowSizeVUniformDefine;
		vertexShader += innerShadowAlphaRangeVUniformDefine;
		vertexShader += diffuseMapUniformDefine;
		vertexShader += func;
		vertexShader += mainStart;

		vertexShader += diffuseMapColorAssign;

		vertexShader += "    //int count = 0;\n";
		vertexShader += "    float lStart = uInnerShadowSizeH.x ;\n";
		vertexShader += "    float lEnd = uInnerShadowSizeH.y ;\n";
		vertexShader += "    float rStart = uInnerShadowSizeH.z;\n";
		vertexShader += "    float rEnd = uInnerShadowSizeH.w;\n";
		vertexShader += "    float bStart = uInnerShadowSizeV.x;\n";
		vertexShader += "    float bEnd = uInnerShadowSizeV.y;\n";
		vertexShader += "    float tStart = uInnerShadowSizeV.z;\n";
		vertexShader += "    float tEnd = uInnerShadowSizeV.w;\n";

		vertexShader += "    float alphaLStart = uInnerShadowAlphaRangeH.x;\n";
		vertexShader += "    float alphaLEnd = uInnerShadowAlphaRangeH.y;\n";
		vertexShader += "    float alphaRStart = uInnerShadowAlphaRangeH.z;\n";
		vertexShader += "    float alphaREnd = uInnerShadowAlphaRangeH.w;\n";

		vertexShader += "    float alphaBStart = uInnerShadowAlphaRangeV.x;\n";
		vertexShader += "    float alphaBEnd = uInnerShadowAlphaRangeV.y;\n";
		vertexShader += "    float alphaTStart = uInnerShadowAlphaRangeV.z;\n";
		vertexShader += "    float alphaTEnd = uInnerShadowAlphaRangeV.w;\n";

		vertexShader += "    float x = vTexCoord.x;\n";
		vertexShader += "    float y = vTexCoord.y;\n";
		vertexShader += "    vec4 color = uModularColor;\n";
		vertexShader += "    float nx = createColor(x, lStart, lEnd , rStart, rEnd, alphaLStart, alphaLEnd, alphaRStart, alphaREnd);\n";

		vertexShader += "    float ny = createColor(y, bStart, bEnd , tStart, tEnd, alphaBStart, alphaBEnd, alphaTStart, alphaTEnd);\n";

		vertexShader += "    //if(nl > 0.0)  count++ ;\n";
		vertexShader += "    //if(nr > 0.0)  count++ ;\n";
		vertexShader += "    //if(nb > 0.0)  count++ ;\n";
		vertexShader += "    //if(nt > 0.0)  count++ ;\n";
		vertexShader += "    //if(count > 0) {\n";
		// The horizontal and vertical factors are added and capped at 1 before scaling the tint's
		// alpha, so where two bands overlap the alpha never exceeds uModularColor.a. Example: nx
		// 0.5 and ny 0.7 give min(1.2, 1) = 1. The rgb is uModularColor unchanged.
		vertexShader += "    color.a = color.a * min((nx + ny), 1.0);\n";
		vertexShader += "    //} else {\n";
		vertexShader += "    //    color.a = 0.0;\n";
		vertexShader += "    //}\n";

		vertexShader += "    gl_FragColor = color;\n";
		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Full-screen pass: aPosition, a vec4, goes straight to gl_Position without any matrix, so
	 * positions must already be in clip space. radius is not read in this builder.
	 */
	private static String createGaussianBlurVertexShaderString(int radius) {

		String vertexShaderString = "";
		vertexShaderString += "attribute vec4 aPosition;\n";
		vertexShaderString += "attribute vec2 aTexCoord;\n";
		vertexShaderString += "varying vec2 vTexCoord;\n";
		vertexShaderString += "void main()\n";
		vertexShaderString += "{\n";
		vertexShaderString += "    gl_Position = aPosition;\n";
		vertexShaderString += "    vTexCoord = aTexCoord;\n";
		vertexShaderString += "}\n";
		return vertexShaderString;
	}

	/**
	 * 高斯模糊算法，跟texture size相关，计算sample系数。
	 */
	private static String createGaussianBlurFragmentShaderString(int radius) {
		// Builds a blur of 2*radius + 1 taps along the direction set by uTexelWidthOffset and
		// uTexelHeightOffset, with the weights written in as literals. sigma is radius/3, which
		// puts the outer taps three standard deviations out. Example radius 3, sigma 1: raw
		// exp(-k*k/2) is 1, 0.607, 0.135, 0.011 for |k| 0 to 3, summing to 2.506, and normalizes
		// to about 0.399, 0.242, 0.054, 0.004. coeff1 cancels out. Radius 0 makes sigma 0, and the
		// weights are then not finite.
		final float e = 2.7182817f;
		final float pi = 3.1415927f;
		float sigma = 1.0f / 3.0f * radius;

		float coeff1 = 1.0f / (float) (Math.sqrt(2 * pi) * sigma);
		float coeff2 = -1.0f / (2 * sigma * sigma);
		float normalizeFactor = 0.0f;
		float[] mFp = new float[radius * 2 + 1];
		String fragmentShaderString = "";

		fragmentShaderString += "precision lowp float;\n";
		fragmentShaderString += "uniform sampler2D uDiffuseMap;\n";
		fragmentShaderString += "uniform highp float uTexelWidthOffset;\n";
		fragmentShaderString += "uniform highp float uTexelHeightOffset;\n";
		fragmentShaderString += "varying vec2 vTexCoord;\n";
		fragmentShaderString += "void main()\n";
		fragmentShaderString += "{\n";
		fragmentShaderString += "    vec4 sum = vec4(0.0);\n";
		fragmentShaderString += "    vec2 singleStepOffset = vec2(uTexelWidthOffset,uTexelHeightOffset);\n";

		// mFp is indexed by k + radius, so k from -radius to radius maps onto slots 0 to 2*radius.
		for (int k = -radius; k <= radius; k++) {
			mFp[k + radius] = (float) Math.pow(e, (k * k) * coeff2) * coeff1;
			normalizeFactor += mFp[k + radius];
		}

		// Stored as a reciprocal so the second loop can normalize by multiplying; afterwards the
		// weights sum to 1.
		normalizeFactor = 1.0f / normalizeFactor;

		for (int k = -radius; k <= radius; k++) {
			mFp[k + radius] *= normalizeFactor;

			// Each tap is a line of GLSL with k written as float(k) and the weight in Java's float
			// text form. Example: k -2 emits texture2D(uDiffuseMap , vTexCoord + singleStepOffset
			// * float(-2)) times that weight.
			String a = "    sum += texture2D(uDiffuseMap , vTexCoord + singleStepOffset * float("
					+ k + ")) * " + mFp[k + radius] + ";\n";

			fragmentShaderString += a;
		}

		// Alpha is forced to 1 whatever the sampled alphas were; only rgb is blurred.
		fragmentShaderString += "    gl_FragColor = vec4(sum.r, sum.g, sum.b, 1.0);\n";
		fragmentShaderString += "}\n";

		return fragmentShaderString;
	}

	/**
	 * Vertex shader of the optimized gaussian blur: precomputes the blur
	 * coordinates from linearly interpolated sample offsets.
	 */
	private static String createGaussianBlurVertexShaderString(int blurRadius, float sigma) {
		// normal gaussian weights for the given sigma
		float[] standardGaussianWeights = new float[blurRadius + 1];
		// Weights are computed only for offsets 0 to blurRadius, because the curve is symmetric.
		// Each non-zero offset counts twice in the sum because it occurs on both sides. Example
		// blurRadius 4, sigma 2: raw exp values 1, 0.882, 0.607, 0.325, 0.135 sum to 1 + 2*1.949 =
		// 4.898 and normalize to about 0.204, 0.180, 0.124, 0.066, 0.028.
		float sumOfWeights = 0.0f;
		for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < blurRadius + 1; currentGaussianWeightIndex++) {
			standardGaussianWeights[currentGaussianWeightIndex] = (float) (1.0 / Math
					.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0)))
					* (float) Math.exp(-Math.pow(currentGaussianWeightIndex, 2.0)
							/ (2.0 * Math.pow(sigma, 2.0)));

			if (currentGaussianWeightIndex == 0) {
				sumOfWeights += standardGaussianWeights[currentGaussianWeightIndex];
			} else {
				sumOfWeights += 2.0f * standardGaussianWeights[currentGaussianWeightIndex];
			}
		}
		// normalize the weights so the clipped curve still sums to one
		for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < blurRadius + 1; currentGaussianWeightIndex++) {
			standardGaussianWeights[currentGaussianWeightIndex] = standardGaussianWeights[currentGaussianWeightIndex]
					/ sumOfWeights;
		}

		// at most 7 offsets are passed through varyings
		int numberOfOptimizedOffsets = Math.min(blurRadius / 2 + (blurRadius % 2), 7);
		// The offset count is blurRadius/2 rounded up and capped at 7, so at most 15 coordinates
		// pass through varyings. blurRadius 4 gives 2 offsets and 5 coordinates. The loops read
		// weight indices up to 2 * count, which for an even radius equals blurRadius, the last
		// slot of the weight array.
		float[] optimizedGaussianOffsets = new float[numberOfOptimizedOffsets];
		for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++) {
			// Taps 2i+1 and 2i+2 merge into one sample placed at their weighted mean, so a
			// linearly filtered read returns their weighted blend. With the weights above, i 0
			// gives (0.180 + 2*0.124)/0.304 ≈ 1.41 and i 1 gives (3*0.066 + 4*0.028)/0.094 ≈ 3.29.
			float firstWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 1];
			float secondWeight = standardGaussianWeights[currentOptimizedOffset * 2 + 2];
			float optimizedWeight = firstWeight + secondWeight;
			optimizedGaussianOffsets[currentOptimizedOffset] = ((currentOptimizedOffset * 2 + 1) * firstWeight
					+ (currentOptimizedOffset * 2 + 2) * secondWeight) / optimizedWeight;
		}

		String shaderString = "";
		shaderString += "attribute vec4 aPosition;\n";
		shaderString += "attribute vec2 aTexCoord;\n";
		shaderString += "uniform float uTexelWidthOffset;\n";
		shaderString += "uniform float uTexelHeightOffset;\n";
		// The array size is 2*count + 1. Index 0 is the centre, odd indices step forward and even
		// indices step backward by the same offset, which is the order the fragment builder reads
		// them.
		shaderString += "varying vec2 blurCoordinates[" + (numberOfOptimizedOffsets * 2 + 1) + "];\n";
		shaderString += "void main()\n";
		shaderString += "{\n";
		shaderString += "    gl_Position = aPosition;\n";
		shaderString += "    vec2 singleStepOffset = vec2(uTexelWidthOffset,uTexelHeightOffset);\n";
		shaderString += "    blurCoordinates[0] = aTexCoord ;\n";
		for (int currentOptimizedOffset = 0; currentOptimizedOffset < numberOfOptimizedOffsets; currentOptimizedOffset++) {
			// Offsets are written in as literals, so a different radius or sigma needs new source.
			// Step direction and size still come from the texel-offset uniforms.
			shaderString += "    blurCoordinates[" + (currentOptimizedOffset * 2 + 1)
					+ "] = aTexCoord + singleStepOffset * " + optimizedGaussianOffsets[currentOptimizedOffset]
					+ ";\n";
			shaderString += "    blurCoordinates[" + (currentOptimizedOffset * 2 + 2)
					+ "] = aTexCoord - singleStepOffset * " + optimizedGaussianOffsets[currentOptimizedOffset]
					+ ";\n";
		}
		shaderString += "}\n";

		return shaderString;
	}

	/**
	 * Fragment shader of the optimized gaussian blur; samples beyond the
	 * varyings are read with dependent texture reads.
	 */
	private static String createGaussianBlurFragmentShaderString(int blurRadius, float sigma) {
		// normal gaussian weights for the given sigma
		float[] standardGaussianWeights = new float[blurRadius + 1];
		// Repeats the vertex builder's weight computation exactly. The two must stay in step,
		// because the vertex stage places the coordinates and this stage weights them.
		float sumOfWeights = 0.0f;
		for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < blurRadius + 1; currentGaussianWeightIndex++) {
			standardGaussianWeights[currentGaussianWeightIndex] = (float) ((1.0 / Math
					.sqrt(2.0 * Math.PI * Math.pow(sigma, 2.0)))
					* Math.exp(-Math.pow(currentGaussianWeightIndex, 2.0)
							/ (2.0 * Math.pow(sigma, 2.0))));

			if (currentGaussianWeightIndex == 0) {
				sumOfWeights += standardGaussianWeights[currentGaussianWeightIndex];
			} else {
				sumOfWeights += 2.0 * standardGaussianWeights[currentGaussianWeightIndex];
			}
		}
		// normalize the weights so the clipped curve still sums to one
		for (int currentGaussianWeightIndex = 0; currentGaussianWeightIndex < blurRadius + 1; currentGaussianWeightIndex++) {
			standardGaussianWeights[currentGaussianWeightIndex] = standardGaussianWeights[currentGaussianWeightIndex]
					/ sumOfWeights;
		}

		// The capped count matches the varying array declared by the vertex builder.
		int numberOfOptimizedOffsets = Math.min(blurRadius / 2 + (blurRadius % 2), 7);
		// The uncapped count is the total number of merged pairs. Pairs past the cap are sampled
		// directly here: blurRadius 20 gives 10 pairs, 7 through varyings and pairs 7, 8 and 9
		// below.
		int trueNumberOfOptimizedOffsets = blurRadius / 2 + (blurRadius % 2);

		String shaderString = "";
		shaderString += "uniform sampler2D uDiffuseMap;\n";
		shaderString += "uniform highp float uTexelWidthOffset;\n";
		shaderString += "uniform highp float uTexelHeightOffset;\n";
		shaderString += "varying highp vec2 blurCoordinates[" + (numberOfOptimizedOffsets * 2 + 1) + "];\n";
		shaderString += "void main()\n";
		shaderString += "{\n";
		shaderString += "    lowp vec4 sum = vec4(0.0);\n";
		// The centre weight is applied once; every other weight is applied on both sides.
		shaderString += "    sum += texture2D(uDiffuseMap, blurCoordinates[0]) * " + standardGaussianWeights[0] + ";\n";
		for (int currentBlurCoordinateIndex = 0; currentBlurCoordinateIndex < numberOfOptimizedOffsets; currentBlurCoordinateIndex++) {
			float firstWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 1];
			float secondWeight = standardGaussianWeights[currentBlurCoordinateIndex * 2 + 2];
			float optimizedWeight = firstWeight + secondWeight;

			// Each merged weight goes on both the forward and the backward coordinate, so the
			// total is w0 + 2 times the sum of merged weights, which is 1.
			shaderString += "    sum += texture2D(uDiffuseMap, blurCoordinates[" + (currentBlurCoordinateIndex * 2 + 1) + "]) * " + optimizedWeight + ";\n";
			shaderString += "    sum += texture2D(uDiffuseMap, blurCoordinates[" + (currentBlurCoordinateIndex * 2 + 2) + "]) * " + optimizedWeight + ";\n";
		}

		// samples that do not fit into the varyings are read in the fragment shader
		if (trueNumberOfOptimizedOffsets > numberOfOptimizedOffsets) {
			// Declared only in this branch, because only the extra reads need the step in the
			// fragment stage.
			shaderString += "    highp vec2 singleStepOffset = vec2(uTexelWidthOffset,uTexelHeightOffset);\n";
			for (int currentOverlowTextureRead = numberOfOptimizedOffsets; currentOverlowTextureRead < trueNumberOfOptimizedOffsets; currentOverlowTextureRead++) {
				float firstWeight = standardGaussianWeights[currentOverlowTextureRead * 2 + 1];
				float secondWeight = standardGaussianWeights[currentOverlowTextureRead * 2 + 2];
				float optimizedWeight = firstWeight + secondWeight;
				// Same merged-offset formula as the vertex builder, computed here because these
				// pairs have no varying coordinate.
				float optimizedOffset = ((currentOverlowTextureRead * 2 + 1) * firstWeight + (currentOverlowTextureRead * 2 + 2) * secondWeight) / optimizedWeight;

				shaderString += "    sum += texture2D(uDiffuseMap, blurCoordinates[0] + singleStepOffset * " + optimizedOffset + ") * " + optimizedWeight + ";\n";
				shaderString += "    sum += texture2D(uDiffuseMap, blurCoordinates[0] - singleStepOffset * " + optimizedOffset + ") * " + optimizedWeight + ";\n";
			}
		}

		// Alpha is part of the weighted sum here, unlike the other blur, which forces it to 1.
		shaderString += "    gl_FragColor = sum;\n";
		shaderString += "}\n";

		return shaderString;
	}

	/**
	 * Nine-entry batch that also applies a per-object directional light and a depth darkening
	 * term, both computed in the vertex stage.
	 */
	private static String createTextureBatch9WithDirLightVertexShader() {
		String vertexShader = "";
		vertexShader += mvpArray9Define;
		vertexShader += modularColorArray9Define;

		/** attribute数据请参照VertexBufferFactory中的定义 */
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += mvpIndexAttributeDefine;

		/** varying数据，由vertex传给片元着色器 */
		vertexShader += textCoordVaryingDefine;
		vertexShader += modularColorVaryingDefine;

		/** dir light in vertex shader data */
		vertexShader += modelSpaceLightDirArray9Define;
		vertexShader += modelSpaceDiffuseColorVaryingDefine;

		/** 点的位置由公式 uMVPMat * aPosition 决定，此矩阵取自Array中的某一个，此取的索引由aMvpArrayIndex决定 */
		vertexShader += mainStart;
		vertexShader += "    int matrixIndex = int(aMvpArrayIndex);\n";
		vertexShader += "    mat4 currentMatrix = uMVPMatArray9[matrixIndex];\n";
		vertexShader += "    vec4 currentColor = uModularColorArray9[matrixIndex];\n";
		vertexShader += "vModularColor = currentColor;\n";

		/** dir light in vertex shader logic code. */
		vertexShader += "    vec3 currentNormal = vec3(0.0, 0.0, 1.0);\n";
		// The normal is fixed at (0, 0, 1), so only the z of the normalized light direction
		// matters. Example: light (0, 0, 1) gives 1.0, and (1, 0, 1) normalizes to z ≈ 0.707,
		// giving 0.4 + 0.6*0.707 ≈ 0.824.
		vertexShader += "    vec3 currentLightDir = uModelSpaceLightDir[matrixIndex];\n";
		// Each component is clamped to -1..1 before normalize, so only the direction of large
		// inputs survives.
		vertexShader += "    vec3 lightdir = clamp(currentLightDir,vec3(-1.0,-1.0,-1.0),vec3(1.0,1.0,1.0));\n";
		vertexShader += "    float result = 0.4 + 0.6 * max(0.0, dot(currentNormal,normalize(lightdir)));\n";

		// gl_Position must be assigned before the depth lines below, which read it.
		vertexShader += glPositionAssign.replace("uMVPMat", "currentMatrix ");
		// Projects the world origin with the scroll camera and takes its normalized depth in Java,
		// then writes that value in as a literal. The source is cached under the material name, so
		// the camera is read only when the shader is first built. MainView.getInstance() must be
		// ready by then.
		Vector4f src = new Vector4f(0.0f, 0.0f, 0.0f, 1.0f);
		Vector4f des = MainView.getInstance().getScrollCamera(
				Constants.window_width, Constants.window_height)
				.getViewProjectionMatrix().mult(src);
		float screenDepth = des.z / des.w;
		vertexShader += "    float screenDepth = " + screenDepth + ";\n";
		// Remaps depth so the origin's depth maps to 0 and depth 1 stays 1. A vertex at the
		// origin's depth gets sin(0) = 0, leaving the light unchanged. At depth 1 it gets sin(0.8)
		// ≈ 0.717, so a factor of 1.0 falls to about 0.283.
		vertexShader += "    float depth = (gl_Position.z / gl_Position.w - screenDepth)/(1.0 - screenDepth);\n";
		vertexShader += "    depth = sin(depth * 0.8);\n";
		vertexShader += "    result = result - depth;\n";
		// The final factor goes out as a grey vec3, which the fragment stage multiplies into rgb.
		vertexShader += "vModelSpaceDiffuseColor = vec3(result);\n";
		vertexShader += texCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	private static String createTextureBatch9WithDirLightFragmentShader() {
		String fragmentShader = "";
		fragmentShader += "precision mediump float;\n";
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += diffuseMapUniformDefine;
		fragmentShader += "varying vec4 vModularColor;\n";
		fragmentShader += modelSpaceDiffuseColorVaryingDefine;
		fragmentShader += mainStart;
		fragmentShader += diffuseMapColorAssign;
		// Texel times per-object tint times the lighting factor. The vec4's fourth component is
		// 1.0, so alpha is not lit.
		fragmentShader += "  gl_FragColor = diffuseMapColor.rgba * vModularColor.rgba  * vec4(vModelSpaceDiffuseColor,1.0).rgba;\n";
		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Sixteen-entry form of the directional-light batch. Its screen depth is computed separately
	 * when this name is first built, so the two sizes can hold different baked values.
	 */
	private static String createTextureBatch16WithDirLightVertexShader() {
		String vertexShader = "";
		vertexShader += mvpArray16Define;
		vertexShader += modularColorArray16Define;

		/** attribute数据请参照VertexBufferFactory中的定义 */
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += mvpIndexAttributeDefine;

		/** varying数据，由vertex传给片元着色器 */
		vertexShader += textCoordVaryingDefine;
		vertexShader += modularColorVaryingDefine;

		/** dir light in vertex shader data */
		vertexShader += modelSpaceLightDirArray16Define;
		vertexShader += modelSpaceDiffuseColorVaryingDefine;
		
		/** 点的位置由公式 uMVPMat * aPosition 决定，此矩阵取自Array中的某一个，此取的索引由aMvpArrayIndex决定 */
		vertexShader += mainStart;
		vertexShader += "    int matrixIndex = int(aMvpArrayIndex);\n";
		vertexShader += "    mat4 currentMatrix = uMVPMatArray16[matrixIndex];\n";
		vertexShader += "    vec4 currentColor = uModularColorArray16[matrixIndex];\n";
		vertexShader += "vModularColor = currentColor;\n";
		
		/** dir light in vertex shader logic code. */
		vertexShader += "    vec3 currentNormal = vec3(0.0, 0.0, 1.0);\n";
		vertexShader += "    vec3 currentLightDir = uModelSpaceLightDir[matrixIndex];\n";
		vertexShader += "    vec3 lightdir = clamp(currentLightDir,vec3(-1.0,-1.0,-1.0),vec3(1.0,1.0,1.0));\n";
		vertexShader += "    float result =  0.4 + 0.6 * max(0.0, dot(currentNormal,normalize(lightdir)));\n";
		
		vertexShader += glPositionAssign.replace("uMVPMat", "currentMatrix ");
		
		// Same origin projection as the nine-entry form, read from the scroll camera at build time
		// only.
		Vector4f src = new Vector4f(0.0f, 0.0f, 0.0f, 1.0f);
		Vector4f des = MainView.getInstance()
				.getScrollCamera(Constants.window_width, Constants.window_height).getViewProjectionMatrix()
				.mult(src);
		float screenDepth = des.z / des.w;
		vertexShader += "    float screenDepth = " + screenDepth + ";\n";
		vertexShader += "    float depth = (gl_Position.z / gl_Position.w - screenDepth)/(1.0 - screenDepth);\n";
		vertexShader += "    depth = sin(depth * 0.8);\n";
		vertexShader += "    result = result - depth;\n";
		vertexShader += "vModelSpaceDiffuseColor = vec3(result);\n";
		vertexShader += texCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Identical to the nine-entry directional-light fragment shader.
	 */
	private static String createTextureBatch16WithDirLightFragmentShader() {
		String fragmentShader = "";
		fragmentShader += "precision mediump float;\n";
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += diffuseMapUniformDefine;
		fragmentShader += "varying vec4 vModularColor;\n";
		fragmentShader += modelSpaceDiffuseColorVaryingDefine;
		fragmentShader += mainStart;
		fragmentShader += diffuseMapColorAssign;
		fragmentShader += "  gl_FragColor = diffuseMapColor.rgba * vModularColor.rgba  * vec4(vModelSpaceDiffuseColor,1.0).rgba;\n";
		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Six-entry single-texture batch; the same index rules apply, with valid values 0 to 5.
	 */
	private static String createTextureBatch6VertexShader() {
		String vertexShader = "";
		vertexShader += mvpArray6Define;
		vertexShader += modularColorArray6Define;

		/** attribute数据请参照VertexBufferFactory中的定义 */
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += mvpIndexAttributeDefine;

		/** varying数据，由vertex传给片元着色器 */
		vertexShader += textCoordVaryingDefine;
		vertexShader += modularColorVaryingDefine;

		/** 点的位置由公式 uMVPMat * aPosition 决定，此矩阵取自Array中的某一个，此取的索引由aMvpArrayIndex决定 */
		vertexShader += mainStart;
		vertexShader += "    int matrixIndex = int(aMvpArrayIndex);\n";
		vertexShader += "    mat4 currentMatrix = uMVPMatArray6[matrixIndex];\n";
		vertexShader += "    vec4 currentColor = uModularColorArray6[matrixIndex];\n";
		vertexShader += "vModularColor = currentColor;\n";
		vertexShader += glPositionAssign.replace("uMVPMat", "currentMatrix ");
		vertexShader += texCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Texel times the per-object tint chosen in the vertex stage.
	 */
	private static String createTextureBatch6FragmentShader() {
		String fragmentShader = "";
		fragmentShader += "precision mediump float;\n";
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += diffuseMapUniformDefine;
		fragmentShader += "varying vec4 vModularColor;\n";
		fragmentShader += mainStart;
		fragmentShader += diffuseMapColorAssign;
		fragmentShader += "  gl_FragColor = diffuseMapColor.rgba * vModularColor.rgba ;\n";
		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Plain textured vertex shader; the colour mixing is done per fragment.
	 */
	private static String createTexturePreColorVertexShader() {
		String vertexShader = "";
		vertexShader += mvpMatrixUniformDefine;
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += textCoordVaryingDefine;
		vertexShader += mainStart;
		vertexShader += glPositionAssign;
		vertexShader += texCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Each rgb channel is mixed toward uBlendColor by its alpha. Example: a 0.25, blend r 1.0 and
	 * texel r 0.2 give 0.25*1 + 0.75*0.2 = 0.4. a 0 keeps the texel, and a 1 replaces its rgb. The
	 * texel's alpha is untouched, and uModularColor then multiplies all four channels.
	 */
	private static String createTexturePreColorFragmentShader() {
		String fragmentShader = "";
		fragmentShader += precisionMDefine;
		fragmentShader += modualColorUniformDefine;
		fragmentShader += "uniform vec4 uBlendColor;\n";
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += diffuseMapUniformDefine;

		fragmentShader += mainStart;
		fragmentShader += diffuseMapColorAssign;

		// muilt param
		fragmentShader += "diffuseMapColor.r = uBlendColor.a * uBlendColor.r + (1.0 - uBlendColor.a) * diffuseMapColor.r;\n";
		fragmentShader += "diffuseMapColor.g = uBlendColor.a * uBlendColor.g + (1.0 - uBlendColor.a) * diffuseMapColor.g;\n";
		fragmentShader += "diffuseMapColor.b = uBlendColor.a * uBlendColor.b + (1.0 - uBlendColor.a) * diffuseMapColor.b;\n";

		fragmentShader += "    gl_FragColor = diffuseMapColor * uModularColor;\n";

		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Nine-entry batch vertex shader for the pre-colour mix; the per-object tint arrives as
	 * vModularColor.
	 */
	private static String createTextureBatch9PreColorVertexShader() {
		String vertexShader = "";
		vertexShader += mvpArray9Define;
		vertexShader += modularColorArray9Define;

		/** attribute数据请参照VertexBufferFactory中的定义 */
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += mvpIndexAttributeDefine;

		/** varying数据，由vertex传给片元着色器 */
		vertexShader += textCoordVaryingDefine;
		vertexShader += modularColorVaryingDefine;

		/** 点的位置由公式 uMVPMat * aPosition 决定，此矩阵取自Array中的某一个，此取的索引由aMvpArrayIndex决定 */
		vertexShader += mainStart;
		vertexShader += "    int matrixIndex = int(aMvpArrayIndex);\n";
		vertexShader += "    mat4 currentMatrix = uMVPMatArray9[matrixIndex];\n";
		vertexShader += "    vec4 currentColor = uModularColorArray9[matrixIndex];\n";
		vertexShader += "vModularColor = currentColor;\n";
		vertexShader += glPositionAssign.replace("uMVPMat", "currentMatrix ");
		vertexShader += texCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * uBlendColor is a single uniform shared by every object in the batch, while the final tint is
	 * per object.
	 */
	private static String createTextureBatch9PreColorFragmentShader() {
		String fragmentShader = "";
		fragmentShader += precisionMDefine;
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += "uniform vec4 uBlendColor;\n";
		fragmentShader += diffuseMapUniformDefine;
		fragmentShader += "varying vec4 vModularColor;\n";
		fragmentShader += mainStart;
		fragmentShader += diffuseMapColorAssign;

		// muilt param
		fragmentShader += "diffuseMapColor.r = uBlendColor.a * uBlendColor.r + (1.0 - uBlendColor.a) * diffuseMapColor.r;\n";
		fragmentShader += "diffuseMapColor.g = uBlendColor.a * uBlendColor.g + (1.0 - uBlendColor.a) * diffuseMapColor.g;\n";
		fragmentShader += "diffuseMapColor.b = uBlendColor.a * uBlendColor.b + (1.0 - uBlendColor.a) * diffuseMapColor.b;\n";

		fragmentShader += "  gl_FragColor = diffuseMapColor.rgba * vModularColor.rgba ;\n";
		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Sixteen-entry form of the pre-colour batch vertex shader.
	 */
	private static String createTextureBatch16PreColorVertexShader() {
		String vertexShader = "";
		vertexShader += mvpArray16Define;
		vertexShader += modularColorArray16Define;

		/** attribute数据请参照VertexBufferFactory中的定义 */
		vertexShader += pointCoordAttributeDefine;
		vertexShader += texCoordAttributeDefine;
		vertexShader += mvpIndexAttributeDefine;

		/** varying数据，由vertex传给片元着色器 */
		vertexShader += textCoordVaryingDefine;
		vertexShader += modularColorVaryingDefine;

		/** 点的位置由公式 uMVPMat * aPosition 决定，此矩阵取自Array中的某一个，此取的索引由aMvpArrayIndex决定 */
		vertexShader += mainStart;
		vertexShader += "    int matrixIndex = int(aMvpArrayIndex);\n";
		vertexShader += "    mat4 currentMatrix = uMVPMatArray16[matrixIndex];\n";
		vertexShader += "    vec4 currentColor = uModularColorArray16[matrixIndex];\n";
		vertexShader += "vModularColor = currentColor;\n";
		vertexShader += glPositionAssign.replace("uMVPMat", "currentMatrix ");
		vertexShader += texCoordVaryingAssign;
		vertexShader += mainEnd;
		return vertexShader;
	}

	/**
	 * Same mixing as the nine-entry pre-colour fragment shader.
	 */
	private static String createTextureBatch16PreColorFragmentShader() {
		String fragmentShader = "";
		fragmentShader += precisionMDefine;
		fragmentShader += textCoordVaryingDefine;
		fragmentShader += "uniform vec4 uBlendColor;\n";
		fragmentShader += diffuseMapUniformDefine;
		fragmentShader += "varying vec4 vModularColor;\n";
		fragmentShader += mainStart;
		fragmentShader += diffuseMapColorAssign;

		// muilt param
		fragmentShader += "diffuseMapColor.r = uBlendColor.a * uBlendColor.r + (1.0 - uBlendColor.a) * diffuseMapColor.r;\n";
		fragmentShader += "diffuseMapColor.g = uBlendColor.a * uBlendColor.g + (1.0 - uBlendColor.a) * diffuseMapColor.g;\n";
		fragmentShader += "diffuseMapColor.b = uBlendColor.a * uBlendColor.b + (1.0 - uBlendColor.a) * diffuseMapColor.b;\n";

		fragmentShader += "  gl_FragColor = diffuseMapColor.rgba * vModularColor.rgba ;\n";
		fragmentShader += mainEnd;
		return fragmentShader;
	}

	/**
	 * Returns the cached vertex source, building it on the first request. MODE_NO_USE keeps the
	 * key as the bare name; any other mode appends "_" + mode, so clip-plane modes 1 and 2 get
	 * separate entries. The builder receives the original name, not the key. A builder that throws
	 * does so before put, so nothing is cached for that key.
	 */
	private static String getVertexShader(String name, int mode,
			ArrayList<Object> params) {
		String key = name;

		if (mode != MODE_NO_USE) {
			key = getShaderKey(name, mode);
		}
		String shader = (String) mVertexShaderMap.get(key);
		// A null entry means the source has not been built yet; every builder either returns text
		// or throws.
		if (shader == null) {
			if (LOG.ENABLE_DEBUG)
				log.info("DEBUG", "vertex shader key = " + key);
			shader = createVertexShaderFromName(name, mode, params);
			mVertexShaderMap.put(key, shader);
			if (LOG.ENABLE_DEBUG)
				log.info("DEBUG", "vertex shader = " + shader);
		}
		return shader;
	}

	/**
	 * Mirrors getVertexShader with the same key rule, so both halves of one material are stored
	 * under the same string.
	 */
	private static String getFragmentShader(String name, int mode,
			ArrayList<Object> params) {
		String key = name;
		if (mode != MODE_NO_USE) {
			key = getShaderKey(name, mode);
		}
		String shader = (String) mFragmentShaderMap.get(key);
		if (shader == null) {
			if (LOG.ENABLE_DEBUG)
				log.info("DEBUG", "fragment shader key = " + key);
			shader = createFragmentShaderFromName(name, mode, params);
			mFragmentShaderMap.put(key, shader);
			if (LOG.ENABLE_DEBUG)
				log.info("DEBUG", "fragment shader = " + shader);
		}
		return shader;
	}

	/**
	 * Dispatches by comparing name with each constant, so name must not be null. mode is forwarded
	 * only to the three clip-plane builders, and params is read only for the Gaussian blur name.
	 */
	private static String createVertexShaderFromName(String name, int mode,
			ArrayList<Object> params) {
		String vertexShader = null;
		if (name.equals(SIMPLE_TEXTURE_MATEIRAL)) {
			vertexShader = createSimpleMaterialVertexShader();
		} else if (name.equals(SIMPLE_TEXTURE_DIRLIGHT_MATEIRAL)) {
			vertexShader = createSimpleMaterialWithDirLightVertexShader();
		} else if (name.equals(COLOR_TEXTURE_MATERIAL)) {
			vertexShader = createColorTextureMaterialVertexShader();
		} else if (name.equals(TEXTURE_MODULAR_ALPHA_MATERIAL)) {
			vertexShader = createTextureModularAlphaVertexShader();
		} else if (name.equals(SIMPLE_COLOR_MATERIAL)) {
			vertexShader = createSimpleColorVertexShader();
		} else if (name.equals(TEXTURE_MODULAR_COLOR_MATERIAL)) {
			vertexShader = createTextureModularColorVertexShader();
		} else if (name.equals(TEXTURE_BLEND_MODULAR_COLOR_MATERIAL)) {
			vertexShader = createTextureBlendModularColorVertexShader();
		} else if (name.equals(TEXTURE_MODULAR_COLOR_ALPHATEST_MATERIAL)) {
			vertexShader = createTextureModularColorAlphaTestVertexShader();
		} else if (name.equals(TEXTURE_TEXTURE_MODULAR_MATERIAL)) {
			vertexShader = createTextureTextureModularVertexShader();
		} else if (name.equals(TEXTURE_BATCH9_MATERIAL)) {
			vertexShader = createTextureBatch9VertexShader();
		} else if (name.equals(TEXTURE_BATCH16_MATERIAL)) {
			vertexShader = createTextureBatch16VertexShader();
		} else if (name.equals(TWO_TEXTURE_BATCH9_MATERIAL)) {
			vertexShader = createTwoTextureBatch9VertexShader();
		} else if (name.equals(TWO_TEXTURE_BATCH16_MATERIAL)) {
			vertexShader = createTwoTextureBatch16VertexShader();
		} else if (name.equals(GLOBAL_COLOR_MATERIAL)) {
			vertexShader = createGlobalColorVertexShader();
		} else if (name.equals(SIMPLE_TEXTURE_CLIPPLANE_MATERIAL)) {
			vertexShader = createSimpleTextureModularColorClipPlaneVertexShader(mode);
		} else if (name.equals(DIFFUSE_SHADOW_DIFFERENT_TEXCOORD_BATCH9_MATERIAL)) {
			vertexShader = createDiffuseShadowDifferentTexCoordBatch9VertexShader();
		} else if (name.equals(DIFFUSE_SHADOW_DIFFERENT_TEXCOORD_BATCH16_MATERIAL)) {
			vertexShader = createDiffuseShadowDifferentTexCoordBatch16VertexShader();
		} else if (name.equals(SIMPLE_TEXTURE_LIMIT_XY_MATERIAL)) {
			vertexShader = createSimpleTexCoordLimitXYMaterialVertexShader();
		} else if (name.equals(INNER_SHADOW_COLOR_MATERIAL)) {
			vertexShader = createInnerShadowColorVertexShader();
		} else if (name.equals(GAUSSIAN_BLUR_EFFECT_MATERIAL)) {
			// params must be non-null for this name. Its first element, an Integer, is the radius.
			if (params.size() == 0) {
				throw new RuntimeException("GaussianBlur param null error");
			} else {
				// The unboxed Integer matches the single-int overload, so this calls
				// createGaussianBlurVertexShaderString(int) and not the (int, float) form.
				Integer blurSize = (Integer) params.get(0);
				vertexShader = createGaussianBlurVertexShaderString(blurSize);
			}
		} else if (name.equals(SOFTLIGHT_EFFECT_MATERIAL)) {
			vertexShader = createSoftLightVertexShader();
		} else if (name.equals(TWO_TEX_DIFFERENT_TEXCOORD_MATERIAL)) {
			vertexShader = createTwoTexDifferentTexCoordVertexShader();
		} else if (name.equals(TWO_TEX_DIFFERENT_TEX_COLOR_MATERIAL)) {
			vertexShader = createTwoTexDifferentTexColorVertexShader();
		} else if (name.equals(TEXTURE_MASK_MODULAR_MATERIAL)) {
			vertexShader = createTextureMaskModularVertexShader();
		} else if (name.equals(TEXTURE_MASK_MODULAR_CLIPPLANE_MATERIAL)) {
			vertexShader = createTextureMaskModularColorClipPlaneVertexShader(mode);
		} else if (name
				.equals(TWO_TEXTURE_DIFFCOORD_MODULARCOLOR_CLIPPLANE_MATERIAL)) {
			vertexShader = createTwoTextureDiffCoordModularColorClipPlaneVertexShader(mode);
		} else if (name.equals(TEXTURE_BATCH9_WITH_DIRLIGHT_MATERIAL)) {
			vertexShader = createTextureBatch9WithDirLightVertexShader();
		} else if (name.equals(TEXTURE_BATCH16_WITH_DIRLIGHT_MATERIAL)) {
			vertexShader = createTextureBatch16WithDirLightVertexShader();
		} else if (name.equals(DRAW_MULTI_TIMES_MATERIAL)) {
			vertexShader = createDrawMultiTimesVertexShader();
		} else if (name.equals(TEXTURE_BATCH6_MATERIAL)) {
			vertexShader = createTextureBatch6VertexShader();
		} else if (name.equals(TEXTURE_PRE_COLOR_MATERIAL)) {
			vertexShader = createTexturePreColorVertexShader();
		} else if (name.equals(TEXTURE_BATCH9_PreColor_MATERIAL)) {
			vertexShader = createTextureBatch9PreColorVertexShader();
		} else if (name.equals(TEXTURE_BATCH16_PreColor_MATERIAL)) {
			vertexShader = createTextureBatch16PreColorVertexShader();
		} else {
			// Names not listed end here; MaterialDefException is unchecked, so it travels up
			// through getVertexShader to the caller.
			throw new MaterialDefException("unsupport shader : " + name);
		}

		return vertexShader;
	}

	/**
	 * Checks the same names as the vertex dispatcher, in nearly the same order. All the names are
	 * distinct strings, so the order does not change which builder runs.
	 */
	private static String createFragmentShaderFromName(String name, int mode,
			ArrayList<Object> params) {
		String fragmentShader = null;
		if (name.equals(SIMPLE_TEXTURE_MATEIRAL)) {
			fragmentShader = createSimpleMaterialFragmentShader();
		} else if (name.equals(SIMPLE_TEXTURE_DIRLIGHT_MATEIRAL)) {
			fragmentShader = createSimpleMaterialWithDirLightFragmentShader();
		} else if (name.equals(COLOR_TEXTURE_MATERIAL)) {
			fragmentShader = createColorTextureMaterialFragmentShader();
		} else if (name.equals(TEXTURE_MODULAR_ALPHA_MATERIAL)) {
			fragmentShader = createTextureModularAlphaFragmentShader();
		} else if (name.equals(SIMPLE_COLOR_MATERIAL)) {
			fragmentShader = createSimpleColorFragmentShader();
		} else if (name.equals(TEXTURE_TEXTURE_MODULAR_MATERIAL)) {
			fragmentShader = createTextureTextureModularFragmentShader();
		} else if (name.equals(TEXTURE_MODULAR_COLOR_MATERIAL)) {
			fragmentShader = createTextureModularColorFragmentShader();
		} else if (name.equals(TEXTURE_BLEND_MODULAR_COLOR_MATERIAL)) {
			fragmentShader = createTextureBlendModularColorFragmentShader();
		} else if (name.equals(TEXTURE_MODULAR_COLOR_ALPHATEST_MATERIAL)) {
			fragmentShader = createTextureModularColorAlphaTestFragmentShader();
		} else if (name.equals(TEXTURE_BATCH9_MATERIAL)) {
			fragmentShader = createTextureBatch9FragmentShader();
		} else if (name.equals(TEXTURE_BATCH16_MATERIAL)) {
			fragmentShader = createTextureBatch16FragmentShader();
		} else if (name.equals(TWO_TEXTURE_BATCH9_MATERIAL)) {
			fragmentShader = createTwoTextureBatch9FragmentShader();
		} else if (name.equals(TWO_TEXTURE_BATCH16_MATERIAL)) {
			fragmentShader = createTwoTextureBatch16FragmentShader();
		} else if (name.equals(GLOBAL_COLOR_MATERIAL)) {
			fragmentShader = createGlobalColorFragmentShader();
		} else if (name.equals(SIMPLE_TEXTURE_CLIPPLANE_MATERIAL)) {
			fragmentShader = createSimpleTextureModularColorClipPlaneFragmentShader();
		} else if (name.equals(DIFFUSE_SHADOW_DIFFERENT_TEXCOORD_BATCH9_MATERIAL)) {
			fragmentShader = createDiffuseShadowDifferentTexCoordBatch9FragmentShader();
		} else if (name.equals(DIFFUSE_SHADOW_DIFFERENT_TEXCOORD_BATCH16_MATERIAL)) {
			fragmentShader = createDiffuseShadowDifferentTexCoordBatch16FragmentShader();
		} else if (name.equals(SIMPLE_TEXTURE_LIMIT_XY_MATERIAL)) {
			fragmentShader = createSimpleTexCoordLimitXYMaterialFragmentShader();
		} else if (name.equals(INNER_SHADOW_COLOR_MATERIAL)) {
			fragmentShader = createInnerShadowColorFragmentShader();
		} else if (name.equals(GAUSSIAN_BLUR_EFFECT_MATERIAL)) {
			// The radius sets the tap count: radius r produces 2r + 1 texture reads.
			if (params.size() == 0) {
				throw new RuntimeException("GaussianBlur param null error");
			} else {
				Integer blurSize = (Integer) params.get(0);
				fragmentShader = createGaussianBlurFragmentShaderString(blurSize);
			}
		} else if (name.equals(SOFTLIGHT_EFFECT_MATERIAL)) {
			fragmentShader = createSoftLightFragmentShader();
		} else if (name.equals(TWO_TEX_DIFFERENT_TEXCOORD_MATERIAL)) {
			fragmentShader = createTwoTexDifferentTexCoordFragmentShader();
		} else if (name.equals(TWO_TEX_DIFFERENT_TEX_COLOR_MATERIAL)) {
			fragmentShader = createTwoTexDifferentTexColorFragmentShader();
		} else if (name.equals(TEXTURE_MASK_MODULAR_MATERIAL)) {
			fragmentShader = createTextureMaskModularFragmentShader();
		} else if (name.equals(TEXTURE_MASK_MODULAR_CLIPPLANE_MATERIAL)) {
			fragmentShader = createTextureMaskModularColorClipPlaneFragmentShader();
		} else if (name
				.equals(TWO_TEXTURE_DIFFCOORD_MODULARCOLOR_CLIPPLANE_MATERIAL)) {
			fragmentShader = createTwoTextureDiffCoordModularColorClipPlaneFragmentShader();
		} else if (name.equals(TEXTURE_BATCH9_WITH_DIRLIGHT_MATERIAL)) {
			fragmentShader = createTextureBatch9WithDirLightFragmentShader();
		} else if (name.equals(TEXTURE_BATCH16_WITH_DIRLIGHT_MATERIAL)) {
			fragmentShader = createTextureBatch16WithDirLightFragmentShader();
		} else if (name.equals(DRAW_MULTI_TIMES_MATERIAL)) {
			fragmentShader = createDrawMultiTimesFragmentShader();
		} else if (name.equals(TEXTURE_BATCH6_MATERIAL)) {
			fragmentShader = createTextureBatch6FragmentShader();
		} else if (name.equals(TEXTURE_PRE_COLOR_MATERIAL)) {
			fragmentShader = createTexturePreColorFragmentShader();
		} else if (name.equals(TEXTURE_BATCH9_PreColor_MATERIAL)) {
			fragmentShader = createTextureBatch9PreColorFragmentShader();
		} else if (name.equals(TEXTURE_BATCH16_PreColor_MATERIAL)) {
			fragmentShader = createTextureBatch16PreColorFragmentShader();
		} else {
			// Unknown names throw here before anything is cached.
			throw new MaterialDefException("unsupport shader : " + name);
		}

		return fragmentShader;
	}

	/**
	 * 得到采样半径
	 */
	static int createSampleRadiusInPixel(int blurRadius) {
		// Finds the distance at which a Gaussian with sigma equal to blurRadius drops to a weight
		// of 1/256, by solving exp(-x²/2σ²)/sqrt(2πσ²) = 1/256 for x. Example blurRadius 2:
		// sqrt(2π*4) ≈ 5.013, divided by 256 ≈ 0.0196, ln ≈ -3.933, times -8 ≈ 31.47, square root
		// ≈ 5.61, floored to 5, then raised to 6. From blurRadius 103 upward the log's argument
		// exceeds 1, the square root is NaN, and the cast gives 0.
		float minimumWeightToFindEdgeOfSamplingArea = 1.0f / 256.0f;
		int calculatedSampleRadius = (int) Math.floor((float) Math.sqrt(-2.0f * (float) Math
				.pow(blurRadius, 2.0f)
				* (float) Math.log(minimumWeightToFindEdgeOfSamplingArea
						* Math.sqrt(2.0f * Math.PI * Math.pow(blurRadius, 2.0f)))));
		// round odd radii up to the next even value
		calculatedSampleRadius += calculatedSampleRadius % 2;
		// The result is even: odd values were raised by one, and 0 stays 0.
		return calculatedSampleRadius;
	}

	/**
	 * MODE_NO_USE marks a material without a mode, so its cache key is the bare name. The literal
	 * 0 passed by createMaterial(String) equals this value. The clip-plane builders reject it.
	 */
	private static final int MODE_NO_USE = 0;
	/**
	 * Public so callers can pass these modes to createMaterial(String, int, ArrayList). Each
	 * becomes part of the cache key and selects the clip-distance code in the vertex builders.
	 */
	public static final int CLIP_PLANE_USE_WORLDMATRIX = 1;
	public static final int CLIP_PLANE_USE_LOCALTRANSLATE = 2;

	/**
	 * Example: SIMPLE_TEXTURE_CLIPPLANE_MATERIAL with mode 1 gives
	 * "SimpleTextureClipPlaneMaterial_1".
	 */
	private static String getShaderKey(String name, int mode) {
		String key = name + "_" + mode;
		return key;
	}

	/**
	 * Handles the four materials whose source depends on a mode or on parameters; any other name
	 * returns null without building anything. The clip-plane materials receive name_mode as their
	 * key, the same string the caches use.
	 */
	public static Material createMaterial(String name, int mode,
			ArrayList<Object> params) {
		Material material = null;
		if (name.equals(SIMPLE_TEXTURE_CLIPPLANE_MATERIAL)) {
			String key = getShaderKey(name, mode);
			String vertexShader = getVertexShader(SIMPLE_TEXTURE_CLIPPLANE_MATERIAL, mode,
					params);
			String fragmentShader = getFragmentShader(
					SIMPLE_TEXTURE_CLIPPLANE_MATERIAL, mode, params);
			material = new SimpleTextureModularColorClipPlaneMaterial(key,
					vertexShader, fragmentShader, mode);
		} else if (name.equals(TEXTURE_MASK_MODULAR_CLIPPLANE_MATERIAL)) {
			String key = getShaderKey(name, mode);
			String vertexShader = getVertexShader(
					TEXTURE_MASK_MODULAR_CLIPPLANE_MATERIAL, mode, params);
			String fragmentShader = getFragmentShader(
					TEXTURE_MASK_MODULAR_CLIPPLANE_MATERIAL, mode, params);
			material = new TextureMaskModularClipPlaneMaterial(key, vertexShader,
					fragmentShader, mode);
		} else if (name.equals(GAUSSIAN_BLUR_EFFECT_MATERIAL)) {
			String key = getShaderKey(name, mode);
			// The radius defaults to 20 when params is null. A non-null list must hold an Integer
			// at index 0, or get or the cast throws.
			Integer paramBlurRadius = 20;
			if (params != null) {
				paramBlurRadius = (Integer) params.get(0);
			}
			int blurRadius = (int) paramBlurRadius;
			// newParams carries blurRadius at index 0, which the blur builders read, and the
			// computed sample radius at index 1.
			int sampleRadius = createSampleRadiusInPixel(blurRadius);
			ArrayList<Object> newParams = new ArrayList<Object>();
			newParams.add(blurRadius);
			newParams.add(sampleRadius);
			// blurRadius is passed as the mode, so the cache key is name_radius and each radius
			// gets its own entry. The vertical requests repeat the same name, mode and params, so
			// they return the strings cached by the horizontal ones. Direction in these shaders
			// comes from the uTexelWidthOffset and uTexelHeightOffset uniforms.
			String horizontalVertexShader = getVertexShader(
					GAUSSIAN_BLUR_EFFECT_MATERIAL, blurRadius,
					newParams);
			String horizontalFragmentShader = getFragmentShader(
					GAUSSIAN_BLUR_EFFECT_MATERIAL,
					blurRadius, newParams);
			String verticalVertexShader = getVertexShader(GAUSSIAN_BLUR_EFFECT_MATERIAL,
					blurRadius, newParams);
			String verticalFragmentShader = getFragmentShader(
					GAUSSIAN_BLUR_EFFECT_MATERIAL, blurRadius, newParams);
			material = new GaussianBlurEffectMaterial(key, horizontalVertexShader,
					horizontalFragmentShader, verticalVertexShader,
					verticalFragmentShader);
		} else if (name.equals(TWO_TEXTURE_DIFFCOORD_MODULARCOLOR_CLIPPLANE_MATERIAL)) {
			String key = getShaderKey(name, mode);
			String vertexShader = getVertexShader(
					TWO_TEXTURE_DIFFCOORD_MODULARCOLOR_CLIPPLANE_MATERIAL, mode, params);
			String fragmentShader = getFragmentShader(
					TWO_TEXTURE_DIFFCOORD_MODULARCOLOR_CLIPPLANE_MATERIAL, mode, params);
			material = new TwoTextureDiffCoordModularColorClipPlane(key, vertexShader,
					fragmentShader, mode);
		} 
		// Null for any name outside the four handled above.
		return material;
	}
	
    /**
     * Builds materials that need neither mode nor parameters, passing MODE_NO_USE so the cache key
     * is the bare name. The three clip-plane names and the Gaussian blur name reach empty branches
     * and, like unknown names, return null. Names are matched here before any builder runs, so
     * this method does not throw MaterialDefException for an unknown name.
     */
    public static Material createMaterial(String name) {

        Material material = null;

        if (name.equals(SIMPLE_TEXTURE_MATEIRAL)) {
            String vertexShader = getVertexShader(SIMPLE_TEXTURE_MATEIRAL, MODE_NO_USE, null);
            String fragmentShader = getFragmentShader(SIMPLE_TEXTURE_MATEIRAL, MODE_NO_USE, null);
            material = new SimpleTextureMaterial(SIMPLE_TEXTURE_MATEIRAL, vertexShader,
                    fragmentShader);
        } else if (name.equals(SIMPLE_TEXTURE_DIRLIGHT_MATEIRAL)) {
            String vertexShader = getVertexShader(SIMPLE_TEXTURE_DIRLIGHT_MATEIRAL, MODE_NO_USE, null);
            String fragmentShader = getFragmentShader(SIMPLE_TEXTURE_DIRLIGHT_MATEIRAL, MODE_NO_USE, null);
            material = new SimpleTextureWithDirLightMaterial(SIMPLE_TEXTURE_DIRLIGHT_MATEIRAL, vertexShader,
                    fragmentShader);
        } else if (name.equals(COLOR_TEXTURE_MATERIAL)) {
            String vertexShader = getVertexShader(COLOR_TEXTURE_MATERIAL, MODE_NO_USE, null);
            String fragmentShader = getFragmentShader(COLOR_TEXTURE_MATERIAL, MODE_NO_USE, null);
            material = new TextureColorMaterial(COLOR_TEXTURE_MATERIAL, vertexShader, fragmentShader);
        } else if (name.equals(TEXTURE_MODULAR_ALPHA_MATERIAL)) {
            String vertexShader = getVertexShader(TEXTURE_MODULAR_ALPHA_MATERIAL, MODE_NO_USE,
                    null);
            String fragmentShader = getFragmentShader(TEXTURE_MODULAR_ALPHA_MATERIAL,
                    MODE_NO_USE, null);
            material = new TextureAlphaMaterial(TEXTURE_MODULAR_ALPHA_MATERIAL, vertexShader,
                    fragmentShader);
        } else if (name.equals(SIMPLE_COLOR_MATERIAL)) {
            String vertexShader = getVertexShader(SIMPLE_COLOR_MATERIAL, MODE_NO_USE, null);
            String fragmentShader = getFragmentShader(SIMPLE_COLOR_MATERIAL, MODE_NO_USE, null);
            material = new SimpleColorMaterial(SIMPLE_COLOR_MATERIAL, vertexShader, fragmentShader);
        } else if (name.equals(TEXTURE_MODULAR_COLOR_MATERIAL)) {
            String vertexShader = getVertexShader(TEXTURE_MODULAR_COLOR_MATERIAL, MODE_NO_USE,
                    null);
            String fragmentShader = getFragmentShader(TEXTURE_MODULAR_COLOR_MATERIAL,
                    MODE_NO_USE, null);
            material = new TextureModularColorMaterial(TEXTURE_MODULAR_COLOR_MATERIAL,
                    vertexShader, fragmentShader);
        } else if (name.equals(TEXTURE_BLEND_MODULAR_COLOR_MATERIAL)) {
            String vertexShader = getVertexShader(TEXTURE_BLEND_MODULAR_COLOR_MATERIAL,
                    MODE_NO_USE, null);
            String fragmentShader = getFragmentShader(TEXTURE_BLEND_MODULAR_COLOR_MATERIAL,
                    MODE_NO_USE, null);
            material = new TextureBlendModularColorMaterial(
                    TEXTURE_BLEND_MODULAR_COLOR_MATERIAL, vertexShader, fragmentShader);
        } else if (name.equals(TEXTURE_TEXTURE_MODULAR_MATERIAL)) {
            String vertexShader = getVertexShader(TEXTURE_TEXTURE_MODULAR_MATERIAL, MODE_NO_USE,
                    null);
            String fragmentShader = getFragmentShader(TEXTURE_TEXTURE_MODULAR_MATERIAL,
                    MODE_NO_USE, null);
            material = new TextureTextureModularMaterial(TEXTURE_TEXTURE_MODULAR_MATERIAL,
                    vertexShader, fragmentShader);
        } else if (name.equals(TEXTURE_BATCH9_MATERIAL)) {
            String vertexShader = getVertexShader(TEXTURE_BATCH9_MATERIAL, MODE_NO_USE, null);
            String fragmentShader = getFragmentShader(TEXTURE_BATCH9_MATERIAL, MODE_NO_USE, null);
            material = new TextureBatchMaterial(TEXTURE_BATCH9_MATERIAL, vertexShader,
                    fragmentShader);
        } else if (name.equals(TEXTURE_BATCH16_MATERIAL)) {
            String vertexShader = getVertexShader(TEXTURE_BATCH16_MATERIAL, MODE_NO_USE, null);
            String fragmentShader = getFragmentShader(TEXTURE_BATCH16_MATERIAL, MODE_NO_USE,
                    null);
            material = new TextureBatchMaterial(TEXTURE_BATCH16_MATERIAL, vertexShader,
                    fragmentShader);
        } else if (name.equals(TWO_TEXTURE_BATCH9_MATERIAL)) {
            String vertexShader = getVertexShader(TWO_TEXTURE_BATCH9_MATERIAL, MODE_NO_USE,
                    null);
            String fragmentShader = getFragmentShader(TWO_TEXTURE_BATCH9_MATERIAL, MODE_NO_USE,
                    null);
            material = new TwoTextureBatchMaterial(TWO_TEXTURE_BATCH9_MATERIAL, vertexShader,
                    fragmentShader);
        } else if (name.equals(TWO_TEXTURE_BATCH16_MATERIAL)) {
            String vertexShader = getVertexShader(TWO_TEXTURE_BATCH16_MATERIAL, MODE_NO_USE,
                    null);
            String fragmentShader = getFragmentShader(TWO_TEXTURE_BATCH16_MATERIAL,
                    MODE_NO_USE, null);
            material = new TwoTextureBatchMaterial(TWO_TEXTURE_BATCH16_MATERIAL, vertexShader,
                    fragmentShader);
        } else if (name.equals(GLOBAL_COLOR_MATERIAL)) {
            String vertexShader = getVertexShader(GLOBAL_COLOR_MATERIAL, MODE_NO_USE, null);
            String fragmentShader = getFragmentShader(GLOBAL_COLOR_MATERIAL, MODE_NO_USE, null);
            material = new GlobalColorMaterial(GLOBAL_COLOR_MATERIAL, vertexShader, fragmentShader);
        } else if (name.equals(SIMPLE_TEXTURE_CLIPPLANE_MATERIAL)) {
            // needs a mode, created by createMaterial(String, int, ArrayList)
        } else if (name.equals(DIFFUSE_SHADOW_DIFFERENT_TEXCOORD_BATCH9_MATERIAL)) {
            String vertexShader = getVertexShader(DIFFUSE_SHADOW_DIFFERENT_TEXCOORD_BATCH9_MATERIAL,
                    MODE_NO_USE, null);
            String fragmentShader = getFragmentShader(
                    DIFFUSE_SHADOW_DIFFERENT_TEXCOORD_BATCH9_MATERIAL, MODE_NO_USE, null);
            material = new DiffuseShadowDifferentTexCoordMaterial(
                    DIFFUSE_SHADOW_DIFFERENT_TEXCOORD_BATCH9_MATERIAL, vertexShader,
                    fragmentShader);
        } else if (name.equals(DIFFUSE_SHADOW_DIFFERENT_TEXCOORD_BATCH16_MATERIAL)) {
            String vertexShader = getVertexShader(DIFFUSE_SHADOW_DIFFERENT_TEXCOORD_BATCH16_MATERIAL,
                    MODE_NO_USE, null);
            String fragmentShader = getFragmentShader(
                    DIFFUSE_SHADOW_DIFFERENT_TEXCOORD_BATCH16_MATERIAL, MODE_NO_USE, null);
            material = new DiffuseShadowDifferentTexCoordMaterial(
            		DIFFUSE_SHADOW_DIFFERENT_TEXCOORD_BATCH16_MATERIAL, vertexShader,
                    fragmentShader);
        } else if (name.equals(SIMPLE_TEXTURE_LIMIT_XY_MATERIAL)) {
            String vertexShader = getVertexShader(SIMPLE_TEXTURE_LIMIT_XY_MATERIAL, MODE_NO_USE,
                    null);
            String fragmentShader = getFragmentShader(SIMPLE_TEXTURE_LIMIT_XY_MATERIAL,
                    MODE_NO_USE, null);
            material = new SimpleTextureTexCoordLimitXYMaterial(
            		SIMPLE_TEXTURE_LIMIT_XY_MATERIAL, vertexShader, fragmentShader);
        } else if (name.equals(INNER_SHADOW_COLOR_MATERIAL)) {
            String vertexShader = getVertexShader(INNER_SHADOW_COLOR_MATERIAL, MODE_NO_USE, null);
            String fragmentShader = getFragmentShader(INNER_SHADOW_COLOR_MATERIAL, MODE_NO_USE,
                    null);
            material = new InnerShadowColorMaterial(INNER_SHADOW_COLOR_MATERIAL,
                    vertexShader, fragmentShader);
        } else if (name.equals(TEXTURE_MODULAR_COLOR_ALPHATEST_MATERIAL)) {
            // The literal 0 here equals MODE_NO_USE, so the key is still the bare name.
            String vertexShader = getVertexShader(TEXTURE_MODULAR_COLOR_ALPHATEST_MATERIAL, 0, null);
            String fragmentShader = getFragmentShader(TEXTURE_MODULAR_COLOR_ALPHATEST_MATERIAL, 0,
                    null);
            material = new TextureModularColorAlphaTestMaterial(
            		TEXTURE_MODULAR_COLOR_ALPHATEST_MATERIAL, vertexShader, fragmentShader);
        } else if (name.equals(GAUSSIAN_BLUR_EFFECT_MATERIAL)) {
            // needs parameters, created by createMaterial(String, int, ArrayList)
        } else if (name.equals(SOFTLIGHT_EFFECT_MATERIAL)) {
            String horizontalVertexShader = getVertexShader(SOFTLIGHT_EFFECT_MATERIAL, 0, null);
            String horizontalFragmentShader = getFragmentShader(SOFTLIGHT_EFFECT_MATERIAL, 0,
                    null);
            material = new SoftLightMaterial(SOFTLIGHT_EFFECT_MATERIAL,
                    horizontalVertexShader, horizontalFragmentShader);
        } else if (name.equals(TWO_TEX_DIFFERENT_TEXCOORD_MATERIAL)) {
            String horizontalVertexShader = getVertexShader(TWO_TEX_DIFFERENT_TEXCOORD_MATERIAL, 0, null);
            String horizontalFragmentShader = getFragmentShader(TWO_TEX_DIFFERENT_TEXCOORD_MATERIAL, 0,
                    null);
            material = new TwoTextureDifferentTexCoordMaterial(TWO_TEX_DIFFERENT_TEXCOORD_MATERIAL,
                    horizontalVertexShader, horizontalFragmentShader);
        } else if(name.equals(TWO_TEX_DIFFERENT_TEX_COLOR_MATERIAL)) {
        	String vertexShader = getVertexShader(TWO_TEX_DIFFERENT_TEX_COLOR_MATERIAL, 0, null);
            String fragmentShader = getFragmentShader(TWO_TEX_DIFFERENT_TEX_COLOR_MATERIAL, 0,
                    null);
            
            material = new TwoTextureDifferentTexColorMaterial(TWO_TEX_DIFFERENT_TEX_COLOR_MATERIAL, vertexShader, fragmentShader);
        } else if (name.equals(TEXTURE_MASK_MODULAR_MATERIAL)) {
            String vertexShader = getVertexShader(TEXTURE_MASK_MODULAR_MATERIAL, 0, null);
            String fragmentShader = getFragmentShader(TEXTURE_MASK_MODULAR_MATERIAL, 0, null);
            material = new TextureMaskModularMaterial(TEXTURE_MASK_MODULAR_MATERIAL,
                    vertexShader, fragmentShader);
        } else if (name.equals(TEXTURE_MASK_MODULAR_CLIPPLANE_MATERIAL)) {
            // needs a mode, created by createMaterial(String, int, ArrayList)
        } else if (name.equals(TWO_TEXTURE_DIFFCOORD_MODULARCOLOR_CLIPPLANE_MATERIAL)) {
            // needs a mode, created by createMaterial(String, int, ArrayList)
        } else if (name.equals(TEXTURE_BATCH9_WITH_DIRLIGHT_MATERIAL)) {
            String vertexShader = getVertexShader(TEXTURE_BATCH9_WITH_DIRLIGHT_MATERIAL, MODE_NO_USE,
                    null);
            String fragmentShader = getFragmentShader(TEXTURE_BATCH9_WITH_DIRLIGHT_MATERIAL,
                    MODE_NO_USE, null);
            material = new TextureBatchWithDirLightMaterial(
                    TEXTURE_BATCH9_WITH_DIRLIGHT_MATERIAL, vertexShader, fragmentShader);
        } else if (name.equals(TEXTURE_BATCH16_WITH_DIRLIGHT_MATERIAL)) {
            String vertexShader = getVertexShader(TEXTURE_BATCH16_WITH_DIRLIGHT_MATERIAL,
                    MODE_NO_USE, null);
            String fragmentShader = getFragmentShader(TEXTURE_BATCH16_WITH_DIRLIGHT_MATERIAL,
                    MODE_NO_USE, null);
            material = new TextureBatchWithDirLightMaterial(
            		TEXTURE_BATCH16_WITH_DIRLIGHT_MATERIAL, vertexShader, fragmentShader);
        } else if (name.equals(DRAW_MULTI_TIMES_MATERIAL)) {
            String vertexShader = getVertexShader(DRAW_MULTI_TIMES_MATERIAL, MODE_NO_USE, null);
            String fragmentShader = getFragmentShader(DRAW_MULTI_TIMES_MATERIAL, MODE_NO_USE,
                    null);
            material = new DrawMultiTimesMaterial(DRAW_MULTI_TIMES_MATERIAL,
                    vertexShader, fragmentShader);
        } else if (name.equals(TEXTURE_BATCH6_MATERIAL)) {
            String vertexShader = getVertexShader(TEXTURE_BATCH6_MATERIAL, MODE_NO_USE, null);
            String fragmentShader = getFragmentShader(TEXTURE_BATCH6_MATERIAL, MODE_NO_USE,
                    null);
            material = new TextureBatchEasyModeMaterail(TEXTURE_BATCH6_MATERIAL,
                    vertexShader, fragmentShader);
        } else if(name.equals(TEXTURE_PRE_COLOR_MATERIAL)) {
        	String vertexShader = getVertexShader(TEXTURE_PRE_COLOR_MATERIAL, MODE_NO_USE, null);
            String fragmentShader = getFragmentShader(TEXTURE_PRE_COLOR_MATERIAL, MODE_NO_USE,
                    null);
            material = new TexturePreColorMaterial(TEXTURE_PRE_COLOR_MATERIAL,
                    vertexShader, fragmentShader);
        } else if(name.equals(TEXTURE_BATCH9_PreColor_MATERIAL)) {
        	String vertexShader = getVertexShader(TEXTURE_BATCH9_PreColor_MATERIAL, MODE_NO_USE, null);
            String fragmentShader = getFragmentShader(TEXTURE_BATCH9_PreColor_MATERIAL, MODE_NO_USE,
                    null);
            material = new TextureBatchPreColorMaterial(TEXTURE_BATCH9_PreColor_MATERIAL,
                    vertexShader, fragmentShader);
        } else if(name.equals(TEXTURE_BATCH16_PreColor_MATERIAL)) {
        	String vertexShader = getVertexShader(TEXTURE_BATCH16_PreColor_MATERIAL, MODE_NO_USE, null);
            String fragmentShader = getFragmentShader(TEXTURE_BATCH16_PreColor_MATERIAL, MODE_NO_USE,
                    null);
            material = new TextureBatchPreColorMaterial(TEXTURE_BATCH16_PreColor_MATERIAL,
                    vertexShader, fragmentShader);
        }

        // Null when the name matched an empty branch or no branch.
        return material;
    }

	/**
	 * Unchecked, so the dispatchers can throw it for unsupported names without any method
	 * declaring it.
	 */
	public static final class MaterialDefException extends RuntimeException {
		public MaterialDefException(String msg) {
			super(msg);
		}
	}
}
