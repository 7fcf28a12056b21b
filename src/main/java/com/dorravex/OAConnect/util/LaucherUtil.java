package com.dorravex.OAConnect.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dorravex.OAConnect.ui.LauncherSwitchActivity;

/**
 * 桌面快捷方式 through the launcher's INSTALL_SHORTCUT broadcast (as FragmentMsg does for public
 * accounts). An industry shortcut opens LauncherSwitchActivity with i1 = 5 and the label levels in
 * i2, i3, i4.
 */
public class LaucherUtil {

    private static final String[] LAUNCHER_AUTHORITIES = {
            "com.android.launcher.settings", "com.android.launcher2.settings", "com.android.launcher3.settings"};

    public static void addShortCut(Bitmap icon, Context context, String name, int level1, int level2, int level3) {
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.putExtra("i1", 5);
        shortcutIntent.putExtra("i2", level1);
        shortcutIntent.putExtra("i3", level2);
        shortcutIntent.putExtra("i4", level3);
        shortcutIntent.setClass(context, LauncherSwitchActivity.class);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        context.sendBroadcast(intent);
    }

    /**
     * Whether the launcher's favorites hold a shortcut with this title. Launchers that don't
     * share their favorites answer false.
     */
    public static boolean isShortCutExist(Context context, String name) {
        ContentResolver resolver = context.getContentResolver();
        for (String authority : LAUNCHER_AUTHORITIES) {
            Cursor cursor = null;
            try {
                Uri uri = Uri.parse("content://" + authority + "/favorites?notify=true");
                cursor = resolver.query(uri, new String[]{"title"}, "title=?", new String[]{name}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }
            } catch (Exception e) {
                // this launcher is not installed or does not share its favorites
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return false;
    }
}
