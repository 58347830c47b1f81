/*
 * Shows the shared media list in a swipeable full-screen pager, where each page is either a
 * zoomable photo or a video thumbnail with a play button, and lets the user share or delete the
 * current item. PhotoPagerAdapter reads the count and paths from the MediaRepository singleton on
 * demand, so every change to that list must be followed by notifyDataSetChanged. Taps on a page
 * toggle the top and bottom bars, and the page-change listener keeps the "n/total" title in step.
 * Deletion runs in two steps: the dialog first scrolls the pager away, and the item is removed
 * only when scrolling goes idle.
 */
package com.sellelix.zoomhdcamera;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sellelix.zoomhdcamera.adhelper.Pasa_N_Ac;

import java.io.File;
import java.util.Locale;

import media.MediaRepository;
import zoom.OnPhotoTapListener;
import zoom.ZoomableImageView;

public class PhotoViewActivity extends AppCompatActivity
{
    private        View topBar;
    private        View bottomBar;
    private        ViewPager viewPager;
    private        PhotoPagerAdapter pagerAdapter;
    private        TextView titleText;
    /**
     * Index of the item to remove once the pager stops scrolling; it is only meaningful while
     * pendingDelete is true.
     */
    private int  deletePosition;
    /**
     * Set by the delete dialog and cleared by the idle-scroll handler, so each confirmation
     * deletes at most once.
     */
    private boolean  pendingDelete;

