/*
 * Serializes query results as a sequence of rows over a DataOutput/DataInput stream. A writer
 * calls writeTo once per row, header first, then writeEnd. A reader calls readFrom in a loop until
 * it returns null. Values are held in a list in insertion order. indexOf on the header row maps a
 * column name to the position used with get, getString, getInt and getLong on the data rows. Both
 * sides use the same type bytes, so writeTo and readFrom must change together.
 */
package com.amazon.kindle.cms.ipc;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of a query result sent through a pipe. The first row of a result is a header holding the
 * column names; the rows after it hold the values in the same order. A result ends with an end
 * marker in the stream itself, because the reading side cannot rely on end of file.
 * <p>
 * Wire format: an int value count, then per value a type byte and the value (int, long, or a
 * length-prefixed UTF-8 string; null has no value). A count of -1 is the end marker.
 */
public final class QueryRow
{
    public QueryRow()
    {
        m_values = new ArrayList<Object>();
    }

    /**
     * Appends a value: null, Integer, Long or String. Booleans are stored as Integer 1 or 0.
     *
     * @return this row, for chaining
     */
    public QueryRow add(final Object value)
    {
        if (value instanceof Boolean)
        {
            // Booleans are narrowed to Integer so that writeTo only ever meets null, Integer, Long
            // or String; a reader gets back 1 or 0, not a Boolean.
            m_values.add(((Boolean) value) ? 1 : 0);
        }
        else if (value == null || value instanceof Integer || value instanceof Long || value instanceof String)
        {
            m_values.add(value);
        }
        else
        {
            // Rejected here rather than at write time, so an unsupported value never reaches the
            // cast to String in writeTo.
            throw new IllegalArgumentException("unsupported value type: " + value.getClass());
        }
        return this;
    }

    public int size()
    {
        return m_values.size();
    }

    public Object get(final int index)
    {
        return m_values.get(index);
    }

    public String getString(final int index)
    {
        final Object value = m_values.get(index);
        // Works for any stored type: an Integer 5 gives "5".
        return value == null ? null : value.toString();
    }

    public Integer getInt(final int index)
    {
        final Object value = m_values.get(index);
        // Integer and Long both pass through Number, so a Long value read here is narrowed by
        // intValue, and a String value throws ClassCastException.
        return value == null ? null : ((Number) value).intValue();
    }

    public Long getLong(final int index)
    {
        final Object value = m_values.get(index);
        return value == null ? null : ((Number) value).longValue();
    }

    /**
     * For a header row: the index of the named column, or -1.
     */
    public int indexOf(final String column)
    {
        // Matches with String.equals against every value, so the name must match exactly, case
        // included; with duplicate names the first position wins.
        return m_values.indexOf(column);
    }

    public void writeTo(final DataOutput out) throws IOException
    {
        out.writeInt(m_values.size());
        for (final Object value : m_values)
        {
            if (value == null)
            {
                out.writeByte(TYPE_NULL);
            }
            else if (value instanceof Integer)
            {
                out.writeByte(TYPE_INT);
                out.writeInt((Integer) value);
            }
            else if (value instanceof Long)
            {
                out.writeByte(TYPE_LONG);
                out.writeLong((Long) value);
            }
            else
            {
                // The length written is the UTF-8 byte count, not the char count: "é" writes a
                // length of 2.
                final byte[] bytes = ((String) value).getBytes(UTF8);
                out.writeByte(TYPE_STRING);
                out.writeInt(bytes.length);
                out.write(bytes);
            }
        }
    }

    public static void writeEnd(final DataOutput out) throws IOException
    {
        out.writeInt(END_MARKER);
    }

    /**
     * Reads one row.
     *
     * @return the row, or null when the end marker is read
     */
    public static QueryRow readFrom(final DataInput in) throws IOException
    {
        final int count = in.readInt();
        // The end marker shares the count slot: -1 ends the result, and any other negative count
        // means the stream is corrupt.
        if (count == END_MARKER)
        {
            return null;
        }
        if (count < 0)
        {
            throw new IOException("bad row size " + count);
        }
        final QueryRow row = new QueryRow();
        for (int i = 0; i < count; i++)
        {
            final byte type = in.readByte();
            switch (type)
            {
            case TYPE_NULL:
                row.m_values.add(null);
                break;
            case TYPE_INT:
                row.m_values.add(in.readInt());
                break;
            case TYPE_LONG:
                row.m_values.add(in.readLong());
                break;
            case TYPE_STRING:
                final int length = in.readInt();
                if (length < 0)
                {
                    throw new IOException("bad string length " + length);
                }
                final byte[] bytes = new byte[length];
                // readFully blocks until all bytes arrive and throws EOFException if the stream
                // ends first, so a truncated row fails instead of yielding a short string.
                in.readFully(bytes);
                row.m_values.add(new String(bytes, UTF8));
                break;
            default:
                throw new IOException("bad value type " + type);
            }
        }
        return row;
    }

    private static final int END_MARKER = -1;
    private static final byte TYPE_NULL = 0;
    private static final byte TYPE_INT = 1;
    private static final byte TYPE_LONG = 2;
    private static final byte TYPE_STRING = 3;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final List<Object> m_values;
}
