/*
 * Shows four shape overlays over this layout's child views (chest, hip, waist and face stickers),
 * draws at most the selected one, and lets the user drag, rotate, scale and stretch it by touch or
 * through its corner handle. init fills the per-type handle lists and queues the four stickers in
 * a fixed order, and setShapeMode later picks one by index as currentSticker. Touch events run a
 * small state machine in touchMode: ACTION_DOWN snapshots the sticker matrix, start point, pivot,
 * distance and angle into shared fields, and each move rebuilds the matrix from that snapshot.
 * Each change is then reported to the listener matching shapeMode. The getXData readers also rely
 * on the fixed index order, so the stickers must be placed before any of them or setShapeMode is
 * called.
 */
package com.solvenor.storyview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.solvenor.storyview.model.ChestData;
import com.solvenor.storyview.model.FaceData;
import com.solvenor.storyview.model.HipData;
import com.solvenor.storyview.model.WaistData;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import androidx.core.content.ContextCompat;
import com.solvenor.catcamera.R;
import com.solvenor.storyview.icon.StickerIcon2;
import com.solvenor.storyview.action.RotateIconAction;
import com.solvenor.storyview.action.ScaleIconAction;
import com.solvenor.storyview.listener.ChestGestureListener;
import com.solvenor.storyview.listener.FaceGestureListener;
import com.solvenor.storyview.listener.HipGestureListener;
import com.solvenor.storyview.listener.TouchListener;
import com.solvenor.storyview.sticker.ChestSticker;
import com.solvenor.storyview.sticker.FaceSticker;
import com.solvenor.storyview.sticker.HipSticker;
import com.solvenor.storyview.sticker.Sticker;
import com.solvenor.storyview.sticker.TriangleSticker;
import com.solvenor.storyview.sticker.WaistSticker;
import com.solvenor.storyview.util.DisplayUtils;
import com.solvenor.storyview.util.GeometryUtils;
import com.solvenor.storyview.util.ImageSaver;

/**
 * Extends FrameLayout so that dispatchDraw can paint the overlay after the children, keeping the
 * selected shape and its handle on top of them.
 */
public class StoryView extends FrameLayout {
    public static final String TAG = "com.solvenor.storyview.widget.StoryView";
    /**
     * Window in milliseconds, compared against SystemClock.uptimeMillis differences in onTouchUp,
     * inside which a second tap counts as a double tap.
     */
    public static final int DEFAULT_MIN_CLICK_DELAY_TIME = 200;
    public boolean postInvalidateOnChange;
    /**
     * When false, onInterceptTouchEvent claims every event for this view, so child views receive
     * no touches; the field starts false.
     */
    public boolean dispatchToChild;
    /**
     * Decides which per-shape listener receives drag, resize and size callbacks, and which sticker
     * subtype currentSticker is cast to; set through setShapeMode, which also changes the
     * selection.
     */
    @ShapeMode
    public int shapeMode;
    public int minClickDelayTime = DEFAULT_MIN_CLICK_DELAY_TIME;
    /**
     * In dp; init converts it to pixels and each icon setter stamps the result onto the icons as
     * their hit radius.
     */
    public static final float DEFAULT_ICON_SIZE = 12f;
    public float iconSize;
    public final Paint borderPaint = new Paint();
    public Paint iconPaint;
    public OnStickerOperationListener onStickerOperationListener;
    public OnTransformListener onTransformListener;
    /**
     * When false, drawStickers returns at once: the overlay disappears while the children still
     * draw.
     */
    public boolean drawEnabled;
    public boolean showBorder = false;
    /**
     * When true, touch handling and interception fall back to FrameLayout's defaults, so no
     * sticker can be moved.
     */
    public boolean locked;
    public Sticker currentSticker = null;

    /**
     * Largest movement in pixels, on each axis separately, that a down/up pair may have and still
     * count as a tap.
     */
    public final int touchSlop;

    /**
     * Indices 0 to 3 hold chest, hip, waist and face in the order addDefaultSticker queues them;
     * setShapeMode and the getXData readers depend on that order and throw while the list is still
     * shorter.
     */
    public List<Sticker> stickers = new ArrayList<>();

    /**
     * One handle list per sticker type; getIconForCurrent picks among them by the runtime type of
     * currentSticker.
     */
    public List<StickerIcon2> chestIcons  = new ArrayList<>();
    public List<StickerIcon2> hipIcons = new ArrayList<>();
    public List<StickerIcon2> waistIcons = new ArrayList<>();
    public List<StickerIcon2> faceIcons = new ArrayList<>();

    /**
     * Handle hit at ACTION_DOWN; while touchMode is 3 it receives every move and the final up.
     */
    public StickerIcon2 activeIcon;

    /**
     * Parent-relative bounds, refreshed by onLayout only when the layout actually changed.
     */
    public final RectF viewRect = new RectF();
    public final Matrix centerMatrix = new Matrix();
    /**
     * Matrix of the current sticker as it was at ACTION_DOWN; drag, rotate, zoom and stretch all
     * rebuild from it plus the total change since down, so rounding does not pile up move after
     * move.
     */
    public final Matrix startMatrix = new Matrix();
    /**
     * Scratch matrix that each gesture builds into before handing it to the sticker.
     */
    public final Matrix tempMatrix = new Matrix();

    /**
     * Position of the first finger at ACTION_DOWN; findHandlingIcon also hit-tests against it, and
     * onInterceptTouchEvent rewrites it on its own down.
     */
    public float downX;
    public float downY;

    /**
     * The sticker's four bound points as x,y pairs mapped into view coordinates, refilled on each
     * drawIcons call.
     */
    public final float[] stickerPoints = new float[8];
    /**
     * The bound points in the sticker's own space, before mapping, reused by getStickerPoints on
     * every call.
     */
    public final float[] unmappedPoints = new float[8];

