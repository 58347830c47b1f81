// Stand-in for the GPU renderer's saturation filter (no GPU here): keeps its value.
package filters;

public class SaturationFilter extends Filter {
    private float saturation;

    public SaturationFilter(float saturation) {
        this.saturation = saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public float getSaturation() {
        return saturation;
    }
}
