/*
 * Builds and refreshes vertex data for an emitter's particles in one of two layouts. POINT uses
 * one vertex per particle with position and color. TRIANGLE uses a four-vertex quad per particle,
 * drawn as two indexed triangles with texture coordinates. initParticleData must run first to
 * create the mesh through Mesh.create. After that, updateParticleData rewrites the buffer from
 * getVertexBuffer in place using the current particle positions and colors. The type passed to the
 * constructor selects the branch in both methods.
 */
package com.mitara.smengine.myparticle;

import com.mitara.smengine.Camera;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.math.Matrix3f;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;

import java.nio.FloatBuffer;

public class ParticleMesh extends Mesh
{
    public static final int INVALID = 0;
    public static final int POINT = 1;
    public static final int TRIANGLE = 2;
    /**
     * INVALID is the default. initParticleData throws for it, while updateParticleData does
     * nothing.
     */
    private int mMeshType = INVALID;
    
    public ParticleMesh( int meshType ) {
        mMeshType = meshType;
    }
    
    /**
     * Reads the first emitNum entries of emitter.getParticles(), so that array must hold at least
     * emitNum particles.
     */
    public void initParticleData( ParticleEmitter emitter, int emitNum ) {
        final Particle[] allPars = emitter.getParticles();
        final int size = emitNum;
        switch( mMeshType ) {
        case POINT:
        {
            // Three position floats and four color floats per particle; 10 particles give arrays
            // of 30 and 40 floats.
            final float[] points = new float[size*3];
            final float[] colors = new float[size*4];
                                    
            for (int i = 0; i < size; i++) { 
                Particle par = allPars[i];
                Vector3f pos = par.position;
                Vector4f color = par.color;
                
                points[i*3]= pos.x;
                points[i*3+1]= pos.y;
                points[i*3+2]= pos.z;
                
                colors[i*4] = color.x;
                colors[i*4+1] = color.y;
                colors[i*4+2] = color.z;
                colors[i*4+3] = color.w;
            }
            create( points, null, null, colors, false);
            break;
        }
        case TRIANGLE:
        {
            // Per particle: 4 vertices of 3 floats, 4 texture pairs, 2 triangles of 3 indices and
            // 4 RGBA colors. For 10 particles that gives 120, 80, 60 and 160 entries.
            final float[] points = new float[size*3*4];
            final float[] texCoords = new float[size*2*4];
            final short [] faces = new short[size*2*3];
            final float[] colors = new float[size*4*4];
                                    
            int pcount = 0;
            for ( int i = 0; i < size; i++) {
                // Every quad starts as the same unit square, centred on the origin and running
                // from -0.5 to 0.5 on x and y.
                Vector2f extent = new Vector2f(-0.5f, -0.5f);
                Vector2f max = new Vector2f(0.5f, 0.5f);
                Vector2f min = extent;
                points[pcount++] = min.x; // 0 : left top position
                points[pcount++] = min.y;
                points[pcount++] = 0f;
                points[pcount++] = max.x; // 1 : right top position
                points[pcount++] = min.y;
                points[pcount++] = 0f;
                points[pcount++] = max.x; // 2 : right bottom position
                points[pcount++] = max.y;
                points[pcount++] = 0f;
                points[pcount++] = min.x; // 3 : left bottom position
                points[pcount++] = max.y;
                points[pcount++] = 0f;
                
                // Particle positions are reset to the origin, replacing whatever the emitter set
                // before this call.
                allPars[i].position.x = 0f;
                allPars[i].position.y = 0f;
                allPars[i].position.z = 0f;
            }
            pcount = 0;
            for ( int i = 0; i < size; i++) {
                final float widthScalar = 1.0f;
                final float heightScalar = 1.0f;

                Vector2f coordExtent = new Vector2f(0.0f, 0.0f);
                Vector2f coordMax = new Vector2f(widthScalar, heightScalar);
                Vector2f coordMin = coordExtent;
                // The corners get texture coordinates (0,0), (1,0), (1,1), (0,1) in the same order
                // as the four positions, so each quad shows the whole texture.
                texCoords[pcount++] = coordMin.x;
                texCoords[pcount++] = coordMin.y;
                texCoords[pcount++] = coordMax.x;
                texCoords[pcount++] = coordMin.y;
                texCoords[pcount++] = coordMax.x;
                texCoords[pcount++] = coordMax.y;
                texCoords[pcount++] = coordMin.x;
                texCoords[pcount++] = coordMax.y;
            }
            int findex = 0;
            for ( int i = 0; i < size; i++) {
                // The cast keeps the low 16 bits, so v3 = i*4+3 stays within signed short range
                // only while i ≤ 8191, which is 8192 particles.
                final short v0 = (short)(i * 4);
                final short v1 = (short)(v0 + 1);
                final short v2 = (short)(v1 + 1);
                final short v3 = (short)(v2 + 1);

                // Quad v0-v1-v2-v3 splits along the diagonal v0-v2 into triangles (v0,v1,v2) and
                // (v0,v2,v3); particle 2 gives 8,9,10 and 8,10,11.
                faces[findex++] = v0;
                faces[findex++] = v1;
                faces[findex++] = v2;

                faces[findex++] = v0;
                faces[findex++] = v2;
                faces[findex++] = v3;
            }
            
            final int step = 4;
            // each particle's color goes to all four of its quad vertices
            for (int i = 0; i < size; i++) {
                Particle par = allPars[i];
                Vector4f color = par.color;
                for (int index = 0; index < step; index++) {
                    // Vertex slot i*4+index owns four consecutive color floats; particle 1, corner
                    // 2 writes colors[24] to colors[27].
                    colors[(i * step + index)*4] = color.x;
                    colors[(i * step + index)*4 + 1] = color.y;
                    colors[(i * step + index)*4 + 2] = color.z;
                    colors[(i * step + index)*4 + 3] = color.w;
                }
            }
            
            create( points, texCoords, faces, colors, true);
            break;
        }
        default:
            throw new RuntimeException("unknown particle mesh type");
        }
    }

