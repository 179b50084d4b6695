package com.ixdanix.spilsdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.github.airk.trigger.Trigger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdanix.spilsdk.ads.AdCallbacks;
import com.ixdanix.spilsdk.config.ConfigDataCallbacks;
import com.ixdanix.spilsdk.config.SpilConfig;
import com.ixdanix.spilsdk.events.DefaultEvents;
import com.ixdanix.spilsdk.events.Event;
import com.ixdanix.spilsdk.events.EventActionListener;
import com.ixdanix.spilsdk.events.HeartbeatEvent;
import com.ixdanix.spilsdk.events.response.ResponseEvent;
import com.ixdanix.spilsdk.gamedata.SpilGameDataCallbacks;
import com.ixdanix.spilsdk.gamestate.GameStateCallbacks;
import com.ixdanix.spilsdk.models.playerdata.UserProfile;
import com.ixdanix.spilsdk.playerdata.PlayerDataCallbacks;
import com.ixdanix.spilsdk.playerdata.PlayerDataUtil;
import com.ixdanix.spilsdk.pushnotifications.NotificationDataCallbacks;
import com.ixdanix.spilsdk.sender.DataSenderJob;
import com.ixdanix.spilsdk.utils.IAP.IAPUtil;
import com.ixdanix.spilsdk.utils.device.DeviceUtil;
import com.ixdanix.spilsdk.utils.gcm.GCMUtils;
import com.ixdanix.spilsdk.utils.images.ImageLoadCallbacks;
import com.ixdanix.spilsdk.utils.logging.LoggingUtil;
import com.ixdanix.spilsdk.utils.other.LimitedSizeQueue;
import com.ixdanix.spilsdk.utils.permissions.PermissionBuilder;
import com.ixdanix.spilsdk.utils.session.SessionUtil;
import com.ixdanix.spilsdk.utils.userid.UserIDGenerator;
import com.ixdanix.spilsdk.web.dailybonus.DailyBonusCallbacks;
import com.ixdanix.spilsdk.web.splashscreen.SplashScreenCallbacks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for Spil-Android-SDK providing all Spil functionality.
 */

public abstract class SpilSdkBase {

    private static SpilEnvironment ENVIRONMENT = SpilEnvironment.PRODUCTION;

    /**
     * Handler and Trigger for background Job processing.
     */
    private Handler handler;
    private Trigger trigger;
    private Runnable runnable;

    private SharedPreferences sharedPreferences;
    private Gson gson;
    public static boolean writeExternalPermissionAsked = false;

    /**
     * Callback for the response data
     */

    public LinkedHashMap<String, EventActionListener> actionListenerList = new LinkedHashMap<>();

    public EventActionListener globalEventActionListener;

    private List<Object[]> queuedEvents = new ArrayList<>();

    private static LimitedSizeQueue<Event> recentSentEvents;
    private static LimitedSizeQueue<Event> recentIAPEvents;

    private static ArrayList<Event> persistenceEventDataList;

    public static SpilSdkSettings settings;

    /**
     * Context used across the SDK.
     */
    public static Context context;

    public DefaultEvents DefaultEvents;

    private static boolean isAppRunning;
    public static boolean started = false;


    /**
     * Constructor for the SpilSdk.
     * <p/>
     * <b>NEEDS</b> to be extended by a child of this class.
     *
     * @param context Activity context.
     */
    SpilSdkBase(Context context) {
        LoggingUtil.v("Called SpilSdkBase.Constructor(Context context)");
        SpilSdkBase.context = context;

        if (settings == null) {
            settings = new SpilSdkSettings();
        }

        handler = new Handler(Looper.getMainLooper());
        trigger = Trigger.getInstance(context);

        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        gson = new Gson();

        DefaultEvents = new DefaultEvents(context);

        recentSentEvents = retrieveRecentEvents();
        persistenceEventDataList = retrievePersistenceEvents();
        recentIAPEvents = new LimitedSizeQueue<>(50);
    }

    /*
    EventListener
     */

