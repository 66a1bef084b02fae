/*
 * Serves a single character's game state from memory over HTTP, loaded from a properties file of
 * user fields plus pet., monster. and item. entries. main binds an HttpServer on loopback and
 * sends each request to handle, which reads act and the comma-split p from the raw query,
 * dispatches through answer, and returns the buffered messages as one 200 body. The fight map is
 * null outside combat and keys its fighters as 0 monster, 3 fairy, 4 character and 5 pet:
 * startFight fills it, round changes blood, mana and bag counts, and endFight clears it and sets
 * lastEnd, which join's cooldown reads. Out gathers the reply: msg starts a fresh body and
 * discards any unfinished one, and end prepends the type and length and appends the message to the
 * combined output that toByteArray returns.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * STAND-IN for the game's server, not the real one: it holds one character's state in memory and
 * answers each request that the app's HttpRequest makes, in the same wire format, by plain
 * deterministic rules. Its world is a properties file (see stubs/world.properties).
 * Run: java stubs/XiYouServer.java <port> <world file>   (port 0 takes a free one; the first line
 * printed names it)
 */
public class XiYouServer {
    static final int DRUG_PRICE = 100, GOURD_PRICE = 10, SKILL_MANA = 50;

    static class Fighter {
        int id, grade, maxBlood, maxMana, blood, mana, attack;
        String name;

        Fighter(int id, String name, int grade, int blood, int mana, int attack) {
            this.id = id;
            this.name = name;
            this.grade = grade;
            this.maxBlood = this.blood = blood;
            this.maxMana = this.mana = mana;
            this.attack = attack;
        }
    }

    static class Item {
        String name;
        int type, bag, storage;// type: 1 red drug, 2 blue drug, 3 silver gourd, 4 gold gourd
    }

    final Properties world = new Properties();
    final Fighter user;
    final String grade;
    final List<Fighter> pets = new ArrayList<>();
    final Map<Integer, String[]> monsters = new HashMap<>();
    final Map<Integer, Item> items = new TreeMap<>();
    int silver, gold, map, started, won, heals;
    long lastEnd;
    TreeMap<Integer, Fighter> fight;// key -> fighter: 0 monster, 3 fairy, 4 character, 5 pet

    XiYouServer(Reader worldFile) throws IOException {
        world.load(worldFile);
        grade = get("user.grade");
        String[] blood = get("user.blood").split("/");// max, or current/max
        user = new Fighter(val("user.id"), get("user.name"), num(grade), num(blood[blood.length - 1]), val("user.mana"), val("user.attack"));
        user.blood = num(blood[0]);
        silver = val("user.silver");
        gold = val("user.gold");
        for (String name : new TreeSet<>(world.stringPropertyNames())) {
            String[] v = get(name).split(",");
            int id = num(name);
            if (name.startsWith("pet.")) pets.add(new Fighter(id, v[0], num(v[1]), num(v[2]), num(v[3]), num(v[4])));
            else if (name.startsWith("monster.")) monsters.put(id, v);
            else if (name.startsWith("item.")) {
                Item item = new Item();
                item.name = v[0];
                item.type = num(v[1]);
                item.bag = num(v[2]);
                item.storage = num(v[3]);
                items.put(id, item);
            }
        }
        if (val("inFight") != 0) startFight(val("inFight"));
    }

    String get(String key) {
        return world.getProperty(key, "0").trim();
    }

    int val(String key) {
        return num(get(key));
    }

