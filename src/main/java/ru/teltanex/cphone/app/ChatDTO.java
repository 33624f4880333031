/*
 * Serializable holder for one chat's listing data. It has no logic: every field stays null or
 * false until its setter runs, and the members list is stored and returned as the same reference
 * that was passed in.
 */
package ru.teltanex.cphone.app;

import java.io.Serializable;
import java.util.List;

/**
 * A chat as the server lists it: id, name, members, creator, whether it is private (the custom
 * flag) and the time of its last activity.
 */
public class ChatDTO implements Serializable {
    /**
     * Fixed stream version: changing it makes objects serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private List<String> members;
    private String creator;
    private boolean customFlag;
    /**
     * Boxed, so a chat with no known activity time stays null instead of reading as 0.
     */
    private Long lastActivity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public boolean isCustomFlag() {
        return customFlag;
    }

    public void setCustomFlag(boolean customFlag) {
        this.customFlag = customFlag;
    }

    public Long getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(Long lastActivity) {
        this.lastActivity = lastActivity;
    }
}
