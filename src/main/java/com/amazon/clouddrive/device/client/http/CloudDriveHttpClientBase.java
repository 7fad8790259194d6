/*
 * Implements the client operations by turning each call into a flat map of string arguments,
 * naming the service operation under "Operation", and passing the map to the subclass's
 * getServiceResponse. Before each operation the service endpoint and marketplace values are
 * resolved: they are read from user Preferences, fetched with getEndpointsExternal only when
 * missing, and copied into the Configuration singleton. Each reply is unwrapped from its
 * "<operation>Response" and "<operation>Result" objects, and its fields are turned into model
 * objects through lenient readers that fall back to null or to defaults. File content does not go
 * through getServiceResponse. Downloads stream from a URL the service returns, and uploads post a
 * multipart body to a URL the service returns, then confirm with a completion call. Both transfers
 * report progress to an optional OperationMonitor and check it for cancellation.
 */
package com.amazon.clouddrive.device.client.http;

import com.amazon.clouddrive.device.client.AccountDetails;
import com.amazon.clouddrive.device.client.AccountStatus;
import com.amazon.clouddrive.device.client.AccountStatusReason;
import com.amazon.clouddrive.device.client.Asset;
import com.amazon.clouddrive.device.client.CloudDriveClient;
import com.amazon.clouddrive.device.client.ConflictResolution;
import com.amazon.clouddrive.device.client.CustomerInformation;
import com.amazon.clouddrive.device.client.DeviceId;
import com.amazon.clouddrive.device.client.EmptyRecycleBinResponse;
import com.amazon.clouddrive.device.client.EndpointInfo;
import com.amazon.clouddrive.device.client.HttpRequest;
import com.amazon.clouddrive.device.client.MetadataMap;
import com.amazon.clouddrive.device.client.StorageSystem;
import com.amazon.clouddrive.device.client.SubscriptionProblem;
import com.amazon.clouddrive.device.client.TermsOfUse;
import com.amazon.clouddrive.device.client.TransactionType;
import com.amazon.clouddrive.device.client.UploadUrlResponse;
import com.amazon.clouddrive.device.client.monitor.MultipartEntityWithMonitor;
import com.amazon.clouddrive.device.client.monitor.OperationMonitor;
import com.amazon.clouddrive.device.config.Configuration;
import com.amazon.clouddrive.device.exception.ADriveException;
import com.amazon.clouddrive.device.exception.AccessDeniedException;
import com.amazon.clouddrive.device.exception.AccountAlreadyExistsException;
import com.amazon.clouddrive.device.exception.AccountLockedException;
import com.amazon.clouddrive.device.exception.AccountNotFoundException;
import com.amazon.clouddrive.device.exception.CloudDriveNetworkException;
import com.amazon.clouddrive.device.exception.CloudDriveRetryableException;
import com.amazon.clouddrive.device.exception.DownloadLimitationBreachException;
import com.amazon.clouddrive.device.exception.FileBinaryDataNotFoundException;
import com.amazon.clouddrive.device.exception.IOInterruptedException;
import com.amazon.clouddrive.device.exception.InvalidParameterException;
import com.amazon.clouddrive.device.exception.InvalidTokenException;
import com.amazon.clouddrive.device.exception.MetadataNotFoundException;
import com.amazon.clouddrive.device.exception.ObjectAlreadyExistsException;
import com.amazon.clouddrive.device.exception.ObjectLimitException;
import com.amazon.clouddrive.device.exception.RenameLimitExceededException;
import com.amazon.clouddrive.device.exception.StorageLimitException;
import com.amazon.clouddrive.device.exception.SystemException;
import com.amazon.clouddrive.device.util.DateUtil;
import com.amazon.zico.model.Source;
import com.amazon.zico.model.clouddrive.CloudDriveObjectInfo;
import com.amazon.zico.model.clouddrive.CloudDriveObjectStatus;
import com.amazon.zico.model.clouddrive.CloudDriveObjectType;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for Cloud Drive HTTP clients; subclasses supply the transport via
 * {@link #getServiceResponse(Map)}.
 */
public abstract class CloudDriveHttpClientBase implements CloudDriveClient
{
    
    /** The Constant CONNECT_TIMEOUT. */
    public static final int CONNECT_TIMEOUT = 5000;
    
    /** The Constant READ_TIMEOUT. */
    public static final int READ_TIMEOUT = 15000;
    
    /** The Constant BLOCK_SIZE. */
    public static final int BLOCK_SIZE = 32768;
    
    /**
     * Shared logger. The transfer and device-id paths log at debug level. The lenient JSON readers
     * further down log parse failures at error level, then go on with null or a default instead of
     * throwing.
     */
    private static final Logger LOG = LoggerFactory.getLogger( CloudDriveHttpClientBase.class );
    
    
    /**
     * Makes sure the endpoint is resolved for the customer, then sends the request.
     * 
     * @param bodyArgs
     *            the request arguments
     * @return the service response
     * @throws ADriveException
     */
    private JSONObject getServiceResponseAndEndpoint( final Map<String, String> bodyArgs )
            throws ADriveException
    {
        // The endpoint lookup runs before every operation that goes through this helper, so the
        // ADriveService.* Configuration entries are written before getServiceResponse runs, even
        // on a process's first call. Its EndpointInfo result is dropped here. When bodyArgs has no
        // "customerId", as in the two version queries, null is passed on; it only reaches the
        // service when the Preferences cache is empty.
        getEndpointInfo( bodyArgs.get( "customerId" ) );
        // All transport details, such as signing, URL building and error detection, are left to
        // the subclass. This class only builds the argument map and reads the JSON object that
        // comes back.
        return getServiceResponse( bodyArgs );
    }
    
    /**
     * Resolves the device endpoint, the signup marketplace id and the marketplace URL. Cached
     * copies in user Preferences are preferred, and the service is asked only when one of them is
     * missing. An EndpointInfo is built only on the fetch path. When all three values are already
     * cached, no request is made and the method returns null, so callers must not rely on a
     * non-null result.
     */
    @Override
    public EndpointInfo getEndpointInfo( final String customerId )
            throws ADriveException
    {
        final Configuration config = Configuration.getInstance();
        // The Preferences node is keyed by the package of the runtime class, not of this base
        // class, so subclasses in different packages keep separate caches.
        final Preferences prefs = Preferences.userNodeForPackage( getClass() );
        // Each cache key carries the configuration mode as a suffix. For example, mode "alpha"
        // gives "endPoint.alpha", "marketPlaceAsUrl.alpha" and "marketplaceId.alpha", so switching
        // modes never reuses another mode's values.
        final String endpointKey = "endPoint." + config.getMode();
        String endpoint = prefs.get( endpointKey, null );
        final String marketUrlKey = "marketPlaceAsUrl." + config.getMode();
        String marketUrlValue = prefs.get( marketUrlKey, null );
        final String marketIdKey = "marketplaceId." + config.getMode();
        String marketIdValue = prefs.get( marketIdKey, null );
        EndpointInfo info = null;
        // If any one of the three values is missing, all three are fetched again. A partly cleared
        // or partly written cache is therefore repaired by a single request.
        if ( ( endpoint == null ) || ( marketUrlValue == null ) || ( marketIdValue == null ) )
        {
            final HashMap<String, String> endpointBodyArgs = new HashMap<String, String>();
            endpointBodyArgs.put( "customerId", customerId );
            endpointBodyArgs.put( "Operation", "getEndpointsExternal" );
            // Calls getServiceResponse directly instead of getServiceResponseAndEndpoint. The
            // latter calls back into this method, and with an empty cache that would recurse
            // without end.
            final JSONObject response = getServiceResponse( endpointBodyArgs );
            final JSONObject resultObj = getResultFromResponse( response, "getEndpointsExternal" );
            try
            {
                // The mode test ignores case, so "Alpha" also takes this branch. Here the endpoint
                // comes from local configuration, not from the response. The response is still
                // needed, because the marketplace values and customerExists are read from it
                // below.
                if ( "alpha".equalsIgnoreCase( config.getMode() ) )
                {
                    endpoint = config.getString( "ADriveService.endPoint.alpha" );
                    // The path appended to the configured alpha endpoint depends on signRequests:
                    // path.device when signing is on, path.device2 otherwise. signRequests
                    // defaults to false, so path.device2 is used when the flag is not set.
                    endpoint = endpoint
                            +
                            ( config.getBoolean( "signRequests", false ) ? config.getString( "ADriveService.path.device" )
                                    : config.getString( "ADriveService.path.device2" ) );
                    LOG.debug( "setting endpoint to {}", endpoint );
                }
                else if ( config.getBoolean( "signRequests", false ) )
                {
                    // Outside alpha mode the endpoint is the response field that matches the
                    // signing setting. A missing field throws JSONException, which is wrapped
                    // below.
                    endpoint = resultObj.getString( "adriveServiceDevice" );
                }
                else
                {
                    // Same choice as in alpha mode: without signRequests, which defaults to false,
                    // the second device endpoint field is used.
                    endpoint = resultObj.getString( "adriveServiceDevice2" );
                }
                // The endpoint is cached before the marketplace fields are read. If one of the
                // later getString calls throws, the endpoint stays cached while a marketplace key
                // does not. The next call then sees a missing value and fetches all three again.
                prefs.put( endpointKey, endpoint );
                prefs.put( marketIdKey, resultObj.getString( "marketplaceAtSignup" ) );
                marketIdValue = resultObj.getString( "marketplaceAtSignup" );
                prefs.put( marketUrlKey, resultObj.getString( "marketplaceAsUrl" ) );
                marketUrlValue = resultObj.getString( "marketplaceAsUrl" );
                // customerExists is compared exactly and with case, so only "YES" yields true. For
                // example, "yes" or "NO" both give false, and a missing field throws
                // JSONException.
                info = new EndpointInfo( "YES".equals( resultObj.getString( "customerExists" ) ), marketUrlValue );
            }
            catch ( final JSONException ex )
            {
                // A reply without any of the expected fields becomes an ADriveException, with the
                // JSONException as its cause.
                throw new ADriveException( ex );
            }
        }
        // Runs on both the cached and the fetched path. The values are copied into Configuration
        // under an "ADriveService." prefix, for example "ADriveService.endPoint.alpha", so the
        // rest of the program can read them without touching Preferences.
        config.setString( "ADriveService." + endpointKey, endpoint );
        config.setString( "ADriveService." + marketIdKey, marketIdValue );
        config.setString( "ADriveService." + marketUrlKey, marketUrlValue );
        // Both device path settings are overwritten with empty strings on every lookup, after the
        // endpoint has been stored. In alpha mode that stored endpoint already has one of these
        // paths appended.
        config.setString( "ADriveService.path.device", "" );
        config.setString( "ADriveService.path.device2", "" );
        return info;
    }
    
    @Override
    public void clearCachedEndpoints()
    {
        // Uses the same per-package node as getEndpointInfo. clear removes every key in the node,
        // across all modes, so the next operation sends getEndpointsExternal again. The
        // Configuration copies are not removed here; the next lookup overwrites them.
        final Preferences prefs = Preferences.userNodeForPackage( getClass() );
        try
        {
            prefs.clear();
        }
        catch ( final BackingStoreException ex )
        {
            // A backing store failure is only logged. The caller is not told, and the cached
            // values may still be used afterwards.
            LOG.error( "failed to clear cached endpoints", ex );
        }
    }
    
    /**
     * Extracts the "&lt;methodName&gt;Result" object from the "&lt;methodName&gt;Response" object.
     * 
     * @param response
     *            the service response
     * @param methodName
     *            the operation name
     * @return the result object
     * @throws ADriveException
     */
    private JSONObject getResultFromResponse( final JSONObject response, final String methodName )
            throws ADriveException
    {
        final JSONObject bodyObj;
        try
        {
            // The unwrapping follows the operation name. For example, "getInfoById" reads
            // response.getInfoByIdResponse.getInfoByIdResult. If either level is missing,
            // JSONException is thrown and wrapped as ADriveException.
            bodyObj = response.getJSONObject( methodName + "Response" );
            return bodyObj.getJSONObject( methodName + "Result" );
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
    }
    
    /**
     * Maps a service error object to the matching exception.
     * 
     * @param errorObject
     *            the error object with "Code" and "Message"
     * @return the exception for the error code
     * @throws JSONException
     */
    public ADriveException getException( final JSONObject errorObject )
            throws JSONException
    {
        // Both "Code" and "Message" are required. If either is missing, JSONException goes to the
        // caller instead of an ADriveException being returned.
        final String code = errorObject.getString( "Code" );
        final String message = errorObject.getString( "Message" );
        // Codes are matched exactly and with case, in a fixed chain. "AccessDenied" is the only
        // code without the "Exception" suffix. Any unknown code gives a plain ADriveException
        // whose text joins code and message; for example, code "SomeCode" with message "text"
        // gives "SomeCode: text".
        return code.equals( "ObjectAlreadyExistsException" ) ?
                new ObjectAlreadyExistsException( message ) :
                    code.equals( "AccountNotFoundException" ) ?
                            new AccountNotFoundException( message ) :
                                code.equals( "AccountAlreadyExistsException" ) ?
                                        new AccountAlreadyExistsException( message ) :
                                            code.equals( "InvalidTokenException" ) ?
                                                    new InvalidTokenException( message ) :
                                                        code.equals( "MetadataNotFoundException" ) ?
                                                                new MetadataNotFoundException( message ) :
                                                                    code.equals( "InvalidParameterException" ) ?
                                                                            new InvalidParameterException( message )
                                                                            :
                                                                                code.equals( "DownloadLimitationBreachException" )
                                                                                        ?
                                                                                        new DownloadLimitationBreachException(
                                                                                                message ) :
                                                                                            code.equals( "AccessDenied"
                                                                                                    ) ?
                                                                                                    new AccessDeniedException(
                                                                                                            message ) :
                                                                                                        code.equals(
                                                                                                                "SystemException"
                                                                                                                ) ?
                                                                                                                new SystemException(
                                                                                                                        message ) :
                                                                                                                    code.equals(
                                                                                                                            "StorageLimitException"
                                                                                                                            ) ?
                                                                                                                            new StorageLimitException(
                                                                                                                                    message ) :
                                                                                                                                code.equals(
                                                                                                                                        "ObjectLimitException"
                                                                                                                                        ) ?
                                                                                                                                        new ObjectLimitException(
                                                                                                                                                message ) :
                                                                                                                                            code.equals(
                                                                                                                                                    "AccountLockedException"
                                                                                                                                                    ) ?
                                                                                                                                                    new AccountLockedException(
                                                                                                                                                            message ) :
                                                                                                                                                        code.equals(
                                                                                                                                                                "RenameLimitExceededException"
                                                                                                                                                                ) ?
                                                                                                                                                                new RenameLimitExceededException(
                                                                                                                                                                        message ) :
                                                                                                                                                                    code.equals( "FileBinaryDataNotFoundException" )
                                                                                                                                                                    ?
                                                                                                                                                                    new FileBinaryDataNotFoundException(
                                                                                                                                                                            message ) :
                                                                                                                                                                        new ADriveException(
                                                                                                                                                                                code + ": " + message );
    }
    
    /**
     * @param customerId
     *            the customer id
     * @param query
     *            the query
     * @return the selected items as strings
     * @throws ADriveException
     */
    @Override
    public List<String> selectMetadata( final String customerId, final String query,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        HashMap<String, String> bodyArgs;
        JSONObject response;
        final List<String> results;
        
        // The query string is passed to the service unchanged. No quoting or validation is done
        // here, so the caller must supply a complete statement.
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "query", query );
        bodyArgs.put(
                "Operation", "selectMetadata" );
        
        results = new ArrayList<String>();
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            // The result must hold an "items" array. If it is missing, JSONException is thrown and
            // wrapped as ADriveException. An empty array yields an empty list.
            final JSONArray items = getResultFromResponse( response, "selectMetadata" ).getJSONArray( "items" );
            for ( int i = 0; i < items.length(); i++ )
            {
                final Object item = items.get( i );
                // Each item is kept through toString. A string item is returned as is, a nested
                // JSON object becomes its JSON text, and a number becomes its decimal text.
                results.add( item.toString() );
            }
            return results;
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
    }
    
    @Override
    public List<CloudDriveObjectInfo> selectObjectInfo( final String customerId,
            final String whereClause, final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        HashMap<String, String> bodyArgs;
        JSONObject response;
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        // Only the condition comes from the caller; the fixed select prefix is prepended. For
        // example, a whereClause of "name='a.txt'" is sent as "select * from object where
        // name='a.txt'".
        bodyArgs.put(
                "query", "select * from object where " + whereClause );
        bodyArgs.put(
                "Operation", "selectMetadata" );
        
        final List<CloudDriveObjectInfo> results = new ArrayList<CloudDriveObjectInfo>();
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            final JSONArray items = getResultFromResponse( response, "selectMetadata" ).getJSONArray( "items" );
            for ( int i = 0; i < items.length(); i++ )
            {
                // Each item is read as a string and parsed again into a JSON object. Rows from
                // this query carry ISO date strings, so the select-specific converter is used
                // instead of the epoch-second one.
                results.add( getObjectInfoFromSelectResultObj( new JSONObject( items.getString( i ) ) ) );
            }
            return results;
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
    }
    
    @Override
    public MetadataMap getMetadata( final String customerId, final String objectId, final Set<String> domains,
            final String additionalKey, final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs = new HashMap<String, String>();
        final JSONObject response, resultObj;
        
        // getMetadata sends customer id, object id and the requested domain list. The
        // additionalKey argument is not added to the request map.
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "objectId", objectId );
        // Domains are sent under the "domains" list name, while getInfoById, getInfoByPath and the
        // list calls use "domainNames". domains must not be null, because putMembers iterates over
        // it; an empty set adds no keys.
        putMembers(
                bodyArgs, "domains", domains );
        bodyArgs.put(
                "Operation", "getMetadata" );
        response = getServiceResponseAndEndpoint( bodyArgs );
        resultObj = getResultFromResponse( response, "getMetadata" );
        // If the result has no "metadata" object, or it is JSON null, an empty MetadataMap is
        // returned instead of an error.
        return getMetadataObject( resultObj );
    }
    
    /**
     * Puts the value only if both name and value are non-empty.
     * 
     * @param bodyArgs
     * @param name
     * @param value
     */
    private void putIfNotEmpty( final Map<String, String> bodyArgs, final String name, final String value )
    {
        // Both name and value must be non-empty. A null or "" value is left out of the request, as
        // happens with a null maxItems in the list calls. Callers use this for optional arguments
        // the service should not see at all.
        if ( StringUtils.isNotEmpty( name ) && StringUtils.isNotEmpty( value ) )
        {
            bodyArgs.put( name, value );
        }
    }
    
    /**
     * Puts each member as "&lt;listName&gt;.member.&lt;n&gt;", numbered from 1.
     * 
     * @param bodyArgs
     * @param listName
     * @param set
     */
    private void putMembers( final Map<String, String> bodyArgs, final String listName, final Collection<String> set )
    {
        // Members are numbered from 1, and the counter goes up after each put. For example, {"a",
        // "b"} under "domains" gives "domains.member.1"="a" and "domains.member.2"="b". The
        // numbering follows the collection's iteration order, which for a hash set is arbitrary. A
        // null collection throws NullPointerException.
        int i = 1;
        for ( final String member : set )
        {
            bodyArgs.put( listName + ".member." + i++, member );
        }
    }
    
    @Override
    public CustomerInformation getUserStorage( final String customerId, final OperationMonitor operationMonitor )
            throws ADriveException
    {
        final HashMap<String, String> bodyArgs = new HashMap<String, String>();
        final JSONObject response, resultObj;
        
        // getUserStorage needs only the customer id and the operation name. The endpoint lookup
        // then uses that same customer id.
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "Operation", "getUserStorage" );
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            resultObj = getResultFromResponse( response, "getUserStorage" );
            // totalSpace, usedSpace, freeSpace and customerId are all required. If one is missing,
            // JSONException is thrown and wrapped as ADriveException.
            final long totalSpace = resultObj.getLong( "totalSpace" );
            final long usedSpace = resultObj.getLong( "usedSpace" );
            final long freeSpace = resultObj.getLong( "freeSpace" );
            final String cid = resultObj.getString( "customerId" );
            // The customer id stored in the result comes from the response, not from the argument.
            final CustomerInformation custInfo = new CustomerInformation( cid, totalSpace, usedSpace, freeSpace );
            return custInfo;
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
    }
    
    @Override
    public SubscriptionProblem getSubscriptionProblem( final String customerId, final OperationMonitor operationMonitor )
            throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs = new HashMap<String, String>();
        JSONObject response, resultObj;
        
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "Operation", "getSubscriptionProblem" );
        try
        {
            // Every field below is read with getString, so a reply missing any of the four fails
            // as a whole instead of yielding a partly filled SubscriptionProblem.
            response = getServiceResponseAndEndpoint( bodyArgs );
            resultObj = getResultFromResponse( response, "getSubscriptionProblem" );
            final String targetPlanId = resultObj.getString( "targetPlanId" );
            final String transTypeValue = resultObj.getString( "transactionType" );
            // Turning the text into a TransactionType is left to TransactionType.fromString;
            // unknown values are handled there.
            final TransactionType transType = TransactionType.fromString( transTypeValue );
            final String previousPlanDetail = resultObj.getString( "previousPlanDetail" );
            final String problemCode = resultObj.getString( "problemCode" );
            final SubscriptionProblem custProblem = new SubscriptionProblem( targetPlanId, transType,
                    previousPlanDetail, problemCode );
            return custProblem;
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
    }
    
    @Override
    public String getAcceptedTermsOfUse( final String customerId, final OperationMonitor operationMonitor )
            throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs = new HashMap<String, String>();
        JSONObject response;
        
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "Operation", "getAcceptedTermsOfUse" );
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            // Only "termsOfUse" is read from the result. A missing field becomes ADriveException.
            return getResultFromResponse( response, "getAcceptedTermsOfUse" ).getString( "termsOfUse" );
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
    }
    
    @Override
    public void acceptTermsOfUse( final String customerId, final String versionNumber )
            throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs = new HashMap<String, String>();
        final JSONObject response;
        
        // The device type and serial number are sent with the acceptance. getDeviceId is called
        // before the map is built, so it runs even if the request later fails.
        final DeviceId deviceId = getDeviceId();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "termsOfUse", versionNumber );
        bodyArgs.put(
                "deviceId.deviceType", deviceId.getDeviceType() );
        bodyArgs.put(
                "deviceId.deviceSerialNumber",
                deviceId.getDeviceSerialNumber() );
        bodyArgs.put(
                "Operation", "acceptTermsOfUse" );
        
        // The reply is not unwrapped or read. Success just means getServiceResponse returned
        // without throwing.
        response = getServiceResponseAndEndpoint( bodyArgs );
    }
    
    @Override
    public List<TermsOfUse> getTermsOfUse( final String customerId )
            throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs = new HashMap<String, String>();
        JSONObject response;
        final JSONArray termsArray;
        final List<TermsOfUse> termsList;
        
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "Operation", "getTermsOfUse" );
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            // The result must hold a "termsOfUseList" array. Entries are converted in array order,
            // and an empty array gives an empty list.
            termsArray = getResultFromResponse( response, "getTermsOfUse" ).getJSONArray( "termsOfUseList" );
            termsList = new ArrayList<TermsOfUse>();
            for ( int i = 0; i < termsArray.length(); i++ )
            {
                final JSONObject item = termsArray.getJSONObject( i );
                final TermsOfUse terms = getTermsOfUseFromObject( item );
                termsList.add( terms );
            }
            return termsList;
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
    }
    
    /**
     * @param obj
     * @return
     * @throws JSONException
     */
    private TermsOfUse getTermsOfUseFromObject( final JSONObject obj )
            throws JSONException
    {
        // version, url and marketplaceId are all required. If one is missing, JSONException goes
        // up to getTermsOfUse, which wraps it.
        return new TermsOfUse( obj.getString( "version" ), obj.getString( "url" ), obj.getString( "marketplaceId" ) );
    }
    
    /**
     * Download file by object id.
     * 
     * @param customerId
     *            the customer id parameter
     * @param objectId
     *            the object id parameter
     * @param data
     *            the stream to write the file to
     * @throws ADriveException
     * @throws IOException
     */
    
    @Override
    public void downloadFileById( final String customerId, final String objectId,
            final OutputStream data, final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException, IOException
    {
        // Two steps. A service call obtains a short download URL for the object, and the bytes are
        // then streamed from that URL. The same monitor covers both steps, and downloadFileFromUrl
        // closes the caller's stream whatever the outcome.
        final URL url = this.getDownloadUrlById( customerId, objectId, operationMonitor );
        
        this.downloadFileFromUrl( data, url, operationMonitor );
    }
    
    /**
     * Translate IOException into {@link CloudDriveNetworkException}.
     * 
     * @param is
     *            the InputStream to download from
     * @param buffer
     *            the buffer for reading bytes into
     * @return the value returned by {@link InputStream#read(byte[])}
     * @throws CloudDriveNetworkException
     *             if the read fails due to an IO error
     */
    private int readOrThrowNetworkException( final InputStream is, final byte[] buffer )
            throws CloudDriveNetworkException
    {
        try
        {
            // read returns the number of bytes placed in the buffer, or -1 at end of stream. Only
            // a failing read is turned into CloudDriveNetworkException; connect and write errors
            // in the caller stay IOException.
            return is.read( buffer );
        }
        catch ( final IOException e )
        {
            throw new CloudDriveNetworkException( e );
        }
    }
    
    /**
     * Download file from url. The output stream is closed afterwards.
     * 
     * @param data
     *            the stream to write the file to
     * @param url
     *            the download url
     * @param operationMonitor
     *            the monitor for progress and cancellation, may be null
     * @throws ADriveException
     * @throws IOException
     */
    
    public void downloadFileFromUrl( final OutputStream data, final URL url,
            final OperationMonitor operationMonitor )
                    throws ADriveException, IOException, InterruptedException
    {
        // Cancellation is checked before any connection is opened. Thread.interrupted also clears
        // the thread's interrupt flag, so the interrupt is consumed and reported only through the
        // InterruptedException.
        if ( Thread.interrupted()
                || ( ( operationMonitor != null ) && operationMonitor.isCancelled() ) )
        {
            throw new InterruptedException();
        }
        InputStream inStream = null;
        try
        {
        	int totalBytes;
        	//connect with the http URL connection
            final URLConnection conn = url.openConnection();
            // The connect timeout is 5000 ms and the read timeout 15000 ms. With URLConnection the
            // read timeout applies to each blocking read, not to the whole download, so a slow but
            // steady transfer can take longer than 15 seconds.
            conn.setConnectTimeout( CloudDriveHttpClientBase.CONNECT_TIMEOUT );
            conn.setReadTimeout( CloudDriveHttpClientBase.READ_TIMEOUT );
            conn.connect();
            if ( operationMonitor != null )
            {
            	//Retrieve the contentLength of the file to setProgress/ set the size of the file to operationMonitor
                totalBytes = conn.getContentLength();
                operationMonitor.setMaxProgress( totalBytes );
                operationMonitor.setFileSize( totalBytes );
                
            }
            int totalBytesRead = 0;
            inStream = conn.getInputStream();
            //Retrieve the data from the URL and add it to the buffer
            final byte[] buffer = new byte[CloudDriveHttpClientBase.BLOCK_SIZE]; 
            while ( true )
            {
                final int curBytesRead = readOrThrowNetworkException( inStream, buffer );
                // End of stream is the only normal exit from the loop.
                if ( curBytesRead == -1 )
                {
                    break;
                }
                data.write( buffer, 0, curBytesRead );
                // The running total is what the monitor receives. After two full blocks it is
                // 65536 bytes, and after a third read of 1000 bytes it is 66536.
                totalBytesRead += curBytesRead;
                if ( operationMonitor != null )
                {
                    // Progress and bytes transferred are both set to the same cumulative total
                    // after each block is written. They are not set to the size of the single
                    // block.
                    operationMonitor.setProgress( totalBytesRead );
                    operationMonitor.setBytesTransferred( totalBytesRead );
                }
                // Cancellation is checked again after each block is written. Bytes already written
                // stay in the caller's stream, and the finally block still closes both streams.
                if ( Thread.interrupted()
                        || ( ( operationMonitor != null ) && operationMonitor.isCancelled() ) )
                {
                    throw new InterruptedException();
                }
                
            }
            
        }
        catch ( final IOException e )
        {
            // Errors from opening, connecting or writing are logged and rethrown unchanged. Read
            // errors have already been turned into CloudDriveNetworkException.
            LOG.error( "Caught ", e );
            throw e;
            
        }
        finally
        {
            // The finally block takes ownership of the caller's stream. data is closed on success,
            // on cancellation and on failure, so callers must not write to it afterwards.
            if ( inStream != null )
            {
                try
                {
                    inStream.close();
                }
                catch ( final Throwable e )
                {
                    // If closing the input fails, the output is still closed before the close
                    // error is rethrown. Java's precise rethrow lets a caught Throwable be thrown
                    // from a method that declares only checked IOException and others.
                    data.close();
                    throw e;
                }
            }
            // Reached on the normal path and after a failed operation whose input closed cleanly.
            // data.close can itself throw, and that error would replace any exception already on
            // its way out.
            data.close();
        }
    }
    
    /**
     * Download file from url without operationMonitor.
     * 
     * @param data
     *            the stream to write the file to
     * @param url
     *            the download url
     * @throws ADriveException
     * @throws IOException
     */
    
    @Override
    public void downloadFileFromUrl( final OutputStream data, final URL url )
            throws ADriveException, IOException, InterruptedException
    {
        // With no monitor there is no progress reporting, and only a thread interrupt can cancel
        // the download.
        this.downloadFileFromUrl( data, url, null );
    }
    
    /**
     * Download file by path.
     * 
     * @param customerId
     *            the customer id parameter
     * @param path
     *            the path parameter
     * @param data
     *            the stream to write the file to
     * @throws ADriveException
     * @throws IOException
     */
    
    @Override
    public void downloadFileByPath( final String customerId, final String path, final OutputStream data,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException, IOException
    {
        // Same two steps as downloadFileById, but the download URL is looked up by path instead of
        // by object id.
        final URL url = this.getDownloadUrlByPath( customerId, path, operationMonitor );
        
        this.downloadFileFromUrl( data, url, operationMonitor );
    }
    
    /**
     * Creates a new object in the service. An object can be either a file or a folder.
     * 
     * @param customerId
     *            the customer id
     * @param type
     *            the type
     * @param parentId
     *            the parent id
     * @param name
     *            the name
     * @param overwrite
     *            if true then overwrite exisiting object
     * @return the created object info
     * @throws ADriveException
     */
    
    @Override
    public CloudDriveObjectInfo createById( final String customerId, final CloudDriveObjectType type,
            final String parentId, final String name, final boolean overwrite,
            final ConflictResolution conflictResolution,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs = new HashMap<String, String>();
        
        JSONObject response, resultObj;
        final CloudDriveObjectInfo objectInfo;
        
        // createById sends the parent id and name for the new object, plus the type chosen by the
        // caller.
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "type", type.toString() );
        bodyArgs.put(
                "parentId", parentId );
        bodyArgs.put(
                "name", name );
        // The boolean is sent as the literal text "true" or "false".
        bodyArgs.put(
                "overwrite", overwrite ? "true" : "false" );
        // conflictResolution is sent through toString, so it must not be null.
        bodyArgs.put(
                "conflictResolution", conflictResolution.toString() );
        // autoParent "true" and hidden "false" are fixed for every create; callers cannot change
        // them.
        bodyArgs.put(
                "autoParent", "true" );
        bodyArgs.put(
                "hidden", "false" );
        bodyArgs.put(
                "Operation", "createById" );
        
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            resultObj = getResultFromResponse( response, "createById" );
            // The created object's details are read with the epoch-second date converter, and the
            // caller gets its new object id from them.
            objectInfo = getObjectInfoFromResultObj( resultObj );
            return objectInfo;
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
    }
    
    /**
     * Creates a new object in the service. An object can be either a file or a folder.
     * 
     * @param customerId
     *            the customer id
     * @param type
     *            the type
     * @param parent
     *            the parent path
     * @param name
     *            the name
     * @param overwrite
     *            if true then overwrite exisiting object
     * @return the created object info
     * @throws ADriveException
     */
    
    @Override
    public CloudDriveObjectInfo createByPath( final String customerId, final CloudDriveObjectType type,
            final String parent, final String name, final boolean overwrite,
            final ConflictResolution conflictResolution,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        // Unlike createById, the by-path create also sends the device type and serial number.
        final DeviceId deviceId = getDeviceId();
        final HashMap<String, String> bodyArgs;
        final JSONObject response, resultObj;
        final CloudDriveObjectInfo objectInfo;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "type", type.toString() );
        // The parent folder path is sent under "path", and the new object's name goes separately
        // under "name".
        bodyArgs.put(
                "path", parent );
        bodyArgs.put(
                "name", name );
        bodyArgs.put(
                "overwrite", overwrite ? "true" : "false" );
        bodyArgs.put(
                "conflictResolution", conflictResolution.toString() );
        bodyArgs.put(
                "autoParent", "true" );
        bodyArgs.put(
                "hidden", "false" );
        bodyArgs.put(
                "deviceId.deviceType", deviceId.getDeviceType() );
        bodyArgs.put(
                "deviceId.deviceSerialNumber",
                deviceId.getDeviceSerialNumber() );
        bodyArgs.put(
                "Operation", "createByPath" );
        
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            resultObj = getResultFromResponse( response, "createByPath" );
            objectInfo = getObjectInfoFromResultObj( resultObj );
            return objectInfo;
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
    }
    
    /**
     * Gets the upload url response.
     * 
     * @param customerId
     *            the customer id
     * @param objectId
     *            the object id
     * @param size
     *            the size
     * @return the upload url response
     * @throws ADriveException
     */
    @Override
    public UploadUrlResponse getUploadUrlById( final String customerId, final String objectId, final long size,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        // Requests a one-time upload target for an existing object id. The device id is read first
        // and sent with the request.
        final DeviceId deviceId = getDeviceId();
        final HashMap<String, String> bodyArgs;
        final JSONObject response, resultObj;
        final UploadUrlResponse retVal;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "objectId", objectId );
        // The size is sent as decimal text, so a 1 MiB file is sent as "1048576".
        bodyArgs.put(
                "size", Long.toString( size ) );
        // The by-id request asks for verb POST with a fixed payer id. The by-path variant asks for
        // verb PUT together with method POST.
        bodyArgs.put(
                "verb", "POST" );
        bodyArgs.put(
                "payerId", "adrive" );
        bodyArgs.put(
                "deviceId.deviceType", deviceId.getDeviceType() );
        bodyArgs.put(
                "deviceId.deviceSerialNumber",
                deviceId.getDeviceSerialNumber() );
        bodyArgs.put(
                "Operation", "getUploadUrlById" );
        LOG.debug( "In getUploadUrlById(): device type: {}, device id: {}", deviceId.getDeviceType(),
                deviceId.getDeviceSerialNumber() );
        
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            resultObj = getResultFromResponse( response, "getUploadUrlById" );
            // The storage key and HTTP request details are parsed out of the result. The caller
            // must later pass that storage key back in the completion call.
            retVal = populateUploadUrlResponse( resultObj );
            return retVal;
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
    }
    
    /**
     * @param resultObj
     * @return
     * @throws JSONException
     */
    private UploadUrlResponse populateUploadUrlResponse( final JSONObject resultObj )
            throws JSONException
    {
        // customerId, objectId, path and storageKey are all required, along with the nested
        // httpRequest object. A missing one throws JSONException, which the calling operation
        // wraps.
        final String customerId = resultObj.getString( "customerId" );
        final String objectId = resultObj.getString( "objectId" );
        final HttpRequest httpRequest = populateHttpRequestObject( resultObj );
        final String path = resultObj.getString( "path" );
        final String storageKey = resultObj.getString( "storageKey" );
        
        final UploadUrlResponse retVal = new UploadUrlResponse(
                storageKey, httpRequest, path, objectId, customerId );
        return retVal;
    }
    
    /**
     * @param resultObj
     * @return
     * @throws JSONException
     */
    private HttpRequest populateHttpRequestObject( final JSONObject resultObj )
            throws JSONException
    {
        // The result must hold a nested "httpRequest" object with endpoint, methodName and
        // resourcePath strings.
        final JSONObject httpRequestObject = resultObj.getJSONObject( "httpRequest" );
        final String endPoint = httpRequestObject.getString( "endpoint" );
        final String methodName = httpRequestObject.getString( "methodName" );
        final String resourcePath = httpRequestObject.getString( "resourcePath" );
        // headers and parameters must both be present as JSON objects, even when they have no
        // entries; empty objects give empty maps.
        final JSONObject headersObj = httpRequestObject.getJSONObject( "headers" );
        final Map<String, String> headersMap = populateMapFromJSONObject( headersObj );
        final JSONObject parametersObj = httpRequestObject.getJSONObject( "parameters" );
        final Map<String, String> parametersMap = populateMapFromJSONObject( parametersObj );
        return new HttpRequest( resourcePath, parametersMap, headersMap, methodName, endPoint );
    }
    
    /**
     * @param jsonObj
     * @return
     * @throws JSONException
     */
    private Map<String, String> populateMapFromJSONObject( final JSONObject jsonObj )
            throws JSONException
    {
        final Map<String, String> map = new HashMap<String, String>();
        // names returns null for an object with no keys, so the null check turns an empty object
        // into an empty map instead of a NullPointerException.
        final JSONArray names = jsonObj.names();
        if ( names != null )
        {
            for ( int i = 0; i < names.length(); i++ )
            {
                final String key = names.getString( i );
                // Each value is read as a string. The map has no defined order, which later
                // decides the order of the upload's parameter parts.
                map.put( key, jsonObj.getString( key ) );
            }
        }
        return map;
    }
    
    @Override
    public UploadUrlResponse getUploadUrlByPath( final String customerId, final String path, final long size,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        // Path-based counterpart of getUploadUrlById, sending the same device id and payer id.
        final DeviceId deviceId = getDeviceId();
        final HashMap<String, String> bodyArgs;
        final JSONObject response, resultObj;
        final UploadUrlResponse retVal;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "path", path );
        bodyArgs.put(
                "size", Long.toString( size ) );
        // This request sends both a verb of PUT and a method of POST, where the by-id request
        // sends only verb POST.
        bodyArgs.put(
                "verb", "PUT" );
        bodyArgs.put(
                "method", "POST" );
        bodyArgs.put(
                "payerId", "adrive" );
        bodyArgs.put(
                "deviceId.deviceType", deviceId.getDeviceType() );
        bodyArgs.put(
                "deviceId.deviceSerialNumber",
                deviceId.getDeviceSerialNumber() );
        bodyArgs.put(
                "Operation", "getUploadUrlByPath" );
        
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            resultObj = getResultFromResponse( response, "getUploadUrlByPath" );
            retVal = populateUploadUrlResponse( resultObj );
            return retVal;
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
    }
    
    @Override
    public void completeFileUploadById( final String customerId, final String objectId, final String storageKey )
            throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs;
        JSONObject resultObj;
        JSONObject response;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "objectId", objectId );
        bodyArgs.put(
                "storageKey", storageKey );
        bodyArgs.put(
                "Operation", "completeFileUploadById" );
        
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            // Only the "completeFileUploadByIdResponse" wrapper is required; the result inside it
            // is not read. A reply without the wrapper becomes ADriveException.
            resultObj = response.getJSONObject( "completeFileUploadByIdResponse" );
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
    }
    
    @Override
    public void completeFileUploadByPath( final String customerId, final String path, final String storageKey )
            throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs;
        final JSONObject response;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "path", path );
        bodyArgs.put(
                "storageKey", storageKey );
        bodyArgs.put(
                "Operation", "completeFileUploadByPath" );
        response = getServiceResponseAndEndpoint( bodyArgs );
        // The by-path completion requires both the Response and Result levels. A missing level
        // becomes ADriveException.
        getResultFromResponse( response, "completeFileUploadByPath" );
    }
    
    /**
     * Gets the download url.
     * 
     * @param customerId
     *            the customer id
     * @param objectId
     *            the object id
     * @return the download url
     * @throws ADriveException
     */
    
    @Override
    public URL getDownloadUrlById( final String customerId, final String objectId,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        // The device id is read before the request. The lookup is logged at debug level together
        // with it.
        final DeviceId deviceId = getDeviceId();
        final String urlString;
        final HashMap<String, String> bodyArgs;
        final JSONObject response;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "objectId", objectId );
        bodyArgs.put(
                "deviceId.deviceType", deviceId.getDeviceType() );
        bodyArgs.put(
                "deviceId.deviceSerialNumber",
                deviceId.getDeviceSerialNumber() );
        // "attachment" is always sent as "true" for download URL requests.
        bodyArgs.put(
                "attachment", "true" );
        bodyArgs.put(
                "Operation", "getDownloadUrlById" );
        LOG.debug( "In getDownloadUrlById(): device type: {}, device id: {}", deviceId.getDeviceType(),
                deviceId.getDeviceSerialNumber() );
        
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            urlString = getResultFromResponse( response, "getDownloadUrlById" ).getString( "url" );
            // The service's string must be an absolute URL. A value without a protocol, for
            // example, throws MalformedURLException, which is wrapped as ADriveException.
            return new URL( urlString );
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
        catch ( final MalformedURLException e )
        {
            throw new ADriveException( e );
        }
    }
    
    /**
     * Gets the download url.
     * 
     * @param customerId
     *            the customer id
     * @param path
     *            the path
     * @return the download url
     * @throws ADriveException
     */
    
    @Override
    public URL getDownloadUrlByPath( final String customerId, final String path,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        // Path-based counterpart of getDownloadUrlById, with the same device id and attachment
        // flag.
        final DeviceId deviceId = getDeviceId();
        final String urlString;
        final HashMap<String, String> bodyArgs;
        final JSONObject response;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "path", path );
        bodyArgs.put(
                "deviceId.deviceType", deviceId.getDeviceType() );
        bodyArgs.put(
                "deviceId.deviceSerialNumber",
                deviceId.getDeviceSerialNumber() );
        bodyArgs.put(
                "attachment", "true" );
        bodyArgs.put(
                "Operation", "getDownloadUrlByPath" );
        LOG.debug( "In getDownloadUrlByPath(): device type: {}, device id: {}", deviceId.getDeviceType(),
                deviceId.getDeviceSerialNumber() );
        
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            urlString = getResultFromResponse( response, "getDownloadUrlByPath" ).getString( "url" );
            // Same URL parsing and wrapping as in the by-id lookup.
            return new URL( urlString );
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
        catch ( final MalformedURLException e )
        {
            throw new ADriveException( e );
        }
    }
    
    /**
     * Creates a file object under the parent id and uploads the file to it.
     * 
     * @param customerId
     *            the customer id
     * @param parentId
     *            the parent id
     * @param name
     *            the name
     * @param file
     *            the file to upload
     * @throws ADriveException
     */
    
    @Override
    public void uploadFileById( final String customerId, final String parentId, final String name,
            final File file, final ConflictResolution conflictResolution,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        final CloudDriveObjectInfo info;
        final String objectId;
        
        // Step one creates the file entry with overwrite forced to true and the caller's conflict
        // rule. Its new object id is the target of step two, the upload of the bytes.
        info = createById(
                customerId, CloudDriveObjectType.FILE, parentId, name, true, conflictResolution, operationMonitor );
        objectId = info.getObjectId();
        uploadFileByObjectId( customerId, objectId, name, file, operationMonitor );
    }
    
    /**
     * Creates a file object under the path and uploads the file to it.
     * 
     * @param customerId
     *            the customer id
     * @param path
     *            the parent path
     * @param name
     *            the name
     * @param file
     *            the file to upload
     * @throws ADriveException
     */
    
    @Override
    public void uploadFileByPath( final String customerId, final String path, final String name,
            final File file, final ConflictResolution conflictResolution,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        final CloudDriveObjectInfo info;
        final String objectId;
        
        // Same two steps as the by-id variant, but the file entry is created under a parent path.
        info = createByPath(
                customerId, CloudDriveObjectType.FILE, path, name, true, conflictResolution, operationMonitor );
        objectId = info.getObjectId();
        uploadFileByObjectId( customerId, objectId, name, file, operationMonitor );
    }
    
    @Override
    public void uploadFileByObjectId(
            final String customerId, final String objectId, final String name, final File file,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        final ContentBody contentBody;
        
        // The file is sent as an octet-stream part named after the given name, with UTF-8 as the
        // declared charset.
        contentBody = new FileBody( file,
                name, "application/octet-stream", "UTF-8" );
        // The size sent to the service comes from File.length, which is 0 for a file that does not
        // exist.
        uploadFileByObjectId( customerId, objectId, contentBody, name, file.length(), operationMonitor );
    }
    
    /**
     * Upload file by object id.
     * 
     * @param customerId
     *            the customer id
     * @param objectId
     *            the object id
     * @param is
     *            the InputStream
     * @param name
     *            the name
     * @param size
     *            the size
     * @throws ADriveException
     */
    private void uploadFileByObjectId(
            final String customerId, final String objectId, final InputStream is, final String name, final long size,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        final ContentBody contentBody;
        
        // The stream is wrapped as is. Its length is not checked against size, which is still sent
        // to the service as the upload size.
        contentBody = new InputStreamBody( is, name );
        uploadFileByObjectId( customerId, objectId, contentBody, name, size, operationMonitor );
    }
    
    /**
     * Upload file by object id.
     * 
     * @param customerId
     *            the customer id
     * @param objectId
     *            the object id
     * @param contentBody
     *            the ContentBody
     * @param name
     *            the name
     * @param size
     *            the size
     * @throws ADriveException
     */
    private void uploadFileByObjectId(
            final String customerId, final String objectId, final ContentBody contentBody,
            final String name, final long size,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        final UploadUrlResponse uuResponse;
        final HttpRequest httpRequest;
        final Map<String, String> parametersMap;
        final HttpClient httpclient;
        final HttpPost httpPost;
        final MultipartEntityWithMonitor entity;
        
        // Every upload, even one started by path, gets its upload URL and completes by object id.
        // The object must therefore already exist, which is why the public methods create it
        // first.
        uuResponse = getUploadUrlById( customerId, objectId, size, operationMonitor );
        httpRequest = uuResponse.getHttpRequest();
        parametersMap = httpRequest.getParameters();
        // A new HTTP client is made for each upload and shut down in the finally block below, so
        // no connections are kept between uploads.
        httpclient = new DefaultHttpClient();
        
        // Only the endpoint and the parameters of the returned HttpRequest are used to build this
        // post.
        httpPost = new HttpPost( httpRequest.getEndpoint() );
        // The monitor is handed to the multipart entity, so progress and cancellation during the
        // body transfer are reported there and not in this method.
        entity = new MultipartEntityWithMonitor(
                null, null, Charset.forName( "UTF-8" ), operationMonitor );
        try
        {
            // Each server parameter becomes a UTF-8 text part, in the map's key order, before the
            // file parts.
            final Set<String> keySet = parametersMap.keySet();
            for ( final String key : keySet )
            {
                
                entity.addPart( key, new StringBody( parametersMap.get( key ), Charset.forName( "UTF-8" ) ) );
            }
            // The "filename" part follows the parameters, and the "file" part is added last, so
            // the content comes after every text part in the body.
            entity.addPart( "filename", new StringBody( name, Charset.forName( "UTF-8" ) ) );
            entity.addPart( "file", contentBody );
            // Called once every part is in place and before the request is attached to the entity.
            entity.setFileSize();
            
            entity.setHttpUriRequest( httpPost );
        }
        catch ( final UnsupportedEncodingException e )
        {
            // Building StringBody parts with a Charset declares UnsupportedEncodingException,
            // which is wrapped as ADriveException.
            throw new ADriveException( e );
        }
        httpPost.setEntity( entity );
        
        try
        {
            // Only exceptions from execute stop the method; the status line is logged at debug
            // level and not checked here.
            final HttpResponse response = httpclient.execute( httpPost );
            LOG.debug( "HttpResponse: {}", response.getStatusLine() );
            
        }
        catch ( final IOInterruptedException e )
        {
            // The entity's IOInterruptedException is reported to the caller as a plain
            // InterruptedException.
            throw new InterruptedException();
        }
        catch ( final ClientProtocolException e )
        {
            // ClientProtocolException is a subclass of IOException, so this catch must come before
            // the IOException one to stay non-retryable.
            throw new ADriveException( e );
        }
        catch ( final IOException e )
        {
            // Any other transport failure is marked retryable, so the caller may try the upload
            // again.
            throw new CloudDriveRetryableException( e );
        }
        finally
        {
            // Shutting down the connection manager releases the client's connections whether the
            // post succeeded or failed.
            httpclient.getConnectionManager().shutdown();
            // Clients that implement Closeable are also closed. Errors from that close are ignored
            // so they cannot hide the result of the upload.
            if ( httpclient instanceof Closeable )
            {
                try
                {
                    ( ( Closeable ) httpclient ).close();
                }
                catch ( final IOException e )
                {
                }
            }
        }
        // Complete the upload
        
        completeFileUploadById( customerId, objectId, uuResponse.getStorageKey() );
        
    }
    
    /**
     * Creates a file object under the parent id and uploads the stream to it.
     * 
     * @param customerId
     *            the customer id
     * @param parentId
     *            the parent id
     * @param name
     *            the name
     * @param size
     *            the size
     * @param is
     *            the InputStream
     * @throws ADriveException
     */
    
    @Override
    public void uploadFileById( final String customerId, final String parentId, final String name, final long size,
            final InputStream is, final ConflictResolution conflictResolution,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        final CloudDriveObjectInfo info;
        final String objectId;
        
        // Stream version of the by-id upload: the entry is created first, then the stream is
        // uploaded with the size the caller gave.
        info = createById(
                customerId, CloudDriveObjectType.FILE, parentId, name, true, conflictResolution, operationMonitor );
        objectId = info.getObjectId();
        uploadFileByObjectId( customerId, objectId, is, name, size, operationMonitor );
    }
    
    /**
     * Creates a file object under the path and uploads the stream to it.
     * 
     * @param customerId
     *            the customer id
     * @param path
     *            the path
     * @param name
     *            the name
     * @param size
     *            the size
     * @param is
     *            the InputStream
     * @throws ADriveException
     */
    
    @Override
    public void uploadFileByPath( final String customerId, final String path, final String name,
            final long size, final InputStream is, final ConflictResolution conflictResolution,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        final CloudDriveObjectInfo info;
        final String objectId;
        
        // Stream version of the by-path upload, with the same two steps.
        info = createByPath(
                customerId, CloudDriveObjectType.FILE, path, name, true, conflictResolution, operationMonitor );
        objectId = info.getObjectId();
        uploadFileByObjectId( customerId, objectId, is, name, size, operationMonitor );
    }
    
    /**
     * Creates a new folder.
     * 
     * @param customerId
     *            the customer id
     * @param parentId
     *            the parent id
     * @param name
     *            the name
     * @throws ADriveException
     */
    
    @Override
    public void createFolderById( final String customerId, final String parentId,
            final String name, final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        // Folders are created with overwrite true and conflict rule RENAME. The created object's
        // details are discarded.
        createById(
                customerId, CloudDriveObjectType.FOLDER, parentId, name, true, ConflictResolution.RENAME,
                operationMonitor );
    }
    
    /**
     * Creates a new folder.
     * 
     * @param customerId
     *            the customer id
     * @param path
     *            the parent path
     * @param name
     *            the name
     * @throws ADriveException
     */
    
    @Override
    public void createFolderByPath( final String customerId, final String path,
            final String name, final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        // Same fixed create options as createFolderById, under a parent path.
        createByPath(
                customerId, CloudDriveObjectType.FOLDER, path, name, true, ConflictResolution.RENAME,
                operationMonitor );
    }
    
    /**
     * Gets the object info.
     * 
     * @param customerId
     *            the customer id
     * @param objectId
     *            the object id
     * @param domains
     *            the domain names
     * @return the object info
     * @throws ADriveException
     */
    
    @Override
    public CloudDriveObjectInfo getInfoById( final String customerId, final String objectId,
            final Set<String> domains,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
    
        // Checked once before the request is built. As in the download loop, Thread.interrupted
        // clears the interrupt flag when it reports one.
        if ( Thread.interrupted()
                || ( ( operationMonitor != null ) && operationMonitor.isCancelled() ) )
        {
            throw new InterruptedException();
        }
        final HashMap<String, String> bodyArgs;
        final JSONObject response, resultObj;
        final CloudDriveObjectInfo objectInfo;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "objectId", objectId );
        // Requested domains are sent as numbered "domainNames" members. domains must not be null.
        putMembers(
                bodyArgs, "domainNames", domains );
        // "populatePath" is always "true" for single-object info requests.
        bodyArgs.put(
                "populatePath", "true" );
        bodyArgs.put(
                "Operation", "getInfoById" );
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            resultObj = getResultFromResponse( response, "getInfoById" );
            objectInfo = getObjectInfoFromResultObj( resultObj );
            return objectInfo;
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
    }
    
    /**
     * @param resultObj
     * @return
     * @throws JSONException
     */
    private CloudDriveObjectInfo getObjectInfoFromResultObj( final JSONObject resultObj )
            throws JSONException
    {
        final CloudDriveObjectInfo info = new CloudDriveObjectInfo();
    
        info.setName( getNullableStringValue( resultObj, "name" ) );
        info.setSortName( getNullableStringValue( resultObj, "sortKeyName" ) );
        info.setObjectId( getNullableStringValue( resultObj, "objectId" ) );
        info.setParentObjectId( getNullableStringValue( resultObj, "parentObjectId" ) );
        // type and status are required. A missing field throws JSONException, and an unknown value
        // throws IllegalArgumentException. That exception is unchecked, so it passes through the
        // callers' JSONException catches unwrapped.
        info.setType( toCloudDriveObjectType( resultObj.getString( "type" ) ) );
        // The original source follows the parsed type: CLOUD_FOLDER when isFolder is true,
        // otherwise CLOUD_FILE.
        info.setOriginalSource( info.getType().isFolder() ? Source.CLOUD_FOLDER : Source.CLOUD_FILE );
        info.setStatus( toCloudDriveObjectStatus( resultObj.getString( "status" ) ) );
        // A missing or null size becomes 0, and a missing or null version becomes 1.
        info.setSize( getLongValueWithDefault( resultObj, "size", 0L ) );
        // These dates are epoch seconds and go through getNullableDateFromResultObj; a missing or
        // null value leaves the date null.
        info.setCreationDate( getNullableDateFromResultObj( resultObj, "creationDate" ) );
        info.setLastUpdatedDate( getNullableDateFromResultObj( resultObj, "lastUpdatedDate" ) );
        info.setExtension( getNullableStringValue( resultObj, "extension" ) );
        info.setAsin( getNullableStringValue( resultObj, "asin" ) );
        info.setPayerId( getNullableStringValue( resultObj, "payerId" ) );
        info.setVersion( getLongValueWithDefault( resultObj, "version", 1L ) );
        info.setMimeType( getNullableStringValue( resultObj, "mimeType" ) );
     
        return info;
    }
    
    /**
     * Like {@link #getObjectInfoFromResultObj(JSONObject)}, but dates are ISO strings.
     * 
     * @param resultObj
     * @return
     * @throws JSONException
     */
    private CloudDriveObjectInfo getObjectInfoFromSelectResultObj( final JSONObject resultObj )
            throws JSONException
    {
        final CloudDriveObjectInfo info = new CloudDriveObjectInfo();
        
        info.setName( getNullableStringValue( resultObj, "name" ) );
        info.setSortName( getNullableStringValue( resultObj, "sortKeyName" ) );
        info.setObjectId( getNullableStringValue( resultObj, "objectId" ) );
        info.setParentObjectId( getNullableStringValue( resultObj, "parentObjectId" ) );
        // Same field mapping and defaults as getObjectInfoFromResultObj. The only difference is
        // that the two dates are parsed as ISO strings.
        info.setType( toCloudDriveObjectType( resultObj.getString( "type" ) ) );
        info.setOriginalSource( info.getType().isFolder() ? Source.CLOUD_FOLDER: Source.CLOUD_FILE );
        info.setStatus( toCloudDriveObjectStatus( resultObj.getString( "status" ) ) );
        info.setSize( getLongValueWithDefault( resultObj, "size", 0L ) );
        info.setCreationDate( getNullableISODateFromResultObj( resultObj, "creationDate" ) );
        info.setLastUpdatedDate( getNullableISODateFromResultObj( resultObj, "lastUpdatedDate" ) );
        info.setExtension( getNullableStringValue( resultObj, "extension" ) );
        info.setAsin( getNullableStringValue( resultObj, "asin" ) );
        info.setPayerId( getNullableStringValue( resultObj, "payerId" ) );
        info.setVersion( getLongValueWithDefault( resultObj, "version", 1L ) );
        info.setMimeType( getNullableStringValue( resultObj, "mimeType" ) );
        
        return info;
    }
    
    /**
     * Translates a String to a {@link CloudDriveObjectType}.
     * @param type the String representation of a type
     * @return the corresponding type as a {@link CloudDriveObjectType}
     * @throws IllegalArgumentException if there is no matching type
     */
    private static CloudDriveObjectType toCloudDriveObjectType(String type) {
        CloudDriveObjectType objectType;
        // Matching is exact and with case, so "file" throws IllegalArgumentException. "RECYCLE"
        // maps to RECYCLE_FOLDER and "ROOT" to ROOT_FOLDER.
        switch (type) {
        case "FILE":
            objectType = CloudDriveObjectType.FILE;
            break;
        case "FOLDER":
            objectType = CloudDriveObjectType.FOLDER;
            break;
        case "RECYCLE":
            objectType = CloudDriveObjectType.RECYCLE_FOLDER;
            break;
        case "ROOT":
            objectType = CloudDriveObjectType.ROOT_FOLDER;
            break;
        default:
            throw new IllegalArgumentException("Not a valid Cloud Drive object type: " + type);
        }
        return objectType;
    }
    
    /**
     * Translates a String to a {@link CloudDriveObjectStatus}.
     * @param status the String representation of a status
     * @return the corresponding status as a {@link CloudDriveObjectStatus}
     * @throws IllegalArgumentException if there is no matching status
     */
    private static CloudDriveObjectStatus toCloudDriveObjectStatus(String status) {
        CloudDriveObjectStatus objectStatus;
        // Matching is exact and with case. Any text other than the four listed values throws
        // IllegalArgumentException.
        switch (status) {
        case "PENDING":
            objectStatus = CloudDriveObjectStatus.PENDING;
            break;
        case "AVAILABLE":
            objectStatus = CloudDriveObjectStatus.AVAILABLE;
            break;
        case "LOCKED":
            objectStatus = CloudDriveObjectStatus.LOCKED;
            break;
        case "RECYCLED":
            objectStatus = CloudDriveObjectStatus.RECYCLED;
            break;
        default:
            throw new IllegalArgumentException("Not a valid Cloud Drive object status: " + status);
        }
        return objectStatus;
    }
    
    /**
     * @param resultObj
     * @param key
     * @return the value, or null if missing or null
     * @throws JSONException
     */
    private String getNullableStringValue( final JSONObject resultObj, final String key )
            throws JSONException
    {
        // A key that is absent, or present with JSON null, gives null. If getString fails on a
        // present value, the error is logged and null is returned instead of an exception.
        if ( ( resultObj.has( key ) ) && ( !resultObj.isNull( key ) ) )
        {
            try
            {
                return resultObj.getString( key );
            }
            catch ( final JSONException e )
            {
                LOG.error( "JSONException", e );
            }
        }
        return null;
    }
    
    /**
     * @param resultObj
     * @param key
     * @param defaultValue
     * @return the value, or defaultValue if missing or null
     */
    private Long getLongValueWithDefault( final JSONObject resultObj, final String key, Long defaultValue )
    {
        // The value is read as a string and parsed with Long.valueOf. For example, "2048" gives
        // 2048, while absent or null gives the default. Text that Long.valueOf cannot parse, such
        // as "1.5", throws NumberFormatException, which this method does not catch.
        if ( ( resultObj.has( key ) ) && ( !resultObj.isNull( key ) ) )
        {
            try
            {
                defaultValue = Long.valueOf( resultObj.getString( key ) );
            }
            catch ( final JSONException e )
            {
                LOG.error( "JSONException", e );
            }
        }
        return defaultValue;
    }
    
    /**
     * @param resultObj
     * @param key
     * @param defaultValue
     * @return the value, or defaultValue if missing or null
     */
    private boolean getBooleanValueWithDefault( final JSONObject resultObj, final String key, boolean defaultValue )
    {
        // getBoolean accepts a JSON boolean or the strings "true" and "false" in any case. Any
        // other value is logged and the default is kept.
        if ( ( resultObj.has( key ) ) && ( !resultObj.isNull( key ) ) )
        {
            try
            {
                defaultValue = resultObj.getBoolean( key );
            }
            catch ( final JSONException e )
            {
                LOG.error( "JSONException", e );
            }
        }
        return defaultValue;
    }
    
    /**
     * Reads a date given in seconds since the epoch.
     * 
     * @param resultObj
     * @param key
     * @return the date, or null if missing or null
     */
    private Date getNullableDateFromResultObj( final JSONObject resultObj, final String key )
    {
        if ( ( resultObj.has( key ) ) && ( !resultObj.isNull( key ) ) )
        {
            try
            {
                // The value is epoch seconds, possibly with a fraction, scaled to milliseconds.
                // For example, 1300000000.25 gives 1300000000250 ms; anything below a millisecond
                // is cut off by the cast.
                final long timestamp = ( long ) ( resultObj.getDouble( key ) * 1000 );
                return new Date( timestamp );
            }
            catch ( final JSONException e )
            {
                LOG.error( "JSONException", e );
            }
        }
        return null;
    }
    
    private Date getNullableISODateFromResultObj( final JSONObject resultObj, final String key )
    {
        if ( ( resultObj.has( key ) ) && ( !resultObj.isNull( key ) ) )
        {
            try
            {
                final String isoDateString = resultObj.getString( key );
                // Any failure while parsing the ISO string is logged and gives null, so a bad date
                // never fails the whole object.
                return DateUtil.createDateFromIsoString( isoDateString );
            }
            catch ( final JSONException e )
            {
                LOG.error( "JSONException", e );
            }
            catch ( final Exception e )
            {
                LOG.error( "Exception", e );
            }
        }
        return null;
    }
    
    /**
     * @param resultObj
     * @return
     */
    private StorageSystem getStorageSystemObject( final JSONObject resultObj )
    {
        final String key = "storageSystem";
        // Builds a StorageSystem from a nested "storageSystem" object, if one is present. Missing
        // fields become null and encrypted defaults to false. If the key is absent or null, or
        // reading it fails, null is returned.
        if ( ( resultObj.has( key ) ) && ( !resultObj.isNull( key ) ) )
        {
            try
            {
                final JSONObject storageSystemObj = resultObj.getJSONObject( key );
                if ( storageSystemObj != null )
                {
                    return new StorageSystem(
                            getNullableStringValue( storageSystemObj, "type" ),
                            getNullableStringValue( storageSystemObj, "storageKey" ),
                            getBooleanValueWithDefault( storageSystemObj, "encrypted", false ),
                            getNullableStringValue( storageSystemObj, "payerId" ) );
                }
            }
            catch ( final JSONException e )
            {
                LOG.error( "JSONException", e );
            }
        }
        return null;
    }
    
    /**
     * @param resultObj
     * @return
     */
    private MetadataMap getMetadataObject( final JSONObject resultObj )
    {
        
        final String key = "metadata";
        final MetadataMap map;
        
        map = new MetadataMap();
        // A missing or null "metadata" key gives an empty map, not null.
        if ( ( resultObj.has( key ) ) && ( !resultObj.isNull( key ) ) )
        {
            try
            {
                final JSONObject metadataObj = resultObj.getJSONObject( key );
                final JSONArray names = metadataObj.names();
                // An empty metadata object has no names, which is why the null check is needed.
                if ( names != null )
                {
                    for ( int i = 0; i < names.length(); i++ )
                    {
                        final String dataKey = names.getString( i );
                        // A JSON null value is stored as a null entry under its key, not left out.
                        map.put(
                                dataKey, getNullableStringValue( metadataObj, dataKey ) );
                    }
                }
            }
            catch ( final JSONException e )
            {
                // If reading fails partway through, the entries added so far stay in the returned
                // map.
                LOG.error( "JSONException: ", e );
            }
        }
        return map;
    }
    
    /**
     * Gets the object info.
     * 
     * @param customerId
     *            the customer id parameter
     * @param path
     *            the path parameter
     * @param domains
     *            the domain names
     * @throws ADriveException
     */
    
    @Override
    public CloudDriveObjectInfo getInfoByPath( final String customerId, final String path,
            final Set<String> domains,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs;
        final JSONObject response, resultObj;
        final CloudDriveObjectInfo objectInfo;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "path", path );
        // Same "domainNames" list and "populatePath" flag as getInfoById. Unlike getInfoById, this
        // method does not check for cancellation before sending.
        putMembers(
                bodyArgs, "domainNames", domains );
        bodyArgs.put(
                "populatePath", "true" );
        bodyArgs.put(
                "Operation", "getInfoByPath" );
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            resultObj = getResultFromResponse( response, "getInfoByPath" );
            objectInfo = getObjectInfoFromResultObj( resultObj );
            return objectInfo;
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
        
    }
    
    /**
     * List by id.
     * 
     * @param customerId
     *            the customer id
     * @param objectId
     *            the object id
     * @param ordering
     *            the ordering
     * @param nextToken
     *            the paging token
     * @param maxItems
     *            the maximum number of items
     * @param filter
     *            the filter
     * @return the list
     * @throws ADriveException
     */
    
    @Override
    public List<CloudDriveObjectInfo> listById( final String customerId, final String objectId,
            final String ordering, final String nextToken, final Long maxItems, final Set<String> domains,
            final boolean showHidden, final String filter, final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs;
        final JSONObject response;
        final JSONArray objectArray;
        final List<CloudDriveObjectInfo> list;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "objectId", objectId );
        // ordering, nextToken, maxItems and filter are optional. Each one that is null or empty is
        // left out of the request.
        putIfNotEmpty(
                bodyArgs, "ordering", ordering );
        putIfNotEmpty(
                bodyArgs, "nextToken", nextToken );
        // A null maxItems becomes null here and is then skipped by putIfNotEmpty. For example, 50
        // is sent as "50".
        putIfNotEmpty(
                bodyArgs, "maxItems", maxItems == null ? null : maxItems.toString() );
        putMembers(
                bodyArgs, "domainNames", domains );
        // showHidden is always sent, because Boolean.toString never returns an empty string.
        putIfNotEmpty(
                bodyArgs, "showHidden", Boolean.toString( showHidden ) );
        putIfNotEmpty(
                bodyArgs, "filter", filter );
        bodyArgs.put(
                "Operation", "listById" );
        list = new ArrayList<CloudDriveObjectInfo>();
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            // The result must hold an "objects" array. Objects are converted in array order with
            // epoch-second dates, and an empty array yields an empty list.
            objectArray = getResultFromResponse( response, "listById" ).getJSONArray( "objects" );
            for ( int i = 0; i < objectArray.length(); i++ )
            {
                final JSONObject item = objectArray.getJSONObject( i );
                final CloudDriveObjectInfo objectInfo = getObjectInfoFromResultObj( item );
                list.add( objectInfo );
            }
            return list;
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
    }
    
    /**
     * List by path.
     * 
     * @param customerId
     *            the customer id
     * @param path
     *            the path
     * @param ordering
     *            the ordering
     * @param nextToken
     *            the paging token
     * @param maxItems
     *            the maximum number of items
     * @param filter
     *            the filter
     * @return the list
     * @throws ADriveException
     */
    
    @Override
    public List<CloudDriveObjectInfo> listByPath( final String customerId, final String path,
            final String ordering, final String nextToken, final Long maxItems, final Set<String> domains,
            final boolean showHidden, final String filter, final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs;
        final JSONObject response;
        final JSONArray objectArray;
        final List<CloudDriveObjectInfo> list;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "path", path );
        putIfNotEmpty(
                bodyArgs, "ordering", ordering );
        putIfNotEmpty(
                bodyArgs, "nextToken", nextToken );
        putIfNotEmpty(
                bodyArgs, "maxItems", maxItems == null ? null : maxItems.toString() );
        putMembers(
                bodyArgs, "domainNames", domains );
        putIfNotEmpty(
                bodyArgs, "showHidden", Boolean.toString( showHidden ) );
        putIfNotEmpty(
                bodyArgs, "filter", filter );
        // The operation name is a non-empty constant, so it is always added even though
        // putIfNotEmpty is used.
        putIfNotEmpty(
                bodyArgs, "Operation", "listByPath" );
        list = new ArrayList<CloudDriveObjectInfo>();
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            // Reads the "objects" array under the listByPath result, converting it the same way as
            // listById.
            objectArray = getResultFromResponse( response, "listByPath" ).getJSONArray( "objects" );
            for ( int i = 0; i < objectArray.length(); i++ )
            {
                final JSONObject item = objectArray.getJSONObject( i );
                final CloudDriveObjectInfo objectInfo = getObjectInfoFromResultObj( item );
                list.add( objectInfo );
            }
            return list;
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
    }
    
    /**
     * Move an object from one place to another inside the cloud.
     * 
     * @param customerId
     *            the customer id
     * @param sourceId
     *            the source id
     * @param destinationParentId
     *            the destination parent id
     * @param destinationName
     *            the destination name
     * @param conflictResolution
     *            the Conflict Resolution to be applied
     * @throws ADriveException
     */
    
    @Override
    public void moveById( final String customerId, final String sourceId, final String destinationParentId,
            final String destinationName,
            final ConflictResolution conflictResolution, final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs;
        JSONObject resultObj;
        JSONObject response;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "sourceId", sourceId );
        bodyArgs.put(
                "destinationParentId", destinationParentId );
        bodyArgs.put(
                "destinationName", destinationName );
        // overwrite is always "true" for moves. Only conflictResolution, which must not be null,
        // comes from the caller.
        bodyArgs.put(
                "overwrite", "true" );
        bodyArgs.put(
                "conflictResolution", conflictResolution.toString() );
        bodyArgs.put(
                "Operation", "moveById" );
        
        response = getServiceResponseAndEndpoint( bodyArgs );
        // The result object must be present, or ADriveException is thrown. Its contents are not
        // read.
        resultObj = getResultFromResponse( response, "moveById" );
    }
    
    /**
     * Move by id to path.
     * 
     * @param customerId
     *            the customer id
     * @param sourceId
     *            the source id
     * @param destinationPath
     *            the destination path
     * @param destinationName
     *            the destination name
     * @param conflictResolution
     *            the Conflict Resolution to be applied
     * @throws ADriveException
     */
    
    @Override
    public void moveByIdToPath( final String customerId, final String sourceId, final String destinationPath,
            final String destinationName,
            final boolean autoParent,
            final ConflictResolution conflictResolution,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "sourceId", sourceId );
        bodyArgs.put(
                "destinationPath", destinationPath );
        bodyArgs.put(
                "destinationName", destinationName );
        // autoParent comes from the caller here, while overwrite stays fixed at "true".
        bodyArgs.put(
                "autoParent", autoParent ? "true" : "false" );
        bodyArgs.put(
                "overwrite", "true" );
        bodyArgs.put(
                "conflictResolution", conflictResolution.toString() );
        bodyArgs.put(
                "Operation", "moveByIdToPath" );
        
        // The reply is not unwrapped. Success means only that getServiceResponse returned without
        // throwing.
        getServiceResponseAndEndpoint( bodyArgs );
    }
    
    /**
     * Move by path.
     * 
     * @param customerId
     *            the customer id
     * @param sourcePath
     *            the source path
     * @param destinationPath
     *            the destination path
     * @param destinationName
     *            the destination name
     * @param autoParent
     *            true, to automatically create the destination parent folder if it does not exist
     * @param conflictResolution
     *            the Conflict Resolution to be applied
     * @throws ADriveException
     */
    
    @Override
    public void moveByPath( final String customerId, final String sourcePath, final String destinationPath,
            final String destinationName, final boolean autoParent, final ConflictResolution conflictResolution,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs;
        final JSONObject response, resultObj;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "sourcePath", sourcePath );
        bodyArgs.put(
                "destinationPath", destinationPath );
        bodyArgs.put(
                "destinationName", destinationName );
        bodyArgs.put(
                "autoParent", autoParent ? "true" : "false" );
        bodyArgs.put(
                "overwrite", "true" );
        bodyArgs.put(
                "conflictResolution", conflictResolution.toString() );
        bodyArgs.put(
                "Operation", "moveByPath" );
        response = getServiceResponseAndEndpoint( bodyArgs );
        // The moveByPath result object must be present. Its contents are not read.
        resultObj = getResultFromResponse( response, "moveByPath" );
    }
    
    /**
     * Copy by id.
     * 
     * @param customerId
     *            the customer id
     * @param sourceId
     *            the source id
     * @param destinationParentId
     *            the destination parent id
     * @param destinationName
     *            the destination name
     * @param conflictResolution
     *            the Conflict Resolution to be applied
     * @throws ADriveException
     */
    
    @Override
    public void copyById( final String customerId, final String sourceId, final String destinationParentId,
            final String destinationName,
            final ConflictResolution conflictResolution, final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs;
        final JSONObject response, resultObj;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "sourceId", sourceId );
        bodyArgs.put(
                "destinationParentId", destinationParentId );
        bodyArgs.put(
                "destinationName", destinationName );
        // Copies send the same fixed payer id as the upload URL requests, plus overwrite "true".
        bodyArgs.put(
                "payerId", "adrive" );
        bodyArgs.put(
                "overwrite", "true" );
        bodyArgs.put(
                "conflictResolution", conflictResolution.toString() );
        bodyArgs.put(
                "Operation", "copyById" );
        response = getServiceResponseAndEndpoint( bodyArgs );
        // The copyById result object must be present. Its contents are not read.
        resultObj = getResultFromResponse( response, "copyById" );
    }
    
    /**
     * Copy by path.
     * 
     * @param customerId
     *            the customer id
     * @param sourcePath
     *            the source path
     * @param destinationPath
     *            the destination path
     * @param destinationName
     *            the destination name
     * @param autoParent
     *            true, to automatically create the destination parent folder if it does not exist
     * @param conflictResolution
     *            the Conflict Resolution to be applied
     * @throws ADriveException
     */
    
    @Override
    public void copyByPath( final String customerId, final String sourcePath, final String destinationPath,
            final String destinationName, final boolean autoParent, final ConflictResolution conflictResolution,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs;
        final JSONObject response, resultObj;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "sourcePath", sourcePath );
        bodyArgs.put(
                "destinationPath", destinationPath );
        bodyArgs.put(
                "destinationName", destinationName );
        bodyArgs.put(
                "autoParent", autoParent ? "true" : "false" );
        bodyArgs.put(
                "overwrite", "true" );
        bodyArgs.put(
                "conflictResolution", conflictResolution.toString() );
        bodyArgs.put(
                "Operation", "copyByPath" );
        response = getServiceResponseAndEndpoint( bodyArgs );
        // The copyByPath result object must be present. Its contents are not read.
        resultObj = getResultFromResponse( response, "copyByPath" );
    }
    
    /**
     * Removes an object from the cloud.
     * 
     * @param customerId
     *            the customer id
     * @param objectId
     *            the object id
     * @throws ADriveException
     */
    
    @Override
    public void removeById( final String customerId, final String objectId, final OperationMonitor operationMonitor )
            throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "objectId", objectId );
        bodyArgs.put(
                "Operation", "removeById" );
        // The reply is not unwrapped. Success means only that getServiceResponse returned without
        // throwing.
        getServiceResponseAndEndpoint( bodyArgs );
    }
    
    /**
     * Removes an object from the cloud.
     * 
     * @param customerId
     *            the customer id
     * @param path
     *            the path
     * @throws ADriveException
     */
    
    @Override
    public void removeByPath( final String customerId, final String path, final OperationMonitor operationMonitor )
            throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "path", path );
        bodyArgs.put(
                "Operation", "removeByPath" );
        // As with removeById, only a thrown error signals failure.
        getServiceResponseAndEndpoint( bodyArgs );
    }
    
    /**
     * Flags an object to be recycled from the cloud.
     * 
     * @param customerId
     *            the customer id
     * @param objectId
     *            the object id
     * @throws ADriveException
     */
    
    @Override
    public void recycleById( final String customerId, final String objectId, final OperationMonitor operationMonitor )
            throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs;
        final JSONObject response, resultObj;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "objectId", objectId );
        bodyArgs.put(
                "Operation", "recycleById" );
        response = getServiceResponseAndEndpoint( bodyArgs );
        // Recycling needs the result object to be present. Its contents are ignored.
        resultObj = getResultFromResponse( response, "recycleById" );
    }
    
    /**
     * Flags an object to be recycled from the cloud.
     * 
     * @param customerId
     *            the customer id
     * @param path
     *            the path
     * @throws ADriveException
     */
    
    @Override
    public void recycleByPath( final String customerId, final String path, final OperationMonitor operationMonitor )
            throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs;
        final JSONObject response, resultObj;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "path", path );
        bodyArgs.put(
                "Operation", "recycleByPath" );
        response = getServiceResponseAndEndpoint( bodyArgs );
        // The by-path recycle reply is checked only for the presence of its result object.
        resultObj = getResultFromResponse( response, "recycleByPath" );
    }
    
    /**
     * Restores to the object under id.
     * 
     * @param customerId
     *            the customer id
     * @param objectId
     *            the object id
     * @throws ADriveException
     */
    
    @Override
    public void restoreById( final String customerId, final String objectId, final OperationMonitor operationMonitor )
            throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs;
        final JSONObject response, resultObj;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "objectId", objectId );
        bodyArgs.put(
                "Operation", "restoreById" );
        response = getServiceResponseAndEndpoint( bodyArgs );
        // Restoring needs the result object to be present. Its contents are ignored.
        resultObj = getResultFromResponse( response, "restoreById" );
    }
    
    /**
     * Restores to the object under path.
     * 
     * @param customerId
     *            the customer id
     * @param path
     *            the path
     * @throws ADriveException
     */
    
    @Override
    public void restoreByPath( final String customerId, final String path, final OperationMonitor operationMonitor )
            throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs;
        final JSONObject response, resultObj;
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "path", path );
        bodyArgs.put(
                "Operation", "restoreByPath" );
        response = getServiceResponseAndEndpoint( bodyArgs );
        // The by-path restore reply is checked only for the presence of its result object.
        resultObj = getResultFromResponse( response, "restoreByPath" );
    }
    
    @Override
    public EmptyRecycleBinResponse emptyRecycleBin( final String customerId, final OperationMonitor operationMonitor )
            throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs;
        
        final JSONObject response, resultObj;
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "Operation", "emptyRecycleBin" );
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            resultObj = getResultFromResponse( response, "emptyRecycleBin" );
            // customerId and partial are both required. partial is read with getBoolean and passed
            // on, so the caller can tell whether the bin was fully emptied.
            return new EmptyRecycleBinResponse( resultObj.getString( "customerId" ), resultObj.getBoolean( "partial" ) );
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
    }
    
    /* (non-Javadoc)
     * @see com.amazon.clouddrive.device.client.CloudDriveClient#canDeviceDownload(java.lang.String)
     */
    
    @Override
    public boolean canDeviceDownload( final String customerId )
            throws ADriveException, InterruptedException
    {
        JSONObject response;
        final HashMap<String, String> bodyArgs;
        final DeviceId deviceId = getDeviceId();
        
        bodyArgs = new HashMap<String, String>();
        
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "deviceId.deviceType", deviceId.getDeviceType() );
        bodyArgs.put(
                "deviceId.deviceSerialNumber",
                deviceId.getDeviceSerialNumber() );
        bodyArgs.put(
                "Operation", "canDeviceDownload" );
        
        // The device pair is sent and logged. The answer is tied to that device, not only to the
        // customer.
        LOG.debug( "In canDeviceDownload(): device type: {}, device id: {}", deviceId.getDeviceType(),
                deviceId
                        .getDeviceSerialNumber() );
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            // canDownload is required. A missing field becomes ADriveException instead of
            // defaulting to false.
            return getResultFromResponse( response, "canDeviceDownload" ).getBoolean( "canDownload" );
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
        
    }
    
    /*
     * Bulk operations are not implemented by this client and do nothing.
     */
    
    @Override
    public void moveBulkById( final String customerId, final String query,
            final List<String> sourceInclusionIds, final List<String> sourceExclusionIds,
            final String destinationParentId, final ConflictResolution conflictResolution,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        
    }
    
    @Override
    public void copyBulkById( final String customerId, final String query,
            final List<String> sourceInclusionIds, final List<String> sourceExclusionIds,
            final String destinationParentId, final ConflictResolution conflictResolution,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        
    }
    
    @Override
    public void removeBulkById( final String customerId, final String query,
            final List<String> inclusionIds, final List<String> exclusionIds,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        
    }
    
    @Override
    public void recycleBulkById( final String customerId, final String query,
            final List<String> inclusionIds, final List<String> exclusionIds,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        
    }
    
    @Override
    public void restoreBulkById( final String customerId, final String query,
            final List<String> inclusionIds, final List<String> exclusionIds,
            final OperationMonitor operationMonitor )
                    throws ADriveException, InterruptedException
    {
        
    }
    
    @Override
    public List<Asset> listAssets(
            final String customerId, final String objectId, final OperationMonitor operationMonitor )
                    throws ADriveException
    {
        final HashMap<String, String> bodyArgs;
        final JSONObject response, resultObj;
        final List<Asset> assets;
        
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "objectId", objectId );
        bodyArgs.put(
                "Operation", "listAssets" );
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            resultObj = getResultFromResponse( response, "listAssets" );
            assets = new ArrayList<Asset>();
            
            // The result must hold an "assetObjectList" array. Assets are converted in array
            // order.
            final JSONArray objectArray = resultObj.getJSONArray( "assetObjectList" );
            for ( int i = 0; i < objectArray.length(); i++ )
            {
                final JSONObject item = objectArray.getJSONObject( i );
                final Asset asset = getAssetFromResultObj( item );
                assets.add( asset );
            }
            return assets;
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
    }
    
    @Override
    public Map<String, List<Asset>> listAssetsBulk( final String customerId, final String query,
            final Set<String> inclusionIds, final Set<String> exclusionIds,
            final OperationMonitor operationMonitor )
                    throws ADriveException
    {
        final HashMap<String, String> bodyArgs;
        final JSONObject response, resultObj;
        bodyArgs = new HashMap<String, String>();
        bodyArgs.put( "customerId", customerId );
        // The query is optional and left out when null or empty.
        putIfNotEmpty( bodyArgs, "query", query );
        // Unlike the other list arguments in this class, null id sets are allowed here and simply
        // left out.
        if ( inclusionIds != null )
        {
            putMembers( bodyArgs, "inclusionIds", inclusionIds );
        }
        if ( exclusionIds != null )
        {
            putMembers( bodyArgs, "exclusionIds", exclusionIds );
        }
        bodyArgs.put( "Operation", "listAssetsBulk" );
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            resultObj = getResultFromResponse( response, "listAssetsBulk" );
            // A LinkedHashMap keeps the order in which the keys iterator returns object ids.
            final LinkedHashMap<String, List<Asset>> result =
                    new LinkedHashMap<String, List<Asset>>();
            final JSONObject map = resultObj.getJSONObject( "assetObjectListMap" );
            final Iterator<String> i = map.keys();
            while ( i.hasNext() )
            {
                final String key = i.next();
                final JSONArray arr = map.getJSONArray( key );
                // Each array of assets is converted into a list sized to the array length, keyed
                // by its object id.
                final ArrayList<Asset> assetsThisObject = new ArrayList<Asset>( arr.length() );
                for ( int j = 0; j < arr.length(); j++ )
                {
                    final JSONObject obj = arr.getJSONObject( j );
                    final Asset asset = getAssetFromResultObj( obj );
                    assetsThisObject.add( asset );
                }
                result.put( key, assetsThisObject );
            }
            return result;
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
    }
    
    /**
     * @param resultObj
     * @return
     * @throws JSONException
     */
    private Asset getAssetFromResultObj( final JSONObject resultObj )
            throws JSONException
    {
        // An asset's metadata comes from a "metadata" object nested in the same item. A missing
        // fileName or url becomes null.
        return new Asset(
                getNullableStringValue( resultObj, "fileName" ),
                getMetadataObject( resultObj ),
                getNullableStringValue( resultObj, "url" ) );
    }
    
    /* (non-Javadoc)
     * @see com.amazon.clouddrive.device.client.CloudDriveClient#getMinimumSupportedVersion()
     */
    
    @Override
    public long getMinimumSupportedVersion()
            throws ADriveException, InterruptedException
    {
        JSONObject response;
        final HashMap<String, String> bodyArgs;
        final DeviceId deviceId = getDeviceId();
        
        bodyArgs = new HashMap<String, String>();
        
        // No customer id is sent, so the endpoint lookup before the request receives null. That
        // only matters when the endpoint cache is empty.
        bodyArgs.put(
                "deviceId.deviceType", deviceId.getDeviceType() );
        bodyArgs.put(
                "deviceId.deviceSerialNumber",
                deviceId.getDeviceSerialNumber() );
        bodyArgs.put(
                "Operation", "getMinimumSupportedVersion" );
        
        LOG.debug( "In getMinimumSupportedVersion(): device type: {}, device id: {}", deviceId.getDeviceType(),
                deviceId
                        .getDeviceSerialNumber() );
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            // minimumSupportedVersion is required. A missing field becomes ADriveException.
            return getResultFromResponse( response, "getMinimumSupportedVersion" ).getLong( "minimumSupportedVersion" );
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
        
    }
    
    /* (non-Javadoc)
     * @see com.amazon.clouddrive.device.client.CloudDriveClient#isVersionSupported(long)
     */
    
    @Override
    public boolean isVersionSupported( final long versionCode )
            throws ADriveException, InterruptedException
    {
        JSONObject response;
        final HashMap<String, String> bodyArgs;
        final DeviceId deviceId = getDeviceId();
        
        bodyArgs = new HashMap<String, String>();
        // The version code is sent as decimal text together with the device pair. As with the
        // minimum version query, no customer id is sent.
        bodyArgs.put(
                "versionCode",
                Long.toString( versionCode ) );
        bodyArgs.put(
                "deviceId.deviceType", deviceId.getDeviceType() );
        bodyArgs.put(
                "deviceId.deviceSerialNumber",
                deviceId.getDeviceSerialNumber() );
        bodyArgs.put(
                "Operation", "isVersionSupported" );
        
        LOG.debug( "In isVersionSupported(): device type: {}, device id: {}", deviceId.getDeviceType(),
                deviceId
                        .getDeviceSerialNumber() );
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            // versionSupported is required. A missing field becomes ADriveException instead of
            // defaulting to false.
            return getResultFromResponse( response, "isVersionSupported" ).getBoolean( "versionSupported" );
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
        
    }
    
    @Override
    public AccountDetails getAccountDetails( final String customerId )
            throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs;
        final JSONObject response, resultObj;
        
        bodyArgs = new HashMap<String, String>();
        
        bodyArgs.put(
                "customerId", customerId );
        bodyArgs.put(
                "Operation", "getAccountDetails" );
        try
        {
            response = getServiceResponseAndEndpoint( bodyArgs );
            resultObj = getResultFromResponse( response, "getAccountDetails" );
            
            // status and accountStatusReason are required. A missing one throws JSONException, and
            // the text-to-enum conversion is left to fromString.
            final String accountStatusValue = resultObj.getString( "status" );
            final AccountStatus accountStatus = AccountStatus.fromString( accountStatusValue );
            
            final String accountStatusReasonValue = resultObj.getString( "accountStatusReason" );
            final AccountStatusReason accountStatusReason =
                    AccountStatusReason.fromString( accountStatusReasonValue );
            
            // Account dates are epoch seconds, read the same way as object dates, and are null
            // when absent.
            final Date creationDate = getNullableDateFromResultObj( resultObj, "creationDate" );
            final Date lastUpdateDate = getNullableDateFromResultObj( resultObj, "lastUpdatedDate" );
            // Every count and space figure defaults to 0 when absent or null. Each Long is unboxed
            // into a long, which is safe because the default is never null.
            final long capacity = getLongValueWithDefault( resultObj, "capacity", 0L );
            final long usage = getLongValueWithDefault( resultObj, "usage", 0L );
            final long freeSpace = getLongValueWithDefault( resultObj, "freeSpace", 0L );
            final long overage = getLongValueWithDefault( resultObj, "overage", 0L );
            final long objectCountAvailable = getLongValueWithDefault( resultObj, "objectCountAvailable", 0L );
            final long objectCountCapacity = getLongValueWithDefault( resultObj, "objectCountCapacity", 0L );
            final long objectCountOverage = getLongValueWithDefault( resultObj, "objectCountOverage", 0L );
            final long objectCountUsage = getLongValueWithDefault( resultObj, "objectCountUsage", 0L );
            
            // subscriptionId and termsOfUseVersion may be null, and unlimitedMusicFlag defaults to
            // false.
            final String subscriptionId = getNullableStringValue( resultObj, "subscriptionId" );
            final String termsOfUseVersion = getNullableStringValue( resultObj, "termsOfUseVersion" );
            final boolean unlimitedMusicFlag = getBooleanValueWithDefault( resultObj, "unlimitedMusicFlag", false );
            
            // Status changes and storage details are not read from the response and stay empty
            final List statusChangeList = new ArrayList();
            final List storageDetails = new ArrayList();
            
            // The customer id in the result is the argument, unlike getUserStorage, which takes it
            // from the response.
            final AccountDetails accountDetails = new AccountDetails(
                    customerId,
                    accountStatus,
                    accountStatusReason,
                    creationDate,
                    lastUpdateDate,
                    capacity,
                    usage,
                    freeSpace,
                    overage,
                    objectCountAvailable,
                    objectCountCapacity,
                    objectCountOverage,
                    objectCountUsage,
                    statusChangeList,
                    storageDetails,
                    subscriptionId,
                    termsOfUseVersion,
                    unlimitedMusicFlag );
            return accountDetails;
        }
        catch ( final JSONException e )
        {
            throw new ADriveException( e );
        }
    }
    
    @Override
    public void createAccount( final String customerId, final String termsOfUse )
            throws ADriveException, InterruptedException
    {
        final HashMap<String, String> bodyArgs = new HashMap<String, String>();
        final JSONObject response;
        final DeviceId deviceId;
        
        deviceId = getDeviceId();
        bodyArgs.put(
                "customerId", customerId );
        // A null or empty termsOfUse is left out of the request entirely.
        if ( StringUtils.isNotEmpty( termsOfUse ) )
        {
            bodyArgs.put(
                    "termsOfUse", termsOfUse );
        }
        bodyArgs.put(
                "deviceId.deviceType", deviceId.getDeviceType() );
        bodyArgs.put(
                "deviceId.deviceSerialNumber",
                deviceId.getDeviceSerialNumber() );
        bodyArgs.put(
                "Operation", "createAccount" );
        
        // The reply is not read. Success means only that getServiceResponse returned without
        // throwing.
        response = getServiceResponseAndEndpoint( bodyArgs );
    }
    
    /**
     * Sends a request to the service.
     * 
     * @param bodyArgs
     *            the request arguments, including "Operation"
     * @return the parsed service response
     */
    public abstract JSONObject getServiceResponse( Map<String, String> bodyArgs )
            throws ADriveException;
    
}
