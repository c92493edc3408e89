/*
 * Shows details for one album. onCreate reads the album name, artist, id and fullscreen flag from
 * the launching intent and skins the window. On first creation only, it also adds a worker
 * fragment with no UI, tagged GetAlbumInfoWorker. showAlbumInfo takes a fetched artwork set and
 * two bitmaps. It either shows an error or not-found dialog, or renders the set as one styled,
 * linkable text block with up to two images. It then posts a SaveArtRunnable for the primary
 * bitmap to the scroll view.
 */
package com.lanbetor.music.album;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.TextAppearanceSpan;
import android.view.View;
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
import com.lanbetor.music.artwork.model.ArtworkMeta;
import com.lanbetor.music.artwork.model.ArtworkSet;
import com.lanbetor.music.dialogs.TechnicalErrorDialog;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;

import java.util.List;

public class AlbumGetInfoActivity extends SherlockFragmentActivity {

    /**
     * Package-visible, unlike the other views; showAlbumInfo posts its final runnable through this
     * view.
     */
    ScrollView infoScroll;

    private ImageView artView;

    private ImageView altArtView;

    private TextView descriptionView;

    private String albumName;

    private String artistName;

    private long albumId;

    private boolean fullscreen;

    private PlayerSettings settings;

    private SkinHelper infoHelper;

    /**
     * Returns plain text when url is null or empty. Otherwise it wraps text in an HTML anchor and
     * parses it, so the span becomes tappable once LinkMovementMethod is set on the view.
     */
    private static Spanned makeLink(String url, String text) {
        if (url == null || url.length() == 0) {
            return new SpannableString(text);
        } else {
            StringBuilder linkBuilder = new StringBuilder();
            linkBuilder.append("<a href=\"");
            linkBuilder.append(url);
            linkBuilder.append("\">");
            linkBuilder.append(text);
            linkBuilder.append("</a>");
            return Html.fromHtml(linkBuilder.toString());
        }
    }

    /**
     * Each call returns a new span object, because setting the same span again on a Spannable
     * moves it to the new range instead of adding a second one.
     */
    private Object smallAppearance() {
        return new TextAppearanceSpan(this, R.style.LanbeTor_TextAppearance_Small);
    }

    private Object mediumAppearance() {
        return new TextAppearanceSpan(this, R.style.LanbeTor_TextAppearance_Medium);
    }
    
