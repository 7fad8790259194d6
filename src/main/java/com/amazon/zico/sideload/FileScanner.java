/*
 * Walks each search folder recursively through Commons IO, keeping files whose extensions match.
 * For each match it prints the base name, extension, last-modified time, scan time, size and
 * location to standard output. Nothing is stored between scans.
 */
package com.amazon.zico.sideload;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * A class that recursively scans the specified folders for files with the given extensions
 * and prints details about each file found.
 */
public class FileScanner {
    private final File[] searchFolders;
    private final String[] extensions;

    public FileScanner(File[] searchFolders, String[] extensions) {
        this.searchFolders = searchFolders;
        this.extensions = extensions;
    }

    public void scan() {
        for (File searchFolder : searchFolders) {
            // Passing true makes the listing recurse into subfolders; in Commons IO a null
            // extensions array matches every file.
            Collection<File> files = FileUtils.listFiles(searchFolder, extensions, true);
            for (File file : files) {
                scanFile(file);
            }
        }
    }

    private void scanFile(File file) {
        System.out.println("loading file");
        System.out.println("  title: " + FilenameUtils.getBaseName(file.getName()));
        String extention = FilenameUtils.getExtension(file.getName());
        System.out.println("  extention: " + extention);
        System.out.println("  modified date: " + file.lastModified());
        // The imported date is the current time at printing, so it changes on every scan.
        System.out.println("  imported date: " + System.currentTimeMillis());
        System.out.println("  size: " + file.length());
        System.out.println("  location: " + getCanonicalPath(file));
    }

    private String getCanonicalPath(File file) {
        String canonicalPath = null;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        return canonicalPath;
    }
}
