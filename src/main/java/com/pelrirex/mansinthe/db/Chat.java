/*
 * Plain data record for one chat message, serialised through JsonBaseModel, holding string fields
 * with getters and setters and no logic of its own. Sender and state codes are String constants,
 * so callers must compare them with equals rather than ==. The full constructor sets every field
 * in one call, while the other two leave the strings null and number at 0.
 */
package com.pelrirex.mansinthe.db;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

@SuppressWarnings("serial")
public class Chat extends JsonBaseModel {



    /**
     * Two page sizes, 10 and 30, exposed for callers; this class does not use them itself.
     */
    public static final int PAGE_SIZE = 10;

    public static final int PAGE_SIZE_MSG_MAIN = 30;

    /**
     * 来自游客
     */
    public static final String SEND_FROM_TOURIST = "1";

    /**
     * 来自顾问.
     */
    public static final String SEND_FROM_COUNSELOR = "2";

    /**
     * 发送中
     */
    public static final String STATE_SENDING = "-2";

    /**
     * The four state codes are "-2" sending, "-1" send error, "0" unread and "1" read. Because
     * they are strings, compareTo puts "-2" after "-1", so any ordering check has to parse them to
     * numbers first.
     */
    public static final String STATE_READ = "1";

    /**
     * 发送失败
     */
    public static final String STATE_SEND_ERROR = "-1";

    public static final String STATE_UNREAD = "0";

    private String id;

    private String tuid;

    private String cuid;

    private String ct;

    /**
     * 消息来源
     */
    private String fr;

    private String time;

    private String st;

    private String st_local;

    /**
     * 消息类型
     */
    private String mty;

    /**
     * 消息类名
     */
    private String mtyt;

    private String link;

    private String linkt;

    private String mt;


    private String img;

    /**
     * number is a primitive int, so an entity built by either short constructor reports 0 rather
     * than null.
     */
    private int number;

    /**
     * id_local is stored apart from id, so setting one never changes the other.
     */
    private String id_local;

    public Chat() {
    }

    /**
     * Sets only id; every other String field stays null and number stays 0.
     */
    public Chat(String id) {
        this.id = id;
    }

    /**
     * number comes first in the parameter list although it is declared near the end, so positional
     * callers must pass it before id; the fifteen strings that follow keep the field declaration
     * order, with id_local last.
     */
    public Chat(int number, String id, String tuid, String cuid, String ct,
                String fr, String time, String st, String st_local, String mty,
                String mtyt, String link, String linkt, String mt, String img,
                String id_local) {
        this.id = id;
        this.tuid = tuid;
        this.cuid = cuid;
        this.ct = ct;
        this.fr = fr;
        this.time = time;
        this.st = st;
        this.st_local = st_local;
        this.mty = mty;
        this.mtyt = mtyt;
        this.link = link;
        this.linkt = linkt;
        this.mt = mt;
        this.img = img;
        this.number = number;
        this.id_local = id_local;
    }

    public String getId_local() {
        return this.id_local;
    }

    public void setId_local(String id_local){
        this.id_local = id_local;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTuid() {
        return this.tuid;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    public String getCuid() {
        return this.cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    public String getCt() {
        return this.ct;
    }

    public void setCt(String ct) {
        this.ct = ct;
    }

    public String getFr() {
        return this.fr;
    }

    public void setFr(String fr) {
        this.fr = fr;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSt() {
        return this.st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public String getSt_local() {
        return this.st_local;
    }

    public void setSt_local(String st_local) {
        this.st_local = st_local;
    }

    public String getMty() {
        return this.mty;
    }

    public void setMty(String mty) {
        this.mty = mty;
    }

    public String getMtyt() {
        return this.mtyt;
    }

    public void setMtyt(String mtyt) {
        this.mtyt = mtyt;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkt() {
        return this.linkt;
    }

    public void setLinkt(String linkt) {
        this.linkt = linkt;
    }

    public String getMt() {
        return this.mt;
    }

    public void setMt(String mt) {
        this.mt = mt;
    }

    public String getImg() {
        return this.img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getNumber() {
        return this.number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
