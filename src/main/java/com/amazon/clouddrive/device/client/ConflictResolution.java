/*
 * Four ways to settle a name clash; renaming a constant would change the value the service
 * receives.
 */
package com.amazon.clouddrive.device.client;

/**
 * What the service does when the target name already exists. The constant name is the value sent
 * to the service.
 */
public enum ConflictResolution {
    NONE,
    OVERWRITE,
    MERGE,
    RENAME
}
