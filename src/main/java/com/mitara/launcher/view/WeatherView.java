/*
 * Draws a weather tile in the launcher's scene graph and animates it whenever the weather changes.
 * The tile is a background quad, a cover quad, a stencil mask, and two groups of child quads,
 * indexed OLD and NEW, that hold a weather icon, a temperature icon, digit images and a minus
 * sign. handleWeatherData turns intent extras into a folded icon code, a day or night icon name
 * and clamped temperatures, then stages any change into the NEW slot. updateWeather rebuilds the
 * NEW quads, playAnimation runs the switch, and onAnimComplete swaps the two groups so OLD holds
 * what is now shown. A handler runnable armed by sunTimeCheck flips the icon at the next sunrise
 * or sunset, and createComposedBitmap paints the NEW state into a flat bitmap using the same
 * layout values.
 */
package com.mitara.launcher.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;

import com.mitara.home.Launcher;
import com.mitara.launcher.LOG;
import com.mitara.launcher.ResourceValue;
import com.mitara.launcher.actions.CallExpandService;
import com.mitara.launcher.actions.WeatherDataChanged;
import com.mitara.launcher.data.Constants;
import com.mitara.launcher.data.LauncherSettings;
import com.mitara.launcher.data.LayoutProperty;
import com.mitara.launcher.data.SystemPreInstallApps;
import com.mitara.launcher.data.Utils;
import com.mitara.smengine.Animation;
import com.mitara.smengine.AnimationTimeLine;
import com.mitara.smengine.Event;
import com.mitara.smengine.Image;
import com.mitara.smengine.Mesh;
import com.mitara.smengine.RectNode;
import com.mitara.smengine.RenderState;
import com.mitara.smengine.SceneNode;
import com.mitara.smengine.SceneNodeTweenAnimation;
import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector2f;
import com.mitara.smengine.mymaterial.Material;
import com.mitara.smengine.mymaterial.MaterialDef;
import com.mitara.smengine.util.GeomUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Set;

/**
 * create() must run before setLayer, setRenderQueue or setPostLayer, because those methods
 * dereference the background, cover, stencil, group and child nodes that create() builds.
 */
public class WeatherView extends ActiveIconView {
    private static final LOG log = LOG.getInstance(WeatherView.class);
    public static final String TAG = "WeatherView";

    public static final String PACKAGE_NAME = SystemPreInstallApps.WEATHER.pkg;
    public static final String TEMPERATURE_COLUMN_NAME = "temp";
    public static final String FAHRENHEIT_TEMPERATURE_COLUMN_NAME = "fahrenheitTemp";
    public static final String ICON_COLUMN_NAME = "weatherCode";
    public static final String SUN_TIME_COLUMN_NAME = "_1sunRiseAndSet";
    public static final String LAST_SYNC_TIME = "lastSyncTime";
    /**
     * Shared by every instance and holds the last intent passed to handleWeatherData; when it is
     * still null, the constructor falls back to the cached copy from Utils.
     */
    public static volatile Intent WEATHER_DATA = null;

    private RectNode mBackgroundNode;
    private RectNode mCoverNode;
    /**
     * Indexes into mSwitchNodes, mChildNodes, mWeatherIconNames and mTempers: OLD is the group on
     * screen, and NEW is staged and then animated in.
     */
    private static final int NEW = 1;
    private static final int OLD = 0;
    /**
     * Slot positions within each row of mChildNodes; ITEMS_COUNT must stay one more than the
     * highest slot index (MINUS, 5).
     */
    private static final int WEATHER = 0;
    private static final int TEMPER_ICON = 1;
    private static final int MINUS = 5;
    private static final int NUMBER_00 = 2;
    private static final int NUMBER_10 = 3;
    private static final int NUMBER_000 = 4;
    private static final int COUNT = 1;
    private static final int ITEMS_COUNT = 6;
    private static final int GROUP_COUNT = 2;
    /**
     * Raw weather codes that getWeatherIndex folds onto a smaller set of codes, the ones that have
     * entries in mIconMap.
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
    private static final int HEAVY_DENSE_FOG_INDEX = 49;
    private static final int HAZE_INDEX = 53;
    private static final int MODERATE_HAZE_INDEX = 54;
    private static final int SEVERE_HAZE_INDEX = 55;
    private static final int HAZARDOUS_HAZE_INDEX = 56;
    private static final int HEAVY_FOG_INDEX = 57;
    private static final int EXTRA_HEAVY_DENSE_FOG_INDEX = 58;
    /**
     * Returned by getWeatherIndex for an empty or non-numeric code; handleWeatherData ignores data
     * carrying it.
     */
    private static final int INVALID_ICON_INDEX = -1;

    /**
     * Recomputed by the update methods on each call. onAnimComplete relies on mWeatherPos to put
     * the weather icon back into its group after the switch.
     */
    private Vector2f mWeatherPos;
    private Vector2f mTemperIconPos;
    private Vector2f mNumber00Pos;
    private Vector2f mNumber10Pos;
    private Vector2f mMinusPos;

    /**
     * Offsets and durations for AnimationTimeLine. Only ANIMATION_TIMEOUT is converted, times
     * 1000, into the handler delay used by setTimeout.
     */
    private static final float ANIMATION_IN_TEMPERATURE_GAP = 0.02f;
    private static final float ANIMATION_DELAY = 0.06f;
    private static final float ANIMATION_OUT_DURATION = 0.2f;
    private static final float ANIMATION_IN_DURATION = 0.35f;
    private static final float ANIMATION_BACK_DURATION = 0.4f;
    private static final float ANIMATION_TRANSIT_ALPHA_DURATION = 0.36f;
    private static final float ANIMATION_TIMEOUT = 2.0f;

    /**
     * Sentinel for 'no temperature'. It lies below both clamp minimums, yet getValidTemp passes it
     * through unchanged, and the digit nodes draw it as minus signs.
     */
    private static final int INVALID_TEMPERATURE = -300;
    /**
     * Clamp limits applied by getValidTemp. updateNumber000Node and getNumberImage clamp again to
     * the Celsius range, because only num_ images from -99 to 120 are ever requested.
     */
    private static final int MAX_TEMPERATURE_FAHRENHEIT = 248;
    private static final int MIN_TEMPERATURE_FAHRENHEIT = -210;
    private static final int MAX_TEMPERATURE = 120;
    private static final int MIN_TEMPERATURE = -99;
    /**
     * Compared with the "temperature_unit" setting; any other stored value selects Fahrenheit.
     */
    private static final int TEMPERATURE_CELSIUS = 1;

    private static final int DEFAULT_TEMPERATURE = 25;
    private static final String WEATHER_NAME_DEFAULT = "cloudy";
    private static final String WEATHER_CODE_DEFAULT = "1";
    private static final String WEATHER_NAME_UNKNOWN = "unknown";
    /**
     * The most recent clamped readings in both units, kept so onTemperatureTypeChange can switch
     * units without waiting for new weather data.
     */
    private int mLastCelsiusTemperature = INVALID_TEMPERATURE;
    private int mLastFahrenheitTemperature = INVALID_TEMPERATURE;

    /**
     * Four consecutive layers above the cell's active-icon base: background, icons, cover, then
     * stencil. setLayer recomputes them with a one-layer gap between icons and cover.
     */
    private int mBgLayer;
    private int mIconLayer;
    private int mCoverLayer;
    private int mStencilLayer;
    /**
     * One parent node per group, so moving or fading a group moves every child in it.
     */
    private SceneNode[] mSwitchNodes = new SceneNode[GROUP_COUNT];
    /**
     * Row OLD or NEW, column one of the slot constants. A slot stays null until its update method
     * first creates it, and NUMBER_000 stays null while the temperature is invalid.
     */
    private SceneNode[][] mChildNodes = new SceneNode[GROUP_COUNT][ITEMS_COUNT];
    private String[] mWeatherIconNames = new String[GROUP_COUNT];
    private int[] mTempers = new int[GROUP_COUNT];
    private SceneNode mStencilNode;
    /**
     * Makes playAnimation a no-op while a switch is running; only onAnimComplete clears it.
     */
    private boolean mIsAnimating = false;
    private int mTemperatureType = TEMPERATURE_CELSIUS;
    /**
     * The first usable data fills both slots directly and refreshes the page cell without any
     * switch animation.
     */
    private boolean mIsFirstInit = true;
    /**
     * Night variants exist only for the codes keyed here. hasNightIcon uses membership in this map
     * to decide whether day/night timing applies.
     */
    private HashMap<Integer, String> mNightIconMap;
    private HashMap<Integer, String> mIconMap;
    private LayoutProperty mLayoutProp;
    private String mSunRiseAndSetTime;
    /**
     * The running timeline, or null. setTimeout captures it so the fallback completion fires only
     * for the same run.
     */
    private AnimationTimeLine mTimeline;
    private Thread mUpdateThread;
    /**
     * The pending sunrise/sunset callback on the MainView activity handler; sunTimeCheck,
     * postDelayRunnable and clear cancel it through that same handler.
     */
    private Runnable mRunnable;

    public WeatherView(String name, Cell boundingCell) {
        super(name, boundingCell);
        // Layers are derived from the cell layer for this cell's lay status, so tiles in different
        // cell layers stack independently.
        LayerManager.CellLayer layer = LayerManager.getInstance().getCellLayer(
                boundingCell.getLayStatus());
        mBgLayer = layer.ACTIVE_ICON_BASE_LAYER + 1;
        mIconLayer = mBgLayer + 1;
        mCoverLayer = mIconLayer + 1;
        mStencilLayer = mCoverLayer + 1;
        mLayoutProp = Constants.mode(Constants.SINGLE_PAGE_MODE);

        // Stays hidden until a switch timeline's onStart listener shows it; onAnimComplete hides
        // it again.
        setVisibility(false);

        for (int i = 0; i < mWeatherIconNames.length; i++) {
            mWeatherIconNames[i] = WEATHER_NAME_DEFAULT;
            mTempers[i] = INVALID_TEMPERATURE;
        }
        initMappingList();
        if (WEATHER_DATA == null) {
            WEATHER_DATA = Utils.getWeatherDataFromCache(Launcher.getInstance());
        }
        // Runs before create(), so it only stages icon names, temperatures and events; the scene
        // nodes do not exist yet.
        handleWeatherData(WEATHER_DATA);
    }