    /**
     * Reusable two-float buffers; touchPoint serves both as the hit-test point in isInStickerArea
     * and as a temporary in calculateMidPoint.
     */
    public final float[] scratchPoint = new float[2];
    public final float[] touchPoint = new float[2];

    /**
     * Shared anchor: calculateMidPoint and calculatePointerMidPoint overwrite and return this same
     * instance, and rotateSticker and zoomSticker turn around it.
     */
    public PointF pivot = new PointF();
    /**
     * Distance from pivot to the down point; zoomSticker divides by it, so it has to be nonzero
     * when a zoom runs.
     */
    public float startDistance = 0;
    /**
     * Angle in degrees from pivot to the down point, the zero reference for rotateSticker.
     */
    public float startAngle = 0;

    // 0: none, 1: drag, 2: two-finger gesture, 3: icon gesture, 4: click
    public int touchMode = 0;
    /**
     * Uptime of the previous ACTION_UP, written on every release including drags, and compared
     * with the next tap to detect a double tap.
     */
    public long lastClickTime = 0;

    /**
     * Only the listener matching shapeMode receives callbacks; a null listener is skipped.
     */
    public ChestGestureListener chestListener;
    public HipGestureListener hipListener;
    public TouchListener waistListener;
    public FaceGestureListener faceListener;

    /**
     * Values 1 to 4 select stickers.get(value - 1) in setShapeMode; SHAPE_NONE clears the
     * selection.
     */
    public @interface ShapeMode {
        int SHAPE_NONE = 0x0;
        int SHAPE_CHEST = 0x1;
        int SHAPE_HIP = 0x2;
        int SHAPE_WAIST = 0x3;
        int SHAPE_FACE = 0x4;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageMode {
        int MODE_NONE = 0x0;
        int MODE_ONE = 0x1;
        int MODE_TWO = 0x2;
        int MODE_THREE = 0x3;
        int MODE_FOUR = 0x4;
    }

    /**
     * Within this class only onTransformEnd is fired, when a finger lifts after a two-finger
     * gesture on the current sticker.
     */
    public interface OnTransformListener {
        void onTransformStart(Sticker sticker);

        void onTransformEnd(Sticker sticker);

        void onTransform(Sticker sticker);
    }

    public interface OnTriangleStickerListener {
        void onTriangleSticker(TriangleSticker sticker);
    }

    /**
     * Fired from the touch flow: touched-down when a down lands inside the sticker body, clicked
     * and double-tapped on taps, drag-finished after a drag, and added when a sticker is placed.
     */
    public interface OnStickerOperationListener {

        void onReset();

        void onStickerTouchedDown(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);

        void onStickerChanged(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerAdded(@NonNull Sticker sticker);

        void onBackgroundClicked();
    }

    /**
     * A null currentSticker fails every instanceof, so the empty list comes back and every loop
     * over the result simply does nothing.
     */
    private List<StickerIcon2> getIconForCurrent() {
        if (currentSticker instanceof ChestSticker) {
            return chestIcons;
        }
        if (currentSticker instanceof HipSticker) {
            return hipIcons;
        }
        if (currentSticker instanceof WaistSticker) {
            return waistIcons;
        }
        if (currentSticker instanceof FaceSticker) {
            return faceIcons;
        }
        return Collections.emptyList();
    }

    public StoryView(Context context) {
        this(context, null);
    }

    public StoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // Read before init so the value is in place before any touch can arrive.
        touchSlop = configuration.getScaledTouchSlop();

        init();
    }

    /**
     * iconSize must be computed before setDefaultIconList, because the icon setters copy it into
     * each icon's radius; the stickers are then queued and the selection starts empty.
     */
    public final void init() {
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(Color.BLACK);

        iconSize = DisplayUtils.dpToPx(getContext(), DEFAULT_ICON_SIZE);
        iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        setDefaultIconList();

        addDefaultSticker();

        shapeMode = ShapeMode.SHAPE_NONE;
        drawEnabled = true;

    }

    /**
     * One rotate-action icon object is shared by the chest, hip and face lists, and the waist list
     * gets the scale-action icon; both sit at position 3, which drawIcons places on the fourth
     * bound point.
     */
    public void setDefaultIconList() {
        StickerIcon2 rotateIcon = new StickerIcon2(ContextCompat.getDrawable(getContext(), R.drawable.ic_story_handle), 3);
        rotateIcon.setIconEvent(new RotateIconAction());
        setChestIcons(Collections.singletonList(rotateIcon));
        StickerIcon2 scaleIcon = new StickerIcon2(ContextCompat.getDrawable(getContext(), R.drawable.ic_story_handle), 3);
        scaleIcon.setIconEvent(new ScaleIconAction());
        setChestIcons(Collections.singletonList(rotateIcon));
        setHipIcons(Collections.singletonList(rotateIcon));
        setWaistIcons(Collections.singletonList(scaleIcon));
        setFaceIcons(Collections.singletonList(rotateIcon));

    }

    /**
     * Queues the four stickers in index order 0 to 3; with currentSticker cleared nothing is drawn
     * until setShapeMode selects one.
     */
    public final void addDefaultSticker(){
        placeSticker(new ChestSticker());
        placeSticker(new HipSticker());
        placeSticker(new WaistSticker());
        placeSticker(new FaceSticker());
        currentSticker = null;
    }

    /**
     * Stamps iconSize onto each icon as its radius before storing, so findHandlingIcon tests hits
     * against that radius.
     */
    private void setWaistIcons(List<StickerIcon2> icons) {
        for (StickerIcon2 icon : icons) {
            icon.setIconRadius(iconSize);
        }
        waistIcons.clear();
        waistIcons.addAll(icons);
        invalidate();
    }

