// Stand-in for the GPU renderer's transform filter (no GPU here): keeps its 4x4 matrix.
package filters;

public class TransformFilter extends Filter {
    private float[] matrix;

    public void setMatrix(float[] matrix) {
        this.matrix = matrix;
    }

    public float[] getMatrix() {
        return matrix;
    }
}
