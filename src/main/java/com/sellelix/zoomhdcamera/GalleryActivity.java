/*
 * Shows the shared MediaRepository list as a grid of square thumbnails, three per screen width,
 * and opens PhotoViewActivity with the tapped index. The adapter reads the count and URIs from the
 * repository on every call, so the grid shows whatever the repository holds when
 * notifyDataSetChanged runs. onActivityResult stores an index returned by the viewer. The next
 * onResume reloads the list if the repository's changed flag is set, refreshes the grid and then
 * scrolls to that index.
 */
package com.sellelix.zoomhdcamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import media.MediaRepository;

/**
 * A grid of the gallery's photos and videos; a tap opens the item in PhotoViewActivity.
 */
public class GalleryActivity extends AppCompatActivity {
    private GridView gridView;
    private BaseAdapter adapter;
    /**
     * -1 means no scroll is pending; a value of 0 or more is used once by onResume and then reset.
     */
    private int selection = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        gridView = findViewById(R.id.gridView);
        // Each cell's side is a third of the screen width in pixels: a 1080 px screen gives 360 px
        // cells, and integer division drops any remainder.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return MediaRepository.getInstance().getCount();
            }

            @Override
            public Object getItem(int position) {
                return MediaRepository.getInstance().getUri(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is reused as it is; only a new cell gets its size and crop.
                // Every cell then gets the image for its current position.
                ImageView imageView = (ImageView) convertView;
                if (imageView == null) {
                    imageView = new ImageView(GalleryActivity.this);
                    imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                ImageLoader.getInstance().displayImage(MediaRepository.getInstance().getUri(position), imageView);
                return imageView;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GalleryActivity.this, PhotoViewActivity.class);
                intent.putExtra("pos", position);
                // onActivityResult ignores this request code 1 and checks only the result code and
                // data.
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before load, so each change causes one reload.
        if (MediaRepository.getInstance().changed) {
            MediaRepository.getInstance().changed = false;
            MediaRepository.getInstance().load();
        }
        adapter.notifyDataSetChanged();
        // Selected once the change is laid out: the change itself puts the grid back at its old first row.
        if (selection >= 0) {
            final int position = selection;
            gridView.post(() -> gridView.setSelection(position));
            selection = -1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // If the newPosition extra is missing, the default is 0 and the grid scrolls to the
            // first item.
            selection = data.getIntExtra("newPosition", 0);
        }
    }
}
