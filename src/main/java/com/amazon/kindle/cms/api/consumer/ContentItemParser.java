package com.amazon.kindle.cms.api.consumer;

import com.amazon.kindle.cms.api.AdItem;
import com.amazon.kindle.cms.api.AppItem;
import com.amazon.kindle.cms.api.AudioBookItem;
import com.amazon.kindle.cms.api.BookItem;
import com.amazon.kindle.cms.api.ConsumerHelper;
import com.amazon.kindle.cms.api.DocItem;
import com.amazon.kindle.cms.api.ItemLocation;
import com.amazon.kindle.cms.api.PeriodicalItem;
import com.amazon.kindle.cms.api.Progress;
import com.amazon.kindle.cms.api.VideoItem;

import java.util.EnumSet;

/**
 * Helper used to parse various content item fields.
 */
public final class ContentItemParser {

    /**
     *
     * Helper method used to parse a value of "location". Only the low five bits
     * of the field are considered.
     * <br><br>
     *
     * @param value the integer representation of the location.
     * @return ItemLocation
     * @throws ContentException with "Location field value <value> is not recognized" message if the
     *         value doesn't match any of {@code ItemLocation}.
     */
    public ItemLocation locationFromField(int value) throws ContentException {
        // Keeps bits 0-4 (range 0..31) and ignores higher bits. Example: 0x25 (37) becomes 5. The
        // error message below reports this masked value, not the field as passed.
        value = value & 0x1f;

        // The first location whose value matches wins, so of two locations sharing a value, the
        // later one could never be returned.
        for (ItemLocation location : ItemLocation.values()) {
            if (ConsumerHelper.valueOf(location) == value) {
                return location;
            }
        }

        throw new ContentException("Location field value " + value + " is not recognized");
    }

    /**
     * Download progress of a book, doc, periodical, app or audio book.
     * <br><br>
     * 
     * @param type the type of the book, doc, periodical, app or audio book
     * @param value corresponds to the progress
     * @return Progress, or null for other types
     */
    public Progress downloadProgressFromField(String type, int value) throws ContentException {
        int progressPercentageMask;
        int progressShiftAmount;

        // type must not be null, since equals is called on it. Types other than the five listed,
        // such as videos or music, return null rather than throwing.
        if (type.equals("kindle.content.books")) {
            // 4064 is 0xFE0, bits 5-11, so the percentage is 7 bits wide (0..127). Example: 50 <<
            // 5 = 1600, and (1600 & 4064) >>> 5 = 50.
            progressPercentageMask = 4064;
            progressShiftAmount = 5;
        } else if (type.equals("kindle.content.docs")) {
            progressPercentageMask = 4064;
            progressShiftAmount = 5;
        } else if (type.equals("kindle.content.periodicals")) {
            progressPercentageMask = 4064;
            progressShiftAmount = 5;
        } else if (type.equals("kindle.content.apps")) {
            progressPercentageMask = 4064;
            progressShiftAmount = 5;
        } else if (type.equals("kindle.content.audiobooks")) {
            progressPercentageMask = 4064;
            progressShiftAmount = 5;
        } else {
            return null;
        }

        return progressFromField(value, progressPercentageMask, progressShiftAmount);
    }

    /**
     * Reading Progress of a book, doc, periodical or audio book.
     * <br><br>
     * 
     * @param type the type of the book, doc, periodical or audio book
     * @param value corresponds to the progress
     * @return Progress, or null for other types
     */
    public Progress readingProgressFromField(String type, int value) throws ContentException {

        int progressPercentageMask;
        int progressShiftAmount;

        if (type.equals("kindle.content.books")) {
            // 520192 is 0x7F000, bits 12-18, also 7 bits wide. Example: 75 << 12 = 307200, and
            // (307200 & 520192) >>> 12 = 75.
            progressPercentageMask = 520192;
            progressShiftAmount = 12;
        } else if (type.equals("kindle.content.docs")) {
            progressPercentageMask = 520192;
            progressShiftAmount = 12;
        } else if (type.equals("kindle.content.periodicals")) {
            progressPercentageMask = 520192;
            progressShiftAmount = 12;
        }  else if (type.equals("kindle.content.audiobooks")) {
            progressPercentageMask = 520192;
            progressShiftAmount = 12;
        } else {
            // Apps are not listed here, unlike in downloadProgressFromField, so their reading
            // progress is null.
            return null;
        }

        return progressFromField(value, progressPercentageMask, progressShiftAmount);
    }

