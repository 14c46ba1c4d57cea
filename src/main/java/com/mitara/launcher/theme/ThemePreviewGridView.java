/*
 * A GridView that measures its height as tall as its rows need rather than the height its parent
 * offers, while leaving width measurement unchanged.
 */
package com.mitara.launcher.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.mitara.launcher.LOG;

public class ThemePreviewGridView extends GridView {

    private static final LOG log = LOG.getInstance(ThemePreviewGridView.class);

    public ThemePreviewGridView(Context context) {
        super(context);
    }

    public ThemePreviewGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemePreviewGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // let the grid grow to the full height of its content
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * Logs the size and decoded mode of a measure spec under the given label; values outside the
     * three known modes print as UNKNOWN.
     */
    protected void debug(String msg, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        StringBuffer sb = new StringBuffer();
        sb.append(" onMeasure size [" + size + "] mode [" + mode + "]");
        switch (mode) {
            case MeasureSpec.AT_MOST:
                sb.append(" AT_MOST ");
                break;
            case MeasureSpec.UNSPECIFIED:
                sb.append(" UNSPECIFIED ");
                break;
            case MeasureSpec.EXACTLY:
                sb.append(" EXACTLY ");
                break;
            default:
                sb.append(" UNKNOWN ");
                break;
            }
        log.error(msg + sb.toString());
    }
}
