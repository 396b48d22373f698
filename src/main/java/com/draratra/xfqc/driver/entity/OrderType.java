/*
 * Pairs a type id and name with a selection flag. id and content have no setters, while setChoice
 * changes the flag, so the same instances can be marked and unmarked in place. The fields are
 * package-private, so other classes in this package can also write them directly.
 */
package com.draratra.xfqc.driver.entity;

public class OrderType {
    String id;
    String content;
    boolean isChoice;
    /**
     *
     * @param id ID
     * @param content 类型名称
     * @param isChoice 是否选中
     */
    public OrderType(String id, String content, boolean isChoice){
        this.id = id;
        this.content = content;
        this.isChoice = isChoice;
    }

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public boolean isChoice() {
        return isChoice;
    }

    public void setChoice(boolean isChoice) {
        this.isChoice = isChoice;
    }

    @Override
    public String toString() {
        return "OrderType [id=" + id + ", content=" + content + ", isChoice="
                + isChoice + "]";
    }
}
