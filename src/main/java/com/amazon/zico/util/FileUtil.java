package com.amazon.zico.util;

import com.amazon.zico.Constants;
import com.google.common.collect.ImmutableSet;
import com.google.common.io.Files;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;

/**
 * Provides utility methods for various file operations.
 */
public final class FileUtil {
	private static final Logger LOG = LogUtil.getLogger(FileUtil.class);

	/**
	 * Checked against the lowercased extension, so "Report.DOCX" matches "docx".
	 */
	private static final Set<String> OFFICE_APP_PRINT_EXTENSIONS =
			ImmutableSet.of(
				"doc",
				"docx",
				"ppt",
				"pptx",
				"xls",
				"xlsx");

	private FileUtil() {
	}

	/**
	 * Tests if the file is a supported non-Kindle document.
	 *
	 * @param path the file path to check
	 * @return {@code true} if the file is supported non-Kindle document; {@code false} otherwise
	 */
	public static boolean isSupportedDocument(String path) {
	    // A null path gives false. Only the extension is compared, case-insensitively, e.g.
	    // "a/b.PDF" gives "pdf".
	    return isListedExtension(path, Constants.DOCUMENT_EXTENSIONS);
	}

	/**
	 * Tests if the file is a Kindle document.
	 *
	 * @param path the file path to check
	 * @return {@code true} if the file is a Kindle document; {@code false} otherwise
	 */
	public static boolean isKindleDocument(String path) {
	    return isListedExtension(path, Constants.DOCUMENT_EXTENSIONS_KINDLE_FORMAT);
	}

	/**
	 * Tests if the file with the provided extension is a Kindle document.
	 *
	 * @param ext the file extension to check
	 * @return {@code true} if the Kindle document extension, {@code false} otherwise
	 */
	public static boolean isKindleDocumentExtension(String ext) {
	    if (ext == null) {
	        return false;
	    }
		// Locale.ENGLISH keeps lowercasing stable under locales such as Turkish, where "I" would
		// not become "i".
		String lcExt = ext.toLowerCase(Locale.ENGLISH);
		return Arrays.asList(Constants.DOCUMENT_EXTENSIONS_KINDLE_FORMAT).contains(lcExt);
	}

	/**
	 * Tests if the file is a supported or Kindle document.
	 *
	 * @param path the file path to check
	 * @return {@code true} if the file is a supported or Kindle document; {@code false} otherwise
	 */
	public static boolean isSupportedOrKindleDocument(String path) {
	    return isSupportedDocument(path) || isKindleDocument(path);
	}

	/**
	 * Tests if the file is a PDF document.
	 *
	 * @param path the file path to check
	 * @return {@code true} if PDF, {@code false} otherwise
	 */
    public static boolean isPdf(String path) {
        String ext = getFileExtension(path);
        // A null path gives a null extension, and "pdf".equals(null) is false.
        return "pdf".equals(ext);
    }

    /**
     * Tests if the file opens with office app for printing.
     *
     * @param path the path to check
     * @return {@code true} if it opens with office app
     */
    public static boolean printsWithOfficeApp(String path) {
        String ext = getFileExtension(path);
        // A null path gives a null extension, which this set never contains.
        return OFFICE_APP_PRINT_EXTENSIONS.contains(ext);
    }

    /**
     * Checks if the file can be printed by Zico.
     *
     * @param path the file path
     * @return {@code true} if can be printed, {@code false} otherwise
     */
    public static boolean canPrint(String path) {
        return isPdf(path) || printsWithOfficeApp(path);
    }

    /**
     * Gets the file extension.
     *
     * @param path the file path
     * @return the file extension
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return null;
        }
        // Only the text after the last dot is taken, e.g. "a.tar.GZ" gives "gz".
        String ext = Files.getFileExtension(path);
        return ext.toLowerCase(Locale.ENGLISH);
    }

    /*
	 * Helper routines
	 */

    private static boolean isListedExtension(String path, String[] extensions) {
        if (path == null) {
            return false;
        }

        String ext = getFileExtension(path);
        return Arrays.asList(extensions).contains(ext);
    }

    /**
     * Returns fileName unchanged if it is free. Otherwise it inserts " (n)" before the extension,
     * using the smallest free n from 1. With "a.pdf" and "a (1).pdf" taken, the result is "a
     * (2).pdf".
     */
    public static String rollFileName(String fileName, List<String> existing) {
        // Copied into a HashSet for constant-time lookups inside the loop.
        Set<String> filenames = new HashSet<>(existing);

        String filenamePrefix = FilenameUtils.getBaseName(fileName);
        String filenameSuffix = FilenameUtils.getExtension(fileName);

        String rollFilename = fileName;
        int i = 1;
        while (filenames.contains(rollFilename)) {
            rollFilename = filenamePrefix + " (" + (i++) + ")." + filenameSuffix;
        }
        return rollFilename;
    }
    
    public static void deleteFile(File file) {
        // Directories are rejected with IllegalArgumentException instead of being deleted.
        if (file.isDirectory()) {
            throw new IllegalArgumentException("File is dir:" + file.getAbsolutePath());
        }
        
        // A missing file is a no-op. A failed delete is logged, never thrown.
        if (file.exists()) {
            if (!file.delete()) {
                LOG.error("Failed to delete file: " + file.getAbsolutePath());
            }
        }
    }
}
