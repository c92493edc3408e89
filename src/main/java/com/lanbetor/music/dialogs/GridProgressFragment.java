/*
 * Shows a grid behind a progress indicator until an adapter arrives, with an optional empty state
 * made of an image, a message and a subtext. ensureGrid finds the views in the inflated layout
 * once per view lifetime, and onDestroyView clears them so the next view is bound afresh. An
 * adapter set before the view exists is held and applied when ensureGrid runs; a first adapter
 * given afterwards swaps the progress view for the grid. The gridShown flag records which
 * container is visible, so repeated show or hide calls do nothing.
 */
package com.lanbetor.music.dialogs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.lanbetor.music.R;

public class GridProgressFragment extends SherlockFragment {
	/**
	 * Bound to the looper of the thread that constructs the fragment; used only to post
	 * focusRunnable and to cancel it.
	 */
	private final Handler handler = new Handler();

	private final Runnable focusRunnable = new GridFocusRunnable(this);

	/**
	 * ensureGrid sets this true and then hides the grid while no adapter is set, so the comparison
	 * in setGridShownAnimated really switches to the progress view.
	 */
	private boolean gridShown;

	private View progressContainer;
	private View gridContainer;

	/**
	 * Kept across view recreation so ensureGrid can restore the empty-state texts; the empty view
	 * is active when either one is non-null.
	 */
	private CharSequence emptyMessage;
	private CharSequence emptySubMessage;
	private TextView emptyText;
	private TextView emptySubtext;
	private ImageView emptyImage;
	private ListAdapter adapter;

	/**
	 * Package-visible so GridFocusRunnable can reach it; it is null before ensureGrid runs and
	 * after onDestroyView.
	 */
	GridView gridView;
	private View emptyView;

	public GridProgressFragment() {
		super();
	}

	/**
	 * Returns at once when the grid is already cached, and throws if called before onCreateView
	 * has produced a view.
	 */
	private void ensureGrid() {
		if(gridView != null) {
			return;
		}

		View root = getView();
		if(root == null) {
			throw new IllegalStateException("Content view not yet created");
		}

		// A bare GridView root skips the empty and progress lookups, so emptyView and
		// progressContainer stay null and setEmptyView and setGridShownAnimated throw.
		if(root instanceof GridView) {
			gridView = (GridView)root;
		} else {
			// this needs a GridView with an empty view, non null
			emptyView = root.findViewById(android.R.id.empty);
			if(emptyView == null) {
				throw new RuntimeException("Your content must have an empty view whose id attribute is 'android.R.id.empty'");
			}
			// These three are looked up inside the empty view, so the layout must nest them there.
			emptyImage = (ImageView)emptyView.findViewById(R.id.empty_image);
			emptyText = (TextView)emptyView.findViewById(R.id.empty_text);
			emptySubtext = (TextView)emptyView.findViewById(R.id.empty_subtext);

			// Either may be null; a null progressContainer marks a custom layout and rules out the
			// progress switch.
			progressContainer = root.findViewById(R.id.progress_container);
			gridContainer = root.findViewById(R.id.grid_container);

			View rawGridView = root.findViewById(R.id.grid);
			if(!(rawGridView instanceof GridView)) { 
				throw new RuntimeException("Content has view with id attribute 'R.id.grid' that is not a GridView class");
			}
			gridView = (GridView)rawGridView;

			if(gridView == null) {
				throw new RuntimeException("Your content must have a GridView whose id attribute is 'R.id.grid'");
			}
			// Restores the texts stored by an earlier setEmptyView; only the texts are set here,
			// not the colours or the image.
			if(emptyMessage != null || emptySubMessage != null) {
				emptyText.setText(emptyMessage);
				emptySubtext.setText(emptySubMessage);
				emptyView.setVisibility(View.VISIBLE);
				gridView.setEmptyView(emptyView);
			} else {
				emptyText.setText(null);
				emptySubtext.setText(null);
				emptyView.setVisibility(View.GONE);
				gridView.setEmptyView(null);
			}
		}

		// Set true first so the hide call below, which compares against this flag, swaps to the
		// progress view.
		gridShown = true;
		// A held adapter is cleared and handed back through setAdapter so it reaches the grid;
		// gridShown is already true, so it is attached without any show transition.
		if (adapter != null) {
			ListAdapter adapter = this.adapter;
			this.adapter = null;
			setAdapter(adapter);
		} else if(progressContainer != null) {
			// we're still waiting
			setGridShownAnimated(false, false);
		}
		// Runs on a later turn of the message queue, after this setup returns; onDestroyView
		// cancels it if the view is destroyed first.
		handler.post(focusRunnable);
	}

