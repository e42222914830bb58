/*
 * Shows the notifications held by a bound notification service in a list, lets the user clear
 * them, and then moves on to a result screen, after an interstitial ad when one is ready.
 * onCreateView binds the service; once connected, refreshList shows the loading bar, pulls the
 * list over the binder into the adapter and updates the header. Event-bus events, lifecycle
 * callbacks and the adapter's callbacks all lead into refreshList, which does nothing until the
 * adapter exists or while the list is disabled. A weak-reference handler carries delayed UI work:
 * message 0 finishes loading, 1 shows the loading bar, 3 presses the bottom button and 4 prompts
 * for notification-listener access.
 */
package com.jalvavo.newcleaner.UI.antivirus;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.basemodule.adpater.SafeLinearLayoutManager;
import com.jalvavo.basemodule.log.LogUtils;
import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.activity.NotificationDialogActivity;
import com.jalvavo.newcleaner.UI.activity.NotificationListActivity;
import com.jalvavo.newcleaner.UI.activity.NotificationListManageActivity;
import com.jalvavo.newcleaner.UI.adapter.NotificationListAdapter;
import com.jalvavo.newcleaner.UI.util.ActivityFragmentManager;
import com.jalvavo.newcleaner.adsdk.AdHolder;
import com.jalvavo.newcleaner.adsdk.AdSdk;
import com.jalvavo.newcleaner.scan.ScanType;
import com.jalvavo.newcleaner.notifyclean.HomeTabReceiver;
import com.jalvavo.newcleaner.notifyclean.NotificationService2;
import com.jalvavo.newcleaner.notifyclean.event.NotifyEvent;
import com.jalvavo.newcleaner.notifyclean.tracker.NotifyTracker;
import com.jalvavo.newcleaner.notifyclean.modle.CleanPreferences;
import com.jalvavo.newcleaner.notifyclean.modle.NtInfoItem;
import com.jalvavo.newcleaner.notifyclean.modle.NtTLItems;
import com.jalvavo.newcleaner.notifyclean.store.EmptyStateCallback;
import com.jalvavo.newcleaner.notifyclean.store.NotifyInfoStore;
import com.jalvavo.newcleaner.notifyclean.store.NotifyListCallback;
import com.jalvavo.newcleaner.notifyclean.store.SwipeCallback;
import com.jalvavo.newcleaner.notifyclean.util.AppUtils;
import com.jalvavo.newcleaner.notifyclean.util.CleanServiceUtil;
import com.jalvavo.newcleaner.notifyclean.util.EventBusHolder;
import com.jalvavo.newcleaner.notifyclean.util.NotifyCleanChecker;
import com.jalvavo.newcleaner.notifyclean.util.WeakHandler;
import com.jalvavo.newcleaner.notifyclean.view.NotifyCleanAnimView;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;


/**
 * The adapter is given this fragment as two of its constructor arguments, so it calls back here
 * for selection and empty-state changes and for per-notification service access.
 */
public class NotificationListFragment extends BaseFragment implements EmptyStateCallback, NotifyListCallback, NotifyInfoStore {

    public static int sLastSource;
    public static int MODE_ONE = 1;
    public static int MODE_TWO = 2;
    public static int MODE_THREE = 3;
    public static int MODE_FOUR = 4;
    public static int MODE_FIVE = 5;
    public static int MODE_SIX = 6;
    public static int MODE_SEVEN = 7;
    public static int MODE_EIGHT = 8;
    public static int MODE_TEN = 10;
    public static int MODE_ELEVEN = 11;
    public static int MODE_NINE = 9;
    public static int MODE_TEN_ALT = 10;
    private static final int ENTRANCE_HEADER = 0;
    private static final int ENTRANCE_ITEM = 1;
    private static final int ENTRANCE_FOOTER = 2;
    private static final int ENTRANCE_GROUP = 3;
    private static final int ENTRANCE_SETTINGS = 4;
    private static final int ENTRANCE_OTHER = 5;


