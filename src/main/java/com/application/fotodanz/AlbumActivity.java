/*
 * Builds the album list once in onCreate and keeps the chosen file in selectedPath, which every
 * action checks first. Each share button maps to a request code. Without an account, that same
 * code goes through the login screen, and onActivityResult replays share with it. The Facebook
 * panel's Post button ends in a confirm dialog whose OK reaches onDialogClick through the static
 * dialogTarget. The wallpaper route writes a file and broadcasts, so PlayerWallpaperReceiver
 * reloads.
 */
package com.application.fotodanz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.application.common.AccountHelper;
import com.application.common.AppPaths;
import com.application.common.HelpOverlay;
import com.application.common.PlayerWallpaperService;
import com.application.widgets.AnimationPlayer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Album: lists the saved animations of AppPaths.outputDir and plays the chosen one; shares it (after
 * a login when there is no account) via SMS, Facebook, Twitter or another app, or sets it as the
 * live wallpaper of PlayerWallpaperService.
 */
public class AlbumActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		DialogTarget
{
	// the action of the confirm dialog now open (AlbumConfirmClickListener)
	static DialogTarget dialogTarget;

	MediaPlayer mediaPlayer;
	final AtomicBoolean playing = new AtomicBoolean(false);

	// title of the animation to share: fixed once it has been posted under it
	final AtomicBoolean imageTitleFixed = new AtomicBoolean(false);
	String imageTitle;

	/**
	 * Facebook post panel, hidden by its Cancel button and after a post.
	 */
	View facebookShareView;
	ProgressDialog progressDialog;

