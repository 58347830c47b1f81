package com.sellelix.zoomhdcamera;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import helpers.CameraController;
import host.MediaStoreProvider;

/** The phone's part under Robolectric: cameras, permissions, flash, sensors, location, media provider. */
public class Phone {
    public static final String[] ALL = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** Cameras with zoom ratios 1x, 2x, 3x and AUTO focus, a flash, an accelerometer and a
     *  magnetometer, the media provider; the given permissions granted. */
    public static MediaStoreProvider setUp(int cameras, String... permissions) {
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < cameras; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
            Camera camera = Camera.open(id);
            Camera.Parameters parameters = camera.getParameters();
            parameters.set("zoom-supported", "true");
            parameters.set("zoom-ratios", "100,200,300");
            parameters.set("max-zoom", "2");
            parameters.set("zoom", "0");
            parameters.set("focus-mode-values", "auto,continuous-picture");
            // ShadowCamera keeps parameters across tests: start each from the same state.
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            parameters.remove("focus-areas");
            camera.release();
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        return Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** GPS on (or off) with the given last location, or none. */
    public static void location(boolean enabled, Location last) {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            shadowOf(manager).setProviderEnabled(provider, enabled);
        }
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
    }

    /** The camera MainActivity has open; no view hands it out. */
    public static Camera camera(MainActivity activity) {
        return ((CameraController) ReflectionHelpers.getField(activity, "cameraController")).getCamera();
    }

    /** Pictures/folder_name, where the app keeps its photos and videos. */
    public static File folder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.folder_name));
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
