/*
 * Shows a page of bundled HTML agreement text, chosen by the locale's country, under a title bar
 * that callers can restyle through intent extras. Callers use the static startActivity overloads.
 * These pack resource ids and a status-bar flag into the intent and launch with a slide animation,
 * storing the reverse animation pair in the intent. onCreate reads the status-bar flag before
 * setContentView, wires both title buttons to finish, applies the styling extras, then configures
 * the WebView and loads the asset page. finish replays the stored animation pair, and onDestroy
 * tears the WebView down.
 */
package com.draberen.useragreement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import mitara.widget.Title;

public class UserAgreementActivity extends Activity {
    /**
     * Key for a two-element int array of enter and exit animation ids; finish uses it only when
     * the array has exactly two entries.
     */
    public static final String EXTRA_SMARTISAN_ANIM_RESOURCE_ID = "mitara.intent.extra.ANIM_RESOURCE_ID";
    private static final String USER_PLAN_FILE_NAME_CN = "html/smartisan_experience_plan_content_cn.html";
    private static final String USER_PLAN_FILE_NAME_US = "html/smartisan_experience_plan_content_us.html";
    private static final String USER_PLAN_FILE_NAME_TW = "html/smartisan_experience_plan_content_tw.html";
    private WebView mWebview;
    private Title mTitleBar;
    private ScrollView mScrollView;
    private RelativeLayout mLayoutContainer;

//    ---------------------- 以下为扩展属性 ----------------------

    public static final String TITLE_TEXT_RES = "title_text_res";
    /**
     * Keys read back by setCustomTitleTheme and applyStatusBar; a missing int extra reads as -1
     * there.
     */
    public static final String TITLE_TEXT_COLOR = "title_text_color";
    public static final String TITLE_OK_BTN_BG = "title_ok_btn_bg";
    public static final String TITLE_BACK_BTN_BG = "title_back_btn_bg";
    public static final String TITLE_BG_RES = "title_bg_res";
    public static final String STATUSBAR_TRANSPARENT = "statusbar_transparent_boolean";
    public static final String TITLE_SHADOW_RES = "title_shadow_res";


    /**
     * Same as the overload below with a non-transparent status bar. Each int is a resource id,
     * except text_color, which is a colour value.
     */
    public static void startActivity(Context context, int title_bg, int backbtn_bg, int okbtn_bg, int text_color, int title_text_res, int title_shadow){
        startActivity(context, title_bg, backbtn_bg, okbtn_bg, text_color, title_text_res, title_shadow, false);
    }

