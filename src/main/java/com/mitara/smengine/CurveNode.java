/*
 * Turns Bezier segments into one mesh of separate line pieces, all in a single colour, drawn with
 * the simple colour material. The mesh and material replace whatever the node held before.
 */
package com.mitara.smengine;

import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;
import com.mitara.smengine.mymaterial.MaterialDef;

import java.util.ArrayList;

/**
 * A node that draws a curve of cubic Bezier segments as one-colour line pieces.
 */
public class CurveNode extends SceneNode {

    public CurveNode(String name) {
        super(name);
    }

    /**
     * Each segment holds its four control points; each is sampled at samples + 1 evenly spaced
     * parameters and the samples are joined by lines.
     */
    public void createBezier(int samples, ArrayList<ArrayList<Vector3f>> segments, Vector4f color) {
        // Each segment gives `samples` lines of two vertices each. For 8 samples and 3 segments
        // that is 24 lines, 48 vertices, 144 position floats and 192 colour floats. A point shared
        // by two neighbouring lines is stored twice, because line primitives draw independent
        // pairs.
        int lines = samples * segments.size();
        float[] points = new float[lines * 2 * 3];
        float[] colors = new float[lines * 2 * 4];
        int p = 0;
        for (ArrayList<Vector3f> seg : segments) {
            Vector3f prev = bezier(seg, 0f);
            for (int i = 1; i <= samples; i++) {
                Vector3f next = bezier(seg, (float) i / samples);
                for (Vector3f v : new Vector3f[] {prev, next}) {
                    points[p * 3] = v.x;
                    points[p * 3 + 1] = v.y;
                    points[p * 3 + 2] = v.z;
                    colors[p * 4] = color.x;
                    colors[p * 4 + 1] = color.y;
                    colors[p * 4 + 2] = color.z;
                    colors[p * 4 + 3] = color.w;
                    p++;
                }
                prev = next;
            }
        }
        Mesh mesh = new Mesh(getName() + ".curve");
        mesh.create(points, null, null, colors, false);
        mesh.setPrimitiveType(Mesh.PRIMITIVE_LINES);
        setMesh(mesh);
        setMaterial(MaterialDef.createMaterial(MaterialDef.SIMPLE_COLOR_MATERIAL));
    }

    /**
     * Cubic Bernstein weights over the first four points; at t = 0.5 they are 0.125, 0.375, 0.375
     * and 0.125.
     */
    private static Vector3f bezier(ArrayList<Vector3f> seg, float t) {
        float u = 1 - t;
        float a = u * u * u;
        float b = 3 * t * u * u;
        float c = 3 * t * t * u;
        float d = t * t * t;
        Vector3f p0 = seg.get(0), p1 = seg.get(1), p2 = seg.get(2), p3 = seg.get(3);
        return new Vector3f(a * p0.x + b * p1.x + c * p2.x + d * p3.x,
                a * p0.y + b * p1.y + c * p2.y + d * p3.y,
                a * p0.z + b * p1.z + c * p2.z + d * p3.z);
    }
}