    static int num(String text) {
        String digits = text.replaceAll("^\\D*(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public static void main(String[] args) throws IOException {
        XiYouServer game;
        try (Reader reader = new FileReader(args[1], StandardCharsets.UTF_8)) {
            game = new XiYouServer(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", game::handle);
        server.start();
        System.out.println("XiYou stand-in listening on port " + server.getAddress().getPort());
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        int act = Integer.parseInt(query.get("act"));
        String[] p = query.get("p").split(",");
        System.out.println("act " + act + " " + query.get("p"));
        Out out = new Out();
        answer(act, p, out);
        byte[] body = out.toByteArray();
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(body);
        }
    }

    void answer(int act, String[] p, Out out) throws IOException {
        switch (act) {
            case 1: login(p[0], out); break;
            case 2: pets(out); break;
            case 3: out.summary("宠物忠诚度已恢复"); break;
            case 4: map = num(p[0]); break;
            case 5: out.msg(7).i(0).l(num(p[0])).str("你好，施主。").end(); break;
            case 6: join(num(p[0]), out); break;
            case 7: if (fight != null) fightUsers(out); break;
            case 8: heal(out); break;
            case 9: if (fight != null) round(new int[20], out); break;
            case 10: if (fight != null) round(intelligentOperations(p), out); break;
            case 11: buyGourd(items.get(num(p[0])), out); break;
            case 12: status(out); break;
            case 13: drugHeal(out); break;
            case 14: buyDrug(num(p[0]), out); break;
            case 15: window("仓库", "药品", true, 16, out); break;
            case 16: move(items.get(num(p[0])), num(p[1]), true, out); break;
            case 17: window("背包", "背包", false, 18, out); break;
            case 18: move(items.get(num(p[0])), num(p[1]), false, out); break;
            case 19: window("药王谷", "回收药品", false, 20, out); break;
            case 20: recycle(items.get(num(p[0])), num(p[1]), out); break;
            default: out.summary("未知命令");
        }
    }

    void login(String account, Out out) throws IOException {
        out.msg(2).l(user.id).i(1).i(1).str("一区").i(0).i(0).str("/area/1").i(0).i(0).i(0).str("").end();
        out.msg(3).text("sid-" + account).i(1).str("").l(user.id).str(user.name).s(0).str(grade).l(0).l(0).i(1).str("一区").end();
        String key = "key-" + account + "-0123456789abcdef";
        out.msg(4).str("").b(0).i(key.length()).fixed(key).i(0).end();
    }

    void pets(Out out) throws IOException {
        out.msg(12).i(pets.size());
        for (Fighter pet : pets) {
            out.l(pet.id).str(pet.name).s(pet.grade).i(0).i(100).s(0).l(pet.blood).l(pet.mana).l(pet.maxBlood).l(pet.maxMana).l(0).l(0).l(0);
        }
        out.end();
    }

    void join(int monsterId, Out out) throws IOException {
        long wait = (lastEnd + val("cooldown") * 1000L - System.currentTimeMillis() + 999) / 1000;
        if (fight != null) fightUsers(out);
        else if (!monsters.containsKey(monsterId)) out.summary("这里没有这个怪物");
        else if (user.blood <= 0) out.summary("您没有气血值了，请先治疗");
        else if (wait > 0) out.summary(wait + "秒后继续战斗");
        else {
            startFight(monsterId);
            if (fight.containsKey(3)) out.summary("仙宠元神出现了，快去收服它");
            fightUsers(out);
        }
    }

    void startFight(int monsterId) {
        String[] m = monsters.get(monsterId);
        fight = new TreeMap<>();
        fight.put(0, new Fighter(monsterId, m[0], num(m[1]), num(m[2]), 0, num(m[3])));
        if (++started == val("fairy.fight")) fight.put(3, new Fighter(3000, get("fairy.name"), 1, val("fairy.blood"), 0, 0));
        fight.put(4, user);
        if (!pets.isEmpty()) fight.put(5, pets.get(0));
    }

    void fightUsers(Out out) throws IOException {
        out.msg(14).i(1).i(0).i(0).i(0).i(0).i(0).str("").str("").i(fight.size());
        fight.forEach((key, f) -> out.i(key).s(0).i(0).i(0).s(0).str(f.name).s(f.grade).l(f.maxBlood).l(f.maxMana).l(f.blood).l(f.mana)
                .i(0).l(0).l(0).l(0).i(0).i(0).i(0).i(0).i(0).l(f.id));
        out.end();
        items(out);
    }

    void items(Out out) throws IOException {
        List<Map.Entry<Integer, Item>> bag = new ArrayList<>();
        for (Map.Entry<Integer, Item> entry : items.entrySet()) if (entry.getValue().bag > 0) bag.add(entry);
        out.msg(16).s(bag.size());
        for (Map.Entry<Integer, Item> e : bag) out.i(e.getValue().type).l(e.getKey()).str(e.getValue().name).s(e.getValue().bag).l(0).str("");
        out.end();
    }

    // Five slots per own fighter key 4..7: target, action, range, skill/drug/gourd kind, 0
    int[] intelligentOperations(String[] p) {
        int[] operation = new int[20];
        for (int i = 0; i < 20; i++) operation[i] = num(p[i + 1]);
        return operation;
    }

    Fighter byId(int id) {
        for (Fighter f : fight.values()) if (f.id == id) return f;
        return null;
    }

    /**
     * One round: each own fighter acts (an all-zero operation, the automatic fight, attacks), then
     * the monster hits the character back. Answers the round and the items, or the fight's end.
     */
    void round(int[] operation, Out out) throws IOException {
        Fighter monster = fight.get(0);
        List<Object[]> actions = new ArrayList<>();// from key, command, target key, amount
        for (int key = 4; key < 8 && monster.blood > 0; key++) {
            Fighter f = fight.get(key);
            int slot = (key - 4) * 5, action = operation[slot + 1], kind = operation[slot + 3];
            Fighter target = byId(operation[slot]);
            if (f == null || action == 5) continue;
            if (action == 3 && items.containsKey(kind) && items.get(kind).bag > 0 && target != null) {
                Item drug = items.get(kind);
                drug.bag--;
                if (drug.type == 1) target.blood = target.maxBlood;
                else target.mana = target.maxMana;
                actions.add(new Object[]{key, "使用" + drug.name, keyOf(target), 0});
            } else if (action == 6) {
                Item gourd = null;
                for (Item item : items.values()) if (item.type == kind + 2 && item.bag > 0) gourd = item;
                boolean caught = gourd != null && fight.containsKey(3);
                if (caught) {
                    gourd.bag--;
                    fight.remove(3);
                }
                actions.add(new Object[]{key, caught ? "招降成功" : "招降失败", -1, 0});
            } else if (action == 2 && target != null && keyOf(target) >= 4) {
                actions.add(new Object[]{key, "技能" + kind, keyOf(target), 0});
            } else {
                boolean skill = action == 2 && f.mana >= SKILL_MANA;
                if (skill) f.mana -= SKILL_MANA;
                int damage = skill ? 2 * f.attack : f.attack;
                monster.blood = Math.max(0, monster.blood - damage);
                actions.add(new Object[]{key, skill ? "技能" + kind : "攻击", 0, damage});
            }
        }
        if (monster.blood > 0) {
            user.blood = Math.max(0, user.blood - monster.attack);
            actions.add(new Object[]{0, "攻击", 4, monster.attack});
        }
        out.msg(15).i(actions.size());
        for (Object[] a : actions) {
            out.i((Integer) a[0]).i(0).i(0).s(0).str((String) a[1]).i(0).i(0).str("");
            if ((Integer) a[2] < 0) out.i(0);
            else out.i(1).i((Integer) a[2]).l(0).l((Integer) a[3]).l(0);
        }
        out.i(fight.size());
        fight.forEach((key, f) -> out.i(key).l(0).l(f.blood).l(f.mana));
        out.end();
        items(out);
        if (monster.blood <= 0 || user.blood <= 0) endFight(monster.blood <= 0, out);
    }

    int keyOf(Fighter f) {
        for (Map.Entry<Integer, Fighter> e : fight.entrySet()) if (e.getValue() == f) return e.getKey();
        return -1;
    }

    void endFight(boolean win, Out out) throws IOException {
        boolean tired = won >= val("fatigue");
        List<Integer> own = new ArrayList<>();
        if (win) {
            for (int key : fight.keySet()) if (key >= 4) own.add(key);
            won++;
        }
        out.msg(17).i(0).s(0).i(own.size());
        for (int key : own) out.i(key).str(tired ? "0" : "经验+" + fight.get(0).grade * 10);
        String message = !win ? "您已战败，请治疗后再战" : tired ? "您已进入疲劳期，战斗不再获得经验" : "战斗胜利";
        out.i(1).text(message).end();
        fight = null;
        lastEnd = System.currentTimeMillis();
    }

    void heal(Out out) throws IOException {
        if (heals >= val("heals")) {
            out.summary("今日治疗次数已满");
            return;
        }
        heals++;
        user.blood = user.maxBlood;
        user.mana = user.maxMana;
        for (Fighter pet : pets) pet.blood = pet.maxBlood;
        out.summary("治疗成功，气血和法力已恢复");
    }

    void drugHeal(Out out) throws IOException {
        StringBuilder used = new StringBuilder();
        for (Item item : items.values()) {
            boolean red = item.type == 1 && user.blood < user.maxBlood, blue = item.type == 2 && user.mana < user.maxMana;
            if (item.bag > 0 && (red || blue)) {
                item.bag--;
                if (red) user.blood = user.maxBlood;
                else user.mana = user.maxMana;
                used.append(item.name).append(" ");
            }
        }
        out.summary(used.length() == 0 ? "没有使用药品" : "使用药品恢复：" + used);
    }

    int load() {
        int load = 0;
        for (Item item : items.values()) load += item.bag;
        return load;
    }

    void buyDrug(int type, Out out) throws IOException {
        Item drug = null;
        for (Item item : items.values()) if (drug == null && item.type == type) drug = item;
        if (drug == null) out.summary("药品数量错误");
        else if (silver < DRUG_PRICE) out.summary("银币不足，无法购买" + drug.name);
        else if (load() + 10 > val("load")) out.summary("负重不够，无法购买");
        else {
            silver -= DRUG_PRICE;
            drug.bag += 10;
            out.summary("购买" + drug.name + "10个");
        }
    }

    void buyGourd(Item gourd, Out out) throws IOException {
        if (gold < GOURD_PRICE) {
            out.summary("金砖不足，请先购买金砖");
            return;
        }
        gold -= GOURD_PRICE;
        gourd.bag++;
        out.summary("购买" + gourd.name + "1个");
    }

    void status(Out out) throws IOException {
        out.msg(20).str("人物").l(user.id).l(0).l(0).str(user.name).i(user.grade).s(0).i(0).str("").i(0)
                .s(0).s(0).s(0).s(0).i(0).i(0).i(0).i(0).send(0, 0, 0).i(0).i(2);
        out.str("体力:" + (won > val("fatigue") ? "疲劳期" : "正常")).i(0).str("").send(0, 0, 0);
        out.str("地图:" + map).i(0).str("").send(0, 0, 0).end();
    }

    // A window with one tab; each entry is [name, "数量:N"] (recycle: ["name xN"]) and one action
    void window(String name, String title, boolean storage, int act, Out out) throws IOException {
        List<Map.Entry<Integer, Item>> list = new ArrayList<>();
        for (Map.Entry<Integer, Item> e : items.entrySet()) {
            int count = storage ? e.getValue().storage : e.getValue().bag;
            if (count > 0 && (act == 18 || e.getValue().type <= 2)) list.add(e);
        }
        out.msg(10).s(1).str(name).i(0).i(0).send(0, 0, 0).i(0);
        out.i(0).i(2).str(title).i(0).s(list.size());
        for (Map.Entry<Integer, Item> e : list) {
            Item item = e.getValue();
            int count = storage ? item.storage : item.bag;
            if (act == 20) out.i(1).i(0).i(0).text(item.name + " x" + count);
            else out.i(2).i(0).i(0).text(item.name).i(0).i(0).text("数量:" + count);
            out.i(1).str(storage ? "取出" : act == 18 ? "存入" : "回收").send(act, e.getKey(), 0);
        }
        out.end();
    }

    void move(Item item, int count, boolean takeOut, Out out) throws IOException {
        count = Math.min(count, takeOut ? item.storage : item.bag);
        if (takeOut && load() + count > val("load")) {
            out.summary("负重不够，无法取出");
            return;
        }
        item.storage += takeOut ? -count : count;
        item.bag += takeOut ? count : -count;
        out.summary((takeOut ? "取出" : "存入") + item.name + count + "个");
    }

    void recycle(Item item, int count, Out out) throws IOException {
        count = Math.min(count, item.bag);
        item.bag -= count;
        silver += count;
        out.summary("回收" + item.name + count + "个，获得银币" + count);
    }

    /**
     * Writes messages back to back: short type, int length, body (big-endian; long = 8 bytes;
     * string = short byte count + UTF-8; text = int byte count + UTF-8).
     */
    static class Out extends ByteArrayOutputStream {
        final ByteArrayOutputStream all = new ByteArrayOutputStream();
        int type;

        Out msg(int type) {
            reset();
            this.type = type;
            return this;
        }

        void end() throws IOException {
            DataOutputStream header = new DataOutputStream(all);
            header.writeShort(type);
            header.writeInt(size());
            writeTo(all);
            reset();
        }

        void summary(String text) throws IOException {
            msg(1).s(0).i(0).text(text).end();
        }

        Out b(int v) {
            return put(v, 1);
        }

        Out s(int v) {
            return put(v, 2);
        }

        Out i(int v) {
            return put(v, 4);
        }

        Out l(long v) {
            return put(v, 8);
        }

        Out put(long v, int bytes) {
            for (int k = bytes - 1; k >= 0; k--) write((int) (v >>> (8 * k)));
            return this;
        }

        Out fixed(String v) {
            writeBytes(v.getBytes(StandardCharsets.UTF_8));
            return this;
        }

        Out str(String v) {
            return s(v.getBytes(StandardCharsets.UTF_8).length).fixed(v);
        }

        Out text(String v) {
            return i(v.getBytes(StandardCharsets.UTF_8).length).fixed(v);
        }

        Out send(int act, int p1, int p2) {
            return i(act).l(p1).l(p2);
        }

        @Override
        public byte[] toByteArray() {
            return all.toByteArray();
        }
    }
}
