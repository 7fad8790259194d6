/*
 * Specializes the legacy CMS adapter so that each carousel addition goes to the CMS server under
 * the library URI, with a fixed "-" first argument.
 */
package com.amazon.zico.cms;

import android.content.Context;

import com.amazon.clouddrive.cms.LegacyCmsAdapter;
import com.amazon.kindle.cms.api.CMSServer;
import com.amazon.kindle.cms.api.CommunicationException;
import com.amazon.kindle.cms.api.DocItem;

public class CmsAdapter extends LegacyCmsAdapter {
    public CmsAdapter(Context context) {
        super(context);
    }

    @Override
    protected void addToCarousel(CMSServer server, String cmsId, boolean fromUser, boolean isAccessed)
            throws CommunicationException {
        // fromUser and isAccessed pass through unchanged, and a CommunicationException propagates
        // to the caller.
        server.addToCarousel("-", DocItem.getLibraryUri(), cmsId, fromUser, isAccessed);
    }
}
