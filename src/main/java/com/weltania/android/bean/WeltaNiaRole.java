/*
 * A mutable holder for one game role: an event kind plus eight text fields, each with a plain
 * getter and setter and no checks, so any field stays null until the game sets it.
 */
package com.weltania.android.bean;

/**
 * The game role uploaded with onUpRole, filled in by the game.
 */
public class WeltaNiaRole {

    /**
     * Which role moment the upload reports; the constants are lowercase, so their name() values
     * read online, create, levelUp and offline.
     */
    public enum Event {
        online, create, levelUp, offline
    }

    private Event roleEvent;
    private String roleId;
    private String roleName;
    /**
     * Level, balance and VIP level are kept as text like the other fields; nothing here parses
     * them, so a value such as "12" is stored and returned exactly as set.
     */
    private String roleLevel;
    private String serverId;
    private String serverName;
    private String balance;
    private String vipLevel;
    private String partyName;

    public Event getRoleEvent() {
        return roleEvent;
    }

    public void setRoleEvent(Event roleEvent) {
        this.roleEvent = roleEvent;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }
}
