/*
 * Drives the bird screen through the launcher's start and checks what it shows and plays. Each
 * test starts with a fresh activity, presses its buttons as touch gestures, and then checks four
 * things: the image resource, the sound asset path, the asset descriptor's length and the player's
 * state. The player is read by reflection from the private field mp. The player tests need the
 * media info provider set before launch. The wallpaper tests check the bitmap that Robolectric's
 * WallpaperManager shadow recorded, along with the latest toast.
 */
package com.daltevo.birdsounds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode gives bitmaps real pixels, which the centre-pixel comparison in
 * assertWallpaperIsBird depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BirdsSoundsTest {

	private ActivityController<BirdsSounds> controller;
	private BirdsSounds activity;

	@Before
	public void start() {
		// Every data source is reported as 500 ms long with no preparation delay, so the player
		// prepares at once and can reach STARTED. This has to be set before launch, because the
		// activity prepares bird 1 while starting.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(500, 0));
		// setup() takes the activity through create, start and resume, so bird 1 is already
		// showing and playing.
		controller = Launch.launch();
		activity = controller.get();
	}

	@Test
	public void startsOnBirdOneAndStepsThroughAllTwentyFour() throws Exception {
		assertBird(1, true);
		assertEquals(View.VISIBLE, activity.Next.getVisibility());
		assertEquals(View.INVISIBLE, activity.Previous.getVisibility());
		assertEquals(View.VISIBLE, activity.sound.getVisibility());
		assertEquals(View.GONE, activity.mute.getVisibility());

		press(activity.Next);
		assertBird(2, true);
		// Pressing a button leaves an animation set on it.
		assertNotNull(activity.Next.getAnimation());
		assertEquals(View.VISIBLE, activity.Previous.getVisibility());
		// There are 22 presses, one for each of birds 3 to 24.
		for (int bird = 3; bird <= 24; bird++)
			press(activity.Next);
		assertBird(24, true);
		assertEquals(View.INVISIBLE, activity.Next.getVisibility());

		press(activity.Previous);
		assertBird(23, true);
		assertNotNull(activity.Previous.getAnimation());
		assertEquals(View.VISIBLE, activity.Next.getVisibility());
		// There are 22 presses, from bird 23 back down to bird 1.
		for (int bird = 22; bird >= 1; bird--)
			press(activity.Previous);
		assertBird(1, true);
		assertEquals(View.INVISIBLE, activity.Previous.getVisibility());
	}

	@Test
	public void pressesPastEitherEndStayOnTheEndBird() throws Exception {
		// The touch goes straight to the button, not through hit testing, so a hidden button still
		// receives it; the bird must not move below 1.
		press(activity.Previous);
		assertBird(1, true);
		assertEquals(View.INVISIBLE, activity.Previous.getVisibility());

		// There are 24 presses from bird 1, one more than needed to reach 24. The last press must
		// leave the index at 24.
		for (int bird = 2; bird <= 25; bird++)
			press(activity.Next);
		assertBird(24, true);
		assertEquals(View.INVISIBLE, activity.Next.getVisibility());
		press(activity.Previous);
		assertBird(23, true);
	}

	@Test
	public void soundSilencesUntilMuteRestoresIt() throws Exception {
		// Silencing stops the player and swaps the sound button for mute. Later steps keep the new
		// bird's player stopped until mute is clicked.
		activity.sound.performClick();
		assertEquals(View.VISIBLE, activity.mute.getVisibility());
		assertBird(1, false);

		press(activity.Next);
		assertBird(2, false);
		press(activity.Previous);
		assertBird(1, false);

		activity.mute.performClick();
		assertEquals(View.GONE, activity.mute.getVisibility());
		assertBird(1, true);
	}

	@Test
	public void aStepOrLeavingTheScreenReleasesThePlayer() throws Exception {
		List<MediaPlayer> made = new ArrayList<MediaPlayer>();
		// This records every player made from here on, so a player replaced by a step can be
		// checked later.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> made.add(created));
		press(activity.Next);
		press(activity.Previous);
		MediaPlayer player = player();
		// Each player except the current one must have been released and so be in END.
		for (MediaPlayer old : made)
			if (old != player)
				assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
		// Pausing the activity releases the current player and also clears the field, which is why
		// player() then returns null.
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertNull(player());
	}

	@Test
	public void setAsButtonSetsTheShownBirdAsWallpaper() throws Exception {
		// One step from bird 1 shows bird 2.
		press(activity.Next);
		activity.wallpaper.performClick();
		assertWallpaperIsBird(2);
	}

	@Test
	public void longPressMenuSetsTheShownBirdAsWallpaper() throws Exception {
		press(activity.Next);
		press(activity.Next);
		// A long press on the main layout opens the "Set as..." list. Item 0 sets the wallpaper.
		activity.findViewById(R.id.mainrelative_layout).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Set as...", shadowOf(menu).getTitle().toString());
		assertEquals("Wallpaper", menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu.getListView()).performItemClick(0);
		assertWallpaperIsBird(3);
	}

	private void assertWallpaperIsBird(int bird) {
		// The bitmap comes from what the shadow stored for the system wallpaper flag.
		Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		assertNotNull(wallpaper);
		// The wallpaper is scaled to the display's full size, not kept at the image's size.
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, wallpaper.getWidth());
		assertEquals(activity.getResources().getDisplayMetrics().heightPixels, wallpaper.getHeight());
		// The images entries are 1-based here, so bird 2 is images[1].
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) activity.getDrawable(activity.images[bird - 1])).getBitmap();
		// Only the centre pixels are compared, because the sizes differ after scaling.
		assertEquals(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2),
				wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2));
		assertEquals("Successfully set the Wallpaper", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The press sends a down and then an up at the same instant, at (10,10). Listeners for touch
	 * events therefore see a whole gesture, which performClick would not give them.
	 */
	static void press(View button) {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	/** The bird shown and the sound prepared for it, playing or silenced. */
	private void assertBird(int bird, boolean playing) throws Exception {
		ImageView img = activity.img;
		assertEquals(activity.images[bird - 1], shadowOf(img.getDrawable()).getCreatedFromResId());
		// Sounds are looked up under the western/ assets folder.
		String sound = "western/" + activity.sounds[bird - 1];
		assertEquals(sound, activity.soundpath);
		// The asset's length on disk must equal the descriptor's length, so the descriptor covers
		// the whole file.
		assertEquals(new File("src/main/assets/" + sound).length(), activity.afd.getLength());
		assertEquals(playing ? ShadowMediaPlayer.State.STARTED : ShadowMediaPlayer.State.STOPPED,
				shadowOf(player()).getState());
	}

	private MediaPlayer player() throws Exception {
		// mp is private, so it is read through reflection.
		Field mp = BirdsSounds.class.getDeclaredField("mp");
		mp.setAccessible(true);
		return (MediaPlayer) mp.get(activity);
	}
}
