/*
 * Parses line-based config text into typed callbacks on a ReadListener. The text comes either from
 * an engine asset named by the constructor's path, through read, or from a given file, through
 * readFromSDCard, and both pass the whole decoded string to handleString. Each trimmed line is
 * skipped if blank or starting with '#', reported through readBlock if wrapped in brackets, and
 * otherwise must be a key=value pair. That value is delivered as a 3- or 4-float vector, a
 * Boolean, a Float or a String. A malformed line throws RuntimeException midway, after earlier
 * lines have already reached the listener.
 */
package com.mitara.launcher;

import com.mitara.smengine.World;
import com.mitara.smengine.math.Vector3f;
import com.mitara.smengine.math.Vector4f;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class ConfigReader {
    private static final LOG log = LOG.getInstance(ConfigReader.class);
    private String mPathName;
    private ReadListener mListener;

    public ConfigReader(String pn, ReadListener l) {
        mPathName = pn;
        mListener = l;
    }

    /**
     * Accepts digits, optional dots, then optional digits, so "1.5" and "20" match, while "-2" and
     * ".5" do not and are delivered as plain Strings.
     */
    private boolean isNumber(String str){
        String reg = "[0-9]+\\.*[0-9]*";
        return str.matches(reg);
    }

    /**
     * The buffer size comes from available(), so an empty file delivers nothing. A missing file is
     * logged only in debug builds, and other IOExceptions are dropped without notice.
     */
    public void readFromSDCard(File dir) {
        boolean readOK = false;
        byte[] data = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(dir);
            int len = fis.available();
            if (len > 0) {
                data = new byte[len];
                fis.read(data, 0, len);
                readOK = true;
            }
        } catch (FileNotFoundException fe) {
            if (LOG.ENABLE_DEBUG) {
                log.info("no file");
            }
        } catch (IOException e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        if (readOK) {
            // Decodes with the platform default charset.
            String str =  new String(data);
            handleString(str);
        }
    }

    private void handleString(String str) {
        // Splitting on "\n" alone works for CRLF text too, because the trim below removes the
        // trailing '\r'.
        String[] strs = str.split("\n");
        // With no listener, nothing is parsed, so even malformed text raises no error.
        if (mListener != null) {
            for (int i = 0; i < strs.length; i++) {
                String strData = strs[i];
                strData = strData.trim();
                if(strData.isEmpty() || strData.startsWith("#")) continue;
                if (strData.startsWith("[") && strData.endsWith("]")) {
                    mListener.readBlock(strData);
                } else {
                    // Lines such as "a=b=c" (3 parts) or "a=" (1 part, because trailing empties
                    // are dropped) both throw.
                    String[] kv = strData.split("=");
                    if (kv.length != 2) {
                        throw new RuntimeException("key value must be 2 element");
                    }
                    String key = kv[0].trim();
                    String value = kv[1].trim();
                    int c = value.indexOf(",");
                    if (c != -1) {
                        // For example, "1, 2, 3" becomes Vector3f(1,2,3) and "0,0,0,1" becomes
                        // Vector4f, while "1,2" throws. A non-numeric part makes parseFloat throw
                        // NumberFormatException.
                        String[] v = value.split(",");
                        if (v.length != 3 && v.length != 4) {
                            throw new RuntimeException("config item must be 3 or 4 ");
                        } else {
                            float[] fv = new float[v.length];
                            for (int j = 0; j < v.length; j++) {
                                String s = v[j];
                                fv[j] = Float.parseFloat(s.trim());
                            }
                            if (fv.length == 3) {
                                Vector3f v3 = new Vector3f();
                                v3.x = fv[0];
                                v3.y = fv[1];
                                v3.z = fv[2];
                                mListener.readItem(key, v3);
                            } else if (fv.length == 4) {
                                Vector4f v4 = new Vector4f();
                                v4.x = fv[0];
                                v4.y = fv[1];
                                v4.z = fv[2];
                                v4.w = fv[3];
                                mListener.readItem(key, v4);
                            }
                        }
                    } else {
                        // Only exact lowercase literals become Booleans, so "True" falls through
                        // to the number check and is delivered as a String.
                        if (value.equals("true") || value.equals("false")) {
                            Boolean b = Boolean.parseBoolean(value);
                            mListener.readItem(key, b);
                        } else {
                            if(isNumber(value)) {
                                Float f = Float.parseFloat(value);
                                mListener.readItem(key, f);
                            } else {
                                mListener.readItem(key, value);
                            }
                        }
                    }
                }
            }
        }
    }

    public void read() {
        android.content.res.AssetManager assetManager = World.getInstance().getAssetManager();
        byte[] data = null;
        InputStream is = null;
        try {
            is = assetManager.open(mPathName);
            int len = is.available();
            data = new byte[len];
            int off = 0;
            // A single read may return fewer bytes than requested, so this loops until the
            // expected length is reached or the stream reports its end.
            while (off < len) {
                int n = is.read(data, off, len - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            // If the stream ends early, the array is trimmed so the trailing zero bytes are not
            // parsed as text.
            if (off < len) {
                data = Arrays.copyOf(data, off);
            }
        } catch (IOException e) {
            // Unlike readFromSDCard, a failed asset read is fatal to the caller.
            throw new RuntimeException("config read error: " + mPathName);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        if (data != null) {
            String str =  new String(data);
            handleString(str);
        } else {
            throw new RuntimeException("read data null");
        }
    }

    /**
     * The overload that is called depends on the value type handleString produces, so implementers
     * must handle all five.
     */
    public interface ReadListener {
        void readBlock(String block);
        void readItem(String item, Boolean value);
        void readItem(String item, Float value);
        void readItem(String item, Vector3f value);
        void readItem(String item, Vector4f value);
        void readItem(String item, String value);
    }

}
