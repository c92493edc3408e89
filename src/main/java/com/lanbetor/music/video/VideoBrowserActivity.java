/*
 * Acts only as a redirect: it opens BrowsingActivity with the "browser" extra set to "video",
 * clearing activities above an existing instance, and then finishes. The window has no title and
 * zero size, so nothing visible appears in the meantime.
 */
package com.lanbetor.music.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanbetor.music.BrowsingActivity;

public class VideoBrowserActivity extends SherlockFragmentActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setLayout(0,0);
		
		Intent intent = new Intent();
		intent.setClass(this, BrowsingActivity.class);
		intent.putExtra("browser", "video");
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		finish();
	}

}