    public void setImagesXY(int imagesX, int imagesY) {
        
    }
    
    /**
     * Overwrites the existing vertex buffer in place, one record per element of particles. The
     * interleaved layout written here must match the buffer that create built for this mesh type.
     */
    public void updateParticleData( Particle[] particles, Camera cam, Matrix3f inverseRotation ) {
        switch( mMeshType ) {
        case POINT:
        {
            final  FloatBuffer fb = getVertexBuffer();
            // If no vertex buffer exists yet, for example because initParticleData has not run,
            // nothing is written.
            if ( null != fb ) {
                fb.rewind();
                for ( int i = 0; i < particles.length; i++ ) {
                                         
                    Particle p = particles[i];
                    Vector3f pos = p.position;
                    Vector4f color = p.color;
                    
                    // Each point vertex is 7 interleaved floats, x y z then r g b a, so particle i
                    // starts at float 7*i.
                    fb.put(pos.x).put(pos.y).put(pos.z);
                    fb.put(color.x).put(color.y).put(color.z).put(color.w);
                }
                // Leaves the buffer at position 0, so later reads start at the first vertex.
                fb.position(0);
            }
            break;
        }
        case TRIANGLE:
        {
            final FloatBuffer fb = getVertexBuffer();
            if ( null != fb ) { 
                fb.rewind();
                // Half-extent of each quad: every particle becomes a 4 by 4 square centred on its
                // x and y.
                float hunitW = 2.0f;
                float hunitH = 2.0f;
                
                for ( int i = 0; i < particles.length; i++ ) {

                    Particle p = particles[i] ;
                    Vector3f pos = p.position;
                    Vector4f color = p.color;
                    float w = hunitW;
                    float h = hunitH ;

                    // A particle at (1, 3) gets corners from (-1, 1) to (3, 5). z is written as 0,
                    // so the particle's z does not reach the buffer.
                    Vector2f extent = new Vector2f(pos.x - w, pos.y - h);
                    Vector2f max = new Vector2f(pos.x + w, pos.y + h);
                    Vector2f min = extent;
                    
                    // skip the two texture coordinate floats of each vertex
                    fb.put(min.x).put(min.y).put(0f);
                    fb.position(fb.position() + 2);
                    // Each quad vertex is 9 floats: 3 position, 2 texture coordinates left as
                    // create wrote them, and 4 color. Particle i therefore starts at float 36*i.
                    fb.put(color.x).put(color.y).put(color.z).put(color.w);
                    
                    // The corners follow the vertex order the indices from initParticleData
                    // expect: (min,min), (max,min), (max,max), (min,max).
                    fb.put(max.x).put(min.y).put(0f);
                    fb.position(fb.position() + 2);
                    fb.put(color.x).put(color.y).put(color.z).put(color.w);
                    
                    fb.put(max.x).put(max.y).put(0f);
                    fb.position(fb.position() + 2);
                    fb.put(color.x).put(color.y).put(color.z).put(color.w);
                    
                    fb.put(min.x).put(max.y).put(0f);
                    fb.position(fb.position() + 2);
                    fb.put(color.x).put(color.y).put(color.z).put(color.w);
                }
                fb.position(0);
            }
            break;
        }
        // Unknown mesh types are ignored here, whereas initParticleData throws for them.
        default:
            break;
        }
    }
    
}
