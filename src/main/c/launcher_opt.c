/* launcher_opt: the natives of com.mitara.smengine.SceneNode and Camera.
 *
 * Every SceneNode owns one NodeTrans (handle from nCreateNative) holding its local transform,
 * pivots and local bounding rectangle; the world transform and world rectangle are refreshed by
 * nUpdateWorldTransforms / nUpdateWorldBoundingVolume, which SceneNode calls parent first. Every
 * Camera owns one NativeCamera (handle from nCreate) that mirrors the Java camera's frustum and
 * frame and builds the same projection, view and view-projection matrices as Camera.java.
 *
 * Transforms follow the engine's Transform: a point p maps to rotation * (scale * p) + translation,
 * and a child's world transform is its local transform combined with the parent's world one.
 * Matrices are kept column-major, the layout glUniformMatrix4fv takes with transpose false.
 * Results go back through the caller's float[]; transforms are packed as translation 0-2,
 * scale 3-5 and rotation quaternion x, y, z, w 6-9.
 */
#include <jni.h>
#include <GLES2/gl2.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define MAX_MATRIX_ARRAY 16

/* Depth step per layer when polygon offset is not used (layer >= 0): the same pull toward the
 * viewer that RenderState's polygon offset gives, units -2 * (layer + 1) of a 16-bit depth buffer. */
#define LAYER_DEPTH_STEP (4.0f / 65536.0f)

/* Hidden batch slots are moved this far up, off the page. */
#define OUT_OF_SCREEN_Y 9999.0f

typedef struct {
    float x, y, z, w;
} Quat;

typedef struct {
    float t[3];
    float s[3];
    Quat q;
} Xform;

typedef struct {
    int width, height;
    float near, far, left, right, top, bottom;
    int parallel;
    float location[3];
    Quat rotation;
    float vpLeft, vpRight, vpTop, vpBottom;
    int planeState;
    float view[16];
    float projection[16];
    float viewProjection[16];
} NativeCamera;

typedef struct {
    float localTranslate[3];
    float translatePivot[3];
    float scaleRotatePivot[3];
    Xform local;
    Xform world;
    int hasRect;
    float rect[4];          /* local min x, min y, max x, max y */
    int hasWorldRect;
    float worldRect[4];
    /* render data, filled by the nCalculate* natives and uploaded by the *ToShader ones */
    float mvp[16];
    float worldMatrix[16];
    float cameraMatrix[16];
    float viewMatrix[16];
    float projectionMatrix[16];
    float localTranslateData[3];
    int matrixArrayNum;
    float mvpArray[16 * MAX_MATRIX_ARRAY];
    float lightDirArray[3 * MAX_MATRIX_ARRAY];
} NodeTrans;

/* ------------------------------------------------------------------------------------------ */
/* quaternions */

static const Quat QUAT_IDENTITY = { 0.0f, 0.0f, 0.0f, 1.0f };

static Quat quatMult(Quat a, Quat b)
{
    Quat r;
    r.x = a.x * b.w + a.y * b.z - a.z * b.y + a.w * b.x;
    r.y = -a.x * b.z + a.y * b.w + a.z * b.x + a.w * b.y;
    r.z = a.x * b.y - a.y * b.x + a.z * b.w + a.w * b.z;
    r.w = -a.x * b.x - a.y * b.y - a.z * b.z + a.w * b.w;
    return r;
}

static Quat quatNormalize(Quat q)
{
    float n = q.x * q.x + q.y * q.y + q.z * q.z + q.w * q.w;
    if (n > 0.0f) {
        float inv = 1.0f / sqrtf(n);
        q.x *= inv;
        q.y *= inv;
        q.z *= inv;
        q.w *= inv;
    }
    return q;
}

/* Inverse rotation: the conjugate divided by the squared norm. */
static Quat quatInverse(Quat q)
{
    float n = q.x * q.x + q.y * q.y + q.z * q.z + q.w * q.w;
    Quat r = QUAT_IDENTITY;
    if (n > 0.0f) {
        float inv = 1.0f / n;
        r.x = -q.x * inv;
        r.y = -q.y * inv;
        r.z = -q.z * inv;
        r.w = q.w * inv;
    }
    return r;
}

/* The axis need not be unit length ((1, 1, 0) is passed); a zero axis gives no rotation. */
static Quat quatFromAngleAxis(float angle, float ax, float ay, float az)
{
    float len = sqrtf(ax * ax + ay * ay + az * az);
    Quat q = QUAT_IDENTITY;
    if (len > 0.0f) {
        float s = sinf(angle * 0.5f) / len;
        q.x = ax * s;
        q.y = ay * s;
        q.z = az * s;
        q.w = cosf(angle * 0.5f);
    }
    return q;
}

/* 3x3 rotation matrix, m[row][col], of a quaternion (normalised first). */
static void quatToMatrix3(Quat q, float m[3][3])
{
    float n = q.x * q.x + q.y * q.y + q.z * q.z + q.w * q.w;
    float s = (n > 0.0f) ? 2.0f / n : 0.0f;
    float xs = q.x * s, ys = q.y * s, zs = q.z * s;
    float xx = q.x * xs, xy = q.x * ys, xz = q.x * zs, xw = q.w * xs;
    float yy = q.y * ys, yz = q.y * zs, yw = q.w * ys;
    float zz = q.z * zs, zw = q.w * zs;
    m[0][0] = 1 - (yy + zz);
    m[0][1] = xy - zw;
    m[0][2] = xz + yw;
    m[1][0] = xy + zw;
    m[1][1] = 1 - (xx + zz);
    m[1][2] = yz - xw;
    m[2][0] = xz - yw;
    m[2][1] = yz + xw;
    m[2][2] = 1 - (xx + yy);
}

/* Rotation from a matrix given by its rows; each column is normalised first so scale does not
 * leak into the rotation. */
