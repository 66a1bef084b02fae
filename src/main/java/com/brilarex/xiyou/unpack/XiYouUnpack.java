/*
 * Decodes the body of one server message from the shared reader into beans, a JSON object or
 * console output. Each method reads a fixed sequence of fields, keeping some and skipping the
 * rest. The caller must load the message into reader first and pick the method that matches it.
 * Methods that take len treat it as the offset where the body ends: their loops run only while
 * reader.position is below it, and most also stop at a fixed entry count. All methods consume the
 * one reader in order, so a method that reads one field too many or too few shifts every later
 * read.
 */
package com.brilarex.xiyou.unpack;

import com.brilarex.xiyou.bean.UnpackBean;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class XiYouUnpack {

    /**
     * Single cursor shared by every method; it is public so callers can reach it directly, and its
     * position is what the len checks compare against.
     */
    public Unpack reader;

    public XiYouUnpack() {
        reader=new Unpack();
    }

    /**
     * Skips a short and an int, then returns the text field that follows them.
     */
    public String readSummary(){
        reader.readShort();
        reader.readInt();
        return reader.readText();
    }

    /**
     * Reads the id, skips an int, then reads area records while reader.position is below len. Each
     * record keeps id, name and href and skips five ints and a trailing string.
     */
    public UnpackBean getAreaAndId(int len){
        UnpackBean bean=new UnpackBean();
        bean.id=reader.readLong();
        reader.readInt();
        ArrayList<UnpackBean.Area> arrayList=new ArrayList<>();
        UnpackBean.Area area;
        int i=0;
        while (len-reader.position>0){
            area=new UnpackBean.Area();
            // The cap sits inside the loop rather than in the while condition, so the Area created
            // just above is dropped once 60 are kept, and any bytes still before len stay unread.
            if (i>=60) break;
            area.id=reader.readInt();
            area.name= reader.readString();
            reader.readInt();
            reader.readInt();
            area.href=reader.readString();
            reader.readInt();
            reader.readInt();
            reader.readInt();
            reader.readString();//msg
            arrayList.add(area);
            i++;
        }
        bean.areaList=arrayList;
        return bean;
    }

    public UnpackBean getSidAndUser(int len){
        UnpackBean bean=new UnpackBean();
        bean.sid=reader.readText();
        // Announced user count; the loop below reads the smaller of this and 3, and stops earlier
        // if len is reached.
        int ic=reader.readInt();
        reader.readString();
        UnpackBean.User user;
        ArrayList<UnpackBean.User> arrayList=new ArrayList<>();

        int j=0;
        while (true){
            user=new UnpackBean.User();
            // All four conditions must hold for another record: bytes remain before len, position
            // is above zero, fewer than ic users are read, and fewer than 3 are kept. For example,
            // ic of 5 yields 3 users, and the other two records stay unread.
            if (len-reader.position>0&&reader.position>0&&j<ic&&j<3){
                user.id=reader.readLong();
                user.name= reader.readString();
                reader.readShort();
                user.grade= reader.readString();
                reader.readLong();
                reader.readLong();
                user.type=reader.readInt();
                reader.readString();//区服名
                j++;
                arrayList.add(user);
            }else {
                break;
            }
        }
        bean.userList=arrayList;
        return bean;
    }

    // 关键的16位key
    public byte[] readKeyBytes(){
        // Starts empty, so the method returns a zero-length array whenever the declared length is
        // below 16.
        byte[] bytes=new byte[0];
        reader.readString();
        reader.readByte();
        // The declared length drives both the fixed-length read and the 16 check below.
        int len=reader.readInt();
        String str=reader.readFixedString(len);
        reader.readInt();
        if (len>=16){
            // Keeps only the last 16 characters; a 20-character string keeps characters 4 to 19.
            str=str.substring(str.length()-16);
            // String.getBytes() with no argument encodes with the platform default charset.
            bytes=str.getBytes();
        }
        return bytes;
    }

    //记录和得到的物品
    public void printRecords(int len){
        // Prints two leading ints, then records until reader.position reaches len; the count
        // printed next does not bound the loop.
        System.out.println(reader.readInt());
        System.out.println(reader.readInt());//有多少条记录
        while (true){
            // Each record is a short, long, three strings, an int, a long and a string, printed in
            // that order.
            if (len-reader.position>0&&reader.position>0){
                System.out.println(reader.readShort());
                System.out.println(reader.readLong());
                System.out.println(reader.readString());//msg,说明
                System.out.println(reader.readString());//msg
                System.out.println(reader.readString());//msg 颜色
                System.out.println(reader.readInt());
                System.out.println(reader.readLong());
                System.out.println(reader.readString());//msg
            }else {
                break;
            }
        }
    }

    //书中世界的公告
    public String readNotice(int len){
        // Skips a fixed header, keeps the one string and skips the trailing fields, so the reader
        // ends past the whole notice.
        reader.readLong();
        reader.readByte();
        reader.readInt();
        reader.readInt();
        reader.readInt();
        reader.readInt();
        String str=reader.readString();//msg
        reader.readInt();
        reader.readShort();
        reader.readShort();
        reader.readInt();
        return str;
    }

    //遇到npc时候的回应内容,早餐店
    public UnpackBean.MarkInfo readMarkInfo(){
        // Skips an int, then keeps the npc id and the reply text.
        UnpackBean.MarkInfo mark=new UnpackBean.MarkInfo();
        reader.readInt();
        mark.npcId= reader.readLong();//要将此id发到下一个命令
        mark.text= reader.readString();//msg
        return mark;
    }

    //完成任务提交时返回内容
    public UnpackBean.RewardInfo readRewardInfo(int len){
        // Skips a short, long, string and int, keeps the short id, then joins up to 10 goods texts
        // into info.text.
        UnpackBean.RewardInfo info=new UnpackBean.RewardInfo();
        reader.readShort();
        reader.readLong();
        reader.readString();//msg
        reader.readInt();
        info.id=reader.readShort();
        // Goods count; the loop reads the smaller of this and 10, or fewer if len is reached
        // first.
        int ic=reader.readInt();//物品数量，最多取10件
        StringBuilder builder=new StringBuilder();
        int i=0;
        while (true){
            if (len-reader.position>0&&i<10&&i<ic){
                reader.readInt();
                String goods=reader.readText();//msg
                // Each item is followed by a full-width semicolon, so goods A, B and C give
                // "A；B；C；", and no goods give an empty string.
                builder.append(goods).append("；");
                i++;
            }else {
                break;
            }
        }
        info.text=builder.toString();
        return info;
    }

    public void printHeader(){
        // Prints a fixed marker, then the two shorts and the long of a header block.
        System.out.println("230 ----------------------");
        System.out.println(reader.readShort());//1是成功，2 是失败
        System.out.println(reader.readShort());//1是公会，2 活动等各类窗口
        System.out.println(reader.readLong());//前面的值不同返回id不同
    }

    //所有的活动
    public UnpackBean.TabInfo readTabInfo(int len){
        // Reads a header with the name, skips one SendData, then reads tab entries until len. Each
        // tab has an int type that picks one of three layouts below.
        UnpackBean.TabInfo info=new UnpackBean.TabInfo();
        UnpackBean.TabList tabList;
        UnpackBean.ListText listText;
        UnpackBean.OperateList operateList;
        UnpackBean.ListText operate;
        ArrayList<UnpackBean.TabList> arrayList=new ArrayList<>();

        reader.readShort();
        info.name= reader.readString();//msg
        reader.readInt();
        reader.readInt();
        // The result is discarded, but the read is needed to move past the SendData before the tab
        // entries.
        reader.readSendData();//发数据，最后的位置会重新生成
        reader.readInt();
        while (true){
            tabList=new UnpackBean.TabList();
            // The tab loop is bounded only by len and position; no tab count is read.
            if (len-reader.position>0&&reader.position>0){
                reader.readInt();
                int type=reader.readInt();//1是日常，好友等
                tabList.title= reader.readString();//msg  没有顺序的，要用到的时候才能查出来
                reader.readInt();
                // Type 1 holds text entries, types 2 and 5 hold operate groups, and any other type
                // holds a single SendData. The body read must match the type exactly, or every
                // later tab is misread.
                switch (type){
                    case 1:
                        // Entry count for a type 1 tab, read as a short.
                        int ic=reader.readShort();
                        int j=0;
                        while (true){
                            listText=new UnpackBean.ListText();
                            if (len-reader.position>0&&reader.position>0&&j<ic){
                                int sort=reader.readInt();//奇怪的是顺序不是意义上的
                                reader.readInt();
                                listText.text= reader.readText();
                                // Entries with sort 80 or 10 to 20 carry only the text, so their
                                // sendData, act_id, id and otherId keep their defaults. For
                                // example, sort 15 reads no SendData, while sort 21 reads one.
                                if (sort==80||(sort>=10&&sort<=20)){//次序title

                                }else {
                                    SendData data = reader.readSendData();
                                    listText.sendData = data;
                                    listText.act_id = data.act_id;
                                    listText.id = data.p1;
                                    listText.otherId = data.p2;
                                }
                                // Every entry is added, whether or not it had a SendData.
                                tabList.listText.add(listText);
                                j++;
                            }else {
                                break;
                            }
                        }
                        break;
                    case 2:
                    case 5:
                        // Group count for types 2 and 5, read as a short.
                        int operateIc=reader.readShort();
                        int operateI=0;
                        while (true) {
                            operateList=new UnpackBean.OperateList();
                            if (len-reader.position>0&&reader.position>0&&operateI<operateIc){
                                int s=reader.readInt();//以为是str的个数，可以在后面调用发包
                                // A value of 0 or below becomes 1, so at least one string is read
                                // when bytes remain before len.
                                if (s<=1) s=1;//至少读取一个
                                ArrayList<String> stringArrayList=new ArrayList<>();
                                int sn=0;
                                while (true){
                                    if (len-reader.position>0&&reader.position>0&&sn<s){
                                        // Each string is preceded by two ints, which are skipped.
                                        reader.readInt();
                                        reader.readInt();
                                        stringArrayList.add(reader.readText());//msg
                                        sn++;
                                    }else {
                                        break;
                                    }
                                }
                                operateList.stringList=stringArrayList;

                                //读取需要发包的列表
                                int sendIc=reader.readInt();//发包的列表
                                ArrayList<UnpackBean.ListText> texts=new ArrayList<>();
                                int sendI=0;
                                while (true){
                                    operate=new UnpackBean.ListText();
                                    if (len-reader.position>0&&reader.position>0&&sendI<sendIc){
                                        operate.name= reader.readString();
                                        SendData data = reader.readSendData();
                                        operate.act_id = data.act_id;
                                        operate.id = data.p1;
                                        operate.otherId = data.p2;
                                        operate.sendData=data;
                                        sendI++;
                                        texts.add(operate);
                                    }else {
                                        break;
                                    }
                                }
                                operateList.operate=texts;
                                // Only type 5 groups carry these seven trailing fields; reading
                                // them for type 2 would shift the next group.
                                if (type==5){
                                    reader.readLong();//价格
                                    reader.readLong();//价格
                                    reader.readString();
                                    reader.readString();
                                    reader.readInt();
                                    reader.readInt();
                                    reader.readInt();
                                }
                                operateI++;
                                tabList.operateList.add(operateList);
                            }else {
                                break;
                            }
                        }
                        break;
                    default:
                        // Unknown types are taken to hold a single SendData, which is skipped.
                        reader.readSendData();//发数据，最后的位置会重新生成
                        break;
                }
                arrayList.add(tabList);
            }else {
                break;
            }
        }
        info.tabList=arrayList;
        return info;
    }

    //用户基本信息
    public UnpackBean.UserInfo readUserInfo(){
        // Reads a fixed sequence of fields: current blood and law, their maxima, experience, the
        // short grade, metals and silver.
        UnpackBean.UserInfo info=new UnpackBean.UserInfo();
        info.currentBlood=reader.readLong();
        info.currentLaw=reader.readLong();
        info.blood=reader.readLong();
        info.law=reader.readLong();
        info.experience=reader.readLong();
        info.grade=reader.readShort();
        info.metals=reader.readLong();
        info.silver=reader.readLong();
        // Skips the trailing short and int so that the reader ends past the record.
        reader.readShort();//无用记录，偏移两个位置
        reader.readInt();
        return info;
    }

    //宠物
    public ArrayList<UnpackBean.Pet> readPets(int len){
        // Skips a leading int, then reads up to 3 pet records, stopping earlier when len is
        // reached.
        reader.readInt();
        ArrayList<UnpackBean.Pet> arrayList=new ArrayList<>();
        UnpackBean.Pet pet;
        int i=0;
        while (true){
            pet=new UnpackBean.Pet();
            // Each pet record is a fixed run of fields, so a partial record before len would still
            // be read in full.
            if (len-reader.position>0&&reader.position>0&&i<3){
                pet.id=reader.readLong();
                pet.name= reader.readString();
                pet.grade=reader.readShort();
                reader.readInt();//状态
                reader.readInt();//忠诚度
                reader.readShort();//先天
                pet.currentBlood=reader.readLong();
                pet.currentLaw=reader.readLong();
                pet.blood=reader.readLong();
                pet.law=reader.readLong();
                pet.experience=reader.readLong();
                reader.readLong();//下级
                reader.readLong();//技能
                arrayList.add(pet);
                i++;
            }else {
                break;
            }
        }
        return arrayList;
    }

    //任务
    public ArrayList<UnpackBean.NpcInfo> readNpcs(int len){
        // Record count; the loop reads the smaller of this and the records that start before len.
        int ic=reader.readInt();
        ArrayList<UnpackBean.NpcInfo> arrayList=new ArrayList<>();
        UnpackBean.NpcInfo info;
        int i=0;
        while (true){
            info=new UnpackBean.NpcInfo();
            // Each record keeps id, name, type, danger and otherName, and skips the ints, shorts
            // and longs between them in this exact order.
            if (len-reader.position>0&&reader.position>0&&i<ic){
                info.id=reader.readLong();//npc的id，可以用它在任务栏中找到要发的包
                info.name= reader.readString();
                info.type=reader.readShort();//2 是任务
                info.danger=reader.readLong();//任务危险系数,
                reader.readShort();
                reader.readShort();
                reader.readLong();
                reader.readLong();
                reader.readInt();
                reader.readLong();
                info.otherName= reader.readText();//msg  提示内容
                reader.readInt();
                reader.readInt();
                reader.readInt();
                arrayList.add(info);
                i++;
            }else {
                break;
            }
        }
        return arrayList;
    }

    //组队
    public ConcurrentHashMap<Integer,UnpackBean.FightUserInfo> readFightUsers(int len){
        // Skips six ints and two strings of header, then reads ic member records into a map keyed
        // by each record's current value.
        ConcurrentHashMap<Integer,UnpackBean.FightUserInfo> userInfoHashMap=new ConcurrentHashMap<>();
        UnpackBean.FightUserInfo userInfo;
        reader.readInt();//状态 0集结，1战斗中
        reader.readInt();
        reader.readInt();
        reader.readInt();
        reader.readInt();
        reader.readInt();
        reader.readString();//msg
        reader.readString();//msg
        int ic=reader.readInt();
        int i=0;
        while (true){
            userInfo=new UnpackBean.FightUserInfo();
            // Stops at ic records or when len is reached.
            if (len-reader.position>0&&reader.position>0&&i<ic){
                int current=reader.readInt();//1,2,3 是暗雷需要发包
                userInfo.current=current;
                reader.readShort();
                reader.readInt();
                reader.readInt();
                reader.readShort();
                // The name must be read before the duplicate check below, which compares it with
                // the member stored under key 0.
                userInfo.name=reader.readString();
                // For current 1 to 3 the name is compared with the member stored under key 0, if
                // that member has been read already. A matching name gets current appended, for
                // example "abc" with current 2 becomes "abc2", so members with the same name stay
                // apart.
                if (current>0&&current<4){//可能出现有相同名字
                    UnpackBean.FightUserInfo otherFight=userInfoHashMap.get(0);
                    if (otherFight!=null&&Objects.equals(otherFight.name, userInfo.name)){
                        userInfo.name+=current;
                    }
                }
                // Keeps grade, blood, law and their current values, then skips the fields up to
                // the id.
                userInfo.grade=reader.readShort();
                userInfo.blood=reader.readLong();
                userInfo.law=reader.readLong();
                userInfo.currentBlood=reader.readLong();
                userInfo.currentLaw=reader.readLong();
                reader.readInt();//忠诚时是队员
                reader.readLong();
                reader.readLong();
                reader.readLong();
                reader.readInt();
                reader.readInt();//需要发包
                reader.readInt();
                reader.readInt();
                reader.readInt();
                userInfo.id=reader.readLong();//如果暂离，不等于转账时的id
                i++;
                // Entries are keyed by current, so a later record with the same current replaces
                // the earlier one.
                userInfoHashMap.put(current,userInfo);
            }else {
                break;
            }
        }
        return userInfoHashMap;
    }

    //战斗
    public UnpackBean.FightInfo readFightInfo(int len){
        UnpackBean.FightInfo info=new UnpackBean.FightInfo();
        UnpackBean.FightInfo.Damage damage;
        // Action count; every action is read so that the status block after them starts at the
        // right offset.
        int ic=reader.readInt();
        int i=0;
        while (true){
            // Every action is read, as the status entries follow them, but only the first 16 are
            // kept; fewer if ic is smaller or the end offset is reached.
            if (len-reader.position>0&&reader.position>0&&i<ic){
                int from=reader.readInt();//攻击方
                reader.readInt();
                reader.readInt();
                reader.readShort();
                String str=reader.readString();//msg  命令
                reader.readInt();
                reader.readInt();
                reader.readString();//msg
                // Number of targets for this action; each target yields one Damage that carries
                // the action's attacker and command string.
                int cc=reader.readInt();//受击方
                int c=0;
                while (true){
                    // If len is reached mid-action, this break leaves before any result entry for
                    // that action is added.
                    if (len-reader.position>0&&reader.position>0){
                        if (c<cc) {//可能出现没有受击方
                            damage=new UnpackBean.FightInfo.Damage();
                            damage.from=from;
                            damage.type=str;
                            damage.to=reader.readInt();
                            reader.readLong();
                            damage.num=reader.readLong();
                            reader.readLong();
                            c++;
                            // Targets of actions past the sixteenth are still read, which keeps
                            // the reader aligned, but they are not kept.
                            if (i<16) info.damageList.add(damage);
                        }else {
                            // Runs once per action after its targets are read, and right away when
                            // cc is 0. A kept action whose command contains 失败 or 招降 adds that
                            // command to resultList.
                            if (i<16&&(str.contains("失败")||str.contains("招降"))){
                                info.resultList.add(str);
                            }
                            break;
                        }
                    }else {
                        break;
                    }
                }
                i++;
            }else {
                break;
            }
        }
        UnpackBean.FightInfo.Status status;
        // Status count; at most 8 statuses are kept, a smaller cap than the 16 used for actions.
        int cic=reader.readInt();//受击状态
        i=0;
        while (true){
            if (len-reader.position>0&&reader.position>0&&i<cic&&i<8){
                status=new UnpackBean.FightInfo.Status();
                status.id=reader.readInt();//需要动手的一方
                reader.readLong();
                status.blood=reader.readLong();
                status.law=reader.readLong();
                i++;
                info.statusList.add(status);
            }else {
                break;
            }
        }
        return info;
    }

    //指定物品
    public ArrayList<UnpackBean.DrugInfo> readDrugs(int len){
        // The count is a short; a count of 0 or below returns null rather than an empty list, so
        // callers must check for null.
        int ic=reader.readShort();
        if (ic<=0){
            return null;
        }
        ArrayList<UnpackBean.DrugInfo> arrayList=new ArrayList<>();
        UnpackBean.DrugInfo info;
        int i=0;
        while (true){
            info=new UnpackBean.DrugInfo();
            // Each entry keeps type, id, name, the short num and the joinNum string, and skips one
            // long.
            if (len-reader.position>0&&reader.position>0&&i<ic){
                info.type=reader.readInt();//药方药丸
                info.id=reader.readLong();
                info.name= reader.readString();//msg
                info.num=reader.readShort();// 数量
                reader.readLong();
                info.joinNum= reader.readString();//msg
                i++;
                arrayList.add(info);
            }else {
                break;
            }
        }
        return arrayList;
    }

    //战斗结束后的信息
    public UnpackBean.FightEnd readFightEnd(int len){
        // Skips an int and a short, then reads the reward records followed by the message texts.
        UnpackBean.FightEnd end=new UnpackBean.FightEnd();
        UnpackBean.FightEnd.Reward reward;
        reader.readInt();
        reader.readShort();
        int ic=reader.readInt();//可变化
        ArrayList<UnpackBean.FightEnd.Reward> arrayList=new ArrayList<>();
        ArrayList<String> strings=new ArrayList<>();
        int i=0,c=0;
        // Reads every reward, as the messages follow them, and keeps at most 4.
        while (len-reader.position>0&&i<ic){
            reward=new UnpackBean.FightEnd.Reward();
            reward.id=reader.readInt();
            reward.experience= reader.readString();//msg
            i++;
            // i is incremented before this check, so i<=4 keeps the first four. For example, with
            // ic of 6, rewards 1 to 4 are kept and rewards 5 and 6 are read and dropped.
            if (i<=4) arrayList.add(reward);
        }
        // Message count; messages have no cap besides this count and len.
        int cc=reader.readInt();
        while (len-reader.position>0&&c<cc){
            c++;
            strings.add(reader.readText());//msg
        }
        end.rewardList=arrayList;
        end.messageList=strings;
        return end;
    }
    //地图中的所有东西，需要解析的
    public JSONObject getMapInfo(int len){
        // Skips an int, long, string and short, then reads two shorts that bound the two blocks
        // below. The parsed values are printed and are not put into jsonObject.
        JSONObject jsonObject=new JSONObject();
        reader.readInt();
        reader.readLong();
        reader.readString();// msg
        reader.readShort();//长度  左上右下
        // This value is used only as the entry count of the first block; each of its entries is
        // four shorts.
        int id=reader.readShort();//地图id
        // Entry count of the second block, which is read only after the first block is done.
        int ic=reader.readShort();//回血微红   口地图
        int c=0,cc=0;
        while (true){
            // The first block is read in full, as the second follows it; the second is capped at
            // 50 entries.
            if (len-reader.position>0&&c<id){
                reader.readShort();
                reader.readShort();
                reader.readShort();
                reader.readShort();//2 是口地图，1是路
                c++;
            }else {
                break;
            }
        }
        while (true){
            if (len-reader.position>0&&cc<50&&cc<ic){
                // Each second-block entry is three shorts, an int and two strings, printed in
                // order.
                System.out.println(reader.readShort());//3 是路口
                System.out.println(reader.readShort());//左上角位置
                System.out.println(reader.readShort());//右上角往下
                System.out.println(reader.readInt());
                System.out.println( reader.readString());//msg
                System.out.println( reader.readString());//msg  部分是怪心,口,人
                cc++;
            }else {
                break;
            }
        }
        return jsonObject;
    }

    /**
     * Prints up to 50 entries until len. No count is read; each entry is a short, string, short,
     * int and SendData.
     */
    public void printMapEntries(int len){
        int c=0;
        while (true){
            if (len-reader.position>0&&c<50){
                System.out.println(reader.readShort()+"----80------");
                System.out.println(reader.readString());//msg
                System.out.println(reader.readShort());
                System.out.println(reader.readInt());
                System.out.println(reader.readSendData());
                c++;
            }else {
                break;
            }
        }

    }

    /**
     * Reads a fixed profile header, keeping id, name and grade. It then skips a list of relation
     * entries and reads the info items that follow, using each item's name to fill the vip,
     * physical and skillId fields.
     */
    public UnpackBean.UserStatus readUserStatus(int len){
        UnpackBean.UserStatus status=new UnpackBean.UserStatus();
        UnpackBean.InfoItem item;
        reader.readString();//msg  小类名
        status.id=reader.readLong();
        reader.readLong();
        reader.readLong();
        status.name= reader.readString();//msg
        status.grade=reader.readInt();//0，10，20，30等级
        reader.readShort();
        reader.readInt();
        reader.readString();//msg  技能 门派
        reader.readInt();//门派级别
        reader.readShort();
        reader.readShort();
        reader.readShort();
        reader.readShort();
        reader.readInt();
        reader.readInt();
        reader.readInt();
        reader.readInt();//缘分值
        // Skipped, but it must be read to reach the relation count.
        reader.readSendData();// 天下，星宿，仙鬼汇报

        int c=0,cc=0;
        // Relation count; each relation is a string plus a SendData, and all of them are skipped.
        int ic=reader.readInt();// 关系
        while (true){
            if (len-reader.position>0&&c<ic){
                reader.readString();//msg
                reader.readSendData();//感满值
                c++;
            }else {
                break;
            }
        }
        // Info item count; items are read until this count or len is reached.
        int index=reader.readInt();
        while (true){
            if (len-reader.position>0&&cc<index){
                item=new UnpackBean.InfoItem();
                String name=reader.readString();//msg
                item.name=name;
                // The part after the first colon is used. For example, "vip等级:3" sets vip to 3,
                // and a value containing 非 sets vip to -1.
                if (name.contains("vip等级")){
                    String v=name.split(":")[1];
                    if (v.contains("非")){
                        status.vip=-1;
                    }else {
                        status.vip=Integer.parseInt(v);
                    }
                }else if (name.contains("体力")){
                    // "体力:120", for example, stores the text "120" in physical.
                    status.physical=name.split(":")[1];
                }
                reader.readInt();
                item.operateName=reader.readString();//msg 申请加技能点
                SendData data=reader.readSendData();
                // Any item whose name contains 技能 adds that item's p2 to skillId; the check does
                // not depend on the vip or 体力 branch above.
                if (name.contains("技能")) {
                    status.skillId.add(data.p2);
                }
                item.operateActId=data.act_id;
                item.id=data.p1;
                cc++;
                status.infoItems.add(item);
            }else {
                break;
            }
        }
        return status;
    }

    public void printDetailRecords(int len){
        // Prints a fixed marker, then the count. A count of 0 or below returns before the loop.
        System.out.println(517);
        int ic=reader.readInt();
        if (ic<=0) return;
        int c=0;
        while (true){
            // Each record is sixteen fields, printed in read order with a fixed suffix.
            if (len-reader.position>0&&reader.position>0&&c<ic){
                System.out.println(reader.readLong()+"---112");
                System.out.println(reader.readShort()+"---112");//6兽魄，贴符牌，符牌
                System.out.println(reader.readInt()+"---112");//同一序号
                System.out.println(reader.readInt()+"---112");//哪个角色的物品，有时0
                System.out.println(reader.readString()+"---112");//msg
                System.out.println(reader.readShort()+"---112");//几转的装备
                System.out.println(reader.readLong()+"---112");//强化
                System.out.println(reader.readLong()+"---112");//强度
                System.out.println(reader.readLong()+"---112");//标签
                System.out.println(reader.readLong()+"---112");//件数
                System.out.println(reader.readShort()+"---112");//0,银币属性
                System.out.println(reader.readLong()+"---112");//装备价格
                System.out.println(reader.readInt()+"---112");//0锁
                System.out.println(reader.readInt()+"---112");//0彩色
                System.out.println(reader.readInt()+"---112");
                System.out.println(reader.readInt()+"---112");

                c++;
            }else {
                break;
            }
        }
    }

    //人物静态属性
    public UnpackBean.AttrInfo readAttrInfo(){
        // Reads a fixed sequence: name, point and base stats as shorts, blood, mana and attack as
        // longs, then defense, speed and load as shorts.
        UnpackBean.AttrInfo attrInfo=new UnpackBean.AttrInfo();
        reader.readLong();
        attrInfo.name=reader.readString();//msg
        reader.readShort();
        reader.readInt();
        reader.readInt();
        reader.readLong();
        attrInfo.addABit=reader.readShort();
        attrInfo.body=reader.readShort();
        attrInfo.force=reader.readShort();
        attrInfo.law=reader.readShort();
        attrInfo.sensitive=reader.readShort();
        reader.readString();//msg

        attrInfo.blood=reader.readLong();
        attrInfo.mana=reader.readLong();
        attrInfo.attack=reader.readLong();
        attrInfo.defense=reader.readShort();
        attrInfo.speed=reader.readShort();
        attrInfo.load=reader.readShort();

        // Consumes the trailing SendData so that the reader ends past the record.
        reader.readSendData();// 关于[人物属性]请发命令INSTRUCTIONS(说明书)获得帮助。
        return attrInfo;
    }

}