    /**
     * Order matters: the bounding volume and stencil come first, then background and cover. Each
     * group is then built and filled by updateWeather, which needs its switch node to exist.
     */
    public void create() {
        createBoundingVolume();
        createStencilNode();
        createBackgroundNode();
        createCoverNode();

        for (int i = 0; i < mSwitchNodes.length; i++) {
            createSwitchNodes(i);
            updateWeather(i);
        }
        if (2 == Constants.sPageStyle) {
            this.setScale(Constants.icon_scale, Constants.icon_scale, 1);
        }
        // Parks the NEW group (cover+icon)/2 below centre, where the switch animation starts it.
        // With cover 100 and icon 60, that is y = -80.
        mSwitchNodes[NEW].setTranslate(0, -(mLayoutProp.weather_cover_size + mLayoutProp.weather_icon_size) / 2, 0);
    }

    /**
     * A background quad of weather_back_size squared, drawn with blending on the background layer,
     * below the icon and cover layers.
     */
    private void createBackgroundNode() {
        mBackgroundNode = RectNode.createSimpleTextureRect(getName() + "_back", mLayoutProp.weather_back_size, mLayoutProp.weather_back_size, 0, true);
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        mBackgroundNode.setMaterial(m);
        mBackgroundNode.setImageName(ResourceValue.path("weather/weather_bg.png"));
        mBackgroundNode.setIsEnableBlend(true);
        mBackgroundNode.setRenderQueue(1);
        mBackgroundNode.setLayer(mBgLayer);
        // The polygon offset (-1, -2) keeps the coplanar quads from z-fighting under the depth
        // test.
        mBackgroundNode.getRenderState().setIsPolygonOffset(true);
        mBackgroundNode.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
        mBackgroundNode.getRenderState().setIsEnableBlend(true);
        mBackgroundNode.getRenderState().setBlendMode(2);
        mBackgroundNode.setIsEnableDepthTest(true);
        addChild(mBackgroundNode);
    }

    /**
     * The cover quad sits on mCoverLayer, above every icon and digit quad, so it is drawn over
     * them.
     */
    private void createCoverNode() {
        mCoverNode = RectNode.createSimpleTextureRect(getName() + "_cover", mLayoutProp.weather_cover_size, mLayoutProp.weather_cover_size, 0, true);
        Material m = MaterialDef.createMaterial("TextureModularColorMaterial");
        mCoverNode.setMaterial(m);
        mCoverNode.setImageName(ResourceValue.path("weather/weather_cover.png"));
        mCoverNode.setRenderQueue(1);
        mCoverNode.setLayer(mCoverLayer);
        mCoverNode.getRenderState().setIsEnableBlend(true);
        mCoverNode.getRenderState().setBlendMode(2);
        mCoverNode.getRenderState().setIsPolygonOffset(true);
        mCoverNode.getRenderState().setPolygonOffsetFactorUnits(-1, -2);
        mCoverNode.setIsEnableDepthTest(true);
        addChild(mCoverNode);
    }

    /**
     * Each group parent starts at the background layer; its children are set to the icon layer
     * individually.
     */
    private void createSwitchNodes(int index) {
        mSwitchNodes[index] = new SceneNode(getName() + "_node" + index);
        addChild(mSwitchNodes[index]);
        mSwitchNodes[index].setLayer(mBgLayer);
    }

    /**
     * Lazily creates the weather icon quad, then re-points its texture at weather/<name>.png on
     * every call. x is measured from the tile's centre: with back_size 200, offset 20 and icon 60,
     * x = -100 + 20 + 30 = -50, and y is 0.
     */
    private void updateWeatherNode(int index) {
        if (mChildNodes[index][WEATHER] == null) {
            RectNode weather = RectNode.createSimpleTextureRect(getName()
                    + "_weather" + index, mLayoutProp.weather_icon_size, mLayoutProp.weather_icon_size, 0, true);
            Material m = MaterialDef
                    .createMaterial("TextureModularColorMaterial");
            weather.setMaterial(m);
            weather.setRenderQueue(1);
            weather.setLayer(mIconLayer);
            setNodeRenderState(weather);
            mSwitchNodes[index].addChild(weather);
            float left = -mLayoutProp.weather_back_size / 2;
            mWeatherPos = new Vector2f(left + mLayoutProp.weather_icon_offset + mLayoutProp.weather_icon_size / 2, 0);
            weather.setTranslate(mWeatherPos.x, mWeatherPos.y, 0);
            mChildNodes[index][WEATHER] = weather;
        }
        mChildNodes[index][WEATHER].setImageName(ResourceValue.path(String.format("weather/%s.png",
                mWeatherIconNames[index])));
    }

    /**
     * Places the temperature icon according to how many digits the value has, so it follows the
     * number. For example, 5 uses the one-digit offsets, -12 the two-digit ones and 105 the
     * three-digit ones.
     */
    private void updateTemperIconNode(int index) {
        if (mChildNodes[index][TEMPER_ICON] == null) {
            RectNode temperIcon = RectNode.createSimpleTextureRect(getName()
                    + "_temperIcon" + index, mLayoutProp.weather_temp_icon_w, mLayoutProp.weather_temp_icon_h, 0, true);
            Material m = MaterialDef
                    .createMaterial("TextureModularColorMaterial");
            temperIcon.setMaterial(m);
            temperIcon.setRenderQueue(1);
            temperIcon.setLayer(mIconLayer);
            setNodeRenderState(temperIcon);
            mSwitchNodes[index].addChild(temperIcon);
            mChildNodes[index][TEMPER_ICON] = temperIcon;
        }
        mChildNodes[index][TEMPER_ICON].setImageName(ResourceValue
                .path("weather/weather_temp.png"));
        // Scene y grows upward from the centre, so top is +half and the layout offsets are
        // subtracted from it.
        float left = -mLayoutProp.weather_back_size / 2;
        float top = mLayoutProp.weather_back_size / 2;
        // The sentinel test is needed because |-300| is 300, which would otherwise select the
        // three-digit layout.
        if (99 < Math.abs(mTempers[index]) && INVALID_TEMPERATURE != mTempers[index]) {
            mTemperIconPos = new Vector2f(left + mLayoutProp.weather_temp000_offsetx + mLayoutProp.weather_temp_icon_w / 2, top
                    - mLayoutProp.weather_temp000_offsety - mLayoutProp.weather_temp_icon_h / 2);
        } else if (9 < Math.abs(mTempers[index]) && INVALID_TEMPERATURE != mTempers[index]) {
            mTemperIconPos = new Vector2f(left + mLayoutProp.weather_temp00_offsetx + mLayoutProp.weather_temp_icon_w / 2, top
                    - mLayoutProp.weather_temp00_offsety - mLayoutProp.weather_temp_icon_h / 2);
        } else {
            mTemperIconPos = new Vector2f(left + mLayoutProp.weather_temp0_offsetx + mLayoutProp.weather_temp_icon_w / 2, top
                    - mLayoutProp.weather_temp0_offsety - mLayoutProp.weather_temp_icon_h / 2);
        }
        mChildNodes[index][TEMPER_ICON].setTranslate(mTemperIconPos.x, mTemperIconPos.y, 0);
    }

    /**
     * Shows the ones digit: for 23 it loads num_3 via 23 % 10. It is hidden for three-digit
     * values, which updateNumber000Node draws as one image, and it shows a minus sign when the
     * value is invalid.
     */
    private void updateNumber00Node(int index) {
        if (mChildNodes[index][NUMBER_00] == null) {
            RectNode number00 = RectNode.createSimpleTextureRect(getName()
                    + "_number00" + index, mLayoutProp.weather_number_w, mLayoutProp.weather_number_h, 0, true);
            Material m = MaterialDef
                    .createMaterial("TextureModularColorMaterial");
            number00.setMaterial(m);
            number00.setRenderQueue(1);
            number00.setLayer(mIconLayer);
            setNodeRenderState(number00);
            mSwitchNodes[index].addChild(number00);
            mChildNodes[index][NUMBER_00] = number00;
        }
        // The width starts as the digit width and switches to the minus width for the sentinel, so
        // the quad is centred for whichever image it holds.
        float wid = mLayoutProp.weather_number_w;
        // Values are clamped to at most 120 and at least -99 in Celsius, so in practice this is
        // true only for 100..120.
        if (100 <= Math.abs(mTempers[index]) && INVALID_TEMPERATURE != mTempers[index]) {
            mChildNodes[index][NUMBER_00].setVisibility(false);
        } else {
            mChildNodes[index][NUMBER_00].setVisibility(true);
            // The same quad alternates between minus and digit images of different sizes, so the
            // scale is reset on each branch.
            if (INVALID_TEMPERATURE == mTempers[index]) {
                wid = mLayoutProp.weather_minus_w;
                mChildNodes[index][NUMBER_00].setImageName(ResourceValue.path("weather/num_minus.png"));
                mChildNodes[index][NUMBER_00].setScale(mLayoutProp.weather_minus_w / 2,
                        mLayoutProp.weather_minus_h / 2, 1.0f);
            } else {
                mChildNodes[index][NUMBER_00].setImageName(getNumberImage(Math.abs(mTempers[index])%10));
                mChildNodes[index][NUMBER_00].setScale(mLayoutProp.weather_number_w / 2,
                        mLayoutProp.weather_number_h / 2, 1.0f);
            }
            float left = -mLayoutProp.weather_back_size / 2;
            float top = mLayoutProp.weather_back_size / 2;
            // The sentinel also takes the two-digit position here, since |-300| > 9.
            if (9 < Math.abs(mTempers[index])) {
                mNumber00Pos = new Vector2f(
                        left + mLayoutProp.weather_number00_offsetx + wid / 2, top
                        - mLayoutProp.weather_number00_offsety - mLayoutProp.weather_number_h / 2);
            } else {
                mNumber00Pos = new Vector2f(
                        left + mLayoutProp.weather_number0_offsetx + mLayoutProp.weather_number_w / 2, top
                        - mLayoutProp.weather_number0_offsety - mLayoutProp.weather_number_h / 2);
            }
            mChildNodes[index][NUMBER_00].setTranslate(mNumber00Pos.x, mNumber00Pos.y, 0);
        }
    }

