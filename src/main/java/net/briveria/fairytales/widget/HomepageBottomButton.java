/*
 * A bottom navigation button that inflates an icon-and-label layout and swaps its icon between two
 * drawables as its selected state changes. The label and both drawables come from custom XML
 * attributes. The constructor reads them before the layout is inflated, so initView can apply them
 * right away.
 */
package net.briveria.fairytales.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.briveria.fairytales.R;

public class HomepageBottomButton extends LinearLayout {
    private Context context;
    private ImageView iv;
    private TextView tv;
    private String bottomText;
    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;

    public HomepageBottomButton(Context context) {
        this(context, null);
    }

    public HomepageBottomButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomepageBottomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // When the shorter constructors pass a null attrs, each attribute read returns null, and
        // the text and icon keep the layout's defaults. The array is recycled once the values have
        // been copied out.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.HomepageBottomButton);
        unselectedDrawable = t.getDrawable(R.styleable.HomepageBottomButton_unselectedDrawable);
        selectedDrawable = t.getDrawable(R.styleable.HomepageBottomButton_selectedDrawable);
        bottomText = t.getString(R.styleable.HomepageBottomButton_bottomText);
        t.recycle();
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_homepage_bottom, this);
        tv = findViewById(R.id.tv);
        if (!TextUtils.isEmpty(bottomText)) {
            tv.setText(bottomText);
        }
        iv = findViewById(R.id.iv);
        if (unselectedDrawable != null) {
            iv.setImageDrawable(unselectedDrawable);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The base selected state is updated first. If the drawable for the new state is missing,
        // the current icon stays unchanged.
        if (selected) {
            if (selectedDrawable != null) {
                iv.setImageDrawable(selectedDrawable);
            }
        } else  if (unselectedDrawable != null) {
            iv.setImageDrawable(unselectedDrawable);
        }
    }
}
