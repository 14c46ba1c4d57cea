/*
 * About screen with three follow rows. Two rows open a copy menu that places a fixed text on the
 * clipboard, and the third sends a view intent for the web site. The weibo handle gets an "@"
 * prefix through formatWeiboName, both in the on-screen label and in the copied text, so the two
 * stay identical. Closing the screen plays a slide-out transition.
 */
package com.mitara.home.settings;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mitara.home.R;
import com.mitara.home.widget.sys.CopyActionMenu;
import com.mitara.home.widget.sys.Title;
import com.mitara.launcher.data.Utils;
import com.mitara.launcher.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class AboutUsActivity extends Activity implements View.OnClickListener{
    private RelativeLayout mWeixin = null;
    private RelativeLayout mWeibo = null;
    private RelativeLayout mOfficalWeb = null;
    private CopyActionMenu mCopyMenu = null;
    private ScrollView mScrollView;
    private TitleBar mTitle;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar and window are styled before setContentView inflates the layout.
        Utils.applyTransparentStatusBar(this, getWindow());
        Utils.setMiuiStatusBarDarkMode(this, true);
        setContentView(R.layout.setting_about_us);
        mScrollView = (ScrollView)findViewById(R.id.about_us_scrollview);
        Title title = (Title) findViewById(R.id.view_title);
        title.setTitle(getResources().getString(R.string.setting_about_us));
        title.setBackButtonText(R.string.title_button_text_back);
        title.setBackButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.finish();
            }
        });
        mWeixin = (RelativeLayout)findViewById(R.id.setting_follow_weixin);
        mWeibo = (RelativeLayout)findViewById(R.id.setting_follow_weibo);
        mOfficalWeb = (RelativeLayout)findViewById(R.id.setting_follow_website);
        mWeixin.setOnClickListener(this);
        mWeibo.setOnClickListener(this);
        mOfficalWeb.setOnClickListener(this);

        // Runs after setContentView, because it looks up the name view in the inflated layout.
        updateWeiboName();

        // Keeps the screen opening at the top of the scroll view.
        mScrollView.smoothScrollTo(0, 0);
    }

    /**
     * Any failure to start the activity, such as no app able to handle the view intent, is
     * swallowed, so the tap does nothing.
     */
    private void openOfficalWebSite() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.vendor.example"));
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new menu on every tap and stores it in mCopyMenu. The cancel listener reads that
     * field when clicked, so it dismisses the most recently opened menu.
     */
    private void openCopyDialog(boolean isWeixin) {
        mCopyMenu = new CopyActionMenu(this);
        List<CopyActionMenu.ActionItem> mActionItems = createActionDialog(isWeixin);
        mCopyMenu.addActionItem(mActionItems);
        if (isWeixin) {
            mCopyMenu.setMenuTitle(R.string.follow_dialog_weixin_title_text);
        } else {
            mCopyMenu.setMenuTitle(R.string.follow_dialog_weibo_title_text);
        }
        mCopyMenu.setNegativeButton(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCopyMenu.dismiss();

            }
        });
        mCopyMenu.show();
    }

    /**
     * Returns a single Copy action. The text is chosen once, when the dialog is built, and
     * captured by the listener.
     */
    protected List<CopyActionMenu.ActionItem> createActionDialog(boolean isWeixin) {
        String text;
        if (isWeixin) {
            text = getResources().getString(R.string.follow_weixin_content);
        } else {
            // May be null when the weibo resource string is empty.
            text = formatWeiboName();
        }
        final String copyText = text;
        List<CopyActionMenu.ActionItem> actionItems = new ArrayList<CopyActionMenu.ActionItem>();
        actionItems.add(new CopyActionMenu.ActionItem(R.string.follow_dialog_coyp_text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cbManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // "Notes" is only the clip's label; copyText is the content other apps will paste.
                ClipData clip = ClipData.newPlainText("Notes", copyText);
                cbManager.setPrimaryClip(clip);
                String toastTxt = getResources().getString(R.string.follow_dialog_coyp_toast_text);
                Toast.makeText(AboutUsActivity.this, toastTxt, Toast.LENGTH_SHORT).show();
            }
        }));
        return actionItems;
    }

    private void updateWeiboName() {
        TextView weiboView = (TextView)findViewById(R.id.follow_weibo_name);
        weiboView.setText(formatWeiboName());
    }

    private String formatWeiboName() {
        String weiboName = null;
        String weibo = getResources().getString(R.string.follow_weibo_content);
        if (!TextUtils.isEmpty(weibo)) {
            weiboName = "@" + weibo;
        }
        return weiboName;
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so the closing transition slides this screen out to the right.
        overridePendingTransition(R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; clicks from any other view are ignored.
        int id = v.getId();
        if (id == R.id.setting_follow_weixin) {
            openCopyDialog(true);
        } else if (id == R.id.setting_follow_weibo) {
            openCopyDialog(false);
        } else if (id == R.id.setting_follow_website) {
            openOfficalWebSite();
        }
    }
}
