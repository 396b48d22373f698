/*
 * Mutable holder for one trip, filled field by field through setters because there is no
 * constructor with arguments. A new instance has null strings and a distance of 0.0. distance is
 * the only numeric field, and the unit is not recorded here.
 */
package com.draratra.xfqc.driver.entity;

/**
 * 行程信息实体
 *
 */
public class TripInfo {

    private String id;
    private String startAddress;
    private String endAddress;
    private String time;
    private double distance;
    private String amount;

    /**
     * Stored as text, so sorting by it compares characters: "10" sorts before "9" unless callers
     * parse it first.
     */
    private String sequence;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String start_addr) {
        this.startAddress = start_addr;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String end_addr) {
        this.endAddress = end_addr;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getDistance() {
        return distance;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getSequence() {
        return sequence;
    }
}
