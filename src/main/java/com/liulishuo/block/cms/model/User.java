/*
 * A plain Serializable bean of account fields. UserManager stores it as JSON, and APIManager sends
 * its id and token as request headers on authenticated calls.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;

/**
 * The logged-in user. token is what the server issued at login; an empty User (null id) stands
 * for "logged out".
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String login;
    private String nick;
    private String avatar;
    /**
     * Sent as X-Token on each authenticated request; null on the empty User.
     */
    private String token;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
