/*
 * Carries out the side-panel commands: each method starts one screen through the application
 * context and then increments a named usage metric. Intents built here add FLAG_ACTIVITY_NEW_TASK,
 * which Android requires when starting an activity from a non-activity context. The document list
 * relies on the intent from DocumentsActivity.newIntent as returned.
 */
package com.amazon.zico.activity.common;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.zico.Source;
import com.amazon.zico.Utils;
import com.amazon.zico.ZicoApplication;
import com.amazon.zico.activity.DocumentsActivity;
import com.amazon.zico.metrics.DetMetrics;

import org.slf4j.Logger;

/**
 * Contains utility methods to be executed by SidePanel items.
 */
public class CmsSideBarCommands {

  private static final Logger LOG = Utils.getLogger(CmsSideBarCommands.class);

  public static void launchSettings() {
    LOG.info("launchSettings");

    // Started from the application context, so the new-task flag is required; the metric is
    // counted after the start call.
    Intent intent = new Intent("com.amazon.zico.action.ShowSettings");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ZicoApplication.getInstance().startActivity(intent);
    DetMetrics.incrementMetricCount("LeftNavSettings");
  }

  public static void launchCollections() {
    LOG.info("launchCollections");

    Intent intent = new Intent("com.amazon.kindle.otter.action.SHOW_DOC_COLLECTIONS");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // No-animation is added on top of new-task, so the collections screen opens without a
    // transition.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    ZicoApplication.getInstance().startActivity(intent);
    DetMetrics.incrementMetricCount("LeftNavCollections");
  }

  public static void launchFtueShowAgain() {
    LOG.info("launchFtueShowAgain");

    // The first-run screen opens only when an account is registered; the metric is counted either
    // way.
    final String directedId = new MAPAccountManager(ZicoApplication.getInstance()).getAccount();
    if (directedId != null) {
      Intent intent = new Intent("com.amazon.zico.action.FtueShowAgain");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      ZicoApplication.getInstance().startActivity(intent);
    }
    DetMetrics.incrementMetricCount("LeftNavFtuAgain");
  }

  public static void launchHelp() {
    LOG.info("launchHelp");

    PackageInfo packageInfo = ZicoApplication.getInstance().getPackageInfo();
    PackageManager packageManager = ZicoApplication.getInstance().getPackageManager();

    // The app's label and version code are passed to the help app with a fixed help context.
    CharSequence appName = packageInfo.applicationInfo.loadLabel(packageManager);
    Intent intent = new Intent("com.amazon.kindle.otter.csapp.ACTION_LAUNCH_CS_APP");
    intent.putExtra("ApplicationName", appName);
    intent.putExtra("ApplicationVersion", packageInfo.versionCode);
    intent.putExtra("ApplicationHelpContext", "AmazonDocs");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    ZicoApplication.getInstance().startActivity(intent);

    DetMetrics.incrementMetricCount("LeftNavHelp");
  }

  public static void showDocumentsList(final Source source) {
    LOG.info("showDocumentsList: " + source.name());
    // Reuse mode is requested; the metric name is built from the source, for example
    // "LeftNav_ALL_DOCS".
    final Intent intent = DocumentsActivity.newIntent(source, DocumentsActivity.ActivityReuseMode.Reuse);
    ZicoApplication.getInstance().startActivity(intent);
    DetMetrics.incrementMetricCount("LeftNav_" + source.name());
  }
}
