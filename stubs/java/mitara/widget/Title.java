/*
 * Stand-in for mitara.widget.Title, the title bar of the phone maker's OS widget framework (not
 * served by any registry). Written from its caller (useragreement UserAgreementActivity): a bar
 * inflated from XML with a back button on the left, the title (id tv_title) in the middle and an
 * OK button on the right.
 */
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Title extends RelativeLayout {
    private final TextView mBackButton;
    private final TextView mTitle;
    private final TextView mOkButton;

    public Title(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBackButton = new TextView(context);
        mBackButton.setText(R.string.title_button_text_back);
        mBackButton.setGravity(Gravity.CENTER);
        LayoutParams back = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        back.addRule(ALIGN_PARENT_LEFT);
        addView(mBackButton, back);

        mTitle = new TextView(context);
        mTitle.setId(R.id.tv_title);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setSingleLine(true);
        LayoutParams title = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        title.addRule(CENTER_IN_PARENT);
        addView(mTitle, title);

        mOkButton = new TextView(context);
        mOkButton.setText(android.R.string.ok);
        mOkButton.setGravity(Gravity.CENTER);
        LayoutParams ok = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        ok.addRule(ALIGN_PARENT_RIGHT);
        addView(mOkButton, ok);
    }

    public void setTitle(int resId) {
        mTitle.setText(resId);
    }

    public View getBackButton() {
        return mBackButton;
    }

    public View getOkButton() {
        return mOkButton;
    }

    public void setBackButtonListener(View.OnClickListener listener) {
        mBackButton.setOnClickListener(listener);
    }

    public void setOkButtonListener(View.OnClickListener listener) {
        mOkButton.setOnClickListener(listener);
    }
}