static Quat quatFromRotationMatrix(float m00, float m01, float m02, float m10, float m11,
        float m12, float m20, float m21, float m22)
{
    Quat q;
    float t, s, l;
    l = m00 * m00 + m10 * m10 + m20 * m20;
    if (l != 1.0f && l != 0.0f) {
        l = 1.0f / sqrtf(l);
        m00 *= l;
        m10 *= l;
        m20 *= l;
    }
    l = m01 * m01 + m11 * m11 + m21 * m21;
    if (l != 1.0f && l != 0.0f) {
        l = 1.0f / sqrtf(l);
        m01 *= l;
        m11 *= l;
        m21 *= l;
    }
    l = m02 * m02 + m12 * m12 + m22 * m22;
    if (l != 1.0f && l != 0.0f) {
        l = 1.0f / sqrtf(l);
        m02 *= l;
        m12 *= l;
        m22 *= l;
    }
    t = m00 + m11 + m22;
    if (t >= 0) {
        s = sqrtf(t + 1);
        q.w = 0.5f * s;
        s = 0.5f / s;
        q.x = (m21 - m12) * s;
        q.y = (m02 - m20) * s;
        q.z = (m10 - m01) * s;
    } else if (m00 > m11 && m00 > m22) {
        s = sqrtf(1.0f + m00 - m11 - m22);
        q.x = s * 0.5f;
        s = 0.5f / s;
        q.y = (m10 + m01) * s;
        q.z = (m02 + m20) * s;
        q.w = (m21 - m12) * s;
    } else if (m11 > m22) {
        s = sqrtf(1.0f + m11 - m00 - m22);
        q.y = s * 0.5f;
        s = 0.5f / s;
        q.x = (m10 + m01) * s;
        q.z = (m21 + m12) * s;
        q.w = (m02 - m20) * s;
    } else {
        s = sqrtf(1.0f + m22 - m00 - m11);
        q.z = s * 0.5f;
        s = 0.5f / s;
        q.x = (m02 + m20) * s;
        q.y = (m21 + m12) * s;
        q.w = (m10 - m01) * s;
    }
    return q;
}

/* Rotation whose columns are the three axes (left, up, direction for a camera). */
static Quat quatFromAxes(const float *x, const float *y, const float *z)
{
    return quatFromRotationMatrix(x[0], y[0], z[0], x[1], y[1], z[1], x[2], y[2], z[2]);
}

static void quatRotate(Quat q, const float *v, float *out)
{
    float m[3][3];
    float x = v[0], y = v[1], z = v[2];
    quatToMatrix3(q, m);
    out[0] = m[0][0] * x + m[0][1] * y + m[0][2] * z;
    out[1] = m[1][0] * x + m[1][1] * y + m[1][2] * z;
    out[2] = m[2][0] * x + m[2][1] * y + m[2][2] * z;
}

static int quatHasRotation(Quat q)
{
    return q.x != 0.0f || q.y != 0.0f || q.z != 0.0f;
}

/* ------------------------------------------------------------------------------------------ */
/* vectors */

static void vec3Set(float *v, float x, float y, float z)
{
    v[0] = x;
    v[1] = y;
    v[2] = z;
}

static void vec3Cross(const float *a, const float *b, float *out)
{
    float x = a[1] * b[2] - a[2] * b[1];
    float y = a[2] * b[0] - a[0] * b[2];
    float z = a[0] * b[1] - a[1] * b[0];
    vec3Set(out, x, y, z);
}

static float vec3Dot(const float *a, const float *b)
{
    return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
}

static void vec3Normalize(float *v)
{
    float l = sqrtf(vec3Dot(v, v));
    if (l != 0.0f) {
        v[0] /= l;
        v[1] /= l;
        v[2] /= l;
    }
}

static int vec3IsZero(const float *v)
{
    return v[0] == 0.0f && v[1] == 0.0f && v[2] == 0.0f;
}

/* ------------------------------------------------------------------------------------------ */
/* 4x4 matrices, column-major: element (row r, column c) is m[c * 4 + r] */

#define M(m, r, c) ((m)[(c) * 4 + (r)])

static void mat4Identity(float *m)
{
    memset(m, 0, 16 * sizeof(float));
    m[0] = m[5] = m[10] = m[15] = 1.0f;
}

static void mat4Mult(const float *a, const float *b, float *out)
{
    float r[16];
    int row, col, k;
    for (col = 0; col < 4; col++) {
        for (row = 0; row < 4; row++) {
            float sum = 0.0f;
            for (k = 0; k < 4; k++) {
                sum += M(a, row, k) * M(b, k, col);
            }
            M(r, row, col) = sum;
        }
    }
    memcpy(out, r, sizeof(r));
}

/* out = (x, y, z, 1) through m; returns w. */
static float mat4MultPoint(const float *m, const float *p, float *out)
{
    float x = p[0], y = p[1], z = p[2];
    out[0] = M(m, 0, 0) * x + M(m, 0, 1) * y + M(m, 0, 2) * z + M(m, 0, 3);
    out[1] = M(m, 1, 0) * x + M(m, 1, 1) * y + M(m, 1, 2) * z + M(m, 1, 3);
    out[2] = M(m, 2, 0) * x + M(m, 2, 1) * y + M(m, 2, 2) * z + M(m, 2, 3);
    return M(m, 3, 0) * x + M(m, 3, 1) * y + M(m, 3, 2) * z + M(m, 3, 3);
}

/* translation * rotation * scale */
static void mat4FromXform(const Xform *x, float *m)
{
    float r[3][3];
    int row, col;
    quatToMatrix3(x->q, r);
    mat4Identity(m);
    for (row = 0; row < 3; row++) {
        for (col = 0; col < 3; col++) {
            M(m, row, col) = r[row][col] * x->s[col];
        }
        M(m, row, 3) = x->t[row];
    }
}

/* Same as Matrix4f.fromFrustum. */
static void mat4FromFrustum(float *m, float near, float far, float left, float right, float top,
        float bottom, int parallel)
{
    mat4Identity(m);
    if (parallel) {
        M(m, 0, 0) = 2.0f / (right - left);
        M(m, 1, 1) = 2.0f / (top - bottom);
        M(m, 2, 2) = -2.0f / (far - near);
        M(m, 3, 3) = 1.0f;
        M(m, 0, 3) = -(right + left) / (right - left);
        M(m, 1, 3) = -(top + bottom) / (top - bottom);
        M(m, 2, 3) = -(far + near) / (far - near);
    } else {
        M(m, 0, 0) = (2.0f * near) / (right - left);
        M(m, 1, 1) = (2.0f * near) / (top - bottom);
        M(m, 3, 2) = -1.0f;
        M(m, 3, 3) = -0.0f;
        M(m, 0, 2) = (right + left) / (right - left);
        M(m, 1, 2) = (top + bottom) / (top - bottom);
        M(m, 2, 2) = -(far + near) / (far - near);
        M(m, 2, 3) = -(2.0f * far * near) / (far - near);
    }
}

