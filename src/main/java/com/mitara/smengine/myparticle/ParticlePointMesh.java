/*
 * Declares an empty class with no fields or methods.
 */
package com.mitara.smengine.myparticle;

public class ParticlePointMesh
{
}
