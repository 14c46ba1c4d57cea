/*
 * Stand-in for mitara.widget.SwitchEx, the phone maker's switch widget from its OS framework (not
 * served by any registry). Written from its caller (UserExperienceActivity's layout): a plain
 * android.widget.Switch inflated from XML.
 */
package mitara.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class SwitchEx extends Switch {

    public SwitchEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
