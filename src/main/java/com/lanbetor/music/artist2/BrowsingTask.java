package com.lanbetor.music.artist2;

import com.lanbetor.music.NamedIdItem;

final class BrowsingTask extends NamedIdItem {

	final ComposerFragment2 fragment;

	public BrowsingTask(final ComposerFragment2 fragment, final String title,
			final Long id) {
		super(title, id);
		this.fragment = fragment;
	}

	/**
	 * Each reported string is compared with every title, and each match, duplicates included,
	 * reloads that composer's art on the fragment.
	 */
	@Override
	public void onProgress(final Object[] data) {
		String[] dataArray = (String[]) data;
		for (int i = 0; i < dataArray.length; i++) {
			for (int j = 0; j < titles.length; j++) {
				if (titles[j].equals(dataArray[i])) {
					String title = titles[j];
					ids[j].longValue();
					ComposerFragment2.updateComposerArt(fragment, title);
				}
			}
		}
	}
	
	@Override public void onResult(Object result) {
		Integer results = (Integer) result;
		// The result is the number of composers whose art was set: zero shows the failure toast,
		// any other count the success toast. A null result throws on unboxing.
		if (results == 0) {
			ComposerFragment2.showComposerArtFailure(fragment);
		} else {
			ComposerFragment2.showComposerArtSuccess(fragment, results);
		}
	}
	
}
