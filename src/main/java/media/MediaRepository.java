package media;

import android.os.Environment;

import com.sellelix.zoomhdcamera.R;
import com.sellelix.zoomhdcamera.adhelper.Pasa_N_Ac;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The app's photos and videos in Pictures/folder_name, newest first.
 */
public class MediaRepository {
    private static MediaRepository instance;
    private final List<String> paths = new ArrayList<>();
    // Set when the list should be read again from the folder.
    public boolean changed;

    public static synchronized MediaRepository getInstance() {
        if (instance == null) {
            instance = new MediaRepository();
        }
        return instance;
    }

    public void load() {
        paths.clear();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                Pasa_N_Ac.getAppContext().getString(R.string.folder_name));
        File[] files = folder.listFiles();
        // listFiles returns null when the folder is missing or unreadable, and the list then stays
        // empty.
        if (files == null) {
            return;
        }
        // Newest modification time comes first. Because reversed flips both keys, files with equal
        // times are ordered by name, descending.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName).reversed());
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
    }

    public int getCount() {
        return paths.size();
    }

    public String getPath(int index) {
        return paths.get(index);
    }

    // The form ImageLoader displays.
    public String getUri(int index) {
        return "file://" + paths.get(index);
    }

    public void remove(int index) {
        paths.remove(index);
    }

    public void addPhoto(String path) {
        paths.add(0, path);
    }

    public void addVideo(File file) {
        paths.add(0, file.getAbsolutePath());
    }

    public String getLastItemPath() {
        return paths.isEmpty() ? null : getUri(0);
    }
}
