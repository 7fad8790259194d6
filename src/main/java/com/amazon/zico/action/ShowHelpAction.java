/*
 * Starts the help app from the side panel through an implicit intent and then counts the click.
 * The intent carries this app's label and the versionCode read from the application object's
 * package info.
 */
package com.amazon.zico.action;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.amazon.zico.app.ForApplication;
import com.amazon.zico.app.LegacyZicoApplication;
import com.amazon.zico.util.LogUtil;
import com.amazon.zico.util.MetricsUtil;

import javax.inject.Inject;

import org.slf4j.Logger;

/**
 * Side panel: opens the help app on this app's help.
 */
public class ShowHelpAction {

    private static final Logger LOG = LogUtil.getLogger(ShowHelpAction.class);

    private final Context context;

    @Inject
    public ShowHelpAction(@ForApplication Context context) {
        this.context = context;
    }

    public void execute() {
        LOG.info("launchHelp");

        // The versionCode of this package info is later put into the ApplicationVersion extra as
        // an int.
        PackageInfo packageInfo = LegacyZicoApplication.from(context).getPackageInfo();

        // The help app receives this app's label, its versionCode and a fixed help context.
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Intent intent = new Intent("com.amazon.kindle.otter.csapp.ACTION_LAUNCH_CS_APP");
        intent.putExtra("ApplicationName", appName);
        intent.putExtra("ApplicationVersion", packageInfo.versionCode);
        intent.putExtra("ApplicationHelpContext", "AmazonDocs");
        // The start is made from the application context, which has no activity task, so this flag
        // is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        MetricsUtil.incrementMetricCount(MetricsUtil.LN_HELP);
    }
}
