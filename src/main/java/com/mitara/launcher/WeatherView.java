/*
 * Renders a launcher weather icon as a scene-graph widget. A background, a cover and a
 * mask-derived stencil node surround two groups of child nodes, OLD (0) and NEW (1), and each
 * group holds a weather picture, a temperature-unit icon, digit images and a minus sign. Per-group
 * state lives in mWeatherIconNames and mTempers; updateWeather reads it and lazily builds,
 * re-images and repositions that group's six nodes, choosing layout offsets by how many digits the
 * temperature has. create must run before setLayer, playAnimation or changeWeather, because they
 * dereference the nodes it builds. getWeatherIndex folds raw weather codes into icon indices,
 * getWeatherIconNameByIndex picks a day or night name from a "sunrise|sunset" string, and
 * sunTimeCheck posts a delayed runnable for the next sunrise or sunset; getWeatherData starts a
 * background thread, and clear cancels both that thread and any pending runnable.
 */
package com.mitara.launcher;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.mitara.home.Launcher;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.b_2;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.ad;
import com.mitara.smengine.at;
import com.mitara.smengine.bu;
import com.mitara.smengine.c.h;
import com.mitara.smengine.ct;
import com.mitara.smengine.e.a;
import com.mitara.smengine.x;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class WeatherView extends ActiveIconView {
    /**
     * Day icon names keyed by Integer weather index, filled by initMappingList;
     * getIconIndexByValue searches it in reverse.
     */
    HashMap mIconMap;
    /**
     * Child nodes indexed [group][slot], with group OLD or NEW and slot 0 to 5 as in the slot
     * constants below. Each cell stays null until the matching update method first builds it, and
     * slot 4 is not built while the group's temperature is INVALID_TEMPERATURE.
     */
    SceneNode[][] mChildNodes;
    /**
     * Icon base name per group, turned into "weather/<name>.png" by updateWeatherNode and
     * createComposedBitmap; both entries start as WEATHER_NAME_DEFAULT.
     */
    String[] mWeatherIconNames;
    private static final String ICON_COLUMN_NAME = "weatherCode";
    private static final String FAHRENHEIT_TEMPERATURE_COLUMN_NAME = "fahrenheitTemp";
    private static final String TEMPERATURE_COLUMN_NAME = "temp";
    private static final String SUN_TIME_COLUMN_NAME = "_1sunRiseAndSet";
    static final Uri WEATHER_URI = Uri.parse("content://com.mitara.provider.weather/weather/current");
    public static final String PACKAGE_NAME = com.mitara.launcher.data.at.o.a;
    public static final String TAG = "WeatherView";
    private Thread mUpdateThread;
    private static final int INVALID_ICON_INDEX = -1;
    /**
     * Range that getNumberImage clamps to and updateNumber000Node writes back into mTempers;
     * because the lower bound is -99, only 100 to 120 ever get the three-digit image.
     */
    private static final int MAX_TEMPERATURE = 120;
    private static final int MIN_TEMPERATURE = -99;
    private static final int DEFAULT_TEMPERATURE = 25;
    /**
     * Marker for no temperature: the digit methods then show the minus image in both the ones and
     * tens slots and hide the three-digit and minus-sign nodes.
     */
    private static final int INVALID_TEMPERATURE = -300;
    /**
     * Temperature per group, starting at DEFAULT_TEMPERATURE; updateNumber000Node and
     * createComposedBitmap may clamp the stored value in place.
     */
    int[] mTempers;
    /**
     * Timings in the same units as the offsets passed in playAnimation; there 0.55 equals OUT plus
     * IN (0.2 + 0.35) and 0.63 equals OUT plus DELAY plus IN plus the temperature gap (0.2 + 0.06
     * + 0.35 + 0.02).
     */
    private static final float ANIMATION_BACK_DURATION = 0.4f;
    private static final float ANIMATION_OUT_DURATION = 0.2f;
    private static final float ANIMATION_IN_DURATION = 0.35f;
    private static final float ANIMATION_IN_TEMPERATURE_GAP = 0.02f;
    private static final float ANIMATION_DELAY = 0.06f;
    /**
     * GROUP_COUNT and ITEMS_COUNT match the 2 by 6 shape the constructor gives mChildNodes.
     */
    private static final int GROUP_COUNT = 2;
    private static final int ITEMS_COUNT = 6;
    /**
     * OLD and NEW name the first index of mChildNodes, mSwitchNodes, mWeatherIconNames and
     * mTempers; group 1 is the one animated in by playAnimation and drawn by createComposedBitmap.
     */
    private static final int OLD = 0;
    private static final int NEW = 1;
    /**
     * Slot numbers match the literal second indices used with mChildNodes; for example, slot 4
     * (NUMBER_000) holds the single image for 100 and above.
     */
    private static final int WEATHER = 0;
    private static final int TEMPER_ICON = 1;
    private static final int NUMBER_00 = 2;
    private static final int NUMBER_10 = 3;
    private static final int NUMBER_000 = 4;
    private static final int MINUS = 5;
    /**
     * Built once by create and restacked by setLayer; the stencil node's mesh comes from the mask
     * image.
     */
    private RectNode mCoverNode;
    private RectNode mBackgroundNode;
    private SceneNode mStencilNode;
    /**
     * Guard for playAnimation: it is set true when an animation starts, and while it is true
     * further calls return at once.
     */
    boolean mIsAnimating;
    private LayoutProperty mLayoutProp;
    private Runnable mRunnable;
    private static final int COUNT = 1;

    /**
     * Initial icon name for both groups; WEATHER_NAME_UNKNOWN is what getWeatherIconNameByIndex
     * returns for a negative index or a missing sun-time string.
     */
    private static final String WEATHER_NAME_DEFAULT = "cloudy";
    private static final String WEATHER_NAME_UNKNOWN = "unknown";
    /**
     * Raw weather codes that getWeatherIndex folds onto the nearest code that mIconMap has a
     * picture for.
     */
    private static final int SLEET_INDEX = 6;
    private static final int MODERATE_RAIN_INDEX = 8;
    private static final int HEAVY_RAIN_INDEX = 9;
    private static final int STORM_INDEX = 10;
    private static final int HEAVY_STORM_INDEX = 11;
    private static final int SEVERE_STORM_INDEX = 12;
    private static final int MODERATE_SNOW_INDEX = 15;
    private static final int HEAVY_SNOW_INDEX = 16;
    private static final int SNOW_STORM_INDEX = 17;
    private static final int FOG_INDEX = 18;
    private static final int ICE_RAIN_INDEX = 19;
    private static final int DUSTSRORM_INDEX = 20;
    private static final int LIGHT_TO_MODERATE_RAIN_INDEX = 21;
    private static final int MODERATE_TO_HEAVY_RAIN_INDEX = 22;
    private static final int HEAVY_RAIN_TO_STORM_INDEX = 23;
    private static final int STORM_TO_HEAVY_STORM_INDEX = 24;
    private static final int HEAVY_TO_SEVERE_STORM_INDEX = 25;
    private static final int LIGHT_TO_MODERATE_SNOW_INDEX = 26;
    private static final int MODERATER_TO_HEAVY_SNOW_INDEX = 27;
    private static final int HEAVY_SNOW_TO_SNOW_STORM_INDEX = 28;
    private static final int DUST_INDEX = 29;
    private static final int SAND_INDEX = 30;
    private static final int SAND_STORM_INDEX = 31;
    private static final int DENSE_FOG_INDEX = 32;
    private static final int HAZE_INDEX = 53;
    private static final int MODERATE_HAZE_INDEX = 54;
    private static final int SEVERE_HAZE_INDEX = 55;
    private static final int HAZARDOUS_HAZE_INDEX = 56;
    private static final int HEAVY_FOG_INDEX = 57;
    private static final int EXTRA_HEAVY_DENSE_FOG_INDEX = 58;
    private static final int HEAVY_DENSE_FOG_INDEX = 49;
    // variables
    HashMap mNightIconMap;
    /**
     * One parent node per group; translating a switch node offsets every child attached to it,
     * which create and playAnimation use to move a whole group at once.
     */
    SceneNode[] mSwitchNodes;
    private static final int TEMPERATURE_CELSIUS = 1;
    /**
     * Set to TEMPERATURE_CELSIUS here; getTemperatureType reads the system setting with the same
     * value as its default.
     */
    int mTemperatureType;
    /**
     * A "HH:mm|HH:mm" sunrise and sunset string read by onTimeChange; when it is empty or null, no
     * day/night switch is attempted there.
     */
    String mSunRiseAndSetTime;
    boolean mIsFirstInit;

    /**
     * Layer numbers for the view's parts, stacked above its own base layer and recomputed by
     * setLayer.
     */
    private int mBgLayer;
    private int mIconLayer;
    private int mCoverLayer;
    private int mStencilLayer;
    /**
     * Last computed positions, rewritten by every update call, so they hold whichever group was
     * placed most recently.
     */
    private com.mitara.smengine.b.f mTemperIconPos;
    com.mitara.smengine.b.f mWeatherPos;
    private com.mitara.smengine.b.f mNumber10Pos;
    private com.mitara.smengine.b.f mNumber00Pos;
    private com.mitara.smengine.b.f mMinusPos;

    /**
     * Sets per-group defaults and layer numbers, then builds the icon maps and starts the data
     * thread; no scene nodes exist until create runs.
     */
    public WeatherView(String id, Cell cell) {
        super(id, cell);
        this.mSwitchNodes = new SceneNode[2];
        this.mChildNodes = new SceneNode[2][6];
        this.mWeatherIconNames = new String[2];
        this.mTempers = new int[2];
        this.mIsAnimating = false;
        this.mTemperatureType = TEMPERATURE_CELSIUS;
        this.mIsFirstInit = true;

        // Background sits one layer above the base layer taken for the cell's layout status, and
        // icon, cover and stencil follow one apart; for example, base 10 gives 11, 12, 13 and 14.
        this.mBgLayer = dq.c().a(cell.getLayStatus()).l + 1;
        this.mIconLayer = this.mBgLayer + 1;
        this.mCoverLayer = this.mIconLayer + 1;
        this.mStencilLayer = this.mCoverLayer + 1;

        this.mLayoutProp = b_2.h(b_2.aB);

        setVisibility(false);
        for (int i = 0; i < GROUP_COUNT; i++) {
            this.mWeatherIconNames[i] = WEATHER_NAME_DEFAULT;
            this.mTempers[i] = DEFAULT_TEMPERATURE;
        }
        if (Launcher.a() != null) {
            Launcher.a().n();
        }
        // Maps are built before getWeatherData starts the update thread.
        initMappingList();
        getWeatherData();
    }

    /**
     * Builds the scene in the order bounding volume, stencil, background, cover, then each group's
     * switch node and six children; setLayer and playAnimation need all of these to exist.
     */
    public void create() {
        createBoundingVolume();
        createStencilNode();
        createBackgroundNode();
        createCoverNode();

        for (int i = 0; i < this.mSwitchNodes.length; i++) {
            createSwitchNodes(i);
            updateWeather(i);
        }
        if (b_2.ai == 2) {
            setScale(b_2.S, b_2.S, 1.0f);
        }

        // Group 1 starts lower by half of cover plus icon size; for example, cover 80 and icon 40
        // give -60, the same offset playAnimation moves it up from.
        this.mSwitchNodes[1].setTranslate(0.0f,
                (-(this.mLayoutProp.weather_cover_size + this.mLayoutProp.weather_icon_size)) / 2.0f, 0.0f);
    }

    /**
     * Square background of weather_back_size on mBgLayer, under the icons.
     */
    private void createBackgroundNode() {
        this.mBackgroundNode = RectNode.createSimpleTextureRect(getName() + "_back", this.mLayoutProp.weather_back_size,
                this.mLayoutProp.weather_back_size, 0.0f, true);
        this.mBackgroundNode.setImageName(gz.a("weather/weather_bg.png"));
        this.mBackgroundNode.setIsEnableBlend(true);
        this.mBackgroundNode.setRenderQueue(1);
        this.mBackgroundNode.setLayer(this.mBgLayer);

        this.mBackgroundNode.getRenderState().h(true);
        this.mBackgroundNode.getRenderState().a(-1.0f, -2.0f);
        addChild(this.mBackgroundNode);
    }

    /**
     * Cover uses the same square construction at weather_cover_size on mCoverLayer, above the
     * icons.
     */
    private void createCoverNode() {
        this.mCoverNode = RectNode.createSimpleTextureRect(getName() + "_cover", this.mLayoutProp.weather_cover_size,
                this.mLayoutProp.weather_cover_size, 0.0f, true);
        this.mCoverNode.setImageName(gz.a("weather/weather_cover.png"));
        this.mCoverNode.setRenderQueue(1);
        this.mCoverNode.setLayer(this.mCoverLayer);

        this.mCoverNode.getRenderState().j(true);
        this.mCoverNode.getRenderState().b(2);
        this.mCoverNode.getRenderState().h(true);
        this.mCoverNode.getRenderState().a(-1.0f, -2.0f);
        addChild(this.mCoverNode);
    }

    /**
     * Parent node for one group, added to this view on mBgLayer; its children get mIconLayer when
     * they are built.
     */
    private void createSwitchNodes(int index) {
        this.mSwitchNodes[index] = new SceneNode(getName() + "_node" + index);
        addChild(this.mSwitchNodes[index]);
        this.mSwitchNodes[index].setLayer(this.mBgLayer);
    }

    /**
     * Weather picture for one group: built once, after which only its image is replaced, so its
     * position stays what was computed on the first build.
     */
    private void updateWeatherNode(int index) {
        if (this.mChildNodes[index][0] == null) {
            RectNode mWeatherNode = RectNode.createSimpleTextureRect(getName() + "_weather" + index,
                    this.mLayoutProp.weather_icon_size, this.mLayoutProp.weather_icon_size, 0.0f, true);
            mWeatherNode.setMaterial(h.a("TextureModularColorMaterial"));
            mWeatherNode.setRenderQueue(1);
            mWeatherNode.setLayer(this.mIconLayer);
            setNodeRenderState(mWeatherNode);
            this.mSwitchNodes[index].addChild(mWeatherNode);

            // x runs from the background's left edge to the icon centre; for example, back 100,
            // offset 10 and icon 40 give -50 + 10 + 20 = -20, and y is 0, so the icon is
            // vertically centred.
            float left = (-this.mLayoutProp.weather_back_size) / 2.0f;
            this.mWeatherPos = new com.mitara.smengine.b.f(left + this.mLayoutProp.weather_icon_offset
                    + (this.mLayoutProp.weather_icon_size / 2.0f), 0.0f);
            mWeatherNode.setTranslate(this.mWeatherPos.c, this.mWeatherPos.d, 0.0f);

            mChildNodes[index][0] = mWeatherNode;
        }
        // Image follows mWeatherIconNames on every call, so changing the name and calling
        // updateWeather swaps the picture.
        mChildNodes[index][0].setImageName(gz.a(String.format("weather/%s.png", mWeatherIconNames[index])));
    }

    /**
     * Temperature-unit icon, repositioned on every call because its offset depends on the digit
     * count.
     */
    private void updateTemperIconNode(int index) {
        if (mChildNodes[index][1] == null) {
            RectNode mTemperIconNode = RectNode.createSimpleTextureRect(getName() + "_temperIcon" + index,
                    this.mLayoutProp.weather_temp_icon_w, this.mLayoutProp.weather_temp_icon_h, 0.0f, true);
            mTemperIconNode.setMaterial(h.a("TextureModularColorMaterial"));
            mTemperIconNode.setRenderQueue(1);
            mTemperIconNode.setLayer(this.mIconLayer);
            setNodeRenderState(mTemperIconNode);
            this.mSwitchNodes[index].addChild(mTemperIconNode);
            this.mChildNodes[index][1] = mTemperIconNode;
        }
        mChildNodes[index][1].setImageName(gz.a("weather/weather_temp.png"));

        float left = (-this.mLayoutProp.weather_back_size) / 2.0f;
        float top = this.mLayoutProp.weather_back_size / 2.0f;
        // Three digits (magnitude above 99), two digits (above 9) or one digit pick the offset
        // set; INVALID_TEMPERATURE is excluded from the first two, so -300 uses the one-digit
        // offsets. For example, -12 uses the weather_temp00 offsets and 7 uses weather_temp0.
        if (99 < Math.abs(mTempers[index]) && INVALID_TEMPERATURE != mTempers[index]) {
            this.mTemperIconPos = new com.mitara.smengine.b.f(left + this.mLayoutProp.weather_temp000_offsetx
                    + (this.mLayoutProp.weather_temp_icon_w / 2.0f), top - this.mLayoutProp.weather_temp000_offsety
                    - (this.mLayoutProp.weather_temp_icon_h / 2.0f));
        } else if (9 < Math.abs(mTempers[index]) && INVALID_TEMPERATURE != mTempers[index]) {
            this.mTemperIconPos = new com.mitara.smengine.b.f(left + this.mLayoutProp.weather_temp00_offsetx
                    + (this.mLayoutProp.weather_temp_icon_w / 2.0f), top - this.mLayoutProp.weather_temp00_offsety
                    - (this.mLayoutProp.weather_temp_icon_h / 2.0f));
        } else {
            this.mTemperIconPos = new com.mitara.smengine.b.f(left + this.mLayoutProp.weather_temp0_offsetx
                    + (this.mLayoutProp.weather_temp_icon_w / 2.0f), top - this.mLayoutProp.weather_temp0_offsety
                    - (this.mLayoutProp.weather_temp_icon_h / 2.0f));
        }
        mChildNodes[index][1].setTranslate(this.mTemperIconPos.c, this.mTemperIconPos.d, 0.0f);
    }

    /**
     * Ones digit node, hidden for valid three-digit temperatures.
     */
    private void updateNumber00Node(int index) {
        if (mChildNodes[index][2] == null) {
            final RectNode mNumber00 = RectNode.createSimpleTextureRect(getName() + "_number00" + index,
                    this.mLayoutProp.weather_number_w, this.mLayoutProp.weather_number_h, 0.0f, true);
            mNumber00.setMaterial(h.a("TextureModularColorMaterial"));
            mNumber00.setRenderQueue(1);
            mNumber00.setLayer(this.mIconLayer);
            setNodeRenderState(mNumber00);
            this.mSwitchNodes[index].addChild(mNumber00);
            mChildNodes[index][2] = mNumber00;
        }

        // A valid magnitude of 100 or more is shown by the single three-digit node instead.
        if (100 <= Math.abs(mTempers[index]) && INVALID_TEMPERATURE != mTempers[index]) {
            mChildNodes[index][2].setVisibility(false);
        } else {
            mChildNodes[index][2].setVisibility(true);
            float width = this.mLayoutProp.weather_number_w;
            // With no temperature, this slot shows the minus image, sized by the minus dimensions
            // instead of the digit ones.
            if (INVALID_TEMPERATURE == mTempers[index]) {
                width = this.mLayoutProp.weather_minus_w;
                mChildNodes[index][2].setImageName(gz.a("weather/num_minus.png"));
                mChildNodes[index][2].setScale(this.mLayoutProp.weather_minus_w / 2.0f,
                        this.mLayoutProp.weather_minus_h / 2.0f, 1.0f);
            } else {
                // Ones digit of the magnitude; for example, -25 gives the num_5 image.
                mChildNodes[index][2].setImageName(getNumberImage(Math.abs(mTempers[index]) % 10));
                mChildNodes[index][2].setScale(this.mLayoutProp.weather_number_w / 2.0f,
                        this.mLayoutProp.weather_number_h / 2.0f, 1.0f);
            }
            float left = (-this.mLayoutProp.weather_back_size) / 2.0f;
            float top = this.mLayoutProp.weather_back_size / 2.0f;
            // Two-digit values, and INVALID_TEMPERATURE since its magnitude is 300, use the
            // number00 offsets with the width chosen above; one-digit values use the number0
            // offsets.
            if (9 < Math.abs(mTempers[index])) {
                this.mNumber00Pos = new com.mitara.smengine.b.f(left + this.mLayoutProp.weather_number00_offsetx
                        + (width / 2.0f), top - this.mLayoutProp.weather_number00_offsety
                        - (this.mLayoutProp.weather_number_h / 2.0f));
            } else {
                this.mNumber00Pos = new com.mitara.smengine.b.f(left + this.mLayoutProp.weather_number0_offsetx
                        + (this.mLayoutProp.weather_number_w / 2.0f), top - this.mLayoutProp.weather_number0_offsety
                        - (this.mLayoutProp.weather_number_h / 2.0f));
            }
            mChildNodes[index][2].setTranslate(this.mNumber00Pos.c, this.mNumber00Pos.d, 0.0f);
        }
    }

    /**
     * Tens digit node; it is visible only for magnitudes 10 to 99 or for INVALID_TEMPERATURE.
     */
    private void updateNumber10Node(int index) {
        if (mChildNodes[index][3] == null) {
            RectNode mNumber10 = RectNode.createSimpleTextureRect(getName() + "_number10" + index,
                    this.mLayoutProp.weather_number_w, this.mLayoutProp.weather_number_h, 0.0f, true);
            mNumber10.setMaterial(h.a("TextureModularColorMaterial"));
            mNumber10.setRenderQueue(1);
            mNumber10.setLayer(this.mIconLayer);
            setNodeRenderState(mNumber10);
            this.mSwitchNodes[index].addChild(mNumber10);
            mChildNodes[index][3] = mNumber10;
        }

        if (100 <= Math.abs(mTempers[index]) && INVALID_TEMPERATURE != mTempers[index]) {
            mChildNodes[index][3].setVisibility(false);
        } else {
            mChildNodes[index][3].setVisibility(true);
            float width;
            if (10 <= Math.abs(mTempers[index])) {
                width = this.mLayoutProp.weather_number_w;
                // For INVALID_TEMPERATURE the tens slot also shows the minus image, so both digit
                // slots carry it.
                if (INVALID_TEMPERATURE == mTempers[index]) {
                    width = this.mLayoutProp.weather_minus_w;
                    mChildNodes[index][3].setImageName(gz.a("weather/num_minus.png"));
                    mChildNodes[index][3].setScale(this.mLayoutProp.weather_minus_w / 2.0f,
                            this.mLayoutProp.weather_minus_h / 2.0f, 1.0f);
                } else {
                    // Tens digit; for example, 42 / 10 gives 4, and -37 gives 3 through the
                    // magnitude.
                    int number10 = Math.abs(mTempers[index]) / 10;
                    mChildNodes[index][3].setImageName(getNumberImage(number10));
                    mChildNodes[index][3].setScale(this.mLayoutProp.weather_number_w / 2.0f,
                            this.mLayoutProp.weather_number_h / 2.0f, 1.0f);
                }
                float left = (-this.mLayoutProp.weather_back_size) / 2.0f;
                float top = this.mLayoutProp.weather_back_size / 2.0f;
                this.mNumber10Pos = new com.mitara.smengine.b.f(left + this.mLayoutProp.weather_number10_offsetx
                        + (width / 2.0f), top - this.mLayoutProp.weather_number10_offsety
                        - (this.mLayoutProp.weather_number_h / 2.0f));
                mChildNodes[index][3].setTranslate(this.mNumber10Pos.c, this.mNumber10Pos.d, 0.0f);
                mChildNodes[index][3].setVisibility(true);
            } else {
                mChildNodes[index][3].setVisibility(false);
            }
        }
    }

    /**
     * Single image for 100 to 120. It returns before building anything when there is no
     * temperature, which is why setLayer null-checks slot 4.
     */
    private void updateNumber000Node(int index) {
        if (INVALID_TEMPERATURE == mTempers[index]) {
            if (mChildNodes[index][4] != null) {
                mChildNodes[index][4].setVisibility(false);
            }
            return;
        }
        if (mChildNodes[index][4] != null) {
            mChildNodes[index][4].setVisibility(true);
        }

        // The clamp is written back into mTempers, so 135 becomes 120 for every later read as
        // well.
        if (mTempers[index] < -99) {
            mTempers[index] = -99;
        } else if (mTempers[index] > MAX_TEMPERATURE) {
            mTempers[index] = MAX_TEMPERATURE;
        }

        if (mChildNodes[index][4] == null) {
            RectNode mNumber000 = RectNode.createSimpleTextureRect(getName() + "_number000" + index,
                    this.mLayoutProp.weather_number000_w, this.mLayoutProp.weather_number_h, 0.0f, true);
            mNumber000.setMaterial(h.a("TextureModularColorMaterial"));
            mNumber000.setRenderQueue(1);
            mNumber000.setLayer(this.mIconLayer);
            setNodeRenderState(mNumber000);
            this.mSwitchNodes[index].addChild(mNumber000);
            this.mChildNodes[index][4] = mNumber000;
        }

        // For example, 104 loads the num_104 image through getNumberImage.
        if (100 <= Math.abs(mTempers[index])) {
            this.mChildNodes[index][4].setImageName(getNumberImage(Math.abs(mTempers[index])));
            float left = (-this.mLayoutProp.weather_back_size) / 2.0f;
            float top = this.mLayoutProp.weather_back_size / 2.0f;
            com.mitara.smengine.b.f pos = new com.mitara.smengine.b.f(left
                    + this.mLayoutProp.weather_number000_offsetx + (this.mLayoutProp.weather_number000_w / 2.0f), top
                    - this.mLayoutProp.weather_number000_offsety - (this.mLayoutProp.weather_number_h / 2.0f));
            this.mChildNodes[index][4].setTranslate(pos.c, pos.d, 0.0f);
            this.mChildNodes[index][4].setVisibility(true);
        } else {
            this.mChildNodes[index][4].setVisibility(false);
        }
    }

    /**
     * Minus-sign node, built with its image once and shown only for valid negative temperatures.
     */
    private void updateMinusNode(int index) {
        if (mChildNodes[index][5] == null) {
            RectNode mMinus = RectNode.createSimpleTextureRect(getName() + "_minus" + index,
                    this.mLayoutProp.weather_minus_w, this.mLayoutProp.weather_minus_h, 0.0f, true);
            mMinus.setMaterial(h.a("TextureModularColorMaterial"));
            mMinus.setImageName(gz.a("weather/num_minus.png"));
            mMinus.setRenderQueue(1);
            mMinus.setLayer(this.mIconLayer);
            setNodeRenderState(mMinus);
            this.mSwitchNodes[index].addChild(mMinus);
            mChildNodes[index][5] = mMinus;
        }
        if (INVALID_TEMPERATURE == mTempers[index]) {
            mChildNodes[index][5].setVisibility(false);
        } else {
            mChildNodes[index][5].setVisibility(true);
            if (mTempers[index] < 0) {
                float left = (-this.mLayoutProp.weather_back_size) / 2.0f;
                float top = this.mLayoutProp.weather_back_size / 2.0f;
                // Two-digit negatives such as -15 use the minus00 offsets; one-digit ones such as
                // -3 use minus0.
                if (9 < Math.abs(mTempers[index])) {
                    this.mMinusPos = new com.mitara.smengine.b.f(left + this.mLayoutProp.weather_minus00_offsetx
                            + (this.mLayoutProp.weather_minus_w / 2.0f), top
                            - this.mLayoutProp.weather_minus00_offsety - (this.mLayoutProp.weather_minus_h / 2.0f));
                } else {
                    this.mMinusPos = new com.mitara.smengine.b.f(left + this.mLayoutProp.weather_minus0_offsetx
                            + (this.mLayoutProp.weather_minus_w / 2.0f), top
                            - this.mLayoutProp.weather_minus0_offsety - (this.mLayoutProp.weather_minus_h / 2.0f));
                }
                mChildNodes[index][5].setTranslate(this.mMinusPos.c, this.mMinusPos.d, 0.0f);
                mChildNodes[index][5].setVisibility(true);
            } else {
                mChildNodes[index][5].setVisibility(false);
            }
        }
    }

    /**
     * Clamps to MIN_TEMPERATURE..MAX_TEMPERATURE and formats the asset path before passing it
     * through gz.a; for example, 7 gives "weather/num_7.png". Both debug lines log only when dm.b
     * is set.
     */
    private String getNumberImage(int number) {
        if (dm.b) {
            dm.b("Weather number = " + number);
        }
        number = number <= MAX_TEMPERATURE ? number : MAX_TEMPERATURE;
        number = number >= MIN_TEMPERATURE ? number : MIN_TEMPERATURE;
        String image = gz.a(String.format("weather/num_%s.png", number));
        if (dm.b) {
            dm.b("Weather image name = " + image);
        }
        return image;
    }

    /**
     * Applies the render-state settings shared by every icon and digit node; a null node is
     * ignored.
     */
    private void setNodeRenderState(SceneNode node) {
        if (node == null) {
            return;
        }
        at state = node.getRenderState();
        state.j(true);
        state.k(true);
        state.h(true);
        state.a(-1.0f, -2.0f);
        state.g(true);
        state.b(1, 1, 1);
        state.a(0, 0, 0);
        state.f(false);
    }

    /**
     * Looks the mesh up by this view's name and, only if none comes back, builds it from the mask
     * image and registers it under the same name, so later lookups skip the pixel scan.
     */
    private void createStencilNode() {
        ad mesh = ct.n().d().b(getName() + "_stencil");
        if (mesh == null) {
            // Build a point mesh from every non-transparent pixel of the mask image
            Bitmap bit = x.a(gz.a("weather/weather_mask.png"));
            int width = bit.getWidth();
            int height = bit.getHeight();
            // The buffer has rowBytes × height ints, which is at least width × height for this
            // read with stride width, so the index i × width + j stays in range.
            int[] colors = new int[(bit.getRowBytes() * height)];
            bit.getPixels(colors, 0, width, 0, 0, width, height);
            ArrayList<com.mitara.smengine.b.f> points = new ArrayList<com.mitara.smengine.b.f>();
            com.mitara.smengine.b.f oriPoint = new com.mitara.smengine.b.f();
            // Scans row by row, starting from the top row, and keeps only pixels whose alpha is
            // above 0; fully transparent pixels add no point.
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    if (Color.alpha(colors[(i * width) + j]) > 0) {
                        // Row i is flipped to height - 1 - i so the bitmap's top row maps to the
                        // highest y. oriPoint is reused as the output of every a.a call, so its
                        // values are copied into a fresh point.
                        a.a(j, (height - 1) - i, width, height, oriPoint);
                        com.mitara.smengine.b.f pt = new com.mitara.smengine.b.f();
                        pt.c = oriPoint.c;
                        pt.d = oriPoint.d;
                        points.add(pt);
                    }
                }
            }
            // Packs each point as x, y, 0; for example, two points give six floats and index ends
            // at 6, which the check below compares against.
            float[] vertex = new float[(points.size() * 3)];
            int index = 0;
            for (int i2 = 0; i2 < points.size(); i2++) {
                com.mitara.smengine.b.f pt2 = points.get(i2);
                int index2 = index + 1;
                vertex[index] = pt2.c;
                index = index2 + 1;
                vertex[index2] = pt2.d;
                index2 = index + 1;
                vertex[index] = 0.0f;
                index = index2;
            }
            if (index != points.size() * 3) {
                throw new RuntimeException("create dots error");
            }
            mesh = new ad();
            mesh.a(vertex, null, null, null, false);
            ct.n().d().a(getName() + "_stencil", mesh);
        }

        // Stencil node uses a white GlobalColorMaterial on mStencilLayer, the highest of the four
        // layers.
        this.mStencilNode = new SceneNode(getName() + "_stencilNode");
        this.mStencilNode.setMesh(mesh);
        com.mitara.smengine.c.f material = h.a("GlobalColorMaterial");
        this.mStencilNode.setMaterial(material);
        this.mStencilNode.setColor(1.0f, 1.0f, 1.0f, 1.0f);

        at state = this.mStencilNode.getRenderState();
        state.j(false);
        state.k(true);
        state.g(true);
        state.b(0, 1, 1);
        state.a(2, 2, 2);

        this.mStencilNode.setRenderQueue(1);
        this.mStencilNode.getRenderState().a(true);
        this.mStencilNode.setNeedDisplay();
        this.mStencilNode.setLayer(this.mStencilLayer);
        addChild(this.mStencilNode);
    }

    private void createBoundingVolume() {
        setLocalBoundingVolume((-this.mLayoutProp.weather_back_size) / 2.0f, -this.mLayoutProp.weather_back_size,
                this.mLayoutProp.weather_back_size / 2.0f, this.mLayoutProp.weather_back_size / 2.0f);
        updateGeometricState();
    }

    /**
     * Draws group 1's state into a new bitmap the size of the background: background, weather
     * picture, unit icon, digits, minus sign, then cover on top, with the same offset choices as
     * the update methods. Every loaded source bitmap is recycled after drawing, and only the
     * composed bitmap is returned.
     */
    @Override
    public Bitmap createComposedBitmap() {
        Bitmap bg = x.a(gz.a("weather/weather_bg.png"));
        Bitmap composedBitmap = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), bg.getConfig());
        Canvas cacheCanvas = new Canvas(composedBitmap);
        Paint paint = new Paint();
        cacheCanvas.drawBitmap(bg, 0.0f, 0.0f, paint);

        Bitmap weather = x.a(gz.a(String.format("weather/%s.png", mWeatherIconNames[1])));
        // The picture is centred vertically; for example, back 100 and icon 40 put its top at 30.
        cacheCanvas.drawBitmap(weather, this.mLayoutProp.weather_icon_offset, (this.mLayoutProp.weather_back_size - this.mLayoutProp.weather_icon_size) / 2.0f, paint);

        Bitmap temperIcon = x.a(gz.a("weather/weather_temp.png"));
        // Canvas positions for the unit icon, digits and sign are truncated to int, while the
        // weather picture uses float offsets.
        int left, top = 0;
        if (99 < Math.abs(mTempers[1]) && INVALID_TEMPERATURE != mTempers[1]) {
            left = (int) this.mLayoutProp.weather_temp000_offsetx;
            top = (int) this.mLayoutProp.weather_temp000_offsety;
        } else if (9 < Math.abs(mTempers[1]) && INVALID_TEMPERATURE != mTempers[1]) {
            left = (int) this.mLayoutProp.weather_temp00_offsetx;
            top = (int) this.mLayoutProp.weather_temp00_offsety;
        } else {
            left = (int) this.mLayoutProp.weather_temp0_offsetx;
            top = (int) this.mLayoutProp.weather_temp0_offsety;
        }
        cacheCanvas.drawBitmap(temperIcon, left, top, paint);
        temperIcon.recycle();

        if (100 <= Math.abs(mTempers[1]) && INVALID_TEMPERATURE != mTempers[1]) {
            // Caps the stored value at MAX_TEMPERATURE, changing mTempers[1] itself.
            mTempers[1] = mTempers[1] > MAX_TEMPERATURE ? MAX_TEMPERATURE : mTempers[1];
            Bitmap number000 = x.a(getNumberImage(Math.abs(mTempers[1])));
            cacheCanvas.drawBitmap(number000, this.mLayoutProp.weather_number000_offsetx, this.mLayoutProp.weather_number000_offsety, paint);
            number000.recycle();
        } else {
            Bitmap number00 = null;
            // With no temperature, number00 holds the minus image and is drawn at the number00
            // offsets, because the magnitude 300 is above 9.
            if (INVALID_TEMPERATURE == mTempers[1]) {
                number00 = x.a(gz.a("weather/num_minus.png"));
            } else {
                number00 = x.a(getNumberImage(Math.abs(mTempers[1]) % 10));
            }
            if (9 < Math.abs(mTempers[1])) {
                left = (int) this.mLayoutProp.weather_number00_offsetx;
                top = (int) this.mLayoutProp.weather_number00_offsety;
            } else {
                left = (int) this.mLayoutProp.weather_number0_offsetx;
                top = (int) this.mLayoutProp.weather_number0_offsety;
            }
            cacheCanvas.drawBitmap(number00, left, top, paint);
            if (9 < Math.abs(mTempers[1])) {
                // The tens slot reuses that same minus bitmap when there is no temperature, so it
                // is recycled here only when it was loaded separately; otherwise number00.recycle
                // below frees it.
                Bitmap number10 = number00;
                if (INVALID_TEMPERATURE != mTempers[1]) {
                    number10 = x.a(getNumberImage(Math.abs(mTempers[1]) / 10));
                }
                cacheCanvas.drawBitmap(number10, (int) this.mLayoutProp.weather_number10_offsetx,
                        (int) this.mLayoutProp.weather_number10_offsety, paint);
                if (INVALID_TEMPERATURE != mTempers[1]) {
                    number10.recycle();
                }
            }
            number00.recycle();
        }

        // Minus sign only for valid negatives, using the minus00 offsets from -10 downward.
        if (mTempers[1] < 0 && INVALID_TEMPERATURE != mTempers[1]) {
            Bitmap minus = x.a(gz.a("weather/num_minus.png"));
            if (9 < Math.abs(mTempers[1])) {
                left = (int) this.mLayoutProp.weather_minus00_offsetx;
                top = (int) this.mLayoutProp.weather_minus00_offsety;
            } else {
                left = (int) this.mLayoutProp.weather_minus0_offsetx;
                top = (int) this.mLayoutProp.weather_minus0_offsety;
            }
            cacheCanvas.drawBitmap(minus, left, top, paint);
            minus.recycle();
        }

        Bitmap cover = x.a(gz.a("weather/weather_cover.png"));
        cacheCanvas.drawBitmap(cover, 0, 0, paint);
        bg.recycle();
        weather.recycle();
        cover.recycle();
        return composedBitmap;
    }

    /**
     * Restacks every part above the new base layer; create must have run, since this dereferences
     * the nodes, and slot 4 may still be null.
     */
    @Override
    public void setLayer(int layer) {
        super.setLayer(layer);
        this.mBgLayer = layer + 1;
        this.mIconLayer = this.mBgLayer + 1;
        // Cover goes two above the icon layer here; for example, base 10 gives background 11,
        // icons 12, cover 14 and stencil 15, so icons raised one layer by playAnimation stay below
        // the cover.
        this.mCoverLayer = this.mIconLayer + 2;
        this.mStencilLayer = this.mCoverLayer + 1;

        this.mBackgroundNode.setLayer(this.mBgLayer);
        this.mCoverNode.setLayer(this.mCoverLayer);
        this.mStencilNode.setLayer(this.mStencilLayer);
        for (int i = 0; i < this.mSwitchNodes.length; i++) {
            this.mSwitchNodes[i].setLayer(this.mBgLayer);
            this.mChildNodes[i][0].setLayer(this.mIconLayer);
            this.mChildNodes[i][1].setLayer(this.mIconLayer);
            this.mChildNodes[i][2].setLayer(this.mIconLayer);
            this.mChildNodes[i][3].setLayer(this.mIconLayer);
            if (this.mChildNodes[i][4] != null) {
                this.mChildNodes[i][4].setLayer(this.mIconLayer);
            }
            this.mChildNodes[i][5].setLayer(this.mIconLayer);
        }
    }

    /**
     * Builds one group of timed entries: group 0's switch node and children get
     * ANIMATION_OUT_DURATION entries at offset 0, group 1's weather picture and switch node get in
     * and back entries, and group 1's children are raised one layer.
     */
    private void playAnimation() {
        if (!this.mIsAnimating) {
            this.mIsAnimating = true;
            setVisibility(false);

            com.mitara.smengine.f group1 = new com.mitara.smengine.f();
            bu cover = new bu(this.mSwitchNodes[0]);
            cover.b(ANIMATION_OUT_DURATION);
            cover.a(14);
            cover.a(0, 0.0f, 0.0f, 0.0f, 0.0f, (this.mLayoutProp.weather_cover_size
                    - this.mLayoutProp.weather_icon_size - this.mLayoutProp.weather_cover_margin_top) / 2.0f, 0.0f);
            group1.a(0.0f, cover);
            int childrenCount = this.mSwitchNodes[0].getChildCount();
            for (int index = 0; index < childrenCount; index++) {
                SceneNode child = this.mSwitchNodes[0].getChildAt(index);
                bu moveOut = new bu(child);
                moveOut.b(ANIMATION_OUT_DURATION);
                moveOut.a(14);
                moveOut.a(3, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f);
                group1.a(0.0f, moveOut);
            }

            // weather_icon_y is half of cover plus icon size, the same downward offset create gave
            // switch node 1.
            float weather_icon_y = (this.mLayoutProp.weather_cover_size + this.mLayoutProp.weather_icon_size) / 2.0f;
            float weather_icon_x = this.mChildNodes[1][0].getLocation().i;
            // Group 1's weather picture moves from its switch node onto this view, keeping its x
            // and starting at -weather_icon_y, so its entries position it independently of switch
            // node 1. It stays attached to this view afterwards, and updateWeatherNode(1) then
            // only changes its image because slot 0 is already set.
            this.mSwitchNodes[1].removeChild(this.mChildNodes[1][0]);
            addChild(this.mChildNodes[1][0]);
            this.mChildNodes[1][0].setTranslate(weather_icon_x, -weather_icon_y, 0.0f);

            updateGeometricState();
            bu iconIn = new bu(this.mChildNodes[1][0]);
            iconIn.b(ANIMATION_IN_DURATION);
            iconIn.a(14);
            iconIn.a(0, weather_icon_x, -weather_icon_y, 0.0f, weather_icon_x,
                    this.mLayoutProp.weather_animation_back, 0.0f);
            // Starts at ANIMATION_OUT_DURATION and runs from -weather_icon_y up to
            // weather_animation_back.
            group1.a(ANIMATION_OUT_DURATION, iconIn);

            bu iconOut = new bu(this.mChildNodes[1][0]);
            iconOut.b(ANIMATION_BACK_DURATION);
            iconOut.a(14);
            iconOut.a(0, weather_icon_x, this.mLayoutProp.weather_animation_back, 0.0f, weather_icon_x, 0.0f, 0.0f);
            // 0.55 = 0.2 + 0.35, the previous entry's start plus its duration; this entry runs
            // from weather_animation_back back to 0.
            group1.a(0.55f, iconOut);

            this.mSwitchNodes[1].setTranslate(0.0f, -weather_icon_y, 0.0f);
            iconIn = new bu(this.mSwitchNodes[1]);
            iconIn.b(ANIMATION_IN_DURATION + ANIMATION_IN_TEMPERATURE_GAP);
            iconIn.a(14);
            iconIn.a(0, 0.0f, -weather_icon_y, 0.0f, 0.0f,
                    this.mLayoutProp.weather_animation_back, 0.0f);
            // Switch node 1 starts from the same low offset, and its entry begins ANIMATION_DELAY
            // later, at 0.26, lasting 0.37.
            group1.a(ANIMATION_OUT_DURATION + ANIMATION_DELAY, iconIn);
            iconOut = new bu(this.mSwitchNodes[1]);
            iconOut.b(ANIMATION_BACK_DURATION);
            iconOut.a(14);
            iconOut.a(0, 0.0f, this.mLayoutProp.weather_animation_back, 0.0f, 0.0f, 0.0f, 0.0f);
            // 0.63 = 0.26 + 0.37, so this back entry follows the previous one.
            group1.a(0.63f, iconOut);
            // Every built child of group 1, including the detached weather picture, moves one
            // layer up and gets a 0.75 entry at 0.2.
            for (SceneNode node : mChildNodes[1]) {
                if (node != null) {
                    node.setLayer(node.getLayer() + 1);
                    iconOut = new bu(node);
                    iconOut.b(0.75f);
                    iconOut.a(14);
                    iconOut.a(3, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f);
                    group1.a(ANIMATION_OUT_DURATION, iconOut);
                }
            }
            // jb is given this view and added to group1 before group1.j is called last.
            group1.a(new jb(this));
            group1.j();
        }
    }

    /**
     * Refreshes one group's six nodes from mWeatherIconNames and mTempers; each method builds its
     * node on the first call, so create must already have made that group's switch node.
     */
    final void updateWeather(int index) {
        updateWeatherNode(index);
        updateTemperIconNode(index);
        updateNumber00Node(index);
        updateNumber10Node(index);
        updateNumber000Node(index);
        updateMinusNode(index);
    }

    public void changeWeather() {
        playAnimation();
        updatePageCell();
    }

    /**
     * Day and night name maps keyed by weather index; only indices 0, 1, 3, 4, 5 and 13 have a
     * night variant, and that is what hasNightIcon checks.
     */
    private void initMappingList() {
        // night index map
        mNightIconMap = new HashMap();
        mNightIconMap.put(0, "sunny_night");
        mNightIconMap.put(1, "cloudy_night");
        mNightIconMap.put(3, "shower_night");
        mNightIconMap.put(4, "thundershower_night");
        mNightIconMap.put(5, "thundershowerhail_night");
        mNightIconMap.put(13, "snow_night");
        // index map
        mIconMap = new HashMap();
        mIconMap.put(0, "sunny");
        mIconMap.put(1, "cloudy");
        mIconMap.put(2, "overcast");
        mIconMap.put(3, "shower");
        mIconMap.put(4, "thundershower");
        mIconMap.put(5, "thundershowerhail");
        mIconMap.put(6, "icerain");
        mIconMap.put(7, "lightrain");
        mIconMap.put(8, "moderaterain");
        mIconMap.put(9, "heavyrain");
        mIconMap.put(10, "storm");
        mIconMap.put(13, "snow");
        mIconMap.put(14, "lightsnow");
        mIconMap.put(15, "moderatesnow");
        mIconMap.put(16, "heavysnow");
        mIconMap.put(18, "foggy");
        mIconMap.put(20, "sandstorm");
        mIconMap.put(53, "haze");
        mIconMap.put(99, WEATHER_NAME_UNKNOWN);
    }

    /**
     * Starts a fresh jc thread, first interrupting any previous one, so mUpdateThread refers only
     * to the latest thread; it does nothing while dv.c() returns null.
     */
    public void getWeatherData() {
        if (dv.c() == null) {
            return;
        }

        if (mUpdateThread != null) {
            mUpdateThread.interrupt();
            mUpdateThread = null;
        }
        mUpdateThread = new jc(this);
        mUpdateThread.start();
    }

    /**
     * Parses a weather code and folds its variants onto one index; for example, "22" gives 9 and
     * "57" gives 18. It returns -1 for empty or non-numeric input, and the parsed value unchanged
     * when mIconMap is not built yet.
     */
    final int getWeatherIndex(String weatherCode) {
        int index = -1;
        if (TextUtils.isEmpty(weatherCode)) {
            return index;
        }
        try {
            index = Integer.valueOf(weatherCode);
        } catch (NumberFormatException e) {
            if (dm.b) {
                dm.b("WeatherView: Weather code is error, weather code:" + weatherCode);
            }
            return index;
        }
        if (mIconMap == null) {
            return index;
        }
        // Fold weather codes without an own icon into the closest one
        switch (index) {
            // Codes not listed, such as 0, 7 or 99, pass through unchanged.
            case SLEET_INDEX /* 6 */:
            case ICE_RAIN_INDEX /* 19 */:
                index = SLEET_INDEX;
                break;
            case MODERATE_RAIN_INDEX /* 8 */:
            case LIGHT_TO_MODERATE_RAIN_INDEX /* 21 */:
                index = MODERATE_RAIN_INDEX;
                break;
            case HEAVY_RAIN_INDEX /* 9 */:
            case MODERATE_TO_HEAVY_RAIN_INDEX /* 22 */:
                index = HEAVY_RAIN_INDEX;
                break;
            case STORM_INDEX /* 10 */:
            case HEAVY_STORM_INDEX /* 11 */:
            case SEVERE_STORM_INDEX /* 12 */:
            case HEAVY_RAIN_TO_STORM_INDEX /* 23 */:
            case STORM_TO_HEAVY_STORM_INDEX /* 24 */:
            case HEAVY_TO_SEVERE_STORM_INDEX /* 25 */:
                index = STORM_INDEX;
                break;
            case MODERATE_SNOW_INDEX /* 15 */:
            case LIGHT_TO_MODERATE_SNOW_INDEX /* 26 */:
                index = MODERATE_SNOW_INDEX;
                break;
            case HEAVY_SNOW_INDEX /* 16 */:
            case SNOW_STORM_INDEX /* 17 */:
            case MODERATER_TO_HEAVY_SNOW_INDEX /* 27 */:
            case HEAVY_SNOW_TO_SNOW_STORM_INDEX /* 28 */:
                index = HEAVY_SNOW_INDEX;
                break;
            case DUSTSRORM_INDEX /* 20 */:
            case SAND_STORM_INDEX /* 31 */:
                index = DUSTSRORM_INDEX;
                break;
            case DUST_INDEX /* 29 */:
            case SAND_INDEX /* 30 */:
            case MODERATE_HAZE_INDEX /* 54 */:
            case SEVERE_HAZE_INDEX /* 55 */:
            case HAZARDOUS_HAZE_INDEX /* 56 */:
                index = HAZE_INDEX;
                break;
            case DENSE_FOG_INDEX /* 32 */:
            case HEAVY_DENSE_FOG_INDEX /* 49 */:
            case HEAVY_FOG_INDEX /* 57 */:
            case EXTRA_HEAVY_DENSE_FOG_INDEX /* 58 */:
                index = FOG_INDEX;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Returns a day or night icon name. For an index with a night variant it needs a "HH:mm|HH:mm"
     * sun string, and without one the result stays WEATHER_NAME_UNKNOWN; indices without a night
     * variant read mIconMap directly.
     */
    final String getWeatherIconNameByIndex(int index, String sunTime) {
        String weatherName = WEATHER_NAME_UNKNOWN;
        if (index >= 0) {
            if (hasNightIcon(index)) {
                if (!TextUtils.isEmpty(sunTime)) {
                    String[] times = sunTime.split("\\|");
                    if (times != null && times.length != 0) {
                        long sunRise = getTime(times[0]);
                        long sunSet = getTime(times[1]);
                        long curTime = getCurrentTime();
                        // Night covers up to and including sunrise and everything after sunset:
                        // with "06:10|18:40", sunrise is 22,200,000 ms and sunset 67,200,000 ms,
                        // so 20:00 (72,000,000 ms) picks the night name and 12:00 picks the day
                        // name.
                        weatherName = (curTime <= sunRise || curTime > sunSet) ? (String) mNightIconMap.get(index)
                                : (String) mIconMap.get(index);
                    }
                }
            } else {
                weatherName = (String) mIconMap.get(index);
            }
        }

        return weatherName;
    }

    /**
     * True when the night map exists and has an entry for index; -1 is rejected explicitly.
     */
    private boolean hasNightIcon(int index) {
        return mNightIconMap != null && index != -1 && (String) mNightIconMap.get(index) != null;
    }

    /**
     * Converts "HH:mm" to milliseconds since midnight; for example, "18:40" gives 18 × 3,600,000 +
     * 40 × 60,000 = 67,200,000. Seconds are not read.
     */
    private long getTime(String temp) {
        String[] times = temp.split(":");
        if (times == null || times.length <= 0) {
            return -1;
        }
        return Integer.valueOf(times[0]).intValue() * 3600000L
                + Integer.valueOf(times[1]).intValue() * 60000L;
    }

    /**
     * Milliseconds since local midnight from the default calendar, on the same scale as getTime;
     * for example, 20:00:00.000 gives 72,000,000.
     */
    private long getCurrentTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        int milliSecond = calendar.get(Calendar.MILLISECOND);
        return milliSecond + (second * 1000 + (hour * 3600000L + minute * 60000L));
    }

    /**
     * Schedules the next day/night flip for an index with a night variant, or cancels the pending
     * one otherwise.
     */
    final void sunTimeCheck(int index, String suntTime) {
        if (TextUtils.isEmpty(suntTime)) {
            return;
        }
        long timeInteval;
        boolean isDay = true;
        String[] times = suntTime.split("\\|");
        if (times == null || times.length == 0) {
            return;
        }
        if (hasNightIcon(index)) {
            long sunRise = getTime(times[0]);
            long sunSet = getTime(times[1]);
            long curTime = getCurrentTime();
            // Daytime waits until sunset. After sunset it waits through midnight to the next
            // sunrise; for example, at 72,000,000 with sunrise 22,200,000 the delay is 86,400,000
            // - 72,000,000 + 22,200,000 = 36,600,000 ms. Before sunrise it waits until sunrise.
            if (curTime > sunRise && curTime <= sunSet) {
                timeInteval = sunSet - curTime;
            } else if (curTime > sunSet) {
                isDay = false;
                timeInteval = (86400000 - curTime) + sunRise;
            } else {
                isDay = false;
                timeInteval = sunRise - curTime;
            }
            // isDay records the phase at scheduling time and is handed to jh.
            postDelayRunnable(timeInteval, index, isDay);
        } else if (mRunnable != null) {
            dv.c().d().m().removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    /**
     * Keeps at most one pending runnable: any earlier one is removed with removeCallbacks before
     * the new jh is posted after delayTime ms.
     */
    private void postDelayRunnable(long delayTime, int index, boolean isDay) {
        if (mRunnable != null) {
            dv.c().d().m().removeCallbacks(mRunnable);
        }
        mRunnable = new jh(this, isDay, index);
        dv.c().d().m().postDelayed(mRunnable, delayTime);
    }

    @Override
    public String getPackageName() {
        return PACKAGE_NAME;
    }

    /**
     * While the icon is resumed, compares group 0's icon with the current time; if the day/night
     * phase has changed, it writes the other variant into group 1's name and runs jj or jk with
     * 100 and 0.0. It then reschedules through sunTimeCheck.
     */
    public void onTimeChange() {
        if (mIconStatus == a_2.RESUME && !TextUtils.isEmpty(mSunRiseAndSetTime)) {
            String[] times = mSunRiseAndSetTime.split("\\|");
            if (times != null && times.length != 0) {
                long sunRise = getTime(times[0]);
                long sunSet = getTime(times[1]);
                long curTime = getCurrentTime();
                // A name found in the day map means group 0 shows a day icon; otherwise the name
                // is looked up as a night name, and -1 from both lookups means neither branch
                // acts.
                int oldIndex = getIconIndexByValue(mWeatherIconNames[0]);
                if (oldIndex >= 0) {
                    // Night here runs from sunset inclusive to before sunrise; for example, at
                    // exactly 18:40 with "06:10|18:40" the night name is chosen.
                    if (hasNightIcon(oldIndex) && (curTime >= sunSet || curTime < sunRise)) {
                        mWeatherIconNames[1] = (String) mNightIconMap.get(oldIndex);
                        new jj(this, 100).a(0.0f);
                    }
                } else {
                    oldIndex = getNightIconIndex(mWeatherIconNames[0]);
                    if (hasNightIcon(oldIndex) && curTime >= sunRise && curTime < sunSet) {
                        mWeatherIconNames[1] = (String) mIconMap.get(oldIndex);
                        new jk(this, 100).a(0.0f);
                    }
                }
                // Passes whichever index was found, so an icon without a night variant cancels any
                // pending flip.
                sunTimeCheck(oldIndex, mSunRiseAndSetTime);
            }
        }
    }

    /**
     * Reverse lookup of a night name, returning -1 when absent; the night names are distinct, so
     * HashMap iteration order does not change the result.
     */
    private int getNightIconIndex(String weatherName) {
        if (mNightIconMap != null) {
            for (Object key : mNightIconMap.keySet()) {
                Integer index = (Integer) key;
                if (((String) mNightIconMap.get(index)).equals(weatherName)) {
                    return index.intValue();
                }
            }
        }
        return -1;
    }

    /**
     * Reverse lookup in the day map; for example, "haze" gives 53. It returns -1 when the name is
     * absent or the map is not built.
     */
    private int getIconIndexByValue(String weatherName) {
        if (mIconMap == null) {
            return -1;
        }
        for (Object key : mIconMap.keySet()) {
            Integer index = (Integer) key;
            if (((String) mIconMap.get(index)).equals(weatherName)) {
                return index.intValue();
            }
        }
        return -1;
    }

    /**
     * Reads the system "temperature_unit" integer, defaulting to 1 (TEMPERATURE_CELSIUS) when the
     * key is absent, and returns Celsius when no content resolver is available.
     */
    final int getTemperatureType() {
        int type = TEMPERATURE_CELSIUS;
        ContentResolver cr = dv.c().p().getContentResolver();
        if (cr != null) {
            return Settings.System.getInt(cr, "temperature_unit", 1);
        }
        if (dm.b) {
            dm.b("WeatherIcon: Get content resolver fail.");
        }
        return type;
    }

    /**
     * Refetches on every resume; getWeatherData interrupts any thread still running.
     */
    @Override
    public void onResume() {
        super.onResume();
        getWeatherData();
    }

    /**
     * Beyond the parent's clearing, removes the pending day/night runnable and interrupts and
     * drops the update thread.
     */
    @Override
    public void clear(boolean needUpdatePage) {
        super.clear(needUpdatePage);
        if (this.mRunnable != null) {
            dv.c().d().m().removeCallbacks(this.mRunnable);
        }
        if (this.mUpdateThread != null) {
            this.mUpdateThread.interrupt();
            this.mUpdateThread = null;
        }
    }

    /**
     * Runs clear(true) when the object is finalized, cancelling the posted runnable and the update
     * thread.
     */
    @Override
    public void finalize() {
        clear(true);
    }
}
