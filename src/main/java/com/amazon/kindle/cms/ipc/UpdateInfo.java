/*
 * Stores a library item's fields in a TreeMap keyed by field number, holding Integer, Long,
 * String, Date or null values. The setters and getField write and read the map. writeToPipe and
 * readFromPipe carry it in a count-prefixed binary form, and digest feeds it to a Digest; the
 * Parcel form is the pipe bytes wrapped by UpdatePayload. All of these walk the map in ascending
 * key order and tag each value with the byte from typeOf. The same fields therefore always give
 * the same bytes and the same digest, whatever order they were set in.
 */
package com.amazon.kindle.cms.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * The numbered fields of one library item. Which number holds what is defined by each item type
 * (for documents: 1 location, 2 and 3 title, 4 user status, 5 last access, 6 to 8 thumbnails,
 * 9 global flags, 51 and 52 author, 53 publication date). Fields are kept, sent and hashed in
 * ascending number order.
 */
public final class UpdateInfo extends UpdatePayload implements Digestible
{
    public static final Parcelable.Creator<UpdateInfo> CREATOR
    = new Parcelable.Creator<UpdateInfo>()
    {
        public UpdateInfo createFromParcel(final Parcel in)
        {
            return new UpdateInfo(in);
        }

        public UpdateInfo[] newArray(final int size)
        {
            return new UpdateInfo[size];
        }
    };

    /**
     * Identifies this payload kind; getPayloadCode returns it.
     */
    public static final int PAYLOAD_CODE = 0x01;

    public UpdateInfo()
    {
        // Only this constructor creates the map; the Parcel constructor leaves that to
        // readFromPipe.
        m_fields = new TreeMap<Integer, Object>();
    }

    UpdateInfo(final Parcel in)
    {
        super(in);
    }

    public void setField(final int field, final int value)
    {
        // Setting a number again replaces the earlier value, whatever its type.
        m_fields.put(field, value);
    }

    public void setField(final int field, final long value)
    {
        m_fields.put(field, value);
    }

    /**
     * A null value is kept as a field with no value.
     */
    public void setField(final int field, final String value)
    {
        m_fields.put(field, value);
    }

    public void setField(final int field, final Date value)
    {
        // Stores a copy, so later changes to the caller's Date do not alter the field.
        m_fields.put(field, value == null ? null : new Date(value.getTime()));
    }

    /**
     * @return an Integer, Long, String or Date, or null for a missing field or one set to null
     */
    public Object getField(final int field)
    {
        final Object value = m_fields.get(field);
        // Copies a stored Date for the same reason; the other value types are immutable and
        // returned as is. A missing field and one set to null both give null here; only digest and
        // writeToPipe tell them apart.
        return (value instanceof Date) ? new Date(((Date) value).getTime()) : value;
    }

    @Override
    public void digest(final Digest digest)
    {
        for (final Map.Entry<Integer, Object> entry : m_fields.entrySet())
        {
            final Object value = entry.getValue();
            // Key and type tag go in before the value, so a field set to null still counts, and a
            // Date and a Long with the same millisecond value digest differently.
            digest.add(entry.getKey());
            digest.add(typeOf(value));
            if (value instanceof Integer)
            {
                digest.add((Integer) value);
            }
            else if (value instanceof Long)
            {
                digest.add((Long) value);
            }
            else if (value instanceof String)
            {
                digest.add((String) value);
            }
            else if (value instanceof Date)
            {
                digest.add(((Date) value).getTime());
            }
        }
    }

    @Override
    public void readFromPipe(final DataInput in) throws IOException
    {
        // Starts from a new map, so a call replaces all fields instead of merging into them; when
        // called from the Parcel constructor, this also creates the map.
        m_fields = new TreeMap<Integer, Object>();

        // Wire format: an int count, then per field its int number, a type byte and the value.
        final int count = in.readInt();
        // A negative count runs no iterations and leaves the map empty.
        for (int i = 0; i < count; i++)
        {
            final int field = in.readInt();
            final byte type = in.readByte();
            switch (type)
            {
            case TYPE_NULL:
                // Puts a null value, so the field number is kept and written back out as
                // TYPE_NULL.
                m_fields.put(field, null);
                break;
            case TYPE_INT:
                m_fields.put(field, in.readInt());
                break;
            case TYPE_LONG:
                m_fields.put(field, in.readLong());
                break;
            case TYPE_STRING:
                final int length = in.readInt();
                if (length < 0)
                {
                    throw new IOException("bad string length " + length);
                }
                final byte[] bytes = new byte[length];
                in.readFully(bytes);
                m_fields.put(field, new String(bytes, UTF8));
                break;
            case TYPE_DATE:
                // A Date crosses the pipe as its millisecond time since the epoch.
                m_fields.put(field, new Date(in.readLong()));
                break;
            default:
                throw new IOException("bad field type " + type);
            }
        }
    }

    @Override
    public void writeToPipe(final DataOutput out) throws IOException
    {
        // Same order as digest: the count, then for each key in ascending order its number, the
        // typeOf byte and the value; a null value writes nothing after its type byte.
        out.writeInt(m_fields.size());
        for (final Map.Entry<Integer, Object> entry : m_fields.entrySet())
        {
            final Object value = entry.getValue();
            out.writeInt(entry.getKey());
            out.writeByte(typeOf(value));
            if (value instanceof Integer)
            {
                out.writeInt((Integer) value);
            }
            else if (value instanceof Long)
            {
                out.writeLong((Long) value);
            }
            else if (value instanceof String)
            {
                final byte[] bytes = ((String) value).getBytes(UTF8);
                out.writeInt(bytes.length);
                out.write(bytes);
            }
            else if (value instanceof Date)
            {
                out.writeLong(((Date) value).getTime());
            }
        }
    }

    @Override
    public void accept(final UpdatePayload.Visitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    byte getPayloadCode()
    {
        return PAYLOAD_CODE;
    }

    private static byte typeOf(final Object value)
    {
        if (value == null)
        {
            return TYPE_NULL;
        }
        if (value instanceof Integer)
        {
            return TYPE_INT;
        }
        if (value instanceof Long)
        {
            return TYPE_LONG;
        }
        if (value instanceof String)
        {
            return TYPE_STRING;
        }
        // Anything that is not null, Integer, Long or String is taken as a Date; the setters store
        // only these five kinds.
        return TYPE_DATE;
    }

    private static final byte TYPE_NULL = 0;
    private static final byte TYPE_INT = 1;
    private static final byte TYPE_LONG = 2;
    private static final byte TYPE_STRING = 3;
    private static final byte TYPE_DATE = 4;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * No initializer: UpdatePayload(Parcel) fills it through readFromPipe before this class's
     * constructor body runs.
     */
    private TreeMap<Integer, Object> m_fields;
}
