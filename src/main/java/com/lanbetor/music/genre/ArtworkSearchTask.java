/*
 * Forwards the outcome of a named-id job to the owner fragment: a positive Integer result reports
 * art success with that value, and any other value reports failure.
 */
package com.lanbetor.music.genre;

import com.lanbetor.music.NamedIdItem;

final class ArtworkSearchTask extends NamedIdItem
{
	final GenreFragment2 owner;
	
	public ArtworkSearchTask(GenreFragment2 owner, String name, Long id) {
			super(name, id);
			this.owner = owner;
	}
	
	@Override
	public void onResult(Object result) {
		Integer artType = (Integer) result;
		if (artType.intValue() > 0)
		{
			owner.showArtSuccess(artType);
		} else 
		{
			owner.showArtFailure();
		}
	}

	
	@Override
	public void onProgress(Object[] progress) {
		
		String[] names = (String[]) progress;

		// Every title equal to a progress name, duplicates included, updates art with the id at
		// the same index.
		for (int i=0; i<names.length; i++)
		{
			for (int j=0; j<titles.length; j++)
			{
				if (titles[j].equals(names[i]))
				{
					owner.updateGenreArt(titles[j], ids[j]);
				}
			}
		}

	}
}
