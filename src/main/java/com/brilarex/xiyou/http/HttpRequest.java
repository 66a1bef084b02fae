/*
 * Talks to one game server for one account. Every public method calls request with a command code
 * and arguments; request builds a GET URL, reads the whole reply and hands it to unpack. unpack
 * splits the reply into framed messages and copies them into a new UnpackBean. The sid starts
 * empty and is only replaced by login, so other calls carry whatever sid the last login returned.
 * Network errors never throw; they come back as the bean's message with all other fields unset.
 */
package com.brilarex.xiyou.http;

import com.brilarex.xiyou.bean.UnpackBean;
import com.brilarex.xiyou.unpack.XiYouUnpack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 游戏服务器的请求：每个方法发送一次 GET（命令码、登录得到的 sid、参数），回包解析到 UnpackBean。
 */
public class HttpRequest {
    private final String serverUrl;
    /**
     * Sent URL-encoded on every request, and empty before any login.
     */
    private String sid = "";

    public HttpRequest(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * 登录，保存 sid，返回区服、用户列表和 key
     */
    public UnpackBean login(String account, String password) {
        UnpackBean bean = request(1, account, password);
        // A reply without a sid keeps the previous one, so a failed login does not wipe an earlier
        // session.
        if (bean.sid != null) sid = bean.sid;
        return bean;
    }

    public UnpackBean getPetInfo() {
        return request(2);
    }

    public UnpackBean restoreLoyalty(int petId) {
        return request(3, petId);
    }

    // 移动到地图
    public UnpackBean moveToMap(int mapId) {
        return request(4, mapId);
    }

    // 与 npc 对话
    public UnpackBean dialogueTask(int npcId) {
        return request(5, npcId);
    }

    public UnpackBean joinFight(int monsterId) {
        return request(6, monsterId);
    }

    // 当前进行中的战斗
    public UnpackBean currentInfo() {
        return request(7);
    }

    // 医师治疗
    public UnpackBean fastRestore() {
        return request(8);
    }

    public UnpackBean automaticFight() {
        return request(9);
    }

    public UnpackBean intelligentCombat(int[] operation, int legalNum) {
        // legalNum goes first and the operations follow. operation {3, 7} with legalNum 2 sends p
        // as 2,3,7, encoded as 2%2C3%2C7.
        Object[] args = new Object[operation.length + 1];
        args[0] = legalNum;
        for (int i = 0; i < operation.length; i++) args[i + 1] = operation[i];
        return request(10, args);
    }

    // 68 银葫芦，69 金葫芦
    public UnpackBean buyTreasure(int id) {
        return request(11, id);
    }

    public UnpackBean viewStatus() {
        return request(12);
    }

    public UnpackBean drugRestore() {
        return request(13);
    }

    // 1 红药，2 蓝药
    public UnpackBean buyDrug(int type) {
        return request(14, type);
    }

    // 仓库窗口
    public UnpackBean getBoyData(int page) {
        return request(15, page);
    }

    // 从仓库取出
    public UnpackBean extractDrug(int id, String num) {
        return request(16, id, num);
    }

    // 背包窗口
    public UnpackBean getAccessBoyData(int page) {
        return request(17, page);
    }

    // 存入仓库
    public UnpackBean accessBoyData(int id, String num) {
        return request(18, id, num);
    }

    public UnpackBean getDrugRecycle() {
        return request(19);
    }

    public UnpackBean drugRecycle(int id, String num) {
        return request(20, id, num);
    }

    private UnpackBean request(int act, Object... args) {
        // A fresh bean per call, so each field is null or zero unless this reply set it.
        UnpackBean bean = new UnpackBean();
        try {
            StringBuilder param = new StringBuilder();
            // Joins the arguments with commas and no leading comma. With no arguments, p is empty.
            for (Object arg : args) param.append(param.length() == 0 ? "" : ",").append(arg);
            URL url = new URL(serverUrl + "?act=" + act + "&sid=" + URLEncoder.encode(sid, "UTF-8") + "&p=" + URLEncoder.encode(param.toString(), "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Connecting gives up after 10 seconds and each read after 30 seconds; both end in the
            // IOException branch below.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop. The whole body is
                // buffered before parsing.
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            unpack(out.toByteArray(), bean);
        } catch (IOException e) {
            bean.message = "网络错误：" + e.getMessage();
        }
        return bean;
    }

    /**
     * 回包由多条消息组成：short 类型，int 长度，消息体。
     */
    private void unpack(byte[] body, UnpackBean bean) {
        XiYouUnpack unpack = new XiYouUnpack();
        unpack.reader.setData(body);
        // Each message needs a 6-byte header: a 2-byte type and a 4-byte length. Fewer than 6
        // leftover bytes are ignored.
        while (unpack.reader.remaining() >= 6) {
            int type = unpack.reader.readShort();
            // readInt runs before position is read, since Java evaluates the left operand first.
            // position is therefore already past the header, and len is the absolute end of the
            // body. A message starting at 0 with length 40 gives len 6 + 40 = 46.
            int len = unpack.reader.readInt() + unpack.reader.position;// 消息体结束的位置
            switch (type) {
                case 1:
                    bean.message = unpack.readSummary();
                    break;
                case 2:
                    UnpackBean area = unpack.getAreaAndId(len);
                    bean.id = area.id;
                    bean.areaList = area.areaList;
                    break;
                case 3:
                    UnpackBean user = unpack.getSidAndUser(len);
                    bean.sid = user.sid;
                    bean.userList = user.userList;
                    break;
                case 4:
                    bean.key = unpack.readKeyBytes();
                    break;
                case 5:
                    unpack.printRecords(len);
                    break;
                case 6:
                    bean.notice = unpack.readNotice(len);
                    break;
                case 7:
                    bean.markInfo = unpack.readMarkInfo();
                    break;
                case 8:
                    bean.rewardInfo = unpack.readRewardInfo(len);
                    break;
                case 10:
                    bean.tabInfo = unpack.readTabInfo(len);
                    break;
                case 11:
                    bean.userInfo = unpack.readUserInfo();
                    break;
                case 12:
                    bean.petList = unpack.readPets(len);
                    break;
                case 13:
                    bean.npcList = unpack.readNpcs(len);
                    break;
                case 14:
                    bean.fightUserMap = unpack.readFightUsers(len);
                    break;
                case 15:
                    bean.fightInfo = unpack.readFightInfo(len);
                    break;
                case 16:
                    bean.drugList = unpack.readDrugs(len);
                    // A new Gourd is made even when drugList is null, so its counts can be read
                    // without a null check after this message.
                    bean.gourd = new UnpackBean.Gourd();
                    if (bean.drugList != null) {
                        for (UnpackBean.DrugInfo drug : bean.drugList) {
                            if (drug.type == 3) bean.gourd.silver += drug.num;
                            else if (drug.type == 4) bean.gourd.gold += drug.num;
                        }
                    }
                    break;
                case 17:
                    bean.fightEnd = unpack.readFightEnd(len);
                    break;
                case 18:
                    bean.mapInfo = unpack.getMapInfo(len);
                    break;
                case 20:
                    bean.userStatus = unpack.readUserStatus(len);
                    break;
                case 22:
                    bean.attrInfo = unpack.readAttrInfo();
                    break;
                case 80:
                    unpack.printMapEntries(len);
                    break;
                case 230:
                    unpack.printHeader();
                    break;
                case 517:
                    unpack.printDetailRecords(len);
                    break;
            }
            // Jumping to len, whatever the reader consumed, keeps the next header aligned. It is
            // also how unknown types and the print-only types are skipped without storing
            // anything.
            unpack.reader.position = len;
        }
    }
}
