// Stand-in for the launcher's CMS content service: its implementation of the library's
// CMSServiceCalls contract, over the in-memory CmsHostStore.
package com.amazon.kindle.cms.host;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.amazon.kindle.cms.ipc.CMSServiceCalls;
import com.amazon.kindle.cms.ipc.QueryRow;
import com.amazon.kindle.cms.ipc.SoftwareVersion;
import com.amazon.kindle.cms.ipc.UpdatePayload;
import com.amazon.kindle.cms.ipc.validation.VersionValidator;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Serves clients of version 1.0.1.x. Query results are written to the given pipe on the calling
 * thread. Changes that a broadcast tells of are broadcast through the given context.
 */
public class CmsHostServiceCalls extends CMSServiceCalls.Stub {
    public CmsHostServiceCalls(Context context) {
        m_context = context;
        m_clientValidator = new VersionValidator(CmsHostStore.HOST_VERSION);
        m_clientValidator.addSupportedVersion(new SoftwareVersion(1, 0, 1));
    }

    @Override
    public SoftwareVersion validateVersion(SoftwareVersion clientVersion) {
        return (clientVersion != null && m_clientValidator.validate(clientVersion)) ? CmsHostStore.HOST_VERSION : null;
    }

    @Override
    public void registerSources(List<String> sources, String packageName) {
        store().registerSources(sources, packageName);
    }

    @Override
    public void beginSync(String source) {
        store().beginSync(source);
    }

    @Override
    public void endSync(String source) {
        CmsContentUpdateSender.send(m_context, store().endSync(source));
    }

    @Override
    public String getSyncHash(String source) {
        return store().getSyncHash(source);
    }

    @Override
    public void addFavoriteForUser(String user, String library, String item, int verb, boolean fromUser) {
        store().addFavorite(user, library, item, verb, fromUser);
    }

    @Override
    public void removeFavoriteForUser(String user, String library, String item, boolean fromUser) {
        store().removeFavorite(user, library, item);
    }

    @Override
    public void readFavorites(String user, String library, ParcelFileDescriptor out) throws RemoteException {
        write(out, store().favoriteRows(user, library));
    }

    @Override
    public void addToCarouselForUser(String user, String library, String item, boolean fromUser) {
        store().addToCarousel(user, library, item, fromUser, false);
    }

    @Override
    public void removeFromCarouselForUser(String user, String library, String item, boolean fromUser) {
        store().removeFromCarousel(user, library, item);
    }

    @Override
    public void readCarousel(String user, String library, ParcelFileDescriptor out) throws RemoteException {
        write(out, store().carouselRows(user, library));
    }

    @Override
    public void removeAllFromCarousel(String user, String library) {
        store().removeAllFromCarousel(user, library);
    }

    @Override
    public void notifyThumbnailChange(String library, String item) {
        CmsHostStore.Event event = store().thumbnailChanged(library, item);
        if (event != null) {
            CmsContentUpdateSender.send(m_context, event);
        }
    }

    @Override
    public void notifyFTUEStart(String source, String library) {
        store().setFtue(source, library, true);
    }

    @Override
    public void notifyFTUEEnd(String source, String library) {
        store().setFtue(source, library, false);
    }

    @Override
    public void redirectVerbs(String source, List<String> items, List<String> verbs, String target, String targetId) {
        store().redirectVerbs(source, items, verbs, target, targetId);
    }

    @Override
    public void updateItems(String source, String[] users, String[] libraries, String[] items,
                            UpdatePayload[] payloads) throws RemoteException {
        List<CmsHostStore.Event> events;
        try {
            events = store().updateItems(source, users, libraries, items, payloads);
        } catch (IOException ex) {
            throw new RemoteException(ex.toString());
        }
        CmsContentUpdateSender.send(m_context, events);
    }

    @Override
    public void queryItem(String library, String item, ParcelFileDescriptor out) throws RemoteException {
        write(out, store().itemRows(library, item));
    }

    @Override
    public void queryLibrary(String library, String source, ParcelFileDescriptor out) throws RemoteException {
        write(out, store().libraryRows(library, source));
    }

    @Override
    public void queryCollectionMembership(long itemId, ParcelFileDescriptor out) throws RemoteException {
        write(out, store().collectionMembershipRows(itemId));
    }

    @Override
    public void queryItemMembership(long collectionId, ParcelFileDescriptor out) throws RemoteException {
        write(out, store().itemMembershipRows(collectionId));
    }

    @Override
    public void addToCarouselForUserAccessed(String user, String library, String item, boolean fromUser,
                                             boolean accessed) {
        store().addToCarousel(user, library, item, fromUser, accessed);
    }

    @Override
    public long createCollection(String title, String sortTitle, String languageTag, int kind, String phonetic) {
        if (title == null || title.isEmpty()) {
            return -1;
        }
        return store().createCollection(title, sortTitle, languageTag, kind, phonetic);
    }

    /**
     * Unknown ids leave the collections as they are.
     */
    @Override
    public void addToCollection(long collectionId, long itemId) {
        store().addToCollection(collectionId, itemId);
    }

    @Override
    public void removeFromCollection(long collectionId, long itemId) {
        store().removeFromCollection(collectionId, itemId);
    }

    private static CmsHostStore store() {
        return CmsHostStore.getInstance();
    }

    /**
     * Writes the rows and the end marker through a duplicate of the descriptor, which is closed
     * after; the caller's own descriptor is left open.
     */
    private static void write(ParcelFileDescriptor pfd, List<QueryRow> rows) throws RemoteException {
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new ParcelFileDescriptor.AutoCloseOutputStream(pfd.dup())));
            try {
                for (QueryRow row : rows) {
                    row.writeTo(out);
                }
                QueryRow.writeEnd(out);
            } finally {
                out.close();
            }
        } catch (IOException ex) {
            throw new RemoteException(ex.toString());
        }
    }

    private final Context m_context;
    private final VersionValidator m_clientValidator;
}
