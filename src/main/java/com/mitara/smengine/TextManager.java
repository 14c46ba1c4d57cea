/*
 * Packs small text bitmaps into cells of square GL textures and registers each one as a named
 * TextureRegion with the world's TextureManager. Slots in mTextInfos are numbered across pages of
 * ROW × COL cells, with one texture per page, created on first use by generateTexture. addText
 * takes the lowest free slot, uploads the bitmap and publishes the region; removeText frees the
 * slot and unregisters the name. applyTheme keeps only entries whose names carry the marker,
 * renames them, and drops the rest. The GL calls need a current GL context on the calling thread.
 */
package com.mitara.smengine;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.ArrayList;

public class TextManager {

    private ArrayList<Texture> mTextures = new ArrayList<Texture>();
    private TextInfo[] mTextInfos = null;
    private final int TEXTURE_SIZE;
    private final String TEXTURE_PREFIX;
    private final int TEXT_HEIGHT;
    private final int TEXT_WIDTH;
    private final int ROW;
    private final int COL;
    /**
     * Transparent block one cell in size, written over a cell before new text so that pixels left
     * by an earlier, larger text in that slot do not remain.
     */
    private Bitmap mEraseAreaBitmap;

    public TextManager(int textureSize, int maxTextWidth, int textHeight, String texNamePrefix) {
        TEXTURE_SIZE = textureSize;
        TEXTURE_PREFIX = texNamePrefix;
        TEXT_HEIGHT = textHeight;
        TEXT_WIDTH = maxTextWidth;

        // Cells per page: a 512 texture with 32-pixel text height and 128-pixel maximum width
        // gives ROW 16 and COL 4, so 64 cells per texture.
        ROW = (TEXTURE_SIZE / TEXT_HEIGHT);
        COL = (TEXTURE_SIZE / TEXT_WIDTH);

        // Room for two pages of cells; once every slot is taken, addText silently drops further
        // text.
        mTextInfos = new TextInfo[ROW * 2 * COL];

        mEraseAreaBitmap = Bitmap.createBitmap(TEXT_WIDTH, TEXT_HEIGHT, Bitmap.Config.ARGB_8888);
        mEraseAreaBitmap.eraseColor(0);
    }

