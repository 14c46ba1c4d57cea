/*
 * Turns an update-check JSON response into a Version that says whether a newer APK is available.
 * parse picks between two formats: a GitHub release, recognised by a non-empty tag_name, or a flat
 * object with explicit version fields. For releases, the tag is turned into a numeric code, the
 * first .apk asset supplies the download link, and the need for an update is decided by comparing
 * the tag with the installed version name. The static helpers share normalizeVersionName, so both
 * the code and the comparison read the same digit groups.
 */
package com.draberen.updater;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Version {
    private static final int HAND_IN_HAND_DEFAULT_APK_SIZE = 3;
    private static final String JSON_ITEM_OTA_UPDATE = "ota_update";
    private static final String JSON_ITEM_FORCE      = "force";
    private static final String JSON_ITEM_SIZE       = "size";
    private static final String UPDATE_FLAG_ON = "on";

    public boolean needUpdate;
    public String name;
    public int code;
    public String updateUrl;
    public long size;
    public String releaseNotes;
    /**
     * Both flags stay false for GitHub releases, because only the flat format sets them.
     */
    private boolean mOtaUpdate = false;
    private boolean mForceUpdate = false;
    private String md5Str;

    public Version() {
    }

    public Version(boolean needUpdate, String name, int code, String updateUrl) {
        super();
        this.needUpdate = needUpdate;
        this.name = name;
        this.code = code;
        this.updateUrl = updateUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setMd5Str(String md5Str) {
        this.md5Str = md5Str;
    }

    public String getMd5Str() {
        return md5Str;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public boolean isOtaUpdateOn() {
        return mOtaUpdate;
    }

    public boolean isForceUpdateOn() { return mForceUpdate; }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public long getSize() {
        return size;
    }

    /**
     * Returns null when the input is null or JSONObject.NULL. Missing keys fall back to the optX
     * defaults of org.json: an empty string, 0 or 0L.
     */
    public static Version parse(Context context, JSONObject jsonObject) {
        Version version = null;
        if (jsonObject != null && jsonObject != JSONObject.NULL) {
            version = new Version();
            // A non-empty tag_name sends the whole object to the release parser, and none of the
            // flat fields below are read.
            if (!TextUtils.isEmpty(jsonObject.optString("tag_name"))) {
                return parseGithubRelease(context, jsonObject);
            }
            version.name = jsonObject.optString("version_name");
            version.code = jsonObject.optInt("version_code");
            version.updateUrl = jsonObject.optString("url");
            // In this format the update decision rests on the numeric version_code, not on the
            // name.
            version.needUpdate =
                    UpdateUtils.isNeedUpdate(context, version.code);

            version.size = jsonObject.optLong(JSON_ITEM_SIZE);
            // The match is exact and case-sensitive, so "On" or "true" leaves the flag off.
            version.mOtaUpdate = UPDATE_FLAG_ON.equals(
                    jsonObject.optString(JSON_ITEM_OTA_UPDATE));

            version.mForceUpdate = UPDATE_FLAG_ON.equals(
                    jsonObject.optString(JSON_ITEM_FORCE));

            version.md5Str = jsonObject.optString("md5");
        }
        return version;
    }

    /**
     * The release body becomes the release notes, and md5 is set to an empty string.
     */
    private static Version parseGithubRelease(Context context, JSONObject jsonObject) {
        Version version = new Version();
        String tagName = jsonObject.optString("tag_name");
        if (tagName.startsWith("v") || tagName.startsWith("V")) {
            tagName = tagName.substring(1);
        }
        version.name = tagName;
        version.code = buildVersionCode(tagName);
        // "\r\n" is replaced first so that each Windows line ending becomes one newline. Replacing
        // a lone "\r" first would leave "\n\n".
        version.releaseNotes = jsonObject.optString("body")
                .replace("\r\n", "\n")
                .replace("\r", "\n");

        String updateUrl = "";
        long size = 0;
        JSONArray assets = jsonObject.optJSONArray("assets");
        if (assets != null) {
            for (int i = 0; i < assets.length(); i++) {
                JSONObject asset = assets.optJSONObject(i);
                // Only the first asset whose name ends in .apk is used. Any later APK assets are
                // ignored.
                if (asset != null
                        && asset.optString("name").endsWith(".apk")) {
                    updateUrl = asset.optString("browser_download_url");
                    size = asset.optLong("size");
                    break;
                }
            }
        }

        updateUrl = buildProxyDownloadUrl(updateUrl);
        version.updateUrl = updateUrl;
        version.size = size;
        version.md5Str = "";

        String currentVersionName = UpdateUtils.getVersionName(context);
        int compareResult = compareVersionNames(tagName, currentVersionName);
        // An update is offered only when an APK link was found and the tag is strictly newer than
        // the installed version name.
        version.needUpdate = !TextUtils.isEmpty(updateUrl) && compareResult > 0;
        return version;
    }

    /**
     * Only links that start with the github.com host get the proxy prefix. Links that already
     * carry the prefix, or point to other hosts, are returned unchanged, so applying it twice is
     * harmless.
     */
    private static String buildProxyDownloadUrl(String updateUrl) {
        if (updateUrl == null) {
            return "";
        }
        if (updateUrl.startsWith("https://gh-proxy.org/")) {
            return updateUrl;
        }
        if (updateUrl.startsWith("https://github.com/")) {
            return "https://gh-proxy.org/" + updateUrl;
        }
        return updateUrl;
    }

    /**
     * Compares versions group by group as integers, padding the shorter one with zeros. For
     * example, "1.10" against "1.9" gives 10 > 9, which returns 1, and "1.2" against "1.2.0"
     * returns 0. An empty remote counts as older unless both are empty.
     */
    private static int compareVersionNames(String remote, String local) {
        remote = normalizeVersionName(remote);
        local = normalizeVersionName(local);
        if (TextUtils.isEmpty(remote)) {
            return TextUtils.isEmpty(local) ? 0 : -1;
        }
        if (TextUtils.isEmpty(local)) {
            return 1;
        }
        String[] remoteParts = remote.split("\\.");
        String[] localParts = local.split("\\.");
        int maxLength = remoteParts.length < localParts.length
                ? localParts.length : remoteParts.length;
        for (int i = 0; i < maxLength; i++) {
            int remotePart = i < remoteParts.length
                    ? Integer.parseInt(remoteParts[i]) : 0;
            int localPart = i < localParts.length
                    ? Integer.parseInt(localParts[i]) : 0;
            if (remotePart != localPart) {
                return remotePart > localPart ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * Packs each digit group into two decimal places. For "1.2.3": ((1)*100+2)*100+3 = 10203.
     */
    private static int buildVersionCode(String version) {
        version = normalizeVersionName(version);
        if (TextUtils.isEmpty(version)) {
            return 0;
        }
        String[] parts = version.replace("-", ".").split("\\.");
        int code = 0;
        for (int i = 0; i < parts.length; i++) {
            int part = Integer.parseInt(parts[i]);
            // A group is capped at 99 so that it cannot spill into the next pair of digits.
            // "1.150" gives 199, not 250.
            if (part > 99) {
                part = 99;
            }
            code = code * 100 + part;
        }
        return code;
    }

    /**
     * Keeps only digit groups joined by single dots, so the later Integer.parseInt calls see
     * digits only.
     */
    private static String normalizeVersionName(String version) {
        if (version == null) {
            return "";
        }
        version = version.trim();
        if (version.startsWith("v") || version.startsWith("V")) {
            version = version.substring(1);
        }
        // Each run of non-digits becomes one dot, and dots at either end are then removed. "
        // v1.2-beta3 " becomes "1.2.3".
        return version.replaceAll("[^0-9]+", ".")
                .replaceAll("^\\.+|\\.+$", "");
    }

    @Override
    public String toString() {
        return "NoteVersion [needUpdate=" + needUpdate + ", name=" + name
                + ", code=" + code + ", updateUrl=" + updateUrl + "]";
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }
}
