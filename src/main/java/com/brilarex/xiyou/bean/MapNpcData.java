/*
 * Gson fills npcList from the asset in MainActivity. A monster's position in the list is the index
 * that strangeSelect refers to.
 */
package com.brilarex.xiyou.bean;

import java.util.ArrayList;

/**
 * 怪物列表，来自 assets/map_npc.json
 */
public class MapNpcData {
    public ArrayList<NpcData> npcList;

    public static class NpcData {
        public int id;
        public String name;
        public int mapId;
        public int grade;
        public int type;// 1 值班怪
    }
}
