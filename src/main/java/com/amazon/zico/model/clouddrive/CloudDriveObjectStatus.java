/*
 * Lists the four status values a cloud-drive object can carry.
 */
package com.amazon.zico.model.clouddrive;

public enum CloudDriveObjectStatus {
    PENDING,
    AVAILABLE,
    LOCKED,
    RECYCLED
}
