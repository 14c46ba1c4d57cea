/*
 * Holds meshes by name in a hash map and keeps each mesh's in-manager flag in step with its
 * membership. Removal by name, by identity or by substring match calls clear(true) on the mesh
 * before dropping it from the map. writeXML records only the count and the keys, in the map's
 * iteration order.
 */
package com.mitara.smengine;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

public class MeshManager {

    private HashMap<String,Mesh> mMeshMap = new HashMap<String, Mesh>();

    public MeshManager() {

    }

    /**
     * Flags the mesh, names it after its key and stores it; the return value is any mesh
     * previously under that name, which stays flagged and is not cleared.
     */
    public Mesh addMesh(String name,Mesh mesh) {
        mesh.setIsInMeshManager(true);
        mesh.setName(name);
        return mMeshMap.put(name, mesh);
    }

    /**
     * An unknown name skips the flag and clear steps and returns null from remove.
     */
    public Mesh removeMesh(String name) {
        Mesh mesh = mMeshMap.get(name);
        if (mesh != null) {
            mesh.setIsInMeshManager(false);
            mesh.clear(true);
        }
        return mMeshMap.remove(name);
    }

    /**
     * Matches by reference, not by name; the break right after mMeshMap.remove is required, since
     * advancing the keySet iterator after a direct map removal would throw
     * ConcurrentModificationException.
     */
    public void removeMesh(Mesh mesh) {
        Set<String> keySet = mMeshMap.keySet();
        for (String key : keySet) {
            Mesh tmpMesh = mMeshMap.get(key);
            if (tmpMesh == mesh) {
                tmpMesh.setIsInMeshManager(false);
                tmpMesh.clear(true);
                mMeshMap.remove(key);
                break;
            }
        }
    }

    public Mesh getMesh(String name) {
        return mMeshMap.get(name);
    }

    /**
     * Key attributes are numbered child0 up to child(count-1) in hash order; for keys "a" and "b"
     * that is count="2" plus child0 and child1 holding them in whatever order the map yields.
     */
    public void writeXML(XmlSerializer xmlWritter) {
       try {
            xmlWritter.startTag(null, "MeshManager");
            xmlWritter.attribute(null, "count", "" + mMeshMap.size());
            Set<String> keySet = mMeshMap.keySet();
            int i = 0;
            for (String key : keySet) {
                xmlWritter.attribute(null, "child"+i, key);
                i++;
            }
            Iterator<String> iter = keySet.iterator();
            while (iter.hasNext()) {
                Mesh mesh = mMeshMap.get(iter.next());
            }
            xmlWritter.endTag(null, "MeshManager");
       } catch (IOException e) {
           throw new IllegalStateException("Failed to write MeshManager XML", e);
       }
    }

    public int size() {
        return mMeshMap != null ? mMeshMap.size() : 0;
    }

    /**
     * Removing through the entry iterator is what allows deletion during the loop; any key
     * containing the substring matches, so "tree" also clears "tree2" and "bigtree".
     */
    public void clearMeshContainsName(String containsStr) {
        Iterator<Map.Entry<String, Mesh>> iterator = mMeshMap.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<String, Mesh> entry = iterator.next();
            String key = entry.getKey();
            if (key != null && key.contains(containsStr)) {
                Mesh mesh = mMeshMap.get(key);
                mesh.clear(true);
                iterator.remove();
            }
        }
    }
}