    /**
     * Get app-specific global flags.
     * <br><br>
     * 
     * @param value corresponds to the various application flags
     * @return The AppItem.Flags parsed from the specified field.
     */
    public EnumSet<AppItem.Flag> appGlobalFlagsFromField(int value) throws ContentException {
        // A flag is added only when every bit of its mask is set, so a multi-bit mask needs all
        // its bits. Bits that belong to no flag are ignored. A field of 0 gives an empty set, but
        // a flag whose value is 0 would be added for every field. The result is a new set the
        // caller may modify.
        EnumSet<AppItem.Flag> flags = EnumSet.noneOf(AppItem.Flag.class);

        for (AppItem.Flag flag : AppItem.Flag.values()) {
            int mask = ConsumerHelper.valueOf(flag);
            if ((value & mask) == mask) {
                flags.add(flag);
            }
        }

        return flags;
    }

    /**
     * Get the app type.
     * <br><br>
     * 
     * @param value corresponds to the app type
     * @return AppItem.Kind
     */
    public AppItem.Kind appKindFromField(int value) throws ContentException {
        // the app kind is stored in bits 12-15
        int kindId = (value & 0xf000) >>> 12;

        // The mask and unsigned shift keep kindId within 0..15. Example: 0x3000 gives 3, and bits
        // outside 12-15 do not affect it. The error message prints the whole field, not kindId.
        for (AppItem.Kind kind : AppItem.Kind.values()) {
            if (kindId == ConsumerHelper.valueOf(kind)) {
                return kind;
            }
        }

        throw new ContentException(
            String.format("field %d does not encode a known app type", value));
    }

    /**
     * Get the global flags for a book.
     * <br><br>
     * 
     * @param value corresponds to an int representation of the flag.
     * @return The BookItem.GlobalFlags parsed from the specified field.
     */
    public EnumSet<BookItem.GlobalFlag> bookGlobalFlagsFromField(int value)
        throws ContentException {
        // Same all-bits test as appGlobalFlagsFromField; the same rules hold for each flag parser
        // below.
        EnumSet<BookItem.GlobalFlag> flags = EnumSet.noneOf(BookItem.GlobalFlag.class);

        for (BookItem.GlobalFlag flag : BookItem.GlobalFlag.values()) {
            int mask = ConsumerHelper.valueOf(flag);
            if ((value & mask) == mask) {
                flags.add(flag);
            }
        }

        return flags;
    }

    /**
     * Get the user status flags for a book.
     * <br><br>
     * 
     * @param value corresponds to an int representation of the flag.
     * @return The BookItem.UserStatusFlags parsed from the specified field
     */
    public EnumSet<BookItem.UserStatusFlag> bookUserStatusFlagsFromField(int value)
        throws ContentException {
        EnumSet<BookItem.UserStatusFlag> flags =
            EnumSet.noneOf(BookItem.UserStatusFlag.class);

        for (BookItem.UserStatusFlag flag : BookItem.UserStatusFlag.values()) {
            int mask = ConsumerHelper.valueOf(flag);
            if ((value & mask) == mask) {
                flags.add(flag);
            }
        }

        return flags;
    }

    /**
     * Get the global flags for an audio book.
     * <br><br>
     * 
     * @param value corresponds to an int representation of the flag.
     * @return The AudioBookItem.GlobalFlags parsed from the specified field.
     */
    public EnumSet<AudioBookItem.GlobalFlag> audioBookGlobalFlagsFromField(int value)
        throws ContentException {
        EnumSet<AudioBookItem.GlobalFlag> flags = EnumSet.noneOf(AudioBookItem.GlobalFlag.class);

        for (AudioBookItem.GlobalFlag flag : AudioBookItem.GlobalFlag.values()) {
            int mask = ConsumerHelper.valueOf(flag);
            if ((value & mask) == mask) {
                flags.add(flag);
            }
        }

        return flags;
    }

