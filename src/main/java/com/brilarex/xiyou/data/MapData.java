/*
 * Static table from map id to map name, filled once when the class loads.
 */
package com.brilarex.xiyou.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 地图 id -> 地图名。游戏中的完整地图表未知，这里只有服务器替身的世界用到的几个。
 */
public class MapData {
    private static final Map<Integer, String> MAP = new LinkedHashMap<>();

    static {
        MAP.put(16, "药王谷");
        MAP.put(34, "长安城");
        MAP.put(101, "长安郊外");
        MAP.put(102, "黑风山");
        MAP.put(103, "盘丝洞");
    }

    /**
     * 名字为 name 的地图 id
     */
    public static ArrayList<Integer> getMapKey(String name) {
        ArrayList<Integer> keys = new ArrayList<>();
        // Scans every entry because the table is keyed by id. The list is in insertion order and
        // is empty for an unknown name; "长安城" gives [34].
        for (Map.Entry<Integer, String> entry : MAP.entrySet()) {
            if (entry.getValue().equals(name)) keys.add(entry.getKey());
        }
        return keys;
    }
}
