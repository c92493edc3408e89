/*
 * Reports the result of a batch art task for named genres. A positive count shows success with
 * that count, and anything else shows failure. Progress updates redraw the art of each reported
 * title.
 */
package com.lanbetor.music.genre;

import com.lanbetor.music.NamedIdItem;

final class GenreSelectionTask extends NamedIdItem
{
	final GenreFragment owner;
	
	public GenreSelectionTask(GenreFragment owner, String name, Long id) {
		super(name, id);
		this.owner = owner;
	}	
	
	@Override
	public final void onResult(Object result) {
		Integer r = (Integer)result;
		if (r.intValue()>0) {
			owner.showArtSuccess(r);
		} else {
			owner.showArtFailure();
		}
	}

	@Override
	public final void onProgress(Object[] objectParams) {
		String[] params = (String[])objectParams;
		// Matches each reported name against titles and redraws art using the id at the same
		// index, so duplicate titles are all updated.
		for (int i=0; i<params.length; i++) {
			for (int j=0; j<titles.length; j++) {
				if (titles[j].equals(params[i])) {							
					owner.updateGenreArt(titles[j],ids[j]);
				}
			} 
		}
	}	
}
