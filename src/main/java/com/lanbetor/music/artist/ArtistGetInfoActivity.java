/*
 * Shows information about one artist. On first creation a worker ArtistInfoFragment is added
 * without a container, and onArtistInfoLoaded renders what it delivers. A null summary shows a
 * technical-error dialog and the shared ArtworkSummary.INSTANCE shows a not-found dialog; both
 * dialogs cannot be cancelled. Any other summary is built into one styled text of title, link
 * entries and genre credits, and the bitmaps go into a large and a small image view.
 */
package com.lanbetor.music.artist;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.lanbetor.music.artwork.PoweredByClickListener;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.model.ArtworkCredit;
import com.lanbetor.music.artwork.model.ArtworkLink;
import com.lanbetor.music.artwork.model.ArtworkSummary;
import com.lanbetor.music.dialogs.TechnicalErrorDialog;
import com.lanbetor.music.settings.PlayerSettings;
import com.lanbetor.music.rows.SkinHelper;

import java.util.List;

public class ArtistGetInfoActivity extends SherlockFragmentActivity {
	private String artistName;
	private long artistId;
	private boolean composer;
	private boolean fullscreen;
	
	ScrollView infoScroll;
	private ImageView artImage;
	private ImageView altArtImage;
	private TextView descriptionView;
	
	private SkinHelper  themeHelper;
	private  PlayerSettings settings;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	Intent intent = getIntent();
    	artistName = intent.getStringExtra("artist");
    	artistId = intent.getLongExtra("artistid", -1);
    	composer = intent.getBooleanExtra("composer", false);
    	fullscreen = intent.getBooleanExtra("fullscreen", false);
    	// The "<unknown>" placeholder becomes null before it reaches the title and the worker
    	// fragment.
    	if ("<unknown>".equals(artistName)) {
    		artistName = null;
    	}
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	if (fullscreen) {
    		Window window = getWindow();
    		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	}
    	settings = PlayerSettings.create(this, false);
    	themeHelper = new SkinHelper(this, settings);
    	themeHelper.applyAllStyles(this);
        setContentView(R.layout.get_info);
        infoScroll = (ScrollView)findViewById(R.id.info);
        artImage = (ImageView)findViewById(R.id.art);
        altArtImage = (ImageView)findViewById(R.id.altart);
        descriptionView = (TextView)findViewById(R.id.description);
        View button = findViewById(R.id.poweredby);
        button.setOnClickListener(new PoweredByClickListener(this));
        ActionBar actionBar = this.getSupportActionBar();
        if (composer) {
        	actionBar.setLogo(themeHelper.getComposerIcon());
        } else {
        	actionBar.setLogo(themeHelper.getArtistIcon());
        }
        actionBar.setTitle(artistName);
        // Only on first creation; after recreation the fragment manager restores the existing
        // worker.
        if (savedInstanceState == null) {
	        FragmentManager manager = getSupportFragmentManager();
	        ArtistInfoFragment artistFragment = ArtistInfoFragment.newInstance(artistId, artistName);
	        manager.beginTransaction().add(artistFragment, "GetArtistInfoWorker").commit();
        }        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int itemId = item.getItemId();
    	if (itemId == android.R.id.home) {
    		finish();
    		return true;
    	} else {
    		return super.onOptionsItemSelected(item);
    	}
    }
    
    private Object createSmallSpan() {
        return new TextAppearanceSpan(this, R.style.LanbeTor_TextAppearance_Small);
    }

    public final void onArtistInfoLoaded(ArtworkSummary artistInfo, Bitmap mainBitmap, Bitmap altBitmap) {
        if (artistInfo == null) {
        	TechnicalErrorDialog dialog = TechnicalErrorDialog.newInstance(themeHelper);
        	dialog.setCancelable(false);
        	dialog.show(this.getSupportFragmentManager(), "TechErrorFragment");
            return;
        } else if (artistInfo == ArtworkSummary.INSTANCE) {
        	ArtistNotFoundDialog notFoundDialog = ArtistNotFoundDialog.newInstance(themeHelper);
        	notFoundDialog.setCancelable(false);
        	notFoundDialog.show(this.getSupportFragmentManager(), "NotFoundFragment");
            return;
        } else {
        	Resources resources = getResources();
    		SpannableStringBuilder description = new SpannableStringBuilder();
    		description.append("\n");
    		// The span starts after the leading newline, so only the title gets the large style.
    		int start = description.length();
    		
    		// write title in heading style
    		description.append(artistInfo.getTitle());
			description.setSpan(new TextAppearanceSpan(this, R.style.LanbeTor_TextAppearance_Large), start, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// copy links
			description.append("\n");
			List<ArtworkLink> links = artistInfo.getLinks();
			if (links != null && links.size() > 0) {
				for (int i = 0; i < links.size(); i++) {
					ArtworkLink link = links.get(i);
					start = description.length();
					String url = link.getLargeUrl();
					// An entry with no URL shows the "not available" string instead.
					if ((url == null) || (url.length() == 0)) {
						description.append(resources.getString(R.string.artist_info_na));
					} else {
						// Newlines become <br> because Html.fromHtml treats raw newlines as plain
						// whitespace.
						String text = url.replaceAll("\n", "<br>");
						Spanned linkSp = Html.fromHtml(text);
						description.append(linkSp);
					}
					description.setSpan(this.createSmallSpan(), start, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				description.append("\n\n");
			}
			
			// append genre credits
			List<ArtworkCredit> genres = artistInfo.getCredits();
			if (genres != null && genres.size() > 0) {
				start = description.length();
				description.append(resources.getString(R.string.album_info_genres));
				description.setSpan(new TextAppearanceSpan(this, R.style.LanbeTor_TextAppearance_Medium), start, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				description.append("\n\n");
				start = description.length();
				for (int i = 0; i < genres.size(); i++) {
					ArtworkCredit genre = genres.get(i);
                	description.append("- ");
                	String genreIn = genre.getRole();
                	String genreText = genre.getName();
                	Spanned link;
                	// A role that is present becomes the link target around the name; without one
                	// the name is added as plain text.
                	if ((genreIn == null) || (genreIn.length() == 0)) {
                		link = new SpannableString(genreText);
                	} else {
                		link = Html.fromHtml("<a href=\"" + genreIn + "\">" + genreText + "</a>");	
                	}
                	description.append(link);
                	description.append("\n");
				}
				// One small-style span covers every genre line, from the first "- " to the last
				// newline.
				description.setSpan(this.createSmallSpan(), start, description.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				description.append("\n\n");
			}
			
			// put stuff in
			descriptionView.setText(description);
			// Lets the user tap the links in the text.
			descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
			Bitmap smallBitmap = null;
			Bitmap largeBitmap = null;
			// With a main bitmap, main goes large and alt goes small. Without one, alt goes large
			// and the small view keeps its initial visibility.
			if (mainBitmap != null) {
				largeBitmap = mainBitmap;
				smallBitmap = altBitmap;
			} else {
				largeBitmap = altBitmap;
			}
			artImage.setImageBitmap(largeBitmap);
			artImage.setVisibility(View.VISIBLE);
			if (smallBitmap != null) {
				altArtImage.setImageBitmap(smallBitmap);
				altArtImage.setVisibility(View.VISIBLE);
			}
			
			// Posted to the scroll view's queue, so it runs after the current layout pass.
			infoScroll.post(new ArtistInfoBitmapRunnable(this, largeBitmap));
        }
    }
}
