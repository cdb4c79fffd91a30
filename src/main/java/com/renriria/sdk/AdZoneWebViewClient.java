/*
 * Routes WebView callbacks for an ad zone. Navigation URLs go first to a MessageHandler built from
 * the AdRequest, and the default WebViewClient behaviour applies only when handleMessage returns
 * false. Resource requests go to a ResourceHandler, with the default used when it returns null.
 * When any page other than about:blank finishes, the message handler's onPageLoaded is scheduled
 * 100 ms later through a runnable that holds only weak references, so a view or handler collected
 * during the delay is skipped.
 */
package com.renriria.sdk;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

class AdZoneWebViewClient extends WebViewClient {
    private static final String TAG = "AdZoneWebViewClient";
    /**
     * Delay in milliseconds between onPageFinished and the page-loaded notification.
     */
    private static final long TIME_IN_MILLISECONDS = 100;

    private final MessageHandler messageHandler;
    private ResourceHandler resourceHandler;

    public AdZoneWebViewClient(AdRequest adRequest) {
        messageHandler = new MessageHandler(adRequest);
        resourceHandler = new ResourceHandler();
    }

    private void notifyOnDelay(WebView view, Uri url) {
        Log.d(TAG, "Notify message handlers " + url);
        // A Handler built this way binds to the calling thread's Looper, so the runnable runs
        // later on the thread that reported the finished page.
        Handler h = new Handler();
        //On PageLoaded we delay notification for TIME_IN_MILLISECONDS milliseconds
        if (!h.postDelayed(new WeakRunnable(messageHandler, view, url), TIME_IN_MILLISECONDS)) {
            Log.d(TAG, "Failed to notify message handlers ");
        }
    }

    @Override
    public void onPageFinished(WebView view, String url_) {
        Uri url = Uri.parse(url_);
        Log.v(TAG, "Page Loaded - " + url);

        // Blank placeholder loads never notify the message handlers.
        if (!url.toString().equals("about:blank")) {
            notifyOnDelay(view, url);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.v(TAG, "Page Started - " + url);
    }

    @Override
    @TargetApi(21)
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A non-null response from the ResourceHandler is served in place of the network load;
        // null leaves the request to the default implementation.
        WebResourceResponse rsp = resourceHandler.createResponse(view, request);
        Log.d(TAG, "Should Intercept B: " + request.getUrl().toString());
        return rsp == null ? super.shouldInterceptRequest(view, request) : rsp;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse rsp = resourceHandler.createResponse(view, url);
        Log.d(TAG, "Should Intercept A: " + url);
        return rsp == null ? super.shouldInterceptRequest(view, url) : rsp;
    }

    @TargetApi(21)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        Log.d(TAG, "URL Loading B: " + url);

        // This short-circuits: once handleMessage returns true the URL is consumed and the default
        // is never consulted.
        return messageHandler.handleMessage(view, url) || super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url_) {
        Uri url = Uri.parse(url_);
        Log.d(TAG, "URL Loading A: " + url_);

        return messageHandler.handleMessage(view, url) || super.shouldOverrideUrlLoading(view, url_);
    }

    /**
     * Holds the handler and view weakly so a pending delayed post does not keep either alive after
     * the ad is torn down.
     */
    private final static class WeakRunnable implements Runnable {
        private final WeakReference<MessageHandler> wMessageHandler;
        private final WeakReference<WebView> wWebView;
        private final Uri url;

        protected WeakRunnable(final MessageHandler messageHandler, final WebView view, final Uri url) {
            wMessageHandler = new WeakReference<>(messageHandler);
            wWebView = new WeakReference<>(view);
            this.url = url;
        }

        @Override
        public void run() {
            final MessageHandler messageHandler = wMessageHandler.get();
            final WebView view = wWebView.get();

            Log.d(TAG, "Validate message handler for Page loaded notification " + url);
            // Either referent may have been collected during the 100 ms delay, and the
            // notification is then skipped.
            if (null != view && null != messageHandler) {
                Log.d(TAG, "Notify message handlers about Page load " + url);
                messageHandler.onPageLoaded(view, url);
            } else {
                Log.d(TAG, "Cannot notify message handlers on destroyed object");
            }
        }
    }
}
