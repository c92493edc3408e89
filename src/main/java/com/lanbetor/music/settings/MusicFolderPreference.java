/*
 * Lets the user browse the folders that hold music and choose one as the start of the folder tab.
 * onBindDialogView reads the stored folder and the activation flag, then loadFolder queries the
 * media store asynchronously, and updateCursor wraps the result in a FileListCursor for the list.
 * The Select button copies the folder being browsed into selectedFolder. Nothing is stored until
 * OK, when the folder and the flag are written and committed together.
 */
package com.lanbetor.music.settings;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetor.music.R;

import java.io.File;

/**
 * Picks the music folder that the folder tab starts at. The list browses the folders holding
 * music; "Select" takes the folder shown, and OK stores it with the on/off box
 * ("music_folder_activation").
 */
public class MusicFolderPreference extends CustomDialogPreference {
	Cursor cursor;
	/**
	 * The folder being browsed; updateCursor builds the list relative to it, so it must already
	 * name the queried folder when a result arrives.
	 */
	File currentFolder;
	ListView listView;
	FileListAdapter adapter;
	boolean checked;
	Button button;
	/**
	 * Null while no folder is chosen, and in that case null is stored on OK.
	 */
	private File selectedFolder;
	private TextView selectedText;

	public MusicFolderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MusicFolderPreference(Context context) {
		super(context);
	}

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		return inflater.inflate(R.layout.music_folder_selector, null);
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		PlayerSettings prefs = PlayerSettings.create(getContext());
		String folder = prefs.getMusicFolder();
		selectedFolder = folder != null ? new File(folder) : null;
		// With no stored folder, browsing starts at the external storage root.
		currentFolder = selectedFolder != null ? selectedFolder : Environment.getExternalStorageDirectory();
		checked = prefs.isMusicFolderActivation();

		selectedText = (TextView) view.findViewById(R.id.music_folder_selected);
		selectedText.setText(selectedFolder != null ? selectedFolder.getPath() : "");
		button = (Button) view.findViewById(R.id.music_folder_select);
		// Select can be used at first only when activation is on.
		button.setEnabled(checked);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedFolder = currentFolder;
				selectedText.setText(selectedFolder.getPath());
			}
		});
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.music_folder_activation);
		checkBox.setChecked(checked);
		checkBox.setOnCheckedChangeListener(new FolderCheckListener(this));

		listView = (ListView) view.findViewById(android.R.id.list);
		adapter = new FileListAdapter(getContext(), this, null,
				new String[] { "FILE_NAME" }, new int[] { R.id.line1 });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MusicFolderItemClickListener(this));
		// The first query lists the starting folder as soon as the dialog opens.
		loadFolder(adapter.getQueryHandler(), currentFolder);
	}

	/**
	 * Queries the music files under the folder; QueryHandler hands the result to updateCursor.
	 */
	final void loadFolder(AsyncQueryHandler queryHandler, File folder) {
		// The root's path already ends with the separator.
		String path = folder.getPath();
		// For example, /sdcard/Music becomes the pattern /sdcard/Music/%, which matches music
		// files at any depth below it but not those in /sdcard/Musical; only rows flagged IS_MUSIC
		// are returned.
		queryHandler.startQuery(0, null, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA },
				MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.DATA + " LIKE ?",
				new String[] { (path.endsWith(File.separator) ? path : path + File.separator) + "%" }, null);
	}

	final void updateCursor(Cursor newCursor) {
		adapter.changeCursor(new FileListCursor(newCursor, currentFolder));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			PlayerSettings prefs = PlayerSettings.create(getContext());
			prefs.setMusicFolderActivation(checked);
			// Cancelling leaves both stored values unchanged.
			prefs.setMusicFolder(selectedFolder != null ? selectedFolder.getPath() : null);
			prefs.commit();
		}
		if (cursor != null) {
			adapter.changeCursor(null);
		}
	}
}
