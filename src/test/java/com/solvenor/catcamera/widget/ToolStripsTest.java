/*
 * Robolectric tests for the editor's tool strip views, checking that every button reaches its own
 * listener method and that the photo editor strip reports the chosen tool. recorder builds a
 * dynamic proxy of any listener interface that appends each call's name and arguments to the
 * shared calls list, which assertEveryButtonHasItsOwnCallback clears, then fills by tapping each
 * button of the strip's first row in turn. The photo editor test also checks the fit toggle's
 * title flipping and the arguments it passes.
 */
package com.solvenor.catcamera.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.solvenor.catcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.editor.ToolType;

@RunWith(RobolectricTestRunner.class)
public class ToolStripsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    /** A listener of the given interface that writes each call, with its arguments, to calls. */
    @SuppressWarnings("unchecked")
    private <T> T recorder(Class<T> type) {
        // Every method returns null, so this suits only listeners whose methods return void or an
        // object; a primitive return would fail when unboxed.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (proxy, method, args) -> {
                    // No-argument calls record just the name; others add the arguments, as in
                    // onFitToggled[true].
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
    }

    /** Taps every button of the strip and checks that each reaches its own listener method once. */
    private void assertEveryButtonHasItsOwnCallback(ViewGroup strip, int methods) {
        // Cleared so that each strip is counted on its own.
        calls.clear();
        // The buttons sit in the strip's first child, one level down.
        ViewGroup row = (ViewGroup) strip.getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).performClick();
            // Each tap must add exactly one call: after tap i the list holds i + 1 entries.
            assertEquals(i + 1, calls.size());
        }
        assertEquals(methods, row.getChildCount());
        // As many distinct entries as buttons, so no two buttons share a method and argument pair.
        assertEquals(methods, new HashSet<>(calls).size());
    }

    @Test
    public void everyToolOfEveryStripReachesItsOwnCallback() {
        FrameToolsView frames = new FrameToolsView(activity);
        frames.setOnFrameToolsClickListener(recorder(FrameToolsView.FrameToolsListener.class));
        // The strips are expected to have 9, 8, 10, 9 and 4 buttons respectively.
        assertEveryButtonHasItsOwnCallback(frames, 9);

        FreeStyleToolsView freeStyle = new FreeStyleToolsView(activity);
        freeStyle.setOnFreeStyleToolsClickListener(recorder(FreeStyleToolsView.FreeStyleToolsListener.class));
        assertEveryButtonHasItsOwnCallback(freeStyle, 8);

        CollageToolsView collage = new CollageToolsView(activity);
        collage.setOnCollageToolsClickListener(recorder(CollageToolsView.CollageToolsListener.class));
        assertEveryButtonHasItsOwnCallback(collage, 10);

        ImageDetailToolsView imageDetail = new ImageDetailToolsView(activity);
        imageDetail.setOnFrameDetailToolsClickListener(recorder(ImageDetailToolsView.ImageDetailToolsListener.class));
        assertEveryButtonHasItsOwnCallback(imageDetail, 9);

        TransformToolsView transform = new TransformToolsView(activity);
        transform.setOnTransformToolsViewClickListener(recorder(TransformToolsView.TransformToolsListener.class));
        assertEveryButtonHasItsOwnCallback(transform, 4);
    }

    @Test
    public void photoEditorToolsReportTheirToolAndFitToggles() {
        PhotoEditorToolsView tools = new PhotoEditorToolsView(activity);
        tools.setOnPhotoEditorToolsClickListener(recorder(PhotoEditorToolsView.PhotoEditorToolsListener.class));
        ItemToolView fit = tools.findViewById(R.id.photoEditorFit);

        tools.findViewById(R.id.photoEditorWomenShape).performClick();
        // getType holds the last tool tapped: women shape, then text.
        assertEquals(ToolType.WOMEN_STICKER_TYPE, tools.getType());
        tools.findViewById(R.id.toolText).performClick();
        assertEquals(ToolType.TEXT_TYPE, tools.getType());
        assertEquals("Fit to frame", fit.getTitleItem());

        // The fit item's title flips between "Fit to frame" and "Center crop" on each tap, passing
        // true and then false.
        fit.performClick();
        assertEquals("Center crop", fit.getTitleItem());
        fit.performClick();
        assertEquals("Fit to frame", fit.getTitleItem());

        // The fit toggle is no tool: the strip still reports the text tool.
        assertEquals(ToolType.TEXT_TYPE, tools.getType());
        assertEquals(Arrays.asList("onWomenStickerSelected", "onTextSelected",
                "onFitToggled[true]", "onFitToggled[false]"), calls);
    }
}
