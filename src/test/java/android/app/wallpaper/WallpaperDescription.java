package android.app.wallpaper;

/** Stand-in for the API 36 class that Robolectric's WallpaperManager shadow names and android-all 15 lacks. */
public final class WallpaperDescription {
}
