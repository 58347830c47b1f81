/*
 * Owns one android.hardware.Camera at a time. setPreviewView must be called before openCamera,
 * which opens the camera at cameraId and starts previewing into that view's surface holder.
 * loadSettings and saveSettings read and write cameraId through Prefs, so loadSettings must run
 * before openCamera for the saved choice to apply. switchCamera releases the open camera and opens
 * the next id in turn. The two click methods only play the system shutter and recording sounds.
 */
package helpers;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaActionSound;

import java.io.IOException;

import filters.FilterCameraView;

/**
 * Opens, switches and releases the device camera, which previews into the given view. Its own
 * setting is which camera is in use.
 */
public class CameraController {
    /**
     * Read once in the constructor; switchCamera divides by it, so it must be above zero when
     * switchCamera is called.
     */
    public int cameraCount;
    private int cameraId;
    private Camera camera;
    private FilterCameraView previewView;
    private final MediaActionSound sound = new MediaActionSound();

    public CameraController(Context context) {
        cameraCount = Camera.getNumberOfCameras();
    }

    public void loadSettings(Context context) {
        cameraId = Prefs.getInt(context, "cameraId", 0);
    }

    public void saveSettings(Context context) {
        Prefs.setInt(context, "cameraId", cameraId);
    }

    public void setPreviewView(FilterCameraView previewView) {
        this.previewView = previewView;
    }

    /**
     * AUTO focus is chosen where supported, so that MainActivity's motion-driven focus can run.
     */
    public void openCamera() throws IOException {
        // Camera.open throws a RuntimeException if the camera cannot be connected. Only the
        // IOException from setPreviewDisplay is declared.
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(parameters);
        }
        camera.setPreviewDisplay(previewView.getHolder());
        camera.startPreview();
    }

    public Camera getCamera() {
        return camera;
    }

    public void releaseCamera() {
        // camera is set to null after release, so a second call does nothing.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void switchCamera() {
        releaseCamera();
        // Cycles through the ids: with 2 cameras, 0 goes to 1 and 1 goes back to 0.
        cameraId = (cameraId + 1) % cameraCount;
        try {
            openCamera();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onCaptureClicked() {
        sound.play(MediaActionSound.SHUTTER_CLICK);
    }

    public void onRecordClicked() {
        sound.play(MediaActionSound.START_VIDEO_RECORDING);
    }
}