    public final void showAlbumInfo(ArtworkSet artworkSet, Bitmap primaryBitmap, Bitmap alternateBitmap) {
        // A null set and the ArtworkSet.EMPTY sentinel, compared by identity, lead to two
        // different dialogs that cannot be cancelled; any other set is rendered.
        if (artworkSet == null) {
            TechnicalErrorDialog f = TechnicalErrorDialog.newInstance(infoHelper);
            f.setCancelable(false);
            f.show(getSupportFragmentManager(), "TechErrorFragment");
        } else if (artworkSet == ArtworkSet.EMPTY) {
            AlbumNotFoundDialog f = AlbumNotFoundDialog.newInstance(infoHelper);
            f.setCancelable(false);
            f.show(getSupportFragmentManager(), "NotFoundFragment");
        } else {
            Resources res = getResources();
            SpannableStringBuilder sb = new SpannableStringBuilder();
            int start;

            // Each section records start before appending, then styles start to end with an
            // exclusive-exclusive span so that later appends do not inherit the style; missing
            // values show the album_info_na string.
            sb.append("\n");
            start = sb.length();
            String subtitle = artworkSet.getSubtitle();
            if (subtitle != null) {
                sb.append(subtitle);
            } else {
                sb.append(res.getString(R.string.album_info_na));
            }
            sb.setSpan(new TextAppearanceSpan(this, R.style.LanbeTor_TextAppearance_Large), start, sb.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("\n");
            start = sb.length();
            String title = artworkSet.getTitle();
            if (title != null) {
                sb.append(title);
            } else {
                sb.append(res.getString(R.string.album_info_na));
            }
            sb.setSpan(mediumAppearance(), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("\n\n");
            start = sb.length();
            // The label and its value get separate small spans; the value is primaryName, and an
            // empty string falls back to the n/a text just as null does.
            sb.append(res.getString(R.string.album_info_release_date));
            sb.append("  ");
            sb.setSpan(smallAppearance(), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = sb.length();
            String primaryName = artworkSet.getPrimaryName();
            if (primaryName != null && primaryName.length() != 0) {
                sb.append(primaryName);
            } else {
                sb.append(res.getString(R.string.album_info_na));
            }
            sb.setSpan(smallAppearance(), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sb.append("\n\n");

            List<ArtworkLink> description = artworkSet.getLinks();
            // Each link's large URL field is parsed as HTML, with newlines turned into br tags so
            // the line breaks survive parsing; the entries are appended with no separator between
            // them.
            if (description != null && description.size() > 0) {
                int sz = description.size();
                for (int i = 0; i < sz; i++) {
                    ArtworkLink desc = description.get(i);

                    start = sb.length();
                    String text = desc.getLargeUrl();
                    if (text != null && text.length() != 0) {
                        sb.append(Html.fromHtml(text.replaceAll("\n", "<br>")));
                    } else {
                        sb.append(res.getString(R.string.album_info_na));
                    }
                    sb.setSpan(smallAppearance(), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                sb.append("\n\n\n");
            }

            List<ArtworkMeta> tracks = artworkSet.getMetas();
            // Track rows pad the key so the links line up. A one-character key gets four spaces
            // and a longer one gets two, so 7 is followed by four spaces and 12 by two. The last
            // row gets no newline, leaving the three closing newlines as a fixed gap.
            if (tracks != null && tracks.size() > 0) {
                start = sb.length();
                sb.append(res.getString(R.string.album_info_tracks));
                sb.setSpan(mediumAppearance(), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append("\n\n");
                int sz = tracks.size();
                for (int i = 0; i < sz; i++) {
                    ArtworkMeta track = tracks.get(i);

                    start = sb.length();

                    String key = track.getKey();
                    sb.append(key);
                    if (key.length() == 1) {
                        sb.append("    ");
                    } else {
                        sb.append("  ");
                    }

                    // The type is used as the link target and the value as the visible text; an
                    // empty type leaves plain text.
                    sb.append(makeLink(track.getType(), track.getValue()));

                    sb.setSpan(smallAppearance(), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (i != sz - 1) {
                        sb.append("\n");
                    }
                }
                sb.append("\n\n\n");
            }

            List<ArtworkCredit> credits = artworkSet.getCredits();
            // Credits are listed under the artist_info_genres heading, and a single small span
            // covers all of the bullet lines together.
            if (credits != null && credits.size() > 0) {
                start = sb.length();
                sb.append(res.getString(R.string.artist_info_genres));
                sb.setSpan(mediumAppearance(), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append("\n\n");

                start = sb.length();

                int sz = credits.size();
                for (int i = 0; i < sz; i++) {
                    ArtworkCredit credit = credits.get(i);

                    sb.append("- ");
                    sb.append(makeLink(credit.getRole(), credit.getName()));
                    sb.append("\n");
                }
                sb.setSpan(smallAppearance(), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.append("\n\n");
            }
            descriptionView.setText(sb);
            // Without this movement method, the anchor spans would show but would not respond to
            // taps.
            descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

            // When only the alternate bitmap exists, it moves to the main view and altArtView
            // stays hidden. A null primary after this step means both bitmaps were null.
            if (primaryBitmap == null && alternateBitmap != null) {
                primaryBitmap = alternateBitmap;
                alternateBitmap = null;
            }

            artView.setImageBitmap(primaryBitmap);
            artView.setVisibility(View.VISIBLE);

            if (alternateBitmap != null) {
                altArtView.setImageBitmap(alternateBitmap);
                altArtView.setVisibility(View.VISIBLE);
            }
            // Posting defers the runnable to a later pass of the UI thread's message loop, after
            // the text and images set above.
            infoScroll.post(new SaveArtRunnable(this, primaryBitmap));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent queryIntent = getIntent();
        albumName = queryIntent.getStringExtra("album");
        artistName = queryIntent.getStringExtra("artist");
        // albumId defaults to -1 when the extra is missing.
        albumId = queryIntent.getLongExtra("albumid", -1);
        fullscreen = queryIntent.getBooleanExtra("fullscreen", false);
        // The literal <unknown> artist becomes null before it is handed to the worker fragment.
        if ("<unknown>".equals(artistName)) {
            artistName = null;
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        settings = PlayerSettings.create(this, false);

        infoHelper = new SkinHelper(this, settings);
        // Styling runs before setContentView, so whatever it sets on the activity is in place when
        // the layout is inflated.
        infoHelper.applyAllStyles(this);

        setContentView(R.layout.get_info);

        infoScroll = (ScrollView) findViewById(R.id.info);
        artView = (ImageView) findViewById(R.id.art);
        altArtView = (ImageView) findViewById(R.id.altart);
        descriptionView = (TextView) findViewById(R.id.description);
        findViewById(R.id.poweredby).setOnClickListener(new PoweredByClickListener(this));

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(infoHelper.getAlbumIcon());
        actionBar.setTitle(albumName);

        // After a configuration change, the fragment manager restores the existing worker, so
        // adding one here again would create a second worker.
        if (savedInstanceState == null) {
            AlbumInfoFragment worker = AlbumInfoFragment.newInstance(albumId, albumName, artistName);
            getSupportFragmentManager().beginTransaction()
                    .add(worker, "GetAlbumInfoWorker").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;

        switch (item.getItemId()) {
            // The action bar's home item simply closes the screen.
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

}
