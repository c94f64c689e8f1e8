/*
 * A bottom bar with a left and a right image button around a title, configured from XML attributes
 * and forwarding button clicks to one listener. Each constructor calls initAttributes, which
 * inflates the layout, binds the views and wires the clicks, reads the styled attributes into
 * fields, and then applyAttributes pushes those fields onto the views. After construction, setters
 * change the title and the visibility of the buttons directly, and clicks reach the listener only
 * if one has been set.
 */
package com.solvenor.catcamera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.solvenor.catcamera.R;

public class BottomDetailBar extends ConstraintLayout {


    /**
     * When false, both buttons are hidden by setActionVisible, overriding leftVisible and
     * rightVisible.
     */
    public boolean actionVisible;

    /**
     * At most one listener is kept; setting a new one replaces the old, and clicks with none set
     * are ignored.
     */
    public BottomDetailBarListener listener;

    public ImageView leftButton;
    public ImageView rightButton;
    public TextView titleView;
    public ConstraintLayout container;

    /**
     * The resource id fields below hold 0 when the attribute is absent, which applyAttributes
     * treats as unset.
     */
    public String title;
    public int leftIconRes;
    public int rightIconRes;
    public int titleColorRes;
    public int backgroundColorRes;
    /**
     * Used by applyAttributes when no title colour or background colour attribute was given.
     */
    public static final int DEFAULT_TITLE_COLOR = android.R.color.white;
    public static final int DEFAULT_BACKGROUND_COLOR = android.R.color.black;

    /**
     * Both default to true when the attribute is missing.
     */
    public boolean leftVisible;
    public boolean rightVisible;
    public ConstraintSet constraintSet;
    public LayoutParams startParams;
    public LayoutParams endParams;


    /**
     * With null attributes every lookup falls back to its default: title null, resource ids 0, and
     * the three visibility flags true.
     */
    public BottomDetailBar(Context context) {
        super(context);
        initAttributes(context,null);

    }

    public BottomDetailBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public BottomDetailBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Views must be bound before applyAttributes runs, since it dereferences them; the TypedArray
     * is recycled once all values have been copied out.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        View view = inflate(context, R.layout.custom_bottom_detail_bar,this);
        bindViews(view);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomDetailBar);
        title = typedArray.getString(R.styleable.BottomDetailBar_android_title);
        leftIconRes = typedArray.getResourceId(R.styleable.BottomDetailBar_android_left_icon, 0);
        rightIconRes = typedArray.getResourceId(R.styleable.BottomDetailBar_android_right_icon,0);
        titleColorRes = typedArray.getResourceId(R.styleable.BottomDetailBar_android_title_color, 0);
        backgroundColorRes = typedArray.getResourceId(R.styleable.BottomDetailBar_android_background_color, 0);
        leftVisible = typedArray.getBoolean(R.styleable.BottomDetailBar_android_left_visible,true);
        rightVisible = typedArray.getBoolean(R.styleable.BottomDetailBar_android_right_visible,true);
        actionVisible = typedArray.getBoolean(R.styleable.BottomDetailBar_android_action_visible,true);
        typedArray.recycle();
        constraintSet = new ConstraintSet();
        applyAttributes();

    }

    private void bindViews(View view) {
        leftButton = view.findViewById(R.id.edit_bottom_bar_left_button);
        rightButton = view.findViewById(R.id.edit_bottom_bar_right_button);
        titleView = view.findViewById(R.id.action_bar_title);
        container = view.findViewById(R.id.action_bar_container);

        // Both buttons go through notifyLeftClicked or notifyRightClicked, which check for a
        // listener first.
        leftButton.setOnClickListener(this::onLeftClick);
        rightButton.setOnClickListener(this::onRightClick);
    }

    public final void onLeftClick(View view) {
        notifyLeftClicked();
    }

    public final void onRightClick(View view) {
        notifyRightClicked();
    }

    public void notifyLeftClicked() {
        if (listener != null) {
            listener.onLeftClicked();
        }
    }

    public void notifyRightClicked() {
        if (listener != null) {
            listener.onRightClicked();
        }
    }

    public final void applyAttributes() {
        // This visibility is overwritten at the end of the method, so leftVisible, rightVisible
        // and actionVisible decide the final state.
        leftButton.setVisibility(leftIconRes == 0 ? GONE : VISIBLE);
        rightButton.setVisibility(rightIconRes == 0 ? GONE : VISIBLE);
        // Zero ids are replaced with the defaults and written back to the fields, so the fields
        // hold a real colour id after this runs.
        titleColorRes = titleColorRes == 0 ? DEFAULT_TITLE_COLOR : titleColorRes;
        backgroundColorRes = backgroundColorRes == 0 ? DEFAULT_BACKGROUND_COLOR : backgroundColorRes;
        container.setBackgroundColor(getContext().getResources().getColor(backgroundColorRes));
        titleView.setText(title);
        titleView.setTextColor(getContext().getResources().getColor(titleColorRes));
        leftButton.setImageResource(leftIconRes);
        rightButton.setImageResource(rightIconRes);
        // These lines decide the final state: with leftIconRes 0 but leftVisible true the left
        // button ends up VISIBLE with no image.
        leftButton.setVisibility(leftVisible ? VISIBLE : GONE);
        rightButton.setVisibility(rightVisible ? VISIBLE : GONE);
        // Only the false case is applied; true leaves the per-button visibility set just above.
        if (!actionVisible) setActionVisible(false);
    }
    /**
     * Uses INVISIBLE rather than GONE, so a hidden button keeps its space in the layout;
     * actionVisible is left unchanged.
     */
    public void setButtonsVisible(boolean leftVisible, boolean rightVisible) {
        int left = leftVisible ? VISIBLE : View.INVISIBLE;
        int right = rightVisible ? VISIBLE : View.INVISIBLE;
        leftButton.setVisibility(left);
        rightButton.setVisibility(right);

    }
    /**
     * Stores the flag and gives both buttons the same visibility, hiding them with INVISIBLE so
     * they keep their space.
     */
    public void setActionVisible(boolean actionVisible) {
        this.actionVisible = actionVisible;
        int action = actionVisible ? VISIBLE : View.INVISIBLE;
        leftButton.setVisibility(action);
        rightButton.setVisibility(action);
    }

    public void setOnBottomDetailBarClickListener(BottomDetailBarListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setText(title);
    }

    /**
     * Resolves the string resource once and stores the text, so title holds the text rather than
     * the id.
     */
    public void setTitle(int titleRes) {
        this.title = getContext().getResources().getString(titleRes);
        titleView.setText(title);
    }


    public interface BottomDetailBarListener {
        void onLeftClicked();
        void onRightClicked();
    }

}
