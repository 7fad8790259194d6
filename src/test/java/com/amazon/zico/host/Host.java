/*
 * Sets up, under Robolectric, everything around the app that a device and other programs would
 * provide, and lets tests drive it step by step. start must come first: it trusts and starts the
 * outside servers, routes the content service's bind to a LazyBinder, optionally signs in, and
 * only then asks for the application, which creates it. Afterwards tests open activities through
 * launch or startActivity and let work run through settle, waitFor or idle. Those methods pump the
 * main looper and pass queued service starts to runStartedServices, which keeps one controller per
 * service class in the shared services map. All state is static and lasts for the whole test
 * process.
 */
package com.amazon.zico.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.amazon.android.app.AmazonDownloadManager;
import com.amazon.android.app.IAmazonDownloadManager;
import com.amazon.android.softkey.SoftkeyBarManager;
import com.amazon.clouddrive.server.CloudDriveServer;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.instructionsmail.server.InstructionsMailServer;
import com.amazon.kindle.cms.host.CmsHostProvider;
import com.amazon.kindle.cms.host.CmsHostService;
import com.amazon.kindle.cms.host.ReaderAppDocsProvider;
import com.amazon.kindle.cms.ipc.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The device's part, under Robolectric (the app's host here): what the system and the other programs
 * of a device do for the app. It binds the launcher's content service, registers the system services
 * and providers the app asks for, holds the signed-in account, runs the services the app starts and
 * starts the activities. Classes that use it run with {@code @LazyApplication(LazyLoad.ON)}, so that
 * {@link #start} can put the bound services in place before the application is created.
 */
public final class Host {
    /**
     * Account id that signIn registers, and under which it stores the device email and the PFM
     * attribute.
     */
    public static final String ACCOUNT = "amzn1.account.HOSTACCOUNT";
    public static final String DEVICE_EMAIL = "reader_42@kindle.example";
    public static final String MARKETPLACE = "ATVPDKIKX0DER";

    /** The cloud drive's REST service, on the port raw/configuration names. */
    public static final CloudDriveServer cloudDrive = new CloudDriveServer(8443);

    /**
     * Controllers of the app's own services, keyed by class name. runStartedServices fills it so
     * each service is created once and reused for later start intents, and service reads it.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /** Service intents the app sent to other programs (the reader app's), oldest first. */
    public static final List<Intent> otherProgramsServices = new ArrayList<>();
    /**
     * One start id shared by all services and incremented before each startCommand, so the first
     * start gets 1 and ids never repeat within the process.
     */
    private static int startId;
    /**
     * Set after the first successful cloudDrive.start, so later start calls in the same process
     * don't start the static drive again.
     */
    private static boolean serversStarted;

    private Host() {
    }

    /** Starts the device around the app and creates the app, signed in or not. */
    public static Application start(boolean signedIn) {
        // The app binds its own callback services (the download manager's and the content
        // service's callers reach them that way): Robolectric creates them as a device would.
        System.setProperty("robolectric.bindRealServices", "true");
        // Servers and trust are set up before the application exists, so the app's first network
        // calls already reach the servers with their certificates accepted.
        startServers();
        // The bind route must be registered before getApplication below, because creating the app
        // may bind the content service right away.
        bind(new Intent(Constants.SERVICE_ACTION).setPackage(Constants.SERVICE_PACKAGE),
                new ComponentName(Constants.SERVICE_PACKAGE, CmsHostService.class.getName()),
                new LazyBinder(CmsHostService.class));
        // Signing in before the app is created lets it see the account from its first start; tests
        // that start signed out can call signIn later.
        if (signedIn) {
            signIn();
        }

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Under lazy loading this first call creates the application, so everything above is
        // already in place for its onCreate.
        Application app = RuntimeEnvironment.getApplication();
        // System services are registered on the base context's shadow, so getSystemService with
        // these names returns these very objects.
        ShadowContextImpl system = Shadow.extract(app.getBaseContext());
        system.setSystemService("softkeybar", new SoftkeyBarManager());
        system.setSystemService("amazon_download", new AmazonDownloadManager(app));
        // Both providers are created under their authorities, so content resolver calls on those
        // authorities reach these instances.
        Robolectric.buildContentProvider(CmsHostProvider.class).create(CmsHostProvider.AUTHORITY);
        Robolectric.buildContentProvider(ReaderAppDocsProvider.class).create(ReaderAppDocsProvider.AUTHORITY);
        // Runs whatever the app posted to the main looper while starting, before the caller sees
        // the app.
        idle();
        return app;
    }

    /** Starts the outside services the app talks to, with their certificates trusted as a device would. */
    private static void startServers() {
        try {
            trustServers();
            // The drive is a static instance and is started only once per process; the mail
            // server's start runs on every call.
            if (!serversStarted) {
                cloudDrive.start();
                serversStarted = true;
            }
            InstructionsMailServer.start();
        } catch (IOException | GeneralSecurityException e) {
            // Checked failures become unchecked, so start needs no throws clause and a test fails
            // at once.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Makes the stand-in servers' certificates the ones trusted for TLS, with verification left on:
     * for java.net (the default SSLContext and HttpsURLConnection's socket factory) and, through the
     * javax.net.ssl.trustStore properties, for every context made with default trust managers, as
     * Apache httpclient's SSLSocketFactory.getSocketFactory() makes its own. This relies on the
     * JDK's TLS provider: under Robolectric, Conscrypt is off (conscryptMode=OFF).
     */
    private static void trustServers() throws IOException, GeneralSecurityException {
        // An empty keystore, loaded with nulls so it can take entries, collects the certificate of
        // every alias in both servers' keystores.
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        for (KeyStore server : new KeyStore[] {CloudDriveServer.keyStore(), InstructionsMailServer.keyStore()}) {
            for (String alias : Collections.list(server.aliases())) {
                // Only certificates are copied, not private keys; an alias present in both stores
                // keeps the second store's certificate, since setCertificateEntry replaces an
                // existing entry.
                trusted.setCertificateEntry(alias, server.getCertificate(alias));
            }
        }
        // The same password protects the written file and is handed to the trustStorePassword
        // property, so default trust managers can open the file.
        char[] password = "changeit".toCharArray();
        // The properties below name a file, so the store is written to a temporary one that is
        // deleted when the JVM exits.
        File file = File.createTempFile("trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trusted.store(out, password);
        }

        // Trust managers built from this store accept the certificates it holds, and those become
        // the trust of the default context.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        // Code that later calls SSLContext.getDefault(), and HttpsURLConnections opened
        // afterwards, use this context.
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

        // Contexts initialised with default trust managers read their store from these three
        // properties.
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
    }

    /**
     * Registers the account and the two attributes the app reads for it; start calls this only
     * when signedIn is true.
     */
    public static void signIn() {
        MAPAccountManager.addAccount(ACCOUNT);
        CustomerAttributeStore.setAttribute(ACCOUNT, "com.amazon.dcp.sso.property.deviceemail", DEVICE_EMAIL);
        CustomerAttributeStore.setAttribute(ACCOUNT, "PFM", MARKETPLACE);
    }

    /** Puts the device on a connected network of this type (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE). */
    public static void network(int type) {
        // Replaces the active network with a connected one of the given type, with subtype 0 and
        // marked available.
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The device has no network. */
    public static void offline() {
        // With a null active network the ConnectivityManager reports no connection at all.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** The app's download requests the device download manager holds, by object id. */
    public static List<String> downloadRequests() {
        // Uses the same manager object that start registered under this name; setFilterBySelf
        // narrows the query before it runs.
        IAmazonDownloadManager manager = (IAmazonDownloadManager) RuntimeEnvironment.getApplication().getSystemService("amazon_download");
        IAmazonDownloadManager.IQuery query = manager.createQuery();
        query.setFilterBySelf();
        IAmazonDownloadManager.ResultSet rows = query.runQuery();
        List<String> ids = new ArrayList<>();
        while (rows.moveToNext()) {
            // Ids come in the order the result set gives them; an empty set gives an empty list.
            ids.add(rows.getAppDownloadId());
        }
        rows.close();
        return ids;
    }

    /** Starts the activity the launcher starts for this package. */
    public static <T extends Activity> ActivityController<T> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the launch intent that the package manager resolves from the manifest for this
        // package.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return startActivity(intent);
    }

    /** Starts the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> startActivity(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        // An intent without a component, such as one naming only an action, is resolved against
        // the manifest the way the system would do it.
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        try {
            Class<T> activityClass = (Class<T>) Class.forName(component.getClassName());
            // create runs only onCreate, so the activity's finishing state can be checked before
            // the later lifecycle steps.
            ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).create();
            // An activity that finishes in onCreate goes straight to onDestroy, as on a device.
            if (controller.get().isFinishing()) {
                controller.destroy();
            } else {
                // postCreate with null stands for a first start with no saved state; visible
                // attaches the window so views can report isShown, which Ui.find relies on.
                controller.start().postCreate(null).resume().visible();
            }
            // Main-looper work posted during the lifecycle runs before the controller is returned.
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The next activity the app asked the system to start, or null. */
    public static Intent nextStartedActivity() {
        // Removes the oldest recorded start as it returns it, so each started activity is reported
        // only once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Runs the services the app started since the last call, as the system would: a service is
     * created once and then gets each of its start intents.
     */
    public static int runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        int count = 0;
        Intent intent;
        // Each pass takes one recorded start off the queue, so a later call only sees starts made
        // since. Starts that the services make themselves are handled in the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                if (info == null) {
                    // Another program's service (the reader app's): the app's request is recorded only.
                    otherProgramsServices.add(intent);
                    // Starts sent to other programs are recorded but not counted in the result.
                    continue;
                }
                component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            // Keyed by class name, so the first intent builds and creates the service and later
            // intents reuse that instance.
            ServiceController<? extends Service> controller = services.get(component.getClassName());
            if (controller == null) {
                controller = Robolectric.buildService(serviceClass(component.getClassName()), intent).create();
                services.put(component.getClassName(), controller);
            }
            // Every intent, the first included, then reaches onStartCommand with flags 0 and a
            // fresh start id.
            controller.withIntent(intent).startCommand(0, ++startId);
            count++;
        }
        // The count tells settle whether any service ran on this pass.
        return count;
    }

    /** The running instance of a service the app started (created by runStartedServices), or null. */
    public static <T extends Service> T service(Class<T> serviceClass) {
        // Only services created by runStartedServices are known here; a class started some other
        // way gives null.
        ServiceController<? extends Service> controller = services.get(serviceClass.getName());
        return controller == null ? null : serviceClass.cast(controller.get());
    }

    /**
     * Lets the app's work run: the main looper, the services it starts and its background threads,
     * until nothing has happened for a quiet second or maxMillis has passed.
     */
    public static void settle(long maxMillis) {
        // Example: with maxMillis 3000 and work pending at first, the loop ends once a full second
        // passes with an idle looper and no started service, or after three seconds, whichever
        // comes first. Each pass sleeps 50 ms, so about twenty quiet passes end it.
        long end = System.currentTimeMillis() + maxMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            // The non-short-circuit | makes runStartedServices run on every pass even when the
            // looper is busy; busyness is judged before idle runs the queued messages.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() | runStartedServices() > 0;
            idle();
            if (busy) {
                quietSince = System.currentTimeMillis();
            }
            try {
                // Background threads are not watched directly: the sleep gives them time, and
                // whatever they post to the main looper shows up as busy on the next pass.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt ends the wait early, and the interrupt flag stays set for the
                // caller.
                return;
            }
        }
    }

    /** Waits until the condition holds, letting the app work meanwhile. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        // The condition is checked before any step, so one that already holds returns true at once
        // without running anything.
        while (!condition.getAsBoolean()) {
            // The deadline is checked only between attempts, so the condition may be evaluated
            // once after maxMillis has passed; false means it never held in time.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            runStartedServices();
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt gives false, like a timeout, with the interrupt flag kept set.
                return false;
            }
        }
        return true;
    }

    public static void idle() {
        // Runs only what is due now on the main looper; delayed messages wait until the clock is
        // advanced, as in Launcher.pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(String name) {
        try {
            // The unchecked cast assumes the resolved name is a Service; a class that can't be
            // found becomes an IllegalStateException.
            return (Class<? extends Service>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes binding this intent reach the given service's binder (another program's service). */
    private static void bind(Intent intent, ComponentName component, IBinder binder) {
        try {
            // ShadowInstrumentation declares this method private, so it is called by reflection on
            // the shadow of the current instrumentation; a failed lookup or call becomes an
            // IllegalStateException.
            Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Method method = ShadowInstrumentation.class.getDeclaredMethod(
                    "setComponentNameAndServiceForBindServiceForIntent", Intent.class, ComponentName.class, IBinder.class);
            method.setAccessible(true);
            method.invoke(instrumentation, intent, component, binder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The binder of a service that is created when a client first uses it: the bind may come while
     * the application is being created, before a service can be.
     */
    private static final class LazyBinder extends Binder {
        private final Class<? extends Service> serviceClass;
        /**
         * Set once on first use and then reused, so every client gets the same service's binder.
         */
        private IBinder target;

        LazyBinder(Class<? extends Service> serviceClass) {
            this.serviceClass = serviceClass;
        }

        /**
         * Synchronized so that concurrent first calls create the service only once.
         */
        private synchronized IBinder target() {
            if (target == null) {
                // The service is created outside the started-services map, so Host.service never
                // returns it.
                Service service = Robolectric.buildService(serviceClass).create().get();
                target = service.onBind(new Intent());
            }
            return target;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            // A client in the same process obtains the interface through queryLocalInterface, so
            // delegating this one call is what creates the service and reaches it.
            return target().queryLocalInterface(descriptor);
        }
    }
}
