/*
 * Stand-in for mitara.widget.Title, the title bar of the phone maker's OS widget framework (not
 * served by any registry). Written from its caller (useragreement UserAgreementActivity): the
 * app's own TitleBar (back button, title with id tv_title, OK button), plus the two members the
 * caller names in the framework's form.
 */
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.mitara.home.widget.sys.TitleBar;

public class Title extends TitleBar {

    public Title(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(int resId) {
        setTitle(getContext().getText(resId));
    }

    public View getBackButton() {
        return getCancelButton();
    }
}
