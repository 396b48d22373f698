/*
 * Describes one route line: an id, a start and an end address, and a boolean flag. Only the
 * four-argument constructor sets the id and addresses, while setTrue can change the flag later.
 * The empty constructor leaves the strings null and the flag false.
 */
package com.draratra.xfqc.driver.entity;

public class RouteLine {
    private String id;
    private String startAddress;
    private String endAddress;
    private boolean isTrue;

    public RouteLine() {

    }

    public RouteLine(String id, String start_add, String end_add, boolean isTrue) {
        super();
        this.id = id;
        this.startAddress = start_add;
        this.endAddress = end_add;
        this.isTrue = isTrue;
    }

    public String getId() {
        return id;
    }

    public void setTrue(boolean isTrue) {
        this.isTrue = isTrue;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public boolean isTrue() {
        return isTrue;
    }


    @Override
    public String toString() {
        return "Line [id=" + id + ", start_add=" + startAddress + ", end_add="
                + endAddress + ", isTrue=" + isTrue + "]";
    }

}
