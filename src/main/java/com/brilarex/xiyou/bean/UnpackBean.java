/*
 * Filled by HttpRequest.unpack, which creates one per request and copies each received message
 * into the matching field. A request that fails on the network leaves every field at its default
 * except message. When a message type appears twice in one reply, the later one overwrites the
 * earlier. The nested classes only carry values and have no behaviour.
 */
package com.brilarex.xiyou.bean;

import com.brilarex.xiyou.unpack.SendData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 一次请求的回包解析结果，每种消息填写自己的字段，没有收到的消息对应字段为 null。
 */
public class UnpackBean {
    /**
     * Filled by message type 1, or with the network error text when the request throws
     * IOException.
     */
    public String message;// 提示内容
    /**
     * Message type 2 sets id together with areaList.
     */
    public int id;
    public ArrayList<Area> areaList;
    /**
     * sid and userList come from message type 3, and HttpRequest.login keeps the sid for later
     * calls.
     */
    public String sid;
    /**
     * AccountTask treats a null or empty list as a failed login and otherwise uses only the first
     * entry.
     */
    public ArrayList<User> userList;
    public byte[] key;
    public String notice;
    public MarkInfo markInfo;
    public RewardInfo rewardInfo;
    public TabInfo tabInfo;
    public UserInfo userInfo;
    public ArrayList<Pet> petList;
    public ArrayList<NpcInfo> npcList;
    /**
     * Filled by message type 14. It is a concurrent map, so it can be read and changed from more
     * than one thread.
     */
    public ConcurrentHashMap<Integer, FightUserInfo> fightUserMap;
    public FightInfo fightInfo;
    /**
     * drugList and gourd arrive together from message type 16. gourd is set even when drugList is
     * null.
     */
    public ArrayList<DrugInfo> drugList;
    public Gourd gourd;
    public FightEnd fightEnd;
    public JSONObject mapInfo;
    public UserStatus userStatus;
    public AttrInfo attrInfo;

    public static class Area {
        public int id;
        public String name;
        public String href;
    }

    public static class User {
        public int id;
        public String name;
        /**
         * Kept as text, for example "30级", and stored in UserData unchanged.
         */
        public String grade;
        public int type;
    }

    public static class MarkInfo {
        public int npcId;
        public String text;
    }

    public static class RewardInfo {
        public int id;
        public String text;
    }

    public static class TabInfo {
        public String name;
        /**
         * These lists start empty rather than null, so a freshly built object can be iterated
         * straight away.
         */
        public ArrayList<TabList> tabList = new ArrayList<>();
    }

    public static class TabList {
        public String title;
        public ArrayList<ListText> listText = new ArrayList<>();
        public ArrayList<OperateList> operateList = new ArrayList<>();
    }

    public static class ListText {
        public String name;
        public String text;
        public SendData sendData;
        public int act_id;
        public int id;
        public int otherId;
    }

    public static class OperateList {
        public ArrayList<String> stringList = new ArrayList<>();
        public ArrayList<ListText> operate = new ArrayList<>();
    }

    public static class UserInfo {
        public int currentBlood;
        public int currentLaw;
        public int blood;
        public int law;
        public int experience;
        public int grade;
        public int metals;
        public int silver;
    }

    public static class Pet {
        public int id;
        public String name;
        public int grade;
        public int currentBlood;
        public int currentLaw;
        public int blood;
        public int law;
        public int experience;
    }

    public static class NpcInfo {
        public int id;
        public String name;
        public int type;
        public int danger;
        public String otherName;
    }

    public static class FightUserInfo {
        public int current;
        public int id;
        public String name;
        public int grade;
        public int blood;
        public int law;
        public int currentBlood;
        public int currentLaw;
    }

    public static class FightInfo {
        public ArrayList<Damage> damageList = new ArrayList<>();
        public ArrayList<String> resultList = new ArrayList<>();
        public ArrayList<Status> statusList = new ArrayList<>();

        public static class Damage {
            public int from;
            public int to;
            public String type;// 命令
            public int num;
        }

        public static class Status {
            public int id;
            public int blood;
            public int law;
        }
    }

    public static class DrugInfo {
        /**
         * Only types 3 and 4 are summed into Gourd; other types stay only in the list.
         */
        public int type;// 1 红药，2 蓝药，3 银葫芦，4 金葫芦
        public int id;
        public String name;
        public int num;
        public String joinNum;
    }

    public static class FightEnd {
        public ArrayList<Reward> rewardList = new ArrayList<>();
        public ArrayList<String> messageList = new ArrayList<>();

        public static class Reward {
            public int id;
            public String experience;
        }
    }

    public static class UserStatus {
        public int id;
        public String name;
        public int grade;
        public int vip;
        public String physical;// 体力
        public ArrayList<Integer> skillId = new ArrayList<>();
        public ArrayList<InfoItem> infoItems = new ArrayList<>();
    }

    public static class InfoItem {
        public String name;
        public String operateName;
        public int operateActId;
        public int id;
    }

    public static class AttrInfo {
        public String name;
        public int addABit;
        public int body;
        public int force;
        public int law;
        public int sensitive;
        public int blood;
        public int mana;
        public int attack;
        public int defense;
        public int speed;
        public int load;
    }

    // 背包中的葫芦数量
    public static class Gourd {
        /**
         * Totals over drugList: each entry of type 3 adds its num to silver and each of type 4
         * adds to gold. Entries of type 3 with num 2 and 5 give silver 7. Both counts stay 0 when
         * no such entries arrive.
         */
        public int silver;
        public int gold;
    }
}
