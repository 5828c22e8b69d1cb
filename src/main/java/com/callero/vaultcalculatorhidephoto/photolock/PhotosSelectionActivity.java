/*
 * Lets the user pick photos from one gallery album, then copies each chosen file into a hidden
 * folder under external storage, removes its media-store row and records the new name with its old
 * path through ImageManager. onCreate reads the album name from the "name" extra, queries the
 * media store for that album's image paths newest first, and hands the list to an ImageAdapter
 * that tracks a checked flag for each grid position. The lock and select-all handlers read that
 * adapter, and onLockClicked creates the hidden folder before starting LockAsync, which copies off
 * the main thread and then finishes the activity with RESULT_OK. The select toggle, the row holder
 * and the progress dialog are activity fields shared by the adapter and the task.
 */
package com.callero.vaultcalculatorhidephoto.photolock;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.callero.vaultcalculatorhidephoto.photolock.databasemanager.ImageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotosSelectionActivity extends AppCompatActivity {

    /**
     * Every getView call reassigns this to the holder of the cell it is binding, so it only refers
     * to the right cell during that call.
     */
    ViewHolder holder = null;
    /**
     * File names are appended straight onto this string, so the trailing slash is what separates
     * folder and name.
     */
    public static final String hideImage = Environment.getExternalStorageDirectory() + "/.MyData/.Photos/";
    private String TAG = PhotosSelectionActivity.class.getSimpleName();
    GridView gridView;
    private ArrayList<String> imagesPaths = new ArrayList<String>();
    private ImageAdapter imageAdapter;
    ProgressDialog loading = null;
    Toolbar toolbar;
    private ImageView tbBack;
    /**
     * Read and flipped by ImageAdapter.selectAll: true means the next call checks every cell,
     * false means it clears them all.
     */
    boolean select = true;
    AdView adView = null;
    ImageLoader imageLoader;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_photos);
        toolbar = findViewById(R.id.toolbar);
        tbBack = findViewById(R.id.tbBack);
        // Needs banner_container, so it must run after setContentView.
        bannerAds();
        tbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotosSelectionActivity.this.onBackPressed();

            }
        });
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Select Photo");
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotosSelectionActivity.this.onBackPressed();
            }
        });
        gridView = findViewById(R.id.gridview);
        // If the extra is absent, String.valueOf turns null into the literal text "null", which is
        // then used as the bucket name in the query.
        String name = getIntent().getStringExtra("name");
        initPhoneImages(name);
    }


    /**
     * Fills imagesPaths with the DATA column (the file path) of each image in the given bucket,
     * newest DATE_TAKEN first, then builds the adapter over that same list. A null cursor leaves
     * imageAdapter null, which both click handlers check before use.
     */
    private void initPhoneImages(String name) {
        try {
            String[] projection;
            projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?", new String[]{String.valueOf(name)}, MediaStore.Images.Media.DATE_TAKEN + " DESC");
            if (cursor != null) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    try {
                        // A row whose path can't be read is skipped, so list positions stop lining
                        // up with cursor positions after the first failure.
                        imagesPaths.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cursor.close();

                imageAdapter = new ImageAdapter(this, R.layout.imagegrid, imagesPaths);
                gridView.setAdapter(imageAdapter);
                gridView.smoothScrollToPosition(gridView.getFirstVisiblePosition());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grid adapter over the path list; booleanArray maps a grid position to its checked state, and
     * a position never written reads as unchecked.
     */
    public class ImageAdapter extends ArrayAdapter<String> {

        ArrayList<String> mList = new ArrayList<>();
        Context mContext;
        SparseBooleanArray booleanArray;

        public ImageAdapter(Context context, int resoureid, ArrayList<String> imageList) {
            super(context, resoureid, imageList);
            mContext = context;
            // Keeps a reference to the activity's imagesPaths list, so both refer to the same
            // data.
            this.mList = imageList;
            booleanArray = new SparseBooleanArray();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        LayoutInflater mInflater = null;

        /**
         * Collects paths of checked positions in list order; with positions 0 and 3 checked in a
         * five-item list the result is [path0, path3].
         */
        public ArrayList<String> getCheckedItems() {
            ArrayList<String> mTempArry = new ArrayList<String>();

            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    mTempArry.add(mList.get(i));
                }
            }
            return mTempArry;
        }

        /**
         * Every call sets all positions to one state and flips the activity's select flag, so
         * repeated calls alternate between all checked and all cleared, whatever single taps
         * happened in between.
         */
        public void selectAll() {
            if (select) {
                for (int i = 0; i < mList.size(); i++) {
                    booleanArray.put(i, true);
                }
                notifyDataSetChanged();
                select = false;
            } else {
                for (int i = 0; i < mList.size(); i++) {
                    booleanArray.put(i, false);
                }
                notifyDataSetChanged();
                select = true;
            }
        }

        /**
         * The counter starts at one, so the result is one more than the number of checked cells:
         * two checked cells give 3.
         */
        public Integer getCheckedcounts() {
            Integer in = 1;

            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    in++;
                }
            }
            return in;
        }

        /**
         * Starts at zero, so for two checked cells this gives 2.
         */
        public Integer getCheckedCountForTextView() {
            Integer in = 0;

            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    in++;
                }
            }
            return in;
        }

        /**
         * Reuses a recycled cell when one is offered, loads the thumbnail from the file path,
         * shows the checkbox and overlay only for checked positions, and installs a click handler
         * bound to this position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                mInflater = LayoutInflater.from(mContext);
                convertView = mInflater.inflate(R.layout.imagegrid, null);
                holder = new ViewHolder();
                holder.thumbnailImageView = convertView.findViewById(R.id.thumbnailImageView);
                holder.mCheckBox = convertView.findViewById(R.id.rememberMeCheckBox);
                holder.imgTransparent = convertView.findViewById(R.id.rl_selected_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Glide.with(mContext)
                    .load("file://" + mList.get(position))
                    .placeholder(R.drawable.background_drawable)
                    .fitCenter()
                    .into(holder.thumbnailImageView);

            if (booleanArray.get(position)) {
                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.imgTransparent.setVisibility(View.VISIBLE);
            } else {
                holder.mCheckBox.setVisibility(View.GONE);
                holder.imgTransparent.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind, so a recycled cell toggles the position it
            // currently shows. It updates its own views directly rather than calling
            // notifyDataSetChanged, then stores the flipped flag.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.M)
                public void onClick(View v) {
                    ImageView selectedView = v.findViewById(R.id.rl_selected_image);
                    boolean value = booleanArray.get(position);
                    ImageView btn = v.findViewById(R.id.rememberMeCheckBox);
                    if (value) {
                        btn.setVisibility(View.GONE);
                        selectedView.setVisibility(View.GONE);
                    }

                    if (!value) {
                        btn.setVisibility(View.VISIBLE);
                        selectedView.setVisibility(View.VISIBLE);
                    }
                    booleanArray.put(position, !value);
                }
            });

            return convertView;
        }
    }


    /**
     * Hides the given paths on a background thread and reports "done/total" text to the progress
     * dialog.
     */
    public class LockAsync extends AsyncTask<Void, String, Void> {
        ArrayList<String> mTempArry;

        public LockAsync(ArrayList<String> mTempArry) {
            this.mTempArry = mTempArry;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Failures while creating the dialog are swallowed; onPostExecute wraps its dismiss in
            // its own try.
            try {
                loading = new ProgressDialog(PhotosSelectionActivity.this);
                loading.setMessage("Hiding photos... ");
                loading.show();
            } catch (Exception e) {

            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            int totalFilesToMove = mTempArry.size();
            int filesmoved = 0;
            ImageManager imageManager = new ImageManager(PhotosSelectionActivity.this);
            for (int i = 0; i < mTempArry.size(); i++) {
                File fileinDirectory = new File(mTempArry.get(i));
                File newFile = new File(hideImage + fileinDirectory.getName());
                // Finds a free name by prefixing a counter: if IMG.jpg exists it tries 1_IMG.jpg,
                // then 2_IMG.jpg, until one is unused.
                for (int n = 1; newFile.exists(); n++) {
                    newFile = new File(hideImage + n + "_" + fileinDirectory.getName());
                }
                try {
                    copyFile(fileinDirectory, newFile);
                } catch (Exception e) {
                    Log.e("error-->>", e.toString());
                    // A failed copy skips the media-store delete and the database insert and does
                    // not count toward progress.
                    continue;
                }
                try {
                    Log.e(TAG, "URI====>" + MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    Log.e(TAG, "Media Data===>" + MediaStore.Images.Media.DATA);
                    Log.e(TAG, "Delete File===>" + fileinDirectory.getPath());
                    // Removes the media-store row whose DATA equals the original path, then
                    // records the hidden file name together with that original path.
                    getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{fileinDirectory.getPath()});
                    imageManager.insertImage(newFile.getName(), fileinDirectory.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Counts every file whose copy succeeded, even when the delete or insert above
                // threw.
                filesmoved = filesmoved + 1;
                publishProgress(filesmoved + "/" + totalFilesToMove);
            }
            imageManager.closeDB();
            // Asks for a rescan of the external storage root: from KitKat on through the scan-file
            // action, before that through the media-mounted broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                sendBroadcast(mediaScanIntent);
            } else {

                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            return null;
        }

        /**
         * The buffer is sized to the whole source file, so most files copy in a single read; a
         * zero-length file gives an empty buffer, read returns 0 and dst is left empty.
         * Try-with-resources closes both streams even when a read or write throws.
         */
        public void copyFile(File src, File dst) throws IOException {
            try (FileInputStream inStream = new FileInputStream(src);
                 FileOutputStream outStream = new FileOutputStream(dst)) {
                byte[] buffer = new byte[(int) src.length()];
                int length;

                while ((length = inStream.read(buffer)) > 0) {
                    outStream.write(buffer, 0, length);
                }
            }
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            loading.setMessage(values[0] + "  Hiding photos... ");
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
            } catch (Exception e) {
            }
            // The caller gets RESULT_OK once the task ends, whether or not individual files
            // failed.
            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * Does nothing when the adapter was never built; with nothing checked it shows a toast instead
     * of starting the task.
     */
    public void onLockClicked() {
        if (imageAdapter != null) {
            ArrayList<String> mTempArry = imageAdapter.getCheckedItems();
            if (mTempArry.size() > 0) {
                // The folder has to exist before LockAsync writes copies into it.
                createImageDir();
                new LockAsync(mTempArry).execute();
            } else {
                Toast.makeText(PhotosSelectionActivity.this, "Select at least one file", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * mkdirs also creates any missing parent folders; its boolean result is not checked, so a
     * failure here only shows up later as failed copies.
     */
    public void createImageDir() {

        File dir = new File(hideImage);

        if (dir.exists() && dir.isDirectory()) {
            System.out.println("Directory exist");
        } else {
            try {
                dir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Child views of one grid cell, stored as the cell's tag so a recycled cell skips
     * findViewById.
     */
    static class ViewHolder {
        ImageView thumbnailImageView;
        ImageView mCheckBox;
        ImageView imgTransparent;
    }

    public void onLockClick(View v) {
        onLockClicked();
    }

    public void onSelectAllClick(View view) {
        if (imageAdapter != null) {
            imageAdapter.selectAll();
        }
    }

    /**
     * Adds a 50-high banner to banner_container and makes the container visible only once an ad
     * has loaded; load errors leave it as it was.
     */
    private void bannerAds() {
        adView = new AdView(this, getString(R.string.banner), AdSize.BANNER_HEIGHT_50);
        final LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                adContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        adView.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner view before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