    /**
     * Shows the tens digit only when |value| >= 10: for 23 it loads num_2 via 23 / 10, and for -7
     * it is hidden. The sentinel also reaches this branch, so an invalid reading shows two minus
     * signs.
     */
    private void updateNumber10Node(int index) {
        if (mChildNodes[index][NUMBER_10] == null) {
            RectNode number10 = RectNode.createSimpleTextureRect(getName()
                    + "_number10" + index, mLayoutProp.weather_number_w, mLayoutProp.weather_number_h, 0, true);
            Material m = MaterialDef
                    .createMaterial("TextureModularColorMaterial");
            number10.setMaterial(m);
            number10.setRenderQueue(1);
            number10.setLayer(mIconLayer);
            setNodeRenderState(number10);
            mSwitchNodes[index].addChild(number10);
            mChildNodes[index][NUMBER_10] = number10;
        }
        if (100 <= Math.abs(mTempers[index]) && INVALID_TEMPERATURE != mTempers[index]) {
            mChildNodes[index][NUMBER_10].setVisibility(false);
        } else {
            mChildNodes[index][NUMBER_10].setVisibility(true);
            if (10 <= Math.abs(mTempers[index])) {
                float wid = mLayoutProp.weather_number_w;
                // For the sentinel the tens slot shows a minus sign and uses the minus width, so
                // the invalid display reads as two dashes.
                if (INVALID_TEMPERATURE == mTempers[index]) {
                    wid = mLayoutProp.weather_minus_w;
                    mChildNodes[index][NUMBER_10].setImageName(ResourceValue.path("weather/num_minus.png"));
                    mChildNodes[index][NUMBER_10].setScale(mLayoutProp.weather_minus_w / 2,
                            mLayoutProp.weather_minus_h / 2, 1.0f);
                } else {
                    int num10 = Math.abs(mTempers[index])/10;
                    mChildNodes[index][NUMBER_10].setImageName(getNumberImage(num10));
                    mChildNodes[index][NUMBER_10].setScale(mLayoutProp.weather_number_w / 2,
                            mLayoutProp.weather_number_h / 2, 1.0f);
                }
                float left = -mLayoutProp.weather_back_size / 2;
                float top = mLayoutProp.weather_back_size / 2;
                mNumber10Pos = new Vector2f(left + mLayoutProp.weather_number10_offsetx + wid / 2, top
                        - mLayoutProp.weather_number10_offsety - mLayoutProp.weather_number_h / 2);

                mChildNodes[index][NUMBER_10].setTranslate(mNumber10Pos.x, mNumber10Pos.y, 0);
                mChildNodes[index][NUMBER_10].setVisibility(true);
            } else {
                mChildNodes[index][NUMBER_10].setVisibility(false);
            }
        }
    }

    /**
     * Three-digit values use a single image for the whole number (num_100 and up). The node is not
     * created while the temperature is invalid, which is why the later loops null-check this slot.
     */
    private void updateNumber000Node(int index) {
        Vector2f mNumber000Pos;
        // For the sentinel, the node is only hidden. Both the clamp and any creation are skipped,
        // so the sentinel is never clamped.
        if (INVALID_TEMPERATURE == mTempers[index]) {
            if (mChildNodes[index][NUMBER_000] != null) {
                mChildNodes[index][NUMBER_000].setVisibility(false);
            }
        } else {
            if (mChildNodes[index][NUMBER_000] != null) {
                mChildNodes[index][NUMBER_000].setVisibility(true);
            }
            // Clamps mTempers in place. This runs after the other update methods in updateWeather
            // have already read the value.
            if (mTempers[index] < MIN_TEMPERATURE) {
                mTempers[index] = MIN_TEMPERATURE;
            } else if (mTempers[index] > MAX_TEMPERATURE) {
                mTempers[index] = MAX_TEMPERATURE;
            }
            if (mChildNodes[index][NUMBER_000] == null) {
                RectNode number000 = RectNode.createSimpleTextureRect(getName()
                        + "_number000" + index, mLayoutProp.weather_number000_w, mLayoutProp.weather_number_h, 0,
                        true);
                Material m = MaterialDef
                        .createMaterial("TextureModularColorMaterial");
                number000.setMaterial(m);
                number000.setRenderQueue(1);
                number000.setLayer(mIconLayer);
                setNodeRenderState(number000);
                mSwitchNodes[index].addChild(number000);
                mChildNodes[index][NUMBER_000] = number000;
            }
            // After the clamp only 100..120 can reach here, because negatives stop at -99.
            if (100 <= Math.abs(mTempers[index])) {
                mChildNodes[index][NUMBER_000].setImageName(getNumberImage(Math.abs(mTempers[index])));
                float left = -mLayoutProp.weather_back_size / 2;
                float top = mLayoutProp.weather_back_size / 2;
                mNumber000Pos = new Vector2f(
                        left + mLayoutProp.weather_number000_offsetx + mLayoutProp.weather_number000_w / 2,
                        top - mLayoutProp.weather_number000_offsety - mLayoutProp.weather_number_h / 2);
                mChildNodes[index][NUMBER_000].setTranslate(mNumber000Pos.x, mNumber000Pos.y, 0);
                mChildNodes[index][NUMBER_000].setVisibility(true);
            } else {
                mChildNodes[index][NUMBER_000].setVisibility(false);
            }
        }
    }

    /**
     * The minus sign is created once with a fixed image. It is shown only for valid negative
     * values and placed to the left of one or two digits; for example, -7 uses the minus0 offsets
     * and -15 the minus00 offsets.
     */
    private void updateMinusNode(int index) {
        if (mChildNodes[index][MINUS] == null) {
            RectNode minus = RectNode
                    .createSimpleTextureRect(getName() + "_minus" + index, mLayoutProp.weather_minus_w, mLayoutProp.weather_minus_h, 0, true);
            Material m = MaterialDef
                    .createMaterial("TextureModularColorMaterial");
            minus.setMaterial(m);
            minus.setImageName(ResourceValue.path("weather/num_minus.png"));
            minus.setRenderQueue(1);
            minus.setLayer(mIconLayer);
            setNodeRenderState(minus);
            mSwitchNodes[index].addChild(minus);
            mChildNodes[index][MINUS] = minus;
        }
        if (INVALID_TEMPERATURE == mTempers[index]) {
            mChildNodes[index][MINUS].setVisibility(false);
        } else {
            mChildNodes[index][MINUS].setVisibility(true);
            // Zero and positive values hide the sign, even though the first visibility call above
            // shows it.
            if (mTempers[index] < 0) {
                float left = -mLayoutProp.weather_back_size / 2;
                float top = mLayoutProp.weather_back_size / 2;
                if (9 < Math.abs(mTempers[index])) {
                    mMinusPos = new Vector2f(
                            left + mLayoutProp.weather_minus00_offsetx + mLayoutProp.weather_minus_w / 2, top
                            - mLayoutProp.weather_minus00_offsety - mLayoutProp.weather_minus_h / 2);
                } else {
                    mMinusPos = new Vector2f(
                            left + mLayoutProp.weather_minus0_offsetx + mLayoutProp.weather_minus_w / 2, top
                            - mLayoutProp.weather_minus0_offsety - mLayoutProp.weather_minus_h / 2);
                }

                mChildNodes[index][MINUS].setTranslate(mMinusPos.x, mMinusPos.y, 0);
                mChildNodes[index][MINUS].setVisibility(true);
            } else {
                mChildNodes[index][MINUS].setVisibility(false);
            }
        }
    }

    /**
     * Builds weather/num_<n>.png after clamping n to [-99, 120]. Callers pass single digits, tens
     * digits or whole 100..120 values.
     */
    private String getNumberImage(int number) {
        if(LOG.ENABLE_DEBUG) {
            LOG.e("Weather number = " + number);
        }
        if (MAX_TEMPERATURE < number) {
            number = MAX_TEMPERATURE;
        }
        String imageName = ResourceValue.path(String.format("weather/num_%s.png",
                MIN_TEMPERATURE > number ? MIN_TEMPERATURE : number));
        if(LOG.ENABLE_DEBUG) {
            LOG.e("Weather image name = " + imageName);
        }

        return imageName;
    }

    /**
     * Gives an icon or digit quad blending, a depth test and the same polygon offset as the
     * background, plus stencil testing. The stencil test uses fixed function and operation codes
     * that pair with those set in createStencilNode.
     */
    private void setNodeRenderState(SceneNode node) {
        if (node != null) {
            RenderState rs = node.getRenderState();
            rs.setIsEnableBlend(true);
            rs.setIsEnableDepthTest(true);
            rs.setIsPolygonOffset(true);
            rs.setPolygonOffsetFactorUnits(-1, -2);
            rs.setIsStencilTestEnable(true);
            rs.setStencilTestFunc(1, 1, 1);
            rs.setStencilOp(0, 0, 0);
            // The stencil buffer is not cleared for these quads, so the mask drawn by the stencil
            // node earlier stays in effect while they render.
            rs.setIsClearStencilBuffer(false);
        }
    }

    /**
     * Builds the mask as a point mesh with one vertex per weather_mask.png pixel whose alpha is
     * above zero, and caches it in the mesh manager under name + "_stencil". A second tile with
     * the same name reuses the mesh instead of rescanning the bitmap.
     */
    private void createStencilNode() {
        Mesh mesh = World.getInstance().getMeshManager()
                .getMesh(getName() + "_stencil");
        if (mesh == null) {
            Bitmap bmap = Image.getBitmap(ResourceValue
                    .path("weather/weather_mask.png"));
            int width = bmap.getWidth();
            int height = bmap.getHeight();
            int bytesPerRow = bmap.getRowBytes();
            // height * rowBytes entries is at least the width * height that getPixels fills with
            // stride width.
            int[] pixels = new int[height * bytesPerRow];
            bmap.getPixels(pixels, 0, width, 0, 0, width, height);
            ArrayList<Vector2f> dots = new ArrayList<Vector2f>();
            Vector2f out = new Vector2f();
            for (int i = 0; i < height; i++) {
                for (int j = 0; j < width; j++) {
                    int pixel = pixels[i * width + j];
                    int alpha = Color.alpha(pixel);
                    if (alpha > 0) {
                        // The row is flipped (height - 1 - i) because bitmap rows run top-down
                        // while the mesh's y runs up; the point is converted to centre-origin
                        // coordinates.
                        GeomUtil.convertLeftTopPointToMidPointCoordinate(j, height - 1 - i, width, height,
                                out);
                        Vector2f v = new Vector2f();
                        v.x = out.x;
                        v.y = out.y;
                        dots.add(v);
                    }
                }
            }
            // Flattens the points into x, y, 0 triples for Mesh.create, with no normals, colours
            // or texture coordinates.
            float[] points = new float[dots.size() * 3];
            int index = 0;
            for (int i = 0; i < dots.size(); i++) {
                Vector2f v = dots.get(i);
                points[index++] = v.x;
                points[index++] = v.y;
                points[index++] = 0.0f;
            }
            if (index != dots.size() * 3) {
                throw new RuntimeException("create dots error");
            }
            mesh = new Mesh();
            mesh.create(points, null, null, null, false);
            World.getInstance().getMeshManager()
                    .addMesh(getName() + "_stencil", mesh);
        }

        // A white, unblended node on the topmost stencil layer, flagged as predraw, carrying the
        // stencil function and operation that the icon quads test against.
        mStencilNode = new SceneNode(getName() + "_stencilNode");
        mStencilNode.setMesh(mesh);
        Material m = MaterialDef.createMaterial("GlobalColorMaterial");
        mStencilNode.setMaterial(m);
        mStencilNode.setColor(1, 1, 1, 1);
        RenderState rs = mStencilNode.getRenderState();
        rs.setIsEnableBlend(false);
        rs.setIsEnableDepthTest(true);

        rs.setIsStencilTestEnable(true);
        rs.setStencilTestFunc(0, 1, 1);
        rs.setStencilOp(2, 2, 2);
        mStencilNode.setRenderQueue(1);
        mStencilNode.getRenderState().setIsPredraw(true);
        mStencilNode.setNeedDisplay();
        mStencilNode.setLayer(mStencilLayer);
        addChild(mStencilNode);
        return;
    }

