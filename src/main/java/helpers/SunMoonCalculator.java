package helpers;

/**
 * Sun and moon rise, transit, set and azimuth from low-precision series (Astronomical Almanac
 * style): the sun to about 0.01 degree, the moon to about 0.3 degree. Times are Julian days, UTC.
 */
public class SunMoonCalculator {
    private static final double DEG = Math.PI / 180;
    private static final double SUN_ALT = -0.833 * DEG;

    public static class Body {
        public double rise, transit, set;
        // Azimuth at the given time, in degrees from north through east (0..360).
        public double azimuth;
    }

    public final Body sun = new Body();
    public final Body moon = new Body();
    private final double jd;
    private final double lon;
    private final double lat;

    /** UTC date and time; east longitude and latitude in radians. */
    public SunMoonCalculator(int year, int month, int day, int hour, int minute, int second,
            double longitudeRad, double latitudeRad) {
        if (month < 3) {
            year--;
            month += 12;
        }
        int a = year / 100;
        int b = 2 - a + a / 4;
        jd = Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5
                + (hour + (minute + second / 60.0) / 60.0) / 24.0;
        lon = longitudeRad;
        lat = latitudeRad;
    }

    public void calculate() {
        events(sun, false);
        events(moon, true);
    }

    // Right ascension, declination and standard altitude of rise/set (radians) at time t.
    private static double[] equatorial(boolean isMoon, double t) {
        double n = t - 2451545.0;
        double eps = (23.439 - 0.0000004 * n) * DEG;
        double lambda;
        double beta = 0;
        double h0 = SUN_ALT;
        if (!isMoon) {
            double g = (357.528 + 0.9856003 * n) * DEG;
            lambda = (280.460 + 0.9856474 * n + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g)) * DEG;
        } else {
            double T = n / 36525;
            double m1 = (134.963 + 477198.8676 * T) * DEG; // moon's mean anomaly
            double m2 = (259.3 - 413335.36 * T) * DEG;
            double m3 = (235.7 + 890534.22 * T) * DEG;
            double m4 = (269.9 + 954397.74 * T) * DEG;
            lambda = (218.316 + 481267.8813 * T + 6.29 * Math.sin(m1) - 1.27 * Math.sin(m2)
                    + 0.66 * Math.sin(m3) + 0.21 * Math.sin(m4)
                    - 0.19 * Math.sin((357.5 + 35999.05 * T) * DEG)
                    - 0.11 * Math.sin((186.5 + 966404.03 * T) * DEG)) * DEG;
            beta = (5.13 * Math.sin((93.3 + 483202.02 * T) * DEG)
                    + 0.28 * Math.sin((228.2 + 960400.89 * T) * DEG)
                    - 0.28 * Math.sin((318.3 + 6003.15 * T) * DEG)
                    - 0.17 * Math.sin((217.6 - 407332.21 * T) * DEG)) * DEG;
            double parallax = 0.9508 + 0.0518 * Math.cos(m1) + 0.0095 * Math.cos(m2)
                    + 0.0078 * Math.cos(m3) + 0.0028 * Math.cos(m4);
            // Geocentric place: parallax, semidiameter and refraction folded into the altitude.
            h0 = (0.7275 * parallax - 0.5667) * DEG;
        }
        double ra = Math.atan2(Math.sin(lambda) * Math.cos(eps) - Math.tan(beta) * Math.sin(eps),
                Math.cos(lambda));
        double dec = Math.asin(Math.sin(beta) * Math.cos(eps)
                + Math.cos(beta) * Math.sin(eps) * Math.sin(lambda));
        return new double[] {ra, dec, h0};
    }

    // {hour angle in -PI..PI, altitude above the standard altitude, azimuth in degrees} at t.
    private double[] horizontal(boolean isMoon, double t) {
        double[] eq = equatorial(isMoon, t);
        double gmst = (280.46061837 + 360.98564736629 * (t - 2451545.0)) * DEG;
        double h = Math.IEEEremainder(gmst + lon - eq[0], 2 * Math.PI);
        double alt = Math.asin(Math.sin(lat) * Math.sin(eq[1])
                + Math.cos(lat) * Math.cos(eq[1]) * Math.cos(h));
        double az = Math.atan2(-Math.cos(eq[1]) * Math.sin(h),
                Math.sin(eq[1]) * Math.cos(lat) - Math.cos(eq[1]) * Math.cos(h) * Math.sin(lat));
        return new double[] {h, alt - eq[2], (az / DEG + 360) % 360};
    }

    // Events: the first rise, transit and set from the start of the local mean-solar day (by
    // longitude) that holds the given time, looking up to 48 h ahead; NaN if none (polar day/night).
    private void events(Body b, boolean isMoon) {
        double start = Math.floor(jd + lon / (2 * Math.PI) + 0.5) - 0.5 - lon / (2 * Math.PI);
        double step = 1 / 24.0;
        b.rise = b.transit = b.set = Double.NaN;
        b.azimuth = horizontal(isMoon, jd)[2];
        double[] p = horizontal(isMoon, start);
        for (double t = start; t < start + 2; t += step) {
            double[] q = horizontal(isMoon, t + step);
            if (Double.isNaN(b.rise) && p[1] < 0 && q[1] >= 0) {
                b.rise = refine(isMoon, t, t + step, 1);
            }
            if (Double.isNaN(b.set) && p[1] >= 0 && q[1] < 0) {
                b.set = refine(isMoon, t, t + step, 1);
            }
            if (Double.isNaN(b.transit) && p[0] < 0 && q[0] >= 0 && q[0] - p[0] < 1) {
                b.transit = refine(isMoon, t, t + step, 0);
            }
            p = q;
        }
    }

    // Bisection on component k; the body's place is recomputed at each trial time.
    private double refine(boolean isMoon, double a, double b, int k) {
        boolean negA = horizontal(isMoon, a)[k] < 0;
        for (int i = 0; i < 24; i++) {
            double m = (a + b) / 2;
            if ((horizontal(isMoon, m)[k] < 0) == negA) {
                a = m;
            } else {
                b = m;
            }
        }
        return (a + b) / 2;
    }

    /** {year, month, day, hour, minute, second} (UTC, Gregorian) of a Julian day. */
    public static int[] toDateArray(double jd) {
        if (Double.isNaN(jd)) {
            throw new IllegalArgumentException("no such event");
        }
        long z = (long) Math.floor(jd + 0.5);
        long secs = Math.round((jd + 0.5 - z) * 86400);
        if (secs == 86400) {
            z++;
            secs = 0;
        }
        long alpha = (long) ((z - 1867216.25) / 36524.25);
        long b = z + 1 + alpha - alpha / 4 + 1524;
        long c = (long) ((b - 122.1) / 365.25);
        long d = (long) (365.25 * c);
        long e = (long) ((b - d) / 30.6001);
        int day = (int) (b - d - (long) (30.6001 * e));
        int month = (int) (e < 14 ? e - 1 : e - 13);
        int year = (int) (month > 2 ? c - 4716 : c - 4715);
        return new int[] {year, month, day, (int) (secs / 3600), (int) (secs / 60 % 60), (int) (secs % 60)};
    }
}
