/*
 * Asks the user once whether to join the user experience plan and reports the answer to a remote
 * endpoint. userAgreementOperation is the entry point: unless an earlier upload was recorded, it
 * shows the choice dialog on first enter and otherwise sends the stored choice again. Confirming
 * the dialog does four things: it stores the choice in the user_plan preferences and in SysConfig,
 * clears the first-enter flag and starts the upload on a background thread. A successful GET then
 * sets the uploaded flag, after which later calls do nothing. CustomDialogBuilder supplies the
 * dialog layout and buttons, and UserExpUtil owns the plan and first-enter preferences.
 */
package com.mitara.home.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitara.home.R;
import com.mitara.home.net.CustomHttpRequest;
import com.mitara.launcher.LOG;
import com.mitara.launcher.data.SysConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserAgreementDialogUtil {

    private static final LOG log = LOG.getInstance(UserAgreementDialogUtil.class);

    // share_preference name
    private static final String APP_USER_AGREEMENT_PREFERENCES_NAME = "app_user_agreement_preferences_name";
    // whether user choice is already uploaded, key
    private static final String UPLOAD_USER_CHOICE = "whether_user_choice_uploaded";
    private static final String UPLOAD_URL = "https://report.example/report.html?agreement&android";
    /**
     * The dialog currently shown, kept static so the positive-button listener can dismiss it and
     * clear it. It is null before the first dialog and after confirmation.
     */
    private static AlertDialog mDialog = null;

    private UserAgreementDialogUtil() {
    }

    /**
     * False until changeUploadChoiceState stores true after a successful upload.
     */
    private static boolean checkUploadChoice(Context context) {
        SharedPreferences mPref = context.getSharedPreferences(APP_USER_AGREEMENT_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return mPref.getBoolean(UPLOAD_USER_CHOICE, false);
    }

    /**
     * The checkbox starts checked, so confirming without touching it opts the user in. The dialog
     * cannot be cancelled by touch or back, so the only way out is the OK button.
     */
    private static void showChoiceDialog(final Activity activity) {
        CustomDialogBuilder dialogBuilder = CustomDialogBuilder.createCustomDialogBuilder(activity);
        // create runs before setTitle and setContentView, which still works: the builder set
        // mDialogView as the dialog view in its constructor, and these setters change views inside
        // it rather than builder parameters.
        mDialog = dialogBuilder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        dialogBuilder.setTitle(R.string.setting_user_experience_txt)
                .setContentView(R.layout.user_experience_plan_view);

        final CheckBox checkBox = (CheckBox) dialogBuilder.findViewById(R.id.user_experience_dialog_checkbox);
        checkBox.setChecked(true);
        dialogBuilder.setPositiveButton(R.string.dlg_ok, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first tap dismisses the dialog and sets mDialog to null. A second tap then
                // fails the null check, so the choice is stored and uploaded only once.
                if (mDialog != null) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                        mDialog = null;

                        boolean isEnabled = checkBox.isChecked();
                        // setUserPlan must run before uploadUserChoice, which reads the choice
                        // back from the user_plan preferences. commit writes synchronously, so
                        // that read sees the new value.
                        UserExpUtil.setUserPlan(activity, isEnabled);
                        uploadUserChoice(activity);
                        // With the first-enter flag cleared, a later userAgreementOperation call
                        // retries the upload instead of showing the dialog again.
                        UserExpUtil.clearFirstEnter(activity);
                        SysConfig.updateSetting
                                ("prefs_key_user_experience_plan_state", isEnabled);
                    }
                    UserExpUtil.onResume(activity);
                }
            }
        });
        // Returning true consumes every key event, so keys never close the dialog. Back, on
        // release, is passed to the activity's onBackPressed instead.
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    activity.onBackPressed();
                }
                return true;
            }
        });
        // The layout may lack the click text, hence the null check. Tapping it opens the plan
        // content screen over the still-open dialog.
        final TextView userPlan = (TextView) dialogBuilder.findViewById(R.id.user_experience_dialog_click_text);
        if (userPlan != null) {
            userPlan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // user click the user experience content, show the
                    // ExperiencePlanContentActivity
                    startExperienceContentActivity(activity);
                }
            });
        }
        mDialog.show();
    }

    /**
     * Started with request code 0 and an upward slide, with the dialog left in place beneath it.
     */
    private static void startExperienceContentActivity(final Activity activity) {
        final Intent intent = new Intent();
        intent.setClass(activity, ExperiencePlanContentActivity.class);
        // set the extra, so that the back button is from dialog, not from the
        // setting
        intent.putExtra("IS_FROM_DIALOG", true);
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.activity_up, R.anim.anim_fake);
    }

    /**
     * Performs a blocking GET that accepts JSON with gzip decoding and returns what request.ok()
     * reports. Any exception is logged and yields false. uploadUserChoice calls it on a worker
     * thread.
     */
    public static boolean httpGet(String uploadUrl) {
        CustomHttpRequest request = CustomHttpRequest.get(uploadUrl).accept("application/json");
        request.acceptGzipEncoding().uncompress(true);
        boolean result = false;
        try {
            result = request.ok();
        } catch (Exception e) {
            log.error("UserAgreementDialog::httpGet, get exception" + e.getMessage());
        }
        return result;
    }

    /**
     * Reads the stored choice rather than the checkbox, so the same path serves the dialog's
     * confirmation and later retries.
     */
    private static void uploadUserChoice(final Context context) {
        boolean isChecked = UserExpUtil.isPlanEnable(context);
        try {
            // URLEncoder leaves letters, digits and dots unchanged, so these fixed values pass
            // through as they are. UTF-8 is a charset every Java runtime supports, so the catch
            // below is not reached by these calls.
            final String appName = URLEncoder.encode("com.mitara.home", "UTF-8");
            final String appVer = URLEncoder.encode("1", "UTF-8");
            String string_agreement;
            if (isChecked) {
                string_agreement = "1";
            } else {
                string_agreement = "0";
            }
            // The parameters are positional and unnamed. With the plan enabled, this appends
            // "&com.mitara.home&1&1" to UPLOAD_URL.
            final String uploadUrl = UPLOAD_URL + "&" + appName + "&" + appVer + "&" + string_agreement;
            // Only a true result records the upload. A failed request leaves the flag false, so
            // the next userAgreementOperation call tries again.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (httpGet(uploadUrl)) {
                        changeUploadChoiceState(context, true);
                    }
                }
            }).start();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so
     * checkUploadChoice sees the new flag immediately.
     */
    private static void changeUploadChoiceState(Context context, boolean isUploadStatus) {
        SharedPreferences mPref = context.getSharedPreferences(APP_USER_AGREEMENT_PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPref.edit();
        mEditor.putBoolean(UPLOAD_USER_CHOICE, isUploadStatus);
        mEditor.apply();
    }

    /**
     * Worked case: on a fresh install neither flag is set, so the dialog appears. If its upload
     * then fails, the next call finds first-enter false and uploads the stored choice without
     * asking. Once an upload succeeds, every later call returns at once.
     */
    public static void userAgreementOperation(Activity activity) {
        if (!checkUploadChoice(activity)) {
            // ask the user on first enter, otherwise retry uploading the stored choice
            if (UserExpUtil.isFirstEnter(activity)) {
                showChoiceDialog(activity);
            } else {
                uploadUserChoice(activity);
            }
        }

    }

    /**
     * Replaces the standard AlertDialog layout with custom_dialog and fills its title, message,
     * content and button areas directly. Each setter edits a view and returns this for chaining.
     */
    private static class CustomDialogBuilder extends AlertDialog.Builder {

        private Context mContext;
        private TextView mTitle;
        private TextView mMessage;
        private LinearLayout mContent;
        private LinearLayout mButtonsLayout;
        private Button mPositiveBtn;
        private Button mNegativeBtn;
        private View mDialogView;
        private LayoutInflater inflater;

        public CustomDialogBuilder(Context context) {
            super(context);
            this.mContext = context;
            initial();
        }

        public CustomDialogBuilder(Context context, int style) {
            super(context, style);
            this.mContext = context;
            initial();
        }

        /**
         * Both constructors run this, and every setter and findViewById below relies on the views
         * looked up here.
         */
        private void initial() {
            inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mDialogView = inflater.inflate(R.layout.custom_dialog, null);
            setView(mDialogView);
            mTitle = (TextView) mDialogView.findViewById(R.id.custom_dialog_title);
            mContent = (LinearLayout) mDialogView.findViewById(R.id.custom_dialog_content);
            mMessage = (TextView) mDialogView.findViewById(R.id.custom_dialog_message);
            mButtonsLayout = (LinearLayout) mDialogView.findViewById(R.id.custom_dialog_buttons);
        }

        @Override
        public CustomDialogBuilder setTitle(int titleId) {
            mTitle.setText(titleId);
            return this;
        }

        @Override
        public CustomDialogBuilder setTitle(CharSequence title) {
            mTitle.setText(title);
            return this;
        }

        @Override
        public CustomDialogBuilder setMessage(int messageId) {
            mMessage.setText(messageId);
            return this;
        }

        @Override
        public CustomDialogBuilder setMessage(CharSequence message) {
            mMessage.setText(message);
            return this;
        }

        /**
         * Each call inflates a new button and appends it, so calling it twice adds two buttons.
         * The listener is a plain View click listener, so a tap does not close the dialog unless
         * the listener does.
         */
        public CustomDialogBuilder setPositiveButton(int textId, final View.OnClickListener listener) {
            mPositiveBtn = (Button) inflater.inflate(R.layout.custom_dialog_button, mButtonsLayout, false);
            mPositiveBtn.setText(textId);
            mPositiveBtn.setOnClickListener(listener);
            mButtonsLayout.addView(mPositiveBtn);
            return this;
        }

        public CustomDialogBuilder setPositiveButton(CharSequence text, final View.OnClickListener listener) {
            mPositiveBtn = (Button) inflater.inflate(R.layout.custom_dialog_button, mButtonsLayout, false);
            mPositiveBtn.setText(text);
            mPositiveBtn.setOnClickListener(listener);
            mButtonsLayout.addView(mPositiveBtn);
            return this;
        }

        /**
         * Buttons appear in the button layout in the order their setters are called.
         */
        public CustomDialogBuilder setNegativeButton(int textId, final View.OnClickListener listener) {
            mNegativeBtn = (Button) inflater.inflate(R.layout.custom_dialog_button, mButtonsLayout, false);
            mNegativeBtn.setText(textId);
            mNegativeBtn.setOnClickListener(listener);
            mButtonsLayout.addView(mNegativeBtn);
            return this;
        }

        public CustomDialogBuilder setNegativeButton(CharSequence text, final View.OnClickListener listener) {
            mNegativeBtn = (Button) inflater.inflate(R.layout.custom_dialog_button, mButtonsLayout, false);
            mNegativeBtn.setText(text);
            mNegativeBtn.setOnClickListener(listener);
            mButtonsLayout.addView(mNegativeBtn);
            return this;
        }

        /**
         * Anything placed in the content area before is removed first.
         */
        public CustomDialogBuilder setContentView(View view) {
            mContent.removeAllViews();
            mContent.addView(view);
            return this;
        }

        /**
         * Inflating with attachToRoot true puts the layout's views under mDialogView at once. That
         * is what lets findViewById reach them, as showChoiceDialog relies on for the checkbox.
         */
        public CustomDialogBuilder setContentView(int layoutResId) {
            mContent.removeAllViews();
            LayoutInflater infalter = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            infalter.inflate(layoutResId, mContent, true);
            return this;
        }

        /**
         * After the base dialog is built, the window is stretched to the parent's width while its
         * height wraps the content.
         */
        @Override
        public AlertDialog create() {
            AlertDialog dialog = super.create();
            dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.WRAP_CONTENT);
            return dialog;
        }

        /**
         * Searches only the inflated custom layout, so it works before the dialog is shown.
         */
        public View findViewById(int layoutId) {
            return mDialogView.findViewById(layoutId);
        }

        /**
         * Wrapping the context in AlertDialogTheme makes the builder and every view it inflates
         * use that theme.
         */
        public static CustomDialogBuilder createCustomDialogBuilder(Context context) {
            ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context,
                    R.style.AlertDialogTheme);
            return new CustomDialogBuilder(themeWrapper);
        }

    }

    /**
     * Stores the plan choice and the first-enter flag in the user_plan preferences, and
     * isPlanEnabled keeps the last value read or written.
     */
    private static class UserExpUtil {
        private static final String PREF_NAME = "user_plan";

        public static final String KEY_PREFERENCE_ENABLED_PLAN = "preferences_enabled_plan";

        public static final String KEY_PREFERENCE_FIRST_ENTER = "preferences_first_enter";

        public static final String EXTRA_SMARTISAN_ANIM_RESOURCE_ID = "mitara.intent.extra.ANIM_RESOURCE_ID";

        private static boolean isAgentInit = false;
        private static boolean isPlanEnabled;

        /**
         * Reads the preference on each call and refreshes the cached value, defaulting to false
         * when nothing is stored.
         */
        public static boolean isPlanEnable(Context context) {
            isPlanEnabled = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(
                    KEY_PREFERENCE_ENABLED_PLAN, false);
            return isPlanEnabled;
        }

        /**
         * commit writes synchronously, so an isPlanEnable call right after returns the new choice.
         */
        public static void setUserPlan(Context context, boolean isUserChoicePlan) {
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean(KEY_PREFERENCE_ENABLED_PLAN, isUserChoicePlan).commit();
            isPlanEnabled = isUserChoicePlan;
        }

        /**
         * Defaults to true, so a fresh install counts as first enter until clearFirstEnter stores
         * false.
         */
        public static boolean isFirstEnter(Context context) {
            return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getBoolean(
                    KEY_PREFERENCE_FIRST_ENTER, true);
        }

        public static void clearFirstEnter(Context context) {
            context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean(KEY_PREFERENCE_FIRST_ENTER, false).commit();
        }

        private static void initIfNeeded(Context context) {
            if (isAgentInit == false) {
                isAgentInit = true;
            }
        }

        public static void onPause(Activity context) {

            initIfNeeded(context);
            if (isPlanEnabled) {
            }
        }

        public static void onResume(Activity context) {
            initIfNeeded(context);
            if (isPlanEnabled) {
            }
        }

        public static void onAppOpen(Context context) {
            initIfNeeded(context);
        }
    }
}
