/*
 * Holds one trip order as plain data: identity, addresses, coordinates, amounts and several status
 * codes, nearly all kept as strings. One long positional constructor fills most fields in a single
 * call. Many fields also have setters, so an instance is changed in place after construction.
 * Extra getters return some fields under second names, and toString gives a one-line dump of most
 * fields.
 */
package com.draratra.xfqc.driver.entity;

import java.io.Serializable;

/**
 * 行程信息
 *
 */
public class Order implements Serializable {
    /**
     * Every field is a String or a boolean, which keeps the Serializable contract met; a field of
     * any other type added later must itself be serializable.
     */
    private String id;//ID
    private String time;//下单时间
    private String phone;//客户电话
    private String startPlace;//出发地
    private String endPlace;//目的地
    /**
     * Status codes and amounts are strings, so comparisons need equals and sums need parsing
     * first.
     */
    private String payStatus;//支付状态
    private String money;//金额

    private String status;//订单状态
    private String yyStatus;//预约状态
    private String people;//预约人数
    private String remark;//备注
    private String thank_tip;//感谢费
    private String subscribeTime;//指定用车时间
    private String p_status;//行程状态
    /**
     * Coordinates are text, so map code has to parse them, for example with Double.parseDouble,
     * before use; a null or empty value fails that parse.
     */
    private String startLon;//出发地经度
    private String startLat;//出发地 维度
    private String endLon;//目的地经度
    private String endLat;//目的地 维度
    private String chartered_bus;//包车
    private String others;//特运品
    private String o_type;//订单类型
    private String h_id;//货运订单ID

    /**
     * id, time, mode, is_girl, svip_type and distances have getters but no setters, so only the
     * constructor sets them.
     */
    private String mode;
    private String is_girl;//是否是女司机订单
    //扩展
    private String server_money;//服务费
    /**
     * Primitive, so it defaults to false, but the constructor always sets it from its argument;
     * read with isChoose and written with setChoose.
     */
    private boolean isChoose;
    private String svip_type;
    private String distances;   //距离
    /**
     * statusText, titleText and payType are not constructor parameters; they stay null until their
     * setters run.
     */
    private String statusText;//状态标题
    private String titleText;//类型标题
    private String payType;//支付方式

    /**
     * Arguments are positional and almost all are String, so swapping two still compiles and
     * silently fills the wrong fields. The order is id, time, phone, startPlace, endPlace,
     * payStatus, money, status, yyStatus, people, remark, thank_tip, subscribeTime and p_status.
     * Then come startLon, startLat, endLon, endLat, chartered_bus, others, o_type, h_id, mode,
     * is_girl, server_money, isChoose, svip_type and distances.
     */
    public Order(String id, String time, String phone, String startPlace,
                 String endPlace, String payStatus, String money, String status,
                 String yyStatus, String people, String remark, String thank_tip, String subscribeTime,
                 String p_status, String startLon, String startLat,
                 String endLon, String endLat, String chartered_bus, String others, String o_type,
                 String h_id, String mode, String is_girl, String server_money, boolean isChoose, String svip_type, String distances) {
        super();
        this.id = id;
        this.time = time;
        this.phone = phone;
        this.startPlace = startPlace;
        this.endPlace = endPlace;
        this.payStatus = payStatus;
        this.money = money;
        this.status = status;
        this.yyStatus = yyStatus;
        this.people = people;
        this.remark = remark;
        this.thank_tip = thank_tip;
        this.subscribeTime = subscribeTime;
        this.p_status = p_status;
        this.startLon = startLon;
        this.startLat = startLat;
        this.endLon = endLon;
        this.endLat = endLat;
        this.chartered_bus = chartered_bus;
        this.others = others;
        this.o_type = o_type;
        this.h_id = h_id;
        this.mode = mode;
        this.is_girl = is_girl;
        this.server_money = server_money;
        this.isChoose = isChoose;
        this.svip_type = svip_type;
        this.distances = distances;
    }

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getYyStatus() {
        return yyStatus;
    }

    public void setYyStatus(String yyStatus) {
        this.yyStatus = yyStatus;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Snake_case fields such as thank_tip, p_status, o_type, h_id, chartered_bus, is_girl,
     * server_money and svip_type are exposed through camelCase accessor names like this one.
     */
    public String getThankTip() {
        return thank_tip;
    }

    public void setThankTip(String thank_tip) {
        this.thank_tip = thank_tip;
    }

    public String getSubscribeTime() {
        return subscribeTime;
    }

    public void setSubscribeTime(String subscribeTime) {
        this.subscribeTime = subscribeTime;
    }

    public String getPStatus() {
        return p_status;
    }

    public void setPStatus(String p_status) {
        this.p_status = p_status;
    }

    public String getStartLon() {
        return startLon;
    }

    public void setStartLon(String startLon) {
        this.startLon = startLon;
    }

    public String getStartLat() {
        return startLat;
    }

    public void setStartLat(String startLat) {
        this.startLat = startLat;
    }

    public String getEndLon() {
        return endLon;
    }

    public void setEndLon(String endLon) {
        this.endLon = endLon;
    }

    public String getEndLat() {
        return endLat;
    }

    public void setEndLat(String endLat) {
        this.endLat = endLat;
    }

    public String getCharteredBus() {
        return chartered_bus;
    }

    public void setCharteredBus(String chartered_bus) {
        this.chartered_bus = chartered_bus;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }

    public String getOType() {
        return o_type;
    }

    public void setOType(String o_type) {
        this.o_type = o_type;
    }

    public String getHId() {
        return h_id;
    }

    public void setHId(String h_id) {
        this.h_id = h_id;
    }

    public String getMode() {
        return mode;
    }

    public String getIsGirl() {
        return is_girl;
    }

    public String getServerMoney() {
        return server_money;
    }

    public void setServerMoney(String server_money) {
        this.server_money = server_money;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public void setChoose(boolean isChoose) {
        this.isChoose = isChoose;
    }

    public String getSvipType() {
        return svip_type;
    }

    public String getDistances() {
        return distances;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    /**
     * Other names some screens read id, startLon, endLon and p_status under.
     */
    public String getOrId() {
        // Reads the same field as getId, so both names always return the same value.
        return id;
    }

    public String getStartLng() {
        // Same field as getStartLon; there is no separate longitude field.
        return startLon;
    }

    public String getEndLng() {
        // Same field as getEndLon.
        return endLon;
    }

    public String getProgressStatus() {
        // Same field as getPStatus, the trip progress code.
        return p_status;
    }

    @Override
    public String toString() {
        // Covers every constructor argument except distances; statusText, titleText and payType
        // are left out as well.
        return "Order [id=" + id + ", time=" + time + ", phone=" + phone
                + ", startPlace=" + startPlace + ", endPlace=" + endPlace
                + ", payStatus=" + payStatus + ", money=" + money + ", status="
                + status + ", yyStatus=" + yyStatus + ", people=" + people
                + ", remark=" + remark + ", thank_tip="
                + thank_tip + ", subscribeTime=" + subscribeTime
                + ", p_status=" + p_status + ", startLon=" + startLon
                + ", startLat=" + startLat + ", endLon=" + endLon + ", endLat="
                + endLat + ", chartered_bus=" + chartered_bus + ", others="
                + others + ", o_type=" + o_type + ", h_id=" + h_id + ", mode="
                + mode + ", is_girl=" + is_girl + ", server_money="
                + server_money + ", isChoose=" + isChoose + ", svip_type="
                + svip_type + "]";
    }

}
