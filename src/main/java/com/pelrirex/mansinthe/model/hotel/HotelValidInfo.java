/*
 * One arrival-time window for a rate. It holds an early and a late time as text, a yes/no code and
 * a money rule whose type and amount are coded by the constants below. HotelRoomPriceInfo keeps a
 * list of these in arrivalTime.
 */
package com.pelrirex.mansinthe.model.hotel;

import com.pelrirex.mansinthe.model.base.JsonBaseModel;

import java.io.Serializable;

public class HotelValidInfo extends JsonBaseModel implements Serializable {
    //moneyType 金额类型 1:首晚 2:全额
    //0：不担保 1:担保
    public static final int MONEYTYPE_FIRST = 1;
    public static final int MONEYTYPE_ALL = 2;
    public static final int DANBAO_NO = 0;
    public static final int DANBAO_YES = 1;
    private static final long serialVersionUID = -5291795435962204077L;

    /**
     * Both ends of the window are plain strings, so comparing or ordering windows requires parsing
     * them first.
     */
    private String arrivalLateTime;
    private String arrivalEarlyTime;
    private int danbao;
    private int moneyType; // 1:first night 2:apply to all night;
    private String money;
    /**
     * An int with no named codes in this class; it reads as 0 unless set.
     */
    private int recommend;

    public String getArrivalEarlyTime() {
        return arrivalEarlyTime;
    }

    public void setArrivalEarlyTime(String arrivalEarlyTime) {
        this.arrivalEarlyTime = arrivalEarlyTime;
    }

    public String getArrivalLateTime() {
        return arrivalLateTime;
    }

    public void setArrivalLateTime(String arrivalLateTime) {
        this.arrivalLateTime = arrivalLateTime;
    }

    public int getDanbao() {
        return danbao;
    }

    public void setDanbao(int danbao) {
        this.danbao = danbao;
    }

    public int getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(int moneyType) {
        this.moneyType = moneyType;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }
}