    /**
     * The new instance reads these extras in onCreate. A resource id of 0 or less, or a colour of
     * 0 or -1, keeps the layout's default.
     */
    public static void startActivity(Context context, int title_bg, int backbtn_bg, int okbtn_bg, int text_color, int title_text_res, int title_shadow, boolean transparent){
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.putExtra(TITLE_BG_RES, title_bg);
        intent.putExtra(TITLE_BACK_BTN_BG, backbtn_bg);
        intent.putExtra(TITLE_OK_BTN_BG, okbtn_bg);

        intent.putExtra(TITLE_TEXT_RES, title_text_res);
        intent.putExtra(TITLE_TEXT_COLOR, text_color);
        intent.putExtra(TITLE_SHADOW_RES, title_shadow);
        intent.putExtra(STATUSBAR_TRANSPARENT, transparent);
        startActivityWithFromRightAnim(context, intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Must run before setContentView, because requestWindowFeature inside it throws once
        // content has been set.
        applyStatusBar(intent);
        setContentView(R.layout.activity_user_agreement);
        mWebview =  (WebView) findViewById(R.id.experience_plan_info);
        mTitleBar = (Title) findViewById(R.id.useragree_titlebar);
        mScrollView = (ScrollView) findViewById(R.id.useragree_scroll_view);
        mLayoutContainer = (RelativeLayout) findViewById(R.id.useragree_container);
        // Both buttons only close the screen; the intent checks below decide which of them is
        // visible.
        if (null != mTitleBar) {
            mTitleBar.setBackButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserAgreementActivity.this.finish();
                }
            });
            mTitleBar.setOkButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserAgreementActivity.this.finish();
                }
            });
        }
        if (null != intent) {
            // In both branches the ok button is hidden and the back button shown; a dialog caller
            // also gets the ok-button drawable on the back button.
            boolean isFromDialog = intent.getBooleanExtra("IS_FROM_DIALOG", false);
            if (isFromDialog) {
                mTitleBar.getOkButton().setVisibility(View.GONE);
                mTitleBar.getBackButton().setBackgroundResource(mitara.widget.R.drawable.selector_title_button_ok);
                mTitleBar.getBackButton().setVisibility(View.VISIBLE);
            }else {
                mTitleBar.getOkButton().setVisibility(View.GONE);
                mTitleBar.getBackButton().setVisibility(View.VISIBLE);
            }
        }
        // Runs after the dialog branch, so a TITLE_BACK_BTN_BG extra replaces the drawable set
        // there.
        setCustomTitleTheme(intent);
        initWebView();
    }

    private void setCustomTitleTheme(Intent receiveIntent){
        // -1 means the extra was not supplied; any resource value of 0 or less, or a text colour of
        // 0 or -1, leaves the layout default in place.
        int  title_text_res = receiveIntent.getIntExtra(TITLE_TEXT_RES, -1);
        if(title_text_res > 0){
            mTitleBar.setTitle(title_text_res);
        }

        int title_res = receiveIntent.getIntExtra(TITLE_BG_RES, -1);
        if(title_res > 0){
            mTitleBar.setBackgroundResource(title_res);
        }

        int ok_btn_res = receiveIntent.getIntExtra(TITLE_OK_BTN_BG, -1);
        if(ok_btn_res > 0){
            mTitleBar.getOkButton().setBackgroundResource(ok_btn_res);
        }

        int backbtn = receiveIntent.getIntExtra(TITLE_BACK_BTN_BG, -1);
        if(backbtn > 0){
            mTitleBar.getBackButton().setBackgroundResource(backbtn);
        }

        // The int -1 is also 0xFFFFFFFF, opaque white, so that colour is treated the same as a
        // missing extra and ignored.
        int color = receiveIntent.getIntExtra(TITLE_TEXT_COLOR, -1);
        if(color != 0 && color != -1){
            View ok_btn = mTitleBar.getOkButton();
            View back_btn = mTitleBar.getBackButton();
            View title_text_view = mTitleBar.findViewById(mitara.widget.R.id.tv_title);

            // Only views that are TextViews are recoloured; other view types keep their colour.
            if(ok_btn instanceof TextView){
                ((TextView)ok_btn).setTextColor(color);
            }
            if(back_btn instanceof TextView){
                ((TextView)back_btn).setTextColor(color);
            }
            if(title_text_view instanceof TextView){
                ((TextView)title_text_view).setTextColor(color);
            }
        }

        int shadow = receiveIntent.getIntExtra(TITLE_SHADOW_RES, -1);
        if(shadow > 0){
            // Inflated with the container as parent but not attached, so it gets RelativeLayout
            // params that can take the BELOW rule before addView places it under the title bar.
            View shadowView = getLayoutInflater().inflate(shadow, mLayoutContainer, false);
            RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) shadowView.getLayoutParams();
            rParams.addRule(RelativeLayout.BELOW, R.id.useragree_titlebar);
            mLayoutContainer.addView(shadowView);
        }
    }

    void initWebView() {
        mWebview.setBackgroundColor(Color.argb(0, 0, 0, 0));
        WebSettings webSettings = mWebview.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setBlockNetworkLoads(true);
        webSettings.setJavaScriptEnabled(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        // This later call replaces the earlier false, so the wide viewport is on; overview mode
        // then zooms out to the page's content width.
        webSettings.setUseWideViewPort(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Below KitKat the alpha becomes 1 of 255, which leaves the background nearly but not
        // fully transparent.
        if(Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT){
            mWebview.setBackgroundColor(Color.argb(1, 0, 0, 0));
        }
        String url = getInfoFile();
        // When no asset matched, nothing is loaded and the WebView stays empty.
        if (url != null) {
            mWebview.loadUrl(url);
        }
    }

    /**
     * CN and TW get their own files, while US and every other country get the US file. It returns
     * null when the chosen file is missing, with no fallback to another one. For example, country
     * "GB" takes the last branch and returns the US URL.
     */
    private String getInfoFile() {
        if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
            if(isAssetFileExist(USER_PLAN_FILE_NAME_CN)) {
                return "file:///android_asset/" + USER_PLAN_FILE_NAME_CN;
            }
        }else if (getResources().getConfiguration().locale.getCountry().equals("TW")) {
            if(isAssetFileExist(USER_PLAN_FILE_NAME_TW)) {
                return "file:///android_asset/" + USER_PLAN_FILE_NAME_TW;
            }
        }else if (getResources().getConfiguration().locale.getCountry().equals("US")) {
            if(isAssetFileExist(USER_PLAN_FILE_NAME_US)) {
                return "file:///android_asset/" + USER_PLAN_FILE_NAME_US;
            }
        }else {
            if(isAssetFileExist(USER_PLAN_FILE_NAME_US)) {
                return "file:///android_asset/" + USER_PLAN_FILE_NAME_US;
            }
        }
        return null;
    }

    private static final String ASSETS_FILE_PREFIX = "file:///android_asset/";
    /**
     * Existence is tested by opening the asset; an IOException, as from a missing name, gives
     * false.
     */
    private boolean isAssetFileExist(String filename) {
        AssetManager assets = getResources().getAssets();
        InputStream in = null;
        boolean result = false;
        try {
            in = assets.open(filename);
            if (in != null) {
                result = true;
                in.close();
            }
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    @Override
    public void finish() {
        // Setting the transition after finish replaces the default exit animation with the pair
        // that startActivityWithFromRightAnim stored in the intent.
        super.finish();
        if(mWebview != null){
            mWebview.setVisibility(View.GONE);
        }
        if(getIntent() != null){
            int[] anims = getIntent().getIntArrayExtra(EXTRA_SMARTISAN_ANIM_RESOURCE_ID);
            if(anims != null && anims.length == 2){
                overridePendingTransition(anims[0], anims[1]);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mScrollView.removeAllViews();
        if (mWebview != null) {
            mWebview.removeAllViews();
            mWebview.freeMemory();
            // destroy comes last; the WebView must not be used after it.
            mWebview.destroy();
        }
    }

    private static void startActivityWithFromRightAnim(Context context, Intent intent) {
        // A request code of -1 means no result is delivered to the caller.
        startActivityWithFromRightAnim(context, intent, -1);
    }

    /**
     * Stores the reverse slide pair (in from left, out to right) in the intent for finish, then
     * starts the activity.
     */
    private static void startActivityWithFromRightAnim(Context context, Intent intent, int requestCode) {
        int animLeftId, animRightId;
        // On these phones the system "mitara" animations are looked up by name, and
        // getIdentifier gives 0 if a name is absent. Elsewhere the widget library's copies are
        // used.
        if (isSmartisanPhone()) {
            animLeftId = context.getResources().getIdentifier("slide_in_from_left", "anim", "mitara");
        } else {
            animLeftId = mitara.widget.R.anim.slide_in_from_left;
        }
        if (isSmartisanPhone()) {
            animRightId = context.getResources().getIdentifier("slide_out_to_right", "anim", "mitara");
        } else {
            animRightId = mitara.widget.R.anim.slide_out_to_right;
        }
        intent.putExtra(EXTRA_SMARTISAN_ANIM_RESOURCE_ID, new int[]{animLeftId, animRightId});

        // Only an Activity caller can override its pending transition, so it gets the
        // in-from-right pair; other contexts use the default animation.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
            // 对于从Activity发起的跳转，还需要重写一遍动画
            ((Activity) context).overridePendingTransition(mitara.widget.R.anim.slide_in_from_right, mitara.widget.R.anim.slide_out_to_left);
        } else {
            context.startActivity(intent);
        }
    }

    private static boolean isSmartisanPhone() {
        // Exact, case-sensitive comparison of Build.MANUFACTURER with a lowercase literal.
        return "smartisan".equals(Build.MANUFACTURER);
    }

    private void applyStatusBar(Intent intent) {
        // Without the extra nothing is changed, and the window keeps its title feature and normal
        // status bar.
        boolean statusbar_transparent = intent.getBooleanExtra(STATUSBAR_TRANSPARENT, false);
        if (statusbar_transparent) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            UserAgreementUtils.applyStatusBar(this, statusbar_transparent, this.getWindow());
        }
    }
}
