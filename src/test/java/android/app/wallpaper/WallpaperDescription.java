/*
 * Host stand-in, not part of the app. Robolectric 4.18's shadow of WallpaperManager keeps fields of
 * this type, which only Android 16 (API 36) has; on the API 35 runtime used here loading that shadow
 * fails, and with it WallpaperManager itself (the lock screen reads the wallpaper). The shadow only
 * stores and hands back instances, so the type needs no members.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
