package com.tortatix.pwim;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program: UnityPlayerActivity as the launcher starts it, through a resize, a pause and
 * the end, printing each message it sends to Unity. Not part of the test run; README says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

    @Test
    public void start() {
        ActivityController<UnityPlayerActivity> game = Robolectric.buildActivity(UnityPlayerActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        game.get().onConfigurationChanged(game.get().getResources().getConfiguration());
        game.pause().stop().destroy();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.matches("\\w+\\.\\w+: .*")) {
                System.out.println("to Unity> " + item.msg);
            }
        }
    }
}