    private static final String APP_LIST_KEY = "appList";
    private static final String SIMPLE_LIST_KEY = "simpleList";
    private static final String TIME_LIST_KEY = "timeList";

    private static final String TAG = "NotificationListAv";

    private Context context;
    private ViewGroup container;
    private ActionBar actionBar;
    private Toolbar toolbar;
    private ProgressBar loadingBar;
    private RecyclerView recyclerView;

    private SafeLinearLayoutManager layoutManager;
    private NotificationListAdapter adapter;

    private RelativeLayout bottomLayout;
    private TextView bottomButton;

    private TextView titleView;
    private TextView contentView;

    private View rootView;

    private NotificationService2 notificationService;

    private BroadcastReceiver screenReceiver;

    /**
     * True from onCreate until the first onResume; handleIntent uses it to decide whether to
     * refresh before scheduling the automatic clean.
     */
    private boolean firstLaunch;

    /**
     * Set when the adapter reports a selection; while set, the event-bus handlers ignore events,
     * and the next onResume shows the ad instead of refreshing.
     */
    private boolean pendingRefresh = false;

    /**
     * Read from the "entrance" extra, -1 when absent; the value 10001 schedules an automatic press
     * of the bottom button.
     */
    private int entrance;

    /**
     * Running total added through setStatus, written into the stored cleaned count in onDestroy,
     * and reset by onDataLoaded.
     */
    private int dismissedCount;
    /**
     * Read from the "from" extra, -1 when absent, and passed to the manage screen when cleaning is
     * not enabled.
     */
    private int fromSource = -1;
    private boolean firstLaunchFlag = false;

    private HomeTabReceiver homeReceiver;

    private NotificationHandler handler;
    private boolean adapterBusy;
    /**
     * False while the progress card is shown; refreshList and both event handlers do nothing until
     * handleIntent sets it back to true.
     */
    private boolean listEnabled = true;
    /**
     * Set by a 1100 event and never cleared in this class; exposed through isAllUpdated.
     */
    private boolean allUpdated;
    private boolean refreshPending;
    private boolean paused;
    /**
     * Kept so the same callback instance can be removed from AdSdk once its ad closes or when no
     * ad is ready.
     */
    private AdHolder adCallback;

    /**
     * Created lazily by showProgressCard and added to the outer container; onNtPosted removes it
     * and clears the reference.
     */
    NotifyCleanAnimView cardView;

    @Override
    public boolean isAllUpdated() {
        return allUpdated;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before handleIntent, because that method may queue message 3.
        handler = new NotificationHandler(getActivity());
        firstLaunch = true;
        // Posted before this fragment registers, so its own subscribers do not receive this event.
        EventBusHolder.getBus().post(new NotifyEvent(1004002));
        // The adapter is still null here, so any refreshList this triggers returns at once; the
        // call mainly records entrance and fromSource.
        handleIntent(getActivity().getIntent());

        EventBusHolder.getBus().register(this);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for receivers, preferences and dialogs, which are used after the view is gone as
        // well as before.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_notification_list, container, false);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_layout);
        bottomButton = (TextView) rootView.findViewById(R.id.bottom_btn);
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When cleaning is not enabled the button opens the manage screen. Otherwise it
                // clears every notification through the service, marks the clean in preferences,
                // turns the background blue and moves on to the ad or result screen.
                if (!CleanPreferences.isCleanEnabled(context)) {
                    NotificationListManageActivity.start(context, fromSource);
                } else {
                    //notification data  清空
                    try {
                        // If the service is not bound yet, nothing is removed and the clean is not
                        // recorded, but the background and the ad step still run.
                        if (notificationService != null) {
                            notificationService.removeAll();

                            CleanPreferences.markCleaned(context);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    // Uses the outer container stored in onCreateView, not the container parameter
                    // of that method.
                    NotificationListFragment.this.container.setBackgroundResource(R.color.home_circle_blue);
                    showAd();
                }

            }
        });

        loadingBar = (ProgressBar) rootView.findViewById((R.id.loading));

