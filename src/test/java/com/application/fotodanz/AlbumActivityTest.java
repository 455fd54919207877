/*
 * Drives AlbumActivity over two GIFs written to an album folder on external storage: one with a
 * red and a green frame, one with a single blue frame. Each test picks a list item, presses one of
 * the screen's buttons and checks the started intents, the wallpaper path file and its broadcast,
 * or the Facebook panel. The waits poll the main looper with 20 ms real sleeps, up to two seconds,
 * until the player has a bitmap or the panel shows.
 */
package com.application.fotodanz;

import static com.application.common.PlayerWallpaperServiceTest.showEngine;
import static com.application.common.PlayerWallpaperServiceTest.writeGif;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.application.common.AppPaths;
import com.application.common.PlayerWallpaperService;
import com.application.widgets.AnimationPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Album: browse and play, share behind the login, set as live wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest
{
	private AlbumActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception
	{
		// on external storage, as on a phone: the album shares its files from there
		File folder = new File(Environment.getExternalStorageDirectory(), "album");
		folder.mkdirs();
		// Output and data paths share the folder, so the album lists these files and the wallpaper
		// path file lands beside them.
		AppPaths.outputDir = AppPaths.dataPath = folder.getPath() + File.separator;
		writeGif(new File(folder, "FD20240101_100000.gif"), 0xFF0000, 0x00FF00);
		writeGif(new File(folder, "FD20240102_100000.gif"), 0x0000FF);
		activity = Robolectric.buildActivity(AlbumActivity.class).setup().get();
		list = activity.findViewById(R.id.Album_List);
	}

	@Test
	public void listsTheSavedAnimationsAndPlaysTheChosenOne() throws Exception
	{
		assertEquals(2, list.getCount());
		// The name that sorts later is listed first, so position 0 is the blue GIF and position 1
		// the red-and-green one.
		assertEquals("FD20240102_100000.gif", list.getItemAtPosition(0));
		list.performItemClick(null, 1, 1);
		AnimationPlayer player = activity.findViewById(R.id.Album_Player);
		for (int i = 0; i < 100 && player.getCurrentBitmap() == null; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Bitmap frame = player.getCurrentBitmap();
		assertNotNull(frame);
		// Position 1 is the red-then-green GIF, so its blue byte is 0 whichever frame is showing.
		assertEquals(0, frame.getPixel(4, 3) & 0xFF);
	}

	@Test
	public void shareWithoutAccountOpensTheLoginWithTheRouteRequestCode()
	{
		// No ACCOUNTEMAIL or ACCOUNTPASS file exists here, so every share route goes through the
		// login screen.
		list.performItemClick(null, 0, 0);
		int[][] routes = { { R.id.Album_Btn_Sms, 7 }, { R.id.Album_Btn_Facebook, 9 }, { R.id.Album_Btn_Twitter, 10 },
				{ R.id.Album_Btn_Share, 11 } };
		for (int[] route : routes)
		{
			activity.findViewById(route[0]).performClick();
			ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(UserLoginActivity.class.getName(), started.intent.getComponent().getClassName());
			// The route's code serves both as the request code and as the RequestCode extra, for
			// example 9 for Facebook.
			assertEquals(route[1], started.requestCode);
			assertEquals(route[1], started.intent.getIntExtra("RequestCode", 0));
			// The default passed here is true, so the assert proves ShowRegisterLater is actually
			// sent as false.
			assertFalse(started.intent.getBooleanExtra("ShowRegisterLater", true));
		}
	}

	@Test
	public void setAsWallpaperWritesThePathAndTheEngineDrawsItsFrames() throws Exception
	{
		list.performItemClick(null, 1, 1);
		activity.findViewById(R.id.Album_Btn_Wallpaper).performClick();
		// Confirms the set-as-wallpaper dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		String path = AppPaths.outputDir + "FD20240101_100000.gif";
		// The path file holds exactly the chosen GIF's full path and nothing else.
		assertEquals(path, new String(Files.readAllBytes(new File(AppPaths.dataPath + "PlayerWallpaperService").toPath())));
		assertEquals("com.application.fotodanz.SET_WALLPAPER_ANIMATION",
				shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getAction());
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
		assertEquals(new ComponentName(activity, PlayerWallpaperService.class),
				picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		// A new engine reads the path that was written and draws red first and green later.
		List<Integer> drawn = showEngine(Robolectric.setupService(PlayerWallpaperService.class));
		assertEquals(0xFFFF0000, (int) drawn.get(0));
		assertTrue(drawn.contains(0xFF00FF00));
	}

	@Test
	public void facebookShareWithAccountShowsThePanelAndKeepsThePostedTitle() throws Exception
	{
		// Creating the two empty account files makes the album treat the user as having an
		// account.
		activity.openFileOutput("ACCOUNTEMAIL", 0).close();
		activity.openFileOutput("ACCOUNTPASS", 0).close();
		list.performItemClick(null, 0, 0);
		View panel = activity.findViewById(R.id.Facebook_Layout_Share);
		EditText title = activity.findViewById(R.id.Facebook_Edt_ImgTitle);
		openFacebookPanel(panel);
		assertTrue(title.isFocusable());
		title.setText("Dance");
		((EditText) activity.findViewById(R.id.Facebook_Edt_PostMsg)).setText("Hi");
		activity.findViewById(R.id.Facebook_Btn_Post).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// The started activity wraps the share intent in EXTRA_INTENT, the way a chooser intent
		// does.
		Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Dance", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hi", sent.getStringExtra(Intent.EXTRA_TEXT));
		// The file is shared as a content Uri rather than as a file path.
		assertEquals("content", ((android.net.Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
		assertEquals(View.GONE, panel.getVisibility());
		openFacebookPanel(panel);
		// Reopening the panel keeps the posted title and leaves the field no longer editable.
		assertEquals("Dance", title.getText().toString());
		assertFalse(title.isFocusable());
	}

	private void openFacebookPanel(View panel) throws InterruptedException
	{
		activity.findViewById(R.id.Album_Btn_Facebook).performClick();
		// Tries up to 100 times, 20 ms apart, for the panel to become visible.
		for (int i = 0; i < 100 && panel.getVisibility() != View.VISIBLE; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, panel.getVisibility());
	}
}
