/*
 * Plain holder of the user's profile fields; id, email, nickname and avatar can be changed locally
 * through their setters.
 */
package com.renrevia.renrevia.bean;

/**
 * The logged-in user as the server returns it (Gson), also kept locally by UserController.
 */
public class UserData {

    private String id;
    private String email;
    private String nickName;
    private String avatarUrl;
    /**
     * This field has a getter but no setter, so it is assigned only when the object is filled by
     * reflection, as Gson does.
     */
    private String obririxToken;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getObririxToken() {
        return obririxToken;
    }
}
