/*
 * Binds a list of GalleryImage entries to the thumbnail cells of a RecyclerView, one cell per
 * entry, each inflated from the gallery_thumbnail layout and filled from the entry's path. The
 * list is held by reference, so the cells show whatever the list holds when they are bound.
 * RecyclerItemClickListener is registered on the RecyclerView on its own. It turns raw touches
 * into tap and long-press callbacks on OnItemClickListener, giving the adapter position of the
 * cell that was touched.
 */
package com.weldanor.screenshotpro.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.a.a.c_2;
import com.weldanor.screenshotpro.R;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter {

	private Context context;
	private List<GalleryImage> images;

	public ImageAdapter(Context context, List<GalleryImage> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getItemCount() {
		return images.size();
	}

	/**
	 * Inflates against parent without attaching, because the RecyclerView adds the view itself;
	 * passing parent still gives the view the right layout params. onCreateViewHolder delegates
	 * here.
	 */
	public ImageViewHolder createViewHolder(ViewGroup parent, final int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_thumbnail, parent, false);
		return new ImageViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because onCreateViewHolder only ever creates ImageViewHolder instances.
		bindViewHolder((ImageViewHolder) holder, position);
	}

	public void bindViewHolder(ImageViewHolder holder, int position) {
		GalleryImage image = images.get(position);

		c_2.b(context).a(image.getPath())
				.a(0.5f)
				.a(holder.thumbnail);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createViewHolder(parent, viewType);
	}

	public class ImageViewHolder extends RecyclerView.ViewHolder {
		public ImageView thumbnail;

		public ImageViewHolder(final View view) {
			super(view);
			thumbnail = view.findViewById(R.id.thumbnail);
		}
	}

	/**
	 * Watches touches without consuming them. Every intercepted event is fed to gestureDetector,
	 * and onInterceptTouchEvent always returns false, so the RecyclerView still scrolls and
	 * handles touches normally.
	 */
	public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
		private GestureDetector gestureDetector;
		private OnItemClickListener listener;

		public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
			this.listener = listener;
			this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					// Returns true only on the up event of a single tap, so onInterceptTouchEvent
					// fires onItemClick once per tap and not on the down or move events.
					return true;
				}

				@Override
				public void onLongPress(MotionEvent e) {
					// Long presses arrive through the detector callback rather than through
					// onInterceptTouchEvent, so the cell is located again from the press
					// coordinates.
					View view = recyclerView.findChildViewUnder(e.getX(), e.getY());

					if (view != null && listener != null) {
						listener.onItemLongClick(view, recyclerView.getChildAdapterPosition(view));
					}
				}
			});
		}

		@Override
		public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
			View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

			if (childView != null && listener != null && gestureDetector.onTouchEvent(motionEvent)) {
				// getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) if the cell's
				// item is being removed, so listeners may receive -1.
				listener.onItemClick(childView, recyclerView.getChildAdapterPosition(childView));
			}

			return false;
		}

		@Override
		public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
		}

		@Override
		public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		}
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);

		void onItemLongClick(View view, int position);
	}
}
