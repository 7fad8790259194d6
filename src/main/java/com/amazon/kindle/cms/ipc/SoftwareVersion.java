package com.amazon.kindle.cms.ipc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * A dotted version of three or four numeric parts, such as 1.0.1 or 1.0.1.4. A missing fourth part
 * compares as 0.
 */
public final class SoftwareVersion implements Comparable<SoftwareVersion>, Parcelable
{
    public static final Parcelable.Creator<SoftwareVersion> CREATOR
    = new Parcelable.Creator<SoftwareVersion>()
    {
        public SoftwareVersion createFromParcel(final Parcel in)
        {
            // The array passes through the private constructor, so a parcel holding fewer than
            // three or more than four ints fails with IllegalArgumentException.
            return new SoftwareVersion(in.createIntArray());
        }

        public SoftwareVersion[] newArray(final int size)
        {
            return new SoftwareVersion[size];
        }
    };

    public SoftwareVersion(final int major, final int minor, final int revision)
    {
        this(new int[] { major, minor, revision });
    }

    public SoftwareVersion(final int major, final int minor, final int revision, final int build)
    {
        this(new int[] { major, minor, revision, build });
    }

    /**
     * Parses "a.b.c" or "a.b.c.d" with non-negative decimal parts.
     *
     * @throws IllegalArgumentException for null or any other form
     */
    public SoftwareVersion(final String version)
    {
        this(parse(version));
    }

    private SoftwareVersion(final int[] parts)
    {
        // Every public constructor ends here, so this check is the only place the part count is
        // enforced.
        if (parts == null || parts.length < 3 || parts.length > 4)
        {
            throw new IllegalArgumentException("a version has three or four parts");
        }
        m_parts = parts;
    }

    @Override
    public int compareTo(final SoftwareVersion other)
    {
        for (int i = 0; i < 4; i++)
        {
            // Compares part by part from the left; for 1.2.0 against 1.10.0 the second part
            // decides, 2 < 10, so the result is negative, unlike a string comparison.
            final int diff = Integer.compare(part(i), other.part(i));
            if (diff != 0)
            {
                return diff;
            }
        }
        return 0;
    }

    @Override
    public boolean equals(final Object other)
    {
        return other instanceof SoftwareVersion && compareTo((SoftwareVersion) other) == 0;
    }

    @Override
    public int hashCode()
    {
        // Hashes the padded four parts, not m_parts, to stay consistent with equals.
        return Arrays.hashCode(new int[] { part(0), part(1), part(2), part(3) });
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m_parts.length; i++)
        {
            if (i > 0)
            {
                sb.append('.');
            }
            sb.append(m_parts[i]);
        }
        return sb.toString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags)
    {
        out.writeIntArray(m_parts);
    }

    private int part(final int index)
    {
        return index < m_parts.length ? m_parts[index] : 0;
    }

    private static int[] parse(final String version)
    {
        if (version == null)
        {
            throw new IllegalArgumentException("no version");
        }
        // The -1 limit keeps trailing empty pieces, so "1.0.1." splits into four pieces with an
        // empty last one and is rejected instead of being read as 1.0.1.
        final String[] pieces = version.trim().split("\\.", -1);
        final int[] parts = new int[pieces.length];
        for (int i = 0; i < pieces.length; i++)
        {
            // The pattern allows only ASCII digits, which rules out a sign such as "+1" that
            // parseInt would accept.
            if (pieces[i].isEmpty() || !pieces[i].matches("[0-9]+"))
            {
                throw new IllegalArgumentException("bad version: " + version);
            }
            try
            {
                // Digits alone can still overflow int, as with "99999999999", which parseInt
                // rejects.
                parts[i] = Integer.parseInt(pieces[i]);
            }
            catch (final NumberFormatException ex)
            {
                throw new IllegalArgumentException("bad version: " + version, ex);
            }
        }
        return parts;
    }

    private final int[] m_parts;
}