    /**
     * Maps the current sticker's bound points, optionally outlines it, then positions and draws
     * each handle; since drawing sets each icon's x and y, hit tests use where the handles were
     * last drawn.
     */
    public void drawIcons(Canvas canvas) {
        if (currentSticker != null) {
            getStickerPoints(currentSticker, stickerPoints);
            float x1 = stickerPoints[0];
            float y1 = stickerPoints[1];
            float x2 = stickerPoints[2];
            float y2 = stickerPoints[3];
            float x3 = stickerPoints[4];
            float y3 = stickerPoints[5];
            float x4 = stickerPoints[6];
            float y4 = stickerPoints[7];

            if (showBorder) {
                borderPaint.setStrokeWidth(2f);
                borderPaint.setColor(Color.BLACK);

                if (getCurrentSticker() instanceof TriangleSticker) {
                    borderPaint.setPathEffect(null);
                    borderPaint.setColor(Color.BLACK);
                }
                // The edges joined are 1-2, 1-3, 2-4 and 4-3, so points 1 and 4, and 2 and 3, are
                // diagonal corners.
                canvas.drawLine(x1, y1, x2, y2, borderPaint);
                canvas.drawLine(x1, y1, x3, y3, borderPaint);
                canvas.drawLine(x2, y2, x4, y4, borderPaint);
                canvas.drawLine(x4, y4, x3, y3, borderPaint);
            }
            float offset = 0;
            // Angle of the edge from point 3 to point 4; for example with x3=0, y3=10, x4=100,
            // y4=10 it is atan2(0, 100) = 0, so handles are upright on an unrotated sticker.
            float rotation = calculateRotation(x4, y4, x3, y3);
            if (getCurrentSticker() instanceof TriangleSticker) {
                // Shifts triangle handles 30 pixels on each affected axis, with the sign per
                // position chosen in the switch below.
                offset = -30f;
            }
            for (StickerIcon2 icon : getIconForCurrent()) {
                switch (icon.getPosition()) {
                    case 0:
                        configIconMatrix(icon, x1 + offset, y1 + offset, rotation);
                        break;

                    case 1:
                        configIconMatrix(icon, x2 - offset, y2 + offset, rotation);
                        break;

                    case 2:
                        configIconMatrix(icon, x3 + offset, y3 - offset, rotation);
                        break;

                    case 3:
                        configIconMatrix(icon, x4 - offset, y4 - offset, rotation);
                        break;

                    // Positions 4 to 6 are edge midpoints: of the 2-4 edge, the 1-3 edge and the
                    // 1-2 edge.
                    case 4:
                        configIconMatrix(icon, (x2 + x4) / 2 - offset, (y2 + y4) / 2, rotation);
                        break;

                    case 5:
                        configIconMatrix(icon, (x1 + x3) / 2 + offset, (y1 + y3) / 2, rotation);
                        break;

                    case 6:
                        configIconMatrix(icon, (x1 + x2) / 2, (y1 + y2) / 2 + offset, rotation);
                        break;

                }
                icon.draw(canvas, iconPaint);
            }
        }
    }

    public void drawStickers(Canvas canvas) {

        if (!drawEnabled) {
            return;
        }

        // Only the selected sticker is painted; the others in the list stay invisible.
        if (currentSticker != null) {
            currentSticker.draw(canvas);
            drawIcons(canvas);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Calling super first puts the overlay above the child views.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawStickers(canvas);
    }

    @NonNull
    public Bitmap createBitmap() throws OutOfMemoryError {
        currentSticker = null;
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(canvas);
        return bitmap;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            viewRect.left = left;
            viewRect.top = top;
            viewRect.right = right;
            viewRect.bottom = bottom;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Rescales every sticker so it keeps its place relative to the new width.
        super.onSizeChanged(w, h, oldw, oldh);

        for (int i = 0; i < stickers.size(); i++) {
            Sticker sticker = stickers.get(i);
            if (sticker != null) {
                transformSticker(sticker, w, h, oldw, oldh);
            }
        }
    }

    /**
     * Scales uniformly by the width ratio about the view origin, ignoring height: going from 1080
     * to 540 wide gives 0.5, halving both position and size.
     */
    public final void transformSticker(Sticker sticker, int w, int h, int oldw, int oldh) {
        float originScale = w * 1.0f / oldw;
        sticker.getMatrix().postScale(originScale, originScale);
        sticker.onMatrixChanged();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!onTouchDown(event)) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                handleCurrentMode(event);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Records the two-finger distance, angle and midpoint; two-finger mode starts only
                // if the second finger is inside the sticker and no handle lies under the first
                // down point.
                startDistance = calculatePointerDistance(event);
                startAngle = calculatePointerRotation(event);
                pivot = calculatePointerMidPoint(event);
                if (currentSticker != null && isInStickerArea(currentSticker, event.getX(1), event.getY(1)) && findHandlingIcon() == null) {
                    touchMode = 2;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (touchMode == 2 && currentSticker != null) {
                    if (onTransformListener != null) {
                        onTransformListener.onTransformEnd(currentSticker);
                    }
                }
                // Any finger lifting ends the current mode, so the finger left on screen no longer
                // drags.
                touchMode = 0;
                break;
        }
        return true;
    }

    /**
     * Uses getAction rather than the masked action, so only a plain first-finger down is matched;
     * that down is taken from the children when a handle is under it or a sticker is selected.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!dispatchToChild) {
            return true;
        }
        if (locked) {
            return super.onInterceptTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return findHandlingIcon() != null || currentSticker != null;
            default:
                return super.onInterceptTouchEvent(event);
        }
    }

    /**
     * Mode 1 drags and mode 3 hands the move to the active handle's action; every other mode
     * ignores the move.
     */
    public void handleCurrentMode(@NonNull MotionEvent event) {
        switch (touchMode) {
            case 1:
                handleMoveMode(event);
                break;
            case 3:
                if (currentSticker != null && activeIcon != null) {
                    activeIcon.onActionMove(this, event);
                }
                break;
            default:
                break;
        }
    }

