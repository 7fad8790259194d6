/*
 * Wraps another CloudDriveClient and forwards each call to it, adding random delays and random
 * failures so callers can be exercised against an unreliable service. Most forwarding methods
 * first call chaos(), which sleeps up to 99 ms and fails 1 call in 100 with a CloudDriveException
 * before the delegate is reached. Methods that take an OperationMonitor usually hand the delegate
 * a ChaosMonitor around it, whose size and progress getters and setters throw
 * ChaosRuntimeException 1 time in 100. The forwarding method catches that and rethrows a
 * CloudDriveException. The static CHAOS_ENGADGED flag, read by both chaos() methods, turns all
 * injection off when false.
 */
package com.amazon.clouddrive.client.chaos;

import com.amazon.clouddrive.device.client.AccountDetails;
import com.amazon.clouddrive.device.client.Asset;
import com.amazon.clouddrive.device.client.CloudDriveClient;
import com.amazon.clouddrive.device.client.ConflictResolution;
import com.amazon.clouddrive.device.client.CustomerInformation;
import com.amazon.clouddrive.device.client.DeviceId;
import com.amazon.clouddrive.device.client.EmptyRecycleBinResponse;
import com.amazon.clouddrive.device.client.EndpointInfo;
import com.amazon.clouddrive.device.client.MetadataMap;
import com.amazon.clouddrive.device.client.ObjectInfo;
import com.amazon.clouddrive.device.client.ObjectType;
import com.amazon.clouddrive.device.client.SubscriptionProblem;
import com.amazon.clouddrive.device.client.TermsOfUse;
import com.amazon.clouddrive.device.client.UploadUrlResponse;
import com.amazon.clouddrive.device.client.monitor.OperationMonitor;
import com.amazon.clouddrive.device.exception.CloudDriveException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each CloudDriveClient method passes its arguments straight to mClient. Only the added chaos()
 * call, the monitor wrapping and the exception conversion differ from a plain pass-through; apart
 * from the shared static flag, the only state is the delegate reference.
 */
public class ChaosClient implements CloudDriveClient {

    /**
     * Decorates the caller's OperationMonitor so that progress reporting from inside the delegate
     * can fail partway through an operation. Only the size and progress getters and setters run
     * chaos(). cancel, the cancel-listener methods and isCancelled forward untouched, so
     * cancellation always reaches the real monitor.
     */
    private class ChaosMonitor implements OperationMonitor {

        // Occasionally fails progress callbacks with an unchecked exception.
        private void chaos() {
            // The flag is tested first, so when injection is off no random number is drawn. Unlike
            // the outer chaos() there is no sleep. The unchecked type lets the failure leave
            // monitor methods that declare no checked exceptions. At 1 in 100 per call, a delegate
            // making 100 progress calls fails at least once with chance 1 - 0.99^100, about 63%.
            if (CHAOS_ENGADGED && Math.random() < 0.01) {
                throw new ChaosRuntimeException();
            }
        }

        /**
         * Every forwarding method dereferences this, so the wrapped monitor must be non-null for
         * any callback to succeed.
         */
        private OperationMonitor mMonitor;

        /**
         * A new ChaosMonitor is built for each forwarded call and holds nothing beyond the wrapped
         * monitor, so no failure state carries over between calls.
         */
        public ChaosMonitor(OperationMonitor monitor) {
            mMonitor = monitor;
        }

        @Override
        public long getBytesTransferred() {
            // The draw happens before the read, so a failed getter returns no value at all rather
            // than a stale one.
            chaos();
            return mMonitor.getBytesTransferred();
        }

        @Override
        public long getFileSize() {
            chaos();
            return mMonitor.getFileSize();
        }

        @Override
        public int getMaxProgress() {
            chaos();
            return mMonitor.getMaxProgress();
        }

        @Override
        public int getProgress() {
            chaos();
            return mMonitor.getProgress();
        }

        @Override
        public void setBytesTransferred(long bytesTransferred) {
            // A failed draw throws before forwarding, so the wrapped monitor never receives this
            // byte count and keeps its previous value.
            chaos();
            mMonitor.setBytesTransferred(bytesTransferred);
        }

        @Override
        public void setFileSize(long fileSize) {
            chaos();
            mMonitor.setFileSize(fileSize);
        }

        @Override
        public void setMaxProgress(int maxProgress) {
            chaos();
            mMonitor.setMaxProgress(maxProgress);
        }

        @Override
        public void setProgress(int progress) {
            chaos();
            mMonitor.setProgress(progress);
        }

