package com.dorravex.OAConnect.jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dorravex.OAConnect.data.config.ApiConfig;
import com.dorravex.OAConnect.manager.bll.label.UserLabelCache;
import com.dorravex.OAConnect.manager.bll.label.NetLabelCache;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import com.dorravex.OAConnect.util.ShareUtilUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/**
 * S63: the server environment switch. ApiConfig reads the environment once, when it is first
 * used, so this test runs in a sandbox of its own (the instrumented package only makes its
 * configuration differ from the other tests').
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dorravex.OAConnect.jobs.account.environment")
public class EnvironmentSwitchJobTest {

    @Test
    public void S63_switchFromTestToPreReleaseServers() throws Exception {
        // A tester's phone that runs against the test servers (".t") and chose its industry
        // before; those servers are outside, so the app only starts and shows its screens.
        ShareUtilUser.setString("login_environment", ".t");
        assertEquals(".t", ApiConfig.loginEnvironment);
        JsonObject labels = new JsonObject();
        labels.add("infos", new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/data/content.json")),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("tables").get("labels"));
        NetLabelCache.saveNetLabelJson(labels);
        UserLabelCache.saveUserLabelLevels(2, 21, 212);

        Activity settings = MeSettingsJobsTest.settings();
        Steps.row(settings, "切换服务器环境").performClick();
        assertEquals("切换到预发布环境？切换后需要重新登录", Steps.dialogText());
        Steps.confirm();
        assertEquals(".p", ShareUtilUser.getString("login_environment", ""));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
