/*
 * Holds the current user's ID in a lazily created singleton, together with a wasLoaded flag that
 * is cleared whenever a different user registers.
 */
package com.calsavio.matrutil;

public class RegisterApplication {

    private String loggedMatrUserID;
    private Boolean wasLoaded = false;

    private static RegisterApplication instance;

    public static RegisterApplication getInstance() {
        if (instance == null){
            instance = new RegisterApplication();
        }
        return instance;
    }

    public void registerSessionUser(String matrUserId) {
        // An empty stored ID is always replaced. Registering the same ID again keeps wasLoaded as
        // it is.
        if (StringUtil.isNullOrEmpty(this.loggedMatrUserID) ||
                !this.loggedMatrUserID.equals(matrUserId)) {
            this.loggedMatrUserID = matrUserId;
            wasLoaded = false;
        }
    }

    public void setWasLoaded(boolean wasLoaded) {
        this.wasLoaded = wasLoaded;
    }

    public Boolean getWasLoaded() {
        return wasLoaded;
    }
}
