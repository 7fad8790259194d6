/*
 * Exposes the int values of the library's enums to the consumer package, because their getValue
 * methods are package-private. Each overload only forwards to getValue and adds no mapping of its
 * own.
 */
package com.amazon.kindle.cms.api;

/**
 * Gives the consumer side the field values of the library's enums, which are package-private.
 */
public final class ConsumerHelper {
    /**
     * Returns the enum's own value unchanged; for example, ItemLocation.CLOUD_ONLY gives 4.
     */
    public static int valueOf(ItemLocation value) {
        return value.getValue();
    }

    public static int valueOf(AppItem.Flag value) {
        return value.getValue();
    }

    public static int valueOf(AppItem.Kind value) {
        return value.getValue();
    }

    public static int valueOf(BookItem.GlobalFlag value) {
        return value.getValue();
    }

    public static int valueOf(BookItem.UserStatusFlag value) {
        return value.getValue();
    }

    public static int valueOf(AudioBookItem.GlobalFlag value) {
        return value.getValue();
    }

    public static int valueOf(AudioBookItem.UserStatusFlag value) {
        return value.getValue();
    }

    public static int valueOf(DocItem.GlobalFlag value) {
        return value.getValue();
    }

    public static int valueOf(DocItem.UserStatusFlag value) {
        return value.getValue();
    }

    public static int valueOf(PeriodicalItem.GlobalFlag value) {
        return value.getValue();
    }

    public static int valueOf(PeriodicalItem.UserStatusFlag value) {
        return value.getValue();
    }

    public static int valueOf(VideoItem.Kind value) {
        return value.getValue();
    }

    public static int valueOf(AdItem.BannerType value) {
        return value.getValue();
    }

    /**
     * Only the static overloads are meant to be used.
     */
    private ConsumerHelper() {
    }
}
