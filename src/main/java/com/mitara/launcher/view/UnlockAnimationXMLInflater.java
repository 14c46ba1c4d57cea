/*
 * Loads an unlock animation description from XML into plain data objects. The result is a header
 * with a name, total duration and frame count, plus one CellAnimationXMLInfo per animated element,
 * each holding its ordered AnimationPassXMLInfo passes. Both constructors parse at once through
 * createFromXML, which picks an input source, walks the document with a pull parser and fills
 * mCellAnimList. The mCurrent fields carry the element being built from its start tag to its end
 * tag, where it is attached to its parent. Easing names become integer codes through
 * interpolatorParser.
 */
package com.mitara.launcher.view;

import android.util.Xml;

import com.mitara.launcher.AssetManager;
import com.mitara.launcher.theme.Theme;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UnlockAnimationXMLInflater {
    /**
     * Directory checked first for a file of the requested name; a file there wins over every asset
     * source.
     */
    private static final String PATH_DEBUG = "/system/etc";
    /**
     * Parsing runs inside the constructor; field initializers such as mCellAnimList have already
     * run by then, so the list is ready to receive entries.
     */
    public UnlockAnimationXMLInflater(Theme theme, String xmlName) {
        createFromXML(theme, xmlName);
    }

    /**
     * With no theme, the theme lookup is skipped and the XML comes from the debug directory or
     * AssetManager.
     */
    public UnlockAnimationXMLInflater(String xmlName) {
        createFromXML(null, xmlName);
    }

    /**
     * One animated element: its index, how many frames it waits before starting, its starting
     * alpha and scale, and its passes in XML order. passCount keeps the animcount attribute as
     * read; passList holds the parsed pass elements.
     */
    public class CellAnimationXMLInfo {
        ArrayList<AnimationPassXMLInfo> passList = new ArrayList<AnimationPassXMLInfo>();
        int cellIndex;
        int animDelayFrame;
        int passCount;
        float initAlpha;
        float initScale;
    }

    /**
     * One step of an element's animation: it runs for animPassDurationFrame frames with the given
     * interpolator code toward the target alpha and scale.
     */
    public class AnimationPassXMLInfo {
        int animPassInterpolator;
        int animPassDurationFrame;
        float animPassTargetAlpha;
        float animPassTargetScale;
    }


    String animationName;
    float totalDuration;
    int totalFrame;

    /**
     * Filled in document order as element end tags are reached; calling createFromXML again
     * appends to it and overwrites the header fields.
     */
    ArrayList<CellAnimationXMLInfo> mCellAnimList = new ArrayList<CellAnimationXMLInfo>();
    /**
     * Hold the element and pass whose start tag has been read but not yet their end tag; both
     * return to null once attached.
     */
    CellAnimationXMLInfo mCurrentCellAnimationXMLInfo = null;
    AnimationPassXMLInfo mCurrentAnimationPassXMLInfo = null;

    /**
     * Source order is a file under PATH_DEBUG, then the theme's assets at theme.mPath plus the
     * name, then the app's own assets if that open failed, otherwise AssetManager. XML and IO
     * errors are printed and end the parse, keeping what was collected so far; number-parsing
     * errors from missing or malformed attributes are not caught and reach the caller.
     */
    public void createFromXML(Theme theme, String xmlName){
        InputStream inputStream = null;
        try {
            File f = new File(PATH_DEBUG+File.separator+xmlName);
            if (f.exists()) {
                inputStream = new FileInputStream(f);
            } else if (theme != null) {
                try {
                    // A failure here is only logged so the next step can fall back to the app's
                    // own assets.
                    inputStream = theme.mResources.getAssets().open(theme.mPath + xmlName);
                } catch (IOException e) {
                    // ignore this exception, inputStream will be null
                    e.printStackTrace();
                }
                // An open failure on this fallback is not caught here and ends in the outer
                // IOException handler.
                if (inputStream == null) {
                    // try load default xml resource.
                    inputStream = MainView.getInstance().getContext().getAssets().open(xmlName);
                }
            } else {
                inputStream = AssetManager.open(xmlName);
            }
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(inputStream, "utf-8");

            int event = xmlPullParser.getEventType();
            while( event != XmlPullParser.END_DOCUMENT){
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = xmlPullParser.getName();
                        if (tagName.equals("UnlockAnimation")) {
                            animationName = xmlPullParser.getAttributeValue(null, "name");
                            String durationStr = xmlPullParser.getAttributeValue(null, "totalDuration");
                            totalDuration = Float.parseFloat(durationStr);
                            // The frame count comes from the attribute named totalFame, so the XML
                            // must use that name.
                            String totalFrameStr = xmlPullParser.getAttributeValue(null, "totalFame");
                            totalFrame = Integer.parseInt(totalFrameStr);
                        } else if (tagName.equals("cell")
                                || tagName.equals("statusbar")
                                || tagName.equals("dock")
                                || tagName.equals("background")
                                || tagName.equals("batchshadow")) {
                            // All five element tags share one record type and the tag name is not
                            // stored, so entries differ only by index and list order.
                            mCurrentCellAnimationXMLInfo = new CellAnimationXMLInfo();
                            String cellIndexStr = xmlPullParser.getAttributeValue(null, "index");
                            mCurrentCellAnimationXMLInfo.cellIndex = Integer.parseInt(cellIndexStr);
                            String passNumStr = xmlPullParser.getAttributeValue(null, "animcount");
                            mCurrentCellAnimationXMLInfo.passCount = Integer.parseInt(passNumStr);

                            String initAlphaStr = xmlPullParser.getAttributeValue(null, "init_alpha");
                            mCurrentCellAnimationXMLInfo.initAlpha = Float.parseFloat(initAlphaStr);
                            String initScaleStr = xmlPullParser.getAttributeValue(null, "init_scale");
                            mCurrentCellAnimationXMLInfo.initScale = Float.parseFloat(initScaleStr);
                            String animDelayFrameStr = xmlPullParser.getAttributeValue(null, "delay_frame");
                            mCurrentCellAnimationXMLInfo.animDelayFrame = Integer.parseInt(animDelayFrameStr);
                        } else if (tagName.equals("pass")) {
                            mCurrentAnimationPassXMLInfo = new AnimationPassXMLInfo();
                            String durationStr = xmlPullParser.getAttributeValue(null, "duration");
                            mCurrentAnimationPassXMLInfo.animPassDurationFrame = Integer.parseInt(durationStr);
                            String interpolatorStr = xmlPullParser.getAttributeValue(null, "interpolator");
                            // An unknown easing name throws from interpolatorParser and aborts the
                            // whole parse.
                            mCurrentAnimationPassXMLInfo.animPassInterpolator = interpolatorParser(interpolatorStr);
                            String targetAlphaStr = xmlPullParser.getAttributeValue(null, "target_alpha");
                            mCurrentAnimationPassXMLInfo.animPassTargetAlpha = Float.parseFloat(targetAlphaStr);
                            String targetScaleStr = xmlPullParser.getAttributeValue(null, "target_scale");
                            mCurrentAnimationPassXMLInfo.animPassTargetScale = Float.parseFloat(targetScaleStr);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tagName = xmlPullParser.getName();
                        // The root end tag needs no work; its header values were stored at the
                        // start tag.
                        if (tagName.equals("UnlockAnimation")) {

                        } else if (tagName.equals("cell")
                                    || tagName.equals("statusbar")
                                    || tagName.equals("dock")
                                    || tagName.equals("background")
                                    || tagName.equals("batchshadow")) {
                            // The element is listed only at its end tag, after all its nested
                            // passes have been added.
                            mCellAnimList.add(mCurrentCellAnimationXMLInfo);
                            mCurrentCellAnimationXMLInfo = null;
                        } else if (tagName.equals("pass")) {
                            // Pass elements must sit inside one of the five element tags, because
                            // this adds to the element currently open.
                            mCurrentCellAnimationXMLInfo.passList.add(mCurrentAnimationPassXMLInfo);
                            mCurrentAnimationPassXMLInfo = null;
                        }
                        break;
                    default:
                        break;
                }
                event = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so whichever source was opened gets closed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore this exception, no need to handle
                }
            }
        }
    }

    /**
     * Maps an easing name to a fixed code from 1 to 28, in IN, OUT, IN_OUT triples per curve
     * family with LINEAR between EXPO and QUART; QUAD_OUT gives 2 and LINEAR gives 19. Matching is
     * exact and case-sensitive, and any other name throws, so the -1 start value is never
     * returned.
     */
    private int interpolatorParser(String intpolatorStr) {
        int interpolator = -1;
        if (intpolatorStr.equals("QUAD_IN")) {
            interpolator = 1;
        } else if (intpolatorStr.equals("QUAD_OUT")) {
            interpolator = 2;
        } else if (intpolatorStr.equals("QUAD_IN_OUT")) {
            interpolator = 3;
        } else if (intpolatorStr.equals("BACK_IN")) {
            interpolator = 4;
        } else if (intpolatorStr.equals("BACK_OUT")) {
            interpolator = 5;
        } else if (intpolatorStr.equals("BACK_IN_OUT")) {
            interpolator = 6;
        } else if (intpolatorStr.equals("BOUNCE_IN")) {
            interpolator = 7;
        } else if (intpolatorStr.equals("BOUNCE_OUT")) {
            interpolator = 8;
        } else if (intpolatorStr.equals("BOUNCE_IN_OUT")) {
            interpolator = 9;
        } else if (intpolatorStr.equals("CIRC_IN")) {
            interpolator = 10;
        } else if (intpolatorStr.equals("CIRC_OUT")) {
            interpolator = 11;
        } else if (intpolatorStr.equals("CIRC_IN_OUT")) {
            interpolator = 12;
        } else if (intpolatorStr.equals("CUBIC_IN")) {
            interpolator = 13;
        } else if (intpolatorStr.equals("CUBIC_OUT")) {
            interpolator = 14;
        } else if (intpolatorStr.equals("CUBIC_IN_OUT")) {
            interpolator = 15;
        } else if (intpolatorStr.equals("EXPO_IN")) {
            interpolator = 16;
        } else if (intpolatorStr.equals("EXPO_OUT")) {
            interpolator = 17;
        } else if (intpolatorStr.equals("EXPO_IN_OUT")) {
            interpolator = 18;
        } else if (intpolatorStr.equals("LINEAR")) {
            interpolator = 19;
        } else if (intpolatorStr.equals("QUART_IN")) {
            interpolator = 20;
        } else if (intpolatorStr.equals("QUART_OUT")) {
            interpolator = 21;
        } else if (intpolatorStr.equals("QUART_IN_OUT")) {
            interpolator = 22;
        } else if (intpolatorStr.equals("QUINT_IN")) {
            interpolator = 23;
        } else if (intpolatorStr.equals("QUINT_OUT")) {
            interpolator = 24;
        } else if (intpolatorStr.equals("QUINT_IN_OUT")) {
            interpolator = 25;
        } else if (intpolatorStr.equals("SINE_IN")) {
            interpolator = 26;
        } else if (intpolatorStr.equals("SINE_OUT")) {
            interpolator = 27;
        } else if (intpolatorStr.equals("SINE_IN_OUT")) {
            interpolator = 28;
        } else {
            throw new RuntimeException("### unknown animation easeType in XML.");
        }
        return interpolator;
    }

}
