/*
 * Emits particles along a vertical line that sweeps horizontally. The x coordinate comes from the
 * value last given to updateProcess, and y is a random offset scaled by height. Both are centred
 * on the origin, and z is always 0.
 */
package com.mitara.smengine.myparticle;

import com.mitara.smengine.math.FastMath;
import com.mitara.smengine.math.Vector3f;

public class CustomShape implements EmitterShape, Cloneable
{
    private static final String TAG = "CustomShape";
    private float process = 0.0f;
    private Vector3f min;
    private Vector3f len;

    private float width;
    private float height;
    public CustomShape( float w, float h)
    {
        assert w > 0 && h > 0;
        width = w;
        height = h;
    }
    public void updateProcess(float p ){
        process = p;
   }
    @Override
    public void getRandomPoint(Vector3f store)
    {
        // Process 0 puts x at -width/2 and process 1 puts it at +width/2; for example, process
        // 0.25 with width 8 gives x = -2. Process is used as given, with no clamping.
        store.x = (process - 0.5f) * width;
        float u = FastMath.nextRandomFloat(-0.5f, 0.5f);
        store.y = height * u;
        store.z = 0.0f;
    }

    @Override
    public void getRandomPointAndNormal(Vector3f store, Vector3f normal)
    {
        // Only store is written; normal keeps whatever the caller passed in.
        getRandomPoint(store);
    }

    @Override
    public EmitterShape deepClone() {
        try
        {
            CustomShape clone = (CustomShape) super.clone();
            clone.width = width;
            clone.height = height;
            return clone;
        }
        catch (CloneNotSupportedException exception)
        {
            throw new AssertionError(); // can not happen
        }
    }
}
