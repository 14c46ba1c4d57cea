/*
 * Finds copies of an already-found app in the device's other user profiles and starts them there
 * through the system LauncherApps service. findProfileApps walks each profile except the caller's
 * own, lists the app's launcher activities there, picks the one matching the original activity
 * class or else the first, and wraps it with a badged, shadowed icon in a ProfileAppSearchBean.
 * launch later turns such a bean back into a ComponentName and starts it as the stored user. The
 * service is fetched on first use and cached.
 */
package com.mitara.quicksearchbox.repository.app.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;

import com.mitara.launcher.data.Utils;
import com.mitara.quicksearchbox.repository.app.bean.AppSearchBean;
import com.mitara.quicksearchbox.repository.app.bean.ProfileAppSearchBean;
import com.mitara.quicksearchbox.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProfileAppSearchHelper {

    private Context mContext;

    private LauncherApps mLauncherApps;

    public ProfileAppSearchHelper(Context context) {
        // Uses the application context, so the cached service and icon work do not depend on the
        // caller's lifetime.
        mContext = context.getApplicationContext();
    }

    /**
     * A null service is not cached, so the next call asks the system again.
     */
    private LauncherApps getLauncherApps() {
        if (mLauncherApps == null) {
            mLauncherApps = (LauncherApps) mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        }
        return mLauncherApps;
    }

    private List<LauncherActivityInfo> getProfileActivityList(String packageName, UserHandle user) {
        LauncherApps launcherApps = getLauncherApps();
        if (launcherApps == null) {
            return null;
        }
        return launcherApps.getActivityList(packageName, user);
    }

    private List<UserHandle> getProfiles() {
        LauncherApps launcherApps = getLauncherApps();
        if (launcherApps == null) {
            return null;
        }
        return launcherApps.getProfiles();
    }

    /**
     * Any failure here, including a null service, propagates to launch, which catches it and
     * returns false.
     */
    private void startProfileMainActivity(ComponentName component, UserHandle user) {
        LauncherApps launcherApps = getLauncherApps();
        launcherApps.startMainActivity(component, user, null, null);
    }

    /**
     * Returns the second drawable from Utils.generateShadowIconDrawables when that array has at
     * least two entries and that entry is non-null; otherwise the plain badged icon, or null when
     * there is no info or icon.
     */
    private Drawable getShadowDrawable(LauncherActivityInfo info) {
        if (info == null) {
            return null;
        }
        Drawable badgeIcon = info.getBadgedIcon(0);
        if (badgeIcon == null) {
            return null;
        }
        Drawable[] drawables = Utils.generateShadowIconDrawables(mContext, badgeIcon);
        if (drawables != null && drawables.length > 1) {
            Drawable drawable = drawables[1];
            if (drawable != null) {
                return drawable;
            }
        }
        return badgeIcon;
    }

    private ProfileAppSearchBean newProfileAppSearchBean(AppSearchBean originAppSearchBean, String packageName, UserHandle user, LauncherActivityInfo info) {
        if (originAppSearchBean == null || info == null) {
            return null;
        }
        // Prefers the class name of the activity actually found in the profile, falling back to
        // the original bean's class name only when the info has no component.
        String componentName = null;
        ComponentName component = info.getComponentName();
        if (component != null) {
            componentName = component.getClassName();
        } else {
            componentName = originAppSearchBean.getComponentName();
        }
        Drawable shadowDrawable = getShadowDrawable(info);
        // Keeps the original title; package and user come from the caller's loop.
        return new ProfileAppSearchBean(originAppSearchBean.getTitle(), packageName, componentName, user, shadowDrawable);
    }

    /**
     * Example: with activities A and B and class name B, returns B; with class name C or null,
     * returns A. A null or empty list yields null, so that profile adds nothing.
     */
    private LauncherActivityInfo findMatchedActivity(List<LauncherActivityInfo> activityInfoList, String componentClsName) {
        if (activityInfoList == null || activityInfoList.size() <= 0) {
            return null;
        }
        if (componentClsName != null) {
            for (LauncherActivityInfo item : activityInfoList) {
                ComponentName component = item.getComponentName();
                if (component == null) {
                    continue;
                }
                if (componentClsName.equals(component.getClassName())) {
                    return item;
                }
            }
        }
        return activityInfoList.get(0);
    }

    public List<ProfileAppSearchBean> findProfileApps(AppSearchBean originAppSearchBean) {
        List<ProfileAppSearchBean> ret = new ArrayList<>();
        if (originAppSearchBean == null) {
            return ret;
        }
        // No profiles, or no service, gives an empty list rather than null.
        List<UserHandle> profiles = getProfiles();
        if (profiles == null || profiles.size() <= 0) {
            return ret;
        }
        UserHandle currentUser = Process.myUserHandle();
        String pkg = originAppSearchBean.getPackageName();
        for (UserHandle profile : profiles) {
            // skip the current user, only other profiles are searched
            if (profile == null || (currentUser != null && Objects.equals(currentUser, profile))) {
                continue;
            }
            // Errors in one profile are logged and skipped so the remaining profiles are still
            // searched.
            try {
                List<LauncherActivityInfo> profileActs = getProfileActivityList(pkg, profile);
                LauncherActivityInfo matchedAct = findMatchedActivity(profileActs, originAppSearchBean.getComponentName());
                if (matchedAct != null) {
                    ProfileAppSearchBean profileAppSearchBean = newProfileAppSearchBean(
                            originAppSearchBean, pkg, profile, matchedAct);
                    if (profileAppSearchBean != null) {
                        ret.add(profileAppSearchBean);
                    }
                }
            } catch (Throwable e) {
                LogUtil.error("query profile app failed: " + pkg);
            }
        }
        return ret;
    }

    public boolean launch(ProfileAppSearchBean profileAppSearchBean) {
        // Cleared on a null bean or on any throwable from building the component or starting it;
        // the click listener shows its toast when this is false.
        boolean isLaunch = true;
        if (profileAppSearchBean == null) {
            isLaunch = false;
        } else {
            try {
                ComponentName componentName = new ComponentName(profileAppSearchBean.getPackageName(), profileAppSearchBean.getComponentName());
                startProfileMainActivity(componentName, profileAppSearchBean.getUser());
            } catch (Throwable e) {
                LogUtil.error("launch profile app failed: " + profileAppSearchBean.getPackageName());
                isLaunch = false;
            }
        }
        return isLaunch;
    }
}
