/*
 * Stand-in for the GPU image library's texture renderer (org.wysaid gpuimage-plus, native, not
 * served here): only its viewport type, the area of the view that the image is drawn in.
 */
package org.wysaid.texUtils;

public class TextureRenderer {

    public static class Viewport {
        public int x;
        public int y;
        public int width;
        public int height;
    }
}
