/*
 * A feedback form is built in code and its text is posted to a server. Send runs send(), which
 * checks the text and the stored URL, builds a JSON body and passes it to post() on a new thread.
 * post() reports whether the server answered with a 2xx status. The UI thread then re-enables
 * Send, shows a toast and closes the screen on success.
 */
package com.draberen.feedbackhelper;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draberen.feedbackhelper.utils.Constants;
import com.mitara.home.R;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Feedback screen: a text box, an optional contact and Send. The text goes as a JSON POST to the
 * server named by the setting "feedback_url" (preferences file "feedback"); with none set, sending
 * fails with a toast. Extras: app_name, package_name, back_text (theme_style is not used).
 */
public class FeedbackActivity extends Activity {
    public static final String PREFS = "feedback";
    /**
     * The URL is read from these preferences on each send; nothing in this class writes it.
     */
    public static final String KEY_URL = "feedback_url";
    /**
     * Used for both the connect timeout and the read timeout of one request.
     */
    private static final int TIMEOUT_MS = 10000;

    private EditText mContent;
    private EditText mContact;
    private Button mSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = Constants.dip2px(this, 12);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button back = new Button(this);
        String backText = getIntent().getStringExtra("back_text");
        // A missing or empty back_text extra falls back to the string resource.
        back.setText(TextUtils.isEmpty(backText) ? getString(R.string.feedback_back) : backText);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.addView(back);
        TextView title = new TextView(this);
        title.setText(R.string.feedback_title);
        title.setTextSize(18);
        title.setPadding(pad, 0, pad, 0);
        bar.addView(title);
        root.addView(bar);

        mContent = new EditText(this);
        mContent.setHint(R.string.feedback_content_hint);
        mContent.setMinLines(5);
        // Puts typed text at the top of the five-line box.
        mContent.setGravity(Gravity.TOP | Gravity.START);
        root.addView(mContent, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mContact = new EditText(this);
        mContact.setHint(R.string.feedback_contact_hint);
        mContact.setSingleLine(true);
        root.addView(mContact, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mSend = new Button(this);
        mSend.setText(R.string.feedback_send);
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        root.addView(mSend);
        setContentView(root);
    }

    private void send() {
        // Surrounding whitespace is trimmed, so text of only spaces counts as empty and nothing is
        // sent.
        final String content = mContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_content_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        final String url = getSharedPreferences(PREFS, MODE_PRIVATE).getString(KEY_URL, null);
        // If no URL is set, the user gets the same failure toast as for a failed request, and no
        // thread starts.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.feedback_send_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        final JSONObject body = new JSONObject();
        try {
            // A missing extra puts null, which leaves that key out of the JSON.
            body.put("app_name", getIntent().getStringExtra("app_name"));
            body.put("package_name", getIntent().getStringExtra("package_name"));
            body.put("content", content);
            body.put("contact", mContact.getText().toString().trim());
            body.put("model", Build.MODEL);
            body.put("rom_version", Build.DISPLAY);
        } catch (Exception e) {
            // A failed put is only logged; the fields added before it are still sent.
            e.printStackTrace();
        }
        // Send stays disabled until the request ends, so repeated taps do not start more posts.
        mSend.setEnabled(false);
        // The request runs off the main thread because Android does not allow network calls on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = post(url, body.toString());
                // Views may only be touched on the UI thread, so the result is handed back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSend.setEnabled(true);
                        Toast.makeText(FeedbackActivity.this,
                                ok ? R.string.feedback_send_ok : R.string.feedback_send_failed,
                                Toast.LENGTH_SHORT).show();
                        if (ok) {
                            // On failure the screen stays open with the text, so the user can
                            // press Send again.
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean post(String url, String body) {
        HttpURLConnection conn = null;
        try {
            // A URL whose scheme is not http or https opens another connection type; the cast then
            // throws and post returns false.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Reading the status code completes the request; only a 2xx status counts as sent.
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
