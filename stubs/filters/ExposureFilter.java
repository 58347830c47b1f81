// Stand-in for the GPU renderer's exposure filter (no GPU here): keeps its value.
package filters;

public class ExposureFilter extends Filter {
    private float exposure;

    public ExposureFilter(float exposure) {
        this.exposure = exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public float getExposure() {
        return exposure;
    }
}
