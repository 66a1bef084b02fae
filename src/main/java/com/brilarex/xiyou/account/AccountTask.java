/*
 * Owns one account's row on screen and its worker thread. The button starts a thread that logs in
 * through this account's HttpRequest and, for the two fighting functions, runs BeatMonsters; it
 * then clears the account's status and resets the button. Text changes made from the worker go
 * through runOnUiThread. Account data is always looked up in MainActivity.userDataMap by key, and
 * login writes the role's id and grade back and saves all accounts.
 */
package com.brilarex.xiyou.account;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarex.xiyou.MainActivity;
import com.brilarex.xiyou.bean.UnpackBean;
import com.brilarex.xiyou.bean.UserData;
import com.brilarex.xiyou.enums.FunctionEnum;
import com.brilarex.xiyou.http.HttpRequest;
import com.brilarex.xiyou.tasks.BeatMonsters;
import com.brilarex.xiyou.utils.Utils;
import com.google.gson.Gson;

/**
 * 一个账号的任务：任务行、日志、开始/停止按钮。
 */
public class AccountTask {
    public final String key;
    public final HttpRequest httpRequest;
    public final LinearLayout view;
    public final TextView contentTextView;// 日志
    public final Button button;
    private final TextView taskTextView;
    private final Activity activity;
    /**
     * Null until the first start. A finished thread stays here, and isRunning treats it as
     * stopped.
     */
    private Thread thread;

    public AccountTask(Activity activity, String key) {
        this.activity = activity;
        this.key = key;
        UserData userData = MainActivity.userDataMap.get(key);
        httpRequest = new HttpRequest(userData.getServerUrl());
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        taskTextView = new TextView(activity);
        contentTextView = new TextView(activity);
        button = new Button(activity);
        button.setText("开始");
        // While a thread runs, the click only sets the status to false. The thread keeps going
        // until its own work returns, and only then does the button text go back.
        button.setOnClickListener(v -> {
            if (isRunning()) stopTask();
            else start();
        });
        view.addView(taskTextView);
        view.addView(contentTextView);
        view.addView(button);
        updateTaskView(userData, false);
    }

    public boolean isRunning() {
        return thread != null && thread.isAlive();
    }

    private void start() {
        UserData userData = MainActivity.userDataMap.get(key);
        userData.setStatus(true);
        button.setText("停止");
        thread = new Thread(() -> {
            FunctionEnum function = userData.getFunction();
            // login runs first and short-circuits, so on failure nothing else runs. AUTOMATIC_COPY
            // and AUTOMATIC_MAIN_LINE only log in.
            if (login(userData) && (function == FunctionEnum.AUTOMATIC_FIGHT_MONSTERS || function == FunctionEnum.ONE_KEY_AUTOMATIC)) {
                new BeatMonsters(this).run();
            }
            // Reached on every path, so the status is false whenever the thread ends.
            stopTask();
            activity.runOnUiThread(() -> button.setText("开始"));
        });
        thread.start();
    }

    /**
     * 登录，用第一个角色的 id 和等级
     */
    private boolean login(UserData userData) {
        UnpackBean bean = httpRequest.login(userData.getAccount(), userData.getPassword());
        if (bean.userList == null || bean.userList.isEmpty()) {
            setContentTextView(Utils.setColorText("red", "登录失败 -> " + bean.message));
            return false;
        }
        // Only the first role in the list is used. Its grade is text such as "30级".
        UnpackBean.User user = bean.userList.get(0);
        userData.setUserId(user.id);
        userData.setGrade(user.grade);
        // save is true here, so the new id and grade are written to preferences together with
        // every other account.
        updateTaskView(userData, true);
        setContentTextView("登录成功 -> " + user.name + "（" + user.grade + "），id：" + user.id);
        return true;
    }

    public void setContentTextView(String html) {
        activity.runOnUiThread(() -> contentTextView.setText(Html.fromHtml(html)));
    }

    /**
     * 刷新任务行，save 为 true 时保存账号
     */
    public void updateTaskView(UserData userData, boolean save) {
        // getFunctionOption returns a fresh copy, so changes to it would not be kept. An index
        // past the end of the monster list is shown as the number itself: 5 with three monsters
        // gives "5".
        int select = userData.getFunctionOption().strangeSelect;
        String monster = select < MainActivity.creepsDataList.size() ? MainActivity.creepsDataList.get(select).name : String.valueOf(select);
        String text = "功能：" + userData.getFunction() + "；怪物：" + monster + "；等级：" + userData.getGrade();
        activity.runOnUiThread(() -> taskTextView.setText(text));
        if (save) {
            // Serializes the whole map, not just this account. status is transient, so it never
            // reaches the saved JSON; apply writes in the background.
            activity.getSharedPreferences(MainActivity.PREFERENCES, Activity.MODE_PRIVATE).edit()
                    .putString(MainActivity.ACCOUNTS, new Gson().toJson(MainActivity.userDataMap)).apply();
        }
    }

    public void stopTask() {
        MainActivity.userDataMap.get(key).setStatus(false);
    }

    // 出现仙宠时给账号加上边框
    public void updateAccountBorder() {
        activity.runOnUiThread(() -> {
            GradientDrawable border = new GradientDrawable();
            border.setStroke(6, Color.RED);
            view.setBackground(border);
        });
    }

    public void delayTime(int second) {
        try {
            Thread.sleep(second * 1000L);
        } catch (InterruptedException ignored) {
        }
    }
}