    public boolean onTouchDown(@NonNull MotionEvent event) {
        return handleTouchDown(event);
    }

    /**
     * Starts in drag mode and measures distance and angle from the sticker's mapped center to the
     * touch, the baseline used by handle-driven rotate and zoom. A handle hit wins over a body
     * hit, and a touch on neither returns false.
     */
    public boolean handleTouchDown(@NonNull MotionEvent event) {
        touchMode = 1;
        downX = event.getX();
        downY = event.getY();
        pivot = calculateMidPoint();
        startDistance = calculateDistance(pivot.x, pivot.y, downX, downY);
        startAngle = calculateRotation(pivot.x, pivot.y, downX, downY);

        activeIcon = findHandlingIcon();
        if (activeIcon != null) {
            if (currentSticker == null) {
                return false;
            }
            touchMode = 3;
            activeIcon.onActionDown(this, event);
            startMatrix.set(currentSticker.getMatrix());
            invalidate();
            return true;
        } else if (currentSticker != null && isInStickerArea(currentSticker, downX, downY)) {
            startMatrix.set(currentSticker.getMatrix());

            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerTouchedDown(currentSticker);
            }
            invalidate();
            return true;
        }
        return false;
    }

    /**
     * Applies the total offset since down to the snapshot: down at (100,200) and now at (130,190)
     * gives a translation of (30,-10) on startMatrix.
     */
    public void handleMoveMode(MotionEvent event) {
        if (currentSticker == null) {
            return;
        }
        tempMatrix.set(startMatrix);
        tempMatrix.postTranslate(event.getX() - downX, event.getY() - downY);

        currentSticker.setMatrix(tempMatrix);
        switch (shapeMode) {
            case ShapeMode.SHAPE_CHEST:
                if (chestListener != null) {
                    chestListener.onDrag(currentSticker.getMappedCenterPoint().x, currentSticker.getMappedCenterPoint().y);
                }
                break;
            case ShapeMode.SHAPE_HIP:
                if (hipListener != null) {
                    hipListener.onDrag(currentSticker.getMappedCenterPoint().x, currentSticker.getMappedCenterPoint().y);
                }
                break;
            case ShapeMode.SHAPE_WAIST:
                if (waistListener != null) {
                    waistListener.onDrag(currentSticker.getMappedCenterPoint().x, currentSticker.getMappedCenterPoint().y);
                }
                break;
            case ShapeMode.SHAPE_FACE:
                if (faceListener != null) {
                    faceListener.onDrag(currentSticker.getMappedCenterPoint().x, currentSticker.getMappedCenterPoint().y);
                }
                break;
        }
    }

    /**
     * Order matters: a handle release is delivered first; then a short still press becomes a tap,
     * and moving to mode 4 keeps the drag-end block below from also running for that tap.
     */
    public void onTouchUp(@NonNull MotionEvent event) {
        long currentTime = SystemClock.uptimeMillis();
        if (touchMode == 3 && activeIcon != null && currentSticker != null) {
            activeIcon.onActionUp(this, event);
        }
        if (touchMode == 1
                && Math.abs(event.getX() - downX) < touchSlop
                && Math.abs(event.getY() - downY) < touchSlop
                && currentSticker != null) {
            touchMode = 4;

            handleClick(event);
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerClicked(currentSticker);
            }
            // Example: previous release at 1000 ms and this one at 1150 ms gives 150 < 200, so the
            // double-tap callback follows the click callback.
            if (currentTime - lastClickTime < minClickDelayTime) {
                handleDoubleClick(event);
                if (onStickerOperationListener != null) {
                    onStickerOperationListener.onStickerDoubleTapped(currentSticker);
                }
            }
        }
        if (touchMode == 1 && currentSticker != null) {
            switch (shapeMode) {
                case ShapeMode.SHAPE_CHEST:
                    if (chestListener != null) {
                        chestListener.onDragEnd(currentSticker.getMappedCenterPoint().x,currentSticker.getMappedCenterPoint().y);
                    }
                    break;
                case ShapeMode.SHAPE_HIP:
                    if (hipListener != null) {
                        hipListener.onDragEnd(currentSticker.getMappedCenterPoint().x,currentSticker.getMappedCenterPoint().y);
                    }
                    break;
                case ShapeMode.SHAPE_WAIST:
                    if (waistListener != null) {
                        waistListener.onDragEnd(currentSticker.getMappedCenterPoint().x,currentSticker.getMappedCenterPoint().y);
                    }
                    break;
                case ShapeMode.SHAPE_FACE:
                    if (faceListener != null) {
                        faceListener.onDragEnd(currentSticker.getMappedCenterPoint().x,currentSticker.getMappedCenterPoint().y);
                    }
                    break;
            }
            if (onStickerOperationListener != null) {
                onStickerOperationListener.onStickerDragFinished(currentSticker);
            }
        }
        // Resetting here means each gesture starts from a clean mode, and the time is recorded
        // even when the release ended a drag.
        touchMode = 0;
        lastClickTime = currentTime;

