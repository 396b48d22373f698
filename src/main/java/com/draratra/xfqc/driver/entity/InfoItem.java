/*
 * Holds one message item: an int id and type plus time, content and link strings, set together by
 * the five-argument constructor and only read afterwards. The empty constructor leaves both ints
 * at 0 and every string null.
 */
package com.draratra.xfqc.driver.entity;

/**
 * 消息项实体
 *
 */
public class InfoItem {
    private int id;
    private int type;
    private String time;
    private String content;
    private String link;

    public InfoItem() {
    }

    public InfoItem(int _id, int type, String time, String content, String link) {
        this.id = _id;
        this.type = type;
        this.time = time;
        this.content = content;
        this.link = link;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String toString() {
        // link is not part of this text, so two items differing only in link print the same.
        return "Info [_id=" + id + ", type=" + type + ", time=" + time
                + ", content=" + content + "]";
    }


}
