package com.amazon.kindle.cms.api;

import android.net.Uri;

import com.amazon.kindle.cms.ipc.UpdateInfo;

import java.util.Date;
import java.util.EnumSet;

/**
 * A DocItem represents a document in a personal document library.
 * It corresponds to an item in the <code>kindle.content.docs</code>
 * list library.
 */
public final class DocItem extends AbstractItem implements DownloadProgressCapable {

    /**
     * Flag values (local, to identify those of interest to our field set).
     */
    public enum Flag {
        /**
         * Item is new and not-yet-opened.
         */
        New (0x01);

        /**
         * This bit is OR-ed into field 4, below the read percentage that starts at bit 12.
         */
        private final int m_value;
        int getValue() { return m_value; }

        private Flag(int value) { m_value = value; }
    }

    /**
     * Global flags only set from create
     */
    public enum GlobalFlag {
        /**
         * Item is only on the carousel.
         */
        CarouselOnly (0x02),

        /**
         * Item is a welcome letter.
         */
        WelcomeLetter (0x04);

       /**
        * These bits go to field 9, kept apart from the per-user flags in field 4.
        */
       private final int m_value;
        int getValue() { return m_value; }

        private GlobalFlag(int value) { m_value = value; }
    }

    /**
     * UserStatus flag values (local, to identify those of interest to our field set).
     */
    public enum UserStatusFlag {

        /**
         * Item is new and not-yet-opened.
         */
        New (0x01);

        /**
         * Same bit as Flag.New, used in the per-user status value.
         */
        private final int m_value;
        int getValue() { return m_value; }

        private UserStatusFlag(int value) { m_value = value; }
    }

    /**
     * Provide Uri for docs library.
     * @return Uri representing the docs library.
     */
    public static Uri getLibraryUri() {
        // Same library name the constructors pass to AbstractItem.
        return Uri.parse("kindle.content.docs");
    }

    /**
     * Construct an instance of this object.
     *
     * @param id                 the id of the item
     * @param state              the item's location
     * @param downloadProgress   the download progress
     * @param sortableTitle      the title object of the item
     * @param sortableAuthor     the author object the item
     * @param flags              flags about the item
     * @param readProgress       the item's read progress
     * @param lastAccessDate     the time when the item was last accessed
     * @param tn                 image thumbnail
     */
    public DocItem(
            String id,
            ItemLocation state,
            Progress downloadProgress,
            SortableName sortableTitle,
            SortableName sortableAuthor,
            EnumSet<Flag> flags,
            Progress readProgress,
            Date lastAccessDate,
            Thumbnail tn)
    {
        // "-" as user id means this form carries no user. state, both progresses, both names,
        // flags and tn are dereferenced below, so none of them may be null.
        super(id, "kindle.content.docs", "-");

        // Download percentage is packed above the location bits
        int locationMessage = state.getValue();
        // The location value must fit in bits 0 to 4 (below 32) to stay clear of the percentage. A
        // location value of 2 at 50% gives 2 | (50 << 5) = 1602.
        locationMessage |= (downloadProgress.asPercentage() << 5);

        UpdateInfo ui = getUpdateInfo();

        ui.setField(1, locationMessage);
        ui.setField(2, sortableTitle.getValue());
        ui.setField(3, sortableTitle.getSortValue());
        ui.setField(51, sortableAuthor.getValue());
        ui.setField(52, sortableAuthor.getSortValue());

        int documentFlags = 0;
        for (Flag flag : flags) {
            documentFlags |= flag.getValue();
        }

        // Flags and the read percentage share one field, the percentage from bit 12 up
        documentFlags |= (readProgress.asPercentage() << 12);
        // With New set and 75% read, the field is 1 | (75 << 12) = 307201.
        ui.setField(4, documentFlags);
        ui.setField(5, lastAccessDate);

        // And, finally, the thumbnails, constructed from the Thumbnail
        ui.setField(6, tn.getLargePath());
        ui.setField(7, tn.getSmallPath());
        ui.setField(8, tn.getExplorePath());
    }

    /*
     * (non-Javadoc)
     * @see com.amazon.kindle.cms.api.DownloadProgressCapable#
     *     reportDownloadProgressChange(com.amazon.kindle.cms.api.CMSServer, android.net.Uri,
     *                                  com.amazon.kindle.cms.api.Progress)
     */
    @Override
    public void reportDownloadProgressChange(CMSServer server, Uri source, Progress downloadProgress)
        throws CommunicationException 
    {
        // 4064 masks the download percentage bits (5..11); 5 is their shift
        doReportDownloadProgressChange(server, source, downloadProgress, 4064, 5);
    }

    /**
     * @param userId
     * @param userStatusFlags
     * @param userReadProgress
     * @param userLastAccessDate
     * @return true if updated new user status
     */
    public boolean setUserStatus(final String userId, final EnumSet<UserStatusFlag> userStatusFlags,
            Progress userReadProgress, Date userLastAccessDate) {

        /*
         * The flags and the read percentage share one value, the percentage from bit 12 up.
         */
        int statusFlags = 0;
        for (UserStatusFlag flag : userStatusFlags) {
            statusFlags |= flag.getValue();
        }

        statusFlags |= (userReadProgress.asPercentage() << 12);

        // Packs the value the same way as field 4 in the user-aware constructors.
        return doSetUserStatus(userId, statusFlags, userLastAccessDate);
    }