    /**
     * Globally wide listener that is to be used to get all author events when writing your game.
     *
     * @param evl EventActionListener
     */
    public void setOnEventReceived(EventActionListener evl) {
        LoggingUtil.v("Called SpilSdkBase.setOnEventReceived(EventActionListener evl)");
        globalEventActionListener = evl;
    }

    /*
    SharedPreferences
     */

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public Gson getGson() {
        return gson;
    }

    /**
     * The restored list is replaced wholesale from JSON, so any size limit is applied only by
     * later add() calls and not to what was loaded. The capacity here is 100, while the IAP queue
     * uses 50.
     */
    private LimitedSizeQueue<Event> retrieveRecentEvents() {
        LimitedSizeQueue<Event> recentSentEvents = new LimitedSizeQueue<>(100);

        String json = sharedPreferences.getString("spilSDKRecentEventList", null);
        if (json != null) {
            recentSentEvents.list = gson.fromJson(
                    json,
                    new TypeToken<ArrayList<Event>>() {
                    }.getType());
        } else {

            recentSentEvents.list = new ArrayList<>();
        }

        return recentSentEvents;
    }

    private synchronized void saveRecentEvents() {

        // The Gson instance is reached through SpilSdk.getInstance(context), so this must run
        // before onDestroy sets context to null.
        sharedPreferences.edit().putString("spilSDKRecentEventList",
                SpilSdk.getInstance(context).getGson().toJson(recentSentEvents.list)).apply();
    }

    public synchronized LimitedSizeQueue<Event> getRecentSentEvents() {
        return recentSentEvents;
    }

    public synchronized void addToRecentSentEvents(Event event) {
        getRecentSentEvents().add(event);
    }

    private ArrayList<Event> retrievePersistenceEvents() {
        ArrayList<Event> persistenceEventDataList;

        String json = sharedPreferences.getString("spilSDKPersistenceSpilEvents", null);
        if (json != null) {
            persistenceEventDataList = gson.fromJson(
                    json,
                    new TypeToken<ArrayList<Event>>() {
                    }.getType());
        } else {

            persistenceEventDataList = new ArrayList<>();
        }
        return persistenceEventDataList;
    }

    private void savePersistenceEvents() {
        sharedPreferences.edit().putString("spilSDKPersistenceSpilEvents",
                gson.toJson(persistenceEventDataList)).apply();
    }

    public synchronized ArrayList<Event> getPersistenceEventDataList() {
        return persistenceEventDataList;
    }

    public synchronized void addToPersistenceEventDataList(Event event) {
        getPersistenceEventDataList().add(event);
    }

    public synchronized void clearPersistenceEventDataList() {
        getPersistenceEventDataList().clear();
    }

    public static LimitedSizeQueue<Event> getRecentIAPEvents() {
        // The list may be null after setRecentIAPEvents hands over a queue whose list is unset, so
        // it is lazily filled with an empty one.
        if (recentIAPEvents.list != null) {
            return recentIAPEvents;
        } else {
            recentIAPEvents.list = new ArrayList<>();
            return recentIAPEvents;
        }

    }

    public static void setRecentIAPEvents(LimitedSizeQueue<Event> recentIAPEvents) {
        SpilSdkBase.recentIAPEvents = recentIAPEvents;
    }

    /**
     * Public method used to track any type of event by the game author.
     * Additionally this handles the event tracking.
     * If a UUID could not be found yet, the events are queued.
     *
     * @param event Any type of event, basic event like MenuSet(6) or extended one like RequestGameDataGame
     */
    public void trackEvent(final Event event) {
        LoggingUtil.v("Called SpilSdkBase.trackEvent(final Event event)");
        trackEvent(event, null);
    }

    /**
     * Method used to trigger all the saved queued Events.
     */

