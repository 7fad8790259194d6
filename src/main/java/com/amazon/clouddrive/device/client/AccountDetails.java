/*
 * Holds a set of account values that are passed in once through the constructor and read back
 * through getters. There are no setters, so each field keeps the value it was built with, apart
 * from changes made inside the shared Date and List objects. The constructor does no checks and
 * derives nothing, and toString prints every field on one bracketed line.
 */
package com.amazon.clouddrive.device.client;

import java.util.Date;
import java.util.List;

/**
 * Class to consolidate various account details into one container.
 */
public class AccountDetails {

    private String customerId;
    private AccountStatus accountStatus;
    private AccountStatusReason accountStatusReason;
    /**
     * Both Date fields hold the caller's own objects, so changing those Date instances elsewhere
     * changes what the getters return.
     */
    private Date creationDate;
    private Date lastUpdateDate;
    /**
     * Capacity, usage, freeSpace and overage are separate inputs with no link enforced between
     * them. For example, capacity 100, usage 30 and freeSpace 0 are stored exactly as given;
     * freeSpace is never worked out as 70.
     */
    private long capacity;
    private long usage;
    private long freeSpace;
    private long overage;
    /**
     * The four object-count values are likewise stored independently, and nothing requires usage
     * to stay at or below capacity.
     */
    private long objectCountAvailable;
    private long objectCountCapacity;
    private long objectCountOverage;
    private long objectCountUsage;
    /**
     * These are raw List types, so nothing limits what kind of elements the two lists may contain.
     */
    private List statusChangeList;
    private List storageDetails;
    private String subscriptionId;
    private String termsOfUseVersion;
    private boolean unlimitedMusicFlag;

    /**
     * The parameters follow the order of the fields. Many adjacent long parameters share one type,
     * so swapping two of them still compiles and quietly stores wrong values.
     */
    public AccountDetails(String customerId, AccountStatus accountStatus,
            AccountStatusReason accountStatusReason, Date creationDate, Date lastUpdateDate,
            long capacity, long usage, long freeSpace, long overage, long objectCountAvailable,
            long objectCountCapacity, long objectCountOverage, long objectCountUsage,
            List statusChangeList, List storageDetails, String subscriptionId,
            String termsOfUseVersion, boolean unlimitedMusicFlag) {
        this.customerId = customerId;
        this.accountStatus = accountStatus;
        this.accountStatusReason = accountStatusReason;
        this.creationDate = creationDate;
        this.lastUpdateDate = lastUpdateDate;
        this.capacity = capacity;
        this.usage = usage;
        this.freeSpace = freeSpace;
        this.overage = overage;
        this.objectCountAvailable = objectCountAvailable;
        this.objectCountCapacity = objectCountCapacity;
        this.objectCountOverage = objectCountOverage;
        this.objectCountUsage = objectCountUsage;
        // The list references are kept as they are, not copied. Later changes to the caller's
        // lists show up through the getters.
        this.statusChangeList = statusChangeList;
        this.storageDetails = storageDetails;
        this.subscriptionId = subscriptionId;
        this.termsOfUseVersion = termsOfUseVersion;
        this.unlimitedMusicFlag = unlimitedMusicFlag;
    }

    public String getCustomerId() {
        return customerId;
    }

    public AccountStatus getAccountStatus() {
        return accountStatus;
    }

    public AccountStatusReason getAccountStatusReason() {
        return accountStatusReason;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public long getCapacity() {
        return capacity;
    }

    public long getUsage() {
        return usage;
    }

    public long getFreeSpace() {
        return freeSpace;
    }

    public long getOverage() {
        return overage;
    }

    public long getObjectCountAvailable() {
        return objectCountAvailable;
    }

    public long getObjectCountCapacity() {
        return objectCountCapacity;
    }

    public long getObjectCountOverage() {
        return objectCountOverage;
    }

    public long getObjectCountUsage() {
        return objectCountUsage;
    }

    /**
     * This returns the stored list itself, so a caller that changes it also changes this object's
     * contents.
     */
    public List getStatusChangeList() {
        return statusChangeList;
    }

    public List getStorageDetails() {
        return storageDetails;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public String getTermsOfUseVersion() {
        return termsOfUseVersion;
    }

    public boolean isUnlimitedMusicFlag() {
        return unlimitedMusicFlag;
    }

    @Override
    public String toString() {
        // Null fields print as "null", and the Date and List fields use their own toString output.
        return "AccountDetails [customerId=" + customerId + ", accountStatus=" + accountStatus
                + ", accountStatusReason=" + accountStatusReason + ", creationDate="
                + creationDate + ", lastUpdateDate=" + lastUpdateDate + ", capacity=" + capacity
                + ", usage=" + usage + ", freeSpace=" + freeSpace + ", overage=" + overage
                + ", objectCountAvailable=" + objectCountAvailable + ", objectCountCapacity="
                + objectCountCapacity + ", objectCountOverage=" + objectCountOverage
                + ", objectCountUsage=" + objectCountUsage + ", statusChangeList="
                + statusChangeList + ", storageDetails=" + storageDetails + ", subscriptionId="
                + subscriptionId + ", termsOfUseVersion=" + termsOfUseVersion
                + ", unlimitedMusicFlag=" + unlimitedMusicFlag + "]";
    }


}
