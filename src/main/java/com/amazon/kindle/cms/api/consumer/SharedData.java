/*
 * Holds one process-wide server version that has been parsed and checked against the supported
 * versions before other code relies on it. One of the initialize overloads must run first: one
 * queries the content provider for the version string, the other takes it from the caller, and
 * both then parse and validate it. instance() throws until that has succeeded. Initialization uses
 * double-checked locking on a volatile field, so only the first successful call takes effect and
 * later calls with another context or version string are ignored. A failed query, parse or
 * validation throws ContentException and leaves the instance unset, so a later call can try again.
 */
package com.amazon.kindle.cms.api.consumer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.kindle.cms.ipc.Constants;
import com.amazon.kindle.cms.ipc.SoftwareVersion;
import com.amazon.kindle.cms.ipc.validation.VersionValidator;

/**
 * Process-wide holder of the validated server version.
 */
final class SharedData
{
    static void initialize(Context ctxt) throws ContentException
    {
        if (s_instance == null)
        {
            synchronized (SharedData.class)
            {
                if (s_instance == null)
                {
                    s_instance = new SharedData(ctxt);
                }
            }
        }
    }

    /**
     * Same one-time rule as the other overload; the supplied string is ignored if an instance
     * already exists.
     */
    static void initialize(Context ctxt, String verString) throws ContentException
    {
        if (s_instance == null)
        {
            synchronized (SharedData.class)
            {
                if (s_instance == null)
                {
                    s_instance = new SharedData(ctxt, verString);
                }
            }
        }
    }

    static SharedData instance()
    {
        if (s_instance == null)
        {
            // Fails loudly instead of returning null, so a missing initialize call shows up at the
            // first use.
            throw new IllegalStateException("shared data isn't initialized");
        }

        return s_instance;
    }

    SoftwareVersion getServerVersion()
    {
        return m_serverVersion;
    }

    private SharedData(Context ctxt) throws ContentException
    {
	//Getting version from Content Resolver way
        m_context = ctxt.getApplicationContext();
        final String verString = queryServerVersion();
        m_serverVersion = validateVersion(verString);
    }

    private SharedData(Context ctxt, String verString) throws ContentException
    {
	//Version string supplied by the caller
        m_context = ctxt.getApplicationContext();
        m_serverVersion = validateVersion(verString);
    }

    /**
     * Queries the content provider for the server version string.
     */
    private String queryServerVersion() throws ContentException
    {
        final ContentResolver resolver = m_context.getContentResolver();
        final Uri versionUri = new Uri.Builder()
            .scheme("content").authority("com.amazon.kindle.cms.content")
            .appendPath("version").appendQueryParameter("version",
                Constants.API_VERSION.toString()).build();

        final String[] projection = {"version"};
        final Cursor cursor = resolver.query(versionUri, projection, null, null, null);

        if (cursor == null)
        {
            throw new ContentException("Unable to check server version");
        }

        try
        {
            // An empty result is treated like a missing cursor; only the first column of the first
            // row is read.
            if (!cursor.moveToFirst() || cursor.isAfterLast())
            {
                throw new ContentException("Unable to check server version");
            }
            return cursor.getString(0);
        }
        finally
        {
            // Runs on both the success and the failure paths, so the cursor is never leaked.
            cursor.close();
        }
    }

    private SoftwareVersion validateVersion(String verString) throws ContentException
    {
        try
        {
            // A string the SoftwareVersion constructor rejects surfaces as
            // IllegalArgumentException, which is wrapped below as ContentException.
            final SoftwareVersion version = new SoftwareVersion(verString);
            if (!VERSION_VALIDATOR.validate(version))
            {
                throw new ContentException("Server version " + version + " is not supported");
            }
    
            return version;
        }
        catch (final IllegalArgumentException ex)
        {
            throw new ContentException("Unable to check server version", ex);
        }
    }

    private static final VersionValidator VERSION_VALIDATOR =
        new VersionValidator(Constants.API_VERSION);
    /**
     * Static initializers run in textual order, so the validator already exists when 1.0.1 is
     * registered with it as a supported version.
     */
    static
    {
        VERSION_VALIDATOR.addSupportedVersion(new SoftwareVersion(1, 0, 1));
    }

    /**
     * Volatile is required for the double-checked locking in initialize, so other threads never
     * see a partly built instance.
     */
    private static volatile SharedData s_instance;

    private final Context m_context;
    private final SoftwareVersion m_serverVersion;
}