/* Same as Matrix4f.fromFrame: the side axis is direction x up, and up is rebuilt from it. */
static void mat4FromFrame(float *m, const float *location, const float *direction,
        const float *up)
{
    float fwd[3], side[3], newUp[3];
    memcpy(fwd, direction, sizeof(fwd));
    vec3Cross(fwd, up, side);
    vec3Cross(side, fwd, newUp);
    mat4Identity(m);
    M(m, 0, 0) = side[0];
    M(m, 0, 1) = side[1];
    M(m, 0, 2) = side[2];
    M(m, 0, 3) = -vec3Dot(side, location);
    M(m, 1, 0) = newUp[0];
    M(m, 1, 1) = newUp[1];
    M(m, 1, 2) = newUp[2];
    M(m, 1, 3) = -vec3Dot(newUp, location);
    M(m, 2, 0) = -fwd[0];
    M(m, 2, 1) = -fwd[1];
    M(m, 2, 2) = -fwd[2];
    M(m, 2, 3) = vec3Dot(fwd, location);
}

/* Moves clip-space depth toward the viewer by one step per layer (see LAYER_DEPTH_STEP). */
static void mat4ApplyLayer(float *mvp, int layer)
{
    int col;
    if (layer < 0) {
        return;
    }
    for (col = 0; col < 4; col++) {
        M(mvp, 2, col) -= LAYER_DEPTH_STEP * (layer + 1) * M(mvp, 3, col);
    }
}

/* ------------------------------------------------------------------------------------------ */
/* transforms */

static void xformIdentity(Xform *x)
{
    vec3Set(x->t, 0.0f, 0.0f, 0.0f);
    vec3Set(x->s, 1.0f, 1.0f, 1.0f);
    x->q = QUAT_IDENTITY;
}

/* rotation * (scale * p) + translation */
static void xformPoint(const Xform *x, const float *p, float *out)
{
    float v[3];
    vec3Set(v, p[0] * x->s[0], p[1] * x->s[1], p[2] * x->s[2]);
    quatRotate(x->q, v, out);
    out[0] += x->t[0];
    out[1] += x->t[1];
    out[2] += x->t[2];
}

/* Transform.combineWithParent: scale multiplies, rotation is parent * child, and the child's
 * translation is scaled, rotated and moved by the parent. */
static void xformCombine(const Xform *child, const Xform *parent, Xform *out)
{
    Xform r;
    float t[3];
    int i;
    for (i = 0; i < 3; i++) {
        r.s[i] = child->s[i] * parent->s[i];
        t[i] = child->t[i] * parent->s[i];
    }
    r.q = quatMult(parent->q, child->q);
    quatRotate(parent->q, t, r.t);
    for (i = 0; i < 3; i++) {
        r.t[i] += parent->t[i];
    }
    *out = r;
}

/* Inverse for combineWithParent: exact for uniform scale. */
static void xformInverse(const Xform *x, Xform *out)
{
    Xform r;
    float t[3];
    int i;
    r.q = quatInverse(x->q);
    for (i = 0; i < 3; i++) {
        r.s[i] = (x->s[i] != 0.0f) ? 1.0f / x->s[i] : 0.0f;
    }
    quatRotate(r.q, x->t, t);
    for (i = 0; i < 3; i++) {
        r.t[i] = -t[i] * r.s[i];
    }
    *out = r;
}

static void xformPack(const Xform *x, float *data)
{
    memcpy(data, x->t, 3 * sizeof(float));
    memcpy(data + 3, x->s, 3 * sizeof(float));
    data[6] = x->q.x;
    data[7] = x->q.y;
    data[8] = x->q.z;
    data[9] = x->q.w;
}

static void xformUnpack(const float *data, Xform *x)
{
    memcpy(x->t, data, 3 * sizeof(float));
    memcpy(x->s, data + 3, 3 * sizeof(float));
    x->q.x = data[6];
    x->q.y = data[7];
    x->q.z = data[8];
    x->q.w = data[9];
}

/* Rectangle corners through a transform, re-boxed (BoundingRect.transform): two opposite corners
 * without rotation, all four with it; min and max are recomputed since a negative scale swaps
 * them. */
static void rectTransform(const float *rect, const Xform *x, float *out)
{
    float corners[4][3] = {
        { rect[0], rect[1], 0.0f },
        { rect[2], rect[3], 0.0f },
        { rect[2], rect[1], 0.0f },
        { rect[0], rect[3], 0.0f },
    };
    int n = quatHasRotation(x->q) ? 4 : 2;
    int i;
    float p[3];
    for (i = 0; i < n; i++) {
        xformPoint(x, corners[i], p);
        if (i == 0) {
            out[0] = out[2] = p[0];
            out[1] = out[3] = p[1];
        } else {
            out[0] = fminf(out[0], p[0]);
            out[1] = fminf(out[1], p[1]);
            out[2] = fmaxf(out[2], p[0]);
            out[3] = fmaxf(out[3], p[1]);
        }
    }
}

/* ------------------------------------------------------------------------------------------ */
/* nodes */

static NodeTrans *node(jlong id)
{
    return (NodeTrans *) (intptr_t) id;
}

/* A base-node handle of -1 (or 0) means none. */
static NodeTrans *optNode(jlong id)
{
    return (id == 0 || id == -1) ? NULL : node(id);
}

/* Local translation, as SceneNode.updateLocalTransform describes it: the local translate, minus
 * the translate pivot, plus the offset that keeps the scale/rotate pivot in place
 * (pivot - rotation * scale * pivot). */
static void updateLocalTranslation(NodeTrans *n)
{
    float p[3], rs[3];
    int i;
    vec3Set(p, -n->scaleRotatePivot[0] * n->local.s[0], -n->scaleRotatePivot[1] * n->local.s[1],
            -n->scaleRotatePivot[2] * n->local.s[2]);
    quatRotate(n->local.q, p, rs);
    for (i = 0; i < 3; i++) {
        n->local.t[i] = rs[i] + n->scaleRotatePivot[i] - n->translatePivot[i]
                + n->localTranslate[i];
    }
}

static void updateWorldTransform(NodeTrans *n, NodeTrans *parent)
{
    if (parent == NULL) {
        n->world = n->local;
    } else {
        xformCombine(&n->local, &parent->world, &n->world);
    }
}

static void updateWorldRect(NodeTrans *n)
{
    n->hasWorldRect = n->hasRect;
    if (n->hasRect) {
        rectTransform(n->rect, &n->world, n->worldRect);
    }
}

