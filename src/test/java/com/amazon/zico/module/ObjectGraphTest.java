/*
 * Validates the dependency graphs the app builds. It checks the application's own graph first.
 * Then, for each listed activity and service, it checks the graph extended with that component's
 * module plus the app's modules for it. validate throws on a graph that does not link, which fails
 * the test.
 */
package com.amazon.zico.module;

import android.app.Activity;
import android.app.Service;

import com.amazon.zico.activity.AbstractActivity;
import com.amazon.zico.activity.DocumentsActivity;
import com.amazon.zico.activity.SettingsActivity;
import com.amazon.zico.app.AbstractApplication;
import com.amazon.zico.ftue.FtueActivity;
import com.amazon.zico.ftue.FtueShowAgainActivity;
import com.amazon.zico.service.AbstractService;
import com.amazon.zico.service.DocumentsUpdaterService;
import com.amazon.zico.service.LocalFileObserverService;
import com.amazon.zico.service.UploadService;
import com.google.common.collect.ImmutableList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObjectGraphTest {

    /** The application, activity and service graphs, built from the program's own modules, link whole. */
    @Test
    public void applicationActivityAndServiceGraphsValidate() {
        AbstractApplication app = (AbstractApplication) RuntimeEnvironment.getApplication();
        app.getObjectGraph().validate();

        for (Class<? extends Activity> type : ImmutableList.of(DocumentsActivity.class, FtueActivity.class,
                FtueShowAgainActivity.class, SettingsActivity.class)) {
            // buildActivity(...).get() only creates the activity without moving it through its
            // lifecycle, which is enough to hand it to ActivityModule.
            AbstractActivity activity = (AbstractActivity) Robolectric.buildActivity(type).get();
            app.extendObjectGraph(ImmutableList.builder().add(new ActivityModule(activity))
                    .addAll(app.getActivityModules(activity)).build()).validate();
        }
        // Every service gets the same app modules, because getServiceModules takes no argument,
        // unlike getActivityModules.
        for (Class<? extends Service> type : ImmutableList.of(DocumentsUpdaterService.class, UploadService.class,
                LocalFileObserverService.class)) {
            AbstractService service = (AbstractService) Robolectric.buildService(type).get();
            app.extendObjectGraph(ImmutableList.builder().add(new ServiceModule(service))
                    .addAll(app.getServiceModules()).build()).validate();
        }
    }
}
