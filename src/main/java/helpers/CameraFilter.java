package helpers;

import filters.Filter;

/**
 * The app's own step in the filter chain; it passes the image through unchanged.
 */
public class CameraFilter extends Filter {
}
