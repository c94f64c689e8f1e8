/*
 * Renders a source bitmap in one of the MirrorType layouts, lets the user drag the part of the
 * image that is shown, and draws an optional frame bitmap on top. Touch events store the press,
 * move and release points, and each move requests a redraw. onDraw turns the distance from the
 * press to the latest point into a window offset, clamps it to the scaled image and paints. Most
 * types hand the work to a MirrorFilter that is processed and drawn on every frame, while M9 to
 * M12 are built inline from scaled, flipped and masked copies. On release the clamped offsets
 * become the base for the next drag, and changing the type rebuilds the filter off the main thread
 * before redrawing.
 */
package com.elrelin.mirrorphotoeditor.ui.mirrorView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import io.reactivex.rxjava3.annotations.NonNull;

import io.reactivex.rxjava3.disposables.Disposable;

import com.elrelin.mirrorphotoeditor.ui.mirrorView.filter.MirrorFilter;
import com.elrelin.mirrorphotoeditor.ui.mirrorView.filter.MirrorModeEighteenFilter;
import com.elrelin.mirrorphotoeditor.ui.mirrorView.filter.MirrorModeEightFilter;
import com.elrelin.mirrorphotoeditor.ui.mirrorView.filter.MirrorModeFifteenFilter;
import com.elrelin.mirrorphotoeditor.ui.mirrorView.filter.MirrorModeFiveFilter;
import com.elrelin.mirrorphotoeditor.ui.mirrorView.filter.MirrorModeFourFilter;
import com.elrelin.mirrorphotoeditor.ui.mirrorView.filter.MirrorModeFourteenFilter;
import com.elrelin.mirrorphotoeditor.ui.mirrorView.filter.MirrorModeNineteenFilter;
import com.elrelin.mirrorphotoeditor.ui.mirrorView.filter.MirrorModeOneFilter;
import com.elrelin.mirrorphotoeditor.ui.mirrorView.filter.MirrorModeSeventeenFilter;
import com.elrelin.mirrorphotoeditor.ui.mirrorView.filter.MirrorModeSevenFilter;
import com.elrelin.mirrorphotoeditor.ui.mirrorView.filter.MirrorModeSixFilter;
import com.elrelin.mirrorphotoeditor.ui.mirrorView.filter.MirrorModeSixteenFilter;
import com.elrelin.mirrorphotoeditor.ui.mirrorView.filter.MirrorModeThirteenFilter;
import com.elrelin.mirrorphotoeditor.ui.mirrorView.filter.MirrorModeThreeFilter;
import com.elrelin.mirrorphotoeditor.ui.mirrorView.filter.MirrorModeTwoFilter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.bitmap.MirrorType;

import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.Completable;

import resources.R;

import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Offsets and segment positions are public mutable fields shared by touch handling and onDraw.
 * onDraw both reads and writes them, so any code that sets them must expect the next draw to clamp
 * them again.
 */
public class MirrorView extends View {

    /**
     * Latest pointer position from ACTION_MOVE. ACTION_DOWN does not set it, so until the first
     * move of a gesture it still holds the last point of the previous gesture.
     */
    public int currentX = 0;
    public int currentY = 0;
    /**
     * Point where the press began; drag distances are measured from here to the current point.
     */
    public int downX = 0;
    /**
     * upX and upY are stored on release and are only read back through their getters in this
     * class.
     */
    public int upX = 0;
    public int downY = 0;
    public int upY = 0;

    /**
     * Selects the layout in onDraw and the filter in updateFilter. The default M1 matches the
     * MirrorModeOneFilter created in init.
     */
    public MirrorType mirrorType = MirrorType.M1;

    //drag mirrorView
    public int offsetX;
    /**
     * offsetX and offsetY are the left and top of the visible window inside the scaled image. The
     * clamp methods and the M11 and M12 branches rewrite them during each draw, so after a draw
     * they hold the clamped value.
     */
    public int offsetY;
    /**
     * Committed offsets. setUpX and setUpY copy the clamped offsets here on release, and every
     * draw adds the current drag distance to them.
     */
    public int baseOffsetX;
    public int baseOffsetY;

    /**
     * Per-strip window offsets for M9 (three strips) and M10 (four strips). A strip's source
     * window starts at its segment plus a third or a quarter of the scaled bitmap's width.
     */
    public int segmentOneX;
    public int segmentTwoX;
    public int segmentThreeX;
    public int segmentFourX;
    /**
     * Committed strip offsets, copied from the segment fields in setUpX.
     */
    public int baseSegmentOneX;
    public int baseSegmentTwoX;
    public int baseSegmentThreeX;
    public int baseSegmentFourX;

    // mirrorView effect

    public Bitmap sourceBitmap;
    /**
     * Overlay drawn at the view's origin after the mirror, even when there is no source. This view
     * recycles it when it is replaced.
     */
    public Bitmap frameBitmap;

    /**
     * Reflection matrices built in init. Bitmap.createBitmap with one of them returns a reflected
     * bitmap; M10 uses the horizontal one and M11 uses the both-axes one.
     */
    public Matrix flipVerticalMatrix;
    public Matrix flipHorizontalMatrix;
    public Matrix flipBothMatrix;

    /**
     * Current filter for the filter-based types. Only updateFilter replaces it, and it releases
     * the old one first.
     */
    public MirrorFilter filter;

