/*
 * Holds one account's login data, chosen function and options, and is saved by Gson as part of the
 * accounts JSON in MainActivity. Option objects pass through a JSON round trip both when set and
 * when read, so a caller never holds the stored instance.
 */
package com.brilarex.xiyou.bean;

import com.brilarex.xiyou.enums.FunctionEnum;
import com.google.gson.Gson;

/**
 * 账号的设置和状态，以 JSON 保存。选项的 get 方法返回副本，修改后需要 set 才会保存到账号中。
 */
public class UserData {
    private static final Gson GSON = new Gson();
    private String account;
    private String password;
    private String serverUrl;
    private String region;// 角色所在的地图名
    private FunctionEnum function;
    /**
     * transient keeps this out of the saved JSON, so every loaded account starts stopped. volatile
     * makes a write on one thread visible to the worker thread reading it.
     */
    private transient volatile boolean status;// 任务是否在运行
    private int userId;
    private String grade;
    private FunctionOption functionOption = new FunctionOption();
    private DrugOption drugOption = new DrugOption();
    private SkillOption skillOption = new SkillOption();

    /**
     * Serializes to JSON and parses back into a new object, giving a deep copy of everything Gson
     * writes. Transient fields are dropped.
     */
    private static <T> T copy(T option, Class<T> type) {
        return GSON.fromJson(GSON.toJson(option), type);
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getRegion() {
        return region;
    }

    public FunctionEnum getFunction() {
        return function;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public FunctionOption getFunctionOption() {
        return copy(functionOption, FunctionOption.class);
    }

    public void setFunctionOption(FunctionOption functionOption) {
        this.functionOption = copy(functionOption, FunctionOption.class);
    }

    public DrugOption getDrugOption() {
        return copy(drugOption, DrugOption.class);
    }

    public SkillOption getSkillOption() {
        return copy(skillOption, SkillOption.class);
    }
}
