/*
 * Connects an ad WebView to MRAID commands. The static Register methods hook one handler instance
 * into a MessageHandler's "mraid" scheme table and into a ResourceHandler's serving of mraid.js.
 * The instance then services each command by calling into its MRAIDBridge. Serving the script sets
 * the injected flag, and only after that does a page-loaded event push default state, sizes,
 * placement type, ready and visibility into the bridge. Expand moves the WebView into a shared
 * full-screen RelativeLayout with the close button, saving its old parent, layout params, size and
 * screen position so that close can put it back. The injection callback finds the handler through
 * the ad view's tag, so the MessageHandler registration has to run for a view before its script is
 * served.
 */
package com.renriria.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;

import java.util.HashMap;
import java.util.Map;

class MRAIDMessageHandler {
    private final static String TAG = "MRAIDMessageHandler";

    /**
     * Set to true by the ResourceHandler callback once mraid.js has been served for this ad's
     * WebView. Page-loaded events are ignored until then, because no bridge exists on the page to
     * receive them.
     */
    private boolean injected;
    private static final int CLOSE_BUTTON_TIME_IN_MILLISECONDS = 6000;

    /**
     * Static, so one full-screen container is shared by every handler instance in the process.
     * Expand reuses it after emptying and detaching it, while closeExpandedView and clear set it
     * back to null.
     */
    private static RelativeLayout fullScreenLayout;

    /**
     * This field and the five after it hold layout state that expand captures just before it moves
     * the view; closeExpandedView restores the view from them. currentX and currentY are screen
     * coordinates in pixels.
     */
    private ViewGroup currentParent;
    private RelativeLayout.LayoutParams currentLayoutParams;
    private int currentWidth;
    private int currentHeight;
    private int currentX;
    private int currentY;

    private View currentContentView;
    private MRAIDBridge _bridge;
    /**
     * A pending delayed reveal of the SDK close button; it is replaced on each
     * showCustomCloseButton call and cancelled by clear.
     */
    private CountDownTimer closeButtonTimer;

    //default it to false
    private boolean useCustomClose;

    private AdRequest adRequest;

    /**
     * The Activity whose content view hosts the full-screen layout. Only a full-screen expand sets
     * it, and closeExpandedView does nothing while it is null.
     */
    private Activity activity;

    /**
     * Returns true when the view has no AdSize tag or its MRAID state tag is EXPANDED, and false
     * for a null view. For example, a banner with an AdSize tag in default state gives false, so
     * the close-button paths leave its button alone.
     */
    private static boolean AdUnitCloses(@Nullable WebView view) {
        boolean canClose = false;

        if(view != null) {
            AdSize adSize = (AdSize) view.getTag(R.id.FM_WebViewSize);
            EMRAIDState state = (EMRAIDState) view.getTag(R.id.FM_MRAIDState);
            canClose = (adSize == null || state == EMRAIDState.EXPANDED);
        }

        return canClose;
    }


