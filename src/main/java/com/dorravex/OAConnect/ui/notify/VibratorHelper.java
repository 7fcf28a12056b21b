/*
 * Vibrates the device once in a fixed pattern when the global vibration switch is on. It gets the
 * Vibrator service at call time.
 */
package com.dorravex.OAConnect.ui.notify;

import android.content.Context;
import android.os.Vibrator;

import com.dorravex.OAConnect.model.System_Config_Model;
import com.dorravex.System.System_ConfigManager;

public class VibratorHelper {
	private Vibrator vibrator;
	System_Config_Model bellConfig = null;
	private Context context;
	
	public VibratorHelper(Context ctx) {
		context = ctx;
		bellConfig = System_ConfigManager.getInstance().getModel("bell_name");
	}
	
	public static VibratorHelper create(Context ctx) {
		return new VibratorHelper(ctx);
	}
	
	public void vibrate() {
		if (isVibrateEnabled()) {
			vibrator = (Vibrator) context
					.getSystemService(Context.VIBRATOR_SERVICE);
			// Alternating off and on durations in milliseconds: wait 100, vibrate 400, pause 100,
			// vibrate 400. The -1 means no repeat.
			long[] pattern = { 100, 400, 100, 400 };
			vibrator.vibrate(pattern, -1);
		}
	}
	
	private boolean isVibrateEnabled() {
		return System_ConfigManager.getSystemMsgConfig(2);
	}
}
