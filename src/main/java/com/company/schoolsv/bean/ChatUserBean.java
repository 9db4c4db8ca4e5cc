/*
 * Stores one chat partner built through its constructor; unlike ChatMessageBean it is not
 * Serializable, so it cannot go into a Bundle as a Serializable.
 */
package com.company.schoolsv.bean;

/**
 * A chat partner as kept in the local database (table user).
 */
public class ChatUserBean {
    private String id;
    private String nickName;
    private String avatarUrl;
    private String userName;

    /**
     * Four String parameters, so the compiler cannot catch arguments passed in the wrong order.
     */
    public ChatUserBean(String id, String nickName, String avatarUrl, String userName) {
        this.id = id;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
        this.userName = userName;
    }

    public String getNickName() { return nickName; }
    public String getAvatarUrl() { return avatarUrl; }
    public String getUserName() { return userName; }
}
