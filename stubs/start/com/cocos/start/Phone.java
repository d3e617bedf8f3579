package com.cocos.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.cocos.lib.JsbBridge;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The start: stands in for the phone and for the game script. Under Robolectric it launches the
 * manifest's launcher activity, as the phone does. Each input line is a script message
 * "name argument" (the argument is the rest of the line, and may be empty), and each message sent
 * to the script is printed as "name argument". After each line it runs the main looper and waits
 * for the background work, creates the activities that the app starts, destroys those that
 * finish and prints the dialogs that show; "!ok" and "!cancel" press the shown dialog's positive
 * or negative button.
 */
public class Phone {
    private final PrintStream out;
    private final List<String> printed = new CopyOnWriteArrayList<>();
    private final List<ActivityController<? extends Activity>> running = new ArrayList<>();
    private int dialogsSeen;
    private int linesGiven;

    public Phone(PrintStream out) throws ClassNotFoundException {
        this.out = out;
        JsbBridge.setScriptCallback((name, argument) -> print(argument.isEmpty() ? name : name + " " + argument));
        Context app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
    }

    /** Takes one input line and lets the app settle; gives the lines printed since the last call. */
    public List<String> line(String line) throws ClassNotFoundException {
        if (line.equals("!ok") || line.equals("!cancel")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(line.equals("!ok") ? AlertDialog.BUTTON_POSITIVE
                        : AlertDialog.BUTTON_NEGATIVE).performClick();
            }
        } else if (!line.isEmpty()) {
            int space = line.indexOf(' ');
            JsbBridge.sendToNative(space < 0 ? line : line.substring(0, space),
                    space < 0 ? "" : line.substring(space + 1));
        }
        settle();
        int from = linesGiven;
        linesGiven = printed.size();
        return new ArrayList<>(printed.subList(from, linesGiven));
    }

    private void print(String line) {
        printed.add(line);
        out.println(line);
    }

    private void start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        running.add(Robolectric.buildActivity(type, intent).setup());
    }

    /** Runs rounds until three in a row find nothing to do. */
    private void settle() throws ClassNotFoundException {
        for (int quiet = 0; quiet < 3; quiet = round() ? 0 : quiet + 1) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private boolean round() throws ClassNotFoundException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        boolean busy = !main.isIdle() || workersBusy();
        main.idle();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            start(started);
            busy = true;
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(running)) {
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                running.remove(controller);
                busy = true;
            }
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < shown.size(); dialogsSeen++) {
            printDialog(shown.get(dialogsSeen));
            busy = true;
        }
        return busy;
    }

    private void printDialog(Dialog dialog) {
        StringBuilder line = new StringBuilder("!dialog ").append(shadowOf(dialog).getTitle());
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            line.append(" | ").append(shadowOf(alert).getMessage());
            appendButton(line, "!ok ", alert.getButton(AlertDialog.BUTTON_POSITIVE));
            appendButton(line, "!cancel ", alert.getButton(AlertDialog.BUTTON_NEGATIVE));
        }
        print(line.toString());
    }

    private static void appendButton(StringBuilder line, String press, Button button) {
        if (button != null && button.getText().length() > 0) {
            line.append(" | ").append(press).append(button.getText());
        }
    }

    /** Whether a worker of the coroutine dispatchers (IO, Default) is running a task. */
    private static boolean workersBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            Thread.State state = thread.getState();
            if (thread.getName().startsWith("DefaultDispatcher-worker")
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the phone inside Robolectric's sandbox, reading standard input to its end. */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void run() throws Exception {
            Phone phone = new Phone(System.out);
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                phone.line(line);
            }
        }
    }
}
