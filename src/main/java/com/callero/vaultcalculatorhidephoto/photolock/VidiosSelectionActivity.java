/*
 * Shows the device's videos from one media bucket in a grid, lets the user tick some, and copies
 * the ticked ones into a hidden folder on external storage. The bucket name comes from the
 * launching intent's "name" extra. initPhoneVideos turns a MediaStore query into a list of file
 * paths for VideoThumbAdapter, which keeps each position's tick state in a SparseBooleanArray.
 * onLockClicked reads those ticks, creates the target directory, then starts LockAsync. LockAsync
 * copies each file, records it through VideoManager, removes its MediaStore row, reports progress
 * in the shared ProgressDialog, and finishes the activity with RESULT_OK.
 */
package com.callero.vaultcalculatorhidephoto.photolock;

import android.app.ProgressDialog;
import android.content.ContentResolver;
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
import com.callero.vaultcalculatorhidephoto.photolock.databasemanager.VideoManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class VidiosSelectionActivity extends AppCompatActivity {
    GridView gridView;
    ProgressDialog loading = null;
    /**
     * Drives selectAll: true means the next call ticks every item, false means it clears them, and
     * each call flips it.
     */
    boolean select = true;
    ArrayList<String> videosPaths = new ArrayList<String>();
    /**
     * Target directory for copied videos; the trailing slash lets a file name be appended
     * directly.
     */
    public static final String hideVideo = Environment.getExternalStorageDirectory() + "/.MyData/.Videos/";
    VideoThumbAdapter videoAdapter;
    AdView adView = null;
    private ImageView tbBack;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vidios_selection);
        toolbar = findViewById(R.id.toolbar);
        tbBack = findViewById(R.id.tbBack);
        bannerAds();
        tbBack.setOnClickListener(new BackClickListener());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("Select Video");
        }


        gridView = findViewById(R.id.gridview);
        // If the extra is missing, String.valueOf turns the null into the text "null", which is
        // then used as the bucket name.
        initPhoneVideos(getIntent().getStringExtra("name"));

    }

    /**
     * Removes the row whose DATA column equals the canonical path. If no row matched and the
     * absolute path differs from the canonical one, it retries with the absolute path. On API
     * levels below Honeycomb it does nothing.
     */
    public static void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                canonicalPath = file.getCanonicalPath();
            } catch (IOException e) {
                // If canonicalisation fails, both paths are equal, so the retry below is skipped.
                canonicalPath = file.getAbsolutePath();
            }
            final Uri uri = MediaStore.Files.getContentUri("external");
            final int result = contentResolver.delete(uri,
                    MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
            if (result == 0) {
                final String absolutePath = file.getAbsolutePath();
                if (!absolutePath.equals(canonicalPath)) {
                    contentResolver.delete(uri,
                            MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
                }
            }
        }
    }

    /**
     * Copies in 1 KB chunks and creates or truncates dst. try-with-resources closes both streams
     * even when a read or write throws, and the IOException still reaches the caller.
     */
    public void copyFile(File src, File dst) throws IOException {
        try (FileInputStream in = new FileInputStream(src);
             FileOutputStream out = new FileOutputStream(dst)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    private void initPhoneVideos(String videoName) {
        try {

            String[] projection = new String[]{MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media._ID
            };
            // Newest videos come first, and only rows whose bucket display name equals videoName
            // are returned.
            String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC";
            String whereClause = MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?";
            String[] whereArgs = new String[]{String.valueOf(videoName)};
            Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, whereClause, whereArgs, sortOrder);
            if (cursor != null) {

                // Adds one path per row in cursor order, so list indexes match grid positions. A
                // row whose DATA lookup throws is skipped.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    try {
                        videosPaths.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                cursor.close();
                // The adapter exists only if the query returned a cursor; otherwise videoAdapter
                // stays null and the lock and select-all handlers do nothing.
                videoAdapter = new VideoThumbAdapter(this, R.layout.imagegrid, videosPaths);
                gridView.setAdapter(videoAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Caches a grid cell's child views in the cell's tag so a recycled cell skips the findViewById
     * calls.
     */
    static class ViewHolder {
        ImageView thumbnailImageView;
        ImageView mCheckBox;
        ImageView videoIndicator;
        ImageView selectedVideo;
    }

    /**
     * Tick state is keyed by list position; a position never put reads as false.
     */
    public class VideoThumbAdapter extends ArrayAdapter<String> {
        LayoutInflater mInflater = null;
        Context mContext;
        SparseBooleanArray booleanArray;
        ArrayList<String> mList = new ArrayList<String>();

        public VideoThumbAdapter(Context c, int resoureid, ArrayList<String> phoneVideos) {
            super(c, resoureid, phoneVideos);
            mContext = c;
            // Stores the same list object as the activity's videosPaths, not a copy.
            mList = phoneVideos;
            booleanArray = new SparseBooleanArray();
        }

        public int getCount() {
            return mList.size();
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the ticked paths in list order; this list is what LockAsync processes.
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
         * Example with 3 items and select true: positions 0–2 become true and select becomes
         * false; the next call sets all three to false. Ticks made by tapping do not change which
         * branch runs.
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
         * Counting starts at 1, so two ticked items return 3; getCheckedCountForTextView below
         * starts at 0 and returns 2.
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

        public Integer getCheckedCountForTextView() {
            Integer in = 0;
            for (int i = 0; i < mList.size(); i++) {
                if (booleanArray.get(i)) {
                    in++;
                }
            }

            return in;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates only when no recycled view is offered; otherwise the holder is read back
            // from the tag.
            if (convertView == null) {
                mInflater = LayoutInflater.from(mContext);
                convertView = mInflater.inflate(R.layout.imagegrid, null);
                holder = new ViewHolder();

                holder.thumbnailImageView = convertView.findViewById(R.id.thumbnailImageView);
                holder.mCheckBox = convertView.findViewById(R.id.rememberMeCheckBox);
                holder.videoIndicator = convertView.findViewById(R.id.videoIndicator);
                holder.selectedVideo = convertView.findViewById(R.id.rl_selected_image);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Glide loads a preview from the local file path and shows the placeholder until it is
            // ready.
            Glide.with(mContext).load("file://" + mList.get(position))
                    .placeholder(R.drawable.background_drawable)
                    .fitCenter()
                    .into(holder.thumbnailImageView);

            holder.videoIndicator.setVisibility(View.VISIBLE);
            // The overlays are reset from booleanArray on every bind, because a recycled cell
            // still shows the previous item's state.
            if (booleanArray.get(position)) {

                holder.mCheckBox.setVisibility(View.VISIBLE);
                holder.selectedVideo.setVisibility(View.VISIBLE);
            } else {
                holder.mCheckBox.setVisibility(View.GONE);
                holder.selectedVideo.setVisibility(View.GONE);

            }
            // A new listener is set on each bind so it captures this cell's current position. A
            // tap flips the stored flag and updates the overlays of the tapped view directly,
            // without notifyDataSetChanged.
            convertView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    boolean value = booleanArray.get(position);
                    ImageView selectedView = v.findViewById(R.id.rl_selected_image);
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
     * The folder is created before the task starts because doInBackground writes into it straight
     * away; an empty selection only shows a toast.
     */
    public void onLockClicked() {
        if (videoAdapter != null) {
            ArrayList<String> mTempArry = videoAdapter.getCheckedItems();
            if (mTempArry.size() > 0) {
                createImageDir();
                new LockAsync(mTempArry).execute();
            } else {
                Toast.makeText(VidiosSelectionActivity.this, "Select at least one file", Toast.LENGTH_SHORT).show();
            }
        }
    }

    class BackClickListener implements View.OnClickListener {
        public void onClick(View v) {
            onBackPressed();
        }
    }

    /**
     * Runs on the object passed in, the list from getCheckedItems, and ends by finishing the
     * activity.
     */
    public class LockAsync extends AsyncTask<Void, String, Void> {
        ArrayList<String> mTempArry;

        public LockAsync(ArrayList<String> mTempArry) {
            this.mTempArry = mTempArry;

        }

        @Override
        protected void onPreExecute() {
            // runs on the UI thread before doInBackground
            super.onPreExecute();
            try {
                // The dialog goes into the activity field so onProgressUpdate and onPostExecute
                // can reach it; any failure while showing it is ignored.
                loading = new ProgressDialog(VidiosSelectionActivity.this);
                loading.setMessage("Hiding Video... ");
                loading.show();
            } catch (Exception e) {

            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            // runs on a background thread; copies the selected videos into the hidden folder
            int totalFilesToMove = mTempArry.size();
            int filesmoved = 0;
            // One VideoManager serves the whole batch and is closed after the loop.
            VideoManager videoManager = new VideoManager(VidiosSelectionActivity.this);
            for (int i = 0; i < mTempArry.size(); i++) {
                boolean shouldMove = true;
                File fileinDirectory = new File(mTempArry.get(i));
                // Avoids overwriting: if clip.mp4 already exists it tries 1_clip.mp4, then
                // 2_clip.mp4, until a name is free.
                File newFile = new File(hideVideo + fileinDirectory.getName());
                for (int n = 1; newFile.exists(); n++) {
                    newFile = new File(hideVideo + n + "_" + fileinDirectory.getName());
                }
                try {
                    copyFile(fileinDirectory, newFile);
                } catch (Exception e) {
                    Log.e("error-->>", e.toString());
                    // After a failed copy, the database insert, the MediaStore removal and the
                    // progress count are all skipped for that file.
                    shouldMove = false;
                }

                if (shouldMove) {
                    try {
                        // Records the hidden file name together with the original path.
                        videoManager.insertVideo(newFile.getName(), fileinDirectory.getPath());
                        try {
                            deleteFileFromMediaStore(getContentResolver(), fileinDirectory);
                        } catch (Exception e) {
                            Log.e("error-->>", e.toString());
                        }
                        Log.e("exist-->>", fileinDirectory.exists() ? "true" : "false");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Counted even when the insert or the MediaStore removal throws, because both
                    // are caught above.
                    ++filesmoved;


                    // With 5 selected files, the second successful copy sends "2/5".
                    publishProgress(filesmoved + "/" + totalFilesToMove);
                }
            }
            videoManager.closeDB();
            // Asks for a rescan of the whole external storage root. From KitKat on it uses
            // ACTION_MEDIA_SCANNER_SCAN_FILE; earlier versions use ACTION_MEDIA_MOUNTED.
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

        @Override
        protected void onProgressUpdate(String... values) {
            // runs on the UI thread; values[0] is the "moved/total" progress text
            super.onProgressUpdate(values);

            // Puts the "moved/total" text in front of the fixed message.
            loading.setMessage(values[0] + "  Hiding videos... ");
        }

        @Override
        protected void onPostExecute(Void result) {
            // runs on the UI thread after doInBackground
            super.onPostExecute(result);

            try {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
            } catch (Exception e) {

            }
            // RESULT_OK is returned however many files were actually copied.
            setResult(RESULT_OK);
            finish();


        }

    }

    /**
     * mkdirs also creates the .MyData parent if needed; its boolean result is not checked.
     */
    public void createImageDir() {
        File folder = new File(hideVideo);
        if (folder.exists() && folder.isDirectory()) {
            System.out.println("Directory exist");

        } else {
            try {
                folder.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Takes a View so it can serve as a click handler; it only forwards to onLockClicked.
     */
    public void onLockClick(View view) {
        onLockClicked();
    }

    /**
     * Each click alternates between ticking and clearing all items, through the shared select
     * flag.
     */
    public void onSelectAllClick(View view) {
        if (videoAdapter != null) {
            videoAdapter.selectAll();
        }
    }

    /**
     * The banner container is made visible only once an ad loads; load errors are ignored, so the
     * container keeps the visibility it already had.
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
        // The ad view is released before super.onDestroy; it is null if bannerAds never assigned
        // it.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
