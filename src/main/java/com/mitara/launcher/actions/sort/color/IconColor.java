/*
 * Classifies the dominant colour of an icon and derives a sort key from it. calculateIconColor
 * scales the bitmap to 64x64. getMajorColor then passes every pixel to getHue, which converts it
 * with RGB2HSL and tests ordered hue/saturation/lightness ranges, while ColorCount tallies the
 * classified pixels per hue name. The largest tally and its averaged ARGB become a ColorInfo,
 * whose sortValue drives compareTo and colorComparator. ColorInfo.toString and toColorInfo form a
 * comma-separated round trip, and splitByColor groups items by the HUE resolved from their stored
 * colour name.
 */
package com.mitara.launcher.actions.sort.color;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.mitara.launcher.LOG;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.ItemInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IconColor {
    private static final LOG log = LOG.getInstance(IconColor.class);

    public enum HUE {
        RED,
        ORANGE,
        YELLOW,
        PALE_GREEN,
        GREEN,
        DARK_GREEN,
        BLUE,
        PURPLE,
        PINK,
        WHITE,
        BLACK,
        GRAY,
        BROWN,
        SKINTONE;
    }
    /**
     * Only hues listed here resolve through getHueByName. PALE_GREEN and SKINTONE are absent, but
     * getHue reports those regions as GREEN and BROWN, so every name it produces resolves.
     */
    public static final HUE[][] COLOR_GROUP =new HUE[][]{ 
            {HUE.RED, HUE.ORANGE},{HUE.YELLOW},{HUE.GREEN, HUE.DARK_GREEN},
            {HUE.BLUE,HUE.PURPLE, HUE.PINK},{HUE.BLACK}, 
            {HUE.GRAY,HUE.WHITE},{HUE.BROWN}
        };

    /**
     * Linear, case-sensitive search by enum name over the group table. A null name or an unlisted
     * name returns null.
     */
    public static HUE getHueByName(String colorName){
        if (colorName != null){
            for (HUE[] group : COLOR_GROUP){
                if(group != null){
                    for ( HUE h : group){
                        if (h != null){
                            if (h.name().equals(colorName)){
                                return h;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty map, for a null or empty list. A null item, or a colour whose
     * name does not resolve to a HUE, throws IllegalArgumentException and abandons the whole
     * split. Within each hue list, items keep their input order.
     */
    public static Map<HUE, List<ItemInfo>> splitByColor(List<ItemInfo> items){
        if (items == null || items.size() == 0){
            return null;
        }
        Map<HUE, List<ItemInfo>> map = new HashMap<HUE, List<ItemInfo>>();
        for (ItemInfo item : items){
            if (item == null){
                throw new IllegalArgumentException("splitByColor error by item is null");
            }
            HUE hue = item.color.getHUE();
            if (hue == null){
                log.error("DEBUG","item.color = " + item.color.toString());
                throw new IllegalArgumentException("splitByColor hue is null");
            }
            List<ItemInfo> list = map.get(hue);
            if (list == null){
                list = new ArrayList<ItemInfo>();
            }
            list.add(item);
            map.put(hue, list);
        }
        return map;
    }

    /**
     * Tallies pixels per hue name. count is the total across all names, which is the number of
     * pixels that received a hue.
     */
    public static class ColorCount{

        public int count = 0;
        private Map<String, Count> countMap = new HashMap<String, Count>();

        public ColorCount() {
        }

        /**
         * Splits the packed ARGB int into its four 8-bit channels and adds them to the named
         * bucket, creating the bucket on first use.
         */
        public void readPixel(int pixel, String name) {
            int colorA = (pixel >> 24) & 0xFF;
            int colorR = (pixel >> 16) & 0xFF;
            int colorG = (pixel >> 8) & 0xFF;
            int colorB = pixel & 0xFF;

            Count count = countMap.get(name);
            if (count == null) {
                count = new Count(name);
            }
            count.append(colorA, colorR, colorG, colorB);
            countMap.put(name, count);
            this.count ++;
        }

        /**
         * Sorts the buckets ascending by pixel count and takes the last, so the largest bucket
         * wins. Returns null when no pixel was read.
         */
        public Count getMaxCountColor() {
            if (countMap.size() == 0)
                return null;
            List<String> keySet = new ArrayList<String>(countMap.keySet());
            List<Count> values = new ArrayList<Count>();
            for (String k : keySet) {
                values.add(countMap.get(k));
            }
            Count[] values_array = new Count[values.size()];
            values.toArray(values_array);
            Arrays.sort(values_array);
            return values_array[values_array.length - 1];
        }
    }

    public static class Count implements Comparable<Count> {
        public String name;
        public int colorCount;
        /**
         * Channel sums in A, R, G, B order. Using long prevents overflow when many pixels are
         * summed.
         */
        public long[] totalArgb = new long[4];
        public double[] totalHsl = new double[3];

        public Count(String _name) {
            this.name = _name;
        }

        public void append(int colorA, int colorR, int colorG, int colorB) {
            colorCount++;
            totalArgb[0] += colorA;
            totalArgb[1] += colorR;
            totalArgb[2] += colorG;
            totalArgb[3] += colorB;
        }

        /**
         * Averages each channel with integer division; e.g. red totals of 200 and 101 over two
         * pixels give 301 / 2 = 150. An empty bucket yields white.
         */
        public int generateColorByArgb() {
            if (totalArgb == null || colorCount == 0) {
                return Color.WHITE;
            } else {
                return Color.argb((int)(totalArgb[0]/colorCount), (int)(totalArgb[1]/colorCount),
                        (int)(totalArgb[2]/colorCount), (int)(totalArgb[3]/colorCount));

            }
        }

        @Override
        public int compareTo(Count object) {
            return this.colorCount - object.colorCount;
        }
    }

    /**
     * Returns null for a null bitmap. getHue gives a hue only to fully opaque pixels, so
     * semi-transparent pixels fall into no bucket. Only pixels with alpha 0 add to transCount.
     */
    public static ColorInfo getMajorColor(Bitmap img){
        if (img == null )
        {
            if (LOG.ENABLE_DEBUG) log.error("A140","getMajorColor error 1");
            return null;
        }
        long startTimeMillis = System.currentTimeMillis();
        long endTimeMillis = startTimeMillis;
        int width = img.getWidth();
        int height = img.getHeight();
        ColorCount colorCount = new ColorCount();
        int transCount = 0;
        float[] hsl_buf = new float[3];
        // Threshold on the fraction of fully transparent pixels; resize is set when the fraction
        // is below it.
        float tt = Constants.icon_resize_area;

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int pixel = img.getPixel(i, j);
                int alpha = (pixel >> 24) & 0xFF;
                if (alpha < 1) {
                    transCount++;
                }
                // Reusing hsl_buf avoids allocating an array per pixel. A null hue leaves the
                // pixel out of every bucket.
                HUE hue = getHue(pixel, hsl_buf);
                if (hue != null) {
                    colorCount.readPixel(pixel, hue.name());
                }
            }
        }

        Count maxCountColor = colorCount.getMaxCountColor();
        // When no pixel got a hue, such as for an all-transparent icon, black is returned with num
        // and total both 1, so colorRatio is 1.
        if (maxCountColor == null) {
            log.error("DEBUG", "no color was found !!!");
            ColorInfo colorInfo = new ColorInfo(HUE.BLACK.name(), Color.BLACK,
                    1, 1);
            if ((float) transCount / (float) (width * height) < tt) {
                colorInfo.resize = true;
            }
            return colorInfo;
        }

        String colorName = maxCountColor.name;
        int majorColor = maxCountColor.generateColorByArgb();
        ColorInfo majorColorCount = new ColorInfo(colorName, majorColor,
                maxCountColor.colorCount, colorCount.count);
        if(false){
            endTimeMillis = System.currentTimeMillis();
            if (LOG.ENABLE_DEBUG) log.info("A140","getMajorColor spend time [" + (endTimeMillis - startTimeMillis) + "]ms");
        }
        // Example: a 64x64 image with 1024 transparent pixels gives 1024 / 4096 = 0.25. resize is
        // set only if 0.25 is below icon_resize_area.
        if ((float) transCount / (float) (width * height) < tt) {
            majorColorCount.resize = true;
        }
        return majorColorCount;
    }

    static public class ColorInfo implements Comparable<ColorInfo> {
        private static HashMap<String, String> fieldIndexMap
                = new HashMap<String, String>();

        static {
            fieldIndexMap.put("majorColor", "1");
            fieldIndexMap.put("num", "2");
            fieldIndexMap.put("total", "3");
        }

        public String colorName;
        public int majorColor;
        /**
         * num is the pixel count of the winning hue bucket, and total counts every pixel that
         * received a hue.
         */
        public int num;
        public int total;
        public float[] hsl = null;
        public double colorRatio;
        public double sortValue; // for sort
        /**
         * Set by getMajorColor from the transparent-pixel fraction. clone does not copy it, and
         * toString does not encode it.
         */
        public boolean resize = false;
        public ItemInfo owner = null;
        public String imagePath;

        private ColorInfo() {

        }

        public void setOwner(ItemInfo item){
            owner = item;
        }

        /**
         * hsl, colorRatio and sortValue are all derived here. A ColorInfo rebuilt by toColorInfo
         * therefore gets the same sortValue as the instance that produced the string.
         */
        public ColorInfo(String cName, int color, int num, int total) {
            this.colorName = cName;
            this.majorColor = color;
            this.hsl = new float[3];
            RGB2HSL(this.majorColor, this.hsl);
            this.num = num;
            this.total = total;
            // Floating-point division, so a total of 0 gives infinity or NaN rather than an
            // exception.
            this.colorRatio = (num * 1.0 / (total * 1.0f));
            // Only exact ARGB equality with these three constants takes this branch. Any other
            // averaged colour, however grey, uses the saturation formula below.
            if (majorColor == Color.WHITE || majorColor == Color.BLACK
                    || majorColor == Color.GRAY){
                this.sortValue = colorRatio;
            } else {
                double temp = 1.0f;
                if (colorRatio < 0.2){ // small color areas are weighted by their ratio
                    temp = colorRatio;
                } 
                // Example: saturation 0.8, lightness 0.5 and colorRatio 0.5 give 0.8 / 0.5 * 1 =
                // 1.6. At colorRatio 0.1 the weight lowers this to 0.16.
                this.sortValue = hsl[1] / (1.0f - hsl[2]) * temp;
                if (this.colorName != null){
                    if (this.colorName.equals(HUE.PURPLE.name()) || this.colorName.equals(HUE.BLUE.name()) 
                            || this.colorName.equals(HUE.GREEN.name()) || this.colorName.equals(HUE.YELLOW.name()))
                    {
                        // Negating puts purple, blue, green and yellow icons below every
                        // non-negative key in ascending order, with the most saturated of them
                        // first.
                        this.sortValue = -this.sortValue;
                    }
                }
            }
        }

        /**
         * The copy shares the hsl array with the source instead of copying it. resize and owner
         * keep their defaults in the copy.
         */
        public ColorInfo clone(){
            ColorInfo info = new ColorInfo();
            info.colorName = this.colorName;
            info.imagePath = this.imagePath;
            info.majorColor = this.majorColor;
            info.num = this.num;
            info.total = this.total;
            info.hsl = this.hsl;
            info.colorRatio = this.colorRatio;
            info.sortValue = this.sortValue;
            return info;
        }

        public HUE getHUE(){
            return getHueByName(this.colorName);
        }

        /**
         * Inverse of toString: expects exactly four comma-separated fields, a name followed by
         * three integers. Any other field count, or a number that fails to parse, yields null.
         * imagePath, resize and owner are not carried over.
         */
        public static ColorInfo toColorInfo(String str){
            ColorInfo info = null;
            try {
                if (str != null) {
                    String[] paramsArray = str.split(",");
                    if (paramsArray.length == 4) {
                        String colorName = paramsArray[0];
                        int majorColor = Integer.parseInt(paramsArray[1]);
                        int num = Integer.parseInt(paramsArray[2]);
                        int total = Integer.parseInt(paramsArray[3]);
                        info = new ColorInfo(colorName, majorColor, num, total);
                    }
                }
            } catch (Exception ex){
            }
            return info;
        }

        @Override
        public int compareTo(ColorInfo object) {
            // Casting the difference to int would turn gaps smaller than 1 into 0, so only its
            // sign is used. A NaN difference yields 0.
            double f = sortValue - object.sortValue;
            if (f > 0.0) {
                return 1;
            } else if (f < 0.0){
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public String toString() {
            return colorName + "," + majorColor + "," + num + ","+ total;
        }
    }

    /**
     * Returns null for any pixel that is not fully opaque, and also for an opaque pixel that
     * matches no rule. Rules are tested in a fixed order and the first match wins; s 0.05 with l
     * 0.3 fits both black and gray and is reported as BLACK. Example: (255,128,0) gives h 30.1, s
     * 1, l 0.5. It fails skin tone on s, brown on l and red on h, then matches ORANGE.
     */
    public static HUE getHue(int argb, float[] buf_hsl){
        int A = (argb >> 24) & 0xFF;
        int R = (argb >> 16) & 0xFF;
        int G = (argb >> 8) & 0xFF;
        int B = (argb ) & 0xFF;
        
        if(A < 255){
            return null;
        }

        // Pure black skips the HSL conversion.
        if(0 == (R + G + B) && A == 255){
            return HUE.BLACK;
        }

        RGB2HSL(argb, buf_hsl);
        float hue = buf_hsl[0];
        float saturation = buf_hsl[1];
        float lightness = buf_hsl[2];

        HUE result = null;
        if (isSkintone(hue, saturation, lightness)) {
            result = HUE.BROWN;
        } else if (isBlack(hue, saturation, lightness)) {
            result = HUE.BLACK;
        } else if (isGray(hue, saturation, lightness)) {
            result = HUE.GRAY;
        } else if ( isPink(hue, saturation, lightness) ) {
            result = HUE.PURPLE;
        } else if (isBrown(hue, saturation, lightness)) {
            result = HUE.BROWN;
        } else if (isWhite(hue, saturation, lightness)) {
            result = HUE.WHITE;
        } else if (isRed(hue, saturation, lightness)) {
            result = HUE.RED;
        } else if (isOrange(hue, saturation, lightness)) {
            result = HUE.ORANGE;
        } else if (isYellow(hue, saturation, lightness)) {
            result = HUE.YELLOW;
        } else if (isPaleGreen(hue, saturation, lightness)) {
            result = HUE.GREEN;
        } else if (isGreen(hue, saturation, lightness)) {
            result = HUE.GREEN;
        } else if (isDarkGreen(hue, saturation, lightness)) {
            result = HUE.DARK_GREEN;
        } else if (isBlue(hue, saturation, lightness)) {
            result = HUE.BLUE;
        } else if (isPurple(hue, saturation, lightness)) {
            result = HUE.PURPLE;
        }

        return result;
    }

    /**
     * Red wraps across 360. From hue 340 towards 360 the saturation floor drops from 0.82 to 0.65,
     * and from 0 up to 16 it is 0.5. Lightness must be at least 0.15 below hue 355 and at least
     * 0.30 from 355 upward.
     */
    private static boolean isRed(float h, float s, float l) {
        boolean isRed = false;
        isRed = (isRed || (inArea(340f, h, 350f) && inArea(0.82f, s, 1f) && inArea(0.15f, l, 1f)));
        isRed = (isRed || (inArea(350f, h, 355f) && inArea(0.75f, s, 1f) && inArea(0.15f, l, 1f)));
        isRed = (isRed || (inArea(355f, h, 360f) && inArea(0.65f, s, 1f) && inArea(0.30f, l, 1f)));
        isRed = (isRed || (inAreaNoMax(0f, h, 5f) && inArea(0.5f, s, 1f) && inArea(0.30f, l, 1f)));
        isRed = (isRed || (inAreaNoMax(5f, h, 16f) && inArea(0.5f, s, 1f) && inArea(0.30f, l, 1f)));
        return isRed;
    }
    /**
     * Covers the low-saturation counterparts of the red bands, e.g. s below 0.5 near hue 0 with
     * lightness 0.6 or more. It also covers hues 293 to 340 at lightness 0.5 and above.
     */
    private static boolean isPink(float h, float s, float l) {
        boolean isPink = false;
        isPink = (isPink || (inArea(0f, h, 5f) && inAreaNoMax(0.1f, s, 0.5f) && inArea(0.6f, l, 1f)));
        isPink = (isPink || (inArea(5f, h, 16f) && inArea(0.1f, s, 0.5f) && inArea(0.6f, l, 1f)));
        isPink = (isPink || (inAreaNoMax(280f, h, 293f) && inAreaNoMax(0.1f, s, 0.65f) && inArea(0.9f, l, 1f)));
        isPink = (isPink || (inAreaNoMax(293f, h, 340f) && inArea(0.1f, s, 1f) && inArea(0.5f, l, 1f)));
        isPink = (isPink || (inArea(340f, h, 350f) && inAreaNoMax(0.5f, s, 0.82f) && inArea(0.3f, l, 1f)));
        isPink = (isPink || (inArea(340f, h, 350f) && inAreaNoMax(0.1f, s, 0.5f)&& inArea(0.5f, l, 1f)));
        isPink = (isPink || (inAreaNoMax(350f, h, 355f) && inAreaNoMax(0.1f, s, 0.75f) && inArea(0.3f, l, 1f)));
        isPink = (isPink || (inAreaNoMax(355f, h, 360f) && inAreaNoMax(0.1f, s, 0.65f) && inArea(0.3f, l, 1f)));
        return isPink;
    }

    /**
     * Darker or duller versions of the red, orange and yellow bands. In most bands the lightness
     * ceiling is lower for saturated colour (0.3 or 0.4) than for dull colour (0.6 or 0.75).
     */
    private static boolean isBrown(float h, float s, float l) {
        boolean isBrown = false;
        isBrown = (isBrown || (inAreaNoMax(37f, h, 48f) && inAreaNoMax(0.1f, s, 0.4f) && inAreaNoMax(0.15f, l, 0.6f)));
        isBrown = (isBrown || (inAreaNoMax(37f, h, 48f) && inAreaNoMax(0.4f, s, 1f) && inAreaNoMax(0.15f, l, 0.4f)));
        isBrown = (isBrown || (inAreaNoMax(16f, h, 37f) && inArea(0.4f, s, 1f) && inAreaNoMax(0.15f, l, 0.4f)));
        isBrown = (isBrown || (inAreaNoMax(16f, h, 37f) && inArea(0.1f, s, 0.4f) && inAreaNoMax(0.15f, l, 0.75f)));
        isBrown = (isBrown || (inAreaNoMax(350f, h, 360f) && inAreaNoMax(0.1f, s, 0.75f) && inAreaNoMax(0.15f, l, 0.3f)));
        isBrown = (isBrown || (inAreaNoMax(0f, h, 5f) && inAreaNoMax(0.1f, s, 0.5f) && inAreaNoMax(0.15f, l, 0.6f)));
        isBrown = (isBrown || (inAreaNoMax(5f, h, 16f) && inAreaNoMax(0.5f, s, 1f) && inAreaNoMax(0.15f, l, 0.3f)));
        return isBrown;
    }

    /**
     * Uses the same hue band and saturation as the saturated brown rule but requires lightness of
     * 0.4 or more, the complement of brown's l below 0.4.
     */
    private static boolean isOrange(float h, float s, float l) {
        return inAreaNoMax(16f, h, 37f) && inArea(0.4f, s, 1f) && inArea(0.4f, l, 1f);
    }
    private static boolean isYellow(float h, float s, float l) {
        boolean isYellow = false;
        isYellow = (isYellow || (inAreaNoMax(48f, h, 58f) && inArea(0.1f, s, 1f) && inArea(0.15f, l, 1f)));
        // Hues 37 to 48 count as yellow only when saturated and light, the complement of the
        // saturated brown rule for that band.
        isYellow = (isYellow || (inAreaNoMax(37f, h, 48f) && inArea(0.4f, s, 1f) && inArea(0.4f, l, 1f)));
        return isYellow;
    }

    private static boolean isPaleGreen(float h, float s, float l) {
        return inAreaNoMax(58f, h, 90f) && inArea(0.1f, s, 1f) && inArea(0.15f, l, 1f);
    }

    private static boolean isGreen(float h, float s, float l) {
        return inAreaNoMax(90f, h, 150f) && inArea(0.1f, s, 1f) && inAreaNoMax(0.15f, l, 1f);
    }

    private static boolean isDarkGreen(float h, float s, float l) {
        return inAreaNoMax(150f, h, 188f) && inArea(0.1f, s, 1f) && inArea(0.15f, l, 1f);
    }

    /**
     * Low-saturation blues (0.1 to 0.2) need lightness of at least 0.6. Darker pixels in that band
     * are claimed earlier by isGray or isBlack.
     */
    private static boolean isBlue(float h, float s, float l) {
        boolean isBlue = false;
        isBlue = (isBlue || (inAreaNoMax(188f, h, 240f) && inArea(0.1f, s, 0.2f) && inAreaNoMax(0.6f, l, 1f)));
        isBlue = (isBlue || (inAreaNoMax(188f, h, 240f) && inArea(0.2f, s, 1f) && inAreaNoMax(0.23f, l, 1f)));
        isBlue = (isBlue || (inAreaNoMax(240f, h, 250f) && inArea(0.85f, s, 1f) && inAreaNoMax(0.23f, l, 1f)));
        return isBlue;
    }

    /**
     * Also collects the dark ends of the magenta and pink bands, up to lightness 0.3 or 0.5, that
     * isPink and isBrown leave.
     */
    private static boolean isPurple(float h, float s, float l) {
        boolean isPurple = false;
        isPurple = (isPurple || (inArea(250f, h, 293f) && inArea(0.85f, s, 1f) && inArea(0.23f, l, 1f)));
        isPurple = (isPurple || (inAreaNoMax(240f, h, 293f) && inArea(0.1f, s, 0.2f) && inAreaNoMax(0.6f, l, 1f)));
        isPurple = (isPurple || (inAreaNoMax(240f, h, 293f) && inArea(0.2f, s, 1f) && inAreaNoMax(0.23f, l, 1f)));
        isPurple = (isPurple || (inArea(293f, h, 340f) && inArea(0.1f, s, 1f) && inArea(0.15f, l, 0.5f)));
        isPurple = (isPurple || (inArea(340f, h, 350f) && inArea(0.5f, s, 0.82f) && inArea(0.15f, l, 0.3f)));
        isPurple = (isPurple || (inArea(340f, h, 350f) && inArea(0.1f, s, 0.5f) && inArea(0.15f, l, 0.5f)));
        return isPurple;
    }

    /**
     * Hue is ignored; only near-zero saturation with lightness of 0.9 or more qualifies.
     */
    private static boolean isWhite(float h, float s, float l) {
        return inArea(0f, s, 0.1f) && inArea(0.9f, l, 1f);
    }

    private static boolean isBlack(float h, float s, float l) {
        boolean isBlack = false;
        isBlack = (isBlack || (inArea(0f, s, 0.1f) && inArea(0f, l, 0.3f)));
        isBlack = (isBlack || (inArea(188f, h, 293f) && inArea(0.1f, s, 0.2f) && inArea(0f, l, 0.23f)));
        isBlack = (isBlack || (inArea(188f, h, 293f) && inArea(0.2f, s, 1f) && inArea(0f, l, 0.23f)));
        return isBlack;
    }

    private static boolean isGray(float h, float s, float l)
    {
        boolean isGray = false;
        isGray = (isGray || (inAreaNoMax(0F, s, 0.1f) && inAreaNoMax(0.3f, l, 0.8f)));
        isGray = (isGray || (inArea(188f, h, 293f) && inArea(0.1f, s, 0.2f) && inArea(0.23f, l, 0.6f)));

        return isGray;
    }

    private static boolean isSkintone(float h, float s, float l)
    {
        boolean isSkintone = false;
        isSkintone = (isSkintone || (inArea(16f, h, 37f) && inAreaNoMax(0.1f, s, 0.4f) && inAreaNoMin(0.75f, l, 1f)));
        isSkintone = (isSkintone || (inAreaNoMax(37f, h, 48f) && inAreaNoMax(0.1f, s, 0.4f) && inAreaNoMin(0.6f, l,1f)));
        return isSkintone;
    }

    /**
     * Half-open range [min, max). inAreaNoMin below is (min, max], and inArea is closed at both
     * ends.
     */
    private static boolean inAreaNoMax(float min, float value, float max) {
        boolean inArea = false;
        if (min <= value && value < max) {
            inArea = true;
        }
        return inArea;
    }

    private static boolean inAreaNoMin(float min, float value, float max) {
        boolean inArea = false;
        if (min < value && value <= max) {
            inArea = true;
        }
        return inArea;
    }

    private static boolean inArea(float min, float value, float max) {
        boolean inArea = false;
        if (min <= value && value <= max) {
            inArea = true;
        }
        return inArea;
    }

    // Fills hsl with hue in degrees, saturation as (max - min) / max, and lightness.
    private static void RGB2HSL(final int color, float[] hsl) {
        final float eps = (float) 1e-5;
        float h, s, l;
        float r = (color >> 16 & 0xff) / 255.f;
        float g = (color >> 8 & 0xff) / 255.f;
        float b = (color >> 0 & 0xff) / 255.f;
        float cmax = (r > g) ? r : g;
        if (b > cmax)
            cmax = b;
        float cmin = (r < g) ? r : g;
        if (b < cmin)
            cmin = b;
        // Grey pixels get hue 0, so their classification depends on saturation and lightness
        // alone.
        if (cmax == cmin) {
            h = 0;
        } else {
            if (cmax == r && g >= b) {
                h = 0.0f + 60.0f * (g - b) / (cmax - cmin);
            } else {
                // For red-dominant colours with g below b, the formula would go negative, so 360
                // is added to keep h in [0, 360). Example: r 1, g 0, b 0.5 gives 360 - 30 = 330.
                if (cmax == r && g < b) {
                    h = 360.0f + 60.0f * (g - b) / (cmax - cmin);
                } else {
                    if (cmax == g) {
                        h = 120.0f + 60.0f * (b - r) / (cmax - cmin);
                    } else {
                        h = 240.0f + 60.0f * (r - g) / (cmax - cmin);
                    }
                }
            }
        }
        l = 0.5f * (cmax + cmin);
        // When cmax is near 0 (black), saturation is set to 0 to avoid dividing by zero.
        if (-eps < cmax && cmax < eps) {
            s = 0;
        } else
            s = (cmax - cmin) / cmax;
        hsl[0] = h;
        hsl[1] = s;
        hsl[2] = l;
    }

    /**
     * Orders items by ColorInfo.sortValue ascending. Both items must have a non-null color.
     */
    public static final Comparator<ItemInfo> colorComparator = new Comparator<ItemInfo>() {
        @Override
        public int compare(ItemInfo item1, ItemInfo item2) {
            return item1.color.compareTo(item2.color);
        }
    };

    /**
     * Returns null for a null bitmap. Otherwise the result comes from a 64x64 copy, so total is at
     * most 4096.
     */
    public static ColorInfo calculateIconColor(Bitmap bitmap)
    {
        if(bitmap == null){
            return null;
        }        
        Bitmap destBmp = scaleImg(bitmap);
        ColorInfo mainColor = getMajorColor(destBmp);
        return mainColor;
    }

    /**
     * Stretches the whole source into 64x64 with filtering and does not keep the aspect ratio.
     */
    private static Bitmap scaleImg(Bitmap srcBitmap) {
        int desWidth = 64;
        int desHeight = 64;
        Bitmap desBitmap = Bitmap.createBitmap(desWidth, desHeight,
                Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Canvas canvas = new Canvas(desBitmap);
        int srcWidth = srcBitmap.getWidth();
        int srcHeight = srcBitmap.getHeight();
        canvas.drawBitmap(srcBitmap, new Rect(0, 0, srcWidth, srcHeight),
                new Rect(0, 0, desWidth, desHeight), paint);
        return desBitmap;
    }

}
