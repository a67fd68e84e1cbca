/*
 * Shows a full-screen dialog that pages through a list of GalleryImage entries. For the current
 * page it shows a count label, the title and the date, plus buttons to open with another app,
 * share, delete or edit. onCreateView reads the "images" and "position" arguments, attaches
 * ImagePagerAdapter and pageChangeListener, then jumps to the start page. Each page change runs
 * showImage, which sets currentImage and rebinds all four button listeners, so every action
 * applies to the image on screen when the button is tapped.
 */
package com.weldanor.screenshotpro.gallery;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.c_2;
import com.weldanor.screenshotpro.EditingActivity;
import com.weldanor.screenshotpro.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ImageSliderFragment extends DialogFragment {
	private String logTag = ImageSliderFragment.class.getSimpleName();
	private ViewPager viewPager;
	private ImagePagerAdapter pagerAdapter;
	private TextView countLabel;
	private TextView titleView;
	private TextView dateView;
	private ImageView openWithButton;
	private ImageView shareButton;
	private ImageView deleteButton;
	private ImageView editButton;

	private ArrayList<GalleryImage> images;

	/**
	 * Start index, read from the "position" argument in onCreateView.
	 */
	private int position = 0;
	/**
	 * Set only by showImage. The button handlers and the delete dialog read this field when
	 * clicked, so they always act on the latest page shown.
	 */
	private GalleryImage currentImage;

	/**
	 * Returns an instance with no arguments. The caller must set a Bundle holding "images" and
	 * "position" before the fragment is shown, because onCreateView reads both from
	 * getArguments().
	 */
	public static ImageSliderFragment newInstance() {
		return new ImageSliderFragment();
	}

	/**
	 * Builds a new confirmation dialog on each delete tap. The positive button deletes the file at
	 * currentImage's path and then removes its media store entry; each outcome shows its own
	 * toast.
	 */
	private AlertDialog createDeleteDialog() {
		return new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
				.setMessage(getString(R.string.dialog_confirm_delete))
				.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File file = new File(currentImage.getPath());

						if (file.exists()) {
							boolean deleted = file.delete();

							if (deleted) {
								System.out.println("file Deleted :" + currentImage.getPath());
								Toast.makeText(getActivity(), getString(R.string.toast_image_del), Toast.LENGTH_LONG).show();
								removeFromMediaStore(getActivity().getContentResolver(), file);
							} else {
								System.out.println("file not Deleted :" + currentImage.getPath());
								Toast.makeText(getActivity(), getString(R.string.toast_error), Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(getActivity(), getString(R.string.toast_image_error), Toast.LENGTH_LONG).show();
							removeFromMediaStore(getActivity().getContentResolver(), file);
						}

						dialog.dismiss();
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
	}

	// Removes the file's entry from the media store, trying the absolute path if the canonical one matched nothing
	public static void removeFromMediaStore(final ContentResolver contentResolver, final File file) {
		String canonicalPath;
		try {
			canonicalPath = file.getCanonicalPath();
		} catch (IOException e) {
			canonicalPath = file.getAbsolutePath();
		}
		final Uri uri = MediaStore.Files.getContentUri("external");
		final int result = contentResolver.delete(uri,
				MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
		// canonicalPath resolves symbolic links, so it can differ from the path the media store
		// recorded. A zero row count triggers a second try with the absolute path.
		if (result == 0) {
			final String absolutePath = file.getAbsolutePath();
			// When both forms are equal, a repeat of the same query would match nothing, so it is
			// skipped.
			if (!absolutePath.equals(canonicalPath)) {
				contentResolver.delete(uri,
						MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
			}
		}
	}

	/**
	 * Jumps with smoothScroll false, then calls showImage directly so the labels and buttons are
	 * filled even if no page-selected callback arrives for this jump.
	 */
	private void selectPage(int pageIndex) {
		viewPager.setCurrentItem(pageIndex, false);
		showImage(position);
	}

	private void showImage(final int position) {
		// Converts the zero-based index for display; for example, position 0 of 5 images gives "1
		// of 5".
		countLabel.setText((position + 1) + " of " + images.size());
		currentImage = images.get(position);
		titleView.setText(currentImage.getTitle());
		dateView.setText(currentImage.getDate().toString());

		// The listeners are replaced on every page change, and each reads currentImage at click
		// time rather than capturing a value.
		openWithButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + currentImage.getPath()), "image/*");
				startActivity(intent);
			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + currentImage.getPath()));
				intent.setType("image/*");
				// createChooser lets the user pick the target app each time instead of using a
				// default.
				startActivity(Intent.createChooser(intent, getResources().getString(R.string.text_share_image)));
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog = createDeleteDialog();
				dialog.show();
			}
		});

		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// EditingActivity receives the file path under the "imagePath" extra.
				Intent i = new Intent(getActivity(), EditingActivity.class);
				i.putExtra("imagePath", currentImage.getPath());
				startActivity(i);
			}
		});

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_image_slider, container, false);
		viewPager = view.findViewById(R.id.viewpager);
		countLabel = view.findViewById(R.id.lbl_count);
		titleView = view.findViewById(R.id.title);
		dateView = view.findViewById(R.id.date);
		openWithButton = view.findViewById(R.id.imageOpenWith);
		shareButton = view.findViewById(R.id.imageShare);
		deleteButton = view.findViewById(R.id.imageDelete);
		editButton = view.findViewById(R.id.imageEdit);

		// Unchecked cast; the "images" argument must be an ArrayList of GalleryImage, or this
		// throws ClassCastException.
		images = (ArrayList<GalleryImage>) getArguments().getSerializable("images");
		position = getArguments().getInt("position");

		Log.e(logTag, "position: " + position);
		Log.e(logTag, "images size: " + images.size());

		pagerAdapter = new ImagePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// The listener is added before selectPage, so later swipes keep the labels in step with
		// the pager.
		viewPager.addOnPageChangeListener(pageChangeListener);
		selectPage(position);

		return view;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// setStyle has to run before the dialog is created; called here, the fullscreen theme
		// applies to the dialog that shows this view.
		setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	/**
	 * Only onPageSelected does anything; it refreshes the labels and button targets for the newly
	 * selected index.
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			showImage(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};


	/**
	 * Reads the enclosing fragment's images list directly, so getCount and the pages follow that
	 * list.
	 */
	public class ImagePagerAdapter extends PagerAdapter {

		private LayoutInflater inflater;

		public ImagePagerAdapter() {
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView;
			// Gets the inflater from the fragment's context on each call; the context is non-null
			// only while the fragment is attached.
			inflater = (LayoutInflater) ImageSliderFragment.this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final View viewLayout = inflater.inflate(R.layout.image_fullscreen_preview, container, false);
			imageView = viewLayout.findViewById(R.id.image_preview);
			GalleryImage image = images.get(position);
			c_2.a(ImageSliderFragment.this.getContext()).a(image.getPath())
					.a(0.5f)
					.a(imageView);

			// The inflated layout itself is the page key. destroyItem removes it, and
			// isViewFromObject matches it by identity.
			container.addView(viewLayout);

			return viewLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same layout that instantiateItem added, which the pager passes back as
			// object.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
