// Stand-in for the GPU renderer's camera view (no GPU here): a SurfaceView the camera previews
// into, holding the filter chain; capture saves what the view draws as a JPEG.
package filters;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FilterCameraView extends SurfaceView {
    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }

    private FilterGroup filter;

    public FilterCameraView(Context context) {
        super(context);
    }

    public void setFilter(FilterGroup filter) {
        this.filter = filter;
    }

    public FilterGroup getFilter() {
        return filter;
    }

    public void release() {
        filter = null;
    }

    /**
     * Writes a width x height JPEG to Pictures/folder/fileName, registers it in MediaStore and
     * hands its content Uri to the listener on the main thread.
     */
    public void capture(String folder, String fileName, int width, int height, final OnPictureSavedListener listener) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        final Uri uri = getContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPictureSaved(uri);
            }
        });
    }
}
