/*
 * Runs the whole app under Robolectric. The accounts JSON goes into the preferences MainActivity
 * reads, and every account's task is started by clicking its button. Each text its log view
 * receives is passed to a consumer until all tasks stop or the time runs out.
 */
package com.brilarex.xiyou;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import com.brilarex.xiyou.account.AccountTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start here, with Robolectric as its host: puts the accounts file (-Daccounts) into the
 * app's preferences, starts MainActivity, taps each account's start button and prints every text
 * the account's log view shows, until every task has stopped or -Dseconds have passed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String accounts = new String(Files.readAllBytes(Paths.get(System.getProperty("accounts", "stubs/accounts.json"))), StandardCharsets.UTF_8);
        launch(accounts, Integer.getInteger("seconds", 300), System.out::println);
    }

    public static MainActivity launch(String accounts, int seconds, Consumer<String> log) {
        // commit writes synchronously, so the accounts are in place before the activity's onCreate
        // reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREFERENCES, 0).edit()
                .putString(MainActivity.ACCOUNTS, accounts).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (AccountTask task : activity.accountTasks) {
            // The listener is added before the click so the first text, the login result, is not
            // missed. Newlines are replaced so every log entry is one line.
            task.contentTextView.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable text) {
                    log.accept(task.key + ": " + text.toString().replace('\n', ' '));
                }
            });
            task.button.performClick();
        }
        // The result is not checked, so on timeout the activity is returned with tasks possibly
        // still running.
        waitUntil(seconds, () -> activity.accountTasks.stream().noneMatch(AccountTask::isRunning));
        return activity;
    }

    /**
     * Runs the main looper until done is true or the time is up (the clock of Robolectric's
     * looper stands still, so the time is counted in steps, each running at most 1000 tasks).
     */
    public static boolean waitUntil(int seconds, BooleanSupplier done) {
        // Each step sleeps 100 ms, so seconds * 10 steps comes to about the given seconds of
        // sleeping; 120 gives 1200 steps.
        for (int step = 0; step < seconds * 10; step++) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // The workers post their view updates to the main looper, which nothing else runs
            // here. Without these calls no text would change and nothing would be logged.
            for (int task = 0; task < 1000 && !looper.isIdle(); task++) looper.runOneTask();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
