/*
 * Kinds of cloud-drive entries, plus predicates over them: isFolder counts the root and recycle
 * folders as folders, and isSpecial picks out just those two.
 */
package com.amazon.zico.model.clouddrive;

public enum CloudDriveObjectType {
    FILE,
    FOLDER,
    RECYCLE_FOLDER,
    ROOT_FOLDER;

    @Override
    public String toString() {
        return name();
    }

    public boolean isFolder() {
        switch (this) {
            case FOLDER:
            case ROOT_FOLDER:
            case RECYCLE_FOLDER:
                return true;
            default:
                return false;
        }
    }

    public boolean isFile() {
        return this == FILE;
    }

    /**
     * True for ROOT_FOLDER and RECYCLE_FOLDER only; both of them also pass isFolder.
     */
    public boolean isSpecial() {
        switch (this) {
            case FOLDER:
            case FILE:
                return false;
            default:
                return true;
        }
    }
}
