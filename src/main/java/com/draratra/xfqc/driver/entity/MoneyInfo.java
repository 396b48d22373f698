/*
 * Carries one wallet record as four strings: money, time, phone and status. All four are set by
 * the four-argument constructor and only read afterwards. money stays text, so arithmetic needs
 * parsing first, and the empty constructor leaves every field null.
 */
package com.draratra.xfqc.driver.entity;

/**
 * 钱包信息实体
 *
 */
public class MoneyInfo {
    private String money;
    private String time;
    private String phone;
    private String status;

    public MoneyInfo() {

    }

    public MoneyInfo(String money, String time, String phone, String status) {
        this.money = money;
        this.time = time;
        this.phone = phone;
        this.status = status;
    }

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }

    public String getPhone() {
        return phone;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "MoneyInfo [money=" + money + ", time=" + time + ", phone="
                + phone + ", status=" + status + "]";
    }
}
