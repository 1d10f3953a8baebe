package com.dornero;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the Unity side for the tests and the example: runs the main looper and the AsyncTasks'
 * background work until both are idle, and reads what the hosts' stand-ins logged.
 */
public final class UnityHost {

    private static PausedExecutorService background;

    private UnityHost() {
    }

    /** From here on AsyncTasks wait for settle(), which runs them on a background thread. */
    public static void start() {
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    public static void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    /** The lines logged under a tag, oldest first. */
    public static List<String> logged(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The messages that the Unity object "AmazonIAPExtenderManager" got by the method, oldest first. */
    public static List<String> received(String method) {
        String head = "AmazonIAPExtenderManager " + method + " ";
        List<String> messages = new ArrayList<String>();
        for (String line : logged(UnityPlayer.TAG)) {
            if (line.startsWith(head)) {
                messages.add(line.substring(head.length()));
            }
        }
        return messages;
    }
}