    /**
     * Read from the touchEnabled XML attribute, defaulting to true. When false, onTouchEvent
     * declines every event, so no drag happens.
     */
    public boolean touchEnabled = true;


    /**
     * Told when a type switch starts, and again once the new filter is ready and a redraw has been
     * requested.
     */
    public OnDrawMirrorListener onDrawMirrorListener;
    /**
     * Receives the Disposable of each type switch started by setTypeMirror.
     */
    public ResultConsumer resultConsumer;

    public void setOnDrawMirrorListener(OnDrawMirrorListener onDrawMirrorListener) {
        this.onDrawMirrorListener = onDrawMirrorListener;
    }

    public void setSubscription(ResultConsumer resultConsumer) {
        this.resultConsumer = resultConsumer;
    }

    /**
     * Callbacks for setTypeMirror. onMirrorStarted runs on the calling thread before the work
     * starts, and onMirrorApplied runs on the main thread after it finishes.
     */
    public interface OnDrawMirrorListener {
        void onMirrorStarted();

        void onMirrorApplied();
    }

    /**
     * Shared by all three constructors. It clears the will-not-draw flag so that onDraw runs, and
     * it zeroes the base offsets so that the first drag starts from the image's left or top edge.
     */
    public final void init(Context context, AttributeSet attrs) {
        setWillNotDraw(false);

        baseOffsetX = 0;
        baseSegmentOneX = 0;
        baseSegmentTwoX = 0;
        baseSegmentThreeX = 0;
        baseSegmentFourX = 0;
        baseOffsetY = 0;

        flipVerticalMatrix = new Matrix();
        flipHorizontalMatrix = new Matrix();
        flipBothMatrix = new Matrix();
        // Scaling by -1 on both axes is the same as a 180-degree turn; the two single-axis
        // matrices reflect only x or only y.
        flipBothMatrix.preScale(-1.0f, -1.0f);
        flipHorizontalMatrix.preScale(-1.0f, 1.0f);
        flipVerticalMatrix.preScale(1.0f, -1.0f);

        filter = new MirrorModeOneFilter();

        // The TypedArray is recycled right after the single read, as the framework requires.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MirrorView);
        touchEnabled = ta.getBoolean(R.styleable.MirrorView_touchEnabled, true);
        ta.recycle();
    }

    public MirrorView(Context context) {
        super(context);
        init(context, null);
    }

    public MirrorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MirrorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Defers updateFilter(true) until the Completable is subscribed, so the filter is built and
     * processed on whichever scheduler subscribes. An exception thrown while building it reaches
     * the observer's onError.
     */
    public final Completable createFilterObservable() {
        return Completable.create(subscriber -> {
            updateFilter(true);
            subscriber.onComplete();
        });
    }

    /**
     * Releases the current filter, then builds the one that matches mirrorType. M9 to M12 have no
     * case here; onDraw renders those types without a filter. With needsRefresh the new filter is
     * processed at once for the view's current size; without it, processing waits for the next
     * onDraw.
     */
    public final void updateFilter(boolean needsRefresh) {
        filter.release();
        switch (mirrorType) {
            case M1:
                filter = new MirrorModeOneFilter();
                break;
            case M2:
                filter = new MirrorModeTwoFilter();
                break;
            case M3:
                filter = new MirrorModeThreeFilter();
                break;
            case M4:
                filter = new MirrorModeFourFilter();
                break;
            case M5:
                filter = new MirrorModeFiveFilter();
                break;
            case M6:
                filter = new MirrorModeSixFilter();
                break;
            case M7:
                filter = new MirrorModeSevenFilter();
                break;
            case M8:
                filter = new MirrorModeEightFilter();
                break;
            case M13:
                filter = new MirrorModeThirteenFilter();
                break;
            case M14:
                filter = new MirrorModeFourteenFilter();
                break;
            case M15:
                filter = new MirrorModeFifteenFilter();
                break;
            case M16:
                filter = new MirrorModeSixteenFilter();
                break;
            case M17:
                filter = new MirrorModeSeventeenFilter();
                break;
            case M18:
                filter = new MirrorModeEighteenFilter();
                break;
            case M19:
                filter = new MirrorModeNineteenFilter();
                break;
        }
        // A missing or recycled source is skipped, because a recycled bitmap cannot be read.
        if (needsRefresh && sourceBitmap != null && !sourceBitmap.isRecycled()) {
            filter.process(sourceBitmap, getWidth(), getHeight());
        }
    }

