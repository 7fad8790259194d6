/*
 * Keeps this side's version, a list of accepted versions and a list of inclusive ranges, all
 * guarded by the object's lock. validate tries an exact match with the own version first. It then
 * tries the accepted versions by dotted-string prefix, then the ranges by compareTo, and returns
 * true at the first hit.
 */
package com.amazon.kindle.cms.ipc.validation;

import com.amazon.kindle.cms.ipc.SoftwareVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * Decides whether the version of the other side of the contract is one this side works with: its
 * own version, a supported version, or a version inside a supported range.
 */
public final class VersionValidator
{
    public VersionValidator(final SoftwareVersion own)
    {
        m_own = own;
    }

    /**
     * Both bounds are inclusive.
     */
    public synchronized void addSupportedRange(final SoftwareVersion min, final SoftwareVersion max)
    {
        m_ranges.add(new SoftwareVersion[] { min, max });
    }

    /**
     * A three-part version stands for all its four-part revisions: 1.0.1 accepts 1.0.1.x.
     */
    public synchronized void addSupportedVersion(final SoftwareVersion version)
    {
        m_versions.add(version);
    }

    public synchronized boolean validate(final SoftwareVersion version)
    {
        // version must not be null. equals uses the padded comparison, so an own version of 1.0.1
        // also accepts 1.0.1.0.
        if (version.equals(m_own))
        {
            return true;
        }
        for (final SoftwareVersion supported : m_versions)
        {
            final String prefix = supported.toString();
            final String candidate = version.toString();
            // The added dot stops 1.0.1 from accepting 1.0.10: "1.0.10" starts with "1.0.1" but
            // not with "1.0.1.".
            if (candidate.equals(prefix) || candidate.startsWith(prefix + "."))
            {
                return true;
            }
        }
        for (final SoftwareVersion[] range : m_ranges)
        {
            if (range[0].compareTo(version) <= 0 && version.compareTo(range[1]) <= 0)
            {
                return true;
            }
        }
        return false;
    }

    private final SoftwareVersion m_own;
    private final List<SoftwareVersion> m_versions = new ArrayList<SoftwareVersion>();
    private final List<SoftwareVersion[]> m_ranges = new ArrayList<SoftwareVersion[]>();
}
