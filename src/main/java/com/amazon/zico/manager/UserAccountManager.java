package com.amazon.zico.manager;

/**
 * The user's account on the device.
 */
public interface UserAccountManager {

    /**
     * Removes all the data of the current user: cloud session, documents, downloaded files, CMS
     * entries and settings.
     */
    void resetUserAccount();

    /**
     * @return the cached marketplace id (PFM) of the account, or null
     */
    String getUserAccountMarketplaceId();

    /**
     * @return true when an account is registered on the device
     */
    boolean isRegistered();
}
