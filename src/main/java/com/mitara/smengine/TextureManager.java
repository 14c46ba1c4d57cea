/*
 * Maps names to Texture objects in a HashMap and controls when their GL and bitmap resources are
 * released. deleteTexture and clearManager free each texture through Texture.delete before
 * dropping it, while removeTexture only drops the mapping and leaves freeing to whoever holds the
 * texture.
 */
package com.mitara.smengine;

import com.mitara.launcher.LOG;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class TextureManager {
    private HashMap<String, Texture> mTextureMap = new HashMap<String, Texture>();

    public void writeXML(XmlSerializer xmlWritter) {

    }

    /**
     * An existing entry wins: a second texture under the same name is neither stored nor deleted.
     */
    public void setTexture(String name, Texture texture) {
        Texture oldT = mTextureMap.get(name);
        if (oldT == null) {
            mTextureMap.put(name, texture);
        }
    }

    public Texture getTexture(String name) {
        Texture t = mTextureMap.get(name);
        return t;
    }

    public void deleteTexture(String name) {
        Texture oldT = mTextureMap.get(name);
        if (oldT != null) {
            oldT.delete(true);
        }
        mTextureMap.remove(name);
    }

    public void removeTexture(String name) {
        mTextureMap.remove(name);
    }

    /**
     * With false, Texture.delete recycles bitmaps and forgets ids without calling
     * glDeleteTextures.
     */
    public void clearManager(boolean clearHardwareResouce) {
        if (LOG.ENABLE_DEBUG) LOG.i("DEBUG", "prepare to release texture!!");
        Iterator<Map.Entry<String, Texture>> iter = mTextureMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, Texture> entry = iter.next();
            Texture currT = entry.getValue();
            if (currT != null) {
                currT.delete(clearHardwareResouce);
            }
        }
        mTextureMap.clear();
    }

}
