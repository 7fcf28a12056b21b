/*
 * Plays the configured bell sound once when the global sound switch is on. The bell URI is read
 * from the bell_name setting when the player is created. Each instance holds at most one Ringtone
 * and stops any earlier one before starting another.
 */
package com.dorravex.OAConnect.ui.notify;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.System.System_ConfigManager;

public class RingtonePlayer {
	private Ringtone ringtone;
	System_Config_Model bellConfig = null;
	private Context context;

	public RingtonePlayer(Context ctx) {
		context = ctx;
		bellConfig = System_ConfigManager.getInstance().getModel("bell_name");
	}
	public static RingtonePlayer create(Context ctx) {
		return new RingtonePlayer(ctx);
	}

	public void play() {
		// Any exception while fetching or playing the ringtone is printed and not rethrown.
		try {
			if (ringtone != null) {
				ringtone.stop();
				ringtone = null;
			}

			if (isSoundEnabled()) {
				String uri = bellConfig.getSystem_Value();
				ringtone = RingtoneManager.getRingtone(context, Uri.parse(uri));
				ringtone.play();
			}
		} catch (Exception ext) {
			ext.printStackTrace();
		}
	}

	private boolean isSoundEnabled() {
		return System_ConfigManager.getSystemMsgConfig(1);
	}
}