static void nodeWorldMatrix(const NodeTrans *n, float *m)
{
    mat4FromXform(&n->world, m);
}

static const float *cameraViewProjection(jlong cam, float *identity)
{
    if (cam == 0) {
        mat4Identity(identity);
        return identity;
    }
    return ((NativeCamera *) (intptr_t) cam)->viewProjection;
}

static void putFloats(JNIEnv *env, jfloatArray out, const float *data, int n)
{
    (*env)->SetFloatArrayRegion(env, out, 0, n, data);
}

JNIEXPORT jlong JNICALL Java_com_mitara_smengine_SceneNode_nCreateNative(JNIEnv *env, jclass cls)
{
    NodeTrans *n = calloc(1, sizeof(NodeTrans));
    if (n == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"),
                "native scene node");
        return 0;
    }
    xformIdentity(&n->local);
    xformIdentity(&n->world);
    mat4Identity(n->mvp);
    mat4Identity(n->worldMatrix);
    mat4Identity(n->cameraMatrix);
    mat4Identity(n->viewMatrix);
    mat4Identity(n->projectionMatrix);
    return (jlong) (intptr_t) n;
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nReleaseNative(JNIEnv *env, jclass cls,
        jlong id)
{
    free(node(id));
}

/* ---- local state ---- */

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nSetTranslate(JNIEnv *env, jclass cls,
        jlong id, jfloat x, jfloat y, jfloat z)
{
    NodeTrans *n = node(id);
    vec3Set(n->localTranslate, x, y, z);
    updateLocalTranslation(n);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nSetLocalTranslate(JNIEnv *env,
        jclass cls, jlong id, jfloat x, jfloat y, jfloat z)
{
    NodeTrans *n = node(id);
    vec3Set(n->localTranslate, x, y, z);
    updateLocalTranslation(n);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nSetScale(JNIEnv *env, jclass cls,
        jlong id, jfloat x, jfloat y, jfloat z)
{
    NodeTrans *n = node(id);
    vec3Set(n->local.s, x, y, z);
    updateLocalTranslation(n);
}

/* SceneNode.setRotation passes the angle (radians) first, then the axis. */
JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nSetRotation(JNIEnv *env, jclass cls,
        jlong id, jfloat angle, jfloat ax, jfloat ay, jfloat az)
{
    NodeTrans *n = node(id);
    n->local.q = quatFromAngleAxis(angle, ax, ay, az);
    updateLocalTranslation(n);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nSetTranslatePivot(JNIEnv *env,
        jclass cls, jlong id, jfloat x, jfloat y, jfloat z)
{
    NodeTrans *n = node(id);
    vec3Set(n->translatePivot, x, y, z);
    updateLocalTranslation(n);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nSetScaleRotatePivot(JNIEnv *env,
        jclass cls, jlong id, jfloat x, jfloat y, jfloat z)
{
    NodeTrans *n = node(id);
    vec3Set(n->scaleRotatePivot, x, y, z);
    updateLocalTranslation(n);
}

/* The whole local transform at once (translation, scale, rotation); the local translate is set
 * separately by nSetLocalTranslate. */
JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nSetLocalTransform(JNIEnv *env,
        jclass cls, jlong id, jfloatArray data)
{
    float d[10];
    (*env)->GetFloatArrayRegion(env, data, 0, 10, d);
    if ((*env)->ExceptionCheck(env)) {
        return;
    }
    xformUnpack(d, &node(id)->local);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nSetLocalBoundingVolume(JNIEnv *env,
        jclass cls, jlong id, jfloat minX, jfloat minY, jfloat maxX, jfloat maxY)
{
    NodeTrans *n = node(id);
    n->hasRect = 1;
    n->rect[0] = minX;
    n->rect[1] = minY;
    n->rect[2] = maxX;
    n->rect[3] = maxY;
}

/* ---- world update ---- */

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nUpdateWorldTransforms(JNIEnv *env,
        jclass cls, jlong id, jlong parent)
{
    updateWorldTransform(node(id), optNode(parent));
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nForceUpdateWorldTransforms(
        JNIEnv *env, jclass cls, jlong id, jlong parent)
{
    updateWorldTransform(node(id), optNode(parent));
}

/* The world transform already holds the parent's, so the parent is not read here. */
JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nUpdateWorldBoundingVolume(JNIEnv *env,
        jclass cls, jlong id, jlong parent)
{
    updateWorldRect(node(id));
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nForceUpdateWorldBoundingVolume(
        JNIEnv *env, jclass cls, jlong id, jlong parent)
{
    updateWorldRect(node(id));
}

/* Re-expresses the node's world placement in the new ancestor's space and makes that its local
 * transform and local translate. */
JNIEXPORT jboolean JNICALL Java_com_mitara_smengine_SceneNode_nChangeAncestor(JNIEnv *env,
        jclass cls, jlong id, jlong ancestor)
{
    NodeTrans *n = node(id);
    NodeTrans *a = optNode(ancestor);
    Xform worldToAncestor;
    if (a == NULL) {
        return JNI_FALSE;
    }
    xformInverse(&a->world, &worldToAncestor);
    xformCombine(&n->world, &worldToAncestor, &n->local);
    memcpy(n->localTranslate, n->local.t, sizeof(n->localTranslate));
    updateLocalTranslation(n);
    updateWorldTransform(n, a);
    updateWorldRect(n);
    return JNI_TRUE;
}

/* ---- queries ---- */

JNIEXPORT jboolean JNICALL Java_com_mitara_smengine_SceneNode_nGetWorldBoundingRect(JNIEnv *env,
        jclass cls, jlong id, jfloatArray data)
{
    NodeTrans *n = node(id);
    if (!n->hasWorldRect) {
        return JNI_FALSE;
    }
    putFloats(env, data, n->worldRect, 4);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_mitara_smengine_SceneNode_nGetLocalBoundingRect(JNIEnv *env,
        jclass cls, jlong id, jfloatArray data)
{
    NodeTrans *n = node(id);
    if (!n->hasRect) {
        return JNI_FALSE;
    }
    putFloats(env, data, n->rect, 4);
    return JNI_TRUE;
}

/* Edges count as inside; z is not tested (BoundingRect.isPointInRect). */
JNIEXPORT jboolean JNICALL Java_com_mitara_smengine_SceneNode_nIsPointInBoundingVolume(
        JNIEnv *env, jclass cls, jlong id, jfloat x, jfloat y, jfloat z)
{
    NodeTrans *n = node(id);
    if (!n->hasWorldRect) {
        return JNI_FALSE;
    }
    return (x >= n->worldRect[0] && y >= n->worldRect[1] && x <= n->worldRect[2]
            && y <= n->worldRect[3]) ? JNI_TRUE : JNI_FALSE;
}

/* World rectangles that overlap or share an edge collide (BoundingRect.isRectIntersect). A node
 * set to collide always passes, so its children get tested. */
JNIEXPORT jboolean JNICALL Java_com_mitara_smengine_SceneNode_nIsCollidedWith(JNIEnv *env,
        jclass cls, jlong id, jlong target, jboolean collideAlways)
{
    NodeTrans *a = node(id);
    NodeTrans *b = node(target);
    if (collideAlways) {
        return JNI_TRUE;
    }
    if (!a->hasWorldRect || !b->hasWorldRect) {
        return JNI_FALSE;
    }
    if (a->worldRect[0] > b->worldRect[2] || b->worldRect[0] > a->worldRect[2]
            || a->worldRect[1] > b->worldRect[3] || b->worldRect[1] > a->worldRect[3]) {
        return JNI_FALSE;
    }
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nGetWorldTransform(JNIEnv *env,
        jclass cls, jlong id, jfloatArray data)
{
    float d[10];
    xformPack(&node(id)->world, d);
    putFloats(env, data, d, 10);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nGetLocalTransform(JNIEnv *env,
        jclass cls, jlong id, jfloatArray data)
{
    float d[10];
    xformPack(&node(id)->local, d);
    putFloats(env, data, d, 10);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nGetWorldScale(JNIEnv *env, jclass cls,
        jlong id, jfloatArray data)
{
    putFloats(env, data, node(id)->world.s, 3);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nGetWorldTranslate(JNIEnv *env,
        jclass cls, jlong id, jfloatArray data)
{
    putFloats(env, data, node(id)->world.t, 3);
}

/* Row-major, the order of Matrix4f's 16-float constructor. */
JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nGetWorldMatrix(JNIEnv *env, jclass cls,
        jlong id, jfloatArray data)
{
    float m[16], rowMajor[16];
    int r, c;
    nodeWorldMatrix(node(id), m);
    for (r = 0; r < 4; r++) {
        for (c = 0; c < 4; c++) {
            rowMajor[r * 4 + c] = M(m, r, c);
        }
    }
    putFloats(env, data, rowMajor, 16);
}

/* The local translate as set, before the pivots are applied. */
JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nGetLocation(JNIEnv *env, jclass cls,
        jlong id, jfloatArray data)
{
    putFloats(env, data, node(id)->localTranslate, 3);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nGetScale(JNIEnv *env, jclass cls,
        jlong id, jfloatArray data)
{
    putFloats(env, data, node(id)->local.s, 3);
}

/* Local rotation quaternion x, y, z, w. */
JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nGetRotation(JNIEnv *env, jclass cls,
        jlong id, jfloatArray data)
{
    Quat q = node(id)->local.q;
    float d[4] = { q.x, q.y, q.z, q.w };
    putFloats(env, data, d, 4);
}

/* Width and height of the world rectangle, z 0; all 0 while the node has no rectangle. */
JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nGetSize(JNIEnv *env, jclass cls,
        jlong id, jfloatArray data)
{
    NodeTrans *n = node(id);
    float d[3] = { 0.0f, 0.0f, 0.0f };
    if (n->hasWorldRect) {
        d[0] = n->worldRect[2] - n->worldRect[0];
        d[1] = n->worldRect[3] - n->worldRect[1];
    }
    putFloats(env, data, d, 3);
}

/* Page.updateWorldTransforms / updateWorldBoundingVolume pass the page width, the screen width and
 * a margin factor (0.8, or 1.1 for the nine-page mode). The page counts as in the window while its
 * centre lies within half the screen plus margin page widths (at the page's world scale), an
 * estimate that keeps the pages beside the shown one up to date and skips those further away. */
JNIEXPORT jboolean JNICALL Java_com_mitara_smengine_SceneNode_nIsInWindow(JNIEnv *env, jclass cls,
        jlong id, jfloat pageWidth, jfloat screenWidth, jfloat margin)
{
    NodeTrans *n = node(id);
    float reach = screenWidth * 0.5f + pageWidth * fabsf(n->world.s[0]) * margin;
    return fabsf(n->world.t[0]) <= reach ? JNI_TRUE : JNI_FALSE;
}

/* Projects the world rectangle's corners (at the node's world z) to screen pixels. */
static int projectWorldRect(NodeTrans *n, jlong cam, float out[4][3], float w[4])
{
    float identity[16];
    const float *vp = cameraViewProjection(cam, identity);
    float corners[4][3];
    int i;
    if (!n->hasWorldRect) {
        return 0;
    }
    vec3Set(corners[0], n->worldRect[0], n->worldRect[1], n->world.t[2]);
    vec3Set(corners[1], n->worldRect[2], n->worldRect[1], n->world.t[2]);
    vec3Set(corners[2], n->worldRect[2], n->worldRect[3], n->world.t[2]);
    vec3Set(corners[3], n->worldRect[0], n->worldRect[3], n->world.t[2]);
    for (i = 0; i < 4; i++) {
        w[i] = mat4MultPoint(vp, corners[i], out[i]);
    }
    return 1;
}

/* Culled (true) when the world rectangle lies wholly outside the camera's view on one side.
 * Without a rectangle the node is drawn. */
JNIEXPORT jboolean JNICALL Java_com_mitara_smengine_SceneNode_nCullWithCameraRect(JNIEnv *env,
        jclass cls, jlong id, jlong cam)
{
    float clip[4][3], w[4];
    int i, left = 0, right = 0, below = 0, above = 0;
    if (!projectWorldRect(node(id), cam, clip, w)) {
        return JNI_FALSE;
    }
    for (i = 0; i < 4; i++) {
        if (w[i] <= 0.0f) {
            return JNI_FALSE;
        }
        left += clip[i][0] < -w[i];
        right += clip[i][0] > w[i];
        below += clip[i][1] < -w[i];
        above += clip[i][1] > w[i];
    }
    return (left == 4 || right == 4 || below == 4 || above == 4) ? JNI_TRUE : JNI_FALSE;
}

/* The four corners of the world rectangle in screen pixels (Camera.getScreenCoordinates):
 * x, y for min-min, max-min, max-max, min-max. */
JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nGetCornerPointScreenCoord(JNIEnv *env,
        jclass cls, jlong id, jlong cam, jfloatArray out)
{
    NativeCamera *c = (NativeCamera *) (intptr_t) cam;
    float clip[4][3], w[4], d[8];
    int i;
    if (c == NULL || !projectWorldRect(node(id), cam, clip, w)) {
        return;
    }
    for (i = 0; i < 4; i++) {
        float x = clip[i][0] / w[i], y = clip[i][1] / w[i];
        d[i * 2] = ((x + 1) * (c->vpRight - c->vpLeft) / 2.0f + c->vpLeft) * c->width;
        d[i * 2 + 1] = ((y + 1) * (c->vpTop - c->vpBottom) / 2.0f + c->vpBottom) * c->height;
    }
    putFloats(env, out, d, 8);
}

/* ---- render matrices ---- */

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nCalculateMVPMatrixData(JNIEnv *env,
        jclass cls, jlong id, jlong cam, jint layer)
{
    NodeTrans *n = node(id);
    float world[16], identity[16];
    nodeWorldMatrix(n, world);
    mat4Mult(cameraViewProjection(cam, identity), world, n->mvp);
    mat4ApplyLayer(n->mvp, layer);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nCalculateViewMatrixData(JNIEnv *env,
        jclass cls, jlong id, jlong cam)
{
    NodeTrans *n = node(id);
    if (cam == 0) {
        mat4Identity(n->viewMatrix);
    } else {
        memcpy(n->viewMatrix, ((NativeCamera *) (intptr_t) cam)->view, sizeof(n->viewMatrix));
    }
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nCalculateWorldMatrixData(JNIEnv *env,
        jclass cls, jlong id)
{
    NodeTrans *n = node(id);
    nodeWorldMatrix(n, n->worldMatrix);
}

/* The translation of the local transform (pivots applied): the clip-plane shaders rebuild the
 * node's y in its parent's space from it. */
JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nCalculateLocalTranslateData(
        JNIEnv *env, jclass cls, jlong id)
{
    NodeTrans *n = node(id);
    memcpy(n->localTranslateData, n->local.t, sizeof(n->localTranslateData));
}

/* The camera matrix is the camera's view-projection; the shader applies the world matrix. */
JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nCalculateCameraMatrixData(JNIEnv *env,
        jclass cls, jlong id, jlong cam)
{
    NodeTrans *n = node(id);
    float identity[16];
    memcpy(n->cameraMatrix, cameraViewProjection(cam, identity), sizeof(n->cameraMatrix));
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nCalculateProjectionMatrixData(
        JNIEnv *env, jclass cls, jlong id, jlong cam)
{
    NodeTrans *n = node(id);
    if (cam == 0) {
        mat4Identity(n->projectionMatrix);
    } else {
        memcpy(n->projectionMatrix, ((NativeCamera *) (intptr_t) cam)->projection,
                sizeof(n->projectionMatrix));
    }
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nSetMVPMatrixArrayNum(JNIEnv *env,
        jclass cls, jlong id, jint num)
{
    NodeTrans *n = node(id);
    n->matrixArrayNum = num < 0 ? 0 : (num > MAX_MATRIX_ARRAY ? MAX_MATRIX_ARRAY : num);
}

static float *arraySlot(NodeTrans *n, jint slot)
{
    if (slot < 0 || slot >= MAX_MATRIX_ARRAY) {
        return NULL;
    }
    return n->mvpArray + slot * 16;
}

/* One slot of a batch (a grid cell of a page): view-projection times the base node's world
 * matrix. No base node, or isFitScreen, gives the hidden slot, moved to y 9999. With isReverseY
 * (the batches' own-depth mode) the base node's x and y and its scale are divided by adjustZ (the
 * fixed scale) and its z becomes screenZ. */
JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nCalculateMVPMatrixArrayData(
        JNIEnv *env, jclass cls, jlong id, jlong cam, jlong baseId, jint slot, jfloat adjustZ,
        jfloat screenZ, jboolean isFitScreen, jboolean isReverseY, jint layer)
{
    NodeTrans *n = node(id);
    NodeTrans *base = optNode(baseId);
    float *dst = arraySlot(n, slot);
    float m[16], identity[16];
    if (dst == NULL) {
        return;
    }
    mat4Identity(m);
    if (base == NULL || isFitScreen) {
        M(m, 1, 3) = OUT_OF_SCREEN_Y;
    } else {
        nodeWorldMatrix(base, m);
        if (isReverseY && adjustZ != 0.0f) {
            M(m, 0, 3) = base->world.t[0] / adjustZ;
            M(m, 1, 3) = base->world.t[1] / adjustZ;
            M(m, 2, 3) = screenZ;
            M(m, 0, 0) = 1.0f / adjustZ;
            M(m, 1, 1) = 1.0f / adjustZ;
            M(m, 2, 2) = 1.0f;
        }
    }
    mat4Mult(cameraViewProjection(cam, identity), m, dst);
    mat4ApplyLayer(dst, layer);
}

/* The selected cell's slot: its world matrix with the world z replaced by t. */
JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nCalculateMVPMatrixArrayDataWithChildZ(
        JNIEnv *env, jclass cls, jlong id, jlong cam, jlong baseId, jint slot, jfloat t,
        jint layer)
{
    NodeTrans *n = node(id);
    NodeTrans *base = optNode(baseId);
    float *dst = arraySlot(n, slot);
    float m[16], identity[16];
    if (dst == NULL || base == NULL) {
        return;
    }
    nodeWorldMatrix(base, m);
    M(m, 2, 3) = t;
    mat4Mult(cameraViewProjection(cam, identity), m, dst);
    mat4ApplyLayer(dst, layer);
}

/* The light direction (already negated by the caller) in the base node's model space: through
 * the inverse of its world rotation, normalised. */
JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nCalculateModelSpaceLightDirArrayData(
        JNIEnv *env, jclass cls, jlong id, jlong baseId, jint slot, jfloat lx, jfloat ly,
        jfloat lz)
{
    NodeTrans *n = node(id);
    NodeTrans *base = optNode(baseId);
    float dir[3] = { lx, ly, lz };
    float *dst;
    if (slot < 0 || slot >= MAX_MATRIX_ARRAY) {
        return;
    }
    dst = n->lightDirArray + slot * 3;
    if (base != NULL) {
        quatRotate(quatInverse(base->world.q), dir, dst);
    } else {
        memcpy(dst, dir, sizeof(dir));
    }
    vec3Normalize(dst);
}

/* ---- uniform upload (no-ops without a current GL context) ---- */

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nSetWorldMatrixDataToShader(JNIEnv *env,
        jclass cls, jlong id, jint location)
{
    glUniformMatrix4fv(location, 1, GL_FALSE, node(id)->worldMatrix);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nSetMVPMatrixDataToShader(JNIEnv *env,
        jclass cls, jlong id, jint location)
{
    glUniformMatrix4fv(location, 1, GL_FALSE, node(id)->mvp);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nSetCameraMatrixDataToShader(
        JNIEnv *env, jclass cls, jlong id, jint location)
{
    glUniformMatrix4fv(location, 1, GL_FALSE, node(id)->cameraMatrix);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nSetMVPMatrixArrayDataToShader(
        JNIEnv *env, jclass cls, jlong id, jint location)
{
    NodeTrans *n = node(id);
    if (n->matrixArrayNum > 0) {
        glUniformMatrix4fv(location, n->matrixArrayNum, GL_FALSE, n->mvpArray);
    }
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nSetLocalTranslateDataToShader(
        JNIEnv *env, jclass cls, jlong id, jint location)
{
    glUniform3fv(location, 1, node(id)->localTranslateData);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_SceneNode_nSetModelSpaceLightDirDataToShader(
        JNIEnv *env, jclass cls, jlong id, jint location)
{
    NodeTrans *n = node(id);
    if (n->matrixArrayNum > 0) {
        glUniform3fv(location, n->matrixArrayNum, n->lightDirArray);
    }
}

/* ------------------------------------------------------------------------------------------ */
/* camera */

static NativeCamera *camera(jlong id)
{
    return (NativeCamera *) (intptr_t) id;
}

/* Camera.onFrameChange + updateViewProjection: rotation columns 0, 1, 2 are left, up and
 * direction. */
static void cameraFrameChange(NativeCamera *c)
{
    float r[3][3];
    float up[3], dir[3];
    quatToMatrix3(quatNormalize(c->rotation), r);
    vec3Set(up, r[0][1], r[1][1], r[2][1]);
    vec3Set(dir, r[0][2], r[1][2], r[2][2]);
    mat4FromFrame(c->view, c->location, dir, up);
    mat4Mult(c->projection, c->view, c->viewProjection);
}

/* Camera.onFrustumChange (the plane coefficients are Java-only). */
static void cameraFrustumChange(NativeCamera *c)
{
    mat4FromFrustum(c->projection, c->near, c->far, c->left, c->right, c->top, c->bottom,
            c->parallel);
    cameraFrameChange(c);
}

/* Camera.lookAt: an orthonormal frame from the location toward the target. */
static void cameraLookAt(NativeCamera *c, const float *target, const float *worldUp)
{
    float dir[3], up[3], left[3];
    vec3Set(dir, target[0] - c->location[0], target[1] - c->location[1],
            target[2] - c->location[2]);
    vec3Normalize(dir);
    memcpy(up, worldUp, sizeof(up));
    vec3Normalize(up);
    if (vec3IsZero(up)) {
        vec3Set(up, 0.0f, 1.0f, 0.0f);
    }
    vec3Cross(up, dir, left);
    vec3Normalize(left);
    if (vec3IsZero(left)) {
        if (dir[0] != 0.0f) {
            vec3Set(left, dir[1], -dir[0], 0.0f);
        } else {
            vec3Set(left, 0.0f, dir[2], -dir[1]);
        }
    }
    vec3Cross(dir, left, up);
    vec3Normalize(up);
    c->rotation = quatNormalize(quatFromAxes(left, up, dir));
    cameraFrameChange(c);
}

/* Same start state as the Camera constructor: parallel projection of the default frustum, at the
 * origin with no rotation. */
JNIEXPORT jlong JNICALL Java_com_mitara_smengine_Camera_nCreate(JNIEnv *env, jclass cls,
        jint width, jint height)
{
    NativeCamera *c = calloc(1, sizeof(NativeCamera));
    if (c == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/OutOfMemoryError"),
                "native camera");
        return 0;
    }
    c->width = width;
    c->height = height;
    c->near = 1.0f;
    c->far = 2.0f;
    c->left = -0.5f;
    c->right = 0.5f;
    c->top = 0.5f;
    c->bottom = -0.5f;
    c->parallel = 1;
    c->rotation = QUAT_IDENTITY;
    c->vpLeft = 0.0f;
    c->vpRight = 1.0f;
    c->vpTop = 1.0f;
    c->vpBottom = 0.0f;
    cameraFrustumChange(c);
    return (jlong) (intptr_t) c;
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nRelease(JNIEnv *env, jclass cls, jlong id)
{
    free(camera(id));
}

/* With fixAspect the top edge stays and the sides follow the new aspect. */
JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nResize(JNIEnv *env, jclass cls, jlong id,
        jint width, jint height, jboolean fixAspect)
{
    NativeCamera *c = camera(id);
    c->width = width;
    c->height = height;
    if (fixAspect) {
        c->right = c->top * ((float) width / (float) height);
        c->left = -c->right;
        cameraFrustumChange(c);
    }
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetFrustumPerspective(JNIEnv *env,
        jclass cls, jlong id, jfloat fovY, jfloat aspect, jfloat near, jfloat far)
{
    NativeCamera *c = camera(id);
    float h, w;
    if (isnan(aspect) || isinf(aspect)) {
        return;
    }
    h = tanf(0.017453292f * fovY * 0.5f) * near;
    w = h * aspect;
    c->left = -w;
    c->right = w;
    c->bottom = -h;
    c->top = h;
    c->near = near;
    c->far = far;
    c->parallel = 0;
    cameraFrustumChange(c);
}

static void setFrustum(NativeCamera *c, float near, float far, float left, float right,
        float top, float bottom, int parallel)
{
    c->near = near;
    c->far = far;
    c->left = left;
    c->right = right;
    c->top = top;
    c->bottom = bottom;
    c->parallel = parallel;
    cameraFrustumChange(c);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetFrustum(JNIEnv *env, jclass cls,
        jlong id, jfloat near, jfloat far, jfloat left, jfloat right, jfloat top, jfloat bottom)
{
    setFrustum(camera(id), near, far, left, right, top, bottom, 0);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetFrustumOrtho(JNIEnv *env, jclass cls,
        jlong id, jfloat near, jfloat far, jfloat left, jfloat right, jfloat top, jfloat bottom)
{
    setFrustum(camera(id), near, far, left, right, top, bottom, 1);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetFrustumNear(JNIEnv *env, jclass cls,
        jlong id, jfloat v)
{
    camera(id)->near = v;
    cameraFrustumChange(camera(id));
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetFrustumFar(JNIEnv *env, jclass cls,
        jlong id, jfloat v)
{
    camera(id)->far = v;
    cameraFrustumChange(camera(id));
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetFrustumTop(JNIEnv *env, jclass cls,
        jlong id, jfloat v)
{
    camera(id)->top = v;
    cameraFrustumChange(camera(id));
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetFrustumBottom(JNIEnv *env, jclass cls,
        jlong id, jfloat v)
{
    camera(id)->bottom = v;
    cameraFrustumChange(camera(id));
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetFrustumLeft(JNIEnv *env, jclass cls,
        jlong id, jfloat v)
{
    camera(id)->left = v;
    cameraFrustumChange(camera(id));
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetFrustumRight(JNIEnv *env, jclass cls,
        jlong id, jfloat v)
{
    camera(id)->right = v;
    cameraFrustumChange(camera(id));
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetFrame(JNIEnv *env, jclass cls,
        jlong id, jfloat lx, jfloat ly, jfloat lz, jfloat leftX, jfloat leftY, jfloat leftZ,
        jfloat upX, jfloat upY, jfloat upZ, jfloat dirX, jfloat dirY, jfloat dirZ)
{
    NativeCamera *c = camera(id);
    float left[3] = { leftX, leftY, leftZ };
    float up[3] = { upX, upY, upZ };
    float dir[3] = { dirX, dirY, dirZ };
    vec3Set(c->location, lx, ly, lz);
    c->rotation = quatFromAxes(left, up, dir);
    cameraFrameChange(c);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetFrameWithQuaternion(JNIEnv *env,
        jclass cls, jlong id, jfloat lx, jfloat ly, jfloat lz, jfloat x, jfloat y, jfloat z,
        jfloat w)
{
    NativeCamera *c = camera(id);
    Quat q = { x, y, z, w };
    vec3Set(c->location, lx, ly, lz);
    c->rotation = q;
    cameraFrameChange(c);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetAxes(JNIEnv *env, jclass cls,
        jlong id, jfloat leftX, jfloat leftY, jfloat leftZ, jfloat upX, jfloat upY, jfloat upZ,
        jfloat dirX, jfloat dirY, jfloat dirZ)
{
    NativeCamera *c = camera(id);
    float left[3] = { leftX, leftY, leftZ };
    float up[3] = { upX, upY, upZ };
    float dir[3] = { dirX, dirY, dirZ };
    c->rotation = quatFromAxes(left, up, dir);
    cameraFrameChange(c);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetAxesWithQuaternion(JNIEnv *env,
        jclass cls, jlong id, jfloat x, jfloat y, jfloat z, jfloat w)
{
    NativeCamera *c = camera(id);
    Quat q = { x, y, z, w };
    c->rotation = q;
    cameraFrameChange(c);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetRotation(JNIEnv *env, jclass cls,
        jlong id, jfloat x, jfloat y, jfloat z, jfloat w)
{
    NativeCamera *c = camera(id);
    Quat q = { x, y, z, w };
    c->rotation = q;
    cameraFrameChange(c);
}

/* Quaternion.lookAt: direction as the z axis, up x direction as the left axis. */
JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nLookAtDirection(JNIEnv *env, jclass cls,
        jlong id, jfloat dirX, jfloat dirY, jfloat dirZ, jfloat upX, jfloat upY, jfloat upZ)
{
    NativeCamera *c = camera(id);
    float dir[3] = { dirX, dirY, dirZ };
    float up[3] = { upX, upY, upZ };
    float left[3], newUp[3];
    vec3Normalize(dir);
    vec3Cross(up, dir, left);
    vec3Normalize(left);
    vec3Cross(dir, left, newUp);
    vec3Normalize(newUp);
    c->rotation = quatFromAxes(left, newUp, dir);
    cameraFrameChange(c);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nLookAt(JNIEnv *env, jclass cls, jlong id,
        jfloat x, jfloat y, jfloat z, jfloat upX, jfloat upY, jfloat upZ)
{
    float target[3] = { x, y, z };
    float up[3] = { upX, upY, upZ };
    cameraLookAt(camera(id), target, up);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetLocation(JNIEnv *env, jclass cls,
        jlong id, jfloat x, jfloat y, jfloat z)
{
    NativeCamera *c = camera(id);
    vec3Set(c->location, x, y, z);
    cameraFrameChange(c);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nNormalize(JNIEnv *env, jclass cls,
        jlong id)
{
    NativeCamera *c = camera(id);
    c->rotation = quatNormalize(c->rotation);
    cameraFrameChange(c);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetPlaneState(JNIEnv *env, jclass cls,
        jlong id, jint planeState)
{
    camera(id)->planeState = planeState;
}

/* The viewport bounds only feed nGetCornerPointScreenCoord. */
JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetViewPortLeft(JNIEnv *env, jclass cls,
        jlong id, jfloat v)
{
    camera(id)->vpLeft = v;
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetViewPortRight(JNIEnv *env, jclass cls,
        jlong id, jfloat v)
{
    camera(id)->vpRight = v;
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetViewPortTop(JNIEnv *env, jclass cls,
        jlong id, jfloat v)
{
    camera(id)->vpTop = v;
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetViewPortBottom(JNIEnv *env,
        jclass cls, jlong id, jfloat v)
{
    camera(id)->vpBottom = v;
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nSetViewPort(JNIEnv *env, jclass cls,
        jlong id, jfloat left, jfloat right, jfloat top, jfloat bottom)
{
    NativeCamera *c = camera(id);
    c->vpLeft = left;
    c->vpRight = right;
    c->vpTop = top;
    c->vpBottom = bottom;
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nUpdate(JNIEnv *env, jclass cls, jlong id)
{
    cameraFrustumChange(camera(id));
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_nUpdateViewProjection(JNIEnv *env,
        jclass cls, jlong id)
{
    NativeCamera *c = camera(id);
    mat4Mult(c->projection, c->view, c->viewProjection);
}

JNIEXPORT void JNICALL Java_com_mitara_smengine_Camera_setParallelProjection(JNIEnv *env,
        jclass cls, jlong id, jboolean parallel)
{
    NativeCamera *c = camera(id);
    c->parallel = parallel ? 1 : 0;
    cameraFrustumChange(c);
}
