package com.amazon.zico.model;

import com.google.common.base.Preconditions;

// Simple domain object for an FTUE topic.
public enum FtueTopic {

    BROWSE_CLOUD(FtueScreen.DOWNLOAD_FROM_CLOUD),
    BROWSE_DEVICE(FtueScreen.BROWSE_DEVICE),
    CLIP(FtueScreen.BROWSER),
    EMAIL(FtueScreen.EMAIL),
    /**
     * REGISTER has no screen, so callers must null-check screen before using it.
     */
    REGISTER(null /* FTUE/email flow does not have a dedicated screen */),
    SYNC(FtueScreen.CLOUD_DRIVE),
    TRANSFER(FtueScreen.SIDELOAD);

    public final FtueScreen screen;

    FtueTopic(FtueScreen screen) {
        this.screen = screen;
    }

    // Converts from XML attrs.xml format to something easier to work with.
    public static FtueTopic fromAttrValue(int attrValue) {
        for (FtueTopic topic : FtueTopic.values()) {
            if (topic.ordinal() == attrValue) {
                return topic;
            }
        }
        throw new IllegalArgumentException("Unrecognized attrValue: " + attrValue);
    }

    public boolean appliesToMarketplace(String marketplaceId) {
        Preconditions.checkNotNull(marketplaceId);
        // Same marketplace rule as FtueScreen.BROWSER, but a null id is rejected here instead of
        // just hiding CLIP.
        return this != FtueTopic.CLIP || "ATVPDKIKX0DER".equals(marketplaceId);
    }

    // Only returns false if it's prohibited by configuration. Does not mean the feature is actually
    // available; another check is required to ensure that (e.g. account registration, network, etc.)
    public boolean appliesTo(Location location) {
        Preconditions.checkNotNull(location); // Just to be explicit

        switch (this) {
            case BROWSE_DEVICE:
                // Each browse topic applies only in the opposite location: BROWSE_DEVICE in CLOUD,
                // BROWSE_CLOUD in DEVICE.
                return location == Location.CLOUD;

            case BROWSE_CLOUD:
                return location == Location.DEVICE;

            default:
                break;
        }
        return true;
    }
}