	private AnimationPlayer player;
	private HelpOverlay helpOverlay;
	private final ArrayList<String> names = new ArrayList<String>();
	/**
	 * Full path of the list item last tapped. It is null until then, and every share or wallpaper
	 * action does nothing while it is null.
	 */
	private String selectedPath;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album);

		player = (AnimationPlayer) findViewById(R.id.Album_Player);
		facebookShareView = findViewById(R.id.Facebook_Layout_Share);
		progressDialog = new ProgressDialog(this);
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));

		int[] buttons = { R.id.Album_Btn_Sms, R.id.Album_Btn_Facebook, R.id.Album_Btn_Twitter, R.id.Album_Btn_Share,
				R.id.Album_Btn_Wallpaper, R.id.Facebook_Btn_Post, R.id.Facebook_Btn_Cancel };
		for (int id : buttons)
		{
			findViewById(id).setOnClickListener(this);
		}

		// saved animations are named FD<yyyyMMdd_HHmmss>.gif: newest first
		File[] files = new File(AppPaths.outputDir).listFiles();
		// listFiles returns null when the folder is missing or unreadable, and the list then stays
		// empty.
		if (files != null)
		{
			for (File file : files)
			{
				if (file.isFile() && file.getName().endsWith(".gif"))
				{
					names.add(file.getName());
				}
			}
		}
		// Descending string order works because the timestamp's fixed-width fields run from year
		// down to second.
		Collections.sort(names, Collections.reverseOrder());
		ListView list = (ListView) findViewById(R.id.Album_List);
		// The adapter shows names itself, so onItemClick's position indexes the same list.
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);

		helpOverlay = new HelpOverlay();
		if (getIntent().getBooleanExtra("ShowHelp", false))
		{
			helpOverlay.show(this, R.string.help_album, 0);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		player.onActivityPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		player.onActivityResume();
	}

	@Override
	protected void onDestroy()
	{
		player.release();
		mediaPlayer.release();
		mediaPlayer = null;
		progressDialog.dismiss();
		helpOverlay.hide();
		// Cleared only if it still points here, so a newer album activity's target survives this
		// one's destruction.
		if (dialogTarget == this)
		{
			dialogTarget = null;
		}
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		selectedPath = AppPaths.outputDir + names.get(position);
		imageTitleFixed.set(false);
		player.load(selectedPath);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.Album_Btn_Sms:
			share(7);
			break;
		case R.id.Album_Btn_Facebook:
			share(9);
			break;
		case R.id.Album_Btn_Twitter:
			share(10);
			break;
		case R.id.Album_Btn_Share:
			share(11);
			break;
		case R.id.Album_Btn_Wallpaper:
			if (selectedPath != null)
			{
				new AlertDialog.Builder(this).setTitle("Live wallpaper")
						.setMessage("Set this fotodanz as your live wallpaper?")
						.setPositiveButton(R.string.alert_dialog_ok, new LiveWallpaperClickListener(this))
						.setNegativeButton("Cancel", new AlbumCancelClickListener(this)).create().show();
			}
			break;
		case R.id.Facebook_Btn_Post:
			// Set before the dialog shows, so AlbumConfirmClickListener forwards OK to this
			// activity.
			dialogTarget = this;
			new AlertDialog.Builder(this).setTitle("Sharing on Facebook").setMessage("Post this fotodanz?")
					.setPositiveButton(R.string.alert_dialog_ok, new AlbumConfirmClickListener(this))
					.setNegativeButton("Cancel", new AlbumCancelClickListener(this)).create().show();
			break;
		case R.id.Facebook_Btn_Cancel:
			facebookShareView.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Shares the chosen animation on the route of the request code (7 SMS, 9 Facebook, 10 Twitter,
	 * 11 any app); without an account the login screen comes first and explains the route.
	 */
	private void share(int requestCode)
	{
		if (selectedPath == null)
		{
			return;
		}
		if (!AccountHelper.hasAccount(this))
		{
			Intent intent = new Intent(this, UserLoginActivity.class);
			intent.putExtra("ShowRegisterLater", false);
			intent.putExtra("RequestCode", requestCode);
			// The route's code doubles as the request code, so after a successful login
			// onActivityResult can replay share with the same route.
			startActivityForResult(intent, requestCode);
			return;
		}
		if (requestCode == 9)
		{
			// Facebook goes through FacebookUserNameTask rather than straight to the chooser.
			new FacebookUserNameTask(this).execute();
			return;
		}
		// SMS, Twitter and any-app (7, 10, 11) all open the same chooser with no subject or text.
		// The code only matters for the login step.
		sendAnimation(null, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// logged in: go on with the share that asked for it
		if (resultCode == RESULT_OK)
		{
			// Any result other than RESULT_OK drops the share silently.
			share(requestCode);
		}
	}

	/**
	 * Sends selectedPath as a GIF through the system chooser, with an optional subject and text.
	 * Callers must have checked selectedPath for null.
	 */
	private void sendAnimation(String subject, String text)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/gif");
		// a file:// link may not leave the app: the file is handed on through the app's provider
		intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.application.fotodanz.files", new File(selectedPath)));
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, null));
	}

	/* Posts the Facebook panel's title and message with the animation (confirm dialog's OK) */
	@Override
	public void onDialogClick()
	{
		// The typed title is kept in imageTitle and stays marked fixed until another item is
		// chosen.
		imageTitle = ((EditText) findViewById(R.id.Facebook_Edt_ImgTitle)).getText().toString();
		imageTitleFixed.set(true);
		facebookShareView.setVisibility(View.GONE);
		sendAnimation(imageTitle, ((EditText) findViewById(R.id.Facebook_Edt_PostMsg)).getText().toString());
	}

	/**
	 * Makes the chosen animation the live wallpaper: writes its path where PlayerWallpaperService
	 * reads it, tells a running wallpaper to reload and opens the live-wallpaper picker.
	 */
	void setLiveWallpaper()
	{
		try
		{
			// Overwrites the file with only the path, which PlayerWallpaperReceiver reads back as
			// its first line.
			FileWriter writer = new FileWriter(AppPaths.dataPath + "PlayerWallpaperService");
			writer.write(selectedPath);
			writer.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			// If saving fails, neither the broadcast nor the picker follows.
			return;
		}
		// Sent after the file is closed, so a running wallpaper's receiver reads the new path.
		sendBroadcast(new Intent("com.application.fotodanz.SET_WALLPAPER_ANIMATION"));
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
				new ComponentName(this, PlayerWallpaperService.class));
		startActivity(intent);
	}
}
