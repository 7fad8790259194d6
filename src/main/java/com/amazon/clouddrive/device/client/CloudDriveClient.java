package com.amazon.clouddrive.device.client;

import com.amazon.clouddrive.device.client.monitor.OperationMonitor;
import com.amazon.clouddrive.device.exception.ADriveException;
import com.amazon.zico.model.clouddrive.CloudDriveObjectInfo;
import com.amazon.zico.model.clouddrive.CloudDriveObjectType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Main interface for Cloud Drive operations.
 */
public interface CloudDriveClient {
    /* -------------------------- Object Management APIs. -------------------------- */
    /**
     * Create an object if it doesn't exist, or overwrite it if it does.
     *
     * @param customerId
     *            The customer Id.
     * @param type
     *            The type of object to create.
     * @param path
     *            The absolute path of the parent.
     * @param name
     *            The name of the object to create.
     * @param includeExif
     *            A boolean flag that indicates whether to include the Exif header information.
     * @param conflictResolution
     *            {@link ConflictResolution}.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @return The object info to the newly created object.
     * @throws ADriveException
     **/
    CloudDriveObjectInfo createByPath(String customerId, CloudDriveObjectType type, String path,
            String name, boolean includeExif, ConflictResolution conflictResolution,
            OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Create an object if it doesn't exist, or overwrite it if it does.
     *
     * @param customerId
     *            The customer Id.
     * @param type
     *            The type of object to create.
     * @param parentId
     *            The ID of the parent.
     * @param name
     *            The name of the object to create.
     * @param includeExif
     *            A boolean flag that indicates whether to include the Exif header information.
     * @param conflictResolution
     *            {@link ConflictResolution}.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @return The object info to the newly created object.
     * @throws ADriveException
     **/
    CloudDriveObjectInfo createById(String customerId, CloudDriveObjectType type, String parentId,
            String name, boolean includeExif, ConflictResolution conflictResolution,
            OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Creates a folder at parentPath with the name folderName.
     *
     * @param customerId
     *            The customer Id.
     * @param parentPath
     *            The path to create the new folder.
     * @param folderName
     *            The new folder name.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void createFolderByPath(String customerId, String parentPath, String folderName,
            OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Creates a folder under the parent with the given Id with the name folderName.
     *
     * @param customerId
     *            The customer Id.
     * @param parentId
     *            The Id of the parent object.
     * @param folderName
     *            The new folder name.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void createFolderById(String customerId, String parentId, String folderName,
            OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Move an object given by its path to another of the user's folders.
     *
     * @param customerId
     *            The customer Id.
     * @param sourceFolderPath
     *            The path of the source.
     * @param destinationFolderPath
     *            The path of the folder to move to.
     * @param destinationName
     *            Name for the object after it is moved.
     * @param createIfDestinationNameMissing
     *            Whether to create the destination folder if it does not exist.
     * @param conflictResolution
     *            {@link ConflictResolution}.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void moveByPath(String customerId, String sourceFolderPath, String destinationFolderPath,
            String destinationName, boolean createIfDestinationNameMissing,
            ConflictResolution conflictResolution,
            OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Move an object given by its Id to a folder given by its path.
     *
     * @param customerId
     *            The customer Id.
     * @param objectId
     *            The id of the object to be moved.
     * @param destinationFolderPath
     *            The path of the folder to move to.
     * @param destinationName
     *            Name for the object after it is moved.
     * @param createIfDestinationNameMissing
     *            Whether to create the destination folder if it does not exist.
     * @param conflictResolution
     *            {@link ConflictResolution}.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void moveByIdToPath(String customerId, String objectId, String destinationFolderPath,
            String destinationName, boolean createIfDestinationNameMissing,
            ConflictResolution conflictResolution, OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Moves the supplied source objects to a target folder.
     *
     * @param customerId
     *            The customer Id.
     * @param sourceParentId
     *            The source parent id.
     * @param sourceObjectIds
     *            List of source object Ids to move
     * @param sourceNames the source names
     * @param destinationParentId
     *            The Id of the destination folder.
     * @param conflictResolution
     *            is one of {@link ConflictResolution}.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void moveBulkById(String customerId, String sourceParentId, List<String> sourceObjectIds, List<String> sourceNames,
            String destinationParentId, ConflictResolution conflictResolution,
            OperationMonitor operationMonitor) throws ADriveException, InterruptedException;

    /**
     * Copies the supplied source objects to a target folder.
     *
     * @param customerId
     *            The customer Id.
     * @param sourceParentId
     *            The source parent id.
     * @param sourceObjectIds
     *            List of source object Ids to copy
     * @param sourceNames the source names
     * @param destinationParentId
     *            The Id of the destination folder.
     * @param conflictResolution
     *            is one of {@link ConflictResolution}.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void copyBulkById(String customerId, String sourceParentId, List<String> sourceObjectIds, List<String> sourceNames,
            String destinationParentId, ConflictResolution conflictResolution,
            OperationMonitor operationMonitor) throws ADriveException, InterruptedException;

    /**
     * Move an object to a new location.
     *
     * @param customerId
     *            The customer Id.
     * @param objectId
     *            The Id of the object to be moved.
     * @param destinationPath
     *            The destination folder.
     * @param destinationName
     *            Name for the object after it is moved.
     * @param conflictResolution
     *            is one of {@link ConflictResolution}.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void moveById(String customerId, String objectId, String destinationPath,
            String destinationName, ConflictResolution conflictResolution,
            OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Copies the source object into a target folder.
     *
     * @param customerId
     *            The customer Id.
     * @param sourceObjectId
     *            The Id of the object to copy.
     * @param destinationObjectId
     *            The Id of the destination folder.
     * @param destinationName
     *            Name for the object after it is copied.
     * @param conflictResolution
     *            is one of {@link ConflictResolution}.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void copyById(String customerId, String sourceObjectId, String destinationObjectId,
            String destinationName, ConflictResolution conflictResolution,
            OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Copies the source object into a target folder.
     *
     * @param customerId
     *            The customer Id.
     * @param sourcePath
     *            The source path.
     * @param destinationPath
     *            The path of the destination folder.
     * @param destinationName
     *            Name for the object after it is copied.
     * @param createIfDestinationNameMissing
     *            The flag to indicate whether to create the destination Folder if it does not
     *            exist.
     * @param conflictResolution
     *            is one of {@link ConflictResolution}.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void copyByPath(String customerId, String sourcePath, String destinationPath,
            String destinationName, boolean createIfDestinationNameMissing,
            ConflictResolution conflictResolution, OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Remove the object to the server's Recycle Bin.
     *
     * @param customerId
     *            The customer Id.
     * @param objectPath
     *            The absolute path of the object to be recycled.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void recycleByPath(String customerId, String objectPath, OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Remove the object to the server's Recycle Bin.
     *
     * @param customerId
     *            The customer Id.
     * @param objectId
     *            The ID of the object to be recycled.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void recycleById(String customerId, String objectId, OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Deletes the supplied source objects without retaining them in the recycle bin.
     *
     * @param customerId
     *            The customer Id.
     * @param sourceParentId
     *            The dir id of the object.
     * @param sourceObjectIds
     *            list of object Ids.
     * @param sourceNames the source names
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void removeBulkById(String customerId, String sourceParentId, List<String> sourceObjectIds, List<String> sourceNames,
            OperationMonitor operationMonitor) throws ADriveException, InterruptedException;

    /**
     * Moves the supplied source objects to the recycle bin.
     *
     * @param customerId
     *            The customer Id.
     * @param sourceParentId
     *            The dir id of the object.
     * @param sourceObjectIds
     *            list of object Ids.
     * @param sourceNames the source names
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    public void recycleBulkById(String customerId, String sourceParentId,
            List<String> sourceObjectIds, List<String> sourceNames,
            OperationMonitor operationMonitor) throws ADriveException,
            InterruptedException;

    /**
     * Restores the supplied source objects from the recycle bin.
     *
     * @param customerId
     *            The customer Id.
     * @param sourceParentId
     *            The dir id of the object.
     * @param sourceObjectIds
     *            list of object Ids.
     * @param sourceNames the source names
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    public void restoreBulkById(String customerId, String sourceParentId,
            List<String> sourceObjectIds, List<String> sourceNames,
            OperationMonitor operationMonitor) throws ADriveException,
            InterruptedException;

    /**
     * Delete the object without retaining it in the recycle bin.
     *
     * @param customerId
     *            The customer Id.
     * @param objectPath
     *            The absolute path of the object.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void removeByPath(String customerId, String objectPath, OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Delete the object without retaining it in the recycle bin.
     *
     * @param customerId
     *            The customer Id.
     * @param objectId
     *            The Id of the object.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void removeById(String customerId, String objectId, OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Restores the given object from the recycle bin.
     *
     * @param customerId
     *            The customer Id.
     * @param objectId
     *            The Id of the object.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void restoreById(String customerId, String objectId, OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Restores the given object from the recycle bin.
     *
     * @param customerId
     *            The customer Id.
     * @param objectPath
     *            The absolute path of the object
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void restoreByPath(String customerId, String objectPath, OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Request to delete all objects in the recycle bin (Empty Recycle Bin)
     *
     * @param customerId The customer Id.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    EmptyRecycleBinResponse emptyRecycleBin(String customerId, OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /* -------------------------- Object Content APIs. -------------------------- */
    /**
     * Completes an upload to the location given by the uploadUrl.
     *
     * @param customerId
     *            The customer Id.
     * @param objectPath
     *            The absolute path of the object.
     * @param uploadUrl
     *            The upload URL retrieved by
     *            {@link #getUploadUrlByPath(String, String, long, OperationMonitor)} or by
     *            {@link #getUploadUrlById(String, String, long, OperationMonitor)}.
     * @throws ADriveException
     */
    void completeFileUploadByPath(String customerId, String objectPath, String uploadUrl)
            throws ADriveException, InterruptedException;

    /**
     * Completes an upload to the location given by the uploadUrl.
     *
     * @param customerId
     *            The customer Id.
     * @param objectId
     *            The Id of the object.
     * @param uploadUrl
     *            The upload URL retrieved by
     *            {@link #getUploadUrlByPath(String, String, long, OperationMonitor)} or by
     *            {@link #getUploadUrlById(String, String, long, OperationMonitor)}.
     * @throws ADriveException
     */
    void completeFileUploadById(String customerId, String objectId, String uploadUrl)
            throws ADriveException, InterruptedException;

    /**
     * Upload an object.
     *
     * @param customerId
     *            The customer Id.
     * @param parentId
     *            The ID of the parent folder to upload the object.
     * @param name
     *            The name of the object.
     * @param size
     *            The size of the file.
     * @param inputStream
     *            {@link InputStream} to the data to upload.
     * @param conflictResolution
     *            {@link ConflictResolution}.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void uploadFileById(String customerId, String parentId, String name,
            long size, InputStream inputStream,
            ConflictResolution conflictResolution,
            OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Upload an object.
     *
     * @param customerId
     *            The customer Id.
     * @param parentId
     *            The ID of the parent folder to upload the object.
     * @param name
     *            The name of the object.
     * @param file
     *            The media file to upload.
     * @param conflictResolution
     *            {@link ConflictResolution}.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void uploadFileById(String customerId, String parentId, String name, File file,
            ConflictResolution conflictResolution,
            OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Uploads an object.
     *
     * @param customerId
     *            The customer Id.
     * @param parentPath
     *            The absolute path of the parent folder to upload the object.
     * @param name
     *            The name of the object.
     * @param size
     *            The size of the file.
     * @param inputStream
     *            {@link InputStream} object to obtain the data to upload.
     * @param conflictResolution
     *            {@link ConflictResolution}.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void uploadFileByPath(String customerId, String parentPath, String name, long size,
            InputStream inputStream,
            ConflictResolution conflictResolution,
            OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Uploads an object.
     *
     * @param customerId
     *            The customer Id.
     * @param objectId
     *            The Id of the object to be uploaded.
     * @param name
     *            The name of the object.
     * @param file
     *            The file to upload.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void uploadFileByObjectId(String customerId, String objectId, String name, File file,
            OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Upload an object.
     *
     * @param customerId
     *            The customer Id.
     * @param parentPath
     *            The absolute path of the parent folder to upload the object.
     * @param name
     *            The name of the file to upload.
     * @param file
     *            The file to upload.
     * @param conflictResolution
     *            {@link ConflictResolution}.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     */
    void uploadFileByPath(String customerId, String parentPath, String name, File file,
           ConflictResolution conflictResolution,
            OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Downloads an object to the {@link OutputStream} given at path.
     *
     * @param customerId
     *            The customer Id.
     * @param objectPath
     *            The absolute path of the object to download.
     * @param outputStream
     *            The {@link OutputStream}.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     * @throws IOException
     */
    void downloadFileByPath(String customerId, String objectPath, OutputStream outputStream,
            OperationMonitor operationMonitor) throws ADriveException, InterruptedException,
            IOException;

    /**
     * Downloads an object to the output-stream at objectId.
     *
     * @param customerId
     *            The customer Id.
     * @param objectId
     *            The Id of the object.
     * @param outputStream
     *            The {@link OutputStream}.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @throws ADriveException
     * @throws IOException
     */
    void downloadFileById(String customerId, String objectId, OutputStream outputStream,
            OperationMonitor operationMonitor) throws ADriveException, InterruptedException,
            IOException;

    /**
     * Download a file using the download URL.
     *
     * @param outputStream
     *            The {@link OutputStream}.
     * @param downloadUrl
     *            The download URL of the file to be downloaded.
     * @throws ADriveException
     * @throws IOException
     */
    void downloadFileFromUrl(OutputStream outputStream, URL downloadUrl)
            throws ADriveException, InterruptedException, IOException;

    /**
     * Gets the download {@link URL} for an object.
     *
     * @param customerId
     *            The customer Id.
     * @param downloadPath
     *            The absolute path of the file to download.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @return URL to the object.
     * @throws ADriveException
     */
    URL getDownloadUrlByPath(String customerId, String downloadPath,
            OperationMonitor operationMonitor) throws ADriveException, InterruptedException;

    /**
     * Gets the download {@link URL} for an object.
     *
     * @param customerId
     *            The customer Id.
     * @param objectId
     *            The objectId of the object to be downloaded.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @return URL to the object.
     * @throws ADriveException
     */
    URL getDownloadUrlById(String customerId, String objectId, OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Gets an upload URL to upload a file.
     *
     * @param customerId
     *            The customer Id.
     * @param uploadPath
     *            The absolute path of the folder to upload to.
     * @param fileSize
     *            The size of the file to upload.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @return The upload URL response.
     * @throws ADriveException
     */
    UploadUrlResponse getUploadUrlByPath(String customerId, String uploadPath, long fileSize,
            OperationMonitor operationMonitor) throws ADriveException, InterruptedException;

    /**
     * Gets an upload URL to upload a file.
     *
     * @param customerId
     *            The customer Id.
     * @param uploadId
     *            The Id of the folder to upload to.
     * @param fileSize
     *            The size of the file to upload.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @return The upload URL response.
     * @throws ADriveException
     */
    UploadUrlResponse getUploadUrlById(String customerId, String uploadId, long fileSize,
            OperationMonitor operationMonitor) throws ADriveException, InterruptedException;

    /**
     * Query the assets for a given objectId.
     *
     * @param customerId
     *            The customer Id.
     * @param objectId
     *            The objectId of the object to get the assets for.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @return list of {@link Asset} objects
     * @throws ADriveException
     */
    List<Asset> listAssets(String customerId, String objectId, OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Query the assets for multiple objectIds.
     *
     * @param customerId
     *            The customer Id.
     * @param parentId
     *            An objectId of the parent folder.
     * @param objectIds
     *            A set of objectIds to query for.
     * @param fields
     *            A subset of response details to fetch.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @return A mapping from objectId to list of {@link Asset} objects.
     * @throws ADriveException
     */
    Map<String, List<Asset>> listAssetsBulk(String customerId, String parentId,
            final Set<String> objectIds, final Set<String> fields, OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Gets the user storage details.
     *
     * @param customerId
     *            The customer Id.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @return CustomerInformation The Storage Information for the customer
     * @throws ADriveException
     */
    CustomerInformation getUserStorage(String customerId, OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Lists the child details of a parent folder. The startToken continues a previous listing.
     *
     * @param customerId
     *            The customer Id.
     * @param parentPath
     *            The parent folder to list items of.
     * @param startToken
     *            The start token to go to next set of results.
     * @param sortOrder
     *            The sort order for the results.
     * @param limit
     *            limits the number of results.
     * @param responses
     *            The types of responses to be included.
     * @param recursive
     *            Whether to list recursively.
     * @param filter
     *            An expression used to filter query results.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @return A list of CloudDriveObjectInfo.
     * @throws ADriveException
     */
    List<CloudDriveObjectInfo> listByPath(String customerId, String parentPath,
    		String startToken, String sortOrder, Long limit, Set<String> responses,
            boolean recursive, String filter, OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Lists the child details of a parent folder. The startToken continues a previous listing.
     * See
     * {@link CloudDriveClient#listByPath(String, String, String, String, Long, Set, boolean, String, OperationMonitor)}
     * for more details.
     *
     * @param customerId
     *            The customer Id.
     * @param parentId
     *            The parent folder to list items of.
     * @param startToken
     *            The start token to go to next set of results.
     * @param sortOrder
     *            The sort order for the results.
     * @param limit
     *            limits the number of results.
     * @param responses
     *            The types of responses to be included.
     * @param recursive
     *            Whether to list recursively.
     * @param filter
     *            An expression used to filter query results.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @return A list of CloudDriveObjectInfo.
     * @throws ADriveException
     */
    List<CloudDriveObjectInfo> listById(String customerId, String parentId,
            String startToken, String sortOrder, Long limit, Set<String> responses,
            boolean recursive, String filter, OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Gets the info of an object given by its Id.
     *
     * @param customerId
     *            The customer Id.
     * @param objectId
     *            The Id of the object.
     * @param fields
     *            The fields to fetch.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @return The object info.
     * @throws ADriveException
     */
    CloudDriveObjectInfo getInfoById(String customerId, String objectId, Set<String> fields,
            OperationMonitor operationMonitor) throws ADriveException, InterruptedException;

    /**
     * Gets the info of an object given by its path.
     *
     * @param customerId
     *            The customer Id.
     * @param objectPath
     *            The absolute path of the object.
     * @param fields
     *            The fields to fetch.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @return The object info.
     * @throws ADriveException
     */
    CloudDriveObjectInfo getInfoByPath(String customerId, String objectPath, Set<String> fields,
            OperationMonitor operationMonitor) throws ADriveException, InterruptedException;

    /**
     * Gets the metadata of an object.
     *
     * @param customerId
     *            The customer Id.
     * @param objectId
     *            The objectId of the object.
     * @param fieldsOfMetadata The metadata fields to fetch.
     * @param attributeName the name of the application.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @return The metadata of the object.
     * @throws ADriveException
     */
	MetadataMap getMetadata(String customerId, String objectId,
			Set<String> fieldsOfMetadata, String attributeName,
			OperationMonitor operationMonitor) throws ADriveException,
			InterruptedException;

    /* -------------------------- Service Management APIs. -------------------------- */
    /**
     * Get the server's minimum supported version.
     *
     * @return The server's minimum supported version.
     * @throws ADriveException
     */
    long getMinimumSupportedVersion() throws ADriveException, InterruptedException;

    /**
     * Checks whether the client's version is supported by the server.
     *
     * @return True if the client's version is supported by the server. False otherwise.
     * @throws ADriveException
     */
    boolean isVersionSupported(long clientVersion) throws ADriveException, InterruptedException;

    /**
     * Checks whether the device may download files from the Cloud Drive server.
     *
     * @param customerId
     *            The customer Id.
     * @return true if the device may download, else false.
     * @throws ADriveException
     */
    boolean canDeviceDownload(String customerId) throws ADriveException, InterruptedException;

    /**
     * Gets the subscription problem if any.
     *
     * @param customerId
     *            The customer Id.
     * @return the subscription problem
     * @see SubscriptionProblem
     * @throws ADriveException
     */
    SubscriptionProblem getSubscriptionProblem(String customerId, OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /* ------------------------------ Control APIs. ------------------------------ */
    /**
     * Creates a new account.
     *
     * @param customerId
     *            The customer ID.
     * @param authToken
     *            is a valid authentication token.
     * @throws ADriveException
     */
    void createAccount(String customerId, String authToken)
            throws ADriveException, InterruptedException;

    /**
     * Gets an endpoint information for the given customer Id.
     *
     * @param customerId
     *            The customer Id.
     * @return The endpoint information.
     * @throws ADriveException
     */
    EndpointInfo getEndpointInfo(String customerId)
            throws ADriveException, InterruptedException;

    /**
     * Accepts the TermsOfUse with the termsOfUseId.
     *
     * @param customerId
     *            The customer Id.
     * @param termsOfUseId
     *            is one of {@link TermsOfUse#getTermsOfUseId()}.
     * @throws ADriveException
     */
    void acceptTermsOfUse(String customerId, String termsOfUseId)
            throws ADriveException, InterruptedException;

    /**
     * Gets the accepted {@link TermsOfUse}.
     *
     * @param customerId
     *            The customer Id.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @return the accepted {@link TermsOfUse}.
     * @throws ADriveException
     */
    String getAcceptedTermsOfUse(String customerId, OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /**
     * Gets a list of the available {@link TermsOfUse}.
     *
     * @param customerId
     *            The customer Id.
     * @return a list of the available {@link TermsOfUse}.
     * @throws ADriveException
     */
    List<TermsOfUse> getTermsOfUse(String customerId)
            throws ADriveException, InterruptedException;

    /* ------------------------------ Query APIs. ------------------------------ */
    /**
     * Selects the objects identified by the query.
     *
     * @param customerId
     *            The customer Id.
     * @param query
     *            The selection query.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @return response for the selection query
     * @throws ADriveException
     */
    List<CloudDriveObjectInfo> selectObjectInfo(String customerId, String query,
            OperationMonitor operationMonitor) throws ADriveException, InterruptedException;

    /**
     * Selects the metadata identified by the query.
     *
     * @param customerId
     *            The customer Id.
     * @param query
     *            The selection query.
     * @param operationMonitor
     *            An {@link OperationMonitor} to cancel this operation asynchronously.
     * @return response for the selection query
     * @throws ADriveException
     */
    List<String> selectMetadata(String customerId, String query, OperationMonitor operationMonitor)
            throws ADriveException, InterruptedException;

    /* ----------------- Get cached endpoints APIs. ----------------- */
    /**
     * Gets the device ID.
     *
     * @return The {@link DeviceId} object
     */
    DeviceId getDeviceId();

    /**
     * clear cached endpoints so that Cloud Drive checks for new end points
     */
    void clearCachedEndpoints();

    /**
     * Gets the account details.
     *
     * @param customerId
     *            The customer ID.
     * @return The {@link AccountDetails} object.
     * @throws ADriveException
     */
    AccountDetails getAccountDetails(String customerId)
            throws ADriveException, InterruptedException;
}
