/*
 * Holds one message: its id, theme, summary, send time, sender, read and attachment flags, type
 * entries and a list of actions. setAttributes fills the object from a map of parsed values,
 * reading each string by a fixed key. It turns the isread and ishasattach text into booleans and
 * builds one MsgActionVO per map found under msgactions.
 */
package wa.android.yonyoucrm.vo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageDataVO {
    private ArrayList<Map<String,String>> typeMap;
    private String msgid;
    private String msgtheme;
    private String msgsummary;
    private String msgsendtime;
    private String msgsendperson;
    private List<MsgActionVO> msgactions;
    private boolean isRead;
    private boolean isHasAttach;

    public ArrayList<Map<String,String>> getTypeMap() {
        return typeMap;
    }

    public void setTypeMap(ArrayList<Map<String,String>> typeMap) {
        this.typeMap = typeMap;
    }

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getMsgtheme() {
        return msgtheme;
    }

    public void setMsgtheme(String msgtheme) {
        this.msgtheme = msgtheme;
    }

    public String getMsgsummary() {
        return msgsummary;
    }

    public void setMsgsummary(String msgsummary) {
        this.msgsummary = msgsummary;
    }

    public String getMsgsendtime() {
        return msgsendtime;
    }

    public void setMsgsendtime(String msgsendtime) {
        this.msgsendtime = msgsendtime;
    }

    public String getMsgsendperson() {
        return msgsendperson;
    }

    public void setMsgsendperson(String msgsendperson) {
        this.msgsendperson = msgsendperson;
    }

    public List<MsgActionVO> getMsgactions() {
        return msgactions;
    }

    public void setMsgactions(List<MsgActionVO> msgactions) {
        this.msgactions = msgactions;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public boolean isHasAttach() {
        return isHasAttach;
    }

    public void setHasAttach(boolean hasAttach) {
        isHasAttach = hasAttach;
    }

    /**
     * Values are cast directly, so a key that holds the wrong type throws ClassCastException,
     * while a missing key simply gives null.
     */
    public void setAttributes(Map map) {
        setMsgid((String) map.get("msgid"));
        setMsgtheme((String) map.get("msgtheme"));
        setMsgsummary((String) map.get("msgsummary"));
        setMsgsendtime((String) map.get("msgsendtime"));
        setMsgsendperson((String) map.get("msgsendperson"));
        // TextUtils.equals accepts null, so a missing value, or a lower-case "y", gives false;
        // only the exact text "Y" gives true.
        setRead(TextUtils.equals("Y",(String)map.get("isread")));
        setHasAttach(TextUtils.equals("Y",(String)map.get("ishasattach")));

        // The list is stored as received, not copied; the unchecked cast means its element types
        // are only checked when they are read.
        typeMap = (ArrayList<Map<String, String>>)map.get("paramitemlist");

        // The list is created only when absent and is then appended to. After any call it is
        // non-null, even with no actions. Calling setAttributes twice accumulates: two calls that
        // each carry two actions leave four.
        if(msgactions == null){
            msgactions = new ArrayList<MsgActionVO>();
        }

        List<Map> mapList = (List<Map>) map.get("msgactions");
        if(mapList != null && mapList.size() > 0){
            // Each element must be a Map; MsgActionVO's own setAttributes reads the fields of each
            // action.
            for(Map map1 : mapList){
                MsgActionVO vo = new MsgActionVO();
                vo.setAttributes(map1);
                msgactions.add(vo);
            }
        }
    }
}
