/*
 * Stand-in for the GPU image library's image handler (org.wysaid gpuimage-plus, native, not served
 * here). It holds no image and runs no filter.
 */
package org.wysaid.nativePort;

public class CGEImageHandler {

    public void setFilterWithAddres(long filterAddress) {
    }

    public void processFilters() {
    }
}