    /**
     * Builds the bridge and handler for one ad request. It stores the handler in the ad view's tag
     * for the injection callback, maps each command host to a handler method with "*" as the
     * fallback, and adds a page-loaded listener that initializes the bridge.
     */
    static void Register(MessageHandler parent, final AdRequest adRequest) {
        final MRAIDBridge mraidBridge = new MRAIDBridge(adRequest.adView, parent.isInterstitial());
        final MRAIDMessageHandler mraidHandler = new MRAIDMessageHandler(mraidBridge, adRequest);

        // register handler
        adRequest.adView.setTag(R.id.FM_MRAIDHandler, mraidHandler);

        Map<String, Callback2> mraidMessages = new HashMap<>();

        mraidMessages.put("usecustomclose", new Callback2<WebView, Uri>() {
            @Override
            public void callback(@NonNull WebView view, @NonNull Uri uri) { mraidHandler.onUseCustomCloseMessage(view, uri); }
        });

        mraidMessages.put("close", new Callback2<WebView, Uri>() {
            @Override
            public void callback(@NonNull WebView view, @NonNull Uri uri) { mraidHandler.onCloseMessage(view, uri); }
        });
        mraidMessages.put("open", new Callback2<WebView, Uri>() {
            @Override
            public void callback(@NonNull WebView view, @NonNull Uri uri) { mraidHandler.onOpenMessage(view, uri); }
        });
        mraidMessages.put("expand", new Callback2<WebView, Uri>() {
            @Override
            public void callback(@NonNull WebView view, @NonNull Uri uri) { mraidHandler.onExpandMessage(view, uri); }
        });

        mraidMessages.put("playVideo", new Callback2<WebView, Uri>() {
            @Override
            public void callback(@NonNull WebView view, @NonNull Uri uri) { mraidHandler.onPlayVideoMessage(view, uri); }
        });
        mraidMessages.put("storePicture", new Callback2<WebView, Uri>() {
            @Override
            public void callback(@NonNull WebView view, @NonNull Uri uri) { mraidHandler.onStorePictureMessage(view, uri); }
        });
        mraidMessages.put("createCalendarEvent", new Callback2<WebView, Uri>() {
            @Override
            public void callback(@NonNull WebView view, @NonNull Uri uri) {
                mraidHandler.onCreateCalendarEventMessage(view, uri);
            }
        });
        mraidMessages.put("*", new Callback2<WebView, Uri>() {
            @Override
            public void callback(@NonNull WebView view, @NonNull Uri uri) { mraidHandler.onFallbackMessage(view, uri); }
        });

        // Replaces any table registered earlier under the same scheme.
        parent.addHandler("mraid", mraidMessages);

        // watch for about:blank
        parent.addOnPageLoadedListener(new Callback2<WebView, Uri>() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void callback(@NonNull WebView view, Uri url) {
                Log.v(TAG, "Page Loaded for MRAID message handler " + url);

                // about:blank loads are skipped so that the bridge is not initialized for an empty
                // page.
                if (url != null && url.toString().equals("about:blank")) {
                    Log.v(TAG, "skip about:blank");
                    return;
                }

                if (!mraidHandler.injected) {
                    Log.v(TAG, AdZoneError.E_30604.toString() + ", Failed to notify mraid events as mraid bridge is not available ");
                    return;
                }

                // ready the module and notify.
                mraidBridge.setState("default");
                // The screen size in pixels is converted to dips before handleSizeChangeEvents
                // receives it. A failure here is only logged, and the rest of the setup still
                // runs.
                try {
                    DisplayMetrics displayMetrics = view.getContext().getResources().getDisplayMetrics();
                    int width = FMSDKUtils.convertToDips(displayMetrics.widthPixels, displayMetrics);
                    int height = FMSDKUtils.convertToDips(displayMetrics.heightPixels, displayMetrics);

                    mraidHandler.handleSizeChangeEvents(width, height);
                } catch (Exception ex) {
                    Log.d(TAG, AdZoneError.E_30604.toString() + " Failed to notify on screen size " + ex.getLocalizedMessage());
                }

                //Set placement type
                mraidBridge.setPlacementType();

                // Ready comes after state, sizes and placement type, so all of them are already
                // sent to the bridge when it fires.
                mraidBridge.fireReady();
                mraidBridge.setVisibility(true);
            }
        });
    }

    /**
     * Registers mraid.js to be served from R.raw.mraid. Each time it is served, the callback finds
     * this ad's handler through the view tag and marks it injected; the cast expects the tag set
     * by the other Register for the same view.
     */
    static void Register(ResourceHandler parent) {
        parent.registerInjectionRequest("/mraid.js", R.raw.mraid, new ValueCallback<WebView>() {
            @Override
            public void onReceiveValue(WebView view) {
                ((MRAIDMessageHandler) view.getTag(R.id.FM_MRAIDHandler)).injected = true;
                Log.d(TAG, "mraid bridge available.");
            }
        });
    }

    private MRAIDMessageHandler(MRAIDBridge bridge, AdRequest request) {
        this._bridge = bridge;
        this.useCustomClose = false;
        this.adRequest = request;
        this.injected = false;
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears, so a themed wrapper around an
     * Activity still resolves. Returns null when the chain ends at a context that is not a
     * wrapper.
     */
    @Nullable
    private Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    /**
     * Handles "mraid://close"
     * Here the ad view is reset with the default dimensions if the state is EXPANDED.
     * If called from the Interstitial ad, the interstitial ad is closed
     *
     * @param uri, the uri to call with.
     */
    private void onCloseMessage(@NonNull WebView view, @NonNull Uri uri) {
        // Interstitial: the command is acknowledged first, and then the view's context is finished
        // if it is directly an Activity.
        if (_bridge.isInterstitial()) {
            Log.v(TAG, "Closing Interstitial ");
            _bridge.nativeCallComplete(uri.getHost());
            try {
                if (view.getContext() instanceof Activity) {
                    ((Activity)view.getContext()).finish();
                }
            } catch (Exception ex) {
                Log.d(TAG, AdZoneError.E_30604.toString() + " Failed to close Interstitial Activity.");
            }
        } else {

            // Banner: the expanded view is restored first, then the command is acknowledged.
            closeExpandedView(view, uri);
            _bridge.nativeCallComplete(uri.getHost());
        }
    }

    /**
     * Handles "mraid://usecustomclose"
     * This method is used by the creative to indicate if it wishes to use custom close button or that provided by the SDK.
     *
     * @param uri,mraid uri contains the values to use custom close or not.
     */
    private void onUseCustomCloseMessage(@NonNull WebView view, Uri uri) {

        try {
            // Kept for later expand, handleCustomClose and timer calls even when this call changes
            // no visibility.
            this.useCustomClose = parseCloseUri(uri);

            // The button only changes when the unit can close, meaning it has no fixed size or is
            // expanded.
            if (AdUnitCloses(view)) {
                if (useCustomClose) {
                    if (adRequest != null && adRequest.closeImageButton != null) {
                        adRequest.closeImageButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (adRequest != null && adRequest.closeImageButton != null) {
                        // We will show the close button programmatically
                        adRequest.closeImageButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            _bridge.nativeCallComplete(uri.getHost());

        } catch (Exception ex) {
            Log.v(TAG, AdZoneError.E_30604 + " Failed to execute useCustomCloseMessage command " + ex.getMessage());
            // Any exception is reported to the creative as an error event for this host instead of
            // a completion.
            _bridge.notifyErrorEvent("Failed to execute use custom close ", uri.getHost());
        }
    }

    /**
     * Handles "mraid://open"
     *
     * @param uri, the uri to call with.
     */
    private void onOpenMessage(@NonNull WebView view, Uri uri) {
        try {
            // Opens the url query parameter in a browsable VIEW intent from the view's Activity.
            // Any exception while building or starting it is only logged, and the click is still
            // reported and the command acknowledged.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.getQueryParameter("url")));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            getActivity(view).startActivity(intent);

        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }

        // tell the listener
        if (adRequest != null && adRequest.adRequestListener != null) {
            adRequest.adRequestListener.OnClicked(adRequest);
        }

        _bridge.nativeCallComplete(uri.getHost());

    }

    /**
     * Only a full-screen expand without a url parameter is carried out. Interstitials and expands
     * with a url get an "Invalid Command" error event. The full-screen path detaches the WebView,
     * hosts it with the close button on the Activity's content view, sets EXPANDED and reports the
     * screen size in dips.
     */
    private void onExpandMessage(@NonNull final WebView view, @NonNull final Uri uri) {

        String url = uri.getQueryParameter("url");
        if (_bridge.isInterstitial()) {
            _bridge.notifyErrorEvent("Invalid Command", "expand");
        } else {
            DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics();
            if (url == null) {
                // expands to full screen
                // get the current view group

                if (!(view.getContext() instanceof Activity)) {
                    // The content view is reached through the context as an Activity; a wrapped
                    // context is rejected here rather than unwrapped.
                    _bridge.notifyErrorEvent("Invalid Command", "expand");
                    return;
                }

                activity = (Activity) view.getContext();

                currentContentView = activity.findViewById(android.R.id.content);
                currentParent = ((ViewGroup) view.getParent());

                // The cast assumes the ad view sits in a RelativeLayout; these same params are
                // reused on close.
                currentLayoutParams = ((RelativeLayout.LayoutParams) view.getLayoutParams());

                currentWidth = view.getWidth();
                currentHeight = view.getHeight();

                // Saved in screen pixels; closeExpandedView passes them to the bridge unchanged as
                // the restored position.
                int[] pos = new int[2];
                view.getLocationOnScreen(pos); //must use this

                currentX = pos[0];
                currentY = pos[1];

                Log.v(TAG, "Ad View layoutParams prior to expand, x = " + currentLayoutParams.leftMargin + ", y=" + currentLayoutParams.topMargin + ", w=" + currentLayoutParams.width + ", h=" + currentLayoutParams.height);

                // remove the view from the parent
                if (currentParent != null) {
                    // A view can have only one parent, so it must leave its container before it
                    // goes into fullScreenLayout.
                    currentParent.removeView(view);
                }

                // The first expand creates the layout with this view's context. Later expands
                // reuse it after clearing its children and detaching it from any parent.
                if (fullScreenLayout == null) {
                    fullScreenLayout = new RelativeLayout(view.getContext());
                } else { //if the layout has already added, remove all views from there.
                    fullScreenLayout.removeAllViews();
                    if (fullScreenLayout.getParent() != null) {
                        ((ViewGroup) fullScreenLayout.getParent()).removeView(fullScreenLayout);
                    }
                }

                fullScreenLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                fullScreenLayout.setBackgroundColor(Color.LTGRAY);
                fullScreenLayout.setVisibility(View.VISIBLE);

                //remove previous attached close button
                if(adRequest.closeImageButton != null && adRequest.closeImageButton.getParent() != null) {
                    ((ViewGroup)adRequest.closeImageButton.getParent()).removeView(adRequest.closeImageButton);
                }

                // Places the close button in the top-right corner, with its size and inset taken
                // from dimension resources in pixels.
                RelativeLayout.LayoutParams imageButtonParams = new RelativeLayout.LayoutParams(
                        (int) view.getContext().getResources().getDimension(R.dimen.closeButtonWidth),
                        (int) view.getContext().getResources().getDimension(R.dimen.closeButtonHeight));
                imageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                imageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                int margin = (int) view.getContext().getResources().getDimension(R.dimen.closeButtonMargin);
                imageButtonParams.setMargins(margin, margin, margin, margin);

                adRequest.closeImageButton.setLayoutParams(imageButtonParams);

                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                adParams.topMargin = 0;
                adParams.leftMargin = 0;

                view.setVisibility(View.VISIBLE);

                // activity was assigned above, so the layout is attached to the content view
                // before the WebView and button go into it.
                if(activity != null) {
                    ((ViewGroup) activity.findViewById(android.R.id.content)).addView(fullScreenLayout);
                }

                view.setLayoutParams(adParams);
                fullScreenLayout.addView(view);
                // Added after the WebView, so the button is drawn above it.
                fullScreenLayout.addView(adRequest.closeImageButton);

                // The expand URI can also carry shouldUseCustomClose, which overrides the value
                // from any earlier usecustomclose command.
                this.useCustomClose = parseCloseUri(uri);

                    adRequest.closeImageButton.setEnabled(true);
                    // The button goes through the same path as a close command from the creative,
                    // reusing this expand URI, so the host acknowledged there is "expand".
                    adRequest.closeImageButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            onCloseMessage(view, uri);
                        }
                    });

            } else {
                _bridge.notifyErrorEvent("Invalid Command", "expand");
                return;
            }

            //notify the expanded state
            //hide custom close button
            if (useCustomClose) {
                // Hidden when the creative draws its own close control.
                adRequest.closeImageButton.setVisibility(View.INVISIBLE);
            }

            // The state changes before the acknowledgement and the size report.
            _bridge.setState(EMRAIDState.EXPANDED.toString());
            _bridge.nativeCallComplete(uri.getHost());

            // notify the resized view
            if (adRequest.adView != null) {
                // use the view if one is available
                if (displayMetrics == null) {
                    displayMetrics =  adRequest.adView.getResources().getDisplayMetrics();
                }

                // The expanded area is reported as the whole screen in dips, with its origin at
                // 0,0.
                _bridge.setExpandSizeChanges(0, 0, FMSDKUtils.convertToDips(displayMetrics.widthPixels, displayMetrics), FMSDKUtils.convertToDips(displayMetrics.heightPixels, displayMetrics));

                if (adRequest != null && adRequest.adRequestListener != null) {
                    adRequest.adRequestListener.OnExpanded(adRequest);
                }
            }
        }

    }

    /**
     * Undoes expand only when the unit can close, a full-screen layout exists and expand recorded
     * an Activity. It removes that layout from the content view, discards it, hides the button,
     * restores the saved size, reattaches the view to its old parent, reports the position and
     * size, and sets the state to default. Otherwise it changes nothing.
     */
    private void closeExpandedView(@NonNull WebView view, @NonNull Uri uri) {
        Log.v(TAG, "Closing expanded view " + uri.getHost());

        if (AdUnitCloses(view) && fullScreenLayout != null && activity != null) {
                //remove the added layout containing webview and close imagebutton
                ViewGroup contentView = (ViewGroup) activity.findViewById(android.R.id.content);
                if(contentView != null){
                    contentView.removeView(fullScreenLayout);
                }

                if(adRequest.closeImageButton != null && adRequest.closeImageButton.getParent() != null){
                    ((ViewGroup)adRequest.closeImageButton.getParent()).removeView(view);
                }

                fullScreenLayout.removeView(view);
                fullScreenLayout.removeView(adRequest.closeImageButton);

                fullScreenLayout.removeAllViews();
                // Nulling the shared layout makes the next expand build a new one.
                fullScreenLayout = null;
                adRequest.closeImageButton.setVisibility(View.GONE);

                //set the webview back to its original size
            if (currentLayoutParams != null) {
                // Only width and height are written back; the margins stay as they were in the
                // params object that expand captured.
                currentLayoutParams.height = currentHeight;
                currentLayoutParams.width = currentWidth;
                view.setLayoutParams(currentLayoutParams);
                view.setVisibility(View.VISIBLE);
                //notify the default state
                DisplayMetrics displayMetrics = view.getResources().getDisplayMetrics();
                // The position is the screen pixel location saved by expand; the width and height
                // are converted to dips.
                this._bridge.setCurrentAdPosition(currentX, currentY, FMSDKUtils.convertToDips(currentLayoutParams.width, displayMetrics), FMSDKUtils.convertToDips(currentLayoutParams.height, displayMetrics));
                this._bridge.notifySizeChangeEvent(FMSDKUtils.convertToDips(currentLayoutParams.width, displayMetrics), FMSDKUtils.convertToDips(currentLayoutParams.height, displayMetrics));
            }

            // re-add to the old viewgroup so autorotate etc works again
            // and then readd it.
            if (currentParent != null) {
                // Added with the restored params, after the parent's existing children.
                currentParent.addView(view, currentLayoutParams);
            }

            _bridge.setState("default");

            if (adRequest != null && adRequest.adRequestListener != null) {
                adRequest.adRequestListener.OnCollapsed(adRequest);
            }
        }
    }

    /**
     * True only when shouldUseCustomClose is exactly "true". A null URI, a missing parameter or
     * "TRUE" all give false.
     */
    private boolean parseCloseUri(@Nullable Uri uri){
        boolean showCustomClose = false;

        if(uri != null){
            String useCustomCloseString = uri.getQueryParameter("shouldUseCustomClose");
            if (useCustomCloseString != null && useCustomCloseString.equals("true")) {
                showCustomClose = true;
            }
        }

        return showCustomClose;
    }

    /**
     * Handles "mraid://playVideo"
     *
     * @param uri, the uri to call with.
     */
    private void onPlayVideoMessage(@NonNull WebView view, @NonNull Uri uri) {
        // Video, picture and calendar commands are only logged and acknowledged so that the
        // creative's call completes.
        Log.v(TAG, "playVideo - url = " + uri.getQueryParameter("url"));
        _bridge.nativeCallComplete(uri.getHost());

    }

    /**
     * Handles "mraid://storePicture"
     *
     * @param uri, the uri to call with.
     */
    private void onStorePictureMessage(@NonNull WebView view, @NonNull Uri uri) {
        Log.v(TAG, "storePicture - url = " + uri.getQueryParameter("url"));
        _bridge.nativeCallComplete(uri.getHost());

    }

    /**
     * Handles "mraid://createCalendarEvent"
     *
     * @param uri, the uri to call with.
     */
    private void onCreateCalendarEventMessage(@NonNull WebView view, @NonNull Uri uri) {
        Log.v(TAG, "createCalendarEvent - url = " + uri.getQueryParameter("url"));
        _bridge.nativeCallComplete(uri.getHost());

    }

    /**
     * @param view,
     * @param uri,      the uri to call with.
     */
    private void onFallbackMessage(@NonNull WebView view, @NonNull Uri uri) {
        // An unlisted host is logged and still acknowledged, so the creative's pending call does
        // not wait.
        Log.w(TAG, "Unknown Message: " + uri.toString());
        _bridge.nativeCallComplete(uri.getHost());

    }

    /**
     * Cancels a pending close-button timer and drops the shared layout reference. This only clears
     * references; it removes nothing from the screen.
     */
    void clear() {
        if (this.closeButtonTimer != null) {
            this.closeButtonTimer.cancel();
            this.closeButtonTimer = null;
        }

        if (fullScreenLayout != null) {
            fullScreenLayout = null;
        }
    }

    /*
        Custom Close button
     */

    void handleCustomClose() {
        // Applies the last stored shouldUseCustomClose value to the button, without the
        // AdUnitCloses check that the other paths use.
        if (adRequest.closeImageButton != null) {
            if (this.useCustomClose) {
                adRequest.closeImageButton.setVisibility(View.INVISIBLE);
            } else {
                adRequest.closeImageButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * width and height are the screen size in dips. The ad's position stays in pixels from
     * getLocationOnScreen, while its size is converted to dips. Interstitials report one size
     * change at their position using the screen size; other ads report screen and max size as the
     * screen, the current and default positions as the view's bounds, and then a size change.
     */
    void handleSizeChangeEvents(int width, int height) {
        if (adRequest != null && adRequest.adView != null) {
            // Notify mraid to let sdk know about the bound
            Log.d(TAG, "Notify mraid bridge for size change  Weight = " + width + " Height = " + height);

            int[] pos = new int[2];
            adRequest.adView.getLocationOnScreen(pos); //must use this
            DisplayMetrics displayMetrics = adRequest.adView.getResources().getDisplayMetrics();
            int adWidth = FMSDKUtils.convertToDips(adRequest.adView.getWidth(), displayMetrics);
            int adHeight = FMSDKUtils.convertToDips(adRequest.adView.getHeight(), displayMetrics);

            if (_bridge.isInterstitial()) {
                _bridge.setSizeChanges(pos[0], pos[1], width, height);
            } else {
                _bridge.setScreenSize(width, height);
                _bridge.setMaxSize(width, height);
                _bridge.setCurrentAdPosition(pos[0], pos[1], adWidth, adHeight);
                _bridge.setDefaultAdPosition(pos[0], pos[1], adWidth, adHeight);
                _bridge.notifySizeChangeEvent(adWidth, adHeight);
            }

        }
    }

    void setVisibility(boolean visibility){
        this._bridge.setVisibility(visibility);
    }

    /* The close button is made visible 6 seconds after this call,
       unless the creative manages its own close button.
     */
    void showCustomCloseButton() {
        // Only when the ad unit can be closed (no fixed size or expanded).
        if (AdUnitCloses( adRequest.adView )) {
            // If the creative has requested to manage the close button then do nothing.
            if (useCustomClose) {
                Log.d(TAG, "Custom close button expected from creative");
            } else {
                // detect existing close button timer
                // and cancel them to avoid multiple requests
                if (closeButtonTimer != null) {
                    closeButtonTimer.cancel();
                }
                // Show the close button within 6 seconds
                closeButtonTimer = new CountDownTimer(CLOSE_BUTTON_TIME_IN_MILLISECONDS, 750) {
                    public void onTick(long millisUntilFinished) {
                        // Leave empty
                    }

                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                    public void onFinish() {
                        // Rewarded ads return here, so this timer neither enables back press for
                        // them nor shows their button; other interstitials get back press enabled.
                        if (_bridge.isInterstitial()) {
                            if(adRequest.getAdType() == AdRequest.AdType.REWARDED) {
                                return;
                            }

                            adRequest.enableBackPress(true);
                        }
                        // Read when the timer fires, so a usecustomclose command that arrives
                        // during the wait still takes effect.
                        if (useCustomClose) {
                            //Creative shows the close button
                        } else {
                            if(adRequest != null && adRequest.closeImageButton != null) {
                                // We will show the close button programmatically
                                adRequest.closeImageButton.setVisibility(View.VISIBLE);
                            }
                            Log.i(TAG, "Show close button from SDK..");
                        }
                    }
                }.start();
            }
        }
    }
}