    public void processQueuedEvents() {
        LoggingUtil.v("Called SpilSdkBase.processQueuedEvents()");
        // trackEvent is called again for every pair. If the UID is still null, each event is added
        // to queuedEvents while this loop is iterating over it, which throws a
        // ConcurrentModificationException. This method should therefore only run once a UID is
        // available.
        for (Object[] queuedEvent : queuedEvents) {

            trackEvent((Event) queuedEvent[0], (EventActionListener) queuedEvent[1]);
        }
        // The clear happens after the loop, so every pair is replayed exactly once before the list
        // is emptied.
        queuedEvents.clear();
    }

    /**
     * Public method used to track any type of event by the game author and being able to react on a response.
     * <p/>
     * If a UUID could not be found yet, the events are queued.
     *
     * @param event          Any type of event, basic event like MenuSet(6) or extended one like RequestGameDataGame
     * @param actionListener The eventlistener to get the response of the event of.
     */

    public synchronized void trackEvent(final Event event, final EventActionListener actionListener) {
        LoggingUtil.v("Called SpilSdkBase.trackEvent(final Event event, final EventActionListener actionListener)");
        String pUUID = UserIDGenerator.getSharedUID(context);

        if (pUUID == null) {
            // While no shared UID exists yet, the event and its listener are kept together in one
            // Object[] pair and replayed later by processQueuedEvents. Index 0 holds the Event and
            // index 1 holds the listener, which is the order processQueuedEvents casts them back
            // in.
            queuedEvents.add(new Object[]{event, actionListener});
        } else {
            try {

                // Names are checked before default parameters are added or a job is queued. A
                // rejected event is only logged, never sent or queued. A null name throws a
                // NullPointerException from matches(), which the catch below swallows.
                if (isAlphaNumeric(event.getName())) {

                    LoggingUtil.i("Tracking event: " + event.toString());

                    // addDefaultParameters changes the passed event in place and returns that same
                    // object, so the caller's Event also gets the default fields.
                    new DataSenderJob().addJob(
                            context,
                            addDefaultParameters(event),
                            trigger,
                            new EventActionListener() {
                                // Each response gets a fresh random key. The caller's listener,
                                // which may be null, is stored under that key so
                                // processResponseEvent can look it up. Only the response is tied
                                // to the listener, not the request.
                                @Override
                                public void onResponse(ResponseEvent responseEvent) {
                                    //Unique key
                                    String key = UUID.randomUUID().toString();

                                    // Don't let the amount of saved actionListener to be bigger than 100 events, otherwise removes the first 50 elements
                                    if (actionListenerList.size() > 100) {
                                        // Once the map holds more than 100 listeners, the 50
                                        // oldest entries are dropped. LinkedHashMap iterates in
                                        // insertion order, so the iterator walks from the oldest
                                        // key forward. For example, at 101 entries, 50 are removed
                                        // and the new put brings the total to 52.
                                        int startRemovingElements = 50;
                                        int counter = 0;

                                        Iterator<String> keyIterator = actionListenerList.keySet().iterator();
                                        // The counter stops the loop after exactly 50 removals, or
                                        // sooner if the map runs out. Calling remove() through the
                                        // iterator avoids a ConcurrentModificationException while
                                        // the key set is being walked.
                                        while (keyIterator.hasNext() && counter != startRemovingElements) {
                                            keyIterator.next();
                                            keyIterator.remove();

                                            counter += 1;
                                        }
                                    }

                                    //Add new actionListenerList
                                    actionListenerList.put(key, actionListener);
                                    processResponseEvent(responseEvent, key);
                                }
                            });
                } else {

                    LoggingUtil.e("Event name is invalid! Please only use a-z, A-Z, 0-9, -, _ characters for your event name!");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Method used to send an event as queued. Heartbeat events are not queued.
     *
     * @param event          Event to be sent now but queued.
     * @param actionListener EventActionListener
     */

    public void trackEventQueued(Event event, EventActionListener actionListener) {

        try {
            // Heartbeats are dropped here instead of being queued, so no heartbeat is ever sent
            // through the queued path.
            if (!(event instanceof HeartbeatEvent)) {
                event.setQueued(true);
                new DataSenderJob().addJob(
                        context,
                        event,
                        trigger,
                        actionListener);
            } else {

                LoggingUtil.i("Event cancelled: " + event.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method used by default to be called to add all the default parameters.
     *
     * @param event Event to be tracked.
     * @return returns the new event.
     */

    private Event addDefaultParameters(Event event) {
        // Every tracked event carries these fields. Keys added here overwrite any value the caller
        // already set under the same name, as far as addData replaces values.
        event.addData("uid", UserIDGenerator.getSharedUID(context));
        event.addData("gcmId", GCMUtils.getGCMID(context));
        event.addData("locale", context.getResources().getConfiguration().locale.getLanguage());

        // If the package lookup fails, appVersion is simply left out and the event is still sent.
        try {
            event.addData("appVersion",
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        event.addData("apiVersion", "2.2.9");
        String pluginName = sharedPreferences.getString("pluginName", null);
        String pluginVersion = sharedPreferences.getString("pluginVersion", null);
        // Plugin fields are added only when both the name and the version have been stored through
        // setPluginInformation.
        if (pluginName != null && pluginVersion != null) {
            event.addData("pluginName", pluginName);
            event.addData("pluginVersion", pluginVersion);
        }
        event.addData("os", "Android");
        event.addData("osVersion", Build.VERSION.RELEASE);
        event.addData("deviceModel", (Build.MANUFACTURER + " " + Build.MODEL));
        event.addData("packageName", getApplicationPackageName());

        Calendar cal = Calendar.getInstance(TimeZone.getDefault());
        // Zone plus DST offset in milliseconds, divided by 60000, gives minutes east of UTC. For
        // example, UTC+2 with no DST gives 7200000 / 60000 = "120", and UTC-5 with one hour of DST
        // gives (-18000000 + 3600000) / 60000 = "-240".
        String offset = "" + (cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 60000;
        event.addData("timezoneOffset", offset);
        event.addData("tto", SessionUtil.getTotalTimeOpen(context));
        event.addData("sessionId", SessionUtil.getSessionId(context));
        event.addData("sessionDuration", SessionUtil.getSessionTime());

        //Falls back to the Android id when no advertising id is available
        String googleAdvertisingId = SpilConfig.getInstance(context).getGoogleAdvertisingId();

        // Exactly one of googleAdvertisingId or androidId is attached, never both.
        if (googleAdvertisingId != null) {
            event.addData("googleAdvertisingId", googleAdvertisingId);
        } else {

            event.addData("androidId", SpilConfig.getInstance(context).getAndroidId());
        }

        // externalUserId is added only when a profile exists and both its provider and its user id
        // are non-null.
        if (PlayerDataUtil.getInstance(context).getUserProfile() != null) {
            String userProvider = PlayerDataUtil.getInstance(context).getUserProfile().getProvider();
            String userId = PlayerDataUtil.getInstance(context).getUserProfile().getUserID();

            if (userProvider != null && userId != null) {
                try {
                    JSONObject externalUserData = new JSONObject();
                    externalUserData.put("provider", userProvider);
                    externalUserData.put("userId", userId);

                    event.addData("externalUserId", externalUserData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        return event;
    }

    /**
     * Method used by internal plugins to set their plugin name and version.
     *
     * @param pluginName    Plugin name.
     * @param pluginVersion Plugin version.
     */

    public void setPluginInformation(String pluginName, String pluginVersion) {
        sharedPreferences.edit().putString("pluginName", pluginName).apply();
        sharedPreferences.edit().putString("pluginVersion", pluginVersion).apply();
    }

    /**
     * Method used to set application package name manually over sdk manifest settings.
     *
     * @param packageName Package name retrieved from the manifest.
     */

    public void setApplicationPackageName(String packageName) {
        sharedPreferences.edit().putString("SpilApplicationPackageName", packageName).apply();
    }

    /**
     * Method used to retrieve the package name of the application if manually set or automatically retrieved.
     *
     * @return returns the application package name as String.
     */

    public String getApplicationPackageName() {
        // A manually set package name takes priority over the Context's own package name.
        return sharedPreferences.getString("SpilApplicationPackageName", null) != null
                ? sharedPreferences.getString("SpilApplicationPackageName", null)
                : context.getPackageName();
    }

    /**
     * Sets a manual UUID. It will generate one if there's none already.
     */
    public void setManualUUID() {
        UserIDGenerator.manualUUIDGeneration(context, null);
    }

    /**
     * Sets a manual UUID. It will generate one if there's none already.
     */
    public void setManualUUID(String uuid) {
        UserIDGenerator.manualUUIDGeneration(context, uuid);
    }

    public abstract void requestPackages();

    public abstract void requestConfig();

    public abstract void registerDevice(String registrationId);

    public abstract void enableNotifications();

    public abstract void disableNotifications();

    public abstract void addCurrencyToWallet(int cash, int bonus, String action, String sourceType, String source, String name);

    public abstract void subtractCurrencyFromWallet(int cash, int bonus, String action, String sourceType, String source, String name);

    public abstract void resetWallet();

    public abstract String getWallet();

    public abstract String getInventory();

    public abstract void resetInventory();

    public abstract void addItemToInventory(int cash, int bonus, String action, String sourceType, String source, String name);

    public abstract void subtractItemFromInventory(int cash, int bonus, String action, String sourceType, String source, String name);

    public abstract void buyBundle(int identifier, String name, String source, String sourceName, String sourcePosition);

    public abstract void requestGameData();

    public abstract String getSpilGameData();

    public abstract void requestGameState();

    public abstract void setPrivateGameState(String privateGameData, EventActionListener eventActionListener);

    public abstract void setPublicGameState(String publicGameData, EventActionListener eventActionListener);

    public abstract String getPrivateGameState();

    public abstract String getPublicGameState();

    public abstract void requestOtherUsersGameState(String UId, String type);

    public abstract void requestDailyBonus();

    public abstract void requestPlayerData();

    public abstract void updatePlayerData();

    public abstract String getUserProfile();

    public abstract void updateUserProfile(UserProfile userProfile);

    public abstract String getUserProvider();

    public abstract String getUserId();

    public abstract void setUserId(String userId, String provider);

    public abstract void requestAllDangerousPermissions(boolean permissionRateUs);

    public abstract void requestAllDangerousPermissions();

    public abstract void requestPermission(final String title, final String message, final boolean permissionRateUs);

    public abstract void requestPermission(final String title, final String message);

    public abstract void resetPlayerData();

    public abstract void preloadItemAndBundleImages();

    /**
     * Method that gets called in onCreate() of Activity that invokes SpilSdk.
     * Contains the initialisation of the IAP module.
     */

    public void onCreate() {
        LoggingUtil.v("Called SpilSdkBase.onCreate()");

        // The cast requires the context to be an Activity. A plain application Context throws a
        // ClassCastException here and in onResume.
        PermissionBuilder.getInstance().setActivity((Activity) context);
        requestPackages();
        requestConfig();
        DeviceUtil.reportAppStatus(context);
        initIAP();

        // Below API 21, the file-permission check is marked as done right away and Adjust is
        // started at once. On newer versions, the same three steps wait for the
        // WRITE_EXTERNAL_STORAGE result in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SpilConfig.getInstance(context).setCheckedForFilePermission(context, true);
            SpilConfig.getInstance(context).setDebugModeEnabled(context);
            SpilSdk.getInstance(context).startAdjust();
        }
    }

    /**
     * Method that gets called in onStart() of Activity that invokes SpilSdk.
     */

    public void onStart() {
        LoggingUtil.v("Called SpilSdkBase.onStart()");

    }

    /**
     * Method that gets called in onResume() of Activity that invokes SpilSdk.
     * Contains methods that are dependent on the Application being in the background or foreground.
     */

    public void onResume() {
        LoggingUtil.v("Called SpilSdkBase.onResume()");

        PermissionBuilder.getInstance().setActivity((Activity) context);
        reportActivityStart();
    }

    /**
     * Method that gets called in onPause() of Activity that invokes SpilSdk.
     * Contains methods that are dependent on the Application being in the background or foreground.
     */
    public void onPause() {
        LoggingUtil.v("Called SpilSdkBase.onPause()");

        // The session is stopped before the in-memory event lists are written out, so the
        // sessionStop event is already in the recent list when that list is saved.
        reportActivityStop();
        savePersistenceEvents();
        saveRecentEvents();
    }

    /**
     * Method that gets called in onDestroy() of Activity that invokes SpilSdk.
     * Cleanses the Context.
     */

    public void onDestroy() {
        LoggingUtil.v("Called SpilSdkBase.onDestroy()");

        // After this, every method that uses the static context fails until a new instance sets it
        // again.
        context = null;
    }

    /**
     * Method that gets called in onBackPressed() of Activity that invokes SpilSdk.
     */

    public void onBackPressed() {

        LoggingUtil.v("Called SpilSdkBase.onBackPressed()");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LoggingUtil.v("Called SpilSdkBase.onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)");

        PermissionBuilder.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);

        //RequestPermissionsResult has come back
        for (String permission : permissions) {
            // This runs for any result that includes the permission, whether it was granted or
            // denied. Queued events are replayed first, and then the same setup as the pre-21 path
            // in onCreate follows.
            if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                writeExternalPermissionAsked = true;
                processQueuedEvents();
                SpilConfig.getInstance(context).setCheckedForFilePermission(context, true);
                SpilConfig.getInstance(context).setDebugModeEnabled(context);
                SpilSdk.getInstance(context).startAdjust();
            }
        }
    }

    /*
    Helpers
     */

    /**
     * Generally used to report the start of the activity with the Spil backend.
     * Tracks sessionStart event as well.
     * IMPORTANT: this is used by the plugin to start and end session properly.
     */

    public void reportActivityStart() {
        LoggingUtil.v("Called SpilSdkBase.reportActivityStart()");
        isAppRunning = true;
        SessionUtil.startSession(context);

        requestGameData();
        requestPlayerData();
        requestGameState();
        advertisementInit();

        // The static started flag makes sessionStart and the heartbeat fire once per start/stop
        // cycle, even though onResume can run repeatedly. The data requests above it still run on
        // every resume.
        if (!started) {
            started = true;
            Event event = new Event();
            event.setName("sessionStart");
            trackEvent(event, null);
            startHeartbeatSession();
        }
    }

    public abstract void advertisementInit();

    /**
     * Generally used to report the end of the activity with the Spil backend.
     * Tracks sessionStop event as well.
     * IMPORTANT: this is used by the plugin to start and end session properly.
     */
    public void reportActivityStop() {
        LoggingUtil.v("Called SpilSdkBase.reportActivityStop()");
        isAppRunning = false;
        // The stop steps run only if a start was recorded, which keeps sessionStop and the session
        // bookkeeping paired with sessionStart.
        if (started) {
            started = false;
            Event event = new Event();
            event.setName("sessionStop");
            trackEvent(event, null);
            SessionUtil.stopSession(context);
            stopHeartbeatSession();
        }
    }


    /**
     * Start sending heartbeats to the Spil backend.
     * Gets cancelled when the sessionStop event gets tracked.
     */

    private void startHeartbeatSession() {
        LoggingUtil.v("Called SpilSdkBase.startHeartbeatSession()");

        // The runnable reposts itself every 60000 ms, which is 1 minute, on the main-looper
        // handler. Because it is kept in a field, stopHeartbeatSession can remove the pending
        // post. Calling start twice without a stop would leave the first chain unreachable.
        runnable = new Runnable() {
            @Override
            public void run() {
                HeartbeatEvent heartbeatEvent = new HeartbeatEvent();
                heartbeatEvent.setName("heartBeat");
                trackEvent(heartbeatEvent, null);
                // Heartbeats go through trackEvent, so they are name-checked and given default
                // parameters like any other event.
                handler.postDelayed(this, 60000);
            }
        };
        handler.postDelayed(runnable, 60000); // will be delayed for 1 minute
    }

    /**
     * Invoked on the method reportActivityStop().
     */

    private void stopHeartbeatSession() {
        LoggingUtil.v("Called SpilSdkBase.stopHeartbeatSession()");
        // This removes only the most recently created runnable.
        handler.removeCallbacks(runnable);
    }

    public abstract void processResponseEvent(ResponseEvent responseEvent, String key);

    public abstract void requestSplashScreen();

    public abstract String getAllPackages();

    public abstract String getPackage(String name);

    public abstract String getPromotion(String name);

    public abstract String getImagePath(String assetName);

    public abstract Bitmap getBitmapImage(String assetName);

    public abstract void requestImage(String source, int state, String key, ImageLoadCallbacks imageCallback);

    public abstract String getConfigValue(String key);

    public abstract String getConfigAll();

    public abstract void clearDiskCache();

    public abstract void showZendeskHelpCenter();

    public abstract void showContactZendeskCenter();

    public abstract void showZendeskWebViewHelpCenter(String springboardLink);

    public abstract void sendNotificationEvent(String action, String pushNotificationId, boolean showNotification);

    public abstract void scheduleLocalNotification(Date dateTime, String eventName, String popupName, int counter);

    public abstract void cancelLocalNotification(int channelId);

    public abstract void showLocalNotification(String number, String text, int channelId);

    /**
     * Initialises the IAP module.
     */

    public void initIAP() {
        IAPUtil.initIAP(context);
    }

    /**
     * Method called when an IAP purchase is made.
     * Tracks all the necessary to properly tracks the payment.
     *
     * @param event Spil IAP event.
     * @param SKU   Product SKU.
     */

    public void processIAPPurchaseEvent(Event event, String SKU) {
        IAPUtil.processIAPPurchaseEvent(context, event, SKU);
    }

    /**
     * Public method used to determine wether or not the internet is available.
     *
     * @return returns true or false to the method call.
     */

    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, and this returns false.
        return netInfo != null && netInfo.isConnectedOrConnecting();

    }

    /**
     * Collects optional callbacks and request toggles. The disable* methods write straight into
     * the static settings, so they take effect before build() is called. build() forwards only the
     * callbacks that are non-null.
     */
    public static class Builder {

        private Context context;
        private AdCallbacks adCallbacks;
        private SpilGameDataCallbacks spilGameDataCallbacks;
        private PlayerDataCallbacks playerDataCallbacks;
        private NotificationDataCallbacks notificationDataCallbacks;
        private ConfigDataCallbacks configDataCallbacks;
        private GameStateCallbacks gameStateCallbacks;
        private SplashScreenCallbacks splashScreenCallbacks;
        private DailyBonusCallbacks dailyBonusCallbacks;

        public Builder(Context context) {
            this.context = context;
            // This shares the single static settings object with the SDK constructor, whichever of
            // the two runs first.
            if (settings == null) {
                settings = new SpilSdkSettings();
            }
        }

        public Builder withAdCallbacks(AdCallbacks nativeCallback) {
            this.adCallbacks = nativeCallback;

            return this;
        }

        public Builder withGameDataListener(SpilGameDataCallbacks spilGameDataCallbacks) {

            this.spilGameDataCallbacks = spilGameDataCallbacks;

            return this;
        }

        public Builder withPlayerDataListener(PlayerDataCallbacks playerDataCallbacks) {

            this.playerDataCallbacks = playerDataCallbacks;

            return this;
        }

        public Builder withNotificationDataListener(NotificationDataCallbacks notificationDataCallbacks) {

            this.notificationDataCallbacks = notificationDataCallbacks;

            return this;
        }

        public Builder withConfigDataListener(ConfigDataCallbacks configDataCallbacks) {
            this.configDataCallbacks = configDataCallbacks;

            return this;
        }

        public Builder withGameStateListener(GameStateCallbacks gameStateCallbacks) {
            this.gameStateCallbacks = gameStateCallbacks;

            return this;
        }

        public Builder withSplashScreenListener(SplashScreenCallbacks splashScreenCallbacks) {
            this.splashScreenCallbacks = splashScreenCallbacks;

            return this;
        }

        public Builder withDailyBonusListener(DailyBonusCallbacks dailyBonusCallbacks) {
            this.dailyBonusCallbacks = dailyBonusCallbacks;

            return this;
        }

        public Builder disablePackagesRequest() {
            settings.setPackagesRequest(false);

            return this;
        }

        public Builder disableConfigRequest() {
            settings.setConfigRequest(false);

            return this;
        }

        public Builder disableGameDataRequest() {
            settings.setGameDataRequest(false);

            return this;
        }

        public Builder disablePlayerDataRequest() {
            settings.setPlayerDataRequest(false);

            return this;
        }

        public Builder disableAdvertisementInit() {
            settings.setAdvertisementInitRequest(false);

            return this;
        }

        public Builder disableGameStateRequest() {
            settings.setGameStateRequest(false);

            return this;
        }

        public void build() {

            if (adCallbacks != null) {
                SpilSdk.getInstance(context).setNativeAdCallbacks(adCallbacks);
            }

            if (spilGameDataCallbacks != null) {
                SpilSdk.getInstance(context).setGameDataCallbacks(spilGameDataCallbacks);
            }

            if (playerDataCallbacks != null) {
                SpilSdk.getInstance(context).setPlayerDataCallbacks(playerDataCallbacks);
            }

            if (notificationDataCallbacks != null) {
                SpilSdk.getInstance(context).setNotificationDataCallbacks(notificationDataCallbacks);
            }

            if (configDataCallbacks != null) {
                SpilSdk.getInstance(context).setConfigDataCallbacks(configDataCallbacks);
            }

            if (gameStateCallbacks != null) {
                SpilSdk.getInstance(context).setGameStateCallbacks(gameStateCallbacks);
            }

            if (splashScreenCallbacks != null) {
                SpilSdk.getInstance(context).setSplashScreenCallbacks(splashScreenCallbacks);
            }

            if (dailyBonusCallbacks != null) {
                SpilSdk.getInstance(context).setDailyBonusCallbacks(dailyBonusCallbacks);
            }
        }
    }

    public boolean isAppRunning() {
        LoggingUtil.v("Called SpilSdkBase.isAppRunning()");
        return isAppRunning;
    }

    public String getSpilUID() {
        LoggingUtil.v("Called SpilSdkBase.getSpilUID()");
        return UserIDGenerator.getSharedUID(context);
    }

    /**
     * Used to delete the log from the storage.
     */
    public void clearLog() {
        LoggingUtil.v("Called SpilSdkBase.clearLog()");
        LoggingUtil.clearLog();
    }

    /**
     * Returns all debug log messages as a string. Each message is separated by a newline.
     *
     * @return String with all debug log messages.
     */
    public String getLog() {
        LoggingUtil.v("Called SpilSdkBase.getLog()");
        return LoggingUtil.getLog();
    }

    public SpilEnvironment getEnvironment() {
        return ENVIRONMENT;
    }

    public void setEnvironment(SpilEnvironment ENVIRONMENT) {
        SpilSdkBase.ENVIRONMENT = ENVIRONMENT;
    }

    public String getAppName() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
        PackageManager pm = context.getPackageManager();

        while (i.hasNext()) {
            // The label of the first running process whose name resolves to an installed package
            // is returned. Names that fail to resolve are skipped, and null is returned if none
            // match.
            ActivityManager.RunningAppProcessInfo info = i.next();
            try {
                CharSequence c = pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                return c.toString();
            } catch (Exception e) {
                //Name Not Found Exception
            }
        }
        return null;
    }

    public abstract void sendDataToUnity(String method, String data);

    /**
     * Checks if the provides string contains only A-Z, 0-9, -, _ characters.
     *
     * @param eventName String to be checked
     * @return Returns true or false if the String matches the pattern.
     */
    public boolean isAlphaNumeric(String eventName) {
        // Because the pattern uses *, an empty name matches and is accepted.
        String pattern = "^[a-zA-Z0-9_-]*$";

        return eventName.matches(pattern);
    }

}
