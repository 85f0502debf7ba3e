/*
 * Realm-persisted settings row holding one flag each for full access, finished setup and the two
 * kinds of reminder, plus the API access token. A freshly created row starts with every flag false
 * and the token null, so a new user has no access, has not finished setup and gets no reminders.
 */
package com.pelravo.disciple;

import io.realm.RealmObject;

/**
 * The single row of user settings in User.realm. UserStore reads it with findFirst and creates it
 * on first write.
 */
public class Configuration extends RealmObject {

    /**
     * Realm stores each field under its name, so renaming or retyping one changes the schema that
     * existing User.realm files carry.
     */
    private boolean userHasFullAccess;
    private String accessToken;
    private boolean setupComplete;
    private boolean nuggetNotificationsEnabled;
    private boolean devotionalNotificationsEnabled;

    public boolean getUserHasFullAccess() {
        return userHasFullAccess;
    }

    public void setUserHasFullAccess(boolean userHasFullAccess) {
        this.userHasFullAccess = userHasFullAccess;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean getSetupComplete() {
        return setupComplete;
    }

    public void setSetupComplete(boolean setupComplete) {
        this.setupComplete = setupComplete;
    }

    public boolean getNuggetNotificationsEnabled() {
        return nuggetNotificationsEnabled;
    }

    public void setNuggetNotificationsEnabled(boolean nuggetNotificationsEnabled) {
        this.nuggetNotificationsEnabled = nuggetNotificationsEnabled;
    }

    public boolean getDevotionalNotificationsEnabled() {
        return devotionalNotificationsEnabled;
    }

    public void setDevotionalNotificationsEnabled(boolean devotionalNotificationsEnabled) {
        this.devotionalNotificationsEnabled = devotionalNotificationsEnabled;
    }
}