    /**
     * Suppresses lint's warning about allocating in onDraw; the M9 to M12 branches create and
     * recycle scaled copies and Rects on every frame. An OutOfMemoryError in any branch is printed
     * and skips that frame's mirror, but the frame bitmap is still drawn.
     */
    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            int bitmapWidth = sourceBitmap.getWidth();
            int bitmapHeight = sourceBitmap.getHeight();
            try {
                switch (mirrorType) {
                    case M1:
                    case M2:
                    case M7:
                        // process runs on every frame, and its result is checked afterwards
                        // because it may be null or recycled.
                        filter.process(sourceBitmap, getWidth(), getHeight());
                        if (filter.getResult() != null && !filter.getResult().isRecycled()) {
                            // Java evaluates arguments from left to right, so clampXFlipped
                            // updates offsetX before offsetX is read as the third argument.
                            // Swapping the order would pass the previous frame's offset.
                            filter.draw(canvas, clampXFlipped(filter.getResult()),
                                    offsetX);

                        }
                        break;
                    case M3:
                    case M4:
                    case M8:
                        filter.process(sourceBitmap, getWidth(), getHeight());
                        if (filter.getResult() != null && !filter.getResult().isRecycled()) {
                            // Same argument ordering as above: clampYFlipped writes offsetY before
                            // it is passed.
                            filter.draw(canvas, clampYFlipped(filter.getResult()),
                                    offsetY);
                        }
                        break;
                    case M5:
                        filter.process(sourceBitmap, getWidth(), getHeight());
                        if (filter.getResult() != null && !filter.getResult().isRecycled()) {
                            // clampX does not reverse the drag, so the whole width moves in one
                            // direction.
                            filter.draw(canvas, clampX(filter.getResult()),
                                    offsetX);
                        }
                        break;
                    case M6:
                        filter.process(sourceBitmap, getWidth(), getHeight());
                        if (filter.getResult() != null && !filter.getResult().isRecycled()) {
                            filter.draw(canvas, clampY(filter.getResult()),
                                    offsetY);
                        }
                        break;
                    case M9:
                        // Three vertical strips, each a third of the view wide, cut from the same
                        // scaled copy.
                        Bitmap thirdsBitmap = scaleToFit(sourceBitmap);

                        Rect bound31 = new Rect(0, 0, getWidth() / 3, getHeight());
                        Rect bound32 = new Rect(getWidth() / 3, 0, getWidth() * 2 / 3, getHeight());
                        Rect bound33 = new Rect(getWidth() * 2 / 3, 0, getWidth(), getHeight());

                        // only the third that was touched follows the drag
                        int delta31 = downX - currentX;
                        int delta32 = downX - currentX;
                        int delta33 = downX - currentX;
                        // Strip one moves for downX < w/3, strip two for w/3 < downX <= 2w/3, and
                        // strip three for downX >= 2w/3, where w is the view width.
                        if (downX >= getWidth() / 3) {
                            delta31 = 0;
                        }
                        if (downX > getWidth() * 2 / 3 || downX <= getWidth() / 3) {
                            delta32 = 0;
                        }
                        if (downX < getWidth() * 2 / 3) {
                            delta33 = 0;
                        }

                        segmentOneX = baseSegmentOneX +  delta31;

                        if (thirdsBitmap != null && !thirdsBitmap.isRecycled()) {
                            // The source window spans from segment + bmpW/3 to segment + bmpW/3 +
                            // w/3, so a segment of zero starts a third of the way into the scaled
                            // copy. Example with w = 900 and a scaled width of 600: segment 0
                            // gives left 200 and right 500. Segment 150 gives right 650, which the
                            // next check pulls back to right 600, left 300 and segment 100.
                            int right1 = segmentOneX + getWidth() / 3;
                            int left1 = segmentOneX + thirdsBitmap.getWidth() / 3;

                            right1 += thirdsBitmap.getWidth() / 3;

                            // Clamping writes the segment back, so the stored segment matches the
                            // drawn window and setUpX commits an in-range value.
                            if (right1 > thirdsBitmap.getWidth()) {
                                right1 = thirdsBitmap.getWidth();
                                left1 = right1 - getWidth() / 3;
                                segmentOneX = right1 - thirdsBitmap.getWidth() / 3 - getWidth() / 3;
                            } else if (left1 < 0) {
                                left1 = 0;
                                right1 = getWidth() / 3;
                                segmentOneX = - thirdsBitmap.getWidth() / 3;
                            }

                            // Strips two and three repeat the same window arithmetic, each with
                            // its own segment and drag distance.
                            segmentTwoX = baseSegmentTwoX + delta32;
                            int right2 = segmentTwoX + getWidth() / 3;
                            int left2 = segmentTwoX + thirdsBitmap.getWidth() / 3;

                            right2 += thirdsBitmap.getWidth() / 3;

                            if (right2 > thirdsBitmap.getWidth()) {
                                right2 = thirdsBitmap.getWidth();
                                left2 = right2 - getWidth() / 3;
                                segmentTwoX = right2 - thirdsBitmap.getWidth() / 3 - getWidth() / 3;
                            } else if (left2 < 0) {
                                left2 = 0;
                                right2 = getWidth() / 3;
                                segmentTwoX = - thirdsBitmap.getWidth() / 3;
                            }

                            segmentThreeX = baseSegmentThreeX + delta33;
                            int right3 = segmentThreeX + getWidth() / 3;
                            int left3 = segmentThreeX + thirdsBitmap.getWidth() / 3;

                            right3 += thirdsBitmap.getWidth() / 3;

                            if (right3 > thirdsBitmap.getWidth()) {
                                right3 = thirdsBitmap.getWidth();
                                left3 = right3 - getWidth() / 3;
                                segmentThreeX = right3 - thirdsBitmap.getWidth() / 3 - getWidth() / 3;
                            } else if (left3 < 0) {
                                left3 = 0;
                                right3 = getWidth() / 3;
                                segmentThreeX = - thirdsBitmap.getWidth() / 3;
                            }

                            // Each source rect is getHeight() tall from the top of the scaled
                            // copy; scaleToFit scales the copy to cover the view's height.
                            canvas.drawBitmap(thirdsBitmap, new Rect(left1, 0, right1, getHeight()), bound31, null);
                            canvas.drawBitmap(thirdsBitmap, new Rect(left2, 0, right2, getHeight()), bound32, null);
                            canvas.drawBitmap(thirdsBitmap, new Rect(left3, 0, right3, getHeight()), bound33, null);
                            // The copy is made anew on every frame and recycled after its three
                            // draws. If scaleToFit returned null, nothing is drawn for this type.
                            thirdsBitmap.recycle();
                        }
                        break;
                    case M10:
                        try {
                            // Four strips, each a quarter of the view wide. Strips two and four
                            // are cut from a horizontally reflected copy, and the window
                            // arithmetic is M9's with quarters instead of thirds.
                            Bitmap bitmap = scaleToFit(sourceBitmap);
                            if (bitmap != null && !bitmap.isRecycled()) {

                                // The reflected copy has the same size as the scaled one, so the
                                // same window coordinates apply to both.
                                Bitmap mirroredBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),flipHorizontalMatrix, true);
                                Rect bound1 = new Rect(0, 0, getWidth() / 4, getHeight());
                                Rect bound2 = new Rect(getWidth() / 4, 0, getWidth() / 2, getHeight());
                                Rect bound3 = new Rect(getWidth() / 2, 0, getWidth() * 3 / 4, getHeight());
                                Rect bound4 = new Rect(getWidth() * 3 / 4, 0, getWidth(), getHeight());

                                int delta1 = downX - currentX;
                                int delta2 = downX - currentX;
                                int delta3 = downX - currentX;
                                int delta4 = downX - currentX;
                                // Strip one moves for downX < w/4, strip two for w/4 < downX <=
                                // w/2, strip three for w/2 <= downX <= 3w/4, and strip four for
                                // downX >= 3w/4.
                                if (downX >= getWidth() / 4) {
                                    delta1 = 0;
                                }
                                if (downX > getWidth() / 2 || downX <= getWidth() / 4) {
                                    delta2 = 0;
                                }
                                if (downX < getWidth() / 2 || downX > getWidth() * 3 / 4) {
                                    delta3 = 0;
                                }
                                if (downX < getWidth() * 3 / 4) {
                                    delta4 = 0;
                                }
                                segmentOneX = baseSegmentOneX + delta1;
                                int right1 = segmentOneX + getWidth() / 4;
                                int left1 = segmentOneX + bitmap.getWidth() / 4;

                                right1 += bitmap.getWidth() / 4;

                                if (right1 > bitmap.getWidth()) {
                                    right1 = bitmap.getWidth();
                                    left1 = right1 - getWidth() / 4;
                                    segmentOneX = right1 - bitmap.getWidth() / 4 - getWidth() / 4;
                                } else if (left1 < 0) {
                                    left1 = 0;
                                    right1 = getWidth() / 4;
                                    segmentOneX = - bitmap.getWidth() / 4;
                                }

                                segmentTwoX = baseSegmentTwoX + delta2;
                                int right2 = segmentTwoX + getWidth() / 4;
                                int left2 = segmentTwoX + bitmap.getWidth() / 4;

                                right2 += bitmap.getWidth() / 4;

                                if (right2 > bitmap.getWidth()) {
                                    right2 = bitmap.getWidth();
                                    left2 = right2 - getWidth() / 4;
                                    segmentTwoX = right2 - bitmap.getWidth() / 4 - getWidth() / 4;
                                } else if (left2 < 0) {
                                    left2 = 0;
                                    right2 = getWidth() / 4;
                                    segmentTwoX = - bitmap.getWidth() / 4;
                                }

                                segmentThreeX = baseSegmentThreeX + delta3;
                                int right3 = segmentThreeX + getWidth() / 4;
                                int left3 = segmentThreeX + bitmap.getWidth() / 4;

                                right3 += bitmap.getWidth() / 4;

                                if (right3 > bitmap.getWidth()) {
                                    right3 = bitmap.getWidth();
                                    left3 = right3 - getWidth() / 4;
                                    segmentThreeX = right3 - bitmap.getWidth() / 4 - getWidth() / 4;
                                } else if (left3 < 0) {
                                    left3 = 0;
                                    right3 = getWidth() / 4;
                                    segmentThreeX = - bitmap.getWidth() / 4;
                                }

                                segmentFourX = baseSegmentFourX + delta4;
                                int right4 = segmentFourX + getWidth() / 4;
                                int left4 = segmentFourX + bitmap.getWidth() / 4;

                                right4 += bitmap.getWidth() / 4;

                                if (right4 > bitmap.getWidth()) {
                                    right4 = bitmap.getWidth();
                                    left4 = right4 - getWidth() / 4;
                                    segmentFourX = right4 - bitmap.getWidth() / 4 - getWidth() / 4;
                                } else if (left4 < 0) {
                                    left4 = 0;
                                    right4 = getWidth() / 4;
                                    segmentFourX = - bitmap.getWidth() / 4;
                                }

                                canvas.drawBitmap(bitmap, new Rect(left1, 0, right1, getHeight()), bound1, null);
                                canvas.drawBitmap(mirroredBitmap, new Rect(left2, 0, right2, getHeight()), bound2, null);
                                canvas.drawBitmap(bitmap, new Rect(left3, 0, right3, getHeight()), bound3, null);
                                canvas.drawBitmap(mirroredBitmap, new Rect(left4, 0, right4, getHeight()), bound4, null);
                                // Both per-frame copies are recycled once all four strips are
                                // drawn.
                                mirroredBitmap.recycle();
                                bitmap.recycle();
                            }
                        } catch (OutOfMemoryError error) {
                            error.printStackTrace();
                        }
                        break;
                    case M11:
                        // The scaled image, turned half a circle, fills the view. The unturned
                        // image is laid over it in the triangle below the line from the top-left
                        // corner to the bottom-right corner.
                        Rect bound = new Rect(0, 0, getWidth(), getHeight());
                        Bitmap bitmap = null;
                        // Both branches scale the source to cover the view, with one side matching
                        // it. Example: a 1000x800 view and a 3000x3000 source give scale min(3,
                        // 3.75) = 3 and a 1000x1000 copy.
                        if (getWidth() > sourceBitmap.getWidth() && getHeight() > sourceBitmap.getHeight()) {
                            int scaledHeight = (int) (getWidth() * sourceBitmap.getHeight() / (float) sourceBitmap.getWidth());
                            int scaledWidth = getWidth();
                            if (scaledHeight < getHeight()) {
                                scaledHeight = getHeight();
                                scaledWidth = (int) (getHeight() * sourceBitmap.getWidth() / (float) sourceBitmap.getHeight());
                            }
                            bitmap = Bitmap.createScaledBitmap(sourceBitmap, scaledWidth, scaledHeight, true);
                        } else {
                            float scale = Math.min((float) bitmapWidth / getWidth(), (float) bitmapHeight / getHeight());
                            bitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (sourceBitmap.getWidth() / scale), (int) (sourceBitmap.getHeight() / scale), true);
                        }

                        int delta = 0;
                        // The drag direction depends on the raw press point. When downX >= downY
                        // the offset grows as the finger moves left; otherwise it grows as the
                        // finger moves right.
                        if (downX >= downY) {
                            delta = downX - currentX;
                        } else {
                            delta = currentX - downX;
                        }
                        offsetX = baseOffsetX + delta;


                        int right = offsetX + getWidth();

                        // offsetX is kept between 0 and the scaled width minus the view width, so
                        // the window is always exactly one view wide.
                        if (right > bitmap.getWidth()) {
                            right = bitmap.getWidth();
                            offsetX = bitmap.getWidth() - getWidth();
                        } else if (offsetX < 0) {
                            offsetX = 0;
                            right = getWidth();
                        }

                        // The turned copy's columns and rows run in reverse order compared with
                        // the scaled copy.
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),flipBothMatrix, true);

                        Bitmap triangleBitmap = clipTriangleBitmap(bitmap, offsetX, right);

                        // The background window is the bottom getHeight() rows of the turned copy,
                        // between offsetX and right.
                        android.graphics.Rect rotatedWindow = new android.graphics.Rect(offsetX, bitmap.getHeight() - getHeight(), right, bitmap.getHeight());
                        canvas.drawBitmap(rotatedBitmap, rotatedWindow, bound, null);
                        canvas.drawBitmap(triangleBitmap, new android.graphics.Rect(0, 0, getWidth(), getHeight()), bound, null);

                        // All three copies are made per frame and recycled here.
                        bitmap.recycle();
                        triangleBitmap.recycle();
                        rotatedBitmap.recycle();
                        break;
                    case M12:
                        // The covering copy fills the view as a dragged background. A circle cut
                        // from a copy at about a third of that scale is drawn in the centre cell
                        // of a three-by-three grid.
                        Rect backgroundBound = new Rect(0, 0, getWidth(), getHeight());
                        Bitmap backgroundBitmap = null;
                        if (getWidth() > sourceBitmap.getWidth() && getHeight() > sourceBitmap.getHeight()) {
                            int scaledHeight = (int) (getWidth() * sourceBitmap.getHeight() / (float) sourceBitmap.getWidth());
                            int scaledWidth = getWidth();
                            if (scaledHeight < getHeight()) {
                                scaledHeight = getHeight();
                                scaledWidth = (int) (getHeight() * sourceBitmap.getWidth() / (float) sourceBitmap.getHeight());
                            }
                            backgroundBitmap = Bitmap.createScaledBitmap(sourceBitmap, scaledWidth, scaledHeight, true);
                        } else {
                            float scale = Math.min((float) bitmapWidth / getWidth(), (float) bitmapHeight / getHeight());
                            backgroundBitmap = Bitmap.createScaledBitmap(sourceBitmap, (int) (sourceBitmap.getWidth() / scale), (int) (sourceBitmap.getHeight() / scale), true);
                        }

                        int backgroundDelta = downX - currentX;

                        offsetX = baseOffsetX + backgroundDelta;


                        int backgroundRight = offsetX + getWidth();

                        if (backgroundRight > backgroundBitmap.getWidth()) {
                            backgroundRight = backgroundBitmap.getWidth();
                            offsetX = backgroundBitmap.getWidth() - getWidth();
                        } else if (offsetX < 0) {
                            offsetX = 0;
                            backgroundRight = getWidth();
                        }

                        // The small copy covers a box a third of the view's size: width w/3 with
                        // proportional height, or height h/3 with proportional width if that
                        // height falls short. Example: a 900x1200 view and a 1000x2000 source give
                        // width 300 and height 600, which is not under 400, so the copy is
                        // 300x600.
                        int smallHeight = (int) ((float) (getWidth() / 3 * sourceBitmap.getHeight()) / sourceBitmap.getWidth());
                        int smallWidth = getWidth() / 3;
                        if (smallHeight < getHeight() / 3) {
                            smallHeight = getHeight() / 3;
                            smallWidth = (int) ((float) (getHeight() / 3 * sourceBitmap.getWidth()) / sourceBitmap.getHeight());
                        }
                        Bitmap smallBitmap = Bitmap.createScaledBitmap(sourceBitmap, smallWidth, smallHeight, true);

                        // offsetX was just clamped for the background. makeCircleBitmap divides it
                        // by three because the small copy is at about a third of the background's
                        // scale, so the circle's content moves in step with the drag.
                        Bitmap circleBitmap = makeCircleBitmap(smallBitmap, offsetX);

                        android.graphics.Rect backgroundWindow = new android.graphics.Rect(offsetX, 0, backgroundRight, getHeight());
                        canvas.drawBitmap(backgroundBitmap, backgroundWindow, backgroundBound, null);
                        // Drawing at (w/3, h/3) places the circle's box at the top-left corner of
                        // the centre cell.
                        canvas.drawBitmap(circleBitmap, (float) getWidth() / 3,  (float) getHeight() / 3, null);

                        smallBitmap.recycle();
                        circleBitmap.recycle();

                        backgroundBitmap.recycle();
                        break;
                    case M13:
                    case M14:
                    case M15:
                    case M16:
                        // Portrait sources (taller than wide) drag vertically, with the drag
                        // reversed in the lower half. Landscape and square sources drag
                        // horizontally, with the drag reversed in the right half.
                        filter.process(sourceBitmap, getWidth(), getHeight());
                        if (filter.getResult() != null && !filter.getResult().isRecycled()) {
                            if (sourceBitmap.getHeight() > sourceBitmap.getWidth()) {
                                filter.draw(canvas, clampYFlipped(filter.getResult()),
                                        offsetY);
                            } else {
                                filter.draw(canvas, clampXFlipped(filter.getResult()),
                                        offsetX);
                            }
                        }
                        break;
                    case M17:
                    case M18:
                    case M19:
                        // Portrait sources use clampY, which drags in one direction over the whole
                        // height. Landscape and square sources use clampXFlipped.
                        filter.process(sourceBitmap, getWidth(), getHeight());
                        if (filter.getResult() != null && !filter.getResult().isRecycled()) {
                            if (sourceBitmap.getHeight() > sourceBitmap.getWidth()) {
                                filter.draw(canvas, clampY(filter.getResult()),
                                        offsetY);
                            } else {
                                filter.draw(canvas, clampXFlipped(filter.getResult()),
                                        offsetX);
                            }
                        }
                        break;
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            canvas.drawBitmap(frameBitmap, 0, 0, null);
        }
    }

    /**
     * The window is half the view wide and starts at offsetX. The method returns its right edge
     * and leaves the clamped start in offsetX. Example: view width 1000, result width 800, base 0
     * and drag 400 give offsetX 400 and right 900; since 900 >= 800, right becomes 800 and offsetX
     * 300. A null or recycled bitmap skips clamping and returns the unclamped right edge.
     */
    public final int clampX(Bitmap bitmap) {
        int delta = downX - currentX;
        offsetX = baseOffsetX + delta;
        int right = offsetX + getWidth() / 2;
        if (bitmap != null && !bitmap.isRecycled()) {
            if (right >= bitmap.getWidth()) {
                right = bitmap.getWidth();
                offsetX = right - getWidth() / 2;
            } else if (offsetX < 0) {
                offsetX = 0;
                right = getWidth() / 2;
            }
        }
        return right;
    }

    /**
     * Uses clampX's arithmetic without its null check, so callers pass a result they have already
     * checked. Example: width 1000, downX 700 and currentX 600 give a delta of 100, which becomes
     * -100.
     */
    public final int clampXFlipped(Bitmap bitmap) {
        int tempDownX = downX;
        int delta = tempDownX - currentX;
        // drag direction is reversed on the right half
        if (tempDownX > getWidth() / 2) {
            delta = -delta;
        }

        offsetX = baseOffsetX + delta;

        int right = offsetX + getWidth() / 2;
        if (right >= bitmap.getWidth()) {
            right = bitmap.getWidth();
            offsetX = right - getWidth() / 2;
        } else if (offsetX < 0) {
            offsetX = 0;
            right = getWidth() / 2;
        }

        return right;
    }

    /**
     * The vertical form of clampX: the window is half the view tall, the method returns its
     * bottom, and the clamped top stays in offsetY. Example: height 1200, base 100 and drag -300
     * give offsetY -200 and bottom 400; since offsetY is below zero, it becomes 0 and bottom
     * becomes 600.
     */
    public final int clampY(Bitmap bitmap) {
        int delta = downY - currentY;
        offsetY = baseOffsetY + delta;
        int bottom = offsetY + getHeight() / 2;

        if (bottom >= bitmap.getHeight()) {
            bottom = bitmap.getHeight();
            offsetY = bottom - getHeight() / 2;
        } else if (offsetY < 0) {
            offsetY = 0;
            bottom = getHeight() / 2;
        }
        return bottom;
    }

    /**
     * clampY's arithmetic with the drag negated for presses below the middle. Example: in a
     * 1200-high view, downY 900 and currentY 1000 give -100, which becomes 100. Callers pass a
     * result they have already checked.
     */
    public final int clampYFlipped(Bitmap bitmap) {
        int tempDownY = downY;
        int delta = tempDownY - currentY;
        // drag direction is reversed on the lower half
        if (tempDownY > getHeight() / 2) {
            delta = -delta;
        }

        offsetY = baseOffsetY + delta;
        int bottom = offsetY + getHeight() / 2;

        if (bottom >= bitmap.getHeight()) {
            bottom = bitmap.getHeight();
            offsetY = bottom - getHeight() / 2;
        } else if (offsetY < 0) {
            offsetY = 0;
            bottom = getHeight() / 2;
        }
        return bottom;
    }

    /**
     * Returning true from ACTION_DOWN is what lets the view receive the gesture's later MOVE and
     * UP events. When touch is disabled, returning false passes the event on. Only MOVE requests a
     * redraw.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setDownX((int) event.getX());
                    setDownY((int) event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    setCurrentX((int) event.getX());
                    setCurrentY((int) event.getY());

                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    // Release commits the offsets through setUpX and setUpY without redrawing,
                    // because the committed base plus a zero drag draws the same picture.
                    setUpX((int) event.getX());
                    setUpY((int) event.getY());
                    break;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scales the source for the strip layouts. A source shorter than the view is scaled to the
     * view's height. Otherwise, a source narrower than half the view is scaled to half the view's
     * width. Otherwise, both sides are divided by the smaller ratio to cover a box half the view
     * wide and the full view tall. Example: a 1000x800 view and a 2000x2400 source give min(4, 3)
     * = 3 and a 666x800 copy. Returns null on OutOfMemoryError.
     */
    public final Bitmap scaleToFit(Bitmap source) {
        Bitmap bitmap;
        try {
            int bitmapWidth = source.getWidth();
            int bitmapHeight = source.getHeight();
            if (source.getHeight() < getHeight()) {
                bitmap = Bitmap.createScaledBitmap(source, (getHeight() * source.getWidth()) / source.getHeight(), getHeight(), true);
            } else if (source.getWidth() < getWidth() / 2) {
                bitmap = Bitmap.createScaledBitmap(source, getWidth() / 2, (getWidth() / 2 * source.getHeight()) / source.getWidth(), true);
            } else {
                float scale = Math.min((float) bitmapWidth / (getWidth() / 2), (float) bitmapHeight / getHeight());
                bitmap = Bitmap.createScaledBitmap(source, (int) (source.getWidth() / scale), (int) (source.getHeight() / scale), true);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Returns a transparent bitmap the size of the source. Its top-left view-sized area holds the
     * source window masked to the triangle (0,0), (w,h), (0,h). The parameters shadow the offsetX
     * field. An allocation failure propagates to onDraw's catch.
     */
    public final Bitmap clipTriangleBitmap(Bitmap source, int offsetX, int right) throws OutOfMemoryError {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        final Paint paint = new Paint();
        // prepare path to clip
        final Point a = new Point(0, 0);
        final Point b = new Point(getWidth(), getHeight());
        final Point c = new Point(0, getHeight());
        Path path = new Path();
        Rect destBounds = new Rect(0, 0, getWidth(), getHeight());
        path.moveTo(a.x, a.y);
        path.lineTo(b.x, b.y);
        path.lineTo(c.x, c.y);
        path.lineTo(a.x, a.y);

        canvas.drawARGB(0, 0, 0, 0);

        // perform path clipping
        paint.setColor(Color.RED);
        // The triangle is painted first with normal blending. SRC_IN is set only afterwards, so
        // the bitmap draw that follows keeps just the pixels where the triangle has alpha. The
        // colour only needs to be opaque.
        canvas.drawPath(path, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));

        // Columns from source width - right to source width - offsetX, together with the top
        // getHeight() rows, cover the same image area that the turned copy shows in its window.
        // This keeps both layers together while dragging.
        android.graphics.Rect bound = new android.graphics.Rect(source.getWidth() - right, 0, source.getWidth() - offsetX, getHeight());
        canvas.drawBitmap(source, bound, destBounds, paint);

        return result;
    }

    /**
     * Returns a bitmap the size of smallBitmap holding a circular cut of its window starting at
     * offsetX / 3. The window is one third of the view wide and tall.
     */
    public final Bitmap makeCircleBitmap(Bitmap smallBitmap, int offsetX) throws OutOfMemoryError {

        // Example: offsetX 300 and view width 900 give a source window from 100 to 400 in
        // smallBitmap.
        int delta = offsetX / 3;
        float right = delta + getWidth() / 3;
        float left = delta;

        float radius;
        Bitmap result;
        // Both branches create the same bitmap; only the radius differs, taking half of the
        // shorter side. A 300x600 bitmap gets radius 150, and the circle sits in its top 300x300
        // square.
        if (smallBitmap.getWidth() > smallBitmap.getHeight()) {
            result = Bitmap.createBitmap(smallBitmap.getWidth(),
                    smallBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            radius = (float) smallBitmap.getHeight() / 2;
        } else {
            result = Bitmap.createBitmap(smallBitmap.getWidth(),
                    smallBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            radius = (float) smallBitmap.getWidth() / 2;
        }
        Rect sourceRect = new android.graphics.Rect((int)left, 0, (int)right, getHeight() / 3);
        Rect destRect = new Rect(0, 0, getWidth() / 3, getHeight() / 3);

        Canvas canvas = new Canvas(result);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);

        // The circle is drawn before SRC_IN is set, so it becomes the mask. The opaque grey colour
        // matters only through its alpha.
        canvas.drawCircle(radius, radius, radius, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));

        canvas.drawBitmap(smallBitmap, sourceRect, destRect, paint);

        return result;

    }

    /**
     * Switches the type synchronously on the calling thread, without processing the new filter or
     * notifying the listener. The filter-based branches of onDraw process the filter on the next
     * draw.
     */
    public void setMirrorTypeForThumbnail(MirrorType type) {
        this.mirrorType = type;
        updateFilter(false);
        invalidate();
    }

    /**
     * Building the filter and its first process run on an RxJava io thread. Completion is
     * delivered on the main thread, where the view is invalidated and onMirrorApplied is called.
     */
    public void setTypeMirror(MirrorType type) {

        if (onDrawMirrorListener != null)
            onDrawMirrorListener.onMirrorStarted();

        mirrorType = type;

        createFilterObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The subscription's Disposable goes to resultConsumer, so the switch can
                        // be disposed from outside.
                        if (resultConsumer != null) {
                            resultConsumer.accept(d);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On error the exception is only printed; onMirrorApplied is not called,
                        // so onMirrorStarted goes unmatched.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        invalidate();
                        if (onDrawMirrorListener != null) {
                            onDrawMirrorListener.onMirrorApplied();
                        }
                    }
                });
    }

    /**
     * A non-null bitmap replaces the frame, and the old frame is recycled first; null recycles the
     * frame and clears it. The frame is drawn unscaled at the origin, and the view redraws in both
     * cases.
     */
    public void setTypeFrame(Bitmap bitmap) {

        if (bitmap != null) {

            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                frameBitmap.recycle();
                frameBitmap = null;
            }

            frameBitmap = Bitmap.createBitmap(bitmap);
        } else {
            if (frameBitmap != null && !frameBitmap.isRecycled()) {
                frameBitmap.recycle();
            }
            frameBitmap = null;
        }
        invalidate();
    }

    /**
     * Recycles the current source, then stores a bitmap made from the given one. If that
     * allocation fails, sourceBitmap stays null and onDraw draws only the frame. The filter is
     * left to process on the next draw.
     */
    public void setBitmapFlip(Bitmap bitmap) {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        try {
            sourceBitmap = Bitmap.createBitmap(bitmap);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        invalidate();
    }

    /**
     * Like setBitmapFlip, but it also marks the filter for a refresh and processes it at once with
     * the view's current width and height, which are zero before layout.
     */
    public void setBitmapFilter(Bitmap bitmap) {
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        try {
            sourceBitmap = Bitmap.createBitmap(bitmap);
            filter.needsRefresh = true;
            filter.process(sourceBitmap, getWidth(), getHeight());
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
        invalidate();
    }

    public void setDownX(int downX) {
        this.downX = downX;
    }

    public void setUpX(int upX) {
        this.upX = upX;

        // keep the dragged offsets as the starting point of the next drag
        baseOffsetX = offsetX;
        baseSegmentOneX = segmentOneX;
        baseSegmentTwoX = segmentTwoX;
        baseSegmentThreeX = segmentThreeX;
        baseSegmentFourX = segmentFourX;
        // Setting downX to currentX zeroes the drag distance. Redraws before the next press then
        // show the committed offsets instead of adding the old drag a second time.
        downX = currentX;
    }

    public void setDownY(int downY) {
        this.downY = downY;
    }

    public void setUpY(int upY) {
        this.upY = upY;

        baseOffsetY = offsetY;
        // Same reset for the vertical axis: the committed offsetY plus a zero drag redraws
        // unchanged.
        downY = currentY;
    }

    public void setCurrentX(int currentX) {
        this.currentX = currentX;
    }

    public void setCurrentY(int currentY) {
        this.currentY = currentY;
    }

    public int getCurrentX() {
        return currentX;
    }

    public int getCurrentY() {
        return currentY;
    }

    public int getDownX() {
        return downX;
    }

    public int getDownY() {
        return downY;
    }

    public int getUpX() {
        return upX;
    }

    public int getUpY() {
        return upY;
    }

    /**
     * Stores the given bitmap itself, so a later setBitmapFlip or setBitmapFilter call recycles
     * the caller's object; a null argument keeps the current source. The base offsets get fixed
     * non-zero starting values, which onDraw clamps into range. No redraw is requested here.
     */
    public void setBitmapItem(Bitmap bitmapItem) {
        if (bitmapItem != null) {
            this.sourceBitmap = bitmapItem;
        }

        baseOffsetX = 50;
        baseOffsetY = 40;
        baseSegmentOneX = 10;
        baseSegmentTwoX = 10;
        baseSegmentThreeX = 10;
        baseSegmentFourX = 10;
    }
}
