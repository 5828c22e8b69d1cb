/*
 * Shows a list of vault file paths, passed in the launching intent, as full-screen pages in a
 * ViewPager. Image extensions load into a zoomable view; anything else shows a preview that opens
 * an external video viewer. The bottom bar either deletes the current file or moves it back out of
 * the vault. Both update the matching database and the shared objects list, then rebuild the
 * adapter. The extension field and the touch flag are shared by the adapter and the listeners, and
 * Stop relies on Slide having created the timer.
 */
package com.callero.vaultcalculatorhidephoto.photolock;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.provider.MediaStore.Video;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.RotateUpTransformer;
import com.bumptech.glide.Glide;
import com.callero.vaultcalculatorhidephoto.photolock.databasemanager.ImageManager;
import com.callero.vaultcalculatorhidephoto.photolock.databasemanager.VideoManager;
import com.callero.vaultcalculatorhidephoto.photolock.utils.TouchImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FullScreenViewActivity extends Activity {
	private String TAG = FullScreenViewActivity.class.getSimpleName();
	ViewPager viewPager;
	ImagePagerAdapter pagerAdapter;
	public boolean touch = false;
	/**
	 * Static, so the page count and the slideshow position outlive this activity instance and are
	 * shared by all of them. They are only read and advanced by Slide and SlideRunnable.
	 */
	private static int NUM_PAGES = 0;
	private static int currentPage = 0;
	Timer swipeTimer;
	/**
	 * Overwritten by each page as it is built and by each dialog action. It holds only the most
	 * recently parsed extension and does not belong to any particular page.
	 */
	String extension = "";
	private LinearLayout llBottomOptions, llTopBack;
	ImageView backButton, removeImagebutton, unlockImagebutton;
	/**
	 * Paths of the files being shown. The adapter holds this same list, so a removal here shrinks
	 * the pager's data too.
	 */
	ArrayList<String> objects;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view_pager);

		viewPager = findViewById(R.id.pager);
		viewPager.setPageTransformer(true, new RotateUpTransformer());
		unlockImagebutton = findViewById(R.id.unlockImagebutton);
		removeImagebutton = findViewById(R.id.removeImagebutton);
		llBottomOptions = findViewById(R.id.ll_bottom_options);
		llTopBack = findViewById(R.id.ll_top_back);

		// The extras are read without a null check, so the launching intent must carry a
		// "MediaObjects" ArrayList<String>.
		objects = (ArrayList<String>) getIntent().getExtras().getSerializable(
				"MediaObjects");
		try {
			pagerAdapter = new ImagePagerAdapter(this, objects);

			viewPager.setAdapter(pagerAdapter);
			if (getIntent().hasExtra("Position"))
				viewPager.setCurrentItem(getIntent().getExtras().getInt(
						"Position"));
			// Keeps one page on each side of the visible page alive, so neighbours are already
			// inflated and loaded by Glide.
			viewPager.setOffscreenPageLimit(1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		backButton = findViewById(R.id.backButton);
		backButton.setOnClickListener(new BackClickListener());

		removeImagebutton.setOnClickListener(new RemoveClickListener());
		unlockImagebutton.setOnClickListener(new UnlockClickListener());
	}

	class BackClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	}

	/**
	 * Creates dirpath together with any missing parents. Nothing is done when it already exists as
	 * a directory. If mkdirs fails, for example because a plain file has that name, only a message
	 * is printed and the caller carries on.
	 */
	public void createdir(String dirpath) {
		final File folder = new File(dirpath);
		if (!folder.exists() || !folder.isDirectory()) {
			boolean success;
			try {
				success = folder.mkdirs();
				if (success) {
					System.out.println("Directory created");
				} else {
					System.out.println("Directory is not created");
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {

		case android.R.id.home:

			// Finishes the activity, then runs the back handling as well, and reports the item as
			// handled by returning true.
			finish();
			onBackPressed();
			break;

		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}

	/**
	 * Builds each page on demand from a path in data. The returned page view doubles as the
	 * pager's key object, which is why isViewFromObject compares by identity and destroyItem
	 * removes that same view.
	 */
	public class ImagePagerAdapter extends PagerAdapter {

		ArrayList<String> data = null;
		Context mContext = null;

		public ImagePagerAdapter(Context c, ArrayList<String> objects) {
			mContext = c;
			data = objects;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			View convertView = inflater.inflate(R.layout.imagefull, null);
			TouchImageView fullScreenImageView = convertView
					.findViewById(R.id.fullScreenImageView);
			ImageView videoIndicator = convertView
					.findViewById(R.id.videoIndicator);
			ImageView videoImageView = convertView
					.findViewById(R.id.videoImageView);
			fullScreenImageView.setOnDoubleTapListener(new TapListener());
			final String imageUrl = data.get(position);
			// Takes the text after the last dot: "/vault/a.JPG" gives "JPG", which matches
			// case-insensitively. A path with no dot gives lastIndexOf -1, so substring(0) returns
			// the whole path, and that page is treated as a video.
			extension = imageUrl.substring(imageUrl.lastIndexOf('.') + 1);
			if (extension.equalsIgnoreCase("jpg")
					|| extension.equalsIgnoreCase("png")
					|| extension.equalsIgnoreCase("bmp")
					|| extension.equalsIgnoreCase("gif")
					|| extension.equalsIgnoreCase("webp")
					|| extension.equalsIgnoreCase("jpeg")) {
				Glide.with(mContext)
						.load("file://" + imageUrl)
						.placeholder(R.drawable.background_drawable)
						.fitCenter().into(fullScreenImageView);

				fullScreenImageView.setVisibility(View.VISIBLE);
				videoIndicator.setVisibility(View.GONE);
				videoImageView.setVisibility(View.GONE);
			} else {
				Glide.with(mContext).load("file://" + imageUrl)
						.placeholder(R.drawable.background_drawable)
						.fitCenter().into(videoImageView);

				fullScreenImageView.setVisibility(View.GONE);

				videoImageView.setVisibility(View.VISIBLE);
				videoIndicator.setVisibility(View.VISIBLE);

			}

			// Attached on every page, but it only fires where the video preview is visible. The
			// file is shared through the app's FileProvider authority (package name +
			// ".fileprovider"), and read permission is granted so the external viewer can open the
			// file.
			videoImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Uri video = FileProvider.getUriForFile(mContext,
							getPackageName() + ".fileprovider", new File(imageUrl));
					Intent intent = new Intent(Intent.ACTION_VIEW, video);

					intent.setDataAndType(video, "video/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivity(intent);
				}
			});

			container.addView(convertView);
			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		// Single tap toggles the top and bottom option bars
		class TapListener implements GestureDetector.OnDoubleTapListener {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (touch) {
					llTopBack.startAnimation(AnimationUtils.loadAnimation(
							mContext, R.anim.slide_top_down));
					llBottomOptions.startAnimation(AnimationUtils
							.loadAnimation(mContext, R.anim.bottom_up));
					llBottomOptions.setVisibility(View.VISIBLE);
					llTopBack.setVisibility(View.VISIBLE);

					touch = false;
				} else {
					llTopBack.startAnimation(AnimationUtils.loadAnimation(
							mContext, R.anim.slide_top_up));
					llBottomOptions.startAnimation(AnimationUtils
									.loadAnimation(mContext, R.anim.bottom_down));
					llBottomOptions.setVisibility(View.GONE);
					llTopBack.setVisibility(View.GONE);
					touch = true;
				}
				return false;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onDoubleTapEvent(MotionEvent e) {

				return false;
			}
		}
	}

	/**
	 * Reads the page count at call time and posts SlideRunnable to the main thread every 3000 ms,
	 * after an initial 3000 ms delay. The Timer runs on its own thread, so the Handler is what
	 * lets setCurrentItem touch the view safely.
	 */
	public void Slide() {
		NUM_PAGES = objects.size();
		Log.e(TAG, "CURRENT PAGE====>" + objects.size());
		final Handler handler = new Handler();
		final Runnable update = new SlideRunnable();

		swipeTimer = new Timer();
		swipeTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(update);
			}
		}, 3000, 3000);
	}

	/**
	 * Only works after Slide, because swipeTimer is assigned there. A cancelled Timer cannot be
	 * scheduled again, so Slide builds a new one each time.
	 */
	public void Stop() {
		swipeTimer.cancel();
	}

	class UnlockClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			final Dialog dialog = new Dialog(FullScreenViewActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.alert_layout);

			TextView ok = dialog.findViewById(R.id.ok);
			TextView cancel = dialog.findViewById(R.id.cancel);
			TextView message = dialog.findViewById(R.id.message);
			message.setText("Are you sure you want to move your photos out side of the Photo Vault?");
			ok.setText("Okay");
			// Moves the current file back to its original folder
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Reads the position again at confirm time, so the action applies to the page
					// shown when Okay is tapped.
					final String imageUrl = objects.get(viewPager
							.getCurrentItem());
					final ProgressDialog loading = new ProgressDialog(
							FullScreenViewActivity.this);
					loading.setMessage("Unhiding photos or Videos ... ");
					loading.show();
					File fileInVault = new File(imageUrl);
					String parentdir = "";
					ImageManager db = null;
					VideoManager videodb = null;

					String Orgpath = "";

					extension = fileInVault.getName().substring(
							fileInVault.getName().lastIndexOf('.') + 1);

					if (extension.equalsIgnoreCase("jpg")
							|| extension.equalsIgnoreCase("png")
							|| extension.equalsIgnoreCase("bmp")
							|| extension.equalsIgnoreCase("gif")
							|| extension.equalsIgnoreCase("webp")
							|| extension.equalsIgnoreCase("jpeg")) {
						db = new ImageManager(FullScreenViewActivity.this);
						// The database is looked up by file name alone and returns the path the
						// file had before it was hidden.
						Orgpath = db.originalPath(fileInVault.getName());
					} else {
						videodb = new VideoManager(FullScreenViewActivity.this);
						Orgpath = videodb.originalPath(fileInVault.getName());
					}

					// With no recorded path, the file goes to the external storage root. Otherwise
					// it goes to the original folder. For example,
					// "/storage/emulated/0/DCIM/a.jpg" gives the parent
					// "/storage/emulated/0/DCIM", and the file keeps its vault name.
					if (TextUtils.isEmpty(Orgpath)) {
						parentdir = Environment.getExternalStorageDirectory()
								.getPath();
					} else {
						File f = new File(Orgpath);
						parentdir = f.getParent();
					}

					createdir(parentdir);

					File newFile = new File(parentdir + "/"
							+ fileInVault.getName());
					// A move within the filesystem. The MediaStore entry, the database row and the
					// list are only changed when renameTo reports success; otherwise all three
					// stay as they were.
					if (fileInVault.renameTo(newFile)) {
						if (extension.equalsIgnoreCase("jpg")
								|| extension.equalsIgnoreCase("png")
								|| extension.equalsIgnoreCase("bmp")
								|| extension.equalsIgnoreCase("gif")
								|| extension.equalsIgnoreCase("webp")
								|| extension.equalsIgnoreCase("jpeg")) {
							ContentValues image = new ContentValues();

							image.put(ImageColumns.DATA, newFile.getPath());

							image.put(ImageColumns.DATE_TAKEN,
									newFile.lastModified());

							// Registers the restored file in the media store so gallery apps can
							// list it again.
							getContentResolver().insert(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									image);

							try {
								getContentResolver().notifyChange(
										Uri.parse("file://" + newFile.getPath()),
										null);
							} catch (Exception e) {
								Log.e("Error", e.toString() + "");
							}
							db.deletePath(fileInVault.getName());
							db.closeDB();

						} else {
							ContentValues video = new ContentValues();
							video.put(MediaColumns.DATA, newFile.getPath());
							video.put(Video.Media.DATE_TAKEN,
									newFile.lastModified());

							getContentResolver().insert(
									MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
									video);
							getContentResolver().notifyChange(
									Uri.parse("file://" + newFile.getPath()),
									null);
							videodb.deletePath(fileInVault.getName());
							videodb.closeDB();
						}

						// Removes the entry at the current index from the list shared with the
						// adapter.
						objects.remove(viewPager.getCurrentItem());

						if (objects.size() == 0) {
							setResult(RESULT_OK);
							// finish only schedules the close. The adapter rebuild below still
							// runs, this time on the empty list.
							finish();
						}

						int current = viewPager.getCurrentItem();
						// A fresh adapter is built so every page is re-instantiated from the
						// shortened list. setCurrentItem clamps to the last page: with 3 items at
						// index 2, removing one leaves 2 items, and index 2 lands on 1.
						pagerAdapter = new ImagePagerAdapter(FullScreenViewActivity.this, objects);
						viewPager.setAdapter(pagerAdapter);
						viewPager.setCurrentItem(current);
					}

					// Reached whether or not the move succeeded, so the caller sees RESULT_OK
					// either way.
					setResult(RESULT_OK);
					if (loading.isShowing()) {
						loading.dismiss();
					}
				}
			});

			// if button is clicked, close the custom dialog
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			// Once this is set, only the two buttons close the dialog; taps outside it do nothing.
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	class SlideRunnable implements Runnable {
		@Override
		public void run() {
			// Wraps after the last page. With NUM_PAGES 3 the sequence is 0, 1, 2, then 0 again;
			// the post-increment stores the next index for the following tick.
			if (currentPage == NUM_PAGES) {
				currentPage = 0;
			}
			viewPager.setCurrentItem(currentPage++, true);
		}
	}

	class RemoveClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			final Dialog dialog = new Dialog(FullScreenViewActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.alert_layout);

			TextView ok = dialog.findViewById(R.id.ok);
			TextView cancel = dialog.findViewById(R.id.cancel);

			// Deletes the current file from the vault
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					File fileInVault = new File(objects.get(viewPager
							.getCurrentItem()));

					extension = fileInVault.getName().substring(
							fileInVault.getName().lastIndexOf('.') + 1);

					if (extension.equalsIgnoreCase("jpg")
							|| extension.equalsIgnoreCase("png")
							|| extension.equalsIgnoreCase("bmp")
							|| extension.equalsIgnoreCase("gif")
							|| extension.equalsIgnoreCase("webp")
							|| extension.equalsIgnoreCase("jpeg")) {
						ImageManager db = new ImageManager(
								FullScreenViewActivity.this);
						// The database row is dropped before the file itself is deleted. The
						// return value of delete is not checked, so the list entry is removed
						// either way.
						db.deletePath(fileInVault.getName());
						db.closeDB();
					} else {
						VideoManager videodb = new VideoManager(
								FullScreenViewActivity.this);
						videodb.deletePath(fileInVault.getName());
						videodb.closeDB();
					}

					fileInVault.delete();

					objects.remove(viewPager.getCurrentItem());

					if (objects.size() == 0) {
						setResult(RESULT_OK);
						finish();
					}

					int current = viewPager.getCurrentItem();
					pagerAdapter = new ImagePagerAdapter(
							FullScreenViewActivity.this, objects);
					viewPager.setAdapter(pagerAdapter);
					viewPager.setCurrentItem(current);
				}
			});

			// Runs as soon as the dialog opens, before any choice is made, so cancelling still
			// leaves RESULT_OK.
			setResult(RESULT_OK);

			// if button is clicked, close the custom dialog
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
		}
	}
}
