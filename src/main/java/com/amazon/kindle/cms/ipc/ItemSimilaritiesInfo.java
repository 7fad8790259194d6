/*
 * Update payload that lists, for an item, the similar assets, each keyed by asset id and holding a
 * title and an image URI. Entries are kept in an insertion-ordered map, so the pipe format and
 * getEntryMap keep the order in which they were added. On a pipe, the payload is an entry count
 * followed by asset id, title and URI for each entry, and readFromPipe reads them back in that
 * order. accept sends the visitor to its overload for this type, and getPayloadCode returns 0x02
 * to tag the payload kind.
 */
package com.amazon.kindle.cms.ipc;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ItemSimilaritiesInfo extends UpdatePayload
{
    public static final Parcelable.Creator<ItemSimilaritiesInfo> CREATOR
    = new Parcelable.Creator<ItemSimilaritiesInfo>()
    {
        public ItemSimilaritiesInfo createFromParcel(final android.os.Parcel in)
        {
            return new ItemSimilaritiesInfo(in);
        }

        public ItemSimilaritiesInfo[] newArray(final int size)
        {
            return new ItemSimilaritiesInfo[size];
        }
    };

    /**
     * Returned by getPayloadCode.
     */
    public static final int PAYLOAD_CODE = 0x02;

    public static final class Entry
    {
        Entry(final String title, final String imageUri)
        {
            m_title = title;
            m_imageUri = imageUri;
        }

        Entry(final DataInput in) throws IOException
        {
            // readUTF and writeUTF use a two-byte length, so the title and URI must each encode to
            // at most 65535 bytes and must not be null.
            m_title = in.readUTF();
            m_imageUri = in.readUTF();
        }

        public String getTitle()
        {
            return m_title;
        }

        public String getImageUri()
        {
            return m_imageUri;
        }

        void writeToPipe(final DataOutput out) throws IOException
        {
            out.writeUTF(m_title);
            out.writeUTF(m_imageUri);
        }

        private final String m_title;
        private final String m_imageUri;
    }

    public ItemSimilaritiesInfo()
    {
        m_entries = new LinkedHashMap<String, Entry>();
    }

    ItemSimilaritiesInfo(final Parcel in)
    {
        super(in);
    }

    ItemSimilaritiesInfo(final DataInput in) throws IOException
    {
        readFromPipe(in);
    }

    public void addSimilarity(final String assetId, final String title, final Uri imageUri)
    {
        // Re-adding an existing assetId replaces its entry but keeps its original position,
        // because LinkedHashMap keeps insertion order on re-put; a null imageUri throws
        // NullPointerException.
        m_entries.put(assetId, new Entry(title, imageUri.toString()));
    }

    @Override
    public void readFromPipe(final DataInput in) throws IOException
    {
        // A fresh map means reading replaces any entries held before.
        m_entries = new LinkedHashMap<String, Entry>();

        final int entryCount = in.readInt();
        for (int i = 0; i < entryCount; i++)
        {
            final String assetId = in.readUTF();
            final Entry entry = new Entry(in);

            m_entries.put(assetId, entry);
        }
    }

    @Override
    public void writeToPipe(final DataOutput out) throws IOException
    {
        // Example: two entries are written as the int 2, then id1, title1, uri1, id2, title2,
        // uri2.
        out.writeInt(m_entries.size());
        for (final Map.Entry<String, Entry> mapEntry : m_entries.entrySet())
        {
            out.writeUTF(mapEntry.getKey());
            mapEntry.getValue().writeToPipe(out);
        }
    }

    public Map<String, Entry> getEntryMap()
    {
        // A read-only view, not a copy, so entries added later with addSimilarity show up in it.
        return Collections.unmodifiableMap(m_entries);
    }

    @Override
    public void accept(final UpdatePayload.Visitor visitor)
    {
        // Double dispatch: the overload for ItemSimilaritiesInfo is chosen at compile time from
        // the type of this.
        visitor.visit(this);
    }

    @Override
    byte getPayloadCode()
    {
        return PAYLOAD_CODE;
    }

    private LinkedHashMap<String, Entry> m_entries;
}
