/*
 * Builds a share dialog in the MenuDialogTheme style, with a titled grid filled by GridViewAdapter
 * and two cancel buttons that both dismiss it. GridViewAdapter is also handed the dialog itself.
 * init runs once from the constructor. It reads the grid's row and column limits from resources,
 * shows only the right cancel button, and pins the window to the bottom at full width.
 */
package com.mitara.home.widget.sys;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import com.mitara.home.R;

public class ShareDialog extends Dialog {

    private Context mContext;
    private TextView mTitle;
    private TextView mCancelButtonRight = null;
    private TextView mCancelButtonLeft = null;
    private GridView mGridView;
    private GridViewAdapter mGridViewAdapter;
    private int mMaxPageGridCount;
    private int mMaxColumns;
    private int mMaxRows;

    public ShareDialog(Context context) {
        super(context, R.style.MenuDialogTheme);
        mContext = context;
        init();
    }

    private void init(){
        setContentView(R.layout.resolver_layout);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(R.string.about_ui_share);
        mCancelButtonRight = (TextView) findViewById(R.id.btn_right);
        // mCancelListener is a field initializer, which Java runs before the constructor body
        // calls init, so the listener is already set here.
        mCancelButtonRight.setOnClickListener(mCancelListener);
        mCancelButtonLeft = (TextView) findViewById(R.id.btn_left);
        mCancelButtonLeft.setOnClickListener(mCancelListener);

        mGridView = (GridView)findViewById(R.id.gridView);
        mGridViewAdapter = new GridViewAdapter(mContext,this);
        mGridView.setAdapter(mGridViewAdapter);
        mGridView.setVisibility(View.VISIBLE);
        // 定义gridview最大显示格子的个数
        mMaxColumns = mContext.getResources().getInteger(R.integer.maxGridColumns);
        mMaxRows = mContext.getResources().getInteger(R.integer.maxGridRows);
        // Cells per page; for example, 3 rows and 4 columns give 12.
        mMaxPageGridCount = mMaxRows * mMaxColumns;
        initLeftRightHands();
        // window默认底部，可根据需求做出修改
        getWindow().setGravity(Gravity.BOTTOM);
        // 整个屏幕宽度
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // WATCH_OUTSIDE_TOUCH delivers ACTION_OUTSIDE events for touches beyond the window;
        // ALT_FOCUSABLE_IM inverts the window's input-method focus behaviour.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    private void initLeftRightHands() {
        // INVISIBLE, unlike GONE, keeps the left button's space in the layout.
        mCancelButtonLeft.setVisibility(View.INVISIBLE);
        mCancelButtonRight.setVisibility(View.VISIBLE);
    }
    private View.OnClickListener mCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

}
