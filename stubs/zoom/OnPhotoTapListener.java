// Replacement for a photo-zoom widget library (not served here): tap callback with relative coordinates.
package zoom;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
