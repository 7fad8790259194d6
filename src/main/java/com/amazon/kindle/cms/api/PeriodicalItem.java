package com.amazon.kindle.cms.api;

import android.net.Uri;

import com.amazon.kindle.cms.ipc.UpdateInfo;

import java.util.Date;
import java.util.EnumSet;

/**
 * Class for getting metadata about Periodical items.
 */
public final class PeriodicalItem extends AbstractItem implements
        DownloadProgressCapable {
    /**
     * Enumeration of periodical state flags.
     */
    public static enum Flag {
        /**
         * The periodical has not been accessed.
         */
        New(1),
        /**
         * The periodical has been marked as "Kept".
         */
        Kept(2);

        /**
         * Each value is a bit mask ORed into a packed int. Every constant must be a distinct power
         * of two below 1 << 12, because read progress starts at bit 12.
         */
        int getValue() {
            return m_value;
        }

        private Flag(int value) {
            m_value = value;
        }

        private final int m_value;
    }

    /**
     * Enumeration of periodical state flags.
     */
    public static enum GlobalFlag {
        /**
         * The periodical has been marked as "Kept".
         */
        Kept(2);

        /**
         * GlobalFlag values are ORed into field 9. Kept uses the same bit, 2, as Flag.Kept.
         */
        int getValue() {
            return m_value;
        }

        private GlobalFlag(int value) {
            m_value = value;
        }

        private final int m_value;
    }

    /**
     * Enumeration of periodical state flags.
     */
    public static enum UserStatusFlag {
        /**
         * The periodical has not been accessed.
         */
        New(1);

        /**
         * UserStatusFlag values share field 4 with read progress above bit 12. New uses the same
         * bit, 1, as Flag.New.
         */
        int getValue() {
            return m_value;
        }

        private UserStatusFlag(int value) {
            m_value = value;
        }

        private final int m_value;
    }

    /**
     * Gets the library uri for periodicals.
     * 
     * @return The library uri.
     */
    public static Uri getLibraryUri() {
        // Both constructors pass this same string to the superclass, so the three must stay equal.
        return Uri.parse("kindle.content.periodicals");
    }

    /**
     * Creates a representation of a periodical item.
     * 
     * @param id
     *            Unique identifier for the item.
     * @param locations
     *            The locations that this item is available in.
     * @param download_progress
     *            The progress of the item in its download processing.
     * @param title
     *            The displayable and sortable title for the item.
     * @param author
     *            The author of the item.
     * @param flags
     *            The user flags associated with the item.
     * @param publication_date
     *            The date and time when the item was originally published.
     * @param read_progress
     *            The progress of the user in reading the item.
     * @param last_accessed
     *            The last time the user interacted with the item.
     * @param thumbnail
     *            Paths to the thumbnail images to use to represent the item.
     */
    public PeriodicalItem(String id, ItemLocation locations,
            Progress download_progress, SortableName title,
            SortableName author, EnumSet<Flag> flags, Date publication_date,
            Progress read_progress, Date last_accessed, Thumbnail thumbnail) {
        // This constructor passes "-" where the user-status constructor passes user_id.
        super(id, "kindle.content.periodicals", "-");
        // Location bits use bits 0 to 4 and the download percentage starts at bit 5. For 42% the
        // progress part is 42 << 5 = 1344. Location values must stay below 32 or they overlap the
        // percentage.
        int location_flags = locations.getValue()
                | (download_progress.asPercentage() << 5);
        UpdateInfo info = getUpdateInfo();
        info.setField(1, location_flags);
        info.setField(2, title.getValue());
        info.setField(3, title.getSortValue());
        info.setField(51, author.getValue());
        info.setField(52, author.getSortValue());
        // An empty flag set leaves only the read progress in the value.
        int flag_value = 0;
        for (Flag flag : flags) {
            flag_value |= flag.getValue();
        }
        // Read progress sits from bit 12 upward, so New with 50% read gives 1 | (50 << 12) =
        // 204801.
        flag_value |= (read_progress.asPercentage() << 12);
        info.setField(4, flag_value);
        info.setField(53, publication_date);
        info.setField(5, last_accessed);
        info.setField(6,
                thumbnail.getLargePath());
        info.setField(7,
                thumbnail.getSmallPath());
        info.setField(8,
                thumbnail.getExplorePath());
    }

    /**
     * Creates a representation of a periodical item. Allows setting of user
     * status for multi-user online scenarios.
     * 
     * @param id
     *            Unique identifier for the item.
     * @param locations
     *            The locations that this item is available in.
     * @param download_progress
     *            The progress of the item in its download processing.
     * @param title
     *            The displayable and sortable title for the item.
     * @param author
     *            The author of the item.
     * @param globalFlags
     *            The shared flags for all users accessing the cms server.
     * @param publication_date
     *            The date and time when the item was originally published.
     * @param thumbnail
     *            Paths to the thumbnail images to use to represent the item.
     * @param user_id
     *            The unique ID of the user status this object represents.
     * @param userStatusFlags
     *            The user flags associated with the item.
     * @param read_progress
     *            The progress of the user in reading the item.
     * @param last_accessed
     *            The last time the user interacted with the item.
     */
    public PeriodicalItem(String id, ItemLocation locations,
            Progress download_progress, SortableName title,
            SortableName author, EnumSet<GlobalFlag> globalFlags,
            Date publication_date, Thumbnail thumbnail, String user_id,
            EnumSet<UserStatusFlag> userStatusFlags, Progress read_progress,
            Date last_accessed) {
        super(id, "kindle.content.periodicals", user_id);
        int location_flags = locations.getValue()
                | (download_progress.asPercentage() << 5);
        UpdateInfo info = getUpdateInfo();
        info.setField(1, location_flags);
        info.setField(2, title.getValue());
        info.setField(3, title.getSortValue());
        info.setField(51, author.getValue());
        info.setField(52, author.getSortValue());
        int value = 0;
        for (GlobalFlag flag : globalFlags) {
            value |= flag.getValue();
        }
        // In this constructor the shared flags go to field 9, while the per-user flags and read
        // progress go to field 4 below.
        info.setField(9, value);
        info.setField(53, publication_date);
        info.setField(6,
                thumbnail.getLargePath());
        info.setField(7,
                thumbnail.getSmallPath());
        info.setField(8,
                thumbnail.getExplorePath());
        int userStatus = 0;
        for (UserStatusFlag flag : userStatusFlags)
            userStatus |= flag.getValue();
        // This uses the same packing as the other constructor and setUserStatus, and all three
        // must agree.
        userStatus |= (read_progress.asPercentage() << 12);
        info.setField(4, userStatus);
        info.setField(5, last_accessed);
    }

    /** {@inheritDoc} */
    @Override
    public void reportDownloadProgressChange(CMSServer server,
            Uri library_uri, Progress value) throws CommunicationException {
        // Bits 5 to 11 (0xFE0, 4064) hold the percentage that the constructors write as
        // asPercentage() << 5. Seven bits cover 0 to 127, which is enough for 100. The mask and
        // offset must change together with that shift.
        final int DownloadTypeBitMask = (1 << 5) | (1 << 6) | (1 << 7)
                | (1 << 8) | (1 << 9) | (1 << 10) | (1 << 11);
        final int DownloadTypeBitOffset = 5;

        doReportDownloadProgressChange(server, library_uri, value,
                DownloadTypeBitMask, DownloadTypeBitOffset);
    }

    /**
     * Packs the status exactly as the user-status constructor does for field 4, so a reported
     * status matches one set at construction.
     */
    public boolean setUserStatus(String userId,
            EnumSet<UserStatusFlag> userStatusFlags, Progress read_progress,
            Date last_accessed) {
        int userStatus = 0;
        for (UserStatusFlag flag : userStatusFlags)
            userStatus |= flag.getValue();
        userStatus |= (read_progress.asPercentage() << 12);

        return doSetUserStatus(userId, userStatus, last_accessed);
    }
}
