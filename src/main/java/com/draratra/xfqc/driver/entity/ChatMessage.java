/*
 * Holds one chat message; only the constructor writes content, type and time, and nothing here
 * changes them afterwards, so a different message needs a new instance.
 */
package com.draratra.xfqc.driver.entity;

/**
 * 聊天信息实体
 *
 */
public class ChatMessage {

    private String content;
    private String type;
    private String time;

    public ChatMessage(String content, String type, String time) {
        this.content = content;
        this.type = type;
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "ChatMessage [content=" + content + ", type=" + type
                + ", time=" + time + "]";
    }

}