        // Clears the list flag once the list is actually opened, so the flag is false again for
        // later checks.
        if (NotifyCleanChecker.isListFlagSet(context)) {
            NotifyCleanChecker.setListFlag(context, false);
        }

        // Stores the parent of the fragment's container; this outer view gets the background
        // colours and hosts the progress card.
        this.container = (ViewGroup) container.getParent();


        recyclerView = (RecyclerView) rootView.findViewById(R.id.notiList);

        adapter = new NotificationListAdapter(context, this, this);
        recyclerView.setAdapter(adapter);
        layoutManager = new SafeLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);


        // Add and remove animations both last 300 ms, so removed notification rows visibly slide
        // out.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.getItemAnimator().setAddDuration(300L);
        recyclerView.getItemAnimator().setRemoveDuration(300L);

        adapter.setSwipeCallback(new SwipeCallback() {
            @Override
            public void onSwipe(boolean b) {
                // Freezes the list while a swipe is in progress and unfreezes it afterwards; the
                // request is dropped if RecyclerView is in the middle of a layout pass.
                if (recyclerView.isComputingLayout()) {

                } else {
                    recyclerView.setLayoutFrozen(b);
                }
            }
        });


        titleView = (TextView) rootView.findViewById(R.id.noti_clean_title);
        contentView = (TextView) rootView.findViewById(R.id.noti_clean_content);

        titleView.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "Cyrillic.ttf"));


        // Second handleIntent call, now with the adapter present; handleIntent clears message 3
        // before queueing it again, so the automatic press is scheduled only once.
        handleIntent(getActivity().getIntent());
        //请求绑定服务
        Intent notificationService = new Intent("com.ultracleaner.newcleaner.notification");
        notificationService.putExtra("data", 1);
        notificationService.setPackage(getActivity().getPackageName());
        getActivity().bindService(notificationService, serviceConnection, Context.BIND_AUTO_CREATE);


        return rootView;
    }

    /**
     * Re-enables the list on every call, then reads the launch extras. For entrance 10001 it
     * queues message 3 so the bottom button is pressed 1000 ms later. When not on first launch, it
     * refreshes the list before that press.
     */
    private void handleIntent(Intent intent) {
        //reset state
        listEnabled = true;
        setListEnabled(true);

        // With a null intent, entrance and fromSource keep their previous values.
        if (intent == null) return;
        entrance = intent.getIntExtra("entrance", -1);
        if (entrance == 10001) {
            handler.removeMessages(3);
            if (firstLaunch) {
                handler.sendEmptyMessageDelayed(3, 1000);
            } else {
                refreshList();
                handler.sendEmptyMessageDelayed(3, 1000);
            }
        }

        fromSource = intent.getIntExtra("from", -1);
    }


    /**
     * On connect the binder is wrapped and the list loaded at once; on disconnect the field is
     * nulled, so markRead, removeByKey, getInfoItem and loading become no-ops.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            notificationService = NotificationService2.ServiceStub.asInterface(service);
            refreshList();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            notificationService = null;
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is created on each onStart and unregistered in onStop. At
        // Integer.MAX_VALUE priority it can abort an ordered broadcast of this action, so
        // receivers with lower priority do not get it while the fragment is started.
        screenReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                abortBroadcast();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.ultracleaner.receiver.notification1");
        filter.setPriority(Integer.MAX_VALUE);
        context.registerReceiver(screenReceiver, filter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Cleared on the first resume, so later handleIntent calls with entrance 10001 refresh
        // before the automatic press.
        if (firstLaunch) {
            firstLaunch = false;
        }

        // After a selection the return to this screen goes straight to the ad or result. Otherwise
        // the list is reloaded, and 200 ms later message 4 checks notification-listener access.
        if (pendingRefresh) {
            showAd();
            pendingRefresh = false;
        } else {
            refreshList();
            handler.sendEmptyMessageDelayed(4, 200);
        }
    }


    private void hideLoadingBar() {
        loadingBar.setVisibility(View.GONE);
    }


    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onStop() {
        if (screenReceiver != null) {
            context.unregisterReceiver(screenReceiver);
        }

        super.onStop();
    }


    @Override
    public void onDestroy() {
        // Adds this session's dismissals to the stored total, for example a stored 12 plus 3
        // dismissed gives 15.
        if (dismissedCount > 0) {
            NotifyCleanChecker.setCleanedCount(context, NotifyCleanChecker.getCleanedCount(context) + dismissedCount);
        }
        // homeReceiver exists only after the permission dialog successfully opened a settings
        // screen.
        if (homeReceiver != null) {
            context.unregisterReceiver(homeReceiver);
        }

        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }

        EventBusHolder.getBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Handles event type 1101 unless a selection is pending or the list is disabled. It drops the
     * adapter's empty placeholder, reloads the list and removes any progress card.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onNtPosted(NotifyEvent event) {
        if (pendingRefresh) return;
        if (event.getType() == 1101) {
            if (!listEnabled) return;
            if (adapter != null) {
                adapter.removeEmptyPlaceholder();
            }
            refreshList();
            onEmpty();
            if (cardView != null) {
                container.removeView(cardView);
                cardView = null;
            }
        }
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS while the user is in the settings screen. When it
     * fires, the guiding flag is cleared and the clean service utility is stopped.
     */
    private void registerCloseReceiver() {
        homeReceiver = new HomeTabReceiver() {
            @Override
            public void onHomePressed() {
                CleanPreferences.setPermissionGuiding(context, false);
                CleanServiceUtil.stop();
            }
        };
        IntentFilter closeDialog = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeReceiver, closeDialog);
    }


    private void showEmptyState(int done) {
        if (done <= 0) {
            clearList();
            if (cardView != null) {
                container.removeView(cardView);
            }
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            onEmpty();
        }
    }


    public void clearList() {
        if (adapter != null) {
            adapter.checkEmptyPlaceholder();
        }
    }

    /**
     * Event type 1100 marks everything as updated and reloads, under the same pendingRefresh and
     * listEnabled guards as onNtPosted.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUpdateAll(NotifyEvent event) {
        if (pendingRefresh) return;
        if (event.getType() == 1100) {
            if (!listEnabled) return;
            allUpdated = true;
            refreshList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onNotificationForbid(NotifyEvent event) {
        event.getType();
    }

    public void onEmpty() {

    }

    /**
     * Queues message 0, which puts the item count in the title and hides the loading bar on a
     * later main-loop turn.
     */
    @Override
    public void clearAll() {
        handler.sendEmptyMessage(0);
    }


    /**
     * Queues message 1, which shows the loading bar.
     */
    @Override
    public void reload() {
        handler.sendEmptyMessage(1);
    }


    /**
     * Disables the list so refreshes and events stop, then creates the animation card once. It
     * adds the card only when it has no parent, since a view with a parent cannot be added again.
     * Each call sets anim type 2.
     */
    void showProgressCard() {
        listEnabled = false;
        setListEnabled(false);
        if (cardView == null) {
            cardView = new NotifyCleanAnimView(context);
            cardView.setCallback(new NotifyCleanAnimView.CleanAnimCallback() {
                @Override
                public void onAnimDismiss() {
                    //在cleanAnim 消失的时候，设置actionBar 的状态为完成状态
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setHomeAsUpIndicator(R.drawable.ad_close_button);
                    actionBar.setTitle(R.string.noti_simple_result_title);
                    actionBar.setElevation(0.0F);
                }

                @Override
                public void onAnimEnd() {
                }
            });
        }
        cardView.setAnimType(2);
        if (cardView.getParent() == null) {
            container.addView(cardView);
        }
    }


    void onDataLoaded(int size) {
        clearAll();
        // Resets the dismissed count for any size of -1 or more; for example -2 keeps the count.
        if (size >= 0 || size == -1) {
            dismissedCount = 0;
        }
        // Only written here; nothing in this class reads it.
        refreshPending = true;
    }


    /**
     * Starts the card's drop animation if a card was created; otherwise nothing happens.
     */
    void hideCard() {
        if (cardView != null) {
            cardView.startDrop();
        }
    }


    @Override
    public void setCountLimit(int limit) {

    }

    /**
     * Accumulates dismissals reported by the adapter; a negative delta lowers the total.
     */
    @Override
    public void setStatus(int deltaDismissed) {
        dismissedCount += deltaDismissed;

    }

    private void setListEnabled(boolean enabled) {
        listEnabled = enabled;
    }


    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
     */
    public static void startFromSource(Context context, int from) {
        Intent intent = new Intent(context, NotificationListActivity.class);
        intent.putExtra("from", from);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Holds the activity weakly and drops every message once the activity is gone or finishing, so
     * delayed messages cannot touch a dead screen.
     */
    private class NotificationHandler extends WeakHandler<Activity> {

        public NotificationHandler(Activity reference) {
            super(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = getReference().get();
            if (activity == null || activity.isFinishing()) return;

            switch (msg.what) {
                case 0:
                    // The title shows the count only when real items exist; with just the
                    // placeholder, it keeps the empty-state text set by updateHeader.
                    if (!adapter.isOnlyEmptyPlaceholder()) {
                        titleView.setText(String.valueOf(adapter.getItemCount()));
                    }
                    hideLoadingBar();
                    break;

                case 1:
                    loadingBar.setVisibility(View.VISIBLE);
                    break;


                case 3:
                    // Runs the bottom button's click listener as if tapped, giving the automatic
                    // clean for entrance 10001.
                    bottomButton.callOnClick();
                    break;

                case 4:
                    // The dialog appears only when notification-listener access is off; leaving it
                    // by the negative button, back or a tap outside finishes the host activity.
                    if (!AppUtils.isNotificationListenerEnabled(MyApplication.Companion.getCurrentInstance())) {
                        new NotificationDialogActivity.DialogBuilder(context)
                                .setStyle(103)
                                .setIconRes(R.drawable.ic_noti_clean_big)
                                .setTitle(getString(R.string.notify_guide_anim_title))
                                .setContent(getString(R.string.noti_what_new_title))
                                .setPositiveText(getString(R.string.protect_now))
                                .setNegativeText(getString(R.string.LEAVE))
                                .setCallback(new NotificationDialogActivity.ButtonListener() {
                                    @Override
                                    public void onNegative() {
                                        if (getActivity() == null) return;
                                        getActivity().finish();
                                    }

                                    @Override
                                    public void onPositive() {
                                        if (getActivity() == null) return;
                                        boolean result = false;

                                        try {
                                            // Tries the public notification-listener settings
                                            // action first. If no activity handles it, it falls
                                            // back to the settings app's notification access
                                            // screen by explicit component.
                                            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                                            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            context.startActivity(intent);
                                            result = true;
                                        } catch (ActivityNotFoundException e) {
                                            try {
                                                Intent intent = new Intent();
                                                intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity"));
                                                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                                                context.startActivity(intent);
                                                result = true;
                                            } catch (Exception ex) {
                                                LogUtils.logThrowable(ex);
                                            }
                                        }
                                        // Runs only if a settings screen opened. It tracks the
                                        // event, sets the guiding flag, listens for the home press
                                        // and starts the clean service utility.
                                        if (result) {
                                            NotifyTracker.getInstance(MyApplication.Companion.getCurrentInstance()).track(2);
                                            CleanPreferences.setPermissionGuiding(context, true);
                                            registerCloseReceiver();
                                            CleanServiceUtil.start();
                                        }

                                    }
                                }).setBackPressedListener(new NotificationDialogActivity.BackPressListener() {
                            @Override
                            public void onBack() {
                                if (getActivity() == null) return;
                                getActivity().finish();
                            }
                        }).setRootClickListener(new NotificationDialogActivity.RootClickListener() {
                            @Override
                            public void onRootClick() {
                                if (getActivity() == null) return;
                                getActivity().finish();
                            }
                        }).disableNewTask().show();
                    }
                    break;
                default:
                    return;
            }

        }


    }


    /**
     * refresh method, call it when you need to refresh the notification list.
     */
    public void refreshList() {
        // Returns without work before the view exists (adapter null) or while the progress card
        // has disabled the list.
        if (paused || adapter == null) return;
        if (!listEnabled) return;

        // Queues the loading bar first; loadNotifications then fills the adapter synchronously and
        // queues message 0. The bar is therefore shown and hidden in that order.
        reload();
        loadNotifications();

    }


    /**
     * With only the placeholder the screen turns blue with the empty texts. Otherwise it shows the
     * alert colour and the adapter's item count, for example 4 items give the title "4".
     */
    private void updateHeader() {
        if (adapter.isOnlyEmptyPlaceholder()) {
            container.setBackgroundResource(R.color.home_circle_blue);
            titleView.setText(R.string.noti_list_empty_title);
            contentView.setText(R.string.noti_list_empty_content);
        } else {
            container.setBackgroundResource(R.color.scan_virus_color);
            titleView.setText(String.valueOf(adapter.getItemCount()));
            contentView.setText(R.string.noti_list_content);
        }

    }

    /**
     * Recolours the screen for the current content. A selection defers the ad to the next onResume
     * through pendingRefresh, while no selection shows it at once.
     */
    @Override
    public void onSelectionChanged(boolean selected) {
        if (adapter.isOnlyEmptyPlaceholder()) {
            container.setBackgroundResource(R.color.home_circle_blue);
        } else {
            container.setBackgroundResource(R.color.scan_virus_color);
        }

        if (selected) pendingRefresh = true;
        else showAd();
    }

    /**
     * Forwards to the service only while bound; a RemoteException is printed and otherwise
     * ignored.
     */
    @Override
    public void markRead(String key) {
        if (notificationService != null) {
            try {
                notificationService.markNotificationRead(key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void removeByKey(String key) {
        if (notificationService != null) {
            try {
                notificationService.removeNotification(key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the service is unbound or the remote call fails.
     */
    @Override
    public NtInfoItem getInfoItem(String key) {
        if (notificationService != null) {
            try {
                return notificationService.getNotificationInfo(key);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Registers the close callback first. If no pre-result interstitial is ready, it unregisters
     * it and opens the result screen at once. Otherwise the result screen opens when an
     * interstitial closes with owner 101, and the callback is then removed.
     */
    private void showAd() {
        if (getActivity() == null) return;
        adCallback = new AdHolder() {
            @Override
            public void onInterstitialAdClosed(int adOwner) {
                if (adOwner == 101) {


                    ActivityFragmentManager.getInstance().showFragment(getActivity(), ResultFragment.newInstance(
                            ScanType.NOTIFICATIONCLEANER.ordinal(),
                            "",
                            0, 0));
                    AdSdk.removeInterstitialCallback(adCallback);
                    adCallback = null;
                }
            }
        };
        AdSdk.addInterstitialCallback(adCallback);
        if (!AdSdk.isAdReady(AdSdk.TYPE_PRE_RESULT_INTERSTITIAL, "")) {
            AdSdk.removeInterstitialCallback(adCallback);
            adCallback = null;
            ActivityFragmentManager.getInstance().showFragment(getActivity(), ResultFragment.newInstance(
                    ScanType.NOTIFICATIONCLEANER.ordinal(),
                    "",
                    0, 0));
        }
    }

    /**
     * Fetches the list over the binder and expects an ArrayList for the adapter, then updates the
     * header and queues message 0; without a bound service nothing changes.
     */
    private void loadNotifications() {
        if (notificationService == null) return;
        try {
            List<NtTLItems> list = notificationService.getNotificationList();
            if (adapter != null) {
                adapter.setData((ArrayList<NtTLItems>) list);
                updateHeader();
                clearAll();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


}
