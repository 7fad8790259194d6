package com.amazon.zico.ftue;

import com.amazon.zico.R;

import java.util.EnumSet;

/**
 * Provides enumerations for each screen in the FTUE view, including the text and icons to display
 * and click handler to use when the screen is tapped.
 */
public enum FtueScreen {
    EMAIL(R.string.ftue_email_short,
          R.string.ftue_email_long,
          R.string.ftue_email_description,
          R.drawable.ic_empty_libraries_mail_medium_amazon_dark,
          R.drawable.ic_empty_libraries_mail_lrg_amazon_dark,
          null,
          FtueClickHandlerFactory.DEFAULT),
    CLOUD_DRIVE(R.string.ftue_cloud_drive_short,
                R.string.ftue_cloud_drive_long,
                R.string.ftue_cloud_drive_description,
                R.drawable.ic_empty_libraries_cloud_medium_amazon_dark,
                R.drawable.ic_empty_libraries_cloud_lrg_amazon_dark,
                "cd_email",
                FtueClickHandlerFactory.DEFAULT),
    BROWSER(R.string.ftue_browser_short,
            R.string.ftue_browser_long,
            R.string.ftue_browser_description,
            R.drawable.ic_empty_libraries_web_medium_amazon_dark,
            R.drawable.ic_empty_libraries_web_lrg_amazon_dark,
            "browser_email",
            FtueClickHandlerFactory.DEFAULT),
    SIDELOAD(R.string.ftue_sideload_short,
             R.string.ftue_sideload_long,
             R.string.ftue_sideload_description,
             R.drawable.ic_empty_libraries_usb_medium_amazon_dark,
             R.drawable.ic_empty_libraries_usb_lrg_amazon_dark,
             null,
             FtueClickHandlerFactory.DEFAULT),
    /**
     * -1 marks an absent short title and description. Inline rendering shows short titles, so this
     * screen belongs only in modes rendered full.
     */
    DOWNLOAD_FROM_CLOUD(-1,
                        R.string.ftue_download_from_cloud,
                        -1,
                        R.drawable.ic_empty_libraries_cloud_medium_amazon_dark,
                        R.drawable.ic_empty_libraries_cloud_lrg_amazon_dark,
                        null,
                        FtueClickHandlerFactory.GOTO_CLOUD_TAB),
    BROWSE_DEVICE(-1,
                  R.string.ftue_browse_device,
                  -1,
                  R.drawable.ic_empty_libraries_saved_medium_amazon_dark,
                  R.drawable.ic_empty_libraries_saved_lrg_amazon_dark,
                  null,
                  FtueClickHandlerFactory.GOTO_DEVICE_TAB);

    /**
     * Equal to ordinal(), so reordering or inserting constants shifts the view ids of every later
     * screen.
     */
    public final int id;
    public final int shortTitle;
    public final int longTitle;
    public final int description;
    public final int smallIcon;
    public final int largeIcon;
    public final String emailKey;
    public final FtueClickHandlerFactory clickHandlerFactory;

    /**
     * Every int argument is a resource id, except -1, which marks an unused slot.
     */
    FtueScreen(int shortTitle,
               int longTitle,
               int description,
               int smallIcon,
               int largeIcon,
               String emailKey,
               FtueClickHandlerFactory clickHandlerFactory) {
        // ordinals are unique per screen, so they serve as view ids
        this.id = ordinal();
        this.shortTitle = shortTitle;
        this.longTitle = longTitle;
        this.description = description;
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        this.emailKey = emailKey;
        this.clickHandlerFactory = clickHandlerFactory;
    }

    /**
     * Returns a string representation of this FtueScreen, for the purpose of saving to
     * and restoring from activity extras.
     *
     * @return a key for this screen
     */
    public String key() {
        // This is the constant name, so renaming a constant stops fromKey from matching keys
        // already saved in extras.
        return toString();
    }

    /**
     * Returns the FtueScreen associated with the provided key or throws IllegalArgumentException
     * if the key is not recognized.
     *
     * @return the FtueScreen
     * @throws IllegalArgumentException if the key is not recognized
     */
    public static FtueScreen fromKey(String key) {
        // A null or unknown key matches nothing and ends in IllegalArgumentException.
        for (FtueScreen screen : EnumSet.allOf(FtueScreen.class)) {
            if (screen.key().equals(key)) {
                return screen;
            }
        }
        throw new IllegalArgumentException("Unsupported key: " + key);
    }

    /**
     * Identifies whether or not this FtueScreen should be visible from the provided marketplace.
     * For example, the Browser screen is not available from non-US marketplaces.
     *
     * @return true if the entry should be visible, false otherwise
     */
    public boolean isVisibleToMarketplace(String marketplaceId) {
        switch (this) {
            case BROWSER:
                // only allow if marketplace is US
                return "ATVPDKIKX0DER".equals(marketplaceId);
            default:
                // all marketplaces are acceptable
                return true;
        }
    }
}