	/**
	 * Swaps between the progress container and the grid container. fromUser selects a fade;
	 * otherwise running animations are cleared and the swap is instant. Does nothing when the
	 * state already matches.
	 */
	private void setGridShownAnimated(boolean shouldShow, boolean fromUser) {
		ensureGrid();
		if(progressContainer == null) {
			throw new IllegalStateException("Can't be used with a custom content view");
		}
		if(gridShown != shouldShow) {
			gridShown = shouldShow;
			if(shouldShow) {
				if(fromUser) {
					progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
					gridContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
				} else {
					progressContainer.clearAnimation();
					gridContainer.clearAnimation();
				}
				progressContainer.setVisibility(View.GONE);
				gridContainer.setVisibility(View.VISIBLE);
			} else {
				if(fromUser) {
					progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
					gridContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
				} else {
					progressContainer.clearAnimation();
					gridContainer.clearAnimation();
				}
				progressContainer.setVisibility(View.VISIBLE);
				gridContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Stores both messages, then shows the empty view with the image and colours when either is
	 * non-null, or hides it and detaches it from the grid when both are null. For example, a null
	 * message with a subtext still shows the view, with a blank main line.
	 */
	public final void setEmptyView(Drawable fallbackImage, CharSequence message, int messageColor, CharSequence subtextMessage, int subtextColor) {
		ensureGrid();
		if(emptyView == null) {
			throw new IllegalStateException("Can't be used without an empty view");
		}
		emptyMessage = message;
		emptySubMessage = subtextMessage;

		if(emptyMessage != null || emptySubMessage != null) {
			emptyImage.setImageDrawable(fallbackImage);
			emptyText.setText(emptyMessage);
			emptyText.setTextColor(messageColor);
			emptySubtext.setText(emptySubMessage);
			emptySubtext.setTextColor(subtextColor);
			emptyView.setVisibility(View.VISIBLE);
			gridView.setEmptyView(emptyView);
		} else {
			emptyText.setText(null);
			emptySubtext.setText(null);
			emptyView.setVisibility(View.GONE);
			gridView.setEmptyView(null);
		}
	}

	/**
	 * May be called before the view exists; the adapter is then only stored, and ensureGrid
	 * applies it later.
	 */
	public final void setAdapter(ListAdapter adapter) {
		// Read before overwriting, so only a first adapter triggers the reveal; replacing one
		// adapter with another leaves visibility alone.
		boolean hadAdapter = this.adapter != null;

		this.adapter = adapter;
		if(gridView != null) {
			gridView.setAdapter(adapter);
			// The fade is used only when the view has a window token, meaning it is attached to a
			// window; otherwise the swap is instant.
			if(!gridShown && !hadAdapter) {
				// if there wasn't an adapter, then we've eventually been show()n
				setGridShownAnimated(true, getView().getWindowToken() != null);
			}
		}
	}

	/**
	 * Always asks for the fade animation; throws for a layout without a progress container.
	 */
	public final void setGridShown(boolean shown) {
		setGridShownAnimated(shown, true);
	}

	/**
	 * Throws IllegalStateException if called before the fragment's view is created.
	 */
	public final GridView getGridView() {
		ensureGrid();
		return gridView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_progress_grid, container, false);
	}

	@Override
	public void onDestroyView() {
		// Cancels a pending focus post, which would otherwise dereference the gridView cleared
		// below.
		handler.removeCallbacks(focusRunnable);
		// Clearing these makes ensureGrid bind the next view; the adapter and the empty messages
		// are kept for it.
		gridView = null;
		gridShown = false;
		gridContainer = null;
		progressContainer = null;
		emptyView = null;
		emptySubtext = null;
		emptyText = null;
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binds the views as soon as the layout exists, so later calls find them cached.
		ensureGrid();
	}
}
