/*
 * Listens to the accelerometer and magnetometer. Once both have reported, it turns the latest pair
 * into a heading from 0 to below 360 degrees and redraws the attached views. The compass image and
 * the two text views must be set before start or setLocation. The sun, moon and divider views must
 * be set before a location is given, because updateViews writes to each of them. With a location,
 * sun and moon azimuths come from SunMoonCalculator and are kept for a minute, and each marker is
 * rotated by its azimuth minus the heading.
 */
package helpers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Magnetic heading from the accelerometer and magnetometer: turns the compass image, writes the
 * heading and its compass point, and with a location turns the sun and moon icons and dividers
 * to the bodies' azimuths.
 */
public class CompassHelper implements SensorEventListener {
    /**
     * The eight compass points, 45 degrees apart, clockwise from north; updateViews picks one from
     * the heading.
     */
    private static final String[] SYMBOLS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    private final SensorManager sensorManager;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    /**
     * rotation maps device axes to world axes; camera is that matrix remapped so that the azimuth
     * follows the back camera.
     */
    private final float[] rotation = new float[9];
    private final float[] camera = new float[9];
    private final float[] orientation = new float[3];
    /**
     * No heading is computed until each sensor has reported at least once.
     */
    private boolean hasGravity;
    private boolean hasGeomagnetic;
    private float heading;
    private ImageView compassImage;
    private TextView headingText;
    private TextView symbolsText;
    private View sunIcon;
    private View moonIcon;
    private View sunDivider;
    private View moonDivider;
    private Location location;
    /**
     * Time of the last azimuth calculation in ms; 0 forces the next updateViews to recompute.
     */
    private long azimuthTime;
    private double sunAzimuth;
    private double moonAzimuth;

    public CompassHelper(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setCompassImage(ImageView image) {
        compassImage = image;
    }

    public void setHeadingViews(TextView heading, TextView symbols) {
        headingText = heading;
        symbolsText = symbols;
    }

    public void setSunIcon(View icon) {
        sunIcon = icon;
    }

    public void setMoonIcon(View icon) {
        moonIcon = icon;
    }

    public void setDividers(View sunDivider, View moonDivider) {
        this.sunDivider = sunDivider;
        this.moonDivider = moonDivider;
    }

    public void setLocation(Location location) {
        this.location = location;
        // Reset to 0 so that the updateViews call just below computes azimuths for the new place
        // at once.
        azimuthTime = 0;
        updateViews();
    }

    public void start() {
        // A missing sensor is skipped. If either is missing, its flag stays false and no heading
        // is ever computed.
        for (int type : new int[] {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
            }
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        // getRotationMatrix returns false for unusable readings, such as free fall; the previous
        // heading is then kept.
        if (hasGravity && hasGeomagnetic && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            // Azimuth of the back camera's view (the device's -z axis), as when the phone is held up.
            SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_X, SensorManager.AXIS_Z, camera);
            SensorManager.getOrientation(camera, orientation);
            // Azimuth comes in radians from -PI to PI. Adding 360 and taking % 360 maps -90
            // degrees to 270.
            heading = ((float) Math.toDegrees(orientation[0]) + 360) % 360;
            updateViews();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void updateViews() {
        compassImage.setRotation(-heading);
        // Rounding can give 360, for example from a heading of 359.6; % 360 shows it as 0.
        headingText.setText(Math.round(heading) % 360 + "\u00B0");
        // Adding 22.5 centres each 45-degree sector on its point. Heading 350 gives (372.5 % 360)
        // / 45 = 0.27, index 0, N. Heading 30 gives 52.5 / 45 = 1.16, index 1, NE.
        symbolsText.setText(SYMBOLS[(int) (((heading + 22.5f) % 360) / 45)]);
        if (location == null) {
            return;
        }
        // Azimuths for the current UTC time, recomputed at most once a minute.
        long now = System.currentTimeMillis();
        if (now - azimuthTime > 60000) {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            c.setTimeInMillis(now);
            // Calendar months start at 0 and the calculator's at 1. Longitude and latitude go in
            // as radians, east and north positive.
            SunMoonCalculator calculator = new SunMoonCalculator(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                    c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                    c.get(Calendar.SECOND), Math.toRadians(location.getLongitude()),
                    Math.toRadians(location.getLatitude()));
            calculator.calculate();
            sunAzimuth = calculator.sun.azimuth;
            moonAzimuth = calculator.moon.azimuth;
            azimuthTime = now;
        }
        // Rotation is relative to the turned compass: a sun azimuth of 90 with a heading of 30
        // turns the sun icon 60 degrees clockwise.
        sunIcon.setRotation((float) (sunAzimuth - heading));
        sunDivider.setRotation((float) (sunAzimuth - heading));
        moonIcon.setRotation((float) (moonAzimuth - heading));
        moonDivider.setRotation((float) (moonAzimuth - heading));
    }
}