    /**
     * Passes -half, -full, +half, +half of back_size. For back_size 200, that gives x from -100 to
     * 100 and y from -200 to 100, so the volume reaches further below the centre than above it.
     */
    private void createBoundingVolume() {
        setLocalBoundingVolume(-mLayoutProp.weather_back_size / 2, -mLayoutProp.weather_back_size,
                mLayoutProp.weather_back_size / 2, mLayoutProp.weather_back_size / 2);
        updateGeometricState();
    }

    /**
     * Paints the NEW slot's state into a back_size-square bitmap. It uses the same offsets as the
     * scene nodes, measured from the bitmap's top-left, so they are added to y instead of
     * subtracted. Every loaded resource bitmap is recycled after drawing, and only the composed
     * one is returned.
     */
    public Bitmap createComposedBitmap() {
        Bitmap bgBitmap = Image.getBitmap(ResourceValue.path("weather/weather_bg.png"));
        // Uses the background image's config, so the output matches its pixel format.
        Bitmap newBitmap = Bitmap.createBitmap((int) mLayoutProp.weather_back_size, (int) mLayoutProp.weather_back_size,
                bgBitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);

        //draw bg
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bgBitmap, new Rect(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight()), new RectF(0, 0,
                mLayoutProp.weather_back_size, mLayoutProp.weather_back_size), paint);

        //draw weather icon
        String weatherIcon = ResourceValue.path(String.format("weather/%s.png",
                mWeatherIconNames[NEW]));
        Bitmap weatherBitmap = Image.getBitmap(weatherIcon);
        canvas.drawBitmap(weatherBitmap, new Rect(0, 0, weatherBitmap.getWidth(), weatherBitmap.getHeight()), new RectF(
                mLayoutProp.weather_icon_offset, (mLayoutProp.weather_back_size - mLayoutProp.weather_icon_size) / 2,
                mLayoutProp.weather_icon_offset + mLayoutProp.weather_icon_size,
                (mLayoutProp.weather_back_size - mLayoutProp.weather_icon_size) / 2 + mLayoutProp.weather_icon_size),
                paint);

        //draw temperature
        int offx;
        int offy;
        //draw temperature icon
        Bitmap tempIconBitmap = Image.getBitmap(ResourceValue.path("weather/weather_temp.png"));
        // The digit-count cases mirror updateTemperIconNode, including the sentinel exclusion that
        // keeps |-300| out of the three-digit layout.
        if (99 < Math.abs(mTempers[NEW]) && INVALID_TEMPERATURE != mTempers[NEW]) {
            offx = (int) mLayoutProp.weather_temp000_offsetx;
            offy = (int) mLayoutProp.weather_temp000_offsety;
        } else if (9 < Math.abs(mTempers[NEW]) && INVALID_TEMPERATURE != mTempers[NEW]) {
            offx = (int) mLayoutProp.weather_temp00_offsetx;
            offy = (int) mLayoutProp.weather_temp00_offsety;
        } else {
            offx = (int) mLayoutProp.weather_temp0_offsetx;
            offy = (int) mLayoutProp.weather_temp0_offsety;
        }
        canvas.drawBitmap(tempIconBitmap, new Rect(0, 0, tempIconBitmap.getWidth(), tempIconBitmap.getHeight()), new RectF(
                offx, offy, offx + mLayoutProp.weather_temp_icon_w, offy + mLayoutProp.weather_temp_icon_h), paint);
        tempIconBitmap.recycle();

        // Three-digit branch: one num_ image for the whole value, clamped in place to 120 first,
        // just as updateNumber000Node does.
        if (Math.abs(mTempers[NEW]) >= 100 && INVALID_TEMPERATURE != mTempers[NEW]) {
            //draw three numbers
            if (mTempers[NEW] > MAX_TEMPERATURE) {
                mTempers[NEW] = MAX_TEMPERATURE;
            }
            String num000 = getNumberImage(Math.abs(mTempers[NEW]));
            Bitmap num000Bitmap = Image.getBitmap(num000);
            canvas.drawBitmap(num000Bitmap, new Rect(0, 0, num000Bitmap.getWidth(), num000Bitmap.getHeight()), new RectF(
                    mLayoutProp.weather_number000_offsetx, mLayoutProp.weather_number000_offsety, mLayoutProp.weather_number000_offsetx
                    + mLayoutProp.weather_number000_w, mLayoutProp.weather_number000_offsety + mLayoutProp.weather_number_h), paint);
            num000Bitmap.recycle();
        } else {
            Bitmap num0Bitmap;
            Bitmap num10Bitmap;
            float w = mLayoutProp.weather_number_w;
            // The sentinel draws num_minus in the ones slot with the minus width.
            if (INVALID_TEMPERATURE == mTempers[NEW]) {
                num0Bitmap = Image.getBitmap(ResourceValue.path("weather/num_minus.png"));
                w = mLayoutProp.weather_minus_w;
            } else {
                String num0 = getNumberImage(Math.abs(mTempers[NEW])%10);
                num0Bitmap = Image.getBitmap(num0);
            }

            // |-300| > 9, so the sentinel uses the two-digit offsets and also enters the tens
            // branch below.
            if (9 < Math.abs(mTempers[NEW])) {
                offx = (int) mLayoutProp.weather_number00_offsetx;
                offy = (int) mLayoutProp.weather_number00_offsety;
            } else {
                offx = (int) mLayoutProp.weather_number0_offsetx;
                offy = (int) mLayoutProp.weather_number0_offsety;
            }
            canvas.drawBitmap(num0Bitmap, new Rect(0, 0, num0Bitmap.getWidth(), num0Bitmap.getHeight())
                    , new RectF(offx, offy, offx + w, offy + mLayoutProp.weather_number_h), paint);

            // For the sentinel, the tens slot reuses the minus bitmap already loaded for the ones
            // slot instead of loading it again.
            if (9 < Math.abs(mTempers[NEW])) {
                if (INVALID_TEMPERATURE == mTempers[NEW]) {
                    num10Bitmap = num0Bitmap;
                } else {
                    String num10 = getNumberImage(Math.abs(mTempers[NEW])/10);
                    num10Bitmap = Image.getBitmap(num10);
                }
                offx = (int) mLayoutProp.weather_number10_offsetx;
                offy = (int) mLayoutProp.weather_number10_offsety;
                canvas.drawBitmap(num10Bitmap, new Rect(0, 0, num10Bitmap.getWidth(), num10Bitmap.getHeight()),
                        new RectF(offx, offy, offx + w, offy + mLayoutProp.weather_number_h), paint);
                // A shared minus bitmap is recycled only once, by the num0Bitmap.recycle call that
                // follows, so a drawn bitmap is never recycled twice.
                if (INVALID_TEMPERATURE != mTempers[NEW]) {
                    num10Bitmap.recycle();
                }
            }
            num0Bitmap.recycle();
        }

        // The minus sign goes in front of one or two digits; three-digit values are never negative
        // after clamping.
        if (mTempers[NEW] < 0 && INVALID_TEMPERATURE != mTempers[NEW]) {
            Bitmap minusBitmap = Image.getBitmap(ResourceValue.path("weather/num_minus.png"));
            if (9 < Math.abs(mTempers[NEW])) {
                offx = (int) mLayoutProp.weather_minus00_offsetx;
                offy = (int) mLayoutProp.weather_minus00_offsety;
            } else {
                offx = (int) mLayoutProp.weather_minus0_offsetx;
                offy = (int) mLayoutProp.weather_minus0_offsety;
            }
            canvas.drawBitmap(minusBitmap, new Rect(0, 0, minusBitmap.getWidth(), minusBitmap.getHeight()),
                    new RectF(offx, offy, offx + mLayoutProp.weather_minus_w, offy + mLayoutProp.weather_minus_h), paint);
            minusBitmap.recycle();
        }

        // draw cover
        Bitmap coverBitmap = Image.getBitmap(ResourceValue.path("weather/weather_cover.png"));
        // The cover spans the full cover_size from the top-left corner, drawn last so it overlays
        // the digits.
        offx = 0;
        offy = 0;
        canvas.drawBitmap(coverBitmap, new Rect(0, 0, coverBitmap.getWidth(), coverBitmap.getHeight()), new RectF(offx,
                offy, offx + mLayoutProp.weather_cover_size, offy + mLayoutProp.weather_cover_size), paint);

