/*
 * Stand-in for the GPU image library's mesh deform filter (org.wysaid gpuimage-plus, native, not
 * served here). Deform calls change nothing, so there is never a step to undo or redo.
 */
package org.wysaid.nativePort;

public class CGEDeformFilterWrapper {

    public static CGEDeformFilterWrapper create(int width, int height, float stride) {
        return new CGEDeformFilterWrapper();
    }

    public long getNativeAddress() {
        return 0;
    }

    public void setUndoSteps(int steps) {
    }

    public void restore() {
    }

    public void restoreWithIntensity(float intensity) {
    }

    public void forwardDeform(float startX, float startY, float endX, float endY, float width, float height, float radius, float intensity) {
    }

    public void restoreWithPoint(float x, float y, float width, float height, float radius, float intensity) {
    }

    public void bloatDeform(float x, float y, float width, float height, float radius, float intensity) {
    }

    public void pushDeformStep() {
    }

    public boolean canUndo() {
        return false;
    }

    public boolean undo() {
        return false;
    }

    public boolean redo() {
        return false;
    }
}
