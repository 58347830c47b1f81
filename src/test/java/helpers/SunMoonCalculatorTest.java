/*
 * Checks the calculator's rise, transit and set times for sun and moon, two azimuths and its
 * Julian-day-to-calendar conversion against reference values for two dates and places. Times come
 * back as Julian days, so near turns each expected UTC string into one and allows a few minutes of
 * error.
 */
package helpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import org.junit.Test;

public class SunMoonCalculatorTest {
    // Reference times in UTC to the minute, USNO convention (refraction 34', upper limb). Sun:
    // almanac times; moon: checked against an independent ELP-based ephemeris.
    private static void near(String utc, double jd, double minutes) {
        // Unix seconds over 86400 plus 2440587.5, the Julian day of 1970-01-01T00:00 UTC:
        // 2000-01-01T12:00 gives 10957.5 + 2440587.5 = 2451545.0, the value checked at the end of
        // the London test; minutes / 1440 turns the tolerance into days.
        double expected = LocalDateTime.parse(utc).toEpochSecond(ZoneOffset.UTC) / 86400.0 + 2440587.5;
        assertEquals(utc, expected, jd, minutes / 1440);
    }

    @Test
    public void londonNewYearsDay2000() {
        // Longitude comes before latitude, both in radians, east positive.
        SunMoonCalculator c = new SunMoonCalculator(2000, 1, 1, 12, 0, 0,
                Math.toRadians(-0.1278), Math.toRadians(51.5074));
        c.calculate();
        near("2000-01-01T08:06", c.sun.rise, 2);
        near("2000-01-01T12:04", c.sun.transit, 2);
        near("2000-01-01T16:02", c.sun.set, 2);
        near("2000-01-01T02:41", c.moon.rise, 10);
        near("2000-01-01T08:01", c.moon.transit, 10);
        near("2000-01-01T13:13", c.moon.set, 10);
        assertEquals(179.1, c.sun.azimuth, 0.5);
        assertEquals(237.7, c.moon.azimuth, 2);
        assertArrayEquals(new int[] {2000, 1, 1, 12, 0, 0}, SunMoonCalculator.toDateArray(2451545.0));
    }

    @Test
    public void sydneyWinterSolstice2024() {
        // Local day 21 June (AEST = UTC+10).
        SunMoonCalculator c = new SunMoonCalculator(2024, 6, 21, 2, 0, 0,
                Math.toRadians(151.2093), Math.toRadians(-33.8688));
        c.calculate();
        near("2024-06-20T21:00", c.sun.rise, 2);
        near("2024-06-21T01:57", c.sun.transit, 2);
        near("2024-06-21T06:54", c.sun.set, 2);
        near("2024-06-20T20:09", c.moon.set, 10);
        near("2024-06-21T05:50", c.moon.rise, 10);
        near("2024-06-21T13:30", c.moon.transit, 10);
    }
}
