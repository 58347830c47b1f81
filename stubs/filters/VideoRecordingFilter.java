// Stand-in for the GPU renderer's video recorder (no renderer or encoder here): creates the file
// it is given and closes it; no frames are written.
package filters;

import java.io.FileOutputStream;
import java.io.IOException;

public class VideoRecordingFilter extends Filter {
    private FileOutputStream output;

    public void startRecording(String path, int width, int height) {
        try {
            output = new FileOutputStream(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        try {
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
