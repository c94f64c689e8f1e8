/*
 * A single tool button built from a small inflated layout holding a title, an icon and a
 * background. It reads the title, icon resource and background color from XML attributes once at
 * construction and pushes them into the child views. Later, setTitle and setSrc update both the
 * stored field and the visible view.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.solvenor.catcamera.R;

public class ItemToolView extends ConstraintLayout {
    public String title;
    public int src;
    public int backgroundColor;
    public TextView titleView;
    public ImageView iconView;

    public ConstraintLayout backgroundLayout;


    public ItemToolView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ItemToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ItemToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * All three constructors route here; when an attribute is absent, the defaults given to the
     * getters below apply.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        View itemView = View.inflate(context, R.layout.layout_item_tool, this);
        bindViews(itemView);
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.ItemToolView);

        // getString returns null when the title attribute is unset; setText then shows empty text.
        title = typedArray.getString(R.styleable.ItemToolView_title);
        // A value of 0 means no icon was given; updateViews then skips setImageResource and leaves
        // whatever the layout defines.
        src = typedArray.getResourceId(R.styleable.ItemToolView_android_src, 0);
        // Falls back to transparent when android:colorPrimary is not set.
        backgroundColor = typedArray.getColor(R.styleable.ItemToolView_android_colorPrimary, context.getResources().getColor(android.R.color.transparent));
        // The values are already copied into fields, so the TypedArray is released here and must
        // not be read afterwards.
        typedArray.recycle();

        updateViews();
    }

    private void bindViews(View itemView) {
        titleView = itemView.findViewById(R.id.itemTitle);
        iconView = itemView.findViewById(R.id.itemIcon);
        backgroundLayout = itemView.findViewById(R.id.itemBackground);
    }

    /**
     * Applies the color to the inner background layout, not to this view itself.
     */
    private void updateViews(){
        titleView.setText(title);
        if (src != 0){
            iconView.setImageResource(src);
        }
        backgroundLayout.setBackgroundColor(backgroundColor);
    }

    /**
     * Reads the displayed text rather than the title field. A null title yields an empty string
     * here.
     */
    public String getTitleItem(){
        return titleView.getText().toString();
    }

    public void setSrc(int resId){
        src = resId;
        iconView.setImageResource(src);
    }

    public void setTitle(String title){
        this.title = title;
        titleView.setText(title);
    }
}
