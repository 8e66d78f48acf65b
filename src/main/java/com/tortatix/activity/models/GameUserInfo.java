/*
 * Player and role data supplied by the game and built with Builder.
 */
package com.tortatix.activity.models;

import java.util.HashMap;

/**
 * 游戏的用户信息.
 */
public class GameUserInfo {

    /**
     * Gson serializes every field when GameUserInfoHolder stores this object, including those
     * without getters: serviceName, roleName, roleLevel, extendMap, occupation and sect.
     */
    private String appId;
    private String uid;
    /**
     * getServiceId is what ActivitySDK sends as the serverId request parameter.
     */
    private String serviceId;
    private String serviceName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private HashMap<String, String> extendMap;
    private String occupation;
    private String sect;
    private String token;

    public String getAppId() {
        return appId;
    }

    public String getUid() {
        return uid;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getToken() {
        return token;
    }

    /**
     * Each setter writes straight into one shared instance and returns the builder for chaining.
     * build hands back that same object, so setters called afterwards change it. Unset fields stay
     * null, which ActivitySDK.request turns into "" before sending.
     */
    public static class Builder {

        private final GameUserInfo info = new GameUserInfo();

        public Builder setAppId(String appId) {
            info.appId = appId;
            return this;
        }

        public Builder setUid(String uid) {
            info.uid = uid;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            info.serviceId = serviceId;
            return this;
        }

        public Builder setServiceName(String serviceName) {
            info.serviceName = serviceName;
            return this;
        }

        public Builder setRoleId(String roleId) {
            info.roleId = roleId;
            return this;
        }

        public Builder setRoleName(String roleName) {
            info.roleName = roleName;
            return this;
        }

        public Builder setRoleLevel(String roleLevel) {
            info.roleLevel = roleLevel;
            return this;
        }

        public Builder setExtendMap(HashMap<String, String> extendMap) {
            info.extendMap = extendMap;
            return this;
        }

        public Builder setOccupation(String occupation) {
            info.occupation = occupation;
            return this;
        }

        public Builder setSect(String sect) {
            info.sect = sect;
            return this;
        }

        public Builder setToken(String token) {
            info.token = token;
            return this;
        }

        public GameUserInfo build() {
            return info;
        }
    }
}
