/*
 * Holds one analytics event with device and app details, and converts it to JSON for upload or to
 * a Parcel for passing between components. The public constructors chain down to the five-argument
 * one, defaulting the timestamp to the current time and the upload count to 0. That constructor
 * fills channel, device id, versions and hardware name from CommonUtil using Agent's context, so
 * Agent.init must have run first. writeToParcel and readFromParcel must keep the same field order.
 */
package com.draberen.trackerlib;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.draberen.trackerlib.utils.CommonUtil;

import org.json.JSONObject;

public class TransportEntity implements Parcelable {
    // 用户id
    private String mUid;
    // 设备ID
    private String mDeviceId;
    // 事件ID
    private String mEventId;
    // 事件数据
    private String mEventData;
    // 单位是毫秒
    private long mTimeStamp;
    // 平台：1 代表 Android
    private int mPlatform;
    // 渠道号
    private String mChannel;
    // 是否仅在wifi的情况下才上传统计数据
    private boolean mIsWifiOnly = true;
    // 数据上传次数
    private int mUploadTime;
    // 硬件版本号
    private String mHardwareVersion;
    // ROM版本号
    private String mRomVersion;
    // APP版本号
    private String mAppVersion;

    public static final Parcelable.Creator<TransportEntity> CREATOR = new Creator<TransportEntity>() {
        @Override
        public TransportEntity createFromParcel(Parcel source) {
            return new TransportEntity(source);
        }

        @Override
        public TransportEntity[] newArray(int size) {
            return new TransportEntity[size];
        }
    };

    /**
     * Empty event data is stored as the empty JSON object "{}", so such events still serialize
     * with an object. Platform is fixed at 1 for Android.
     */
    public TransportEntity(String eventId, String eventData,
            long timestamp, boolean iswifiOnly, int uploadtime) throws Exception {
        super();
        this.mEventId = eventId;

        if (TextUtils.isEmpty(eventData)) {
            this.mEventData = new JSONObject().toString();
        } else {
            this.mEventData = eventData;
        }
        this.mTimeStamp = timestamp;
        this.mPlatform = 1;
        this.mChannel = CommonUtil.getChannel(Agent.getInstance().getContext());
        this.mDeviceId = CommonUtil.getDeviceId();
        this.mAppVersion = CommonUtil.getVersionName(Agent.getInstance().getContext());
        this.mRomVersion = CommonUtil.getSoftwareInfo();
        this.mHardwareVersion = CommonUtil.getDeviceName();
        this.mIsWifiOnly = iswifiOnly;
        this.mUploadTime = uploadtime;
    }

    public TransportEntity(String eventId, String eventData,
            boolean iswifiOnly) throws Exception {
        this(eventId, eventData, System.currentTimeMillis(), iswifiOnly);
    }

    public TransportEntity(String eventId, String eventData,
            long timestamp, boolean iswifiOnly) throws Exception {
        this(eventId, eventData, timestamp, iswifiOnly, 0);
    }

    private TransportEntity(Parcel in) {
        super();
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeString(mEventId);
        dest.writeString(mEventData);
        dest.writeLong(mTimeStamp);
        dest.writeInt(mPlatform);
        dest.writeString(mChannel);
        dest.writeString(mDeviceId);
        dest.writeString(mAppVersion);
        dest.writeString(mRomVersion);
        dest.writeString(mHardwareVersion);
        dest.writeByte((byte) (mIsWifiOnly ? 1 : 0));
        dest.writeInt(mUploadTime);
    }

    private void readFromParcel(Parcel in) {
        this.mEventId = in.readString();
        this.mEventData = in.readString();
        this.mTimeStamp = in.readLong();
        this.mPlatform = in.readInt();
        this.mChannel = in.readString();
        this.mDeviceId = in.readString();
        this.mAppVersion = in.readString();
        this.mRomVersion = in.readString();
        this.mHardwareVersion = in.readString();
        this.mIsWifiOnly = in.readByte() != 0;
        this.mUploadTime = in.readInt();
    }

    /**
     * Delegates to Object, so hashing stays identity-based like the inherited equals, and two
     * entities with equal fields hash differently.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void log(String tag) {
        Log.d(tag, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Log.d(tag, "info " + toString());
        Log.d(tag, "iswifionly = " + mIsWifiOnly);
        Log.d(tag, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
    }

    /**
     * Returns null when getJsonObject failed, so log then prints "info null".
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        json = getJsonObject();
        return json == null ? null : json.toString();
    }

    /**
     * Builds the upload payload. uid, event_id, app_version and rom_version fall back to the text
     * "null" when empty, event_data and device_id are parsed into nested objects, and mIsWifiOnly
     * and mUploadTime are left out. Any exception discards the whole object and returns null.
     */
    public JSONObject getJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", convertString2Null(mUid));
            json.put("event_id", convertString2Null(mEventId));
            json.put("event_data", convertString2Json(mEventData));
            json.put("timestamp", mTimeStamp);
            json.put("device_id", convertString2Json(mDeviceId));
            json.put("app_version", convertString2Null(mAppVersion));
            json.put("rom_version", convertString2Null(mRomVersion));
            json.put("hardware_version", mHardwareVersion);
            json.put("platform", mPlatform);
            json.put("channel", mChannel);
        } catch (Exception e) {
            json = null;
        }
        return json;
    }

    /**
     * Empty or null becomes the literal string "null", not JSON null, so the key is still present
     * in the payload.
     */
    private String convertString2Null(String string) {
        return TextUtils.isEmpty(string) ? "null" : string;
    }

    /**
     * Any parse failure, including empty or null input, yields an empty object instead of an
     * exception; for example "abc" becomes {}.
     */
    private JSONObject convertString2Json(String string) {
        JSONObject json = null;
        try {
            json = new JSONObject(string);
        } catch (Exception e) {
            json = new JSONObject();
        }
        return json;
    }

    public String getmUid() {
        return mUid;
    }

    public void setmUid(String uid) {
        this.mUid = uid;
    }

    public String getmEventId() {
        return mEventId;
    }

    public void setmEventId(String eventId) {
        this.mEventId = eventId;
    }

    public String getmDeviceId() {
        return mDeviceId;
    }

    public void setmDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getmEventData() {
        return mEventData;
    }

    public void setmEventData(String eventData) {
        this.mEventData = eventData;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    public void setmTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    public boolean getmIsWifiOnly() {
        return mIsWifiOnly;
    }

    public void setmIsWifiOnly(boolean isWifiOnly) {
        this.mIsWifiOnly = isWifiOnly;
    }

    /**
     * Counts upload attempts. It starts at 0 from the shorter constructors and survives parcelling
     * but is not in the JSON.
     */
    public int getUploadTime() {
        return mUploadTime;
    }

    public void setUploadTime(int uploadTime) {
        this.mUploadTime = uploadTime;
    }
}
