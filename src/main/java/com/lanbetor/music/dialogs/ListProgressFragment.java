/*
 * Shows a list behind a progress indicator until an adapter arrives, with an optional empty state
 * made of an image, a message and a subtext. ensureList finds the views in the inflated layout
 * once per view lifetime, and onDestroyView clears them so the next view is bound afresh. An
 * adapter set before the view exists is held and applied when ensureList runs; a first adapter
 * given afterwards swaps the progress view for the list. The listShown flag records which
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
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.lanbetor.music.R;

public class ListProgressFragment extends SherlockFragment {
	/**
	 * Bound to the looper of the thread that constructs the fragment; used only to post
	 * focusRunnable and to cancel it.
	 */
	private final Handler handler = new Handler();

	private final Runnable focusRunnable = new ListFocusRunnable(this);

	/**
	 * ensureList sets this true and then hides the list while no adapter is set, so the comparison
	 * in setListShownAnimated really switches to the progress view.
	 */
	private boolean listShown;

	private View progressContainer;
	private View listContainer;

	/**
	 * Kept across view recreation so ensureList can restore the empty-state texts; the empty view
	 * is active when either one is non-null.
	 */
	private CharSequence emptyMessage;
	private CharSequence emptySubMessage;
	private TextView emptyText;
	private TextView emptySubtext;
	private ImageView emptyImage;
	private ListAdapter adapter;

	/**
	 * Package-visible so ListFocusRunnable can reach it; it is null before ensureList runs and
	 * after onDestroyView.
	 */
	ListView listView;
	private View emptyView;

	public ListProgressFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_progress_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Binds the views as soon as the layout exists, so later calls find them cached.
		ensureList();	
	}

	@Override
	public void onDestroyView() {
		// Cancels a pending focus post, which would otherwise dereference the listView cleared
		// below.
		handler.removeCallbacks(focusRunnable);
		// Clearing these makes ensureList bind the next view; the adapter and the empty messages
		// are kept for it.
		listView = null;
		listShown = false;
		listContainer = null;
		progressContainer = null;
		emptyView = null;
		emptySubtext = null;
		emptyText = null;
		super.onDestroyView();
	}

	/**
	 * Returns at once when the list is already cached, and throws if called before onCreateView
	 * has produced a view.
	 */
	private void ensureList() {
		if(listView != null) {
			return;
		}

		View root = getView();
		if(root == null) {
			throw new IllegalStateException("Content view not yet created");
		}

		// A bare ListView root skips the empty and progress lookups, so emptyView and
		// progressContainer stay null and setEmptyView and setListShownAnimated throw.
		if(root instanceof ListView) {
			listView = (ListView)root;
		} else {
			// this needs a ListView with an empty view, non null
			emptyView = root.findViewById(android.R.id.empty);
			if(emptyView == null) {
				throw new RuntimeException("Your content must have an empty view whose id attribute is 'android.R.id.empty'");
			}

			// These three are looked up inside the empty view, so the layout must nest them there.
			emptyImage = (ImageView)emptyView.findViewById(R.id.empty_image);
			emptyText = (TextView)emptyView.findViewById(R.id.empty_text);
			emptySubtext = (TextView)emptyView.findViewById(R.id.empty_subtext);

			// Either container may be null; a null progressContainer marks a custom layout and
			// rules out the progress switch.
			progressContainer = root.findViewById(R.id.progress_container);
			listContainer = root.findViewById(R.id.list_container);
			View rawListView = root.findViewById(android.R.id.list);
			if(!(rawListView instanceof ListView)) { 
				throw new RuntimeException("Content has view with id attribute 'android.R.id.list' that is not a ListView class");
			}
			listView = (ListView)rawListView;

			if(listView == null) {
				throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
			}
			// Restores the texts stored by an earlier setEmptyView; only the texts are set here,
			// not the colours or the image.
			if(emptyMessage != null || emptySubMessage != null) {
				emptyText.setText(emptyMessage);
				emptySubtext.setText(emptySubMessage);
				emptyView.setVisibility(View.VISIBLE);
				listView.setEmptyView(emptyView);
			} else {
				emptyText.setText(null);
				emptySubtext.setText(null);
				emptyView.setVisibility(View.GONE);
				listView.setEmptyView(null);
			}
		}

		// Set true first so the hide call below, which compares against this flag, swaps to the
		// progress view.
		listShown = true;
		// A held adapter is cleared and handed back through setAdapter so it reaches the list;
		// listShown is already true, so it is attached without any show transition.
		if (adapter != null) {
			ListAdapter adapter = this.adapter;
			this.adapter = null;
			setAdapter(adapter);
		} else if(progressContainer != null) {
			// we're still waiting
			setListShownAnimated(false, false);
		}
		// Runs on a later turn of the message queue, after this setup returns; onDestroyView
		// cancels it if the view is destroyed first.
		handler.post(focusRunnable);
	}	

	/**
	 * Swaps between the progress container and the list container. fromUser selects a fade;
	 * otherwise running animations are cleared and the swap is instant. Does nothing when the
	 * state already matches.
	 */
	private void setListShownAnimated(boolean shouldShow, boolean fromUser) {
		ensureList();
		if(progressContainer == null) {
			throw new IllegalStateException("Can't be used with a custom content view");
		}
		if(listShown != shouldShow) {
			listShown = shouldShow;
			if(shouldShow) {
				if(fromUser) {
					progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
					listContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
				} else {
					progressContainer.clearAnimation();
					listContainer.clearAnimation();
				}
				progressContainer.setVisibility(View.GONE);
				listContainer.setVisibility(View.VISIBLE);
			} else {
				if(fromUser) {
					progressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
					listContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
				} else {
					progressContainer.clearAnimation();
					listContainer.clearAnimation();
				}
				progressContainer.setVisibility(View.VISIBLE);
				listContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Stores both messages, then shows the empty view with the image and colours when either is
	 * non-null, or hides it and detaches it from the list when both are null. For example, a null
	 * message with a subtext still shows the view, with a blank main line.
	 */
	public final void setEmptyView(Drawable fallbackImage, CharSequence message, int messageColor, CharSequence subtextMessage, int subtextColor) {
		ensureList();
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
			listView.setEmptyView(emptyView);
		} else {
			emptyText.setText(null);
			emptySubtext.setText(null);
			emptyView.setVisibility(View.GONE);
			listView.setEmptyView(null);
		}
	}

	/**
	 * May be called before the view exists; the adapter is then only stored, and ensureList
	 * applies it later.
	 */
	public final void setAdapter(ListAdapter adapter) {
		// Read before overwriting, so only a first adapter triggers the reveal; replacing one
		// adapter with another leaves visibility alone.
		boolean hadAdapter = this.adapter != null;

		this.adapter = adapter;
		if(listView != null) {
			listView.setAdapter(adapter);
			// The fade is used only when the view has a window token, meaning it is attached to a
			// window; otherwise the swap is instant.
			if(!listShown && !hadAdapter) {
				// if there wasn't an adapter, then we've eventually been show()n
				setListShownAnimated(true, getView().getWindowToken() != null);
			}
		}
	}

	/**
	 * Always asks for the fade animation; throws for a layout without a progress container.
	 */
	public final void setListShown(boolean shown) {
		setListShownAnimated(shown, true);
	}

	/**
	 * Throws IllegalStateException if called before the fragment's view is created.
	 */
	public final ListView getListView() {
		ensureList();
		return listView;
	}
}