        invalidate();
    }

    public final void handleClick(MotionEvent event) {
    }

    public final void handleDoubleClick(MotionEvent event) {
    }

    /**
     * Pushes the selected shape's size to the listener for shapeMode; the casts match the sticker
     * that setShapeMode picked from the fixed index order, and SHAPE_NONE sends nothing.
     */
    public void notifyShapeSize() {
        switch (shapeMode) {
            case ShapeMode.SHAPE_CHEST:
                if (chestListener != null) {
                    chestListener.onSizeUpdate(((ChestSticker) currentSticker).getRadius());
                }
                break;
            case ShapeMode.SHAPE_HIP:
                if (hipListener != null) {
                    hipListener.onSizeUpdate(((HipSticker) currentSticker).getShapeWidth(),((HipSticker) currentSticker).getShapeHeight());
                }
                break;
            case ShapeMode.SHAPE_WAIST:
                if (waistListener != null) {
                    waistListener.onSizeUpdate(((WaistSticker) currentSticker).getShapeWidth(),((WaistSticker) currentSticker).getShapeHeight());
                }
                break;
            case ShapeMode.SHAPE_FACE:
                if (faceListener != null) {
                    faceListener.onSizeUpdate(((FaceSticker) currentSticker).getRadius());
                }
                break;
        }
    }

    /**
     * Sends the same values to the same listener as notifyShapeSize.
     */
    public void notifyCurrentShapeSize() {
        switch (shapeMode) {
            case ShapeMode.SHAPE_CHEST:
                if (chestListener != null) {
                    chestListener.onSizeUpdate(((ChestSticker) currentSticker).getRadius());
                }
                break;
            case ShapeMode.SHAPE_HIP:
                if (hipListener != null) {
                    hipListener.onSizeUpdate(((HipSticker) currentSticker).getShapeWidth(),((HipSticker) currentSticker).getShapeHeight());
                }
                break;
            case ShapeMode.SHAPE_WAIST:
                if (waistListener != null) {
                    waistListener.onSizeUpdate(((WaistSticker) currentSticker).getShapeWidth(),((WaistSticker) currentSticker).getShapeHeight());
                }
                break;
            case ShapeMode.SHAPE_FACE:
                if (faceListener != null) {
                    faceListener.onSizeUpdate(((FaceSticker) currentSticker).getRadius());
                }
                break;
        }
    }

    /**
     * Stretches the selected sticker, then reports its size through onResize to the listener for
     * shapeMode.
     */
    public void stretchByTouch(@NonNull MotionEvent event) {
        stretchSticker(getCurrentSticker(), event);
        switch (shapeMode) {
            case ShapeMode.SHAPE_CHEST:
                if (chestListener != null) {
                    chestListener.onResize(((ChestSticker) currentSticker).getRadius());
                }
                break;
            case ShapeMode.SHAPE_HIP:
                if (hipListener != null) {
                    hipListener.onResize(((HipSticker) currentSticker).getShapeWidth(),((HipSticker) currentSticker).getShapeHeight());
                }
                break;
            case ShapeMode.SHAPE_WAIST:
                if (waistListener != null) {
                    waistListener.onResize(((WaistSticker) currentSticker).getShapeWidth(),((WaistSticker) currentSticker).getShapeHeight());
                }
                break;
            case ShapeMode.SHAPE_FACE:
                if (faceListener != null) {
                    faceListener.onResize(((FaceSticker) currentSticker).getRadius());
                }
                break;
        }
    }

    /**
     * Only TriangleSticker is stretched; every other sticker type is left unchanged.
     */
    public void stretchSticker(@Nullable Sticker sticker, @NonNull MotionEvent event) {
        if (sticker == null) {
            return;
        }
        if (sticker instanceof TriangleSticker) {
            float currentWidth = sticker.getScaledWidth(startMatrix);
            float currentHeight = sticker.getScaledHeight(startMatrix);
            float[] boundPoints = sticker.getBoundPoints();
            PointF A = new PointF(boundPoints[0], boundPoints[1]);
            PointF B = new PointF(boundPoints[2], boundPoints[3]);
            PointF C = new PointF(boundPoints[4], boundPoints[5]);
            float[] AB = GeometryUtils.vector(A, B);
            float[] AC = GeometryUtils.vector(A, C);
            PointF M = new PointF(event.getX(), event.getY());
            PointF N = new PointF(downX, downY);
            // The ratio of the current projection to the down projection along each edge from A
            // becomes the scale on that axis: 50 at down and 75 now gives 1.5.
            float downAlongAB = GeometryUtils.project(GeometryUtils.vector(A, N),AB);
            float downAlongAC = GeometryUtils.project(GeometryUtils.vector(A, N),AC);
            float moveAlongAB = GeometryUtils.project(GeometryUtils.vector(A, M),AB);
            float moveAlongAC = GeometryUtils.project(GeometryUtils.vector(A, M),AC);
            float scaleX = moveAlongAB/downAlongAB;
            float scaleY = moveAlongAC/downAlongAC;
            // keep the stretched sides at least 60 units long
            if (Math.abs(currentWidth*scaleX) <= 60){
                scaleX = 60/currentWidth;
            }
            if (Math.abs(currentHeight*scaleY) <= 60){
                scaleY = 60/currentHeight;
            }
            tempMatrix.set(startMatrix);
            // preScale applies in the sticker's own axes before startMatrix, so the stretch
            // follows the sticker's orientation.
            tempMatrix.preScale(scaleX,scaleY);
            sticker.setMatrix(tempMatrix);
        }
    }

    /**
     * Turns by the change in angle around pivot; calculateRotation measures from pivot to the
     * finger, so a finger moving from right of the center (180°) to below it (-90°) turns by
     * -270°, the same as 90° clockwise on screen. The result is set on currentSticker.
     */
    public void rotateSticker(@Nullable Sticker sticker, @NonNull MotionEvent event) {
        if (sticker != null) {
            float newAngle = calculateRotation(pivot.x, pivot.y, event.getX(), event.getY());
            tempMatrix.set(startMatrix);
            tempMatrix.postRotate(newAngle - startAngle, pivot.x, pivot.y);

            currentSticker.setMatrix(tempMatrix);

        }
    }

    /**
     * Each step is 1 divided by the scaled size, so one call changes that size by about one pixel:
     * a width of 200 uses 1.005 and becomes about 201. An unknown command leaves the matrix as it
     * was but still redraws.
     */
    public void scaleCurrentSticker(String what) {
        Sticker current = getCurrentSticker();
        if (current != null) {
            Matrix mtx = current.getMatrix();
            pivot = calculateMidPoint();
            float scaleX = 1 / current.getScaledWidth(current.getMatrix());
            float scaleY = 1 / current.getScaledHeight(current.getMatrix());

            switch (what) {
                case "incSclX":
                    mtx.preScale(scaleX + 1, 1);
                    break;
                case "incSclY":
                    mtx.preScale(1, scaleY + 1);
                    break;
                case "decSclX":
                    mtx.preScale(1 - scaleX, 1);
                    break;
                case "decSclY":
                    mtx.preScale(1, 1 - scaleY);
                    break;
            }
            current.onMatrixChanged();
        }
        invalidate();
    }

    /**
     * Turns by half a degree per call about the sticker's mapped center.
     */
    public void rotateCurrentSticker(String what) {
        Sticker current = getCurrentSticker();
        if (current != null) {
            Matrix mtx = current.getMatrix();
            pivot = calculateMidPoint();
            switch (what) {
                case "rotRight":
                    mtx.postRotate(0.5f, pivot.x, pivot.y);
                    break;
                case "rotLeft":
                    mtx.postRotate(-0.5f, pivot.x, pivot.y);
                    break;
            }
            current.onMatrixChanged();
        }
        invalidate();
    }

    /**
     * Translates by one pixel in view coordinates, since postTranslate applies after the existing
     * transform.
     */
    public void moveCurrentSticker(String what) {
        Sticker current = getCurrentSticker();
        if (current != null) {
            Matrix mtx = current.getMatrix();
            switch (what) {
                case "up":
                    mtx.postTranslate(0, -1);
                    break;
                case "down":
                    mtx.postTranslate(0, 1);
                    break;
                case "left":
                    mtx.postTranslate(-1, 0);
                    break;
                case "right":
                    mtx.postTranslate( 1, 0);
                    break;
            }
            current.onMatrixChanged();

        }
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    @NonNull
    public StoryView setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
        return this;
    }

    public void setDrawEnabled(boolean drawEnabled) {
        this.drawEnabled = drawEnabled;
    }

    @NonNull
    public StoryView setOnStickerOperationListener(@Nullable OnStickerOperationListener onStickerOperationListener) {
        this.onStickerOperationListener = onStickerOperationListener;
        return this;
    }

    @NonNull
    public StoryView setOnTransformListener(@Nullable OnTransformListener onTransformListener) {
        this.onTransformListener = onTransformListener;
        return this;
    }

    @NonNull
    public StoryView setPostInvalidateOnChange(boolean postInvalidate) {
        postInvalidateOnChange = postInvalidate;
        postInvalidate();
        return this;
    }

    @NonNull
    public StoryView setMinClickDelayTime(int minClickDelayTime) {
        this.minClickDelayTime = minClickDelayTime;
        return this;
    }


    /**
     * Same pattern as the other icon setters: stamp the radius, then replace the list contents and
     * redraw.
     */
    public void setChestIcons(@NonNull List<StickerIcon2> icons) {
        for (StickerIcon2 icon : icons) {
            icon.setIconRadius(iconSize);
        }
        chestIcons.clear();
        chestIcons.addAll(icons);
        invalidate();
    }
    public void setHipIcons(@NonNull List<StickerIcon2> icons) {
        for (StickerIcon2 icon : icons) {
            icon.setIconRadius(iconSize);
        }
        hipIcons.clear();
        hipIcons.addAll(icons);
        invalidate();
    }
    public void setFaceIcons(@NonNull List<StickerIcon2> icons) {
        for (StickerIcon2 icon : icons) {
            icon.setIconRadius(iconSize);
        }
        faceIcons.clear();
        faceIcons.addAll(icons);
        invalidate();
    }
    
    public void setDispatchToChild(boolean dispatchToChild) {
        this.dispatchToChild =dispatchToChild;
    }
    
    public boolean isPostInvalidateOnChange(){
        return postInvalidateOnChange;
    }
    
    public boolean isDispatchToChild(){
        return dispatchToChild;
    }
    
    @NonNull
    public StoryView placeSticker(@NonNull Sticker sticker) {
        return placeStickerAt(sticker, 1);
    }

    /**
     * Placement reads getWidth and getHeight, which stay 0 until layout, so before that the work
     * is posted to run later.
     */
    public StoryView placeStickerAt(@NonNull final Sticker sticker, final int position) {
        if (ViewCompat.isLaidOut(this)) {
            placeStickerNow(sticker, position);
        } else {
            post(() -> placeStickerDeferred(sticker, position));
        }
        return this;
    }

    public final void placeStickerDeferred(Sticker sticker, int position) {
        placeStickerNow(sticker, position);
    }

    /**
     * Centers the sticker, then scales it about the view center to a quarter of the fit factor.
     * With a 1080x1920 view and a 540x540 sticker: offsets are 270 and 690, the factors are 2 and
     * about 3.56, the smaller is 2, and 2/4 = 0.5 about (540,960) leaves a 270-pixel square in the
     * middle.
     */
    public void placeStickerNow(@NonNull Sticker sticker, int position) {
        setStickerPosition(sticker, position);

        float scaleX = (float) getWidth() / sticker.getWidth();
        float scaleY = (float) getHeight() / sticker.getHeight();
        float minScaleZoom = scaleX > scaleY ? scaleY : scaleX;
        sticker.getMatrix().postScale(minScaleZoom/4,minScaleZoom/4,getWidth()/2, getHeight()/2);
        stickers.add(sticker);
        if (onStickerOperationListener != null) {
            onStickerOperationListener.onStickerAdded(sticker);
        }
        sticker.onAdded();
        invalidate();
    }
    
    /**
     * Bit 2 puts the sticker a quarter of the free height down and bit 16 three quarters down,
     * with 2 winning if both are set; bits 4 and 8 do the same horizontally. Free height 1380 with
     * bit 2 gives 345.
     */
    public void setStickerPosition(@NonNull Sticker sticker, final int position){
        float widthAvailable = getWidth() - sticker.getWidth();
        float heightAvailable = getHeight() - sticker.getHeight();
        float offsetY = heightAvailable / 2f;
        if ((position & 2) > 0) {
            offsetY = heightAvailable / 4f;
        } else if ((position & 16) > 0) {
            offsetY = heightAvailable * 0.75f;
        }
        float offsetX = widthAvailable / 2f;
        if ((position & 4) > 0) {
            offsetX = widthAvailable / 4f;
        } else if ((position & 8) > 0) {
            offsetX = widthAvailable * 0.75f;
        }
        sticker.getMatrix().postTranslate(offsetX, offsetY);
    }

    /**
     * Resets the matrix, centers the sticker, then scales it about the view center to half the
     * ratio taken from the view's shorter side: 1080x1920 with a 540-wide sticker gives 2/2 = 1,
     * its natural size.
     */
    public void centerSticker(@Nullable Sticker sticker) {
        centerMatrix.reset();
        float width = getWidth();
        float height = getHeight();
        float stickerWidth = sticker.getWidth();
        float stickerHeight = sticker.getHeight();
        centerMatrix.postTranslate((width - stickerWidth) / 2f, (height - stickerHeight) / 2f);
        float fitScale = width < height ? width / stickerWidth : height / stickerHeight;
        centerMatrix.postScale(fitScale / 2f, fitScale / 2f, width / 2f, height / 2f);
        sticker.getMatrix().reset();
        sticker.setMatrix(centerMatrix);
        invalidate();
    }
    
    public void rotateByTouch(@NonNull MotionEvent event){
        rotateSticker(currentSticker,event);
    }
    
    /**
     * Zooms the selected sticker, then reports the new size through onResize to the listener for
     * shapeMode.
     */
    public void zoomByTouch(@NonNull MotionEvent event){
        zoomSticker(currentSticker,event);
        switch (shapeMode) {
            case ShapeMode.SHAPE_CHEST:
                if (chestListener != null) {
                    chestListener.onResize(((ChestSticker) currentSticker).getRadius());
                }
                break;
            case ShapeMode.SHAPE_HIP:
                if (hipListener != null) {
                    hipListener.onResize(((HipSticker) currentSticker).getShapeWidth(),((HipSticker) currentSticker).getShapeHeight());
                }
                break;
            case ShapeMode.SHAPE_WAIST:
                if (waistListener != null) {
                    waistListener.onResize(((WaistSticker) currentSticker).getShapeWidth(),((WaistSticker) currentSticker).getShapeHeight());
                }
                break;
            case ShapeMode.SHAPE_FACE:
                if (faceListener != null) {
                    faceListener.onResize(((FaceSticker) currentSticker).getRadius());
                }
                break;
        }
    }
    
    /**
     * Scales about pivot by the ratio of current to starting distance: starting at 100 and now at
     * 150 gives 1.5 on both axes. The result is set on currentSticker.
     */
    public void zoomSticker(@Nullable Sticker sticker, @NonNull MotionEvent event) {
        if (sticker != null) {
            float newDistance = calculateDistance(pivot.x, pivot.y, event.getX(), event.getY());
            tempMatrix.set(startMatrix);
            tempMatrix.postScale(newDistance / startDistance, newDistance / startDistance, pivot.x, pivot.y);

            currentSticker.setMatrix(tempMatrix);
        }
    }

    /**
     * Returns false for a zero-sized view or a save failure; OutOfMemoryError still propagates.
     */
    public boolean save(@NonNull File file) {
        // createBitmap clears the selection, so after a save no shape is shown until setShapeMode
        // is called again; the file is scanned only once saveBitmap has returned normally.
        try {
            ImageSaver.saveBitmap(file, createBitmap());
            ImageSaver.scanFile(getContext(), file);
            return true;
        } catch (IllegalArgumentException | IllegalStateException ignored) {
            return false;
        }
    }

    /**
     * Returns a fresh array instead of filling a caller's buffer; a null sticker yields eight
     * zeros.
     */
    @NonNull
    public float[] copyStickerPoints(@Nullable Sticker sticker) {
        float[] points = new float[8];
        getStickerPoints(sticker, points);
        return points;
    }

    /**
     * dst must hold at least eight floats, which are filled as four x,y pairs in view coordinates.
     */
    public void getStickerPoints(@Nullable Sticker sticker, @NonNull float[] dst) {
        if (sticker == null) {
            Arrays.fill(dst, 0);
            return;
        }
        sticker.fillBoundPoints(unmappedPoints);
        sticker.mapPoints(dst, unmappedPoints);
    }

    /**
     * Compares squared distance with squared radius, so no square root is needed: radius 24 and
     * offsets (10,20) give 500 ≤ 576, a hit. The first matching icon in the list wins.
     */
    @Nullable
    public StickerIcon2 findHandlingIcon() {
        for (StickerIcon2 icon : getIconForCurrent()) {
            float x = icon.getX() - downX;
            float y = icon.getY() - downY;
            double distance = x * x + y * y;
            if (distance <= Math.pow(icon.getIconRadius(), 2)) {
                return icon;
            }
        }
        return null;
    }

    /**
     * Writes into the shared touchPoint buffer, so the point is only valid until the next call
     * that uses it.
     */
    public boolean isInStickerArea(@NonNull Sticker sticker, float x, float y) {
        float[] points = touchPoint;
        points[0] = x;
        points[1] = y;
        return sticker.contains(points);
    }

    /**
     * Uses pointer indexes 0 and 1, and overwrites and returns the shared pivot; fewer than two
     * pointers give (0,0).
     */
    @NonNull
    public PointF calculatePointerMidPoint(@Nullable MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            pivot.set(0, 0);
            return pivot;
        }
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        pivot.set(x, y);
        return pivot;
    }

    @NonNull
    public PointF calculateMidPoint() {
        Sticker current = currentSticker;
        if (current == null) {
            pivot.set(0, 0);
            return pivot;
        }
        current.fillMappedCenterPoint(pivot, scratchPoint, touchPoint);
        return pivot;
    }

    public float calculateDistance(float x1, float y1, float x2, float y2) {
        double x = x1 - x2;
        double y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Angle in degrees between -180 and 180 of the vector from the second point to the first:
     * calculateRotation(10, 10, 0, 0) is atan2(10, 10) = 45.
     */
    public float calculateRotation(float x1, float y1, float x2, float y2) {
        double deltaX = x1 - x2;
        double deltaY = y1 - y2;
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    public float calculatePointerRotation(@Nullable MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0f;
        }
        return calculateRotation(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    public float calculatePointerDistance(@Nullable MotionEvent event) {
        if (event == null || event.getPointerCount() < 2) {
            return 0f;
        }
        return calculateDistance(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
    }

    /**
     * Stores the center that findHandlingIcon tests against, turns the icon about its own middle,
     * then shifts it so that middle lands on (x,y): width 48 at x=100 shifts by 76.
     */
    public void configIconMatrix(@NonNull StickerIcon2 icon, float x, float y, float rotation) {
        icon.setX(x);
        icon.setY(y);
        icon.getMatrix().reset();
        icon.getMatrix().postRotate(rotation, icon.getWidth() / 2, icon.getHeight() / 2);
        icon.getMatrix().postTranslate(x - (icon.getWidth() / 2f), y - (icon.getHeight() / 2f));
    }

    /**
     * Appends without positioning, scaling, listener callbacks or onAdded; such stickers sit past
     * index 3, so setShapeMode never selects them.
     */
    public StoryView addSticker(Sticker sticker){
        stickers.add(sticker);
        return this;
    }

    public int getMinClickDelayTime() {
        return minClickDelayTime;
    }


    @Nullable
    public OnStickerOperationListener getOnStickerOperationListener() {
        return onStickerOperationListener;
    }

    public OnTransformListener getOnTransformListener() {
        return onTransformListener;
    }

    public void setChestListener(ChestGestureListener chestListener){
        this.chestListener = chestListener;
    }

    public void setHipListener(HipGestureListener hipListener){
        this.hipListener = hipListener;
    }

    public void setWaistListener(TouchListener waistListener){
        this.waistListener = waistListener;
    }

    public void setFaceListener(FaceGestureListener faceListener){
        this.faceListener = faceListener;
    }
    
    /**
     * Reads index 0 and reports the radius as width, height and radius, with the center in view
     * coordinates; it throws if the stickers are not placed yet or index 0 is not a ChestSticker.
     */
    public ChestData getChestData(){
        ChestData chestData = new ChestData();
        chestData.setCenter(stickers.get(0).getMappedCenterPoint());
        chestData.setWidth(((ChestSticker)(stickers.get(0))).getRadius());
        chestData.setHeight(((ChestSticker)(stickers.get(0))).getRadius());
        chestData.setRadius(((ChestSticker)(stickers.get(0))).getRadius());
        return chestData;
    }
    
    /**
     * Reads index 1 as a HipSticker, giving its mapped center and its shape width and height.
     */
    public HipData getHipData(){
        HipData hipData = new HipData();
        hipData.setCenter(stickers.get(1).getMappedCenterPoint());
        hipData.setWidth(((HipSticker)(stickers.get(1))).getShapeWidth());
        hipData.setHeight(((HipSticker)(stickers.get(1))).getShapeHeight());
        return hipData;
    }
    
    /**
     * Reads index 2 as a WaistSticker; alone among the readers it also reports the inset.
     */
    public WaistData getWaistData(){
        WaistData waistData = new WaistData();
        waistData.setCenter(stickers.get(2).getMappedCenterPoint());
        waistData.setWidth(((WaistSticker)(stickers.get(2))).getShapeWidth());
        waistData.setHeight(((WaistSticker)(stickers.get(2))).getShapeHeight());
        waistData.setInset(((WaistSticker)(stickers.get(2))).getInset());
        return waistData;
    }
    
    /**
     * Reads index 3 and, as with the chest, reports the radius as width, height and radius.
     */
    public FaceData getFaceData(){
        FaceData faceData = new FaceData();
        faceData.setCenter(stickers.get(3).getMappedCenterPoint());
        faceData.setWidth(((FaceSticker)(stickers.get(3))).getRadius());
        faceData.setHeight(((FaceSticker)(stickers.get(3))).getRadius());
        faceData.setRadius(((FaceSticker)(stickers.get(3))).getRadius());
        return faceData;
    }

    /**
     * Returns the live list, so changes by the caller change the index order the other methods
     * depend on.
     */
    public List<Sticker> getStickers() {
        return stickers;
    }

    /**
     * Mode n from 1 to 4 selects stickers.get(n - 1); any value outside 0 to 4 changes shapeMode
     * but keeps the previous selection.
     */
    public void setShapeMode(@ShapeMode int mode){
        shapeMode = mode;
        switch (mode){
            case ShapeMode.SHAPE_NONE:
                currentSticker = null;
                break;
            case ShapeMode.SHAPE_CHEST:
                currentSticker = stickers.get(0);
                break;
            case ShapeMode.SHAPE_HIP:
                currentSticker = stickers.get(1);
                break;
            case ShapeMode.SHAPE_WAIST:
                currentSticker = stickers.get(2);
                break;
            case ShapeMode.SHAPE_FACE:
                currentSticker = stickers.get(3);
                break;
        }
    
        invalidate();
    }

    @Nullable
    public Sticker getCurrentSticker() {
        return currentSticker;
    }
}
