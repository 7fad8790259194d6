package com.amazon.clouddrive.util;

import com.amazon.zico.util.LogUtil;

import java.io.File;

/**
 * FileUtils class defines functions for handling file related operations.
 *
 */
public class FileUtils {

    /**
     * Hide default constructor
     */
    private FileUtils() {
    }

    /**
     * Deletes the given file and then every other entry in its parent
     * directory.
     * @param file File to be deleted.
     */
    public static void deleteLocalFile(File file) {
    	// File.delete() returns false instead of throwing, so a failed delete is only logged and
    	// never stops the loop below.
    	File parentDir = file.getParentFile();
    	boolean success = file.delete();
    	LogUtil.getLogger(FileUtils.class).debug("deleted file (" + success + ") in " + parentDir.getAbsolutePath());
    	File[] children = parentDir.listFiles();
    	// Every remaining entry in the parent is deleted, not just the given file, so only pass a
    	// file whose directory holds nothing else worth keeping. A non-empty subdirectory is not
    	// deleted, because File.delete() refuses non-empty directories.
    	for (File child : children) {
    		success = child.delete();
    		LogUtil.getLogger(FileUtils.class).debug("deleted sibling (" + success + ") in " + parentDir.getAbsolutePath());
    	}
    }

}