    /**
     * Builds one page per repository item and keeps no list of its own, so the count and paths
     * always come straight from MediaRepository.
     */
    private class PhotoPagerAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            return MediaRepository.getInstance().getCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // Each page's key object is the view itself, as returned from instantiateItem.
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position)
        {
            String path = MediaRepository.getInstance().getUri(position);
            // Media type comes from a case-sensitive suffix test. Names ending in "jpg" or "png"
            // get the zoomable photo view, and everything else, including "jpeg" or "JPG", is laid
            // out as a video.
            if (path.endsWith("jpg") || path.endsWith("png"))
            {
                ZoomableImageView photoView = new ZoomableImageView(container.getContext());
                ImageLoader.getInstance().displayImage(path, photoView);

                photoView.setOnPhotoTapListener(new OnPhotoTapListener()
                                                {
                                                    @Override
                                                    public void onPhotoTap(ImageView view, float x, float y)
                                                    {
                                                        toggleBars();
                                                    }
                                                });

                // Now just add PhotoView to ViewPager and return it
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                return photoView;
            }
            else
            {
                // Video page: a thumbnail filling a FrameLayout, with the play icon centred on top
                // of it.
                FrameLayout frm = new FrameLayout(container.getContext());
                ImageView imageView = new ImageView(container.getContext());
                ImageView playIcon = new ImageView(container.getContext());
                playIcon.setImageResource(R.drawable.ic_play);
                frm.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageLoader.getInstance().displayImage(path, imageView);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                params.gravity = Gravity.CENTER;
                playIcon.setLayoutParams(params);
                frm.addView(playIcon);
                // The file path rides on the icon's tag, so the click handler opens the right file
                // without capturing the position.
                playIcon.setTag(MediaRepository.getInstance().getPath(position));
                playIcon.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            // FileProvider turns the path into a content URI under this authority
                            // and throws if the path lies outside its configured roots. The catch
                            // below turns that, or the case where no app handles the intent, into
                            // a toast.
                            Uri videoURI = FileProvider.getUriForFile(PhotoViewActivity.this, "com.sellelix.zoomhdcamera.provider", new File((String) v.getTag()));
                            Intent playIntent = new Intent(Intent.ACTION_VIEW, videoURI);

                            playIntent.setDataAndType(videoURI, "video/*");
                            // Without this grant the receiving player could not read the content
                            // URI.
                            playIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            startActivity(playIntent);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            Toast.makeText(PhotoViewActivity.this, "No app can play this video.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Taps elsewhere on the video page toggle the bars, the same as a tap on a photo.
                frm.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        toggleBars();
                    }
                });
                container.addView(frm, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                return frm;
            }
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Returning POSITION_NONE makes notifyDataSetChanged drop and rebuild every page,
            // which lets a deletion shift the remaining items into place.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }
    }

    /**
     * Asks for confirmation, naming the item a photo or a video by the same suffix test the
     * adapter uses.
     */
    private void showDeleteDialog()
    {
        int currentItem = viewPager.getCurrentItem();
        String file = MediaRepository.getInstance().getPath(currentItem);
        String typename = "photo";
        if (file.endsWith("jpg") || file.endsWith("png"))
            typename = "photo";
        else
            typename = "video";
        new AlertDialog.Builder(this)
                .setTitle("Delete " + typename)
                .setMessage("Are you sure you want to delete this " + typename + "?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The position is read again when the user confirms, rather than reused
                        // from the enclosing method.
                        int currentItem = viewPager.getCurrentItem();
                        // With a single item left there is nowhere to scroll to, so the file is
                        // removed and the viewer closes at once.
                        if (MediaRepository.getInstance().getCount() == 1)
                        {
                            deleteItem(currentItem);
                            finish();
                        }
                        else
                        {
                            // Move away from the item first; it is deleted once scrolling settles
                            pendingDelete = true;
                            deletePosition = currentItem;
                            // Scrolls to a neighbour so the item is off screen when it vanishes:
                            // the previous one when deleting the last item, otherwise the next.
                            // For example, with 5 items, deleting index 4 moves to 3, and deleting
                            // index 2 also moves to 3.
                            if (currentItem == MediaRepository.getInstance().getCount() - 1)
                            {
                                viewPager.setCurrentItem(currentItem - 1);
                            }
                            else
                                viewPager.setCurrentItem(currentItem + 1);
                        }
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * Deletes the file from storage, then its entry from the repository. The pager is not
     * refreshed here, so a caller that keeps the screen open must notify the adapter.
     */
    private void deleteItem(int pos)
    {
        new File(MediaRepository.getInstance().getPath(pos)).delete();
        MediaRepository.getInstance().remove(pos);
    }

    private void hideBars()
    {
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        viewPager.setBackgroundColor(Color.BLACK);
    }

    /**
     * Hides the bars, then offers the current file to a chooser as an image or video stream
     * through the same FileProvider authority.
     */
    private void shareCurrent()
    {
        hideBars();
        String file = MediaRepository.getInstance().getPath(viewPager.getCurrentItem());

        Uri fileUri = FileProvider.getUriForFile(this, "com.sellelix.zoomhdcamera.provider", new File(file));
        String title;
        Intent shareIntent;
        if (file.endsWith("jpg") || file.endsWith("png"))
        {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            title = "Share Image";
        }
        else
        {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
            title = "Share Video";
        }
        startActivity(Intent.createChooser(shareIntent, title));
    }

    private void showBars()
    {
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        viewPager.setBackgroundColor(Color.WHITE);
    }

    /**
     * Only the top bar's visibility is checked; the bottom bar and the background colour always
     * follow it.
     */
    private void toggleBars()
    {
        if (topBar.getVisibility() == View.VISIBLE)
        {
            hideBars();
        }
        else
        {
            showBars();
        }
    }

    /**
     * Writes a one-based "position/total" title; pos 2 in a list of 5 shows "3/5". Locale.US keeps
     * the digits ASCII whatever the device locale.
     */
    private void updateCounter(int pos)
    {
        String file = MediaRepository.getInstance().getPath(pos);

        if (file.endsWith("jpg") || file.endsWith("png"))
        {
        }
        else
        {
        }
        titleText.setText(String.format(Locale.US, "%d/%d", pos + 1, MediaRepository.getInstance().getCount()));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result flags the repository as changed, refreshes the pager and jumps
        // back to the first item.
        if (resultCode == Activity.RESULT_OK)
        {
            MediaRepository.getInstance().changed = true;
            pagerAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_view);
        titleText = findViewById(R.id.txtTitle);


        topBar = findViewById(R.id.layBar);
        bottomBar = findViewById(R.id.bottomBar);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The back button returns the current index as the "newPosition" result extra,
                // shows an interstitial if one is ready, then finishes.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("newPosition", viewPager.getCurrentItem());
                setResult(Activity.RESULT_OK, returnIntent);
                Pasa_N_Ac.showInterstitial(PhotoViewActivity.this);

                finish();
            }
        });
        viewPager = findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                switch (state)
                {
                    case ViewPager.SCROLL_STATE_IDLE:
                        // The scroll started by the delete dialog has settled, so the item at
                        // deletePosition is off screen and can be removed.
                        if (pendingDelete)
                        {
                            pendingDelete = false;
                            deleteItem(deletePosition);
                            pagerAdapter.notifyDataSetChanged();
                            // After removal, the item that followed the deleted one sits at
                            // deletePosition, so jumping there without animation keeps the same
                            // picture on screen. Example: with 5 items, deleting index 2 from page
                            // 3 turns the old index 3 into index 2. If the last item was deleted,
                            // deletePosition equals the new count, and ViewPager clamps it to the
                            // final index.
                            viewPager.setCurrentItem(deletePosition, false);
                            // Called explicitly because the total has changed, and onPageSelected
                            // does not fire when the index stays the same, as in the clamped
                            // last-item case.
                            updateCounter(viewPager.getCurrentItem());
                        }
                        break;
                }
            }

            @Override
            public void onPageSelected(int position)
            {
                updateCounter(position);
            }
        });
        pagerAdapter = new PhotoPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        int position = 0;
        // The start position comes from the "pos" extra and defaults to the first item.
        if (getIntent() != null && getIntent().getExtras() != null)
            position = getIntent().getIntExtra("pos", 0);
        // The title is set directly, because setCurrentItem reports no selection when the start
        // position is already 0.
        updateCounter(position);
        viewPager.setCurrentItem(position);

        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareCurrent();
            }
        });

        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDeleteDialog();
            }
        });

    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume()
    {
        // The bars come back whenever the activity returns to the front, for example after the
        // share chooser, which hid them.
        super.onResume();
        showBars();
    }
}