    /**
     * Get the user status flags for an audio book.
     * <br><br>
     * 
     * @param value corresponds to an int representation of the flag.
     * @return The AudioBookItem.UserStatusFlags parsed from the specified field
     */
    public EnumSet<AudioBookItem.UserStatusFlag> audioBookUserStatusFlagsFromField(int value)
        throws ContentException {
        EnumSet<AudioBookItem.UserStatusFlag> flags =
            EnumSet.noneOf(AudioBookItem.UserStatusFlag.class);

        for (AudioBookItem.UserStatusFlag flag : AudioBookItem.UserStatusFlag.values()) {
            int mask = ConsumerHelper.valueOf(flag);
            if ((value & mask) == mask) {
                flags.add(flag);
            }
        }

        return flags;
    }    

    /**
     * Get the global flags for documents.
     * <br><br>
     * 
     * @param value the document global flags range
     * @return The DocItem.GlobalFlags parsed from the specified field
     */
    public EnumSet<DocItem.GlobalFlag> docGlobalFlagsFromField(int value)
        throws ContentException {
        EnumSet<DocItem.GlobalFlag> flags = EnumSet.noneOf(DocItem.GlobalFlag.class);

        for (DocItem.GlobalFlag flag : DocItem.GlobalFlag.values()) {
            int mask = ConsumerHelper.valueOf(flag);
            if ((value & mask) == mask) {
                flags.add(flag);
            }
        }

        return flags;
    }

    /**
     * Get the user status flags for documents.
     * <br><br>
     * 
     * @param value the document user status flags range
     * @return The DocItem.UserStatusFlags parsed from the specified field
     */
    public EnumSet<DocItem.UserStatusFlag> docUserStatusFlagsFromField(int value)
        throws ContentException {
        EnumSet<DocItem.UserStatusFlag> flags =
            EnumSet.noneOf(DocItem.UserStatusFlag.class);

        for (DocItem.UserStatusFlag flag : DocItem.UserStatusFlag.values()) {
            int mask = ConsumerHelper.valueOf(flag);
            if ((value & mask) == mask) {
                flags.add(flag);
            }
        }

        return flags;
    }

    /**
     * Get the global flags for a periodical.
     * <br><br>
     * 
     * @param value corresponds to an int representation of the flag.
     * @return The PeriodicalItem.GlobalFlags parsed from the specified field
     */
    public EnumSet<PeriodicalItem.GlobalFlag> periodicalGlobalFlagsFromField(int value)
        throws ContentException {
        EnumSet<PeriodicalItem.GlobalFlag> flags = EnumSet.noneOf(PeriodicalItem.GlobalFlag.class);

        for (PeriodicalItem.GlobalFlag flag : PeriodicalItem.GlobalFlag.values()) {
            int mask = ConsumerHelper.valueOf(flag);
            if ((value & mask) == mask) {
                flags.add(flag);
            }
        }

        return flags;
    }

    /**
     * Get the user status flags for a periodical.
     * <br><br>
     * 
     * @param value corresponds to an int representation of the flag.
     * @return The PeriodicalItem.UserStatusFlags parsed from the specified field
     */
    public EnumSet<PeriodicalItem.UserStatusFlag> periodicalUserStatusFlagsFromField(int value)
        throws ContentException {
        EnumSet<PeriodicalItem.UserStatusFlag> flags =
            EnumSet.noneOf(PeriodicalItem.UserStatusFlag.class);

        for (PeriodicalItem.UserStatusFlag flag : PeriodicalItem.UserStatusFlag.values()) {
            int mask = ConsumerHelper.valueOf(flag);
            if ((value & mask) == mask) {
                flags.add(flag);
            }
        }

        return flags;
    }

