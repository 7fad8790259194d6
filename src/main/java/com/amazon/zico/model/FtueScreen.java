package com.amazon.zico.model;

import com.amazon.zico.lib.R;

import java.util.EnumSet;

/**
 * Represents one of the many possible FTUE screens. Rather than carry around multiple lists of
 * information about these FTUE screens, this enum centralizes the information we know about them
 * so that the various flows can reference whatever they need from a single source of truth.
 */
public enum FtueScreen {

    /**
     * EnumSet.allOf in fromKey walks the screens in this declaration order.
     */
    EMAIL(
        /* shortTitle= */ R.string.ftue_email_short,
        /* longTitle= */ R.string.ftue_email_long,
        /* description= */ R.string.ftue_email_description,
        /* smallIcon= */ R.drawable.ic_empty_libraries_mail_medium_amazon_dark,
        /* euclidSmallIcon= */ "ic_email_amazon_3d.scene",
        /* largeIcon= */ R.drawable.ic_empty_libraries_mail_lrg_amazon_dark,
        /* emailKey= */ null
    ),

    CLOUD_DRIVE(
        /* shortTitle= */ R.string.ftue_cloud_drive_short,
        /* longTitle= */ R.string.ftue_cloud_drive_long,
        /* description= */ R.string.ftue_cloud_drive_description,
        /* smallIcon= */ R.drawable.ic_empty_libraries_cloud_medium_amazon_dark,
        /* euclidSmallIcon= */ "ic_cloud_Amazon_3d.scene",
        /* largeIcon= */ R.drawable.ic_empty_libraries_cloud_lrg_amazon_dark,
        /* emailKey= */ "cd_email"
    ),

    BROWSER(
        /* shortTitle= */ R.string.ftue_browser_short,
        /* longTitle= */ R.string.ftue_browser_long,
        /* description= */ R.string.ftue_browser_description,
        /* smallIcon= */ R.drawable.ic_empty_libraries_web_medium_amazon_dark,
        /* euclidSmallIcon= */ "ic_url_Amazon_3d.scene",
        /* largeIcon= */ R.drawable.ic_empty_libraries_web_lrg_amazon_dark,
        /* emailKey= */ "browser_email"
    ),

    SIDELOAD(
        /* shortTitle= */ R.string.ftue_sideload_short,
        /* longTitle= */ R.string.ftue_sideload_long,
        /* description= */ R.string.ftue_sideload_description,
        /* smallIcon= */ R.drawable.ic_empty_libraries_usb_medium_amazon_dark,
        /* euclidSmallIcon= */ "ic_usb_amazon_3d.scene",
        /* largeIcon= */ R.drawable.ic_empty_libraries_usb_lrg_amazon_dark,
        /*emailKey= */ null
    ),

    /**
     * -1 marks a missing string resource. This screen has no short title or description, so check
     * for -1 before resolving either.
     */
    DOWNLOAD_FROM_CLOUD(
        /* shortTitle= */ -1,
        /* longTitle= */ R.string.ftue_download_from_cloud,
        /* description= */ -1,
        /* smallIcon= */ R.drawable.ic_empty_libraries_cloud_medium_amazon_dark,
        /* euclidSmallIcon= */ "ic_cloud_Amazon_3d.scene",
        /* largeIcon= */ R.drawable.ic_empty_libraries_cloud_lrg_amazon_dark,
        /* emailKey= */ null
    ),

    BROWSE_DEVICE(
            /* shortTitle= */ -1,
            /* longTitle= */ R.string.ftue_browse_device,
            /* description= */ -1,
            /* smallIcon= */ R.drawable.ic_empty_libraries_saved_medium_amazon_dark,
            /* euclidSmallIcon= */ "ic_device_amazon_3d.scene",
            /* largeIcon= */ R.drawable.ic_empty_libraries_saved_lrg_amazon_dark,
            /*emailKey= */ null
    );

    /**
     * Android resource ids, except euclidSmallIcon, which is a scene asset name.
     */
    public final int shortTitle;
    public final int longTitle;
    public final int description;
    public final int smallIcon;
    public final String euclidSmallIcon;
    public final int largeIcon;
    /**
     * Null for screens that have no email key.
     */
    public final String emailKey;

    FtueScreen(int shortTitle, int longTitle, int description, int smallIcon, String euclidSmallIcon, int largeIcon, String emailKey) {
        this.shortTitle = shortTitle;
        this.longTitle = longTitle;
        this.description = description;
        this.smallIcon = smallIcon;
        this.euclidSmallIcon = euclidSmallIcon;
        this.largeIcon = largeIcon;
        this.emailKey = emailKey;
    }

    /**
     * Uses the constant name, so renaming a constant changes its key and fromKey stops accepting
     * the old one.
     */
    public String key() {
        return this.toString();
    }

    /**
     * Throws instead of returning null. A null key matches nothing, so it throws
     * IllegalArgumentException here as well.
     */
    public static FtueScreen fromKey(String key) {
        for (FtueScreen screen : EnumSet.allOf(FtueScreen.class)) {
            if (screen.key().equals(key)) {
                return screen;
            }
        }
        throw new IllegalArgumentException("Unsupported key: " + key);
    }

    /**
     * Returns whether this screen is applicable in current marketplace.
     */
    public boolean isVisibleToMarketplace(String marketplaceId) {
        // Only BROWSER is restricted, to the single listed marketplace id. A null marketplaceId
        // hides BROWSER and leaves the other screens visible.
        return this != BROWSER || "ATVPDKIKX0DER".equals(marketplaceId);
    }
}
