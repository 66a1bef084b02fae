/*
 * Loads the monster list from the bundled map_npc.json asset and the saved accounts from shared
 * preferences into static fields. It then builds one AccountTask per account and stacks their
 * views in a vertical layout inside a ScrollView. AccountTask reads both static collections, so
 * they must be filled before the loop that creates the tasks.
 */
package com.brilarex.xiyou;

import android.app.Activity;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.brilarex.xiyou.account.AccountTask;
import com.brilarex.xiyou.bean.MapNpcData;
import com.brilarex.xiyou.bean.UserData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * 启动页：读取怪物列表和账号，每个账号一个任务视图。
 */
public class MainActivity extends Activity {
    public static final String PREFERENCES = "xiyou";
    public static final String ACCOUNTS = "accounts";// 账号 JSON：key -> UserData
    /**
     * Shared with every AccountTask, which looks accounts up by key. It is replaced on each
     * onCreate, and the LinkedHashMap keeps the saved key order, which is the order the task views
     * appear in.
     */
    public static LinkedHashMap<String, UserData> userDataMap = new LinkedHashMap<>();
    public static ArrayList<MapNpcData.NpcData> creepsDataList = new ArrayList<>();
    private static Vibrator vibratorService;
    public final ArrayList<AccountTask> accountTasks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Gson gson = new Gson();
        try (Reader reader = new InputStreamReader(getAssets().open("map_npc.json"), StandardCharsets.UTF_8)) {
            creepsDataList = gson.fromJson(reader, MapNpcData.class).npcList;
        } catch (IOException e) {
            // A missing or unreadable asset stops startup here rather than leaving the monster
            // list empty.
            throw new IllegalStateException(e);
        }
        // With nothing saved, the default "{}" gives an empty map and the screen shows no tasks.
        String accounts = getSharedPreferences(PREFERENCES, MODE_PRIVATE).getString(ACCOUNTS, "{}");
        userDataMap = gson.fromJson(accounts, new TypeToken<LinkedHashMap<String, UserData>>() {
        }.getType());
        vibratorService = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String key : userDataMap.keySet()) {
            AccountTask accountTask = new AccountTask(this, key);
            accountTasks.add(accountTask);
            layout.addView(accountTask.view);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    public static void vibrator(long ms) {
        vibratorService.vibrate(ms);
    }
}
