/*
 * Keeps materials keyed by their own name so that clear() can call clear() on each one; removal
 * also goes by the material's name.
 */
package com.mitara.smengine;

import com.mitara.smengine.mymaterial.Material;

import java.util.HashMap;
import java.util.Set;

public class MaterialManager
{
    private HashMap<String,Material> mMaterialMap = new HashMap<String, Material>();

    /**
     * A material whose name is already present replaces the earlier entry, which is then neither
     * cleared nor kept.
     */
    public void addMaterial(Material material) {
        mMaterialMap.put(material.getName(), material);
    }

    public void removeMaterial(Material material) {
        mMaterialMap.remove(material.getName());
    }

    public void clear() {
        Set<String> keySet = mMaterialMap.keySet();
        for (String key : keySet) {
            Material material = mMaterialMap.get(key);
            material.clear();
        }
    }
}