        /**
         * Cancellation is kept free of injected failures. Any Exception from the wrapped monitor's
         * cancel propagates unchanged.
         */
        @Override
        public void cancel() throws Exception {
            mMonitor.cancel();
        }

        @Override
        public void addCancelListener(CancelListener cancelListener) {
            mMonitor.addCancelListener(cancelListener);
        }

        @Override
        public void removeCancelListener(CancelListener cancelListener) {
            mMonitor.removeCancelListener(cancelListener);
        }

        @Override
        public boolean isCancelled() {
            return mMonitor.isCancelled();
        }
    }

    /**
     * Shared by every ChaosClient and ChaosMonitor instance. It is private and this class only
     * reads it, so as written injection is on for every call that reaches a chaos() method.
     */
    static private boolean CHAOS_ENGADGED = true;

    /**
     * The real client that receives each call after any injected delay; it is stored as given,
     * with no null check.
     */
    private CloudDriveClient mClient;

    /**
     * Any CloudDriveClient can be wrapped, including another ChaosClient, and the layers then
     * compound. With two layers, the up-front failure chance per call is 1 - 0.99^2, about 2%, and
     * the delays add up.
     */
    public ChaosClient(CloudDriveClient client) {
        mClient = client;
    }

    // Adds a random delay and occasionally fails to simulate an unreliable service.
    private void chaos() throws CloudDriveException, InterruptedException {
        if (!CHAOS_ENGADGED) {
            return;
        }
        // The cast truncates a value in [0, 100) to 0 through 99 ms; for example, a draw of 0.537
        // sleeps 53 ms. An interrupt during the sleep surfaces as InterruptedException, which
        // every caller declares and lets through.
        Thread.sleep((long) (100 * Math.random()));
        // A second, independent draw decides the failure, so the 1 call in 100 that fails has
        // already paid the delay. The exception is built with the no-argument constructor.
        if (Math.random() < 0.01) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void acceptTermsOfUse(String tid, String version) throws CloudDriveException,
            InterruptedException {
        // chaos() runs before the delegate, so when it fails mClient is never called and this
        // request is never sent.
        chaos();
        mClient.acceptTermsOfUse(tid, version);
    }

    @Override
    public boolean canDeviceDownload(String tid) throws CloudDriveException, InterruptedException {
        // There is no monitor parameter, so there is no wrapping and no try block; only the
        // up-front chaos() applies.
        chaos();
        return mClient.canDeviceDownload(tid);
    }

    @Override
    public void completeFileUploadById(String tid, String parentId, String uploadUrl)
            throws CloudDriveException, InterruptedException {
        chaos();
        mClient.completeFileUploadById(tid, parentId, uploadUrl);
    }

    @Override
    public void completeFileUploadByPath(String tid, String path, String md5)
            throws CloudDriveException, InterruptedException {
        chaos();
        mClient.completeFileUploadByPath(tid, path, md5);
    }

    @Override
    public void copyBulkById(String tid, String sourceId, List<String> objectIds,
            List<String> resultCodes, String destinationId, ConflictResolution conflictResolution,
            OperationMonitor monitor) throws CloudDriveException, InterruptedException {
        chaos();
        try {
            // The ChaosMonitor is made fresh for this call around the caller's monitor. Progress
            // that the delegate reports still reaches the caller until a draw fails.
            mClient.copyBulkById(tid, sourceId, objectIds, resultCodes, destinationId,
                    conflictResolution, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            // Turns the injected unchecked failure into the checked type that the interface
            // declares, so callers need only their usual CloudDriveException handling. The new
            // exception does not carry e as its cause.
            throw new CloudDriveException();
        }
    }

    @Override
    public void copyById(String tid, String objectId, String sourceId, String destinationId,
            ConflictResolution conflictResolution, OperationMonitor monitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            mClient.copyById(tid, objectId, sourceId, destinationId, conflictResolution,
                    new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void copyByPath(String tid, String sourcePath, String destinationPath, String resultCode,
            boolean includeSource, ConflictResolution conflictResolution, OperationMonitor monitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            mClient.copyByPath(tid, sourcePath, destinationPath, resultCode, includeSource,
                    conflictResolution, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public ObjectInfo createById(String tid, ObjectType type, String parentId, String name,
            boolean overwrite, ConflictResolution conflictResolution, OperationMonitor monitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            // The delegate's ObjectInfo is returned unchanged. A monitor failure replaces it with
            // a CloudDriveException, so no partial result is ever returned.
            return mClient.createById(tid, type, parentId, name, overwrite, conflictResolution,
                    new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public ObjectInfo createByPath(String tid, ObjectType type, String parentPath, String childName,
            boolean overwrite, ConflictResolution conflictResolution, OperationMonitor monitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            return mClient.createByPath(tid, type, parentPath, childName, overwrite,
                    conflictResolution, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void createFolderById(String tid, String parentId, String name, OperationMonitor monitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            mClient.createFolderById(tid, parentId, name, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void createFolderByPath(String tid, String parentPath, String childName,
            OperationMonitor monitor) throws CloudDriveException, InterruptedException {
        chaos();
        try {
            mClient.createFolderByPath(tid, parentPath, childName, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void downloadFileById(String tid, String objectId, OutputStream output,
            OperationMonitor monitor) throws CloudDriveException, InterruptedException, IOException {
        chaos();
        try {
            // IOException from the delegate is not caught and reaches the caller as is; only
            // ChaosRuntimeException is converted. Callers therefore handle stream errors
            // separately from injected failures.
            mClient.downloadFileById(tid, objectId, output, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void downloadFileByPath(String tid, String path, OutputStream output,
            OperationMonitor monitor) throws CloudDriveException, InterruptedException, IOException {
        chaos();
        try {
            mClient.downloadFileByPath(tid, path, output, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void downloadFileFromUrl(OutputStream output, URL url) throws CloudDriveException,
            InterruptedException, IOException {
        chaos();
        // Takes no monitor, so the only injected failure is the up-front one; output goes to the
        // delegate directly.
        mClient.downloadFileFromUrl(output, url);
    }

    @Override
    public EmptyRecycleBinResponse emptyRecycleBin(String tid, OperationMonitor monitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        // The caller's monitor is passed unwrapped, so its callbacks are never failed here and no
        // conversion is needed. Only the up-front chaos() applies.
        return mClient.emptyRecycleBin(tid, monitor);
    }

    @Override
    public String getAcceptedTermsOfUse(String tid, OperationMonitor monitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            return mClient.getAcceptedTermsOfUse(tid, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public URL getDownloadUrlById(String tid, String objectId, OperationMonitor operationMonitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            return mClient.getDownloadUrlById(tid, objectId, new ChaosMonitor(operationMonitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public URL getDownloadUrlByPath(String tid, String path, OperationMonitor operationMonitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            return mClient.getDownloadUrlByPath(tid, path, new ChaosMonitor(operationMonitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public ObjectInfo getInfoById(String tid, String objectId, Set<String> fields,
            OperationMonitor operationMonitor) throws CloudDriveException, InterruptedException {
        chaos();
        try {
            // The caller's monitor reaches the delegate unwrapped, so no ChaosMonitor failure
            // arises during this lookup. Delay and failure come only from the chaos() call above.
            return mClient.getInfoById(tid, objectId, fields, operationMonitor);
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public ObjectInfo getInfoByPath(String tid, String path, Set<String> fields,
            OperationMonitor operationMonitor) throws CloudDriveException, InterruptedException {
        chaos();
        try {
            // Unlike getInfoById, this path-based lookup wraps the monitor, so it can also fail
            // while the delegate is running.
            return mClient.getInfoByPath(tid, path, fields, new ChaosMonitor(operationMonitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public MetadataMap getMetadata(String tid, String objectId, Set<String> names, String path,
            OperationMonitor operationMonitor) throws CloudDriveException, InterruptedException {
        chaos();
        try {
            return mClient.getMetadata(tid, objectId, names, path, new ChaosMonitor(
                    operationMonitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }

    }

    @Override
    public long getMinimumSupportedVersion() throws CloudDriveException, InterruptedException {
        chaos();
        // Version queries also get the delay and the 1-in-100 failure, so a version check can fail
        // even when the service would have answered.
        return mClient.getMinimumSupportedVersion();
    }

    @Override
    public SubscriptionProblem getSubscriptionProblem(String tid, OperationMonitor operationMonitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            return mClient.getSubscriptionProblem(tid, new ChaosMonitor(operationMonitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public List<TermsOfUse> getTermsOfUse(String tid) throws CloudDriveException,
            InterruptedException {
        chaos();
        return mClient.getTermsOfUse(tid);
    }

    @Override
    public UploadUrlResponse getUploadUrlById(String tid, String parentId, long contentLength,
            OperationMonitor monitor) throws CloudDriveException, InterruptedException {
        chaos();
        try {
            return mClient.getUploadUrlById(tid, parentId, contentLength, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public UploadUrlResponse getUploadUrlByPath(String tid, String path, long contentLength,
            OperationMonitor monitor) throws CloudDriveException, InterruptedException {
        chaos();
        // The monitor is passed unwrapped with no try block. Unlike getUploadUrlById, this call
        // can fail only through chaos() above.
        return mClient.getUploadUrlByPath(tid, path, contentLength, monitor);
    }

    @Override
    public CustomerInformation getUserStorage(String tid, OperationMonitor operationMonitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            return mClient.getUserStorage(tid, new ChaosMonitor(operationMonitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public boolean isVersionSupported(long version) throws CloudDriveException,
            InterruptedException {
        chaos();
        return mClient.isVersionSupported(version);
    }

    @Override
    public List<Asset> listAssets(String tid, String objectId, OperationMonitor monitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            return mClient.listAssets(tid, objectId, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public Map<String, List<Asset>> listAssetsBulk(String tid, String sourceId,
            Set<String> objectIds, Set<String> fields, OperationMonitor monitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            return mClient.listAssetsBulk(tid, sourceId, objectIds, fields, new ChaosMonitor(
                    monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public List<ObjectInfo> listById(String tid, String objectId, String filters, String queryParam,
            Long maxResults, Set<String> fields, boolean collateParents, String sync,
            OperationMonitor monitor) throws CloudDriveException, InterruptedException {
        chaos();
        try {
            // maxResults is a boxed Long and is forwarded as is, null included, so any handling of
            // null is left to the delegate.
            return mClient.listById(tid, objectId, filters, queryParam, maxResults, fields,
                    collateParents, sync, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public List<ObjectInfo> listByPath(String tid, String path, String filters, String queryParam,
            Long maxResults, Set<String> fields, boolean collateParents, String sync,
            OperationMonitor monitor) throws CloudDriveException, InterruptedException {
        chaos();
        try {
            return mClient.listByPath(tid, path, filters, queryParam, maxResults, fields,
                    collateParents, sync, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void moveBulkById(String tid, String sourceId, List<String> objectIds,
            List<String> resultCodes, String destinationId, ConflictResolution conflictResolution,
            OperationMonitor monitor) throws CloudDriveException, InterruptedException {
        chaos();
        try {
            // chaos() fails before the move begins. A monitor failure instead comes from inside
            // the delegate's run, at whatever point it reports progress.
            mClient.moveBulkById(tid, sourceId, objectIds, resultCodes, destinationId,
                    conflictResolution, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void moveById(String tid, String objectId, String sourceId, String destinationId,
            ConflictResolution conflictResolution, OperationMonitor monitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            mClient.moveById(tid, objectId, sourceId, destinationId, conflictResolution,
                    new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void moveByIdToPath(String tid, String objectId, String sourceId,
            String destinationPath, boolean includeSource,
            ConflictResolution conflictResolution, OperationMonitor monitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            mClient.moveByIdToPath(tid, objectId, sourceId, destinationPath,
                    includeSource, conflictResolution, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void moveByPath(String tid, String sourcePath, String destinationPath,
            String resultObjectId, boolean includeSource,
            ConflictResolution conflictResolution, OperationMonitor monitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            mClient.moveByPath(tid, sourcePath, destinationPath, resultObjectId,
                    includeSource, conflictResolution, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void recycleBulkById(String tid, String sourceId, List<String> objectIds,
            List<String> resultCodes, OperationMonitor monitor) throws CloudDriveException,
            InterruptedException {
        chaos();
        try {
            // objectIds and resultCodes are the caller's own list references, handed to the
            // delegate without copying.
            mClient.recycleBulkById(tid, sourceId, objectIds, resultCodes, new ChaosMonitor(
                    monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void recycleById(String tid, String objectId, OperationMonitor monitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            mClient.recycleById(tid, objectId, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void recycleByPath(String tid, String path, OperationMonitor monitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            mClient.recycleByPath(tid, path, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void removeBulkById(String tid, String sourceId, List<String> objectIds,
            List<String> resultCodes, OperationMonitor monitor) throws CloudDriveException,
            InterruptedException {
        chaos();
        try {
            mClient.removeBulkById(tid, sourceId, objectIds, resultCodes, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void removeById(String tid, String objectId, OperationMonitor monitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            mClient.removeById(tid, objectId, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void removeByPath(String tid, String path, OperationMonitor monitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            mClient.removeByPath(tid, path, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void restoreBulkById(String tid, String sourceId, List<String> objectIds,
            List<String> resultCodes, OperationMonitor monitor) throws CloudDriveException,
            InterruptedException {
        chaos();
        try {
            mClient.restoreBulkById(tid, sourceId, objectIds, resultCodes, new ChaosMonitor(
                    monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void restoreById(String tid, String objectId, OperationMonitor monitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            mClient.restoreById(tid, objectId, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void restoreByPath(String tid, String path, OperationMonitor monitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            mClient.restoreByPath(tid, path, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public List<String> selectMetadata(String tid, String query, OperationMonitor operationMonitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            // The query string reaches the delegate unchanged; the wrapper adds only timing and
            // failure and never alters it.
            return mClient.selectMetadata(tid, query, new ChaosMonitor(operationMonitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public List<ObjectInfo> selectObjectInfo(String tid, String query,
            OperationMonitor operationMonitor) throws CloudDriveException, InterruptedException {
        chaos();
        try {
            return mClient.selectObjectInfo(tid, query, new ChaosMonitor(operationMonitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void uploadFileById(String tid, String parentId, String name, File file,
            ConflictResolution conflictResolution, OperationMonitor monitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            // Each progress callback the delegate makes during the upload is a separate 1-in-100
            // draw, so an upload that reports more often is more likely to be failed.
            mClient.uploadFileById(tid, parentId, name, file, conflictResolution,
                    new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void uploadFileById(String tid, String parentId, String name, long contentLength,
            InputStream inputStream, ConflictResolution conflictResolution,
            OperationMonitor monitor) throws CloudDriveException, InterruptedException {
        chaos();
        try {
            // contentLength and inputStream are forwarded untouched. The stream is not closed
            // here, whether the call succeeds or fails.
            mClient.uploadFileById(tid, parentId, name, contentLength, inputStream,
                    conflictResolution, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void uploadFileByObjectId(String tid, String objectId, String name, File file,
            OperationMonitor monitor) throws CloudDriveException, InterruptedException {
        chaos();
        try {
            mClient.uploadFileByObjectId(tid, objectId, name, file, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void uploadFileByPath(String tid, String path, String name, File file,
            ConflictResolution conflictResolution, OperationMonitor monitor)
            throws CloudDriveException, InterruptedException {
        chaos();
        try {
            mClient.uploadFileByPath(tid, path, name, file, conflictResolution,
                    new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public void uploadFileByPath(String tid, String path, String name, long contentLength,
            InputStream inputStream, ConflictResolution conflictResolution,
            OperationMonitor monitor) throws CloudDriveException, InterruptedException {
        chaos();
        try {
            mClient.uploadFileByPath(tid, path, name, contentLength, inputStream,
                    conflictResolution, new ChaosMonitor(monitor));
        } catch (ChaosRuntimeException e) {
            throw new CloudDriveException();
        }
    }

    @Override
    public AccountDetails getAccountDetails(String customerId) throws CloudDriveException,
            InterruptedException {
        chaos();
        // Account calls take no monitor, so they get only the up-front delay and failure, with no
        // wrapping or conversion.
        return mClient.getAccountDetails(customerId);
    }

    @Override
    public void createAccount(String customerId, String termsOfUse)
        throws CloudDriveException, InterruptedException {
        chaos();
        mClient.createAccount(customerId, termsOfUse);
    }

    @Override
    public DeviceId getDeviceId() {
        // Skips chaos() entirely, as clearCachedEndpoints does, so it never sleeps or fails by
        // injection. Neither method declares a checked exception that could carry an injected
        // failure.
        return mClient.getDeviceId();
    }

    @Override
    public void clearCachedEndpoints() {
        mClient.clearCachedEndpoints();
    }

    /**
     * Unchecked marker for failures injected by ChaosMonitor. Because it is unchecked, it can pass
     * through monitor signatures that declare nothing. The forwarding methods catch it by type to
     * turn it into a CloudDriveException.
     */
    class ChaosRuntimeException extends RuntimeException {
        /**
         * RuntimeException is Serializable, so a fixed UID keeps the serialized form of this
         * exception stable when the class is rebuilt.
         */
        private static final long serialVersionUID = 6740801071179196580L;
    }

    @Override
    public EndpointInfo getEndpointInfo(String customerId) throws CloudDriveException,
            InterruptedException {
        chaos();
        // Unlike clearCachedEndpoints, endpoint lookup goes through chaos(), so it can be delayed
        // up to 99 ms and fail 1 time in 100.
        return mClient.getEndpointInfo(customerId);
    }
}
