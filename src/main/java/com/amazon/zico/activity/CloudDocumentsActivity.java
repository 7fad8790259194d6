/*
 * Shows the user's cloud documents in a list that can be sorted by name, recent use, folder or
 * type, and switches to the on-device listing through a two-sided toggle. A sort choice flows
 * through setSelectedTab, setAdapter and a restarted loader, whose onCreateLoader builds the query
 * and whose onLoadFinished hands the cursor to the adapter. The listing loader starts only after a
 * successful sync, either at creation or when the documents-change notifier reports a successful
 * fetch. A background thread decides whether to show a first-run splash and fills in its
 * instructions, posting every view change back to the UI thread. Listeners added in onCreate and
 * onResume are removed in onDestroy and onPause.
 */
package com.amazon.zico.activity;

import android.accounts.Account;
import android.amazon.widget.AmazonToggle;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amazon.clouddrive.client.simple.CloudDriveFile;
import com.amazon.clouddrive.client.simple.DocumentsChangeNotifier;
import com.amazon.clouddrive.client.simple.ObjectChangeNotifier;
import com.amazon.clouddrive.device.config.Configuration;
import com.amazon.clouddrive.localstorage.Database;
import com.amazon.clouddrive.localstorage.DocumentsRow;
import com.amazon.clouddrive.task.DeviceEmailFetchTask;
import com.amazon.dcp.sso.AmazonAccountManager;
import com.amazon.dcp.sso.TokenCache;
import com.amazon.zico.R;
import com.amazon.zico.ZicoApplication;
import com.amazon.zico.activity.common.FileListingCommon;
import com.amazon.zico.cursorloader.FolderCursorLoader;
import com.amazon.zico.metrics.DetMetrics;
import com.amazon.zico.metrics.FluidityMetrics;
import com.amazon.zico.provider.DocumentsProvider;
import com.amazon.zico.task.BackgroundUpdateThread;
import com.amazon.zico.task.ReconcilePendingTouchesTask;
import com.amazon.zico.view.DocumentsView;
import com.amazon.zico.view.FtueView;
import com.amazon.zico.viewadapter.DocumentsViewAdapter;
import com.amazon.zico.viewadapter.SortedDocumentsViewAdapter;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudDocumentsActivity extends FileListingCommonActivity
		implements
			LoaderManager.LoaderCallbacks<Cursor>,
			DocumentsChangeNotifier.OnDocumentListingChange {

	/**
	 * Database key written true when the splash is dismissed and read by
	 * ShowFtueIfNotDismissedThread, so a dismissed splash stays hidden on later launches.
	 */
	static final String KEY_FTUE_DISMISSED = "ftue_dismissed";

	// Quick variables to turn FTUE (i.e. first time user experience) on or off
	static final boolean FTUE_ENABLED = true;
	/**
	 * When true, the splash is shown even if the dismissed flag is already stored.
	 */
	static final boolean FTUE_FORCED_SHOW = false;

	@SuppressWarnings("unused")
	private static final String TAG = CloudDocumentsActivity.class
			.getSimpleName();

	private static final Logger log = LoggerFactory
			.getLogger(CloudDocumentsActivity.class);

	/**
	 * Request code for the account-registration activity, matched in onActivityResult.
	 */
	private static final int REGISTER_REQUEST_ID = 1001;

	private TextView mSortByNameButton;
	private TextView mSortByRecentButton;
	private TextView mSortByFolderButton;
	private TextView mSortByTypeButton;

	private DocumentsView mDocsView = null;
	private View mHidingHeader;

	private AmazonToggle mCloudDeviceToggle;
	private int mToggleCloudId;
	private int mToggleDeviceId;

	private FtueView mFtueSplash;

	private View mDocsWithSortHeader;
	private DocumentsViewAdapter mAdapter = null;

	/**
	 * Kept in a field so onDestroy can remove the same instance that onCreate registered.
	 */
	private ObjectChangeNotifier.SimpleOnObjectChangeListener mSimpleOnObjectChangeListener;
	private static final int DOCUMENTS_LOADER_ID = 0;

	/* Tracks the current sort by mode. Start sort as by name */
	private static String mCurrentSortBy = "name";
	/**
	 * Set after the first cursor arrives, so onWindowFocusChanged only logs app-start completion
	 * once real data is shown.
	 */
	private boolean alreadyLoaded = false;

	private void setSelectedCloudSource() {
		mCloudDeviceToggle.check(mToggleCloudId);
		mDocsView.setVisibility(View.VISIBLE);
	}

	private void setSelectedDeviceSource() {
		// The current sort mode is passed on so the device listing opens with the same ordering.
		startActivity(DeviceDocumentsActivity.newIntent(this, mCurrentSortBy));
		// prevent animation when switching
		overridePendingTransition(0, 0);

		// Finishing keeps the cloud activity out of the back stack, so switching sources replaces
		// one listing with the other.
		finish();
	}

	public void setSelectedTab(String sortBy) {
		mSortByNameButton.setSelected(false);
		mSortByRecentButton.setSelected(false);
		mSortByFolderButton.setSelected(false);
		mSortByTypeButton.setSelected(false);

		// Any value other than the four known modes leaves the name tab highlighted.
		TextView selectedTab = mSortByNameButton;

		if (sortBy.equals("name"))
			selectedTab = mSortByNameButton;
		else if (sortBy.equals("folder"))
			selectedTab = mSortByFolderButton;
		else if (sortBy.equals("recent"))
			selectedTab = mSortByRecentButton;
		else if (sortBy.equals("type"))
			selectedTab = mSortByTypeButton;

		selectedTab.setSelected(true);

		// The list jumps to the top only when the mode actually changes; re-tapping the current
		// tab keeps the scroll position.
		if (!mCurrentSortBy.equals(sortBy)) {
			mDocsView.scrollToTop();
		}

		// mCurrentSortBy is static, so the last mode set here is seen by every instance of this
		// activity in the process.
		mCurrentSortBy = sortBy;
	}

	public void setAdapter(String sortBy) {
		// Name sorting gets the sectioned adapter keyed on the sortable_name column; every other
		// mode uses the plain adapter. Both start with no cursor until the loader delivers one.
		if (sortBy.equals("name")) {
			mAdapter = new SortedDocumentsViewAdapter(this, null,
					"sortable_name");
			mDocsView.setAdapter(mAdapter);
		} else {
			mAdapter = new DocumentsViewAdapter(this, null);
			mDocsView.setAdapter(mAdapter);
		}
	}

	/**
	 * This function is called when a sort button is clicked. It will trigger
	 * the appropriate loader, record the sort metric, and save the chosen sort
	 * method in the database.
	 * 
	 * @param sortBy
	 *            the sort by button clicked ("folder", "name", "type" or
	 *            "recent")
	 */
	public void sortListing(String sortBy) {
		setSelectedTab(sortBy);
		setAdapter(sortBy);
		Bundle args = new Bundle();
		args.putString("sortBy", sortBy);
		// restartLoader discards any existing loader with this id, so the new sortBy argument
		// takes effect; initLoader would reuse the old loader and ignore the new arguments.
		getLoaderManager().restartLoader(DOCUMENTS_LOADER_ID, args, this);

		recordSortMetric(sortBy);
		new ReconcilePendingTouchesTask(getContentResolver()).execute();

		// save chosen sort mode in database
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Stored off the UI thread because the database write may block.
				Database.getInstance().putValue("last_sort_by", sortBy);
				return null;
			}

		}.execute();
	}

	private void startDeviceEmailFetch() {
		// The fetched device e-mail is written into this text view by the task.
		TextView deviceEmailTextView = (TextView) findViewById(R.id.send_documents_to);
		Context applicationContext = getApplicationContext();

		new DeviceEmailFetchTask(applicationContext, deviceEmailTextView)
				.execute();
	}

	public static Intent newIntent(Context context, String sortBy) {
		Intent intent = new Intent(context, CloudDocumentsActivity.class);
		intent.putExtra("sortBy", sortBy);
		return intent;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String sortBy = null;

		Intent intent = getIntent();
		if (intent != null) {
			// The intent extra supplies the starting mode, for example when switching back from
			// the device listing.
			sortBy = intent.getStringExtra("sortBy");
		}
		if (sortBy == null)
			sortBy = "name";

		// A saved state from re-creation overrides the intent, so rotation keeps the mode the user
		// last chose.
		if (savedInstanceState != null)
			sortBy = savedInstanceState.getString("sortBy");

		setContentView(R.layout.activity_cloud_docs);

		mSortByNameButton = (TextView) findViewById(R.id.docs_sort_by_name_button);
		mSortByNameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortListing("name");
			}
		});

		mSortByRecentButton = (TextView) findViewById(R.id.docs_sort_by_recent_button);
		mSortByRecentButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortListing("recent");
			}
		});

		mSortByFolderButton = (TextView) findViewById(R.id.docs_sort_by_folder_button);
		mSortByFolderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortListing("folder");
			}
		});

		mSortByTypeButton = (TextView) findViewById(R.id.docs_sort_by_type_button);
		mSortByTypeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sortListing("type");
			}
		});

		// Setup Documents View
		mDocsView = (DocumentsView) findViewById(R.id.docs_view);
		mDocsView.setOnItemClickListener(new DocsFileRowOnClickListener());
		mDocsView.setOnItemLongClickListener(new DocsFileRowOnLongClickListener());

		mHidingHeader = findViewById(R.id.hiding_cloud_sort_header);
		if (mHidingHeader != null) {
			FileListingCommon.setupHidingHeader(this, mHidingHeader,
					mDocsView.getListView());
		}

		// The adapter must exist before any loader can deliver a cursor into it.
		setAdapter(sortBy);

		// Setup device slider
		mCloudDeviceToggle = (AmazonToggle) findViewById(R.id.cloud_device_toggle);
		mToggleCloudId = mCloudDeviceToggle.getLeftId();
		mToggleDeviceId = mCloudDeviceToggle.getRightId();

		// select the cloud side of the toggle
		setSelectedCloudSource();
		mCloudDeviceToggle
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup radioGroup,
							int checkedId) {
						// Only a switch to the device side acts; the cloud side is already the one
						// shown.
						if (checkedId == mToggleDeviceId) {
							FluidityMetrics.logSwitchToDeviceStart();

							setSelectedDeviceSource();
						}
					}
				});

		// Without a prior successful sync, a spinner is shown and the loader is started later by
		// onDocumentListingFetchSuccess.
		if (FileListingCommon.successfulCloudOrPdocSync()) {
			Bundle args = new Bundle();
			args.putString("sortBy", sortBy);
			getLoaderManager().initLoader(DOCUMENTS_LOADER_ID, args, this);
		} else {
			mDocsView.showProgressSpinner();
		}

		DocumentsChangeNotifier.getInstance().addListener(this);

		mSimpleOnObjectChangeListener = new ObjectChangeNotifier.SimpleOnObjectChangeListener() {
			@Override
			public void onPinComplete(String objectId) {
				// Notifying the documents URI makes the observing cursor loader re-query, so pin
				// state changes appear in the list.
				getContentResolver().notifyChange(
						DocumentsProvider.DOCUMENTS_CONTENT_URI, null);
			}

			@Override
			public void onUnpinComplete(String objectId) {
				getContentResolver().notifyChange(
						DocumentsProvider.DOCUMENTS_CONTENT_URI, null);
			}
		};
		ObjectChangeNotifier.getInstance().addListener(
				mSimpleOnObjectChangeListener);

		// connect to FTUE (first-time-user-experience) items
		mDocsWithSortHeader = findViewById(R.id.docs_with_sort_header);
		mFtueSplash = (FtueView) findViewById(R.id.ftue_splash);

		setupFtue();

		// The Handler is created on the UI thread, so runnables posted to it from the background
		// thread run on the UI thread where views may be changed.
		ShowFtueIfNotDismissedThread showFtueThread = new ShowFtueIfNotDismissedThread(
				getApplicationContext(), new Handler() {
				}, mFtueSplash, mDocsWithSortHeader);
		showFtueThread.start();

		// Runs last and after the adapter is set, so the first call records the starting mode.
		setSelectedTab(sortBy);
	}

	/*
	 * Keeps the current sort mode across re-creation of the activity.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("sortBy", mCurrentSortBy);
	}

	/*
	 * When an activity is destroyed, release the adapter and unregister the
	 * listeners it has added
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mAdapter != null)
			mAdapter.releaseContext();

		// Removes the listeners added in onCreate; leaving them would keep this destroyed activity
		// reachable from the singletons.
		DocumentsChangeNotifier.getInstance().removeListener(this);

		ObjectChangeNotifier.getInstance().removeListener(
				mSimpleOnObjectChangeListener);
	}

	/*
	 * This does nothing except fit in with the class methods to match
	 * interfaces.
	 */
	@Override
	public String getObjectId() {
		return null;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		startDeviceEmailFetch();

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Records that the cloud tab was last shown, written in the background on each
				// resume.
				Database.getInstance().putValue("last_tab",
						"cloud");
				return null;
			}

		}.execute();

		// Paired with removal in onPause, so background-update callbacks arrive only while the
		// activity is in the foreground.
		BackgroundUpdateThread.addListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		BackgroundUpdateThread.removeListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle args) {

		String sortBy = args.getString("sortBy");
		// Restricts every non-folder listing to rows of type file or pdoc stored in the cloud or
		// both cloud and device.
		String selection = "(type = ? OR type = ?) AND (location = ? OR location = ?)";
		String[] selectionArgs = { "file", "pdoc", "cloud-device", "cloud" };
		Loader<Cursor> cl = null;

		if (sortBy.equals("folder")) {
			// Bundle.getString returns null when the key is absent, which is the case for every
			// bundle built in this class.
			String parentObjectId = args.getString("parentObjectId");

			// Folder mode uses its own loader, keyed by parent object and ordered by folder key,
			// then localized name. Like the other modes, it ends the ordering with object_id so
			// rows that tie keep a stable order.
			cl = new FolderCursorLoader(this, DocumentsProvider.DOCUMENTS_CONTENT_URI, DocumentsRow.COLUMNS,
			                            parentObjectId, "folder_sort_key asc, sortable_name COLLATE LOCALIZED asc, object_id asc");
		} else if (sortBy.equals("recent")) {
			cl = new CursorLoader(this,
					DocumentsProvider.DOCUMENTS_CONTENT_URI,
					DocumentsRow.COLUMNS, selection, selectionArgs,
					"last_touched desc, object_id asc");
		} else if (sortBy.equals("name")) {
			cl = new CursorLoader(this,
					DocumentsProvider.DOCUMENTS_CONTENT_URI,
					DocumentsRow.COLUMNS, selection, selectionArgs,
					"sortable_name COLLATE LOCALIZED asc, object_id asc");

		} else if (sortBy.equals("type")) {
			cl = new CursorLoader(this,
			                      DocumentsProvider.DOCUMENTS_CONTENT_URI, DocumentsRow.COLUMNS, selection,
			                      selectionArgs, "extension asc, sortable_name COLLATE LOCALIZED asc, object_id asc");
		} else {
			// Fails fast on an unrecognized mode instead of returning a null loader.
			throw new RuntimeException("onCreateLoader received unknown sortBy: " + sortBy);
		}

		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
		FluidityMetrics.logAppStartFinish();
		FluidityMetrics.logSwitchToCloudEnd();

		// swapCursor, unlike changeCursor, does not close the previous cursor; the loader owns and
		// closes it.
		mAdapter.swapCursor(cursor);

		alreadyLoaded = true;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {

		// Drops the adapter's reference before the loader closes the cursor, so the list never
		// reads a closed cursor.
		mAdapter.swapCursor(null);
	}

	@Override
	public void onDocumentListingFetchStart(Date start) {
		// do nothing
	}

	@Override
	public void onDocumentListingFetchComplete(Date start) {
		// Runs on every fetch outcome, so the spinner shown before the first sync is always
		// removed.
		mDocsView.hideProgressSpinner();
	}

	@Override
	public void onDocumentListingFetchSuccess(Date start) {
		Bundle args = new Bundle();
		args.putString("sortBy", "name");
		// Always uses name order. If a loader with this id already exists, initLoader keeps it and
		// its current ordering and ignores these arguments.
		getLoaderManager().initLoader(DOCUMENTS_LOADER_ID, args, this);
	}

	@Override
	public void onDocumentListingFetchFail(Date start, Exception ex) {
		log.error("Error getting docs listing", ex);
	}

	@Override
	public void onDocumentListingFetchCancel(Date start) {
		// do nothing
	}

	/**
	 * Record a metric according to the current sort by mode for folder, name,
	 * recent and type.
	 * 
	 * @param sortBy
	 *            The sort by mode
	 */
	private void recordSortMetric(String sortBy) {

		// A one-entry map counting this sort mode once, for example {"recent": 1}, reported under
		// the CloudDocsSorted metric.
		HashMap<String, Integer> classNames = new HashMap<String, Integer>(1);
		classNames.put(sortBy, 1);
		DetMetrics det = new DetMetrics(this);
		det.incrementMetricCount("DocumentsListing", "CloudDocsSorted",
				classNames);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (alreadyLoaded && hasFocus) {
			FluidityMetrics.logAppStartFinish();
		}
	}

	@Override
	protected void onOpen(CloudDriveFile file) {
		// Recent order sorts by last_touched descending, so the top of the list holds the most
		// recently touched documents.
		if (mCurrentSortBy.equals("recent"))
			mDocsView.scrollToTop();
	}

	private void setupFtue() {

		// Dismissing swaps the splash for the listing and stores the dismissed flag, so the FTUE
		// thread returns early on later launches.
		mFtueSplash.setDismissOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFtueSplash.setVisibility(View.GONE);
				mDocsWithSortHeader.setVisibility(View.VISIBLE);
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						Database.getInstance().putValue(KEY_FTUE_DISMISSED,
								true);
						return null;
					}
				}.execute();
			}
		});

		mFtueSplash.setSignInOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent registerIntent = new Intent(
						"com.amazon.dcp.sso.AddAccount");
				// The result comes back to onActivityResult with REGISTER_REQUEST_ID.
				startActivityForResult(registerIntent, REGISTER_REQUEST_ID);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log.debug("ActivityResult: RequestCode: " + requestCode
				+ " ResultCode: " + resultCode + " ");
		switch (requestCode) {
		case REGISTER_REQUEST_ID:
			// Finishes the app's activities whatever the result code is.
			ZicoApplication.from(this).finishActivities();
			break;
		default:
			break;
		}
	}

	/**
	 * Decides off the UI thread whether to show the first-run splash and builds its signed-in
	 * instructions, which need a blocking token fetch. Views and context are held through weak
	 * references so the thread does not keep a destroyed activity's views alive.
	 */
	private static class ShowFtueIfNotDismissedThread extends Thread {
		private static final String DEVICE_EMAIL_KEY = "com.amazon.kindle.tokens.email";
		private WeakReference<Context> mContextRef;
		private WeakReference<Handler> mHandlerRef;
		private WeakReference<FtueView> mFtueViewRef;
		private WeakReference<View> mDocsWithSortHeaderRef;

		public ShowFtueIfNotDismissedThread(Context applicationContext,
				Handler handler, FtueView ftueSplash,
				View docsWithSortHeader) {
			mContextRef = new WeakReference<Context>(applicationContext);
			mHandlerRef = new WeakReference<Handler>(handler);
			mFtueViewRef = new WeakReference<FtueView>(ftueSplash);
			mDocsWithSortHeaderRef = new WeakReference<View>(docsWithSortHeader);
		}

		@Override
		public void run() {
			if (!FTUE_ENABLED) {
				return;
			}
			Boolean dimissed = (Boolean) Database.getInstance().getValue(KEY_FTUE_DISMISSED);
			// A missing flag counts as not dismissed, so a first launch shows the splash.
			if (!FTUE_FORCED_SHOW && dimissed != null && dimissed) {
				return;
			}
			final Context context = mContextRef.get();
			Handler handler = mHandlerRef.get();
			// Stops quietly if the context or handler has been collected, since nothing can be
			// posted to the UI without them.
			if (context == null || handler == null) {
				return;
			}

			// Shows the splash first, before the slower account and token lookups, with the
			// signed-in or not-signed-in content filled in afterwards.
			handler.post(new Runnable() {
				@Override
				public void run() {
					FtueView ftueView = mFtueViewRef.get();
					View docsWithSortHeader = mDocsWithSortHeaderRef.get();

					if (ftueView != null && docsWithSortHeader != null) {
						ftueView.setVisibility(View.VISIBLE);
						docsWithSortHeader.setVisibility(View.GONE);
					}
				}
			});

			Account account = AmazonAccountManager.getAmazonAccount(context);
			// With no account, the splash switches to its not-signed-in state and no token is
			// fetched.
			if (account == null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						FtueView ftueView = mFtueViewRef.get();
						if (ftueView != null) {
							ftueView.showNotSignedIn();
						}
					}
				});
				return;
			}
			try {
				TokenCache cache = new TokenCache(context, account);
				// A blocking call, which is why this runs on a background thread rather than the
				// UI thread.
				final String deviceEmail = cache.blockingFetchToken(DEVICE_EMAIL_KEY);

				Resources resources = context.getResources();
				String unformattedInstructions = resources.getString(R.string.ftue_splash_instructions);
				String marketPlaceUrl = Configuration.getInstance().getString("ADriveService.marketPlaceAsUrl");
				// Configuration is preferred; the value stored in the database is the fallback,
				// and if both are null createCloudDriveUrl supplies a fixed default.
				if (marketPlaceUrl == null) {
				    marketPlaceUrl = (String) Database.getInstance().getValue("marketplaceAsUrl");
				}
				marketPlaceUrl = createCloudDriveUrl(marketPlaceUrl);
				// The instruction string takes two format arguments: first the display URL, then
				// the device e-mail.
				final String formattedInstructions = String.format(unformattedInstructions, marketPlaceUrl, deviceEmail);
				handler.post(new Runnable() {

					@Override
					public void run() {

						FtueView ftueView = mFtueViewRef.get();
						View docsWithSortHeader = mDocsWithSortHeaderRef.get();

						if (ftueView != null && docsWithSortHeader != null) {
							ftueView.showSignedIn();
							ftueView.setInstructionsText(formattedInstructions);
						}
					}
				});
			} catch (Exception e) {
				// On any failure the splash stays visible without signed-in instructions.
				log.error("Error obtaining device email");
			}
		}

		private String createCloudDriveUrl(String marketPlaceUrl) {
			if (marketPlaceUrl == null) {
				return "Amazon.com";
			}

			StringBuilder builder = new StringBuilder(marketPlaceUrl);

			if (marketPlaceUrl.startsWith("www.")) {
				// strip www.
				builder.delete(0, 4);
			}
			if (builder.charAt(0) == 'a') {
				builder.replace(0, 1, "A");
			}

			return builder.toString();
		}
	}
}
