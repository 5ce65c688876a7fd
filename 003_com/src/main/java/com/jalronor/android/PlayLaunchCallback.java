/*
 * Final step of every successful launchPlay path. It marks the launcher as having a started
 * player, stores the playlist provider as launch data for the player activity to fetch through
 * getLaunchData, and starts PlayerActivity.
 */
package com.jalronor.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalronor.android.activity.PlayerActivity;
import com.jalronor.android.model.PlayListProvider;

final class PlayLaunchCallback
implements PlayerLauncher.LaunchCallback
{

	public final void execute()
	{
		launcher.playerStarted = true;
		Intent intent = new Intent(context, PlayerActivity.class);
		// isRoot is added only while the static launching flag is raised. Clearing the flag here
		// means only the first launch after it is set counts as root.
		if(PlayerLauncher.launching) {
			intent.putExtra("isRoot", 1);
			PlayerLauncher.launching = false;
		}

		launcher.launchData = provider;
		// Starting an activity from a non-Activity context needs the new-task flag, the same one
		// playPlaylist sets by name.
		if(!(context instanceof Activity))
			intent.addFlags(0x10000000);
		context.startActivity(intent);
	}

	PlayLaunchCallback(PlayerLauncher playerlauncher, Context context1, PlayListProvider playlistprovider)
	{
		launcher = playerlauncher;
		context = context1;
		provider = playlistprovider;
	}

	final PlayerLauncher launcher;
    final Context context;
    final PlayListProvider provider;
}