        bgBitmap.recycle();
        weatherBitmap.recycle();
        coverBitmap.recycle();
        return newBitmap;
    }

    /**
     * Cover is placed two above the icon layer, which leaves icon+1 free for the NEW children that
     * getSwitchAnim raises by one during a switch. Requires create() to have run.
     */
    @Override
    public void setLayer(int layer) {
        super.setLayer(layer);
        mBgLayer = layer + 1;
        mIconLayer = mBgLayer + 1;
        mCoverLayer = mIconLayer + 2;
        mStencilLayer = mCoverLayer + 1;
        mBackgroundNode.setLayer(mBgLayer);
        mCoverNode.setLayer(mCoverLayer);
        mStencilNode.setLayer(mStencilLayer);
        for (int i = 0; i < mSwitchNodes.length; i++) {
            mSwitchNodes[i].setLayer(mBgLayer);
            mChildNodes[i][WEATHER].setLayer(mIconLayer);
            mChildNodes[i][TEMPER_ICON].setLayer(mIconLayer);
            mChildNodes[i][NUMBER_00].setLayer(mIconLayer);
            mChildNodes[i][NUMBER_10].setLayer(mIconLayer);
            mChildNodes[i][MINUS].setLayer(mIconLayer);
        }
    }

    /**
     * Starts the OLD→NEW switch unless one is already running. It also arms a fallback that forces
     * completion if the timeline does not finish in time.
     */
    private void playAnimation() {
        if (!mIsAnimating) {

            mIsAnimating = true;
            mTimeline = null;
            // Hidden until a timeline's onStart listener makes the tile visible.
            setVisibility(false);
            // weather's is in animation now
            boolean needTransitAnim = false;
            // The transit path applies only with the Gaussian theme, multi-page mode and no float
            // page. The same three-part test recurs in getSwitchAnim's listener and in
            // changeWeather, and all three must stay in agreement.
            if (Constants.sIsGaussianTheme
                    && Constants.MULTI_PAGE_MODE == Constants.sPageMode
                    && MainView.getInstance().getFloatPageNode() == null) {
                needTransitAnim = true;
            }
            AnimationTimeLine transShow = null;
            AnimationTimeLine transHide = null;

            // the weather transition show and hide
            if (needTransitAnim) {
                // transShow tweens the background, the cover and each OLD child from 0 to 1 over
                // 0.36 in its four-value mode. It makes the tile visible on start and refreshes
                // the page cell on completion.
                transShow = new AnimationTimeLine();
                float fromC = 0;
                float toC = 1;
                int easingType = 14;
                SceneNodeTweenAnimation backgroundShow = new SceneNodeTweenAnimation(
                        mBackgroundNode);
                // The leading 3 selects the four-component mode; the next four values are the
                // start and the last four the end.
                backgroundShow.setFromTo(3, fromC, fromC,
                        fromC, fromC, toC, toC, toC, toC);
                backgroundShow.setDuration(ANIMATION_TRANSIT_ALPHA_DURATION);
                backgroundShow.setEasingInOutType(easingType);
                transShow.setAnimation(0, backgroundShow);
                SceneNodeTweenAnimation coverShow = new SceneNodeTweenAnimation(
                        mCoverNode);
                coverShow.setFromTo(3, fromC, fromC,
                        fromC, fromC, toC, toC, toC, toC);
                coverShow.setDuration(ANIMATION_TRANSIT_ALPHA_DURATION);
                coverShow.setEasingInOutType(easingType);
                transShow.setAnimation(0, coverShow);
                int childCount = mSwitchNodes[OLD].getChildCount();
                for (int i = 0; i < childCount; i++) {
                    SceneNode node = mSwitchNodes[OLD].getChildAt(i);
                    SceneNodeTweenAnimation oldAlpha = new SceneNodeTweenAnimation(
                            node);
                    oldAlpha.setDuration(ANIMATION_TRANSIT_ALPHA_DURATION);
                    oldAlpha.setEasingInOutType(easingType);
                    oldAlpha.setFromTo(3, fromC, fromC, fromC,
                            fromC, toC, toC, toC, toC);
                    transShow.setAnimation(0, oldAlpha);
                }
                transShow.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onStart() {
                        setVisibility(true);
                    }

                    @Override
                    public void onComplete() {
                        updatePageCell();
                    }
                });

                // transHide runs the reverse, 1 to 0, on the background, the cover and the NEW
                // children. NEW is used because its children are the ones visible after the
                // switch.
                transHide = new AnimationTimeLine();
                fromC = 1;
                toC = 0;
                easingType = 13;
                SceneNodeTweenAnimation backgroundHide = new SceneNodeTweenAnimation(mBackgroundNode);
                backgroundHide.setFromTo(3, fromC, fromC,
                        fromC, fromC, toC, toC, toC, toC);
                backgroundHide.setDuration(ANIMATION_TRANSIT_ALPHA_DURATION);
                backgroundHide.setEasingInOutType(easingType);
                transHide.setAnimation(0, backgroundHide);
                SceneNodeTweenAnimation coverHide = new SceneNodeTweenAnimation(mCoverNode);
                coverHide.setFromTo(3, fromC, fromC, fromC,
                        fromC, toC, toC, toC, toC);
                coverHide.setDuration(ANIMATION_TRANSIT_ALPHA_DURATION);
                coverHide.setEasingInOutType(easingType);
                transHide.setAnimation(0, coverHide);
                childCount = mSwitchNodes[NEW].getChildCount();
                for (int i = 0; i < childCount; i++) {
                    SceneNode node = mSwitchNodes[NEW].getChildAt(i);
                    SceneNodeTweenAnimation oldAlpha = new SceneNodeTweenAnimation(
                            node);
                    oldAlpha.setDuration(ANIMATION_TRANSIT_ALPHA_DURATION);
                    oldAlpha.setEasingInOutType(easingType);
                    oldAlpha.setFromTo(3, fromC, fromC, fromC,
                            fromC, toC, toC, toC, toC);
                    transHide.setAnimation(0, oldAlpha);
                }
            }

            // weather icon switch
            if (needTransitAnim) {
                // show and hide weather chain
                AnimationTimeLine showHideTimeline = new AnimationTimeLine();

                if (transShow != null) {
                    showHideTimeline.setAnimation(0, transShow);
                }

                if (transHide != null) {
                    // Timing on the outer timeline: show runs 0–0.36, the switch starts at 0.36
                    // and ends at 1.39 (its last tween finishes at 1.03 local), and hide runs
                    // 1.13–1.49. All of this is well inside the 2.0 timeout.
                    showHideTimeline.setAnimation(1.13f, transHide);
                }
                AnimationTimeLine timeLine = getSwitchAnim();
                showHideTimeline.setAnimation(ANIMATION_TRANSIT_ALPHA_DURATION,
                        timeLine);
                // In the transit path only this outer listener calls onAnimComplete, because the
                // inner switch timeline's listener skips it under the same condition.
                showHideTimeline.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onComplete() {
                        onAnimComplete();
                    }
                });
                mTimeline = showHideTimeline;
                mTimeline.start();
            } else {
                // Outside the transit path the switch timeline runs alone, and its own listener
                // completes it.
                AnimationTimeLine timeLine = getSwitchAnim();
                mTimeline = timeLine;
                mTimeline.start();
            }
            // finish the animation anyway if it has not completed in time
            setTimeout();
        }
    }

    /**
     * Builds the switch timeline, which also changes the scene as it is built. The NEW weather
     * icon is reparented to this view, the NEW group is moved down and the NEW children are raised
     * one layer; onAnimComplete undoes all of this. Local schedule: the OLD group leaves during
     * 0–0.2, the icon rises 0.2–0.55 and settles 0.55–0.95, and the group rises 0.26–0.63 and
     * settles 0.63–1.03.
     */
    private AnimationTimeLine getSwitchAnim() {
        AnimationTimeLine timeline = new AnimationTimeLine();

        // weather switch anim
        SceneNodeTweenAnimation oldTrans = new SceneNodeTweenAnimation(
                mSwitchNodes[OLD]);
        // Moves the OLD group from the origin to y = (cover - icon - margin_top)/2; with 100, 60
        // and 10 that is 15, over 0.2.
        oldTrans.setDuration(ANIMATION_OUT_DURATION);
        oldTrans.setEasingInOutType(14);
        oldTrans.setFromTo(0, 0, 0, 0, 0,
                (mLayoutProp.weather_cover_size - mLayoutProp.weather_icon_size - mLayoutProp.weather_cover_margin_top)/2, 0);
        timeline.setAnimation(0, oldTrans);
        // Each OLD child is tweened 1→0 alongside the move, so the outgoing group fades while it
        // slides.
        int childCount = mSwitchNodes[OLD].getChildCount();
        for (int i = 0; i < childCount; i++) {
            SceneNode node = mSwitchNodes[OLD].getChildAt(i);
            SceneNodeTweenAnimation oldAlpha = new SceneNodeTweenAnimation(node);
            oldAlpha.setDuration(ANIMATION_OUT_DURATION);
            oldAlpha.setEasingInOutType(14);
            oldAlpha.setFromTo(3, 1, 1, 1, 1, 0, 0, 0, 0);
            timeline.setAnimation(0, oldAlpha);
        }

        // Starting depth for both the icon and the NEW group: (cover + icon)/2, for example 80 for
        // sizes 100 and 60.
        float distanceY = (mLayoutProp.weather_cover_size + mLayoutProp.weather_icon_size) / 2;

        // The x is read before reparenting; the NEW group sits at x = 0, so the icon keeps its
        // horizontal position under this view.
        float weatherX = mChildNodes[NEW][WEATHER].getLocation().x;
        // Detached from its group so the icon can move on its own schedule (0.2 start, 0.35 rise,
        // 0.4 settle), separately from the digits that ride the group (0.26 start, 0.37 rise, 0.4
        // settle).
        mSwitchNodes[NEW].removeChild(mChildNodes[NEW][WEATHER]);
        this.addChild(mChildNodes[NEW][WEATHER]);
        mChildNodes[NEW][WEATHER].setTranslate(weatherX, -distanceY, 0);
        updateGeometricState();
        SceneNodeTweenAnimation newWeatherTrans = new SceneNodeTweenAnimation(
                mChildNodes[NEW][WEATHER]);
        newWeatherTrans.setDuration(ANIMATION_IN_DURATION);
        newWeatherTrans.setEasingInOutType(14);
        newWeatherTrans.setFromTo(0, weatherX, -distanceY, 0, weatherX,
                mLayoutProp.weather_animation_back, 0);
        timeline.setAnimation(ANIMATION_OUT_DURATION, newWeatherTrans);

        SceneNodeTweenAnimation newWeatherTransBack = new SceneNodeTweenAnimation(mChildNodes[NEW][WEATHER]);
        newWeatherTransBack.setDuration(ANIMATION_BACK_DURATION);
        newWeatherTransBack.setEasingInOutType(14);
        newWeatherTransBack.setFromTo(0, weatherX, mLayoutProp.weather_animation_back, 0, weatherX, 0, 0);
        timeline.setAnimation(ANIMATION_OUT_DURATION + ANIMATION_IN_DURATION, newWeatherTransBack);

        // Reset on every switch because after a swap this group is the one that just slid out and
        // ended elsewhere.
        mSwitchNodes[NEW].setTranslate(0, -distanceY, 0);
        SceneNodeTweenAnimation newTrans = new SceneNodeTweenAnimation(mSwitchNodes[NEW]);
        newTrans.setDuration(ANIMATION_IN_DURATION + ANIMATION_IN_TEMPERATURE_GAP);
        newTrans.setEasingInOutType(14);
        // Rises to weather_animation_back rather than 0, and the follow-up tween brings it back to
        // 0 for the overshoot-and-settle motion.
        newTrans.setFromTo(0, 0, -distanceY, 0,
                0, mLayoutProp.weather_animation_back, 0);
        timeline.setAnimation(ANIMATION_OUT_DURATION + ANIMATION_DELAY, newTrans);

        SceneNodeTweenAnimation newTransBack = new SceneNodeTweenAnimation(mSwitchNodes[NEW]);
        newTransBack.setDuration(ANIMATION_BACK_DURATION);
        newTransBack.setEasingInOutType(14);
        newTransBack.setFromTo(0, 0, mLayoutProp.weather_animation_back, 0, 0, 0, 0);
        timeline.setAnimation(ANIMATION_OUT_DURATION + ANIMATION_DELAY + ANIMATION_IN_DURATION + ANIMATION_IN_TEMPERATURE_GAP, newTransBack);

        // Raised one layer so the incoming quads draw above the outgoing ones while both are
        // visible. onAnimComplete lowers them again before swapping slots.
        for (int i = 0; i < mChildNodes[NEW].length; i++) {
            SceneNode node = mChildNodes[NEW][i];
            if (node != null) {
                node.setLayer(node.getLayer() + 1);
                SceneNodeTweenAnimation newAlpha = new SceneNodeTweenAnimation(node);
                newAlpha.setDuration(ANIMATION_IN_DURATION + ANIMATION_BACK_DURATION);
                newAlpha.setEasingInOutType(14);
                newAlpha.setFromTo(3, 0, 0, 0, 0, 1, 1, 1, 1);
                timeline.setAnimation(ANIMATION_OUT_DURATION, newAlpha);
            }
        }
        timeline.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onStart() {
                setVisibility(true);
            }

            @Override
            public void onComplete() {
                // Mirrors the transit-path condition in playAnimation; completing here as well
                // would run the slot swap twice.
                if (!(Constants.sIsGaussianTheme
                        && Constants.MULTI_PAGE_MODE == Constants.sPageMode
                        && MainView.getInstance().getFloatPageNode() == null)) {
                    onAnimComplete();
                }
            }
        });

        return timeline;
    }

    /**
     * Restores and swaps state in a fixed order. The NEW children are lowered first, while NEW
     * still indexes them, and every colour is reset to opaque white. The icon is then returned to
     * its group at mWeatherPos, and only after that are the OLD and NEW rows and group nodes
     * exchanged.
     */
    private void onAnimComplete() {
        for (int i = 0; i < mChildNodes[NEW].length; i++) {
            SceneNode node = mChildNodes[NEW][i];
            if (node != null) {
                node.setLayer(node.getLayer() - 1);
            }
        }

        // The alpha tweens leave outgoing quads at 0 and may leave transit fades part-way, so the
        // colours are reset before the groups are reused.
        mBackgroundNode.setColor(1, 1, 1, 1);
        mCoverNode.setColor(1, 1, 1, 1);
        for (int i = 0; i < mChildNodes[OLD].length; i++) {
            SceneNode node = mChildNodes[OLD][i];
            if (node != null) {
                node.setColor(1, 1, 1, 1);
            }
        }
        for (int i = 0; i < mChildNodes[NEW].length; i++) {
            SceneNode node = mChildNodes[NEW][i];
            if (node != null) {
                node.setColor(1, 1, 1, 1);
            }
        }

        // Cleared here, so a new playAnimation is accepted only after completion, whether that
        // comes from a listener or from the setTimeout fallback.
        mIsAnimating = false;
        // The reverse of the reparenting in getSwitchAnim. Without it, the next swap would leave
        // this icon outside its group, and the group's translations would no longer move it.
        removeChild(mChildNodes[NEW][WEATHER]);
        mSwitchNodes[NEW].addChild(mChildNodes[NEW][WEATHER]);
        mChildNodes[NEW][WEATHER].setTranslate(mWeatherPos.x, mWeatherPos.y, 0);
        updateGeometricState();
        setVisibility(false);
        // After the swap the just-shown nodes are OLD, and the former OLD nodes become the NEW
        // slot for the next change.
        SceneNode[] tmpChildNodes = mChildNodes[OLD];
        mChildNodes[OLD] = mChildNodes[NEW];
        mChildNodes[NEW] = tmpChildNodes;
        SceneNode tmp = mSwitchNodes[OLD];
        mSwitchNodes[OLD] = mSwitchNodes[NEW];
        mSwitchNodes[NEW] = tmp;
        // Names and temperatures are copied rather than swapped, so after a switch both slots hold
        // the shown values. onTimeChange relies on that when it stages only a new icon name.
        mWeatherIconNames[OLD] = mWeatherIconNames[NEW];
        mTempers[OLD] = mTempers[NEW];
        mTimeline = null;
    }

    /**
     * Refreshes every quad of one group from mWeatherIconNames[index] and mTempers[index]. The
     * group's switch node must already exist.
     */
    private void updateWeather(int index) {
        updateWeatherNode(index);
        updateTemperIconNode(index);
        updateNumber00Node(index);
        updateNumber10Node(index);
        updateNumber000Node(index);
        updateMinusNode(index);
    }

    /**
     * In transit mode, the page cell is refreshed by transShow's onComplete listener. Otherwise it
     * is refreshed right away, even when playAnimation returned early because a switch was already
     * running.
     */
    public void changeWeather() {
        playAnimation();
        // only in gaussian theme and in multi_page and no float page, the
        // thread will wait for playAnimation change back
        // otherwise switch the weather cache directly
        if (!(Constants.sIsGaussianTheme
                && Constants.MULTI_PAGE_MODE == Constants.sPageMode && MainView
                .getInstance().getFloatPageNode() == null)) {
            // Refreshes the page cell directly, outside the transit-mode path.
            updatePageCell();
        }
    }

    /**
     * Maps folded weather codes to image base names. Codes missing here, such as 40, yield null,
     * and handleWeatherData replaces that with "unknown". The night map covers only codes 0, 1, 3,
     * 4, 5 and 13.
     */
    private void initMappingList() {
        mNightIconMap = new HashMap<Integer, String>();
        mNightIconMap.put(0, "sunny_night");
        mNightIconMap.put(1, "cloudy_night");
        mNightIconMap.put(3, "shower_night");
        mNightIconMap.put(4, "thundershower_night");
        mNightIconMap.put(5, "thundershowerhail_night");
        mNightIconMap.put(13, "snow_night");

        // Every value in this map is distinct, as in the night map, so the reverse lookups in
        // getIconIndexByValue and getNightIconIndex match at most one key.
        mIconMap = new HashMap<Integer, String>();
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
     * Extracts the weather code, both temperatures and the sunrise/sunset string from the intent,
     * then stages a change. Nothing happens until MainView exists.
     */
    public void handleWeatherData(Intent intent) {
        // Stored even when it is null or carries no weather extras, so the shared static always
        // reflects the last call.
        WEATHER_DATA = intent;
        String weatherCode = null;
        String celsiusTemperature = null;
        String fahrenheitTemperature = null;
        String sunRiseAndSetTime = null;
        if (intent != null) {
            weatherCode = intent.getStringExtra(ICON_COLUMN_NAME);
            celsiusTemperature = intent.getStringExtra(TEMPERATURE_COLUMN_NAME);
            fahrenheitTemperature = intent
                    .getStringExtra(FAHRENHEIT_TEMPERATURE_COLUMN_NAME);
            sunRiseAndSetTime = intent.getStringExtra(SUN_TIME_COLUMN_NAME);
        }
        log.error("weatherCode [" + weatherCode + "], celsiusTemperature [" + celsiusTemperature + "], fahrenheitTemperature [" + fahrenheitTemperature
                + "], sunRiseAndSetTime [" + sunRiseAndSetTime + "]");
        if (MainView.getInstance() != null) {
            boolean emptyData = false;
            // Counts as empty only when all four extras are absent, which includes a null intent.
            // Partial data takes the other branch and is ignored unless the code and both
            // temperatures are usable.
            if (weatherCode == null && celsiusTemperature == null && fahrenheitTemperature == null && sunRiseAndSetTime == null) {
                emptyData = true;
            }
            if (!emptyData) {
                mSunRiseAndSetTime = sunRiseAndSetTime;
                if (LOG.ENABLE_DEBUG) {
                    log.error("getWeatherData", "weatherCode:" + weatherCode
                            + ", celsiusTemperature:" + celsiusTemperature
                            + ", fahrenheitTemperature:" + fahrenheitTemperature
                            + ", mSunRiseAndSetTime:"
                            + mSunRiseAndSetTime);
                }

                int newIconIndex = getWeatherIndex(weatherCode);
                // A non-numeric temperature string reaches Integer.valueOf below and throws
                // NumberFormatException, which this method does not catch.
                if (newIconIndex != INVALID_ICON_INDEX
                        && !TextUtils.isEmpty(celsiusTemperature)
                        && !TextUtils.isEmpty(fahrenheitTemperature)) {
                    String name = getWeatherIconNameByIndex(newIconIndex,
                            mSunRiseAndSetTime);
                    // An index with no mIconMap entry (for example 40) yields null here and is
                    // shown as "unknown".
                    if (name == null) {
                        name = WEATHER_NAME_UNKNOWN;
                    }
                    // Both units are clamped and remembered: for example, "130" Celsius becomes
                    // 120, and "-250" Fahrenheit becomes -210.
                    mLastCelsiusTemperature = getValidTemp(true, Integer.valueOf(celsiusTemperature));
                    mLastFahrenheitTemperature = getValidTemp(false, Integer.valueOf(fahrenheitTemperature));

                    int newType = getTemperatureType();
                    int newTemperature = 0;
                    if (newType == TEMPERATURE_CELSIUS)
                        newTemperature = mLastCelsiusTemperature;
                    else
                        newTemperature = mLastFahrenheitTemperature;
                    mTemperatureType = newType;
                    // The first usable reading fills both slots, so nothing animates and only the
                    // page cell is refreshed.
                    if (mIsFirstInit) {
                        mIsFirstInit = false;
                        for (int i = 0; i < mWeatherIconNames.length; i++) {
                            mWeatherIconNames[i] = name;
                            mTempers[i] = newTemperature;
                        }
                        new Event(100)
                        {
                            public void run()
                            {
                                updatePageCell();
                            }
                        }
                        .send(0);
                    }
                    else if (!name.equals(mWeatherIconNames[OLD]) || newTemperature != mTempers[OLD]) {
                        // Stages a change only when the icon or temperature differs from what OLD
                        // shows. For example, 23 shown and 24 received animates, while 23 again
                        // does nothing.
                        mWeatherIconNames[NEW] = name;
                        mTempers[NEW] = newTemperature;
                        new Event(100)
                        {
                            public void run()
                            {
                                updateWeather(NEW);
                                changeWeather();
                            }
                        } .send(0);
                    }
                    // Uses the folded index, so timing follows the icon actually shown, and
                    // cancels any pending flip for codes without a night icon.
                    sunTimeCheck(newIconIndex, mSunRiseAndSetTime);
                }
            } else if (INVALID_TEMPERATURE != mTempers[OLD]) {
                // The 'no data' branch runs only if a valid reading was shown, since both slots
                // start at the sentinel. It clears the display to the default icon with dashes.
                if (mIsFirstInit) {
                    mIsFirstInit = false;
                    for (int i = 0; i < mWeatherIconNames.length; i++) {
                        mWeatherIconNames[i] = WEATHER_NAME_DEFAULT;
                        mTempers[i] = INVALID_TEMPERATURE;
                    }
                    new Event(100)
                    {
                        public void run()
                        {
                            updatePageCell();
                        }
                    }
                    .send(0);
                } else {
                    mWeatherIconNames[NEW] = WEATHER_NAME_DEFAULT;
                    mTempers[NEW] = INVALID_TEMPERATURE;
                    new Event(100)
                    {
                        public void run()
                        {
                            updateWeather(NEW);
                            changeWeather();
                        }
                    } .send(0);
                }
                // Default code "1" folds to index 1, which has a night icon, so a flip is
                // scheduled from the last known sunrise/sunset string if one exists.
                sunTimeCheck(getWeatherIndex(WEATHER_CODE_DEFAULT), mSunRiseAndSetTime);
            }
        }
    }

    /**
     * Parses the code and folds related codes onto one icon code. For example, "22" gives 9, "49"
     * gives 18, "12" gives 10, "abc" gives -1, and an empty or null code gives -1.
     */
    private int getWeatherIndex(String weatherCode) {
        int iconIndex = INVALID_ICON_INDEX;
        if (!TextUtils.isEmpty(weatherCode)) {
            int index;
            try {
                index = Integer.valueOf(weatherCode);
            } catch (NumberFormatException e) {
                if (LOG.ENABLE_DEBUG) {
                    LOG.e("WeatherView: Weather code is error, weather code:" + weatherCode);
                }
                return iconIndex;
            }
            // Folding is applied only once initMappingList has built mIconMap; before that the raw
            // number is returned.
            if (mIconMap != null) {
                switch (index) {
                    case MODERATE_RAIN_INDEX:
                    case LIGHT_TO_MODERATE_RAIN_INDEX:
                        iconIndex = MODERATE_RAIN_INDEX;
                        break;
                    case HEAVY_RAIN_INDEX:
                    case MODERATE_TO_HEAVY_RAIN_INDEX:
                        iconIndex = HEAVY_RAIN_INDEX;
                        break;
                    case STORM_INDEX:
                    case HEAVY_STORM_INDEX:
                    case SEVERE_STORM_INDEX:
                    case HEAVY_RAIN_TO_STORM_INDEX:
                    case STORM_TO_HEAVY_STORM_INDEX:
                    case HEAVY_TO_SEVERE_STORM_INDEX:
                        iconIndex = STORM_INDEX;
                        break;
                    case MODERATE_SNOW_INDEX:
                    case LIGHT_TO_MODERATE_SNOW_INDEX:
                        iconIndex = MODERATE_SNOW_INDEX;
                        break;
                    case HEAVY_SNOW_INDEX:
                    case SNOW_STORM_INDEX:
                    case MODERATER_TO_HEAVY_SNOW_INDEX:
                    case HEAVY_SNOW_TO_SNOW_STORM_INDEX:
                        iconIndex = HEAVY_SNOW_INDEX;
                        break;
                    case ICE_RAIN_INDEX:
                    case SLEET_INDEX:
                        iconIndex = SLEET_INDEX;
                        break;
                    case SAND_STORM_INDEX:
                    case DUSTSRORM_INDEX:
                        iconIndex = DUSTSRORM_INDEX;
                        break;
                    case DENSE_FOG_INDEX:
                    case HEAVY_DENSE_FOG_INDEX:
                    case HEAVY_FOG_INDEX:
                    case EXTRA_HEAVY_DENSE_FOG_INDEX:
                        iconIndex = FOG_INDEX;
                        break;
                    case DUST_INDEX:
                    case SAND_INDEX:
                    case HAZE_INDEX:
                    case MODERATE_HAZE_INDEX:
                    case SEVERE_HAZE_INDEX:
                    case HAZARDOUS_HAZE_INDEX:
                        iconIndex = HAZE_INDEX;
                        break;
                    // Codes without a folding case pass through unchanged and may have no mIconMap
                    // entry.
                    default:
                        iconIndex = index;
                }
            } else {
                iconIndex = index;
            }
        }
        return iconIndex;
    }

    private String getWeatherIconNameByIndex(int iconIndex, String sunTime) {
        // Covers INVALID_ICON_INDEX and any negative code a caller passes.
        if (iconIndex < 0) {
            return WEATHER_NAME_UNKNOWN;
        }
        String name = mIconMap.get(iconIndex);
        boolean hasNightIcon = hasNightIcon(iconIndex);
        // Day/night applies only to codes with a night variant and a non-empty "rise|set" string;
        // otherwise the day name is kept.
        if (hasNightIcon && !TextUtils.isEmpty(sunTime)) {
            String[] timeArray = sunTime.split("\\|");
            if (timeArray != null && timeArray.length >= 2) {
                long riseTime = getTime(timeArray[0]);
                long setTime = getTime(timeArray[1]);
                long currentTime = getCurrentTime();
                // Day is after sunrise and up to and including sunset. With "06:30|18:45", rise is
                // 23,400,000 ms and set 67,500,000; at 20:00 the current time is 72,000,000, so
                // code 0 becomes "sunny_night". If either time fails to parse (-1), the test fails
                // and the night name is chosen.
                if (currentTime > riseTime && currentTime <= setTime) {
                    name = mIconMap.get(iconIndex);
                } else {
                    name = mNightIconMap.get(iconIndex);
                }
            }
        }
        return name;
    }

    /**
     * True only for an index keyed in mNightIconMap; -1 is rejected explicitly.
     */
    private boolean hasNightIcon(int iconIndex) {
        boolean hasNightIcon = false;
        if (mNightIconMap != null && iconIndex != -1) {
            String iconName = mNightIconMap.get(iconIndex);
            if (iconName != null) {
                hasNightIcon = true;
            }
        }
        return hasNightIcon;
    }

    /**
     * Converts "HH:MM" into milliseconds since midnight, so "18:45" gives 18·3,600,000 + 45·60,000
     * = 67,500,000. Any seconds part is ignored, and -1 is returned for fewer than two parts or a
     * non-numeric field. Each call logs its parts at error level.
     */
    private long getTime(String strTime) {
        log.error("WeatherView", "getTime strTime:" + strTime);
        long time = -1;
        String[] timeArray = strTime.split(":");
        log.error("WeatherView", "getTime timeArray:" + timeArray);
        for (int i = 0; i < timeArray.length; i++) {
            log.error("WeatherView", "getTime timeArray["+i+"]=" + timeArray[i]);
        }
        if (timeArray != null && timeArray.length > 1 && timeArray[0] != null && timeArray[1] != null) {
            try {
                long millisHour = Integer.valueOf(timeArray[0]) * 60L * 60 * 1000;
                long millisMinute = Integer.valueOf(timeArray[1]) * 60L * 1000;
                time = millisHour + millisMinute;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    /**
     * Milliseconds since local midnight, on the same scale as getTime. The maximum of 86,399,999
     * fits in an int.
     */
    private long getCurrentTime() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        int milliSecond = cal.get(Calendar.MILLISECOND);
        return hour * 60 * 60 * 1000 + minute * 60 * 1000 + second * 1000 + milliSecond;
    }

    /**
     * Schedules the next day/night flip for codes with a night icon. A code without one cancels
     * any pending flip, and an empty or single-part sun string leaves the handler untouched.
     */
    private void sunTimeCheck(int newIconIndex, String sunTime) {
        if (!TextUtils.isEmpty(sunTime)) {
            String[] timeArray = sunTime.split("\\|");
            if (timeArray != null && timeArray.length >= 2) {
                long updateDelayTime;
                boolean isNight = false;
                boolean hasNightIcon = hasNightIcon(newIconIndex);
                if (hasNightIcon) {
                    long riseTime = getTime(timeArray[0]);
                    long setTime = getTime(timeArray[1]);
                    long currentTime = getCurrentTime();
                    // During daytime the flip is due at sunset and must apply the night icon, so
                    // isNight means 'icon to apply when the timer fires'.
                    if (currentTime > riseTime && currentTime <= setTime) {
                        updateDelayTime = setTime - currentTime;
                        isNight = true;
                    } else {
                        // After sunset the delay is the time left until midnight plus sunrise. At
                        // 20:00 with sunrise 06:30 that is 14,400,000 + 23,400,000 = 37,800,000 ms
                        // (10.5 h); before sunrise it is simply rise - current.
                        if (currentTime > setTime) {
                            long timeBefore = (long)24 * 60 * 60 * 1000 - currentTime;
                            updateDelayTime = timeBefore + riseTime;
                        } else {
                            updateDelayTime = riseTime - currentTime;
                        }
                    }
                    postDelayRunnable(updateDelayTime, newIconIndex, isNight);
                } else if (mRunnable != null) {
                    // Cancellation goes through the same MainView activity handler that
                    // postDelayRunnable posted on.
                    MainView.getInstance().getLauncherActivity().getMyHandler().removeCallbacks(mRunnable);
                    mRunnable = null;
                }
            }
        }
    }

    /**
     * Holds at most one pending flip, so each call replaces the previous one. When it fires it
     * stages the day or night name with the shown temperature and sends an update-and-switch event
     * through the world event manager. It does not arm the following flip; a later
     * handleWeatherData or onTimeChange call does that through sunTimeCheck.
     */
    private void postDelayRunnable(long delayTime, final int iconIndex, final boolean isNight) {
        if (mRunnable != null) {
            MainView.getInstance().getLauncherActivity().getMyHandler().removeCallbacks(mRunnable);
        }
        mRunnable = new Runnable() {
            @Override
            public void run() {
                String icon;
                if (!isNight) {
                    icon = mIconMap.get(iconIndex);
                } else {
                    icon = mNightIconMap.get(iconIndex);
                }
                mWeatherIconNames[NEW] = icon;
                // The temperature is carried over so the switch changes only the icon.
                mTempers[NEW] = mTempers[OLD];
                Event event = new Event(100) {
                    public void run() {
                        updateWeather(NEW);
                        changeWeather();
                    }
                };
                World.getInstance().getEventManager().sendEvent(event);
            }
        };
        MainView.getInstance().getLauncherActivity().getMyHandler().postDelayed(mRunnable, delayTime);
    }

    @Override
    public String getPackageName() {
        return PACKAGE_NAME;
    }

    /**
     * Re-evaluates the icon when the clock changes, but only while the icon is resumed and a sun
     * string is known. A day name at night is swapped for its night variant, and a night name
     * during the day for its day name. mTempers[NEW] is not touched, because after first init or a
     * completed switch it already equals the shown value.
     */
    public void onTimeChange() {
        if (mIconStatus == IconStatus.RESUME && !TextUtils.isEmpty(mSunRiseAndSetTime)) {
            log.error("WeatherView", "onTimeChange sunTime:" + mSunRiseAndSetTime);
            String[] timeArray = mSunRiseAndSetTime.split("\\|");
            log.error("WeatherView", "onTimeChange timeArray:" + timeArray);
            for (int i = 0; i < timeArray.length; i++) {
                log.error("WeatherView", "onTimeChange timeArray["+i+"]=" + timeArray[i]);
            }
            if (timeArray != null && timeArray.length >= 2) {
                long riseTime = getTime(timeArray[0]);
                long setTime = getTime(timeArray[1]);
                long currentTime = getCurrentTime();
                // A day name resolves through mIconMap. A night name is absent from that map, so
                // it gives -1 and goes to the night-map lookup instead.
                int iconIndex = getIconIndexByValue(mWeatherIconNames[OLD]);
                if (iconIndex >= 0) {
                    // Night here means at or after sunset, or before sunrise.
                    if (hasNightIcon(iconIndex) && (currentTime >= setTime || currentTime < riseTime)) {
                        mWeatherIconNames[NEW] = (String) mNightIconMap.get(iconIndex);
                        Event event = new Event(100) {
                            public void run() {
                                updateWeather(NEW);
                                changeWeather();
                            }
                        };
                        event.send(0);
                    }
                } else {
                    // Names found in neither map give -1, which hasNightIcon rejects and
                    // sunTimeCheck treats as 'no night icon', cancelling any pending flip.
                    iconIndex = getNightIconIndex(mWeatherIconNames[OLD]);
                    if (hasNightIcon(iconIndex) && currentTime >= riseTime && currentTime < setTime) {
                        mWeatherIconNames[NEW] = (String) mIconMap.get(iconIndex);
                        Event event = new Event(100) {
                            public void run() {
                                updateWeather(NEW);
                                changeWeather();
                            }
                        };
                        event.send(0);
                    }
                }
                // Re-arms the timer from the current time using the resolved code, so the next
                // boundary is tracked after the clock change.
                sunTimeCheck(iconIndex, mSunRiseAndSetTime);
            }
        }
    }

    /**
     * Reverse lookup by linear scan over the night map, returning -1 for a missing map, a null
     * name or no match.
     */
    private int getNightIconIndex(String keyValue) {
        if (mNightIconMap == null) {
            return -1;
        }
        Set<Integer> keys = mNightIconMap.keySet();
        for(Integer key : keys) {
            String value = mNightIconMap.get(key);
            if(value.equals(keyValue)) {
                return key;
            }
        }
        return -1;
    }

    /**
     * The same reverse lookup over the day map. "unknown" resolves to 99, which has no night icon.
     */
    private int getIconIndexByValue(String keyValue) {
        if (mIconMap == null) {
            return -1;
        }
        Set<Integer> keys = mIconMap.keySet();
        for(Integer key : keys) {
            String value = mIconMap.get(key);
            if(value.equals(keyValue)) {
                return key;
            }
        }
        return -1;
    }

    /**
     * Reads the user's unit setting, defaulting to Celsius (1).
     */
    private int getTemperatureType() {
        return LauncherSettings.readSetting(
                "temperature_unit", TEMPERATURE_CELSIUS);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Drops the pending sunrise/sunset callback from the handler so it cannot stage an icon change
     * after the view is cleared.
     */
    @Override
    public void clear(boolean cleanHardwareResource) {
        super.clear(cleanHardwareResource);
        if (mRunnable != null) {
            MainView.getInstance().getLauncherActivity().getMyHandler().removeCallbacks(mRunnable);
        }

        if (mUpdateThread != null) {
            mUpdateThread.interrupt();
            mUpdateThread = null;
        }
    }

    public void finalize() {
        clear(true);
    }

    /**
     * Propagates the queue to the background, cover, stencil, both groups and their fixed slots.
     * Requires create() to have run, because these nodes are dereferenced without null checks.
     */
    public void setRenderQueue(int rq) {
        super.setRenderQueue(rq);
        mBackgroundNode.setRenderQueue(rq);
        mCoverNode.setRenderQueue(rq);
        mStencilNode.setRenderQueue(rq);

        for (int i = 0; i < mSwitchNodes.length; i++) {
            mSwitchNodes[i].setRenderQueue(rq);
            mChildNodes[i][WEATHER].setRenderQueue(rq);
            mChildNodes[i][TEMPER_ICON].setRenderQueue(rq);
            mChildNodes[i][NUMBER_00].setRenderQueue(rq);
            mChildNodes[i][NUMBER_10].setRenderQueue(rq);
            mChildNodes[i][MINUS].setRenderQueue(rq);
        }
    }

    /**
     * Applies the post layer to the same nodes as setRenderQueue, with the same create()
     * precondition.
     */
    public void setPostLayer(int layer) {
        super.setPostLayer(layer);
        mBackgroundNode.getRenderState().setPostLayer(layer);
        mCoverNode.getRenderState().setPostLayer(layer);
        mStencilNode.getRenderState().setPostLayer(layer);

        for (int i = 0; i < mSwitchNodes.length; i++) {
            mSwitchNodes[i].getRenderState().setPostLayer(layer);
            mChildNodes[i][WEATHER].getRenderState().setPostLayer(layer);
            mChildNodes[i][TEMPER_ICON].getRenderState().setPostLayer(layer);
            mChildNodes[i][NUMBER_00].getRenderState().setPostLayer(layer);
            mChildNodes[i][NUMBER_10].getRenderState().setPostLayer(layer);
            mChildNodes[i][MINUS].getRenderState().setPostLayer(layer);
        }
    }

    /**
     * Fallback completion: 2000 ms after arming, an event runs onAnimComplete only if the tile is
     * still visible and mTimeline is still the captured timeline. Normal completion hides the tile
     * and nulls mTimeline, and a newer switch replaces mTimeline, so either one makes the fallback
     * do nothing.
     */
    private void setTimeout() {
    	if(Launcher.getInstance()!=null) {
	        // Captured now, so playAnimation must assign mTimeline before calling this method.
	        final AnimationTimeLine timeline = mTimeline;
	        Launcher.getInstance().getMyHandler().postDelayed(new Runnable()
	        {
	            public void run() {
	                Event event = new Event(100) {
	                    public void run() {
	                        if (isVisible() && mTimeline == timeline) {
	                            onAnimComplete();
	                        }
	                    }
	                };
	                event.send(0);
	            }
	        }, (long)(ANIMATION_TIMEOUT * 1000));
    	}
    }

    /**
     * Re-reads the unit setting and, when the remembered reading in that unit differs from the
     * shown value, animates to it. For example, with 20 °C / 68 °F shown in Celsius, switching to
     * Fahrenheit stages 68. Nothing happens before any reading exists, because both remembered
     * values are the sentinel, as is OLD.
     */
    public void onTemperatureTypeChange() {
        if (Launcher.getInstance() != null && MainView.getInstance() != null) {
            if (LOG.ENABLE_DEBUG) {
                log.error(TAG, "onTemperatureTypeChange");
            }
            int newType = getTemperatureType();
            if (newType != mTemperatureType) {
                mTemperatureType = newType;
            }
            int newTemp = 0;
            if (newType == TEMPERATURE_CELSIUS)
                newTemp = mLastCelsiusTemperature;
            else
                newTemp = mLastFahrenheitTemperature;

            if (newTemp != mTempers[OLD]) {
                mTempers[NEW] = newTemp;
                // Posted to the launcher's handler first, then sent as an engine event, so the
                // update and switch run through the same event path as the other triggers.
                Launcher.getInstance().getMyHandler().post(new Runnable()
                {
                    public void run()
                    {
                        new Event(100) {
                            public void run() {
                                updateWeather(NEW);
                                changeWeather();
                            }
                        }.send(0);
                    }
                });
            }
        }
    }

    /**
     * Clamps to the unit's range but passes the sentinel through. In Fahrenheit, 300 becomes 248,
     * -250 becomes -210 and -300 stays -300; in Celsius, 130 becomes 120.
     */
    public static int getValidTemp(boolean isCelsius, int temp) {
        int validTemp = temp;
        int max = isCelsius ? MAX_TEMPERATURE : MAX_TEMPERATURE_FAHRENHEIT;
        int min = isCelsius ? MIN_TEMPERATURE : MIN_TEMPERATURE_FAHRENHEIT;
        // Values above the maximum are capped, and values below the minimum are raised to it
        // unless they equal the sentinel.
        if (temp > max) {
            validTemp = max;
        } else if (temp < min && temp != INVALID_TEMPERATURE) {
            validTemp = min;
        }
        return validTemp;
    }

    /**
     * Calls the remote "sync_weather_data" method and passes the returned bundle to
     * WeatherDataChanged with a null first argument.
     */
    public static void requestSync(Context context) {
        Bundle bundle = CallExpandService.callRemoteMethod(context, "sync_weather_data");
        WeatherDataChanged.handleWeatherDataChange(null, bundle);
    }

    /**
     * Static entry point: finds the active icon view registered under the weather package and
     * hands the intent to its handleWeatherData. It only logs when Launcher or MainView is not
     * available.
     */
    public static void handleIntent(Context context, Intent intent) {
        if (Launcher.getInstance() != null && MainView.getInstance() != null) {
            WeatherView wv = (WeatherView) MainView.getInstance().getActiveIconView(
                    WeatherView.PACKAGE_NAME);
            if (wv != null) {
                if (LOG.ENABLE_DEBUG) {
                    log.error(WeatherView.TAG, "update weather action");
                }
                wv.handleWeatherData(intent);
            }
        } else {
            log.error("handleIntent error, [" + Launcher.getInstance() + "], [" + MainView.getInstance() + "]");
        }
    }
}