    /**
     * Get the music kind.
     * <br><br>
     * 
     * @param value the music info value
     * @return MusicKind
     */
    public MusicKind musicKindFromField(int value) throws ContentException {
        // Matched exactly, with no masking, so any extra bits in the field make it unrecognized.
        for (MusicKind kind : MusicKind.values()) {
            if (value == kind.getValue()) {
                return kind;
            }
        }

        throw new ContentException(
            String.format("field %d does not encode a known music type", value));
    }

    /**
     * Get the kind of a video item.
     * <br><br>
     * 
     * @param value video info value
     * @return VideoItem.Kind
     */
    public VideoItem.Kind videoKindFromField(int value) throws ContentException {
        // Exact match against the ConsumerHelper value, as in musicKindFromField.
        for (VideoItem.Kind kind : VideoItem.Kind.values()) {
            if (value == ConsumerHelper.valueOf(kind)) {
                return kind;
            }
        }

        throw new ContentException(
            String.format("field %d does not encode a known video type", value));
    }

    /**
     * Get the kind of a photo item.
     * <br><br>
     * 
     * @param value photo info value
     * @return PhotoKind
     */
    public PhotoKind photoKindFromField(int value) throws ContentException {
        for (PhotoKind kind : PhotoKind.values()) {
            if (value == kind.getValue()) {
                return kind;
            }
        }

        throw new ContentException(
            String.format("field %d does not encode a known photo type", value));
    }

    /**
     * Get the type of a banner.
     * <br><br>
     * 
     * @param value banner type value
     * @return BannerType
     */
    public AdItem.BannerType bannerTypeFromField(int value) throws ContentException {
        // Exact match; any other number, including one with extra bits, throws.
        for (AdItem.BannerType type : AdItem.BannerType.values()) {
            if (value == ConsumerHelper.valueOf(type)) {
                return type;
            }
        }

        throw new ContentException(
                String.format("field %d does not encode a known banner type", value));
    }

    /**
     * Get the progress of an item.
     * <br><br>
     * 
     * @param value the field holding the progress
     * @param percentageMask the bits holding the percentage
     * @param shiftAmount the offset of the percentage bits
     * @return Progress
     * @throws ContentException if the percentage is outside 0..100
     */
    private Progress progressFromField(int value, int percentageMask, int shiftAmount)
        throws ContentException {
        // For the 7-bit fields used here, the result lies in 0..127, so values 101..127 are
        // rejected below.
        int progressPercentage = ((value & percentageMask) >>> shiftAmount);

        if (progressPercentage < 0 || progressPercentage > 100) {
            throw new ContentException("Invalid progress percentage " + progressPercentage + " sent from CMS");
        }

        return Progress.fromPercentage(progressPercentage);
    }

    /**
     * Contains the distinct type of music.
     */
    public enum MusicKind {
        /**
         * The values do not follow declaration order (Artist is 2, Playlist is 1), so the field
         * value is m_value and never ordinal(). Reordering the constants changes nothing, but
         * changing a number changes how fields are read.
         */
        Album(0),
        Artist(2),
        Playlist(1),
        Track(3);

        MusicKind(int value) {
                m_value = value;
        }

        /**
         * Get the int value representation of a music item.
         * <br><br>
         * 
         * @return The music value
         */
        int getValue() {
            return m_value;
        }

        private final int m_value;
    }

    /**
     * Contains the different type of photos.
     */
    public enum PhotoKind {
        /**
         * Exact values matched by photoKindFromField; any other number throws.
         */
        Album(0),
        Single(1);

        /**
         * Default constructor.
         * <br><br>
         * 
         * @param value corresponding to an int representation of the photo kind
         */
        PhotoKind(int value) {
            m_value = value;
        }

        /**
         * Get the int value representation of a photo item.
         * <br><br>
         * 
         * @return The photo value
         */
        int getValue() {
            return m_value;
        }

        private final int m_value;
    }

    /**
     * Package-private, so instances come only from this package, as CMSContentProvider hands out
     * through getContentParser.
     */
    ContentItemParser() {
    }
}
