/*
 * Picks the player's layouts, view ids, colors, drawables and bitmaps. They come either from the
 * app's own resources or, when another skin package is chosen, by name from that package, with app
 * resources used wherever the skin lacks an entry. The constructor decides once whether the skin
 * package is usable. That fixes skinPackage, usesDefaultSkin and skinTheme, and builds the two
 * Resources and LayoutInflater pairs; nearly all public getters then branch on usesDefaultSkin.
 * The setup methods apply the theme, set an activity's content view, style the action bar, and
 * return holders of view ids that callers use to find widgets. A few layout ids are looked up
 * lazily and cached in per-instance flag and id pairs.
 */
package com.lanbetor.music.rows;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanbetor.music.R;
import com.lanbetor.music.settings.PlayerSettings;

import java.io.InputStream;
import java.lang.reflect.Method;

public final class SkinHelper {
	/**
	 * The static id holders are shared by all instances. The default-skin branches, and some
	 * custom-skin fallbacks, return the same object rather than a fresh one, so changing a field
	 * on a returned holder affects every later caller.
	 */
	public static NowPlayingIds audioPlayerIds = new NowPlayingIds((byte) 0);
	/**
	 * Theme code read from the skin's skin_theme integer, or -1 for the default skin or a skin
	 * that declares none. Codes 0 and -1 keep the activity's current theme and 1 to 4 select app
	 * styles. In the icon getters, 3 selects *_light app assets and 2 and 4 select *_dark ones.
	 */
	private final int skinTheme;
	public static WidgetIds lockscreenIds = new WidgetIds((byte) 0);
	public static LayoutConfig slidingMenuIds =
			new LayoutConfig(R.id.slidingmenu_list, R.id.slidingmenu_edit, R.id.icon, R.id.viewtitle, R.id.action_undo, R.id.numberitems, R.id.action_icon, R.id.viewheader);
	public static DisplaySettings listItemIds =
			new DisplaySettings(R.id.line1, R.id.line2, R.id.play_indicator, R.id.icon, R.id.duration, R.id.progress_circle, R.id.menu, R.id.selector);
	public static ListRowIds listRowIds = new ListRowIds(R.id.line1, R.id.play_indicator, R.id.icon, R.id.menu, R.id.selector);
	public static HeaderIds listHeaderIds = new HeaderIds((byte) 0);
	public static BrowsingIds browsingIds = new BrowsingIds();
	public static MiniControlIds commonIds = new MiniControlIds((byte) 0);
	/**
	 * Default-layout ids for the equalizer screen. Each array has one entry per band, ten in band
	 * order, the same shape setupEqualizerLayout builds for a skin.
	 */
	public static EqualizerIds equalizerIds = new EqualizerIds(
			R.id.eq_title, R.id.eq_preamp, R.id.eq_preamp_v, R.id.eq_preamp_reset, R.id.presets_spinner, R.id.presets_spinner_title, 0, R.id.eq_reset, R.id.eq_edit,
			R.id.eq_save, R.id.eq_enabled, R.id.eq_virtualizer, R.id.eq_virtualizer_title, R.id.eq_enveffect, R.id.eq_enveffect_title, R.id.eq_bassboost, R.id.eq_bassboost_title,
			R.id.eq_volumeboost, R.id.eq_volumeboost_v, R.id.eq_volumeboost_title, 
			new int[] { R.id.eq_band1, R.id.eq_band2, R.id.eq_band3, R.id.eq_band4, R.id.eq_band5, R.id.eq_band6, R.id.eq_band7, R.id.eq_band8, R.id.eq_band9, R.id.eq_band10 },
			new int[] { R.id.eq_band1_minrange, R.id.eq_band2_minrange, R.id.eq_band3_minrange, R.id.eq_band4_minrange, R.id.eq_band5_minrange, R.id.eq_band6_minrange,
						R.id.eq_band7_minrange, R.id.eq_band8_minrange, R.id.eq_band9_minrange, R.id.eq_band10_minrange }, 
			new int[] { R.id.eq_band1_maxrange, R.id.eq_band2_maxrange, R.id.eq_band3_maxrange, R.id.eq_band4_maxrange, R.id.eq_band5_maxrange, R.id.eq_band6_maxrange,
						R.id.eq_band7_maxrange, R.id.eq_band8_maxrange, R.id.eq_band9_maxrange, R.id.eq_band10_maxrange }, 
			new int[] { R.id.eq_band1_centerrange, R.id.eq_band2_centerrange, R.id.eq_band3_centerrange, R.id.eq_band4_centerrange, R.id.eq_band5_centerrange,
						R.id.eq_band6_centerrange, R.id.eq_band7_centerrange, R.id.eq_band8_centerrange, R.id.eq_band9_centerrange, R.id.eq_band10_centerrange }, 
			new int[] { R.id.eq_band1_freq, R.id.eq_band2_freq, R.id.eq_band3_freq, R.id.eq_band4_freq, R.id.eq_band5_freq, R.id.eq_band6_freq, R.id.eq_band7_freq,
						R.id.eq_band8_freq, R.id.eq_band9_freq, R.id.eq_band10_freq }, 
			new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }, 
			new int[] { R.id.eq_band1_icon, R.id.eq_band2_icon, R.id.eq_band3_icon, R.id.eq_band4_icon, R.id.eq_band5_icon, R.id.eq_band6_icon, R.id.eq_band7_icon,
						R.id.eq_band8_icon, R.id.eq_band9_icon, R.id.eq_band10_icon }, 
			new int[] { R.id.eq_band1_seekbar, R.id.eq_band2_seekbar, R.id.eq_band3_seekbar, R.id.eq_band4_seekbar, R.id.eq_band5_seekbar, R.id.eq_band6_seekbar,
						R.id.eq_band7_seekbar, R.id.eq_band8_seekbar, R.id.eq_band9_seekbar, R.id.eq_band10_seekbar }, 
			new int[] { R.id.eq_band1_seekbar_v, R.id.eq_band2_seekbar_v, R.id.eq_band3_seekbar_v, R.id.eq_band4_seekbar_v, R.id.eq_band5_seekbar_v,
						R.id.eq_band6_seekbar_v, R.id.eq_band7_seekbar_v, R.id.eq_band8_seekbar_v, R.id.eq_band9_seekbar_v, R.id.eq_band10_seekbar_v });
	/**
	 * For the default skin both Resources objects come from the same app context, so R ids are
	 * resolved through skinResources as well. For a custom skin, skinResources belongs to the skin
	 * package and is only queried by name through getIdentifier.
	 */
	private Resources appResources;
	private Resources skinResources;
	/**
	 * appInflater inflates the app's own layouts whenever a skin has no version of a layout.
	 * skinInflater inflates from the skin context, or the app context for the default skin.
	 */
	private LayoutInflater appInflater;
	private LayoutInflater skinInflater;
	/**
	 * Attached to skinInflater only when a custom skin is in use; default-skin inflation never
	 * goes through it.
	 */
	private final LayoutInflater.Factory layoutFactory = new CustomViewFactory(this);
	private final String skinPackage;
	private final boolean usesDefaultSkin;
	/**
	 * False only when a non-default skin was rejected for an old version code. By then the
	 * instance has already switched to the default skin, and isSkinVersionValid reports the case.
	 */
	private final boolean skinVersionValid;
	private PlayerSettings settings;
	/**
	 * Taken once from the skin resources' configuration in the constructor and never refreshed.
	 * getReflectionSize and isPaddedArtInPortrait therefore use the orientation the instance was
	 * built in.
	 */
	private boolean isLandscape;
	/**
	 * Each *Loaded flag records that the matching *Id was already looked up by name. A result of
	 * 0, meaning the skin lacks the layout, is cached too, so getIdentifier runs at most once per
	 * layout per instance.
	 */
	private boolean listItemIconProgressLoaded;
	private int listItemIconProgressId;
	private boolean listHeaderLoaded;
	private int listHeaderId;
	private boolean gridItemLoaded;
	private int gridItemId;
	private boolean slidingMenuRowLoaded;
	private int slidingMenuRowId;
	private boolean slidingMenuRowHeaderLoaded;
	private int slidingMenuRowHeaderId;
	private boolean listItemIconEditLoaded;
	private int listItemIconEditId;
	private boolean listItemIconLoaded;
	private int listItemIconId;
	
    /**
     * Resolved by reflection once per class load. It stays null below API 18 or when the lookup
     * throws, and applyHomeAsUpIndicator then edits the action bar's view tree instead.
     */
    private static Method homeAsUpIndicatorMethod;
    // The newer api only appears in API 18
    static {
        // Throwable is swallowed so that a missing method or a linkage error cannot fail class
        // initialization; the field simply stays null.
        try {
            if (android.os.Build.VERSION.SDK_INT >= 18) {
	            homeAsUpIndicatorMethod = ActionBar.class.getDeclaredMethod("setHomeAsUpIndicator", Drawable.class);
            }
        } catch (Throwable e) {}
    }

    /**
     * Platform view ids looked up by name in system resources. getIdentifier yields 0 when the
     * running platform defines no such id, and the apply* methods then fall back to the
     * ActionBarSherlock ids.
     */
    private static final int actionModeCloseButtonId = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");
    
    /**
     * Resolved the same way as the close button id; 0 makes applyActionBarStyle search
     * abs__action_bar_title instead.
     */
    private static final int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");

    /**
     * Builds the helper for the skin currently saved in the player settings; the three-argument
     * constructor applies all fallback rules.
     */
    public SkinHelper(Context ctx, PlayerSettings playerSettings) {
        this(ctx, playerSettings, playerSettings.getActiveSkin());
    }

    /**
     * Resolves the skin in two stages: first the package context, then the version check. Either
     * failure rewrites the saved preference to "ppo" and commits it, so later constructions start
     * from the default skin instead of failing again. The final fields skinVersionValid and
     * skinTheme are assigned on each path, as Java requires.
     */
    public SkinHelper(Context appContext, PlayerSettings playerSettings, String skinPackage) {
        // Start off with the default skin
        boolean isDefaultSkin = true;
        Context skinContext = appContext;

        // If the skin package is not the default one, try to load the contexts
        if (!skinPackage.equals("ppo")) {
	        isDefaultSkin = false;
	        try {
	        	// Flags 0 give a context that can read the skin package's resources.
	        	// createPackageContext throws when the package is not installed, which the catch
	        	// below handles.
	        	skinContext = appContext.createPackageContext(skinPackage, 0);
	        } catch (Exception e) {
	        	// Back to the default context if we failed to create the package contexts
	        	Log.e("SkinHelper", "Failed to load context: ", e);
	        	playerSettings.setPrefSkin("ppo");
	        	playerSettings.commit();
	        	skinPackage = "ppo";
	        	isDefaultSkin = true;
	        	skinContext = appContext;
	        }
        }
        
        // Make sure we're using a newer skin version
        if (!isDefaultSkin) {
        	Resources pkgResources = skinContext.getResources();
	        // A skin without a skin_version_code integer counts as version 0. Only codes of 3 or
	        // more are accepted: a skin reporting 2 is rejected and one reporting 3 is kept.
	        int versionId = pkgResources.getIdentifier("skin_version_code", "integer", skinPackage);
	        int versionCode = (versionId != 0) ? pkgResources.getInteger(versionId) : 0;
	        if (versionCode <= 2) {
	        	// skinVersionValid stays false even though the instance now runs on the default
	        	// skin; this is the only path that leaves it false.
	        	skinVersionValid = false;
	        	// Back to the default context for old skin versions
	        	playerSettings.setPrefSkin("ppo");
	        	playerSettings.commit();
	        	skinPackage = "ppo";
	        	isDefaultSkin = true;
	        	skinContext = appContext;
	        } else {
	        	skinVersionValid = true;
	        }
        } else {
        	skinVersionValid = true;
        }
        
        // Assigned after both fallbacks so that skinPackage and usesDefaultSkin agree; a rejected
        // skin leaves skinPackage as "ppo".
        this.skinPackage = skinPackage;
        this.usesDefaultSkin = isDefaultSkin;
        // Initialize the inflaters
		skinInflater = (LayoutInflater) skinContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (!usesDefaultSkin) {
			skinInflater.setFactory(layoutFactory);
		}
		appInflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Setup the resources
		skinResources = skinContext.getResources();
		appResources = appContext.getResources();
        // Update other properties
		settings = playerSettings;
		// Evaluated once here; a later rotation does not update this instance.
		isLandscape = (skinResources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		if (!usesDefaultSkin) {
			// Example: a skin whose skin_theme integer is 3 gets skinTheme 3, which applySkinTheme
			// maps to LanbeTorLight and isLightTheme reports as light. A skin with no such integer
			// gets -1.
			int themeId = skinResources.getIdentifier("skin_theme", "integer", this.skinPackage);
			skinTheme = (themeId != 0) ? skinResources.getInteger(themeId) : -1;
		} else {
			skinTheme = -1;
		}
    }

	/**
	 * Reads a named integer from the skin package and returns 12 when the skin does not define it.
	 * Its only caller is getReflectionSize, so a skin without display_reflection_size gets a
	 * reflection of 12.
	 */
	private int getSkinInteger(String name) {
		int id = skinResources.getIdentifier(name, "integer", skinPackage);
		return (id != 0) ? skinResources.getInteger(id) : 12;
	}

	/**
	 * Returns null instead of throwing when the skin lacks the name, which lets callers test for
	 * null and substitute an app drawable.
	 */
	private Drawable getSkinDrawable(String name) {
		int id = skinResources.getIdentifier(name, "drawable", skinPackage);
		return (id != 0) ? skinResources.getDrawable(id) : null;
	}

	/**
	 * Decodes a new Bitmap on each call, so the caller owns the result. It returns null when the
	 * skin lacks the name, and decodeResource can also return null for an image it cannot decode.
	 */
	private Bitmap getSkinBitmap(String name) {
		int id = skinResources.getIdentifier(name, "drawable", skinPackage);
		return (id != 0) ? BitmapFactory.decodeResource(skinResources, id) : null;
	}

	/**
	 * Returns 0 when the skin lacks the color, and callers treat 0 as "not set". A skin color
	 * whose value really is 0, fully transparent black, therefore behaves like a missing one.
	 */
	private int getSkinColor(String name) {
		int id = skinResources.getIdentifier(name, "color", skinPackage);
		return (id != 0) ? skinResources.getColor(id) : 0;
	}
	
	/**
	 * Must run before the activity inflates its content, because setTheme only affects views
	 * created afterwards. The setup methods call it first for that reason.
	 */
	private void applySkinTheme(SherlockFragmentActivity activity) {
		switch (skinTheme) {
			case 0:
			case -1:
				// Use the defaults
				break; 
			case 1:
				activity.setTheme(R.style.LanbeTorDefault);
				break;
			case 2:
				activity.setTheme(R.style.LanbeTorDark);
				break;
			case 3:
				activity.setTheme(R.style.LanbeTorLight);
				break;
			case 4:
				activity.setTheme(R.style.LanbeTorLightDark);
				break;
			// Any other declared value, such as 7, gets LanbeTorDefault. getThemeColor maps the
			// same unknown values to the dark color instead.
			default:
				activity.setTheme(R.style.LanbeTorDefault);
				break;
		}
	}

	/**
	 * Turns on the action bar's custom-view mode and installs the app's actionbar_custom layout.
	 * Only for theme 4 are the two search images inside it swapped to dark variants; other themes
	 * keep what the layout declares.
	 */
	private void setupCustomActionBar(SherlockFragmentActivity activity) {
		com.actionbarsherlock.app.ActionBar sherlockActionBar = activity.getSupportActionBar();
		sherlockActionBar.setDisplayShowCustomEnabled(true);
		sherlockActionBar.setCustomView(R.layout.actionbar_custom);
		if (skinTheme == 4) {
			// For the Light/Dark theme, use the dark search icons
			View customView = sherlockActionBar.getCustomView();
			// Requires the custom view to contain both abs__search_button and
			// abs__search_close_btn as ImageViews, because the results are used without a null
			// check.
			ImageView searchButton = (ImageView) customView.findViewById(R.id.abs__search_button);
			searchButton.setImageResource(R.drawable.ic_action_search_dark);
			ImageView searchCloseButton = (ImageView) customView.findViewById(R.id.abs__search_close_btn);
			searchCloseButton.setImageResource(R.drawable.ic_action_close_dark);
		}
	}

	/**
	 * Always enables the up affordance. For a custom skin that has an actionbar_homeasupindicator
	 * drawable, it also replaces the indicator image, by a route chosen by API level: the
	 * reflected platform setter, a search of the native bar's view tree, or ActionBarSherlock's
	 * own views below API 11. The default skin, or a skin without the drawable, leaves the
	 * indicator as it is.
	 */
	private void applyHomeAsUpIndicator(SherlockFragmentActivity activity) {
		com.actionbarsherlock.app.ActionBar sherlockActionBar = activity.getSupportActionBar();
		// Make sure we always display the home as up
		sherlockActionBar.setDisplayHomeAsUpEnabled(true);
		// Update the homeasup indicator
		if (!usesDefaultSkin) {
			Drawable homeAsUp = getSkinDrawable("actionbar_homeasupindicator");
			if (homeAsUp != null) {
				// The native action bar is only used from API 11
				if (android.os.Build.VERSION.SDK_INT >= 11) {
					// Newer home as up indicator replacement only works in API 18
					if (homeAsUpIndicatorMethod != null) {
						try {
							ActionBar platformActionBar = activity.getActionBar();
							// Calls ActionBar.setHomeAsUpIndicator on the platform action bar, the
							// bar that is shown from API 11 on. Reflection failures are only
							// logged, and the indicator stays unchanged.
							homeAsUpIndicatorMethod.invoke(platformActionBar, homeAsUp);
						} catch (Exception e) {
							Log.e("SkinHelper", "Failed to set home as up indicator: ", e);
						}
					} else {
						// Try to identify the internal home/up view
						View homeView = activity.findViewById(android.R.id.home);
						// This path expects the home icon and the up image to be the only two
						// children of one parent. The child whose id is not android.R.id.home is
						// taken as the up image; any other child count skips the replacement.
						if (homeView != null) {
							ViewGroup homeParent = (ViewGroup) homeView.getParent();
							int childCount = homeParent.getChildCount();
							if (childCount == 2) {
								View first = homeParent.getChildAt(0);
								View second = homeParent.getChildAt(1);
								View up = (first.getId() == android.R.id.home) ? second : first;
								if (up instanceof ImageView) {
									ImageView upIcon = (ImageView) up;
									upIcon.setImageDrawable(homeAsUp);
								}
							}
						}
					}
				} else {
					// Below API 11 ActionBarSherlock draws its own bar, so its ids are used.
					// abs__up is searched under the same parent that holds abs__home.
					View homeView = activity.findViewById(R.id.abs__home);
					if (homeView != null) {
						ViewGroup homeParent = (ViewGroup) homeView.getParent();
						ImageView upView = (ImageView) homeParent.findViewById(R.id.abs__up);
						upView.setImageDrawable(homeAsUp);
					}
				}
			}
		}
	}

	/**
	 * Restyles the contextual action bar's close button for a custom skin. The platform id is
	 * tried first and the ActionBarSherlock id after. Only a LinearLayout with at least two
	 * children is changed, with child 0 as the icon and child 1 as the label, and each change
	 * applies only when the skin supplies its resource.
	 */
	private void applyActionModeStyle(SherlockFragmentActivity activity) {
		// Update the action mode close button for a custom skin
		if (!usesDefaultSkin) {
			View doneButton = null;
			if (actionModeCloseButtonId != 0) {
				doneButton = activity.findViewById(actionModeCloseButtonId);
			}
			if (doneButton == null) {
				doneButton = activity.findViewById(R.id.abs__action_mode_close_button);
			}
			if (doneButton != null && doneButton instanceof LinearLayout) {
				LinearLayout doneButtonLayout = (LinearLayout) doneButton;
				if (doneButtonLayout.getChildCount() > 1) {
					Drawable doneIcon = getSkinDrawable("actionbar_cab_done");
					// Set the done action mode icon if we have one
					if (doneIcon != null) {
						View leftView = doneButtonLayout.getChildAt(0);
						// The icon child may be an ImageView or an ImageButton; a child of any
						// other type keeps its image.
						if (leftView instanceof ImageView) {
							ImageView imageView = (ImageView) leftView;
							imageView.setImageDrawable(doneIcon);
						} else if (leftView instanceof ImageButton) {
							ImageButton imageButton = (ImageButton) leftView;
							imageButton.setImageDrawable(doneIcon);
						}
					}
					// Looked up only after the icon step, so a skin may style the label without
					// supplying a done icon, and the reverse.
					int textColor = getSkinColor("actionbar_cab_text");
					// Update the color of the done button text if we have one set
					if (textColor != 0) {
						View rightView = doneButtonLayout.getChildAt(1);
						if (rightView instanceof TextView) {
							TextView textView = (TextView) rightView;
							textView.setTextColor(textColor);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sets the skin's actionbar_bg as the bar background and colors the title with actionbar_text,
	 * each only when the skin defines it. Which title id is searched depends on whether the
	 * platform id resolved at class load, not on the API level.
	 */
	private void applyActionBarStyle(SherlockFragmentActivity activity) {
		// Update the action bar custom views for a custom skin
		if (!usesDefaultSkin) {
			Drawable customBackground = getSkinDrawable("actionbar_bg");
			if (customBackground != null) {
				com.actionbarsherlock.app.ActionBar sherlockActionBar = activity.getSupportActionBar();
				sherlockActionBar.setBackgroundDrawable(customBackground);
			}
			TextView titleTextView;
			if (actionBarTitleId != 0) {
				// The view found under this id must be a TextView, or the cast throws
				// ClassCastException.
				titleTextView = (TextView) activity.findViewById(actionBarTitleId);
			} else {
				titleTextView = (TextView) activity.findViewById(R.id.abs__action_bar_title);
			}
			if (titleTextView != null) {
				int titleTextColor = getSkinColor("actionbar_text");
				if (titleTextColor != 0) {
					titleTextView.setTextColor(titleTextColor);
				}
			}
		}
	}

	/**
	 * Inflated with no parent, so the returned header has no layout params from a container. The
	 * skin's list_header_shortcuts is preferred, and the app's is used when the skin has none.
	 */
	public final View createShortcutsHeaderView() {
		View headerShortcuts = null;
		if (usesDefaultSkin) {
			headerShortcuts = skinInflater.inflate(R.layout.list_header_shortcuts, null, false);
		} else {
			int id = skinResources.getIdentifier("list_header_shortcuts", "layout", skinPackage);
			if (id != 0) {
				headerShortcuts = skinInflater.inflate(id, null, false);
			} else {
				headerShortcuts = appInflater.inflate(R.layout.list_header_shortcuts, null, false);
			}
		}
		return headerShortcuts;
	}

	/**
	 * No fallback applies here: each id the skin does not define comes back as 0 in the new
	 * DisplaySettings, and a new holder is built on every call.
	 */
	public final DisplaySettings getListItemIds() {
		DisplaySettings listItemIds;
		if (usesDefaultSkin) {
			listItemIds = SkinHelper.listItemIds;
		} else {
			int line1 = skinResources.getIdentifier("line1", "id", skinPackage);
			int line2 = skinResources.getIdentifier("line2", "id", skinPackage);
			int playIndicator = skinResources.getIdentifier("play_indicator", "id", skinPackage);
			int icon = skinResources.getIdentifier("icon", "id", skinPackage);
			int duration = skinResources.getIdentifier("duration", "id", skinPackage);
			int progressCircle = skinResources.getIdentifier("progress_circle", "id", skinPackage);
			int menu = skinResources.getIdentifier("menu", "id", skinPackage);
			int selector = skinResources.getIdentifier("selector", "id", skinPackage);
			listItemIds = new DisplaySettings(line1, line2, playIndicator, icon, duration, progressCircle, menu, selector);
		}
		return listItemIds;
	}

	/**
	 * Same approach as getListItemIds: a fresh LayoutConfig on every call, with 0 for any
	 * sliding-menu id the skin lacks.
	 */
	public final LayoutConfig getSlidingMenuIds() {
		LayoutConfig slidingMenuIds;
		if (usesDefaultSkin) {
			slidingMenuIds = SkinHelper.slidingMenuIds;
		} else {
			int slidingmenu_list = skinResources.getIdentifier("slidingmenu_list", "id", skinPackage);
			int slidingmenu_edit = skinResources.getIdentifier("slidingmenu_edit", "id", skinPackage);
			int icon = skinResources.getIdentifier("icon", "id", skinPackage);
			int viewtitle = skinResources.getIdentifier("viewtitle", "id", skinPackage);
			int action_undo = skinResources.getIdentifier("action_undo", "id", skinPackage);
			int numberitems = skinResources.getIdentifier("numberitems", "id", skinPackage);
			int action_icon = skinResources.getIdentifier("action_icon", "id", skinPackage);
			int viewheader = skinResources.getIdentifier("viewheader", "id", skinPackage);
			slidingMenuIds = new LayoutConfig(slidingmenu_list, slidingmenu_edit, icon, viewtitle, action_undo, numberitems, action_icon, viewheader);
		}
		return slidingMenuIds;
	}
	
	/**
	 * header_title acts as the marker for the whole set. If the skin lacks it, the static default
	 * holder is returned and no other header names are looked up; otherwise each remaining field
	 * is looked up and may individually be 0.
	 */
	public final HeaderIds getListHeaderIds() {
		HeaderIds listHeaderIds;
		if (usesDefaultSkin) {
			listHeaderIds = SkinHelper.listHeaderIds;
		} else {
			listHeaderIds = new HeaderIds();
			listHeaderIds.headerTitle = skinResources.getIdentifier("header_title", "id", skinPackage);
			if (listHeaderIds.headerTitle == 0) {
				return SkinHelper.listHeaderIds;
			}
			listHeaderIds.headerTitles = skinResources.getIdentifier("header_titles", "id", skinPackage);
			listHeaderIds.subtitle = skinResources.getIdentifier("header_subtitle", "id", skinPackage);
			listHeaderIds.subSubtitle = skinResources.getIdentifier("header_subsubtitle", "id", skinPackage);
			listHeaderIds.art = skinResources.getIdentifier("header_art", "id", skinPackage);
			listHeaderIds.num = skinResources.getIdentifier("header_num", "id", skinPackage);
			listHeaderIds.shortcuts = skinResources.getIdentifier("header_shortcuts", "id", skinPackage);
			listHeaderIds.playAll = skinResources.getIdentifier("header_playall", "id", skinPackage);
			listHeaderIds.shuffleAll = skinResources.getIdentifier("header_shuffleall", "id", skinPackage);
			listHeaderIds.shuffleAllText = skinResources.getIdentifier("header_shufflealltext", "id", skinPackage);
			listHeaderIds.queueAll = skinResources.getIdentifier("header_queueall", "id", skinPackage);
		}
		return listHeaderIds;
	}
	
	/**
	 * For a custom skin, a missing list_item_primary yields 0 (transparent) rather than the app
	 * color, because this getter has no app fallback, unlike getEmptyTextColor.
	 */
	public final int getListItemPrimaryColor() {
		int primaryItemColor;
		if (usesDefaultSkin) {
			primaryItemColor = skinResources.getColor(R.color.list_item_primary);
		} else {
			primaryItemColor = getSkinColor("list_item_primary");
		}
		return primaryItemColor;
	}
	
	/**
	 * The custom-skin branch takes the shape from the app's progress_medium and only the tint from
	 * the skin. SRC_IN keeps the drawable's alpha and replaces its color; with no progress_color
	 * in the skin the drawable is returned untinted.
	 */
	public final Drawable getProgressDrawable() {
		Drawable progressDrawable;
		if (usesDefaultSkin) {
			progressDrawable = skinResources.getDrawable(R.drawable.progress_medium);
			progressDrawable.setColorFilter(skinResources.getColor(R.color.progress_color), PorterDuff.Mode.SRC_IN);
		} else {
			progressDrawable = appResources.getDrawable(R.drawable.progress_medium);
			int progressColor = getSkinColor("progress_color");
			if (progressColor != 0) {
				progressDrawable.setColorFilter(progressColor, PorterDuff.Mode.SRC_IN);
			}
		}
		return progressDrawable;
	}
	
	/**
	 * As with getListItemPrimaryColor, a custom skin that lacks lanbetor_color returns 0.
	 * getHighlightColor below behaves the same for highlight_color.
	 */
	public final int getLanbeTorColor() {
		int lanbeTorColor;
		if (usesDefaultSkin) {
			lanbeTorColor = skinResources.getColor(R.color.lanbetor_color);
		} else {
			lanbeTorColor = getSkinColor("lanbetor_color");
		}
		return lanbeTorColor;
	}
	
	public final int getHighlightColor() {
		int highlightColor;
		if (usesDefaultSkin) {
			highlightColor = skinResources.getColor(R.color.highlight_color);
		} else {
			highlightColor = getSkinColor("highlight_color");
		}
		return highlightColor;
	}
	
	/**
	 * For a custom skin, a missing list_selector returns null. This getter and the next four list
	 * drawables substitute no app drawable, so callers must handle null.
	 */
	public final Drawable getListSelector() {
		Drawable listSelector;
		if (usesDefaultSkin) {
			listSelector = skinResources.getDrawable(R.drawable.list_selector);
		} else {
			listSelector = getSkinDrawable("list_selector");
		}
		return listSelector;
	}

	public final Drawable getListTransparentSelector() {
		Drawable listSelector;
		if (usesDefaultSkin) {
			listSelector = skinResources.getDrawable(R.drawable.list_transparent_selector);
		} else {
			listSelector = getSkinDrawable("list_transparent_selector");
		}
		return listSelector;
	}
	
	public final Drawable getListBgPressed() {
		Drawable listBgPressed;
		if (usesDefaultSkin) {
			listBgPressed = skinResources.getDrawable(R.drawable.list_bg_pressed);
		} else {
			listBgPressed = getSkinDrawable("list_bg_pressed");
		}
		return listBgPressed;
	}

	public final Drawable getListBg() {
		Drawable listBg;
		if (usesDefaultSkin) {
			listBg = skinResources.getDrawable(R.drawable.list_bg);
		} else {
			listBg = getSkinDrawable("list_bg");
		}
		return listBg;
	}

	public final Drawable getListSelectedSelector() {
		Drawable listSelectedSelector;
		if (usesDefaultSkin) {
			listSelectedSelector = skinResources.getDrawable(R.drawable.list_selected_selector);
		} else {
			listSelectedSelector = getSkinDrawable("list_selected_selector");
		}
		return listSelectedSelector;
	}

	/**
	 * Lookup order for a custom skin: the skin drawable with the same name as the app resource,
	 * then the app drawable itself. The default skin reads the app drawable directly.
	 */
	public final Drawable getPlaylistIcon() {
		Drawable playlistIcon;
		if (usesDefaultSkin) {
			playlistIcon = skinResources.getDrawable(R.drawable.ic_mp_playlist_list);
		} else {
			playlistIcon = getSkinDrawable("ic_mp_playlist_list");
			// Fallback to the default icon if we failed to load it
			if (playlistIcon == null) {
				playlistIcon = appResources.getDrawable(R.drawable.ic_mp_playlist_list);
			}
		}
		return playlistIcon;
	}

	public final Drawable getSmartPlaylistIcon() {
		Drawable smartPlaylistIcon;
		if (usesDefaultSkin) {
			smartPlaylistIcon = skinResources.getDrawable(R.drawable.ic_mp_playlist_smart_list);
		} else {
			smartPlaylistIcon = getSkinDrawable("ic_mp_playlist_smart_list");
			if (smartPlaylistIcon == null) {
				smartPlaylistIcon = appResources.getDrawable(R.drawable.ic_mp_playlist_smart_list);
			}
		}
		return smartPlaylistIcon;
	}
	
	/**
	 * The default skin decodes through skinResources, which for that skin are the app's own
	 * resources. Each call decodes a new Bitmap that the caller owns; the folder getters below
	 * work the same way.
	 */
	public final Bitmap getFolderUnknownBitmap() {
		Bitmap bmp;
		if (usesDefaultSkin) {
			bmp = BitmapFactory.decodeResource(skinResources, R.drawable.list_folder_unknown);
		} else {
			bmp = getSkinBitmap("list_folder_unknown");
			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(appResources, R.drawable.list_folder_unknown);
			}
		}
		return bmp;
	}

	public final Bitmap getFolderSongBitmap() {
		Bitmap bmp;
		if (usesDefaultSkin) {
			bmp = BitmapFactory.decodeResource(skinResources, R.drawable.list_folder_song);
		} else {
			bmp = getSkinBitmap("list_folder_song");
			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(appResources, R.drawable.list_folder_song);
			}
		}
		return bmp;
	}

	public final Bitmap getFolderMusicBitmap() {
		Bitmap bmp;
		if (usesDefaultSkin) {
			bmp = BitmapFactory.decodeResource(skinResources, R.drawable.list_folder_music);
		} else {
			bmp = getSkinBitmap("list_folder_music");
			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(appResources, R.drawable.list_folder_music);
			}
		}
		return bmp;
	}

	public final Bitmap getFolderBitmap() {
		Bitmap bmp;
		if (usesDefaultSkin) {
			bmp = BitmapFactory.decodeResource(skinResources, R.drawable.list_folder);
		} else {
			bmp = getSkinBitmap("list_folder");
			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(appResources, R.drawable.list_folder);
			}
		}
		return bmp;
	}

	public final Bitmap getFolderFrontBitmap() {
		Bitmap bmp;
		if (usesDefaultSkin) {
			bmp = BitmapFactory.decodeResource(skinResources, R.drawable.list_folder_front);
		} else {
			bmp = getSkinBitmap("list_folder_front");
			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(appResources, R.drawable.list_folder_front);
			}
		}
		return bmp;
	}

	public final Bitmap getFolderBackBitmap() {
		Bitmap bmp;
		if (usesDefaultSkin) {
			bmp = BitmapFactory.decodeResource(skinResources, R.drawable.list_folder_back);
		} else {
			bmp = getSkinBitmap("list_folder_back");
			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(appResources, R.drawable.list_folder_back);
			}
		}
		return bmp;
	}

	/**
	 * Same lookup as the folder bitmaps; the result is decoded at its resource size and not scaled
	 * here.
	 */
	public final Bitmap getSeekbarTouchBitmap() {
		Bitmap bmp;
		if (usesDefaultSkin) {
			bmp = BitmapFactory.decodeResource(skinResources, R.drawable.mp_seekbar_touch);
		} else {
			bmp = getSkinBitmap("mp_seekbar_touch");
			if (bmp == null) {
				bmp = BitmapFactory.decodeResource(appResources, R.drawable.mp_seekbar_touch);
			}
		}
		return bmp;
	}
	
	/**
	 * When a custom skin has no indicator of its own, the theme code picks one of three app
	 * variants. Code 3 gives the light one, 2 and 4 give the dark one, and anything else,
	 * including -1 for a skin without skin_theme, gives the plain one.
	 */
	public final Drawable getHomeAsUpIndicator() {
		Drawable homeAsUp;
		if (usesDefaultSkin) {
			homeAsUp = skinResources.getDrawable(R.drawable.actionbar_homeasupindicator);
		} else {
			homeAsUp = getSkinDrawable("actionbar_homeasupindicator");
			if (homeAsUp == null) {
				switch (skinTheme) {
					case 3:
						homeAsUp = appResources.getDrawable(R.drawable.actionbar_homeasupindicator_light);
						break;
					case 2:
					case 4:
						homeAsUp = appResources.getDrawable(R.drawable.actionbar_homeasupindicator_dark);
						break;
					case 1:
					case 0:
					case -1:
					default:
						homeAsUp = appResources.getDrawable(R.drawable.actionbar_homeasupindicator);
						break;
				}
			}
		}
		return homeAsUp;
	}
	
	/**
	 * Uses the same theme-to-variant mapping as getHomeAsUpIndicator, applied to the
	 * actionbar_homeasmenuindicator assets.
	 */
	public final Drawable getHomeAsMenuIndicator() {
		Drawable menuIndicator;
		if (usesDefaultSkin) {
			menuIndicator = skinResources.getDrawable(R.drawable.actionbar_homeasmenuindicator);
		} else {
			menuIndicator = getSkinDrawable("actionbar_homeasmenuindicator");
			if (menuIndicator == null) {
				switch (skinTheme) {
					case 3:
						menuIndicator = appResources.getDrawable(R.drawable.actionbar_homeasmenuindicator_light);
						break;
					case 2:
					case 4:
						menuIndicator = appResources.getDrawable(R.drawable.actionbar_homeasmenuindicator_dark);
						break;
					case 1:
					case 0: 
					case -1:
					default:
						menuIndicator = appResources.getDrawable(R.drawable.actionbar_homeasmenuindicator);
						break;
				}
			}
		}
		return menuIndicator;
	}

	/**
	 * Skin drawable first, then the app drawable of the same name; getArtistIcon below does the
	 * same.
	 */
	public final Drawable getAlbumIcon() {
		Drawable albumIcon;
		if (usesDefaultSkin) {
			albumIcon = skinResources.getDrawable(R.drawable.ic_browsing_album);
		} else {
			albumIcon = getSkinDrawable("ic_browsing_album");
			if (albumIcon == null) {
				albumIcon = appResources.getDrawable(R.drawable.ic_browsing_album);
			}
		}
		return albumIcon;
	}
	
	public final Drawable getArtistIcon() {
		Drawable artistIcon;
		if (usesDefaultSkin) {
			artistIcon = skinResources.getDrawable(R.drawable.ic_browsing_artist);
		} else {
			artistIcon = getSkinDrawable("ic_browsing_artist");
			if (artistIcon == null) {
				artistIcon = appResources.getDrawable(R.drawable.ic_browsing_artist);
			}
		}
		return artistIcon;
	}

	/**
	 * For a custom skin, the lookup tries albumart_unknown_grid, then the skin's generic
	 * art_unknown_grid, then the app image. The result is then scaled to a square of artSize.
	 * Example: a 200x200 source with artSize 150 becomes a new 150x150 bitmap and the source is
	 * recycled; a 150x150 source is returned as is.
	 */
	public final Bitmap getAlbumArtGridBitmap(int artSize) {
		Bitmap artBitmap;
		if (usesDefaultSkin) {
			artBitmap = BitmapFactory.decodeResource(skinResources, R.drawable.albumart_unknown_grid);
		} else {
			artBitmap = getSkinBitmap("albumart_unknown_grid");
			if (artBitmap == null) {
				artBitmap = getSkinBitmap("art_unknown_grid");
				if (artBitmap == null) {
					artBitmap = BitmapFactory.decodeResource(appResources, R.drawable.albumart_unknown_grid);
				}
			}
		}
		// Both target dimensions are artSize, so a non-square source is stretched to a square.
		if (artBitmap != null && (artBitmap.getWidth() != artSize || artBitmap.getHeight() != artSize)) {
			Bitmap oldBitmap = artBitmap;
			try {
				artBitmap = Bitmap.createScaledBitmap(artBitmap, artSize, artSize, true);
			} catch (OutOfMemoryError e) {
				Log.e("SkinHelper", "OOM: width=" + oldBitmap.getWidth() + ",height=" + oldBitmap.getHeight(), e);
				artBitmap = null;
			}
			// This one comparison covers both outcomes. After a successful scale the old bitmap is
			// recycled. After an OutOfMemoryError artBitmap is null, which also differs from
			// oldBitmap, so the source is still recycled and null is returned.
			if (artBitmap != oldBitmap) {
				oldBitmap.recycle();
			}
		}
		return artBitmap;
	}
	
	/**
	 * isActionBarIcon chooses between the action-bar and menu variants throughout. Below API 11 a
	 * custom skin gets the plain app icon without the skin being consulted. From API 11 on, the
	 * skin's icon is tried first and then an app icon chosen by theme code.
	 */
	public final Drawable getEqualizerIcon(boolean isActionBarIcon) {
		Drawable eqIcon = null;
		if (usesDefaultSkin) {
			if (isActionBarIcon) {
				eqIcon = skinResources.getDrawable(R.drawable.ic_action_eq);
			} else {
				eqIcon = skinResources.getDrawable(R.drawable.ic_menu_eq);
			}
		} else {
			if (android.os.Build.VERSION.SDK_INT < 11) {
				if (isActionBarIcon) {
					eqIcon = appResources.getDrawable(R.drawable.ic_action_eq);
				} else {
					eqIcon = appResources.getDrawable(R.drawable.ic_menu_eq);
				}
			} else {
				if (isActionBarIcon) {
					eqIcon = getSkinDrawable("ic_action_eq");
				} else {
					eqIcon = getSkinDrawable("ic_menu_eq");
				}
				if (eqIcon == null) {
					switch (skinTheme) {
						case 3:
							if (isActionBarIcon) {
								eqIcon = appResources.getDrawable(R.drawable.ic_action_eq_light);
							} else {
								eqIcon = appResources.getDrawable(R.drawable.ic_menu_eq_light);
							}
							break;
						case 2:
						case 4:
							if (isActionBarIcon) {
								eqIcon = appResources.getDrawable(R.drawable.ic_action_eq_dark);
							} else {
								eqIcon = appResources.getDrawable(R.drawable.ic_menu_eq_dark);
							}
							break;
						case 1:
						case -1:
						case 0:
						default:
							if (isActionBarIcon) {
								eqIcon = appResources.getDrawable(R.drawable.ic_action_eq);
							} else {
								eqIcon = appResources.getDrawable(R.drawable.ic_menu_eq);
							}
							break;
					}
					// Last step: if the themed lookup still left eqIcon null, the plain app
					// variant for the requested kind is used.
					if (eqIcon == null) {
						if (isActionBarIcon) {
							eqIcon = appResources.getDrawable(R.drawable.ic_action_eq);
						} else {
							eqIcon = appResources.getDrawable(R.drawable.ic_menu_eq);
						}
					}
				}
			}
		}
		return eqIcon;
	}

	/**
	 * Inflated against parent for its layout params but not attached to it. The skin's
	 * slidingmenu_row id is looked up on the first call and reused afterwards, including a cached
	 * 0.
	 */
	public final View inflateSlidingMenuRow(ViewGroup parent) {
		View row;
		if (usesDefaultSkin) {
			row = skinInflater.inflate(R.layout.slidingmenu_row, parent, false);
		} else {
			if (!slidingMenuRowLoaded) {
				slidingMenuRowId = skinResources.getIdentifier("slidingmenu_row", "layout", skinPackage);
				slidingMenuRowLoaded = true;
			}
			if (slidingMenuRowId != 0) {
				row = skinInflater.inflate(slidingMenuRowId, parent, false);
			} else {
				row = appInflater.inflate(R.layout.slidingmenu_row, parent, false);
			}
		}
		return row;
	}

	/**
	 * isEdit picks the edit or the normal row layout. Each has its own cached id pair, so a skin
	 * may supply one and not the other, and the missing one comes from the app.
	 */
	public final View inflateListItemIcon(ViewGroup parent, boolean isEdit) {
		View row;
		if (usesDefaultSkin) {
			if (isEdit) {
				row = skinInflater.inflate(R.layout.list_item_icon_edit, parent, false);
			} else {
				row = skinInflater.inflate(R.layout.list_item_icon, parent, false);
			}
		} else {
			if (isEdit) {
				if (!listItemIconEditLoaded) {
					listItemIconEditId = skinResources.getIdentifier("list_item_icon_edit", "layout", skinPackage);
					listItemIconEditLoaded = true;
				}
				if (listItemIconEditId != 0) {
					row = skinInflater.inflate(listItemIconEditId, parent, false);
				} else {
					row = appInflater.inflate(R.layout.list_item_icon_edit, parent, false);
				}
			} else {
				if (!listItemIconLoaded) {
					listItemIconId = skinResources.getIdentifier("list_item_icon", "layout", skinPackage);
					listItemIconLoaded = true;
				}
				if (listItemIconId != 0) {
					row = skinInflater.inflate(listItemIconId, parent, false);
				} else {
					row = appInflater.inflate(R.layout.list_item_icon, parent, false);
				}
			}
		}
		return row;
	}
	
	/**
	 * Picks a now-playing layout from a table of exact screen sizes and densities, sets it as the
	 * activity's content, and returns the ids callers use to find its widgets. Both branches use
	 * the same table: the default skin sets an app layout directly, while a custom skin resolves
	 * the same layout name in its package. The size-specific layouts are chosen only with ratings
	 * on and in portrait; without ratings every row picks audio_player.
	 */
	public final NowPlayingIds setupNowPlayingLayout(SherlockFragmentActivity activity)
	{
		NowPlayingIds nowPlayingIds;
		// Theme first, before any content view is set, so the new content is inflated with it.
		applySkinTheme(activity);
		boolean useRatings = settings.isPlayerVisibleRatings();
		Configuration config = skinResources.getConfiguration();
		DisplayMetrics metrics = skinResources.getDisplayMetrics();
		int densityDpi = metrics.densityDpi;
		int widthPixels;
		int heightPixels;
		// From API 13 the sizes are the configuration's screen width and height in dp. On older
		// versions the dots-per-inch values xdpi and ydpi are used instead, truncated to int.
		if (android.os.Build.VERSION.SDK_INT >= 13) {
			widthPixels = config.screenWidthDp;
			heightPixels = config.screenHeightDp;
		} else {
			widthPixels = (int) metrics.xdpi;
			heightPixels = (int) metrics.ydpi;
		}
		boolean isPortrait = (config.orientation == Configuration.ORIENTATION_PORTRAIT);
		if (usesDefaultSkin) {
			// Matching is exact: width 411 with height 658 or 659, or width 689 or 690 with height
			// 386, at density 560. With ratings on, portrait selects audio_player_xxhdpi_1440x2560
			// and landscape audio_player_with_ratings. A screen reporting 412 wide falls through
			// to the final else.
			if (((widthPixels == 411 && (heightPixels == 658 || heightPixels == 659)) || ((widthPixels == 689 || widthPixels == 690) && heightPixels == 386)) && densityDpi == 560) {
				if (useRatings) {
					if (isPortrait) {
						activity.setContentView(R.layout.audio_player_xxhdpi_1440x2560);
					} else
						activity.setContentView(R.layout.audio_player_with_ratings);
				} else
					activity.setContentView(R.layout.audio_player);
			} else if (((widthPixels == 360 && heightPixels == 615) || (widthPixels == 640 && heightPixels == 335)) && (densityDpi == 320 || densityDpi == 640)) {
				// Example: a portrait screen reporting 360 by 615 at density 320 or 640, with
				// ratings shown, gets audio_player_xhdpi_720x1280; the same screen without ratings
				// gets audio_player.
				if (useRatings) {
					if (isPortrait) {
						activity.setContentView(R.layout.audio_player_xhdpi_720x1280);
					} else
						activity.setContentView(R.layout.audio_player_with_ratings);
				} else
					activity.setContentView(R.layout.audio_player);
			} else if (widthPixels == 400 && heightPixels == 615 && densityDpi == 320) {
				// In this row only, landscape with ratings gets plain audio_player rather than
				// audio_player_with_ratings.
				if (useRatings) {
					if (isPortrait) {
						activity.setContentView(R.layout.audio_player_xhdpi_800x1280);
					} else
						activity.setContentView(R.layout.audio_player);
				} else
					activity.setContentView(R.layout.audio_player);
			} else if (((widthPixels == 360 && heightPixels == 614) || (widthPixels == 640 && heightPixels == 334)) && densityDpi == 240) {
				if (useRatings) {
					if (isPortrait) {
						activity.setContentView(R.layout.audio_player_hdpi_540x960);
					} else
						activity.setContentView(R.layout.audio_player_with_ratings);
				} else
					activity.setContentView(R.layout.audio_player);
			} else if (((widthPixels == 320 && heightPixels == 545) || (widthPixels == 570 && heightPixels == 294)) && densityDpi == 240) {
				if (useRatings) {
					if (isPortrait) {
						activity.setContentView(R.layout.audio_player_hdpi_480x854);
					} else
						activity.setContentView(R.layout.audio_player_with_ratings);
				} else
					activity.setContentView(R.layout.audio_player);
			} else if (((widthPixels == 800 && heightPixels == 1232) || (widthPixels == 1280 && heightPixels == 752)) && densityDpi == 240) {
				// This row matches large sizes, 800 by 1232 or 1280 by 752, at density 240.
				if (useRatings) {
					if (isPortrait) {
						activity.setContentView(R.layout.audio_player_hdpi_1200x1920);
					} else
						activity.setContentView(R.layout.audio_player_with_ratings);
				} else
					activity.setContentView(R.layout.audio_player);
			} else if (widthPixels == 480 && (heightPixels == 775 || heightPixels == 831) && densityDpi == 160) {
				if (useRatings) {
					if (isPortrait) {
						activity.setContentView(R.layout.audio_player_mdpi_480x800);
					} else
						activity.setContentView(R.layout.audio_player_with_ratings);
				} else
					activity.setContentView(R.layout.audio_player);
			} else if (widthPixels == 600 && (heightPixels == 951 || heightPixels == 999) && densityDpi == 160) {
				// The 600-wide row at density 160 reuses audio_player_mdpi_480x800, the same
				// portrait layout as the 480-wide row above.
				if (useRatings) {
					if (isPortrait) {
						activity.setContentView(R.layout.audio_player_mdpi_480x800);
					} else
						activity.setContentView(R.layout.audio_player_with_ratings);
				} else
					activity.setContentView(R.layout.audio_player);
			} else {
				// Any size or density outside the table gets plain audio_player whatever the
				// ratings setting.
				activity.setContentView(R.layout.audio_player);
			}
			// The returned holder contains the app ids that match whichever app layout was just
			// set.
			nowPlayingIds = audioPlayerIds;
		} 
		else {
			int layoutId = 0;
			// Same conditions and layout names as the default branch above, resolved by name in
			// the skin package. Any name the skin lacks leaves layoutId at 0.
			if (((widthPixels == 411 && (heightPixels == 658 || heightPixels == 659)) || ((widthPixels == 689 || widthPixels == 690) && heightPixels == 386)) && densityDpi == 560) {
				if (useRatings) {
					if (isPortrait) {
						layoutId = skinResources.getIdentifier("audio_player_xxhdpi_1440x2560", "layout", skinPackage);
					} else
						layoutId = skinResources.getIdentifier("audio_player_with_ratings", "layout", skinPackage);
				} else
					layoutId = skinResources.getIdentifier("audio_player", "layout", skinPackage);
			} else if (((widthPixels == 360 && heightPixels == 615) || (widthPixels == 640 && heightPixels == 335)) && (densityDpi == 320 || densityDpi == 640)) {
				if (useRatings) {
					if (isPortrait) {
						layoutId = skinResources.getIdentifier("audio_player_xhdpi_720x1280", "layout", skinPackage);
					} else
						layoutId = skinResources.getIdentifier("audio_player_with_ratings", "layout", skinPackage);
				} else
					layoutId = skinResources.getIdentifier("audio_player", "layout", skinPackage);
			} else if (widthPixels == 400 && heightPixels == 615 && densityDpi == 320) {
				if (useRatings) {
					if (isPortrait) {
						layoutId = skinResources.getIdentifier("audio_player_xhdpi_800x1280", "layout", skinPackage);
					} else
						layoutId = skinResources.getIdentifier("audio_player", "layout", skinPackage);
				} else
					layoutId = skinResources.getIdentifier("audio_player", "layout", skinPackage);
			} else if (((widthPixels == 360 && heightPixels == 614) || (widthPixels == 640 && heightPixels == 334)) && densityDpi == 240) {
				if (useRatings) {
					if (isPortrait) {
						layoutId = skinResources.getIdentifier("audio_player_hdpi_540x960", "layout", skinPackage);
					} else
						layoutId = skinResources.getIdentifier("audio_player_with_ratings", "layout", skinPackage);
				} else
					layoutId = skinResources.getIdentifier("audio_player", "layout", skinPackage);
			} else if (((widthPixels == 320 && heightPixels == 545) || (widthPixels == 570 && heightPixels == 294)) && densityDpi == 240) {
				if (useRatings) {
					if (isPortrait) {
						layoutId = skinResources.getIdentifier("audio_player_hdpi_480x854", "layout", skinPackage);
					} else
						layoutId = skinResources.getIdentifier("audio_player_with_ratings", "layout", skinPackage);
				} else
					layoutId = skinResources.getIdentifier("audio_player", "layout", skinPackage);
			} else if (((widthPixels == 800 && heightPixels == 1232) || (widthPixels == 1280 && heightPixels == 752)) && densityDpi == 240) {
				if (useRatings) {
					if (isPortrait) {
						layoutId = skinResources.getIdentifier("audio_player_hdpi_1200x1920", "layout", skinPackage);
					} else
						layoutId = skinResources.getIdentifier("audio_player_with_ratings", "layout", skinPackage);
				} else
					layoutId = skinResources.getIdentifier("audio_player", "layout", skinPackage);
			} else if (widthPixels == 480 && (heightPixels == 775 || heightPixels == 831) && densityDpi == 160) {
				if (useRatings) {
					if (isPortrait) {
						layoutId = skinResources.getIdentifier("audio_player_mdpi_480x800", "layout", skinPackage);
					} else
						layoutId = skinResources.getIdentifier("audio_player_with_ratings", "layout", skinPackage);
				} else
					layoutId = skinResources.getIdentifier("audio_player", "layout", skinPackage);
			} else if (widthPixels == 600 && (heightPixels == 951 || heightPixels == 999) && densityDpi == 160) {
				if (useRatings) {
					if (isPortrait) {
						layoutId = skinResources.getIdentifier("audio_player_mdpi_480x800", "layout", skinPackage);
					} else
						layoutId = skinResources.getIdentifier("audio_player_with_ratings", "layout", skinPackage);
				} else
					layoutId = skinResources.getIdentifier("audio_player", "layout", skinPackage);
			} else {
				layoutId = skinResources.getIdentifier("audio_player", "layout", skinPackage);
			}
			
			// Without the chosen layout in the skin, the app layout and the static ids are used.
			if (layoutId == 0) {
				activity.setContentView(R.layout.audio_player);
				// The three styling calls still run on this fallback, so a skin that lacks only
				// this layout keeps its bar background, title color and icons.
				applyHomeAsUpIndicator(activity);
				applyActionBarStyle(activity);
				applyActionModeStyle(activity);
				return audioPlayerIds;
			}
			// Inflated through skinInflater with no parent, so the skin context and the custom
			// factory are in effect, then passed to setContentView as a finished view.
			View content = skinInflater.inflate(layoutId, null);
			// The styling calls follow setContentView because they look up action bar views
			// through activity.findViewById.
			activity.setContentView(content);

			// Update the action bar, home as up indicator, etc.
			applyHomeAsUpIndicator(activity);
			applyActionBarStyle(activity);
			applyActionModeStyle(activity);

			// Look up the resource IDs in the skin package
			nowPlayingIds = new NowPlayingIds();
			// Each id is looked up by name in the skin, so a widget the skin omits yields 0 in its
			// field. None of these fields falls back to audioPlayerIds.
			nowPlayingIds.currentTime = skinResources.getIdentifier("mp_currenttime", "id", skinPackage);
			nowPlayingIds.totalTime = skinResources.getIdentifier("mp_totaltime", "id", skinPackage);
			nowPlayingIds.seekBar = skinResources.getIdentifier("mp_seekbar", "id", skinPackage);
			nowPlayingIds.albumArt = skinResources.getIdentifier("mp_album_art", "id", skinPackage);
			nowPlayingIds.artistAlbum = skinResources.getIdentifier("mp_nowplaying_artist_album", "id", skinPackage);
			nowPlayingIds.artist = skinResources.getIdentifier("mp_nowplaying_artist", "id", skinPackage);
			nowPlayingIds.album = skinResources.getIdentifier("mp_nowplaying_album", "id", skinPackage);
			nowPlayingIds.title = skinResources.getIdentifier("mp_nowplaying_title", "id", skinPackage);
			nowPlayingIds.trackNum = skinResources.getIdentifier("mp_tracknum", "id", skinPackage);
			nowPlayingIds.prevButton = skinResources.getIdentifier("mp_control_prev", "id", skinPackage);
			nowPlayingIds.pauseButton = skinResources.getIdentifier("mp_control_pause", "id", skinPackage);
			nowPlayingIds.nextButton = skinResources.getIdentifier("mp_control_next", "id", skinPackage);
			nowPlayingIds.playlist = skinResources.getIdentifier("mp_nowplaying_playlist", "id", skinPackage);
			nowPlayingIds.playlistContent = skinResources.getIdentifier("plist_content", "id", skinPackage);
			nowPlayingIds.shuffleButton = skinResources.getIdentifier("mp_control_shuffle", "id", skinPackage);
			nowPlayingIds.repeatButton = skinResources.getIdentifier("mp_control_repeat", "id", skinPackage);
			nowPlayingIds.auxControls = skinResources.getIdentifier("mp_controls_aux", "id", skinPackage);
			nowPlayingIds.ratingsFlipper = skinResources.getIdentifier("mp_volume_ratings_flipper", "id", skinPackage);
			nowPlayingIds.ratingBar = skinResources.getIdentifier("mp_rating_bar", "id", skinPackage);
			nowPlayingIds.volumeButton = skinResources.getIdentifier("mp_control_vol", "id", skinPackage);
			nowPlayingIds.volumeBar = skinResources.getIdentifier("mp_volume_bar", "id", skinPackage);
			nowPlayingIds.shortcuts = skinResources.getIdentifier("mp_shortcuts", "id", skinPackage);
			nowPlayingIds.viewLyricsIcon = skinResources.getIdentifier("mp_shortcut_viewlyrics", "id", skinPackage);
			nowPlayingIds.viewLyricsText = skinResources.getIdentifier("mp_shortcut_viewlyricstext", "id", skinPackage);
			nowPlayingIds.shareIcon = skinResources.getIdentifier("mp_shortcut_share", "id", skinPackage);
			nowPlayingIds.shareText = skinResources.getIdentifier("mp_shortcut_sharetext", "id", skinPackage);
			nowPlayingIds.addToIcon = skinResources.getIdentifier("mp_shortcut_addto", "id", skinPackage);
			nowPlayingIds.addToText = skinResources.getIdentifier("mp_shortcut_addtotext", "id", skinPackage);
			nowPlayingIds.closeButton = skinResources.getIdentifier("mp_control_close", "id", skinPackage);
			// The defaultArt field takes the id named mp_control_eq.
			nowPlayingIds.defaultArt = skinResources.getIdentifier("mp_control_eq", "id", skinPackage);
			nowPlayingIds.overflowButton = skinResources.getIdentifier("mp_control_overflow", "id", skinPackage);
			nowPlayingIds.slidingPanel = skinResources.getIdentifier("mp_control_slidingpanel", "id", skinPackage);
			nowPlayingIds.controlsBackground = skinResources.getIdentifier("mp_controls_bg", "id", skinPackage);
		}
		return nowPlayingIds;
	}
	
	/**
	 * supportsGainConfig chooses the _sp variant of the equalizer layout. Whichever layout ends up
	 * set, the support action bar is hidden when present. The result is the static ids for an app
	 * layout, or a freshly looked-up set for a skin layout.
	 */
	public final EqualizerIds setupEqualizerLayout(SherlockFragmentActivity activity, boolean supportsGainConfig) {
		EqualizerIds equalizerIds;
		applySkinTheme(activity);
		if (usesDefaultSkin) {
			if (supportsGainConfig) {
				activity.setContentView(R.layout.eq_audio_effects_sp);
			} else {
				activity.setContentView(R.layout.eq_audio_effects);
			}

			com.actionbarsherlock.app.ActionBar actionBar = activity.getSupportActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
			equalizerIds = SkinHelper.equalizerIds;
		} else {
			int layoutId;
			if (supportsGainConfig) {
				layoutId = skinResources.getIdentifier("eq_audio_effects_sp", "layout", skinPackage);
			} else {
				layoutId = skinResources.getIdentifier("eq_audio_effects", "layout", skinPackage);
			}
			if (layoutId != 0) {
				// The skin layout's root must be a LinearLayout, or this cast throws
				// ClassCastException.
				LinearLayout content = (LinearLayout) skinInflater.inflate(layoutId, null);
				activity.setContentView(content);

				com.actionbarsherlock.app.ActionBar actionBar = activity.getSupportActionBar();
				if (actionBar != null) {
					actionBar.hide();
				}
				
				// Look up the resource IDs in the skin package
				int	eq_title = skinResources.getIdentifier("eq_title", "id", skinPackage);
				int	eq_preamp = skinResources.getIdentifier("eq_preamp", "id", skinPackage);
				int	eq_preamp_v = skinResources.getIdentifier("eq_preamp_v", "id", skinPackage);
				int	eq_preamp_reset = skinResources.getIdentifier("eq_preamp_reset", "id", skinPackage);
				int	presets_spinner = skinResources.getIdentifier("presets_spinner", "id", skinPackage);
				int	presets_spinner_title = skinResources.getIdentifier("presets_spinner_title", "id", skinPackage);
				int	eq_menu = skinResources.getIdentifier("eq_menu", "id", skinPackage);
				int	eq_reset = skinResources.getIdentifier("eq_reset", "id", skinPackage);
				int	eq_edit = skinResources.getIdentifier("eq_edit", "id", skinPackage);
				int	eq_save = skinResources.getIdentifier("eq_save", "id", skinPackage);
				int	eq_enabled = skinResources.getIdentifier("eq_enabled", "id", skinPackage);
				int	eq_virtualizer = skinResources.getIdentifier("eq_virtualizer", "id", skinPackage);
				int	eq_virtualizer_title = skinResources.getIdentifier("eq_virtualizer_title", "id", skinPackage);
				int	eq_enveffect = skinResources.getIdentifier("eq_enveffect", "id", skinPackage);
				int	eq_enveffect_title = skinResources.getIdentifier("eq_enveffect_title", "id", skinPackage);
				int	eq_bassboost = skinResources.getIdentifier("eq_bassboost", "id", skinPackage);
				int	eq_bassboost_title = skinResources.getIdentifier("eq_bassboost_title", "id", skinPackage);
				int	eq_volumeboost = skinResources.getIdentifier("eq_volumeboost", "id", skinPackage);
				int	eq_volumeboost_v = skinResources.getIdentifier("eq_volumeboost_v", "id", skinPackage);
				int	eq_volumeboost_title = skinResources.getIdentifier("eq_volumeboost_title", "id", skinPackage);
				// Ten bands are used. Slot i holds the id named with band number i + 1, so slot 0
				// reads eq_band1 and slot 9 reads eq_band10; any name the skin lacks leaves 0 in
				// its slot. The arrays below follow the same scheme with a suffix.
				int[] eq_band = new int[10];
				for (int counter = 0; counter < 10; counter++)	{
					eq_band[counter] = skinResources.getIdentifier("eq_band" + (counter + 1), "id", skinPackage);
				}
				int[] eq_band_minrange = new int[10];
				for (int counter = 0; counter < 10; counter++)	{
					eq_band_minrange[counter] = skinResources.getIdentifier("eq_band" + (counter + 1) + "_minrange", "id", skinPackage);
				}
				int[] eq_band_maxrange = new int[10];
				for (int counter = 0; counter < 10; counter++)	{
					eq_band_maxrange[counter] = skinResources.getIdentifier("eq_band" + (counter + 1) + "_maxrange", "id", skinPackage);
				}
				int[] eq_band_centerrange = new int[10];
				for (int counter = 0; counter < 10; counter++)	{
					eq_band_centerrange[counter] = skinResources.getIdentifier("eq_band" + (counter + 1) + "_centerrange", "id", skinPackage);
				}
				int[] eq_band_freq = new int[10];
				for (int counter = 0; counter < 10; counter++)	{
					eq_band_freq[counter] = skinResources.getIdentifier("eq_band" + (counter + 1) + "_freq", "id", skinPackage);
				}
				int[] eq_band_space = new int[10];
				for (int counter = 0; counter < 10; counter++)	{
					eq_band_space[counter] = skinResources.getIdentifier("eq_band" + (counter + 1) + "_space", "id", skinPackage);
				}
				int[] eq_band_icon = new int[10];
				for (int counter = 0; counter < 10; counter++)	{
					eq_band_icon[counter] = skinResources.getIdentifier("eq_band" + (counter + 1) + "_icon", "id", skinPackage);
				}
				int[] eq_band_seekbar = new int[10];
				for (int counter = 0; counter < 10; counter++)	{
					eq_band_seekbar[counter] = skinResources.getIdentifier("eq_band" + (counter + 1) + "_seekbar", "id", skinPackage);
				}
				int[] eq_band_seekbar_v = new int[10];
				for (int counter = 0; counter < 10; counter++)	{
					eq_band_seekbar_v[counter] = skinResources.getIdentifier("eq_band" + (counter + 1) + "_seekbar_v", "id", skinPackage);
				}
				// Arguments follow the order of the static equalizerIds construction: twenty
				// scalar ids, then the nine ten-slot band arrays.
				equalizerIds = new EqualizerIds(eq_title, eq_preamp, eq_preamp_v, eq_preamp_reset, presets_spinner, presets_spinner_title, eq_menu, eq_reset,
						eq_edit, eq_save, eq_enabled, eq_virtualizer, eq_virtualizer_title, eq_enveffect, eq_enveffect_title, eq_bassboost, eq_bassboost_title,
						eq_volumeboost, eq_volumeboost_v, eq_volumeboost_title, eq_band, eq_band_minrange, eq_band_maxrange, eq_band_centerrange, eq_band_freq,
						eq_band_space, eq_band_icon, eq_band_seekbar, eq_band_seekbar_v);
			} else {
				// When the skin lacks the chosen equalizer layout, the app layout and static ids
				// are used, as for the default skin.
				if (supportsGainConfig) {
					activity.setContentView(R.layout.eq_audio_effects_sp);
				} else {
					activity.setContentView(R.layout.eq_audio_effects);
				}
				com.actionbarsherlock.app.ActionBar actionBar = activity.getSupportActionBar();
				if (actionBar != null) {
					actionBar.hide();
				}
				equalizerIds = SkinHelper.equalizerIds;
			}
		}
		return equalizerIds;
	}
	
	/**
	 * Unlike the other setups, this takes a plain Activity and applies no theme or action bar
	 * styling. The app layout it may set is inflated by the activity itself, not through
	 * skinInflater.
	 */
	public final WidgetIds setupLockscreenWidget(Activity activity, int widgetSizeId) {
		WidgetIds widgetIds;
		int layoutId = 0;
		boolean usePlus = settings.isLockscreenWidgetPlus();
		// The large layout is chosen only when widgetSizeId is 1 and the plus setting is off.
		// Example: size 1 with plus off gives lockscreen_widget_large, while size 1 with plus on,
		// or any other size, gives lockscreen_widget_plus.
		boolean useLarge = (widgetSizeId == 1) && !usePlus;
		int defaultLayoutId;
		if (useLarge) {
			defaultLayoutId = R.layout.lockscreen_widget_large;
		} else {
			defaultLayoutId = R.layout.lockscreen_widget_plus;
		}
		if (!usesDefaultSkin) {
			String layoutName;
			if (useLarge) {
				layoutName = "lockscreen_widget_large";
			} else {
				layoutName = "lockscreen_widget_plus";
			}
			layoutId = skinResources.getIdentifier(layoutName, "layout", skinPackage);
		}
		// layoutId is still 0 for the default skin, so this one test sends both the default skin
		// and a skin missing the layout to the app layout below.
		if (layoutId != 0) {
	        View content = skinInflater.inflate(layoutId, null);
	        activity.setContentView(content);
	
			// Look up the resource IDs in the skin package
			widgetIds = new WidgetIds();
			widgetIds.album = skinResources.getIdentifier("album", "id", skinPackage);
			widgetIds.artist = skinResources.getIdentifier("artist", "id", skinPackage);
			widgetIds.title = skinResources.getIdentifier("title", "id", skinPackage);
			widgetIds.controlPause = skinResources.getIdentifier("control_pause", "id", skinPackage);
			widgetIds.controlShuffle = skinResources.getIdentifier("control_shuffle", "id", skinPackage);
			widgetIds.controlRepeat = skinResources.getIdentifier("control_repeat", "id", skinPackage);
			widgetIds.trackNum = skinResources.getIdentifier("tracknum", "id", skinPackage);
			widgetIds.controlPrev = skinResources.getIdentifier("control_prev", "id", skinPackage);
			widgetIds.controlNext = skinResources.getIdentifier("control_next", "id", skinPackage);
			widgetIds.rating = skinResources.getIdentifier("rating", "id", skinPackage);
			widgetIds.albumArt = skinResources.getIdentifier("album_appwidget_art", "id", skinPackage);
			widgetIds.albumArtWrapper = skinResources.getIdentifier("album_appwidget_art_wrapper", "id", skinPackage);
			widgetIds.albumArtContainer = skinResources.getIdentifier("album_appwidget_art_container", "id", skinPackage);
			widgetIds.dateTime = skinResources.getIdentifier("dateTime", "id", skinPackage);
			widgetIds.ampmText = skinResources.getIdentifier("ampmText", "id", skinPackage);
			widgetIds.dateText = skinResources.getIdentifier("dateText", "id", skinPackage);
			widgetIds.lockscreenExitTab = skinResources.getIdentifier("lockscreen_exit_tab", "id", skinPackage);
			widgetIds.lockscreenExitButton = skinResources.getIdentifier("lockscreen_exit_button", "id", skinPackage);
			widgetIds.lockscreen = skinResources.getIdentifier("lockscreen", "id", skinPackage);
			// From here the fields hold drawable ids rather than view ids, also resolved in the
			// skin package; any name the skin lacks gives 0.
			widgetIds.repeatIcon = skinResources.getIdentifier("appwidget_control_repeat", "drawable", skinPackage);
			widgetIds.repeatPressedIcon = skinResources.getIdentifier("appwidget_control_repeat_pressed", "drawable", skinPackage);
			widgetIds.repeatCurrentIcon = skinResources.getIdentifier("appwidget_control_repeat_current", "drawable", skinPackage);
			widgetIds.shuffleIcon = skinResources.getIdentifier("appwidget_control_shuffle", "drawable", skinPackage);
			widgetIds.shufflePressedIcon = skinResources.getIdentifier("appwidget_control_shuffle_pressed", "drawable", skinPackage);
			widgetIds.pauseLargeSelector = skinResources.getIdentifier("appwidget_control_pause_xlarge_selector", "drawable", skinPackage);
			// The xlarge selector name is preferred and the large name is tried only if the skin
			// lacks it; with both missing the field stays 0. The play selector below works the
			// same way.
			if (widgetIds.pauseLargeSelector == 0) {
				widgetIds.pauseLargeSelector = skinResources.getIdentifier("appwidget_control_pause_large_selector", "drawable", skinPackage);
			}
			widgetIds.playLargeSelector = skinResources.getIdentifier("appwidget_control_play_xlarge_selector", "drawable", skinPackage);
			if (widgetIds.playLargeSelector == 0) {
				widgetIds.playLargeSelector = skinResources.getIdentifier("appwidget_control_play_large_selector", "drawable", skinPackage);
			}
		} else {
			// The app layout goes with the static lockscreenIds, which hold app ids.
			activity.setContentView(defaultLayoutId);
			widgetIds = SkinHelper.lockscreenIds;
		}
		return widgetIds;
	}
	
	/**
	 * Only the spacing differs by skin. For numerator 3 and denominator 10, the default skin gives
	 * "3/10" and a custom skin "3 / 10".
	 */
	public final String formatFraction(int numerator, int denominator) {
		return (usesDefaultSkin) ? String.valueOf(numerator) + "/" + denominator : String.valueOf(numerator) + " / " + denominator;
	}
	
	/**
	 * repeatMode 1 shows the repeat_current image, 2 the repeat_pressed image, and any other value
	 * the selector. For a custom skin, a skin drawable with the same name replaces the app
	 * resource when present.
	 */
	public final void setRepeatButtonImage(ImageButton control, int repeatMode) {
		switch (repeatMode) {
			case 1:
				if (usesDefaultSkin) {
					control.setImageResource(R.drawable.mp_control_repeat_current);
				} else {
					Drawable repeatAll = getSkinDrawable("mp_control_repeat_current");
					if (repeatAll == null) {
						control.setImageResource(R.drawable.mp_control_repeat_current);
					} else {
						control.setImageDrawable(repeatAll);
					}
				}
				// Dithering is turned off only on the two fixed-state images; the selector branch
				// leaves the drawable as loaded.
				control.getDrawable().setDither(false);
				break;
			case 2:
				if (usesDefaultSkin) {
					control.setImageResource(R.drawable.mp_control_repeat_pressed);
				} else {
					Drawable repeatCurrent = getSkinDrawable("mp_control_repeat_pressed");
					if (repeatCurrent == null) {
						control.setImageResource(R.drawable.mp_control_repeat_pressed);
					} else {
						control.setImageDrawable(repeatCurrent);
					}
				}
				control.getDrawable().setDither(false);
				break;
			default:
				if (usesDefaultSkin) {
					control.setImageResource(R.drawable.mp_control_repeat_selector);
				} else {
					Drawable repeatDefault = getSkinDrawable("mp_control_repeat_selector");
					if (repeatDefault == null) {
						control.setImageResource(R.drawable.mp_control_repeat_selector);
					} else {
						control.setImageDrawable(repeatDefault);
					}
				}
				break;
		}
	}
	
	/**
	 * True when the settings now name a different skin than this instance was built with. After a
	 * constructor fallback the saved preference was rewritten to "ppo", which equals skinPackage,
	 * so the fallback itself does not count as a mismatch.
	 */
	public final boolean isSkinMismatched() {
		return !skinPackage.equals(settings.getActiveSkin());
	}

	/**
	 * Delegates to the non-edit row, so it shares that row's cached skin layout id.
	 */
	public final View inflateListItem(ViewGroup parent) {
		return inflateListItemIcon(parent, false);
	}

	/**
	 * The action icons from here on use a three-step lookup for a custom skin. First the skin
	 * drawable of the given name; then an app variant by theme code, where 3 is light, 2 and 4 are
	 * dark and others plain; then the plain app icon if the result is still null.
	 */
	public final Drawable getManageArtworkIcon() {
		Drawable manageArtworkIcon;
		if (usesDefaultSkin) {
			manageArtworkIcon = skinResources.getDrawable(R.drawable.ic_action_manageartwork);
		} else {
			manageArtworkIcon = getSkinDrawable("ic_action_manageartwork");
			if (manageArtworkIcon == null) {
				switch (skinTheme) {
					case 3:
						manageArtworkIcon = appResources.getDrawable(R.drawable.ic_action_manageartwork_light);
						break;
					case 2:
					case 4:
						manageArtworkIcon = appResources.getDrawable(R.drawable.ic_action_manageartwork_dark);
						break;
					case 0:
					case 1:
					case -1:
					default:
						manageArtworkIcon = appResources.getDrawable(R.drawable.ic_action_manageartwork);
						break;
				}
				if (manageArtworkIcon == null) {
					manageArtworkIcon = appResources.getDrawable(R.drawable.ic_action_manageartwork);
				}
			}
		}
		return manageArtworkIcon;
	}
	
	/**
	 * Same themed lookup as getManageArtworkIcon, using the ic_action_edit assets.
	 */
	public final Drawable getEditIcon() {
		Drawable editIcon;
		if (usesDefaultSkin) {
			editIcon = skinResources.getDrawable(R.drawable.ic_action_edit);
		} else {
			editIcon = getSkinDrawable("ic_action_edit");
			if (editIcon == null) {
				switch (skinTheme) {
					case 3:
						editIcon = appResources.getDrawable(R.drawable.ic_action_edit_light);
						break;
					case 2:
					case 4:
						editIcon = appResources.getDrawable(R.drawable.ic_action_edit_dark);
						break;
					case 0:
					case 1:
					case -1:
					default:
						editIcon = appResources.getDrawable(R.drawable.ic_action_edit);
						break;
				}
				if (editIcon == null) {
					editIcon = appResources.getDrawable(R.drawable.ic_action_edit);
				}
			}
		}
		return editIcon;
	}
	
	/**
	 * For theme codes 2 and 4 this resolves ic_action_search_dark, the resource
	 * setupCustomActionBar puts on the search button for theme 4.
	 */
	public final Drawable getSearchIcon() {
		Drawable searchIcon;
		if (usesDefaultSkin) {
			searchIcon = skinResources.getDrawable(R.drawable.ic_action_search);
		} else {
			searchIcon = getSkinDrawable("ic_action_search");
			if (searchIcon == null) {
				switch (skinTheme) {
					case 3:
						searchIcon = appResources.getDrawable(R.drawable.ic_action_search_light);
						break;
					case 2:
					case 4:
						searchIcon = appResources.getDrawable(R.drawable.ic_action_search_dark);
						break;
					case 0:
					case 1:
					case -1:
					default:
						searchIcon = appResources.getDrawable(R.drawable.ic_action_search);
						break;
				}
				if (searchIcon == null) {
					searchIcon = appResources.getDrawable(R.drawable.ic_action_search);
				}
			}
		}
		return searchIcon;
	}
	
	/**
	 * The share icon follows the same three-step themed lookup.
	 */
	public final Drawable getShareIcon() {
		Drawable shareIcon;
		if (usesDefaultSkin) {
			shareIcon = skinResources.getDrawable(R.drawable.ic_action_share);
		} else {
			shareIcon = getSkinDrawable("ic_action_share");
			if (shareIcon == null) {
				switch (skinTheme) {
					case 3:
						shareIcon = appResources.getDrawable(R.drawable.ic_action_share_light);
						break;
					case 2:
					case 4:
						shareIcon = appResources.getDrawable(R.drawable.ic_action_share_dark);
						break;
					case 0:
					case 1:
					case -1:
					default:
						shareIcon = appResources.getDrawable(R.drawable.ic_action_share);
						break;
				}
				if (shareIcon == null) {
					shareIcon = appResources.getDrawable(R.drawable.ic_action_share);
				}
			}
		}
		return shareIcon;
	}
	
	/**
	 * Same themed lookup; the method name and the ic_action_useasringtone asset names differ,
	 * which matters when searching for either.
	 */
	public final Drawable getRingtoneIcon() {
		Drawable useAsRingtoneIcon;
		if (usesDefaultSkin) {
			useAsRingtoneIcon = skinResources.getDrawable(R.drawable.ic_action_useasringtone);
		} else {
			useAsRingtoneIcon = getSkinDrawable("ic_action_useasringtone");
			if (useAsRingtoneIcon == null) {
				switch (skinTheme) {
					case 3:
						useAsRingtoneIcon = appResources.getDrawable(R.drawable.ic_action_useasringtone_light);
						break;
					case 2:
					case 4:
						useAsRingtoneIcon = appResources.getDrawable(R.drawable.ic_action_useasringtone_dark);
						break;
					case 0:
					case 1:
					case -1:
					default:
						useAsRingtoneIcon = appResources.getDrawable(R.drawable.ic_action_useasringtone);
						break;
				}
				if (useAsRingtoneIcon == null) {
					useAsRingtoneIcon = appResources.getDrawable(R.drawable.ic_action_useasringtone);
				}
			}
		}
		return useAsRingtoneIcon;
	}

	/**
	 * Themed lookup over the ic_action_viewlyrics assets; the now-playing ids resolve a separate
	 * mp_shortcut_viewlyrics view.
	 */
	public final Drawable getViewLyricsIcon() {
		Drawable viewLyricsIcon;
		if (usesDefaultSkin) {
			viewLyricsIcon = skinResources.getDrawable(R.drawable.ic_action_viewlyrics);
		} else {
			viewLyricsIcon = getSkinDrawable("ic_action_viewlyrics");
			if (viewLyricsIcon == null) {
				switch (skinTheme) {
					case 3:
						viewLyricsIcon = appResources.getDrawable(R.drawable.ic_action_viewlyrics_light);
						break;
					case 2:
					case 4:
						viewLyricsIcon = appResources.getDrawable(R.drawable.ic_action_viewlyrics_dark);
						break;
					case 0:
					case 1:
					case -1:
					default:
						viewLyricsIcon = appResources.getDrawable(R.drawable.ic_action_viewlyrics);
						break;
				}
				if (viewLyricsIcon == null) {
					viewLyricsIcon = appResources.getDrawable(R.drawable.ic_action_viewlyrics);
				}
			}
		}
		return viewLyricsIcon;
	}
	
	public final Drawable getViewDetailsIcon() {
		Drawable viewDetailsIcon;
		if (usesDefaultSkin) {
			viewDetailsIcon = skinResources.getDrawable(R.drawable.ic_action_viewdetails);
		} else {
			viewDetailsIcon = getSkinDrawable("ic_action_viewdetails");
			if (viewDetailsIcon == null) {
				switch (skinTheme) {
					case 3:
						viewDetailsIcon = appResources.getDrawable(R.drawable.ic_action_viewdetails_light);
						break;
					case 2:
					case 4:
						viewDetailsIcon = appResources.getDrawable(R.drawable.ic_action_viewdetails_dark);
						break;
					case 0:
					case 1:
					case -1:
					default:
						viewDetailsIcon = appResources.getDrawable(R.drawable.ic_action_viewdetails);
						break;
				}
				if (viewDetailsIcon == null) {
					viewDetailsIcon = appResources.getDrawable(R.drawable.ic_action_viewdetails);
				}
			}
		}
		return viewDetailsIcon;
	}
	
	/**
	 * The action-bar delete icon; getMenuDeleteIcon resolves the separate ic_menu_delete assets.
	 */
	public final Drawable getDeleteIcon() {
		Drawable deleteItemIcon;
		if (usesDefaultSkin) {
			deleteItemIcon = skinResources.getDrawable(R.drawable.ic_action_delete);
		} else {
			deleteItemIcon = getSkinDrawable("ic_action_delete");
			if (deleteItemIcon == null) {
				switch (skinTheme) {
					case 3:
						deleteItemIcon = appResources.getDrawable(R.drawable.ic_action_delete_light);
						break;
					case 2:
					case 4:
						deleteItemIcon = appResources.getDrawable(R.drawable.ic_action_delete_dark);
						break;
					case 0:
					case 1:
					case -1:
					default:
						deleteItemIcon = appResources.getDrawable(R.drawable.ic_action_delete);
						break;
				}
				if (deleteItemIcon == null) {
					deleteItemIcon = appResources.getDrawable(R.drawable.ic_action_delete);
				}
			}
		}
		return deleteItemIcon;
	}
	
	/**
	 * The menu icons differ from the action icons in one way. Below API 11 a custom skin's
	 * drawable is never consulted and the plain app menu icon is returned, the same gate
	 * getEqualizerIcon uses. From API 11 on, the same three-step themed lookup applies.
	 */
	public final Drawable getNewPlaylistIcon() {
		Drawable newPlaylistItemIcon;
		if (usesDefaultSkin) {
			newPlaylistItemIcon = skinResources.getDrawable(R.drawable.ic_menu_new_playlist);
		} else {
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				newPlaylistItemIcon = getSkinDrawable("ic_menu_new_playlist");
				if (newPlaylistItemIcon == null) {
					switch (skinTheme) {
						case 3:
							newPlaylistItemIcon = appResources.getDrawable(R.drawable.ic_menu_new_playlist_light);
							break;
						case 2:
						case 4:
							newPlaylistItemIcon = appResources.getDrawable(R.drawable.ic_menu_new_playlist_dark);
							break;
						case 0:
						case 1:
						case -1:
						default:
							newPlaylistItemIcon = appResources.getDrawable(R.drawable.ic_menu_new_playlist);
							break;
					}
					if (newPlaylistItemIcon == null) {
						newPlaylistItemIcon = appResources.getDrawable(R.drawable.ic_menu_new_playlist);
					}
				}
			} else {
				newPlaylistItemIcon = appResources.getDrawable(R.drawable.ic_menu_new_playlist);
			}
		}
		return newPlaylistItemIcon;
	}

	/**
	 * Follows the API 11 gate of getNewPlaylistIcon, over the ic_menu_delete assets.
	 */
	public final Drawable getMenuDeleteIcon() {
		Drawable deleteItemIcon;
		if (usesDefaultSkin) {
			deleteItemIcon = skinResources.getDrawable(R.drawable.ic_menu_delete);
		} else {
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				deleteItemIcon = getSkinDrawable("ic_menu_delete");
				if (deleteItemIcon == null) {
					switch (skinTheme) {
						case 3:
							deleteItemIcon = appResources.getDrawable(R.drawable.ic_menu_delete_light);
							break;
						case 2:
						case 4:
							deleteItemIcon = appResources.getDrawable(R.drawable.ic_menu_delete_dark);
							break;
						case 0:
						case 1:
						case -1:
						default:
							deleteItemIcon = appResources.getDrawable(R.drawable.ic_menu_delete);
							break;
					}
					if (deleteItemIcon == null) {
						deleteItemIcon = appResources.getDrawable(R.drawable.ic_menu_delete);
					}
				}
			} else {
				deleteItemIcon = appResources.getDrawable(R.drawable.ic_menu_delete);
			}
		}
		return deleteItemIcon;
	}
	
	/**
	 * Same API 11 gate and themed fallback, for the sort menu icon.
	 */
	public final Drawable getSortIcon() {
		Drawable sortItemIcon;
		if (usesDefaultSkin) {
			sortItemIcon = skinResources.getDrawable(R.drawable.ic_menu_sort);
		} else {
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				sortItemIcon = getSkinDrawable("ic_menu_sort");
				if (sortItemIcon == null) {
					switch (skinTheme) {
						case 3:
							sortItemIcon = appResources.getDrawable(R.drawable.ic_menu_sort_light);
							break;
						case 2:
						case 4:
							sortItemIcon = appResources.getDrawable(R.drawable.ic_menu_sort_dark);
							break;
						case 0:
						case 1:
						case -1:
						default:
							sortItemIcon = appResources.getDrawable(R.drawable.ic_menu_sort);
							break;
					}
					if (sortItemIcon == null) {
						sortItemIcon = appResources.getDrawable(R.drawable.ic_menu_sort);
					}
				}
			} else {
				sortItemIcon = appResources.getDrawable(R.drawable.ic_menu_sort);
			}
		}
		return sortItemIcon;
	}
	
	/**
	 * Menu variant of the shuffle icon; getShuffleIcon resolves the ic_action_shuffle assets with
	 * no API gate.
	 */
	public final Drawable getMenuShuffleIcon() {
		Drawable shuffleItemIcon;
		if (usesDefaultSkin) {
			shuffleItemIcon = skinResources.getDrawable(R.drawable.ic_menu_shuffle);
		} else {
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				shuffleItemIcon = getSkinDrawable("ic_menu_shuffle");
				if (shuffleItemIcon == null) {
					switch (skinTheme) {
						case 3:
							shuffleItemIcon = appResources.getDrawable(R.drawable.ic_menu_shuffle_light);
							break;
						case 2:
						case 4:
							shuffleItemIcon = appResources.getDrawable(R.drawable.ic_menu_shuffle_dark);
							break;
						case 0:
						case 1:
						case -1:
						default:
							shuffleItemIcon = appResources.getDrawable(R.drawable.ic_menu_shuffle);
							break;
					}
					if (shuffleItemIcon == null) {
						shuffleItemIcon = appResources.getDrawable(R.drawable.ic_menu_shuffle);
					}
				}
			} else {
				shuffleItemIcon = appResources.getDrawable(R.drawable.ic_menu_shuffle);
			}
		}
		return shuffleItemIcon;
	}
	
	public final Drawable getPlayClipIcon() {
		Drawable playClipItemIcon;
		if (usesDefaultSkin) {
			playClipItemIcon = skinResources.getDrawable(R.drawable.ic_menu_play_clip);
		} else {
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				playClipItemIcon = getSkinDrawable("ic_menu_play_clip");
				if (playClipItemIcon == null) {
					switch (skinTheme) {
						case 3:
							playClipItemIcon = appResources.getDrawable(R.drawable.ic_menu_play_clip_light);
							break;
						case 2:
						case 4:
							playClipItemIcon = appResources.getDrawable(R.drawable.ic_menu_play_clip_dark);
							break;
						case 0:
						case 1:
						case -1:
						default:
							playClipItemIcon = appResources.getDrawable(R.drawable.ic_menu_play_clip);
							break;
					}
					if (playClipItemIcon == null) {
						playClipItemIcon = appResources.getDrawable(R.drawable.ic_menu_play_clip);
					}
				}
			} else {
				playClipItemIcon = appResources.getDrawable(R.drawable.ic_menu_play_clip);
			}
		}
		return playClipItemIcon;
	}
	
	/**
	 * Menu variant of search; below API 11 a custom skin gets the app's ic_menu_search.
	 */
	public final Drawable getMenuSearchIcon() {
		Drawable searchItemIcon;
		if (usesDefaultSkin) {
			searchItemIcon = skinResources.getDrawable(R.drawable.ic_menu_search);
		} else {
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				searchItemIcon = getSkinDrawable("ic_menu_search");
				if (searchItemIcon == null) {
					switch (skinTheme) {
						case 3:
							searchItemIcon = appResources.getDrawable(R.drawable.ic_menu_search_light);
							break;
						case 2:
						case 4:
							searchItemIcon = appResources.getDrawable(R.drawable.ic_menu_search_dark);
							break;
						case 0:
						case 1:
						case -1:
						default:
							searchItemIcon = appResources.getDrawable(R.drawable.ic_menu_search);
							break;
					}
					if (searchItemIcon == null) {
						searchItemIcon = appResources.getDrawable(R.drawable.ic_menu_search);
					}
				}
			} else {
				searchItemIcon = appResources.getDrawable(R.drawable.ic_menu_search);
			}
		}
		return searchItemIcon;
	}
	
	public final Drawable getQuitIcon() {
		Drawable quitItemIcon;
		if (usesDefaultSkin) {
			quitItemIcon = skinResources.getDrawable(R.drawable.ic_menu_quit);
		} else {
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				quitItemIcon = getSkinDrawable("ic_menu_quit");
				if (quitItemIcon == null) {
					switch (skinTheme) {
						case 3:
							quitItemIcon = appResources.getDrawable(R.drawable.ic_menu_quit_light);
							break;
						case 2:
						case 4:
							quitItemIcon = appResources.getDrawable(R.drawable.ic_menu_quit_dark);
							break;
						case 0:
						case 1:
						case -1:
						default:
							quitItemIcon = appResources.getDrawable(R.drawable.ic_menu_quit);
							break;
					}
					if (quitItemIcon == null) {
						quitItemIcon = appResources.getDrawable(R.drawable.ic_menu_quit);
					}
				}
			} else {
				quitItemIcon = appResources.getDrawable(R.drawable.ic_menu_quit);
			}
		}
		return quitItemIcon;
	}
	
	public final Drawable getPartyShuffleIcon() {
		Drawable partyShuffleItemIcon;
		if (usesDefaultSkin) {
			partyShuffleItemIcon = skinResources.getDrawable(R.drawable.ic_menu_party_shuffle);
		} else {
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				partyShuffleItemIcon = getSkinDrawable("ic_menu_party_shuffle");
				if (partyShuffleItemIcon == null) {
					switch (skinTheme) {
						case 3:
							partyShuffleItemIcon = appResources.getDrawable(R.drawable.ic_menu_party_shuffle_light);
							break;
						case 2:
						case 4:
							partyShuffleItemIcon = appResources.getDrawable(R.drawable.ic_menu_party_shuffle_dark);
							break;
						case 0:
						case 1:
						case -1:
						default:
							partyShuffleItemIcon = appResources.getDrawable(R.drawable.ic_menu_party_shuffle);
							break;
					}
					if (partyShuffleItemIcon == null) {
						partyShuffleItemIcon = appResources.getDrawable(R.drawable.ic_menu_party_shuffle);
					}
				}
			} else {
				partyShuffleItemIcon = appResources.getDrawable(R.drawable.ic_menu_party_shuffle);
			}
		}
		return partyShuffleItemIcon;
	}
	
	/**
	 * Same gate and fallback as the other menu icons, for ic_menu_sleeptimer.
	 */
	public final Drawable getSleepTimerIcon() {
		Drawable sleepTimerItemIcon;
		if (usesDefaultSkin) {
			sleepTimerItemIcon = skinResources.getDrawable(R.drawable.ic_menu_sleeptimer);
		} else {
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				sleepTimerItemIcon = getSkinDrawable("ic_menu_sleeptimer");
				if (sleepTimerItemIcon == null) {
					switch (skinTheme) {
						case 3:
							sleepTimerItemIcon = appResources.getDrawable(R.drawable.ic_menu_sleeptimer_light);
							break;
						case 2:
						case 4:
							sleepTimerItemIcon = appResources.getDrawable(R.drawable.ic_menu_sleeptimer_dark);
							break;
						case 0:
						case 1:
						case -1:
						default:
							sleepTimerItemIcon = appResources.getDrawable(R.drawable.ic_menu_sleeptimer);
							break;
					}
					if (sleepTimerItemIcon == null) {
						sleepTimerItemIcon = appResources.getDrawable(R.drawable.ic_menu_sleeptimer);
					}
				}
			} else {
				sleepTimerItemIcon = appResources.getDrawable(R.drawable.ic_menu_sleeptimer);
			}
		}
		return sleepTimerItemIcon;
	}
	
	public final Drawable getPreferencesIcon() {
		Drawable preferencesItemIcon;
		if (usesDefaultSkin) {
			preferencesItemIcon = skinResources.getDrawable(R.drawable.ic_menu_preferences);
		} else {
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				preferencesItemIcon = getSkinDrawable("ic_menu_preferences");
				if (preferencesItemIcon == null) {
					switch (skinTheme) {
						case 3:
							preferencesItemIcon = appResources.getDrawable(R.drawable.ic_menu_preferences_light);
							break;
						case 2:
						case 4:
							preferencesItemIcon = appResources.getDrawable(R.drawable.ic_menu_preferences_dark);
							break;
						case 0:
						case 1:
						case -1:
						default:
							preferencesItemIcon = appResources.getDrawable(R.drawable.ic_menu_preferences);
							break;
					}
					if (preferencesItemIcon == null) {
						preferencesItemIcon = appResources.getDrawable(R.drawable.ic_menu_preferences);
					}
				}
			} else {
				preferencesItemIcon = appResources.getDrawable(R.drawable.ic_menu_preferences);
			}
		}
		return preferencesItemIcon;
	}
	
	public final Drawable getSaveIcon() {
		Drawable saveItemIcon;
		if (usesDefaultSkin) {
			saveItemIcon = skinResources.getDrawable(R.drawable.ic_menu_save);
		} else {
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				saveItemIcon = getSkinDrawable("ic_menu_save");
				if (saveItemIcon == null) {
					switch (skinTheme) {
						case 3:
							saveItemIcon = appResources.getDrawable(R.drawable.ic_menu_save_light);
							break;
						case 2:
						case 4:
							saveItemIcon = appResources.getDrawable(R.drawable.ic_menu_save_dark);
							break;
						case 0:
						case 1:
						case -1:
						default:
							saveItemIcon = appResources.getDrawable(R.drawable.ic_menu_save);
							break;
					}
					if (saveItemIcon == null) {
						saveItemIcon = appResources.getDrawable(R.drawable.ic_menu_save);
					}
				}
			} else {
				saveItemIcon = appResources.getDrawable(R.drawable.ic_menu_save);
			}
		}
		return saveItemIcon;
	}

	/**
	 * The last of the API-gated menu icons; the pattern is identical, with the
	 * ic_menu_clear_playlist assets.
	 */
	public final Drawable getClearPlaylistIcon() {
		Drawable clearPlaylistItemIcon;
		if (usesDefaultSkin) {
			clearPlaylistItemIcon = skinResources.getDrawable(R.drawable.ic_menu_clear_playlist);
		} else {
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				clearPlaylistItemIcon = getSkinDrawable("ic_menu_clear_playlist");
				if (clearPlaylistItemIcon == null) {
					switch (skinTheme) {
						case 3:
							clearPlaylistItemIcon = appResources.getDrawable(R.drawable.ic_menu_clear_playlist_light);
							break;
						case 2:
						case 4:
							clearPlaylistItemIcon = appResources.getDrawable(R.drawable.ic_menu_clear_playlist_dark);
							break;
						case 0:
						case 1:
						case -1:
						default:
							clearPlaylistItemIcon = appResources.getDrawable(R.drawable.ic_menu_clear_playlist);
							break;
					}
					if (clearPlaylistItemIcon == null) {
						clearPlaylistItemIcon = appResources.getDrawable(R.drawable.ic_menu_clear_playlist);
					}
				}
			} else {
				clearPlaylistItemIcon = appResources.getDrawable(R.drawable.ic_menu_clear_playlist);
			}
		}
		return clearPlaylistItemIcon;
	}
	
	/**
	 * A five-id subset of the list item ids, built fresh for a skin on every call, with 0 for any
	 * id the skin lacks.
	 */
	public final ListRowIds getListRowIds() {
		ListRowIds listRowIds;
		if (usesDefaultSkin) {
			listRowIds = SkinHelper.listRowIds;
		} else {
			int line1 = skinResources.getIdentifier("line1", "id", skinPackage);
			int playIndicator = skinResources.getIdentifier("play_indicator", "id", skinPackage);
			int icon = skinResources.getIdentifier("icon", "id", skinPackage);
			int menu = skinResources.getIdentifier("menu", "id", skinPackage);
			int selector = skinResources.getIdentifier("selector", "id", skinPackage);
			listRowIds = new ListRowIds(line1, playIndicator, icon, menu, selector);
		}
		return listRowIds;
	}
	
	/**
	 * Unlike getListItemPrimaryColor, a skin color that resolves to 0 is replaced by the app's
	 * emptytext color. A skin therefore cannot make this text fully transparent black;
	 * getEmptySubtextColor below works the same way.
	 */
	public final int getEmptyTextColor() {
		int emptyTextColor;
		if (usesDefaultSkin) {
			emptyTextColor = skinResources.getColor(R.color.emptytext);
		} else {
			emptyTextColor = getSkinColor("emptytext");
			if (emptyTextColor == 0) {
				emptyTextColor = appResources.getColor(R.color.emptytext);
			}
		}
		return emptyTextColor;
	}
	
	public final int getEmptySubtextColor() {
		int emptySubtextColor;
		if (usesDefaultSkin) {
			emptySubtextColor = skinResources.getColor(R.color.emptysubtext);
		} else {
			emptySubtextColor = getSkinColor("emptysubtext");
			if (emptySubtextColor == 0) {
				emptySubtextColor = appResources.getColor(R.color.emptysubtext);
			}
		}
		return emptySubtextColor;
	}
	
	public final Drawable getFlagIcon() {
		Drawable flagIcon;
		if (usesDefaultSkin) {
			flagIcon = skinResources.getDrawable(R.drawable.ic_flag);
		} else {
			flagIcon = getSkinDrawable("ic_flag");
			if (flagIcon == null) {
				flagIcon = appResources.getDrawable(R.drawable.ic_flag);
			}
		}
		return flagIcon;
	}

	/**
	 * Default skin: 12 in landscape and 0 in portrait. Custom skin: when display_reflection is
	 * true or absent, the size applies in either orientation, but only for player art set to
	 * normal or padded. When it is false, the size applies only in landscape. Example: a skin with
	 * display_reflection false and no display_reflection_size, in landscape, returns 12.
	 */
	public final int getReflectionSize() {
		int reflectionSize = 0;
		if (usesDefaultSkin) {
			reflectionSize = (isLandscape) ? 12 : 0;
		} else {
			int posId = skinResources.getIdentifier("display_reflection", "bool", skinPackage);
            // A skin without a display_reflection bool is treated as if it declared true.
            if (posId == 0 || skinResources.getBoolean(posId)) {
				String playerArt = settings.getPlayerArt();
				reflectionSize = ("player_art_normal".equals(playerArt) || "player_art_padded".equals(playerArt)) ? getSkinInteger("display_reflection_size") : 0;
			} else {
				reflectionSize = (isLandscape) ? getSkinInteger("display_reflection_size") : 0;
			}
		}
		return reflectionSize;
	}
	
	/**
	 * True for any player art value other than player_art_padded, including null, since equals is
	 * called on the literal.
	 */
	public final boolean isPlayerArtNotPadded() {
		return !"player_art_padded".equals(settings.getPlayerArt());
	}
	
	public final Drawable getSongsIcon() {
		Drawable browseSongs;
		if (usesDefaultSkin) {
			browseSongs = skinResources.getDrawable(R.drawable.ic_browsing_songs);
		} else {
			browseSongs = getSkinDrawable("ic_browsing_songs");
			if (browseSongs == null) {
				browseSongs = appResources.getDrawable(R.drawable.ic_browsing_songs);
			}
		}
		return browseSongs;
	}
	
	public final Drawable getFolderIcon() {
		Drawable browseFolder;
		if (usesDefaultSkin) {
			browseFolder = skinResources.getDrawable(R.drawable.ic_browsing_folder);
		} else {
			browseFolder = getSkinDrawable("ic_browsing_folder");
			if (browseFolder == null) {
				browseFolder = appResources.getDrawable(R.drawable.ic_browsing_folder);
			}
		}
		return browseFolder;
	}
	
	public final Drawable getGenreIcon() {
		Drawable browseGenre;
		if (usesDefaultSkin) {
			browseGenre = skinResources.getDrawable(R.drawable.ic_browsing_genre);
		} else {
			browseGenre = getSkinDrawable("ic_browsing_genre");
			if (browseGenre == null) {
				browseGenre = appResources.getDrawable(R.drawable.ic_browsing_genre);
			}
		}
		return browseGenre;
	}
	
	/**
	 * A custom skin without its own composer icon reuses its artist icon before falling back to
	 * the app's composer icon.
	 */
	public final Drawable getComposerIcon() {
		Drawable browseComposer;
		if (usesDefaultSkin) {
			browseComposer = skinResources.getDrawable(R.drawable.ic_browsing_composer);
		} else {
			browseComposer = getSkinDrawable("ic_browsing_composer");
			if (browseComposer == null) {
				browseComposer = getSkinDrawable("ic_browsing_artist");
				if (browseComposer == null) {
					browseComposer = appResources.getDrawable(R.drawable.ic_browsing_composer);
				}
			}
		}
		return browseComposer;
	}
	
	public final Drawable getVideoIcon() {
		Drawable browseVideo;
		if (usesDefaultSkin) {
			browseVideo = skinResources.getDrawable(R.drawable.ic_browsing_video);
		} else {
			browseVideo = getSkinDrawable("ic_browsing_video");
			if (browseVideo == null) {
				browseVideo = appResources.getDrawable(R.drawable.ic_browsing_video);
			}
		}
		return browseVideo;
	}
	
	public final Drawable getPlaylistBrowseIcon() {
		Drawable browsePlaylist;
		if (usesDefaultSkin) {
			browsePlaylist = skinResources.getDrawable(R.drawable.ic_browsing_playlist);
		} else {
			browsePlaylist = getSkinDrawable("ic_browsing_playlist");
			if (browsePlaylist == null) {
				browsePlaylist = appResources.getDrawable(R.drawable.ic_browsing_playlist);
			}
		}
		return browsePlaylist;
	}
	
	public final Drawable getSearchBrowseIcon() {
		Drawable browseSearch;
		if (usesDefaultSkin) {
			browseSearch = skinResources.getDrawable(R.drawable.ic_browsing_search);
		} else {
			browseSearch = getSkinDrawable("ic_browsing_search");
			if (browseSearch == null) {
				browseSearch = appResources.getDrawable(R.drawable.ic_browsing_search);
			}
		}
		return browseSearch;
	}
	
	/**
	 * Same preference order as createShortcutsHeaderView: the skin's list_header_titles if
	 * present, else the app's, inflated without a parent.
	 */
	public final View inflateListHeaderTitles() {
		View headerTitles = null;
		if (usesDefaultSkin) {
			headerTitles = skinInflater.inflate(R.layout.list_header_titles, null, false);
		} else {
			int id = skinResources.getIdentifier("list_header_titles", "layout", skinPackage);
			if (id != 0) {
				headerTitles = skinInflater.inflate(id, null, false);
			} else {
				headerTitles = appInflater.inflate(R.layout.list_header_titles, null, false);
			}
		}
		return headerTitles;
	}
	
	public final Drawable getNowPlayingIcon() {
		Drawable nowPlaying;
		if (usesDefaultSkin) {
			nowPlaying = skinResources.getDrawable(R.drawable.ic_nowplaying);
		} else {
			nowPlaying = getSkinDrawable("ic_nowplaying");
			if (nowPlaying == null) {
				nowPlaying = appResources.getDrawable(R.drawable.ic_nowplaying);
			}
		}
		return nowPlaying;
	}
	
	/**
	 * The ic_sm_views_* getters that follow all use the two-step skin-then-app lookup with no
	 * theme variants.
	 */
	public final Drawable getSearchViewIcon() {
		Drawable smSearch;
		if (usesDefaultSkin) {
			smSearch = skinResources.getDrawable(R.drawable.ic_sm_views_search);
		} else {
			smSearch = getSkinDrawable("ic_sm_views_search");
			if (smSearch == null) {
				smSearch = appResources.getDrawable(R.drawable.ic_sm_views_search);
			}
		}
		return smSearch;
	}
	
	public final Drawable getAlbumViewIcon() {
		Drawable smAlbum;
		if (usesDefaultSkin) {
			smAlbum = skinResources.getDrawable(R.drawable.ic_sm_views_album);
		} else {
			smAlbum = getSkinDrawable("ic_sm_views_album");
			if (smAlbum == null) {
				smAlbum = appResources.getDrawable(R.drawable.ic_sm_views_album);
			}
		}
		return smAlbum;
	}
	
	public final Drawable getArtistViewIcon() {
		Drawable smArtist;
		if (usesDefaultSkin) {
			smArtist = skinResources.getDrawable(R.drawable.ic_sm_views_artist);
		} else {
			smArtist = getSkinDrawable("ic_sm_views_artist");
			if (smArtist == null) {
				smArtist = appResources.getDrawable(R.drawable.ic_sm_views_artist);
			}
		}
		return smArtist;
	}
	
	public final Drawable getComposerViewIcon() {
		Drawable smComposer;
		if (usesDefaultSkin) {
			smComposer = skinResources.getDrawable(R.drawable.ic_sm_views_composer);
		} else {
			smComposer = getSkinDrawable("ic_sm_views_composer");
			if (smComposer == null) {
				smComposer = appResources.getDrawable(R.drawable.ic_sm_views_composer);
			}
		}
		return smComposer;
	}
	
	public final Drawable getGenreViewIcon() {
		Drawable smGenre;
		if (usesDefaultSkin) {
			smGenre = skinResources.getDrawable(R.drawable.ic_sm_views_genre);
		} else {
			smGenre = getSkinDrawable("ic_sm_views_genre");
			if (smGenre == null) {
				smGenre = appResources.getDrawable(R.drawable.ic_sm_views_genre);
			}
		}
		return smGenre;
	}
	
	public final Drawable getPlaylistViewIcon() {
		Drawable smPlaylist;
		if (usesDefaultSkin) {
			smPlaylist = skinResources.getDrawable(R.drawable.ic_sm_views_playlist);
		} else {
			smPlaylist = getSkinDrawable("ic_sm_views_playlist");
			if (smPlaylist == null) {
				smPlaylist = appResources.getDrawable(R.drawable.ic_sm_views_playlist);
			}
		}
		return smPlaylist;
	}
	
	public final Drawable getFolderViewIcon() {
		Drawable smFolder;
		if (usesDefaultSkin) {
			smFolder = skinResources.getDrawable(R.drawable.ic_sm_views_folder);
		} else {
			smFolder = getSkinDrawable("ic_sm_views_folder");
			if (smFolder == null) {
				smFolder = appResources.getDrawable(R.drawable.ic_sm_views_folder);
			}
		}
		return smFolder;
	}
	
	public final Drawable getSongViewIcon() {
		Drawable smSong;
		if (usesDefaultSkin) {
			smSong = skinResources.getDrawable(R.drawable.ic_sm_views_song);
		} else {
			smSong = getSkinDrawable("ic_sm_views_song");
			if (smSong == null) {
				smSong = appResources.getDrawable(R.drawable.ic_sm_views_song);
			}
		}
		return smSong;
	}
	
	public final Drawable getVideoViewIcon() {
		Drawable smVideo;
		if (usesDefaultSkin) {
			smVideo = skinResources.getDrawable(R.drawable.ic_sm_views_video);
		} else {
			smVideo = getSkinDrawable("ic_sm_views_video");
			if (smVideo == null) {
				smVideo = appResources.getDrawable(R.drawable.ic_sm_views_video);
			}
		}
		return smVideo;
	}
	
	/**
	 * Each theme branch and the final null check load the same ic_action_playnext app drawable, so
	 * the theme code does not change the result here.
	 */
	public final Drawable getPlayNextIcon() {
		Drawable playNext;
		if (usesDefaultSkin) {
			playNext = skinResources.getDrawable(R.drawable.ic_action_playnext);
		} else {
			playNext = getSkinDrawable("ic_action_playnext");
			if (playNext == null) {
				switch (skinTheme) {
					case 3:
						playNext = appResources.getDrawable(R.drawable.ic_action_playnext);
						break;
					case 2:
					case 4:
						playNext = appResources.getDrawable(R.drawable.ic_action_playnext);
						break;
					case 0:
					case 1:
					case -1:
					default:
						playNext = appResources.getDrawable(R.drawable.ic_action_playnext);
						break;
				}
				if (playNext == null) {
					playNext = appResources.getDrawable(R.drawable.ic_action_playnext);
				}
			}
		}
		return playNext;
	}
	
	/**
	 * From here the action icons again pick light or dark app variants by theme code when the skin
	 * has none.
	 */
	public final Drawable getEnqueueIcon() {
		Drawable enqueue;
		if (usesDefaultSkin) {
			enqueue = skinResources.getDrawable(R.drawable.ic_action_enqueue);
		} else {
			enqueue = getSkinDrawable("ic_action_enqueue");
			if (enqueue == null) {
				switch (skinTheme) {
					case 3:
						enqueue = appResources.getDrawable(R.drawable.ic_action_enqueue_light);
						break;
					case 2:
					case 4:
						enqueue = appResources.getDrawable(R.drawable.ic_action_enqueue_dark);
						break;
					case 0:
					case 1:
					case -1:
					default:
						enqueue = appResources.getDrawable(R.drawable.ic_action_enqueue);
						break;
				}
				if (enqueue == null) {
					enqueue = appResources.getDrawable(R.drawable.ic_action_enqueue);
				}
			}
		}
		return enqueue;
	}
	
	public final Drawable getPlayIcon() {
		Drawable play;
		if (usesDefaultSkin) {
			play = skinResources.getDrawable(R.drawable.ic_action_play);
		} else {
			play = getSkinDrawable("ic_action_play");
			if (play == null) {
				switch (skinTheme) {
					case 3:
						play = appResources.getDrawable(R.drawable.ic_action_play_light);
						break;
					case 2:
					case 4:
						play = appResources.getDrawable(R.drawable.ic_action_play_dark);
						break;
					case 0:
					case 1:
					case -1:
					default:
						play = appResources.getDrawable(R.drawable.ic_action_play);
						break;
				}
				if (play == null) {
					play = appResources.getDrawable(R.drawable.ic_action_play);
				}
			}
		}
		return play;
	}
	
	public final Drawable getShuffleIcon() {
		Drawable shuffle;
		if (usesDefaultSkin) {
			shuffle = skinResources.getDrawable(R.drawable.ic_action_shuffle);
		} else {
			shuffle = getSkinDrawable("ic_action_shuffle");
			if (shuffle == null) {
				switch (skinTheme) {
					case 3:
						shuffle = appResources.getDrawable(R.drawable.ic_action_shuffle_light);
						break;
					case 2:
					case 4:
						shuffle = appResources.getDrawable(R.drawable.ic_action_shuffle_dark);
						break;
					case 0:
					case 1:
					case -1:
					default:
						shuffle = appResources.getDrawable(R.drawable.ic_action_shuffle);
						break;
				}
				if (shuffle == null) {
					shuffle = appResources.getDrawable(R.drawable.ic_action_shuffle);
				}
			}
		}
		return shuffle;
	}

	public final Drawable getBrowseTracksIcon() {
		Drawable browseTracks;
		if (usesDefaultSkin) {
			browseTracks = skinResources.getDrawable(R.drawable.ic_action_browsetracks);
		} else {
			browseTracks = getSkinDrawable("ic_action_browsetracks");
			if (browseTracks == null) {
				switch (skinTheme) {
					case 3:
						browseTracks = appResources.getDrawable(R.drawable.ic_action_browsetracks_light);
						break;
					case 2:
					case 4:
						browseTracks = appResources.getDrawable(R.drawable.ic_action_browsetracks_dark);
						break;
					case 0:
					case 1:
					case -1:
					default:
						browseTracks = appResources.getDrawable(R.drawable.ic_action_browsetracks);
						break;
				}
				if (browseTracks == null) {
					browseTracks = appResources.getDrawable(R.drawable.ic_action_browsetracks);
				}
			}
		}
		return browseTracks;
	}

	public final Drawable getAddPlaylistIcon() {
		Drawable addPlaylist;
		if (usesDefaultSkin) {
			addPlaylist = skinResources.getDrawable(R.drawable.ic_action_add_plist);
		} else {
			addPlaylist = getSkinDrawable("ic_action_add_plist");
			if (addPlaylist == null) {
				switch (skinTheme) {
					case 3:
						addPlaylist = appResources.getDrawable(R.drawable.ic_action_add_plist_light);
						break;
					case 2:
					case 4:
						addPlaylist = appResources.getDrawable(R.drawable.ic_action_add_plist_dark);
						break;
					case 0:
					case 1:
					case -1:
					default:
						addPlaylist = appResources.getDrawable(R.drawable.ic_action_add_plist);
						break;
				}
				if (addPlaylist == null) {
					addPlaylist = appResources.getDrawable(R.drawable.ic_action_add_plist);
				}
			}
		}
		return addPlaylist;
	}

	public final Drawable getFavIcon() {
		Drawable fav;
		if (usesDefaultSkin) {
			fav = skinResources.getDrawable(R.drawable.ic_action_fav);
		} else {
			fav = getSkinDrawable("ic_action_fav");
			if (fav == null) {
				switch (skinTheme) {
					case 3:
						fav = appResources.getDrawable(R.drawable.ic_action_fav_light);
						break;
					case 2:
					case 4:
						fav = appResources.getDrawable(R.drawable.ic_action_fav_dark);
						break;
					case 0:
					case 1:
					case -1:
					default:
						fav = appResources.getDrawable(R.drawable.ic_action_fav);
						break;
				}
				if (fav == null) {
					fav = appResources.getDrawable(R.drawable.ic_action_fav);
				}
			}
		}
		return fav;
	}
	
	public final Drawable getAlbumInfoIcon() {
		Drawable albumInfo;
		if (usesDefaultSkin) {
			albumInfo = skinResources.getDrawable(R.drawable.ic_action_albuminfo);
		} else {
			albumInfo = getSkinDrawable("ic_action_albuminfo");
			if (albumInfo == null) {
				switch (skinTheme) {
					case 3:
						albumInfo = appResources.getDrawable(R.drawable.ic_action_albuminfo_light);
						break;
					case 2:
					case 4:
						albumInfo = appResources.getDrawable(R.drawable.ic_action_albuminfo_dark);
						break;
					case 0:
					case 1:
					case -1:
					default:
						albumInfo = appResources.getDrawable(R.drawable.ic_action_albuminfo);
						break;
				}
				if (albumInfo == null) {
					albumInfo = appResources.getDrawable(R.drawable.ic_action_albuminfo);
				}
			}
		}
		return albumInfo;
	}
	
	/**
	 * Resolves the same ic_action_albuminfo names as getAlbumInfoIcon, so both return the same
	 * image for any skin.
	 */
	public final Drawable getAlbumDetailsIcon() {
		Drawable albumDetails;
		if (usesDefaultSkin) {
			albumDetails = skinResources.getDrawable(R.drawable.ic_action_albuminfo);
		} else {
			albumDetails = getSkinDrawable("ic_action_albuminfo");
			if (albumDetails == null) {
				switch (skinTheme) {
					case 3:
						albumDetails = appResources.getDrawable(R.drawable.ic_action_albuminfo_light);
						break;
					case 2:
					case 4:
						albumDetails = appResources.getDrawable(R.drawable.ic_action_albuminfo_dark);
						break;
					case 0:
					case 1:
					case -1:
					default:
						albumDetails = appResources.getDrawable(R.drawable.ic_action_albuminfo);
						break;
				}
				if (albumDetails == null) {
					albumDetails = appResources.getDrawable(R.drawable.ic_action_albuminfo);
				}
			}
		}
		return albumDetails;
	}

	/**
	 * Same three-step chain and square scaling as getAlbumArtGridBitmap, starting from
	 * artistart_unknown_grid. On OutOfMemoryError it recycles the source and returns null.
	 */
	public final Bitmap getArtistArtGridBitmap(int artSize) {
		Bitmap artBitmap;
		if (usesDefaultSkin) {
			artBitmap = BitmapFactory.decodeResource(skinResources, R.drawable.artistart_unknown_grid);
		} else {
			artBitmap = getSkinBitmap("artistart_unknown_grid");
			if (artBitmap == null) {
				artBitmap = getSkinBitmap("art_unknown_grid");
				if (artBitmap == null) {
					artBitmap = BitmapFactory.decodeResource(appResources, R.drawable.artistart_unknown_grid);
				}
			}
		}
		if (artBitmap != null && (artBitmap.getWidth() != artSize || artBitmap.getHeight() != artSize)) {
			Bitmap oldBitmap = artBitmap;
			try {
				artBitmap = Bitmap.createScaledBitmap(artBitmap, artSize, artSize, true);
			} catch (OutOfMemoryError e) {
				Log.e("SkinHelper", "OOM: width=" + oldBitmap.getWidth() + ",height=" + oldBitmap.getHeight(), e);
				artBitmap = null;
			}
			if (artBitmap != oldBitmap) {
				oldBitmap.recycle();
			}
		}
		return artBitmap;
	}

	/**
	 * Genre variant of the grid placeholder: genreart_unknown_grid, then art_unknown_grid, then
	 * the app image, scaled and recycled the same way.
	 */
	public final Bitmap getGenreArtGridBitmap(int artSize) {
		Bitmap artBitmap;
		if (usesDefaultSkin) {
			artBitmap = BitmapFactory.decodeResource(skinResources, R.drawable.genreart_unknown_grid);
		} else {
			artBitmap = getSkinBitmap("genreart_unknown_grid");
			if (artBitmap == null) {
				artBitmap = getSkinBitmap("art_unknown_grid");
				if (artBitmap == null) {
					artBitmap = BitmapFactory.decodeResource(appResources, R.drawable.genreart_unknown_grid);
				}
			}
		}
		if (artBitmap != null && (artBitmap.getWidth() != artSize || artBitmap.getHeight() != artSize)) {
			Bitmap oldBitmap = artBitmap;
			try {
				artBitmap = Bitmap.createScaledBitmap(artBitmap, artSize, artSize, true);
			} catch (OutOfMemoryError e) {
				Log.e("SkinHelper", "OOM: width=" + oldBitmap.getWidth() + ",height=" + oldBitmap.getHeight(), e);
				artBitmap = null;
			}
			if (artBitmap != oldBitmap) {
				oldBitmap.recycle();
			}
		}
		return artBitmap;
	}

	/**
	 * Cached lookup of slidingmenu_row_header, following the same pattern as
	 * inflateSlidingMenuRow.
	 */
	public final View inflateSlidingMenuRowHeader(ViewGroup parent) {
		View rowHeader;
		if (usesDefaultSkin) {
			rowHeader = skinInflater.inflate(R.layout.slidingmenu_row_header, parent, false);
		} else {
			if (!slidingMenuRowHeaderLoaded) {
				slidingMenuRowHeaderId = skinResources.getIdentifier("slidingmenu_row_header", "layout", skinPackage);
				slidingMenuRowHeaderLoaded = true;
			}
			if (slidingMenuRowHeaderId != 0) {
				rowHeader = skinInflater.inflate(slidingMenuRowHeaderId, parent, false);
			} else {
				rowHeader = appInflater.inflate(R.layout.slidingmenu_row_header, parent, false);
			}
		}
		return rowHeader;
	}
	
	/**
	 * Java matches case 0 even though it is written after default. So 0 shows the selector, while
	 * 2 and every other mode show shuffle_pressed, and only those two turn dithering off.
	 */
	public final void setShuffleButtonImage(ImageButton shuffleControl, int shuffleMode) {
		switch (shuffleMode)
		{
			case 2:
				if (usesDefaultSkin) {
					shuffleControl.setImageResource(R.drawable.mp_control_shuffle_pressed);
				} else {
					Drawable shuffleOn = getSkinDrawable("mp_control_shuffle_pressed");
					if (shuffleOn == null) {
						shuffleControl.setImageResource(R.drawable.mp_control_shuffle_pressed);
					} else {
						shuffleControl.setImageDrawable(shuffleOn);
					}
				}
				shuffleControl.getDrawable().setDither(false);
				break;
			default:
				if (usesDefaultSkin) {
					shuffleControl.setImageResource(R.drawable.mp_control_shuffle_pressed);
				} else {
					Drawable shuffleAlternate = getSkinDrawable("mp_control_shuffle_pressed");
					if (shuffleAlternate == null) {
						shuffleControl.setImageResource(R.drawable.mp_control_shuffle_pressed);
					} else {
						shuffleControl.setImageDrawable(shuffleAlternate);
					}
				}
				shuffleControl.getDrawable().setDither(false);
				break;
			case 0:
				if (usesDefaultSkin) {
					shuffleControl.setImageResource(R.drawable.mp_control_shuffle_selector);
				} else {
					Drawable shuffleOff = getSkinDrawable("mp_control_shuffle_selector");
					if (shuffleOff == null) {
						shuffleControl.setImageResource(R.drawable.mp_control_shuffle_selector);
					} else {
						shuffleControl.setImageDrawable(shuffleOff);
					}
				}
				break;
		}
	}

	/**
	 * applySkinTheme only affects views inflated afterwards, while the three later steps search
	 * the current view hierarchy, so the result depends on when during the activity's setup this
	 * is called.
	 */
	public final void applyAllStyles(SherlockFragmentActivity activity) {
		applySkinTheme(activity);
		applyHomeAsUpIndicator(activity);
		applyActionBarStyle(activity);
		applyActionModeStyle(activity);
		
	}
	
	/**
	 * False only when a custom skin was rejected for a version code below 3; a failed package load
	 * still reports true.
	 */
	public final boolean isSkinVersionValid() {
		return skinVersionValid;
	}
	
	/**
	 * Always false in landscape. The orientation tested is the one captured at construction, not
	 * the current one.
	 */
	public final boolean isPaddedArtInPortrait() {
		return (!isLandscape) ? "player_art_padded".equals(settings.getPlayerArt()) : false;
	}

	/**
	 * For a custom skin the chain is composerart_unknown_grid, then artistart_unknown_grid, then
	 * art_unknown_grid, then the app's artist placeholder. Scaling and recycling follow
	 * getAlbumArtGridBitmap.
	 */
	public final Bitmap getArtistArtBitmap(int artSize) {
		Bitmap artBitmap;
		if (usesDefaultSkin) {
			artBitmap = BitmapFactory.decodeResource(skinResources, R.drawable.artistart_unknown_grid);
		} else {
			artBitmap = getSkinBitmap("composerart_unknown_grid");
			if (artBitmap == null) {
				artBitmap = getSkinBitmap("artistart_unknown_grid");
				if (artBitmap == null) {
					artBitmap = getSkinBitmap("art_unknown_grid");
					if (artBitmap == null) {
						artBitmap = BitmapFactory.decodeResource(appResources, R.drawable.artistart_unknown_grid);
					}
				}
			}
		}
		if (artBitmap != null && (artBitmap.getWidth() != artSize || artBitmap.getHeight() != artSize)) {
			Bitmap oldBitmap = artBitmap;
			try {
				artBitmap = Bitmap.createScaledBitmap(artBitmap, artSize, artSize, true);
			} catch (OutOfMemoryError e) {
				Log.e("SkinHelper", "OOM: width=" + oldBitmap.getWidth() + ",height=" + oldBitmap.getHeight(), e);
				artBitmap = null;
			}
			if (artBitmap != oldBitmap) {
				oldBitmap.recycle();
			}
		}
		return artBitmap;
	}

	/**
	 * Skin's slidingmenu layout if present, otherwise the app's, inflated with no parent. The id
	 * is not cached, unlike the row layouts.
	 */
	public final View inflateSlidingMenu() {
		View slidingMenu;
		if (usesDefaultSkin) {
			slidingMenu = skinInflater.inflate(R.layout.slidingmenu, null, false);
		} else {
			int id = skinResources.getIdentifier("slidingmenu", "layout", skinPackage);
			if (id != 0) {
				slidingMenu = skinInflater.inflate(id, null, false);
			} else {
				slidingMenu = appInflater.inflate(R.layout.slidingmenu, null, false);
			}
		}
		return slidingMenu;
	}

	/**
	 * Uses neither the skin theme nor skin layouts. It always sets LanbeTorVideoDefault and the
	 * app's video layout, then applies only the up indicator and a translucent black bar. Alpha
	 * 220 of 255 leaves the bar about 86 percent opaque.
	 */
	public final void applyVideoTheme(SherlockFragmentActivity activity) {
		activity.setTheme(R.style.LanbeTorVideoDefault);
		activity.setContentView(R.layout.video);
		applyHomeAsUpIndicator(activity);
		Drawable background = new ColorDrawable(Color.BLACK);
		background.setAlpha(220);
		com.actionbarsherlock.app.ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setBackgroundDrawable(background);
	}
	
	/**
	 * Codes 0, -1 and 1 give the default color, 2 the dark one, 3 and 4 the light one, and other
	 * codes the dark one. Only app resources are read, so a skin cannot override these colors.
	 */
	public final int getThemeColor() {
		int themeColor;
		switch (skinTheme) {
			case 0:
			case -1:
			case 1:
				themeColor = appResources.getColor(R.color.playerprodefault_color);
				break;
			case 2:
				themeColor = appResources.getColor(R.color.playerprodark_color);
				break;
			case 3:
				themeColor = appResources.getColor(R.color.playerprolight_color);
				break;
			case 4:
				themeColor = appResources.getColor(R.color.playerprolight_color);
				break;
			default:
				themeColor = appResources.getColor(R.color.playerprodark_color);
				break;
		}
		return themeColor;
	}

	/**
	 * Cached lookup of list_item_header, falling back to the app layout when the skin lacks it.
	 */
	public final View inflateListItemHeader(ViewGroup parent) {
		View row;
		if (usesDefaultSkin) {
			row = skinInflater.inflate(R.layout.list_item_header, parent, false);
		} else {
			if (!listHeaderLoaded) {
				listHeaderId = skinResources.getIdentifier("list_item_header", "layout", skinPackage);
				listHeaderLoaded = true;
			}
			if (listHeaderId != 0) {
				row = skinInflater.inflate(listHeaderId, parent, false);
			} else {
				row = appInflater.inflate(R.layout.list_item_header, parent, false);
			}
		}
		return row;
	}
	
	/**
	 * Here the layout always comes from the app; the skin supplies only colors and the now-playing
	 * background, applied to views found in that layout. The layout must contain browsing,
	 * nowplaying, nowplaying_title and nowplaying_artist, since each is used without a null check.
	 */
	public final BrowsingIds setupBrowsingLayout(SherlockFragmentActivity activity)
	{
		applySkinTheme(activity);
		activity.setContentView(R.layout.browsing_layout);
		View browsingContent = activity.findViewById(R.id.browsing);
		// A custom skin without a list_bg color yields 0, which makes the browsing background
		// transparent.
		int bgColor = (usesDefaultSkin) ? skinResources.getColor(R.color.list_bg) : getSkinColor("list_bg");
		browsingContent.setBackgroundColor(bgColor);
        View nowPlayingInfo = activity.findViewById(R.id.nowplaying);
        Drawable nowPlayingBg;
		if (usesDefaultSkin) {
			nowPlayingBg = skinResources.getDrawable(R.drawable.nowplaying_bg_selector);
		} else {
			nowPlayingBg = getSkinDrawable("nowplaying_bg_selector");
			if (nowPlayingBg == null) {
				nowPlayingBg = appResources.getDrawable(R.drawable.nowplaying_bg_selector);
			}
		}
        nowPlayingInfo.setBackgroundDrawable(nowPlayingBg);
        TextView title = (TextView)nowPlayingInfo.findViewById(R.id.nowplaying_title);
		title.setTextColor((usesDefaultSkin) ? skinResources.getColor(R.color.nowplaying_title) : getSkinColor("nowplaying_title"));
		// Shadow with radius 1.1, no horizontal offset and 1.1 downward, colored from the skin's
		// shadow color or the app's; a missing skin color gives an invisible shadow.
		title.setShadowLayer(1.1f, 0, 1.1f, (usesDefaultSkin) ? skinResources.getColor(R.color.nowplaying_title_shadow) : getSkinColor("nowplaying_title_shadow"));
		TextView artist = (TextView)nowPlayingInfo.findViewById(R.id.nowplaying_artist);
		artist.setTextColor((usesDefaultSkin) ? skinResources.getColor(R.color.nowplaying_artist) : getSkinColor("nowplaying_artist"));
		artist.setShadowLayer(1.1f, 0, 1.1f, (usesDefaultSkin) ? skinResources.getColor(R.color.nowplaying_artist_shadow) : getSkinColor("nowplaying_artist_shadow"));
		// The custom view is installed before the bar is restyled. This variant does not call
		// applyHomeAsUpIndicator, unlike setupBrowsingLayoutPlain.
		setupCustomActionBar(activity);
		applyActionBarStyle(activity);
		applyActionModeStyle(activity);
		return browsingIds;
	}

	/**
	 * Cached lookup of list_item_icon_progress, with the app layout as fallback.
	 */
	public final View inflateListItemIconProgress(ViewGroup parent) {
		View row;
		if (usesDefaultSkin) {
			row = skinInflater.inflate(R.layout.list_item_icon_progress, parent, false);
		} else {
			if (!listItemIconProgressLoaded) {
				listItemIconProgressId = skinResources.getIdentifier("list_item_icon_progress", "layout", skinPackage);
				listItemIconProgressLoaded = true;
			}
			if (listItemIconProgressId != 0) {
				row = skinInflater.inflate(listItemIconProgressId, parent, false);
			} else {
				row = appInflater.inflate(R.layout.list_item_icon_progress, parent, false);
			}
		}
		return row;
	}

	/**
	 * Same app layout as setupBrowsingLayout, without the colors and now-playing background, and
	 * with applyHomeAsUpIndicator added, so the up affordance is enabled here.
	 */
	public final BrowsingIds setupBrowsingLayoutPlain(SherlockFragmentActivity activity)
	{
		applySkinTheme(activity);
		activity.setContentView(R.layout.browsing_layout);
		setupCustomActionBar(activity);
		applyHomeAsUpIndicator(activity);
		applyActionBarStyle(activity);
		applyActionModeStyle(activity);
		return browsingIds;
	}
	
	/**
	 * True only for codes 3 and 4; the default skin's -1 counts as not light.
	 */
	public final boolean isLightTheme() {
		return (skinTheme == 3 || skinTheme == 4);
	}

	public final Drawable getPlayingListIcon() {
		Drawable playingList;
		if (usesDefaultSkin) {
			playingList = skinResources.getDrawable(R.drawable.indicator_ic_mp_playing_list);
		} else {
			playingList = getSkinDrawable("indicator_ic_mp_playing_list");
			if (playingList == null) {
				playingList = appResources.getDrawable(R.drawable.indicator_ic_mp_playing_list);
			}
		}
		return playingList;
	}

	/**
	 * Cached lookup of grid_item_common, inflated against parent without attaching.
	 */
	public final View inflateGridItem(ViewGroup parent) {
		View row;
		if (usesDefaultSkin) {
			row = skinInflater.inflate(R.layout.grid_item_common, parent, false);
		} else {
			if (!gridItemLoaded) {
				gridItemId = skinResources.getIdentifier("grid_item_common", "layout", skinPackage);
				gridItemLoaded = true;
			}
			if (gridItemId != 0) {
				row = skinInflater.inflate(gridItemId, parent, false);
			} else {
				row = appInflater.inflate(R.layout.grid_item_common, parent, false);
			}
		}
		return row;
	}

	/**
	 * The sliding-menu edit icons below use the plain skin-then-app lookup with no theme variants.
	 */
	public final Drawable getEditHideTrueIcon() {
		Drawable editHideTrue;
		if (usesDefaultSkin) {
			editHideTrue = skinResources.getDrawable(R.drawable.slidingmenu_edit_hide_true);
		} else {
			editHideTrue = getSkinDrawable("slidingmenu_edit_hide_true");
			if (editHideTrue == null) {
				editHideTrue = appResources.getDrawable(R.drawable.slidingmenu_edit_hide_true);
			}
		}
		return editHideTrue;
	}

	public final Drawable getEditHideFalseIcon() {
		Drawable editHideFalse;
		if (usesDefaultSkin) {
			editHideFalse = skinResources.getDrawable(R.drawable.slidingmenu_edit_hide_false);
		} else {
			editHideFalse = getSkinDrawable("slidingmenu_edit_hide_false");
			if (editHideFalse == null) {
				editHideFalse = appResources.getDrawable(R.drawable.slidingmenu_edit_hide_false);
			}
		}
		return editHideFalse;
	}

	public final Drawable getEditDeleteIcon() {
		Drawable editDelete;
		if (usesDefaultSkin) {
			editDelete = skinResources.getDrawable(R.drawable.slidingmenu_edit_delete);
		} else {
			editDelete = getSkinDrawable("slidingmenu_edit_delete");
			if (editDelete == null) {
				editDelete = appResources.getDrawable(R.drawable.slidingmenu_edit_delete);
			}
		}
		return editDelete;
	}
	
	public final Drawable getRowBgSelector() {
		Drawable bgSelector;
		if (usesDefaultSkin) {
			bgSelector = skinResources.getDrawable(R.drawable.slidingmenu_row_bg_selector);
		} else {
			bgSelector = getSkinDrawable("slidingmenu_row_bg_selector");
			if (bgSelector == null) {
				bgSelector = appResources.getDrawable(R.drawable.slidingmenu_row_bg_selector);
			}
		}
		return bgSelector;
	}

	public final Drawable getRowBgSelectedSelector() {
		Drawable bgSelectedSelector;
		if (usesDefaultSkin) {
			bgSelectedSelector = skinResources.getDrawable(R.drawable.slidingmenu_row_bg_selected_selector);
		} else {
			bgSelectedSelector = getSkinDrawable("slidingmenu_row_bg_selected_selector");
			if (bgSelectedSelector == null) {
				bgSelectedSelector = appResources.getDrawable(R.drawable.slidingmenu_row_bg_selected_selector);
			}
		}
		return bgSelectedSelector;
	}

	public final Drawable getPauseSelector() {
		Drawable pauseSelector;
		if (usesDefaultSkin) {
			pauseSelector = skinResources.getDrawable(R.drawable.nowplaying_pause_selector);
		} else {
			pauseSelector = getSkinDrawable("nowplaying_pause_selector");
			if (pauseSelector == null) {
				pauseSelector = appResources.getDrawable(R.drawable.nowplaying_pause_selector);
			}
		}
		return pauseSelector;
	}

	/**
	 * The drawable, from the skin or the app, must be an AnimationDrawable, or the cast throws
	 * ClassCastException. getControlBgAnimation below has the same requirement.
	 */
	public final AnimationDrawable getPauseBgAnimation()
	{
		AnimationDrawable pauseBg;
		if (usesDefaultSkin) {
			pauseBg = (AnimationDrawable) skinResources.getDrawable(R.drawable.nowplaying_pause_bg);
		} else {
			pauseBg = (AnimationDrawable)getSkinDrawable("nowplaying_pause_bg");
			if (pauseBg == null) {
				pauseBg = (AnimationDrawable)appResources.getDrawable(R.drawable.nowplaying_pause_bg);
			}
			
		}
		return pauseBg;
	}

	public final AnimationDrawable getControlBgAnimation() {
		AnimationDrawable controlBg;
		if (usesDefaultSkin) {
			controlBg = (AnimationDrawable) skinResources.getDrawable(R.drawable.mp_control_bg);
		} else {
			controlBg = (AnimationDrawable)getSkinDrawable("mp_control_bg");
			if (controlBg == null) {
				controlBg = (AnimationDrawable)appResources.getDrawable(R.drawable.mp_control_bg);
			}
			
		}
		return controlBg;
	}

	public final Drawable getPlayingGridIcon() {
		Drawable playingGrid;
		if (usesDefaultSkin) {
			playingGrid = skinResources.getDrawable(R.drawable.indicator_ic_mp_playing_grid);
		} else {
			playingGrid = getSkinDrawable("indicator_ic_mp_playing_grid");
			if (playingGrid == null) {
				playingGrid = appResources.getDrawable(R.drawable.indicator_ic_mp_playing_grid);
			}
		}
		return playingGrid;
	}

	public final Drawable getMoveIcon() {
		Drawable move;
		if (usesDefaultSkin) {
			move = skinResources.getDrawable(R.drawable.ic_mp_move);
		} else {
			move = getSkinDrawable("ic_mp_move");
			if (move == null) {
				move = appResources.getDrawable(R.drawable.ic_mp_move);
			}
		}
		return move;
	}
	
	/**
	 * The list placeholders are returned at their decoded size, unlike the grid ones, which are
	 * scaled to a requested size.
	 */
	public final Bitmap getAlbumArtListBitmap() {
		Bitmap artBitmap;
		if (usesDefaultSkin) {
			artBitmap = BitmapFactory.decodeResource(skinResources, R.drawable.albumart_unknown_list);
		} else {
			artBitmap = getSkinBitmap("albumart_unknown_list");
			if (artBitmap == null) {
				artBitmap = BitmapFactory.decodeResource(appResources, R.drawable.albumart_unknown_list);
			}
		}
		return artBitmap;
	}
	
	public final Bitmap getArtistArtListBitmap() {
		Bitmap artBitmap;
		if (usesDefaultSkin) {
			artBitmap = BitmapFactory.decodeResource(skinResources, R.drawable.artistart_unknown_list);
		} else {
			artBitmap = getSkinBitmap("artistart_unknown_list");
			if (artBitmap == null) {
				artBitmap = BitmapFactory.decodeResource(appResources, R.drawable.artistart_unknown_list);
			}
		}
		return artBitmap;
	}
	
	public final Bitmap getGenreArtListBitmap() {
		Bitmap artBitmap;
		if (usesDefaultSkin) {
			artBitmap = BitmapFactory.decodeResource(skinResources, R.drawable.genreart_unknown_list);
		} else {
			artBitmap = getSkinBitmap("genreart_unknown_list");
			if (artBitmap == null) {
				artBitmap = BitmapFactory.decodeResource(appResources, R.drawable.genreart_unknown_list);
			}
		}
		return artBitmap;
	}
	
	/**
	 * A custom skin without composerart_unknown_list falls back to its own artistart_unknown_list
	 * before the app image. The default skin uses the artist placeholder directly.
	 */
	public final Bitmap getComposerArtListBitmap() {
		Bitmap artBitmap;
		if (usesDefaultSkin) {
			artBitmap = BitmapFactory.decodeResource(skinResources, R.drawable.artistart_unknown_list);
		} else {
			artBitmap = getSkinBitmap("composerart_unknown_list");
			if (artBitmap == null) {
				artBitmap = getSkinBitmap("artistart_unknown_list");
				if (artBitmap == null) {
					artBitmap = BitmapFactory.decodeResource(appResources, R.drawable.artistart_unknown_list);
				}
			}
		}
		return artBitmap;
	}
	
	public final Bitmap getVideoArtListBitmap() {
		Bitmap artBitmap;
		if (usesDefaultSkin) {
			artBitmap = BitmapFactory.decodeResource(skinResources, R.drawable.videoart_unknown_list);
		} else {
			artBitmap = getSkinBitmap("videoart_unknown_list");
			if (artBitmap == null) {
				artBitmap = BitmapFactory.decodeResource(appResources, R.drawable.videoart_unknown_list);
			}
		}
		return artBitmap;
	}
	
	/**
	 * Decoded without scaling or OutOfMemoryError handling, unlike the getDefault* methods below.
	 */
	public final Bitmap getNowPlayingAlbumBitmap() {
		Bitmap nowPlayingArt;
		if (usesDefaultSkin) {
			nowPlayingArt = BitmapFactory.decodeResource(skinResources, R.drawable.albumart_unknown_nowplaying);
		} else {
			nowPlayingArt = getSkinBitmap("albumart_unknown_nowplaying");
			if (nowPlayingArt == null) {
				nowPlayingArt = BitmapFactory.decodeResource(appResources, R.drawable.albumart_unknown_nowplaying);
			}
		}
		return nowPlayingArt;
	}
	
	/**
	 * The id is looked up directly so that the decode runs inside the try. An OutOfMemoryError
	 * from either the skin or the app image then yields null instead of propagating.
	 */
	public final Bitmap getDefaultAlbumArtBitmap() {
        Bitmap imageDrawable = null;
		try {
			if (usesDefaultSkin) {
				imageDrawable = BitmapFactory.decodeResource(skinResources, R.drawable.albumart_unknown);
			} else {
				int id = skinResources.getIdentifier("albumart_unknown", "drawable", skinPackage);
				if (id != 0) {
					imageDrawable = BitmapFactory.decodeResource(skinResources, id);
				} else {
					imageDrawable = BitmapFactory.decodeResource(appResources, R.drawable.albumart_unknown);
				}
			}
        } catch (OutOfMemoryError e) {
        	imageDrawable = null;
        }
		return imageDrawable;
	}
	
	/**
	 * getDrawable decodes the image too, so the same OutOfMemoryError handling applies and null is
	 * returned on failure.
	 */
	public final Drawable getDefaultAlbumArtDrawable() {
        Drawable imageDrawable = null;
		try {
			if (usesDefaultSkin) {
				imageDrawable = skinResources.getDrawable(R.drawable.albumart_unknown);
			} else {
				imageDrawable = getSkinDrawable("albumart_unknown");
				if (imageDrawable == null) {
					imageDrawable = appResources.getDrawable(R.drawable.albumart_unknown);
				}
			}
        } catch (OutOfMemoryError e) {
        	imageDrawable = null;
        }
		return imageDrawable;
	}
	
	/**
	 * Same structure as getDefaultAlbumArtBitmap, using the artistart_unknown image.
	 */
	public final Bitmap getDefaultArtistArtBitmap() {
        Bitmap imageDrawable = null;
		try {
			if (usesDefaultSkin) {
				imageDrawable = BitmapFactory.decodeResource(skinResources, R.drawable.artistart_unknown);
			} else {
				int id = skinResources.getIdentifier("artistart_unknown", "drawable", skinPackage);
				if (id != 0) {
					imageDrawable = BitmapFactory.decodeResource(skinResources, id);
				} else {
					imageDrawable = BitmapFactory.decodeResource(appResources, R.drawable.artistart_unknown);
				}
			}
        } catch (OutOfMemoryError e) {
        	imageDrawable = null;
        }
		return imageDrawable;
	}
	
	/**
	 * Opens the undecoded bytes of the albumart_unknown image, and the caller must close the
	 * returned stream. Exceptions from openRawResource are not caught here.
	 */
	public final InputStream openDefaultAlbumArtStream() {
        InputStream defaultAlbumArtStream = null;
		if (usesDefaultSkin) {
			defaultAlbumArtStream = skinResources.openRawResource(R.drawable.albumart_unknown);
		} else {
			int id = skinResources.getIdentifier("albumart_unknown", "drawable", skinPackage);
			if (id != 0) {
				defaultAlbumArtStream = skinResources.openRawResource(id);
			}
			// For a skin without albumart_unknown the id is 0, the stream stays null, and the
			// app's own image is opened.
			if (defaultAlbumArtStream == null) {
				defaultAlbumArtStream = appResources.openRawResource(R.drawable.albumart_unknown);
			}
		}
		return defaultAlbumArtStream;
	}
}