    /**
     * Construct a user-aware DocItem
     * @param id
     * @param state
     * @param downloadProgress
     * @param sortableTitle
     * @param sortableAuthor
     * @param tn
     * @param userId
     * @param userStatusFlags
     * @param userReadProgress
     * @param userLastAccessDate
     */
    public DocItem(
            String id,
            ItemLocation state,
            Progress downloadProgress,
            SortableName sortableTitle,
            SortableName sortableAuthor,
            Thumbnail tn,
            String userId,
            EnumSet<UserStatusFlag> userStatusFlags,
            Progress userReadProgress,
            Date userLastAccessDate)
    {
        // Delegates with no global flags, so field 9 is written as 0.
        this(id,
             state,
             downloadProgress,
             sortableTitle,
             sortableAuthor,
             EnumSet.noneOf(GlobalFlag.class),
             tn,
             userId,
             userStatusFlags,
             userReadProgress,
             userLastAccessDate);
    }

    /**
     * Construct a user-aware DocItem with global and user state
     * @param id
     * @param state
     * @param download_progress
     * @param sortableTitle
     * @param sortableAuthor
     * @param flags
     * @param tn
     * @param userId
     * @param userStatusFlags
     * @param userReadProgress
     * @param userLastAccessDate
     */
    public DocItem(
                    String id,
                    ItemLocation state,
                    Progress download_progress,
                    SortableName sortableTitle,
                    SortableName sortableAuthor,
                    EnumSet<GlobalFlag> flags,
                    Thumbnail tn,
                    String userId,
                    EnumSet<UserStatusFlag> userStatusFlags,
                    Progress userReadProgress,
                    Date userLastAccessDate) 
    {
        super(id, "kindle.content.docs", userId);

        // Download percentage is packed above the location bits
        int locationMessage = state.getValue();
        locationMessage |= (download_progress.asPercentage() << 5);

        UpdateInfo ui = getUpdateInfo();

        ui.setField(1, locationMessage);
        ui.setField(2, sortableTitle.getValue());
        ui.setField(3, sortableTitle.getSortValue());
        ui.setField(51, sortableAuthor.getValue());
        ui.setField(52, sortableAuthor.getSortValue());

        // Calculate global state
        int globalStatusFlags = 0;
        for (GlobalFlag flag : flags) {
            globalStatusFlags |= flag.getValue();
        }

        // Global flags get field 9. Here field 4 holds the user's status, not the item flags that
        // the first constructor puts there.
        ui.setField(9, globalStatusFlags);

        ui.setField(6, tn.getLargePath());
        ui.setField(7, tn.getSmallPath());
        ui.setField(8, tn.getExplorePath());

        // Calculate user state
        int statusFlags = 0;
        for (UserStatusFlag flag : userStatusFlags) {
            statusFlags |= flag.getValue();
        }

        // Same layout as setUserStatus: 50% read with no flags gives 50 << 12 = 204800.
        statusFlags |= (userReadProgress.asPercentage() << 12);

        ui.setField(4, statusFlags);
        ui.setField(5, userLastAccessDate);
    }

    /**
     * Construct a user-aware DocItem that also carries its size, the model of its thumbnail and
     * its sync identifier (fields 10 to 15)
     * @param id
     * @param state
     * @param download_progress
     * @param sortableTitle
     * @param sortableAuthor
     * @param flags
     * @param tn
     * @param size
     * @param userId
     * @param userStatusFlags
     * @param userReadProgress
     * @param userLastAccessDate
     * @param syncIdentifier
     */
    public DocItem(
                    String id,
                    ItemLocation state,
                    Progress download_progress,
                    SortableName sortableTitle,
                    SortableName sortableAuthor,
                    EnumSet<GlobalFlag> flags,
                    Thumbnail tn,
                    long size,
                    String userId,
                    EnumSet<UserStatusFlag> userStatusFlags,
                    Progress userReadProgress,
                    Date userLastAccessDate,
                    SyncIdentifier syncIdentifier)
    {
        this(id,
             state,
             download_progress,
             sortableTitle,
             sortableAuthor,
             flags,
             tn,
             userId,
             userStatusFlags,
             userReadProgress,
             userLastAccessDate);

        UpdateInfo ui = getUpdateInfo();
        ui.setField(10, size);
        ui.setField(11, tn.getModel() == null ? null : tn.getModel().toString());
        ui.setField(12, syncIdentifier.getKey());
        ui.setField(13, syncIdentifier.getAsin());
        ui.setField(14, syncIdentifier.getType());
        ui.setField(15, syncIdentifier.isDeviceOnly() ? 1 : 0);
    }

    /**
     * A document read back through a Query, with the service's consumer id and its title.
     */
    DocItem(String id, String userId, Long consumerId, String title, String sortTitle) {
        super(id, "kindle.content.docs", userId, consumerId, new UpdateInfo());
        getUpdateInfo().setField(2, title);
        getUpdateInfo().setField(3, sortTitle);
    }

}