    public void addText(String texName, Bitmap textBitmap) {
        if (texName == null) {
            return;
        }
        final TextureManager tm = World.getInstance().getTextureManager();
        // Any region already registered under this name, whether added here or elsewhere, stops
        // the add.
        TextureRegion region = tm.getTextureRegion(texName);

        if (region != null) {
            // if texName is already in a mTextures, just return
            return;
        }

        int index = findTextInfoIndex(texName);
        if (index < 0 || index >= mTextInfos.length) {
            index = findAvailableArea();
        } else {
            // if texName is already in a mTextInfos, just return
            return;
        }

        // there is no available space to add this texName, just return
        if (index < 0) {
            return;
        }

        int page = index / (ROW * COL);
        Texture texture = null;
        // The lowest free slot is used, so a page's slots are only reached once all earlier slots
        // are filled; a new texture is appended when a page is first needed.
        if (page < mTextures.size()) {
            texture = mTextures.get(page);
        } else {
            texture = generateTexture();
            mTextures.add(texture);
        }

        // Continuing the example, slot 70 lies on page 1 at in-page index 6, which is row 1,
        // column 2, so x is 256 and y is 32.
        final int indexInPage = (index % (ROW * COL));
        final int row = indexInPage / COL;
        final int col = indexInPage % COL;

        TextInfo info = new TextInfo();
        info.name = texName;
        info.x = col * TEXT_WIDTH;
        info.y = row * TEXT_HEIGHT;
        // Width and height are the bitmap's real size and bound the region, while the cell itself
        // stays TEXT_WIDTH × TEXT_HEIGHT.
        info.width = textBitmap.getWidth();
        info.height = textBitmap.getHeight();
        mTextInfos[index] = info;

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTexID());
        // The GL Y offset is flipped against TEXTURE_SIZE. For a cell at y 32 with height 32, the
        // erase goes to row 512 − 64 = 448. The text is then placed so its far edge meets the same
        // cell edge at TEXTURE_SIZE − y.
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, info.x, TEXTURE_SIZE - (info.y + TEXT_HEIGHT), mEraseAreaBitmap, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);
        GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, info.x, TEXTURE_SIZE - (info.y + info.height), textBitmap, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE);

        region = new TextureRegion();
        region.texture = texture;
        region.name = texName;
        // Region coordinates use the unflipped y, divided by TEXTURE_SIZE; in the example, u
        // starts at 0.5 and v at 0.0625.
        region.u = ((float) info.x) / TEXTURE_SIZE;
        region.v = ((float) info.y) / TEXTURE_SIZE;
        region.u2 = ((float) (info.x + info.width)) / TEXTURE_SIZE;
        region.v2 = ((float) (info.y + info.height)) / TEXTURE_SIZE;

        tm.addTextureRegion(region);

        // The caller's bitmap is recycled after upload, so it must not be used afterwards.
        textBitmap.recycle();
    }

    private Texture generateTexture() {
        // A texture's name is the prefix plus its page number, and any older texture under that
        // name is deleted first.
        String texName = new StringBuilder(TEXTURE_PREFIX).append(mTextures.size()).toString();
        TextureManager tm = World.getInstance().getTextureManager();
        tm.deleteTexture(texName);

        int[] texID = new int[1];
        GLES20.glGenTextures(1, texID, 0);
        int tid = texID[0];

        // A blank transparent bitmap sets the texture's full size, so later texSubImage2D calls
        // have storage to write into.
        Bitmap bm = Bitmap.createBitmap(TEXTURE_SIZE, TEXTURE_SIZE, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0x00000000);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tid);

        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bm, 0);
        Texture texture = new Texture(TEXTURE_SIZE, TEXTURE_SIZE, tid, texName);

        tm.setTexture(texName, texture);
        bm.recycle();

        return texture;
    }

    /**
     * Freed pixels stay in the texture until the slot is reused and addText erases the cell. The
     * region is unregistered by name even if no slot held it.
     */
    public void removeText(String texName) {
        int index = findTextInfoIndex(texName);
        if (index >= 0 && index < mTextInfos.length) {
            mTextInfos[index] = null;
        }

        World.getInstance().getTextureManager().removeTextureRegion(texName);
    }

    /**
     * Linear search over every slot; texName must not be null, since equals is called on it.
     */
    private int findTextInfoIndex(String texName) {
        for (int i=0; i<mTextInfos.length;i++) {
            TextInfo info = mTextInfos[i];
            if (info != null && texName.equals(info.name)) {
                return i;
            }
        }
        return -1;
    }

    private int findAvailableArea() {
        for (int i=0; i<mTextInfos.length;i++) {
            TextInfo info = mTextInfos[i];
            if (info == null) {
                return i;
            }
        }
        return -1;
    }

    public void applyTheme() {
        ArrayList<TextureRegion> newThemes = new ArrayList<TextureRegion>();
        TextureManager tm = World.getInstance().getTextureManager();
        for (int i=0; i<mTextInfos.length;i++) {
            TextInfo info = mTextInfos[i];
            if (info != null) {
                // Marked entries keep their slot and pixels, and the marker is stripped from both
                // the slot name and the region name.
                if (info.name.contains("target/--/")) {
                    TextureRegion region = tm.getTextureRegion(info.name);
                    info.name = info.name.replace("target/--/", "");
                    tm.removeTextureRegion(region);
                    region.name = info.name;
                    newThemes.add(region);
                } else {
                    tm.removeTextureRegion(info.name);
                    mTextInfos[i] = null;
                }
            }
        }

        // Re-registering after the loop means the renamed regions are added only once every old
        // name has been removed.
        for (TextureRegion region : newThemes) {
            tm.addTextureRegion(region);
        }
    }

    /**
     * Slot record: name, top-left pixel of the cell with y counted from the top, and the text
     * bitmap's real size.
     */
    class TextInfo {
        String name;
        int x;
        int y;
        int width;
        int height;

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer("name: ").append(name)
                    .append(", x: ").append(x)
                    .append(", y: ").append(y)
                    .append(", width: ").append(width)
                    .append(", height: ").append(height);
            return buffer.toString();
        }
    }


}
