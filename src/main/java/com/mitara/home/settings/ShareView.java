/*
 * A bottom sheet dialog offering six share targets, each a fixed activity in another app. On
 * construction a background thread asks the package manager which activities accept an image send,
 * marks the targets whose package is installed and may swap in an alternative activity class. Back
 * on the UI thread it gives each enabled target its normal icon and the click listener, and each
 * disabled one its alternate icon and no listener. A click copies a bundled asset image to
 * external storage and sends it, with a text message, to the chosen component.
 */
package com.mitara.home.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.mitara.home.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class ShareView extends Dialog{

    public static final String READ_SHARE_ASSET = "share_img.jpg";
    public static final String SHARE_DIR = Environment.getExternalStorageDirectory()
            .getPath() + "/smartisan/launcher/share/";
    public static final String SHARE_IMAGE = SHARE_DIR + READ_SHARE_ASSET;
    /**
     * SHARE_DIR is a subdirectory of this path, so clearing this directory also reaches the share
     * directory.
     */
    public static final String SHARE_DIR_OLD = Environment.getExternalStorageDirectory()
            .getPath() + "/smartisan/launcher/";
    /**
     * activeComponent, shareIcons, shareIconInvails, shareViews and appNames are parallel by
     * index: slot i in each refers to the same share target, in the order the views are found in
     * initShareView.
     */
    private boolean activeComponent[] = {false, false, false, false, false, false};
    private int shareIcons[] = {
            R.drawable.weibo,
            R.drawable.wx,
            R.drawable.twitter,
            R.drawable.qzone,
            R.drawable.pyq,
            R.drawable.fb
    };
    private int shareIconInvails[] = {
            R.drawable.weibo_invail,
            R.drawable.wx_invail,
            R.drawable.twitter_invail,
            R.drawable.qzone_invail,
            R.drawable.pyq_invail,
            R.drawable.fb_invail
    };
    private TextView shareViews[];
    private Activity mActivity;
    private Button mCancelButton;

    /**
     * Default target activities; activeComponent may replace an entry's class with one from
     * classNames while keeping its package. Entries 1 and 4 share one package.
     */
    private ComponentName appNames[] = {
            new ComponentName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity"),
            new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"),
            new ComponentName("com.twitter.android", "com.twitter.android.composer.ComposerActivity"),
            new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity"),
            new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"),
            new ComponentName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"),
            };
    /**
     * Alternative activity classes, accepted when a resolved activity of a target's package has a
     * class name other than the default.
     */
    private String classNames[] = {
            "com.sina.weibo.EditActivity",
            "com.sina.weibo.ComposerDispatchActivity",
            "com.sina.weibo.composerinde.ComposerDispatchActivity",
            "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias",
            "com.facebook.composer.shareintent.ImplicitShareIntentHandler",
    };

    public ShareView(Activity context) {
        super(context, R.style.ShareDialogTheme);
        mActivity = context;
        // The content view is set before the window setup and view lookups, since findViewById
        // searches that content.
        setContentView(R.layout.setting_share);
        initWindow();
        initShareView();
        mCancelButton = (Button) findViewById(R.id.share_cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
        setCanceledOnTouchOutside(true);
    }

    private void initWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so with bottom gravity the
        // dialog spans the screen width along the bottom edge.
        dialogWindow.setLayout(-1, -2);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        dialogWindow.addFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private void initShareView() {
        shareViews = new TextView[6];
        shareViews[0] = (TextView) findViewById(R.id.share_weibo);
        shareViews[1] = (TextView) findViewById(R.id.share_weixin);
        shareViews[2] = (TextView) findViewById(R.id.share_twitter);
        shareViews[3] = (TextView) findViewById(R.id.share_qzone);
        shareViews[4] = (TextView) findViewById(R.id.share_weixin_timeline);
        shareViews[5] = (TextView) findViewById(R.id.share_facebook);
        // Until the check finishes, none of these views has a listener from this class, so taps on
        // them do nothing.
        checkActiveComponent();
    }

    public void checkActiveComponent() {
        // Each call starts a fresh thread running the package query, keeping it off the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                activeComponent();
            }
        }).start();
    }

    private void activeComponent() {
        // All targets start disabled on every run, so an app that is no longer installed ends up
        // disabled after a later check.
        Arrays.fill(activeComponent, false);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        PackageManager pm = mActivity.getPackageManager();
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        if (resInfo != null && resInfo.size() > 0) {
            int size = resInfo.size();
            for (int i = 0; i < size; i++) {
                ResolveInfo info = resInfo.get(i);
                ActivityInfo activityInfo = info.activityInfo;
                for (int j = 0; j < appNames.length; j++) {
                    // Once a target is enabled, later resolved activities skip it, so the first
                    // matching activity in query order decides whether its class is replaced.
                    if (activeComponent[j])
                        continue;
                    String packageName = appNames[j].getPackageName();
                    String className = appNames[j].getClassName();
                    // Example: a resolved activity in target 1's package whose name is neither the
                    // default class nor listed in classNames enables target 1 with its default
                    // class unchanged; because targets 1 and 4 share that package, the same
                    // activity enables both.
                    if (activityInfo.packageName.equals(packageName)) {
                        // a matching package is enough to enable the target,
                        // even when the class does not match
                        activeComponent[j] = true;
                        if (!activityInfo.name.equals(className)) {
                            for (int k = 0; k < classNames.length; ++k) {
                                if (activityInfo.name.equals(classNames[k])) {
                                    activeComponent[j] = true;
                                    // Rewrites appNames[j] to the resolved class, so later clicks
                                    // send to an activity the query returned.
                                    updateComponentName(j, classNames[k]);
                                    break;
                                }
                            }
                        }
                        else {
                            activeComponent[j] = true;
                        }
                    }
                }
            }
        }

        // View updates must run on the UI thread, so the results are applied there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int size = appNames.length;
                for (int i = 0; i < size; i++) {
                    if (activeComponent[i]) {
                        shareViews[i].setCompoundDrawablesWithIntrinsicBounds(0, shareIcons[i], 0,
                                0);
                        // Only enabled targets get the listener; clearing it on disabled ones also
                        // removes a listener set by an earlier check.
                        shareViews[i].setOnClickListener(shareClickListener);
                    } else {
                        shareViews[i].setCompoundDrawablesWithIntrinsicBounds(0,
                                shareIconInvails[i], 0, 0);
                        shareViews[i].setOnClickListener(null);
                    }
                }
            }
        });
    }

    private void updateComponentName(int index, String className) {
        if (index < 0 || index >= appNames.length || TextUtils.isEmpty(className)) {
            return;
        }
        ComponentName cmpName = new ComponentName(appNames[index].getPackageName(), className);
        appNames[index] = cmpName;
    }

    View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The image file is prepared on each click, on the UI thread, before the intent is
            // built.
            Uri uri = checkShareImage();
            String linkInfo = mActivity.getString(R.string.share_msg);
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_TEXT, linkInfo);
            intent.putExtra(Intent.EXTRA_TITLE, linkInfo);
            // Every target except the second gets the image as EXTRA_STREAM; the second switches
            // the type to text/plain and sends only the message. Only the fourth target adds
            // FLAG_ACTIVITY_NEW_TASK.
            switch (v.getId()) {
                case R.id.share_weibo:
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setComponent(appNames[0]);
                    break;
                case R.id.share_weixin:
                    intent.setType("text/plain");
                    intent.setComponent(appNames[1]);
                    break;
                case R.id.share_twitter:
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setComponent(appNames[2]);
                    break;
                case R.id.share_qzone:
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(appNames[3]);
                    break;
                case R.id.share_weixin_timeline:
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setComponent(appNames[4]);
                    break;
                case R.id.share_facebook:
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setComponent(appNames[5]);
                    break;
            }
            try {
                // The dialog is dismissed before launching; if the component cannot be started,
                // the exception is caught and printed, leaving the dialog closed without sharing.
                dismiss();
                mActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Copies the image from the assets to external storage so that it can be
     * shared with third-party apps.
     *
     * @return Uri path
     */
    public Uri checkShareImage() {
        // Clearing the old directory first matters because SHARE_DIR lies inside it; File.delete
        // removes only files and empty directories, so the share directory survives while it holds
        // the image, and so does its parent.
        clearOldFile();
        OutputStream out = null;
        InputStream in = null;
        File f = new File(SHARE_IMAGE);
        // isFileExist also deletes every other file in SHARE_DIR except .nomedia; an existing
        // zero-length image counts as missing, is deleted there, and is copied again here.
        if (!isFileExist(SHARE_IMAGE)) {
            try {
                File rootFile = new File(SHARE_DIR);
                rootFile.mkdirs();
                f.createNewFile();
                out = new BufferedOutputStream(new FileOutputStream(f));
                in = mActivity.getAssets().open(READ_SHARE_ASSET);
                byte[] cache = new byte[1024];
                int nRead = 0;
                // read returns -1 at the end of the stream, ending the loop; each pass writes
                // exactly the bytes read, at most 1024.
                while ((nRead = in.read(cache)) > 0) {
                    out.write(cache, 0, nRead);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any failure the partly written file is deleted so the next call retries the
                // copy; the Uri below is still returned for that path.
                f.delete();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        // create no media
        File nomediaFile = new File(SHARE_DIR, ".nomedia");
        // An empty .nomedia file makes media scanning skip this directory, so the copied image
        // stays out of media listings.
        if (!nomediaFile.exists()) {
            try {
                nomediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Uri.fromFile(f);
    }

    private void clearOldFile() {
        File launcherFile = new File(SHARE_DIR_OLD);
        if (launcherFile != null && launcherFile.exists()) {
            deleteFilesFromDir(launcherFile);
            launcherFile.delete();
        }
    }

    /**
     * Deletes only direct children; a subdirectory that still has content is left, since
     * File.delete does not remove non-empty directories.
     */
    private void deleteFilesFromDir(File file) {
        if (file != null && file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File existFile = files[i];
                    existFile.delete();
                }
            }
        }
    }

    /**
     * Returns true only when SHARE_DIR holds a non-empty file at exactly this absolute path. It
     * also deletes every other entry except .nomedia, including the target itself when empty.
     * Example: a directory holding the image at 2000 bytes plus a stray file returns true and
     * loses the stray file.
     */
    private boolean isFileExist(String path) {
        boolean isExist = false;
        if (!TextUtils.isEmpty(path)) {
            File rootFile = new File(SHARE_DIR);
            if (rootFile.exists()) {
                File[] files = rootFile.listFiles();
                if (files != null) {
                    for (File existFile : files) {
                        String tempPath = existFile.getAbsolutePath();
                        if (tempPath.equals(path) && existFile.length() != 0) {
                            isExist = true;
                        } else if (!existFile.getName().equals(".nomedia")) {
                            existFile.delete();
                        }
                    }
                }
            }
        }
        return isExist;
    }
}
