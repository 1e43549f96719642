/*
 * Picks a recording size for the camera from its supported sizes.
 */
package app.util;

import android.hardware.Camera;

import java.util.List;

public class CameraSizeUtils
{
    private static final int MAX_WIDTH = 1280;
    private static final int MAX_HEIGHT = 720;

    /**
     * The largest video size that is also a preview size and fits in 1280 x 720, or null. A camera
     * that lists no video sizes records at its preview sizes.
     */
    public static Camera.Size getOptimalVideoSize(List<Camera.Size> previewSizes, List<Camera.Size> videoSizes) {
        List<Camera.Size> candidates = videoSizes != null ? videoSizes : previewSizes;
        Camera.Size best = null;
        // contains relies on Camera.Size equality by width and height. For example, with previews
        // {640x480, 1280x720} and no video list, 640x480 (area 307200) is taken first, then
        // 1280x720 (area 921600) replaces it. On equal areas the earlier size stays.
        for (Camera.Size size : candidates) {
            if (size.width <= MAX_WIDTH && size.height <= MAX_HEIGHT && previewSizes.contains(size)
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }
}
