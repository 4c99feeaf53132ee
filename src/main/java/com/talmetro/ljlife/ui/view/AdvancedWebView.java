/*
 * WebView subclass that turns on JavaScript and DOM storage and puts its own clients under the
 * framework. Each page event goes first to the Listener and then to the caller's client, stored by
 * the overridden setters. A page file input keeps its ValueCallback in mFileCallback while a
 * picker is started from the fragment or activity given to setListener. The host must route its
 * result back through onActivityResult, which answers the callback and clears it.
 */
package com.talmetro.ljlife.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView that reports page events to a Listener and serves the page's file inputs. The clients
 * set by setWebViewClient/setWebChromeClient are kept and called from the view's own clients, so
 * the Listener still gets its events.
 */
public class AdvancedWebView extends WebView {
    /** Request code of the file chooser; the host hands its result to onActivityResult. */
    public static final int REQUEST_CODE_FILE_PICKER = 51426;

    /**
     * Every method here is optional to react to; the view checks for a null listener before each
     * call.
     */
    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);

        /** A link the WebView cannot show itself (tel:, mailto:, intent: ...). */
        void onExternalPageRequest(String url);
    }

    /**
     * setListener sets exactly one of mActivity and mFragment and clears the other;
     * startFileChooser picks whichever is set.
     */
    protected Activity mActivity;
    protected Fragment mFragment;
    private Listener mListener;
    /**
     * Caller clients stored by the overrides below; the view's own clients call them, so replacing
     * them never cuts off the Listener.
     */
    private WebViewClient mCustomWebViewClient;
    private WebChromeClient mCustomWebChromeClient;
    /** Callback of the file input waiting for a result. */
    protected ValueCallback<Uri[]> mFileCallback;

    @SuppressLint("SetJavaScriptEnabled")
    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // super is called directly because this class's setWebViewClient only stores the caller's
        // client.
        super.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The caller's client decides first; if it handles the url, the scheme check below
                // is skipped.
                if (mCustomWebViewClient != null && mCustomWebViewClient.shouldOverrideUrlLoading(view, url)) {
                    return true;
                }
                String scheme = Uri.parse(url).getScheme();
                if (scheme != null && !scheme.matches("(?i)https?|file|about|data|javascript")) {
                    if (mListener != null) {
                        mListener.onExternalPageRequest(url);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The Listener is told before the caller's client, here and in the two callbacks
                // below.
                if (mListener != null) {
                    mListener.onPageStarted(url, favicon);
                }
                if (mCustomWebViewClient != null) {
                    mCustomWebViewClient.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mListener != null) {
                    mListener.onPageFinished(url);
                }
                if (mCustomWebViewClient != null) {
                    mCustomWebViewClient.onPageFinished(view, url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (mListener != null) {
                    mListener.onPageError(errorCode, description, failingUrl);
                }
                if (mCustomWebViewClient != null) {
                    mCustomWebViewClient.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });
        // Only progress and title are forwarded to the caller's chrome client; the file chooser
        // stays with this view.
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mCustomWebChromeClient != null) {
                    mCustomWebChromeClient.onProgressChanged(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mCustomWebChromeClient != null) {
                    mCustomWebChromeClient.onReceivedTitle(view, title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A file input still waiting is answered with nothing before the new one starts.
                if (mFileCallback != null) {
                    mFileCallback.onReceiveValue(null);
                }
                // Returning true promises WebView that this callback will be answered later, by
                // onActivityResult or by the next chooser.
                mFileCallback = callback;
                startFileChooser(params);
                return true;
            }
        });
        // Downloads reach only the Listener; without one they are dropped.
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (mListener != null) {
                    mListener.onDownloadRequested(url, userAgent, contentDisposition, mimetype, contentLength);
                }
            }
        });
    }

    public void setListener(Activity activity, Listener listener) {
        mActivity = activity;
        mFragment = null;
        mListener = listener;
    }

    /** The chooser is then started from the fragment, so its result reaches the fragment. */
    public void setListener(Fragment fragment, Listener listener) {
        mFragment = fragment;
        mActivity = null;
        mListener = listener;
    }

    /**
     * Stores the client instead of installing it, so the wrapping client set in the constructor
     * stays in place.
     */
    @Override
    public void setWebViewClient(WebViewClient client) {
        mCustomWebViewClient = client;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        mCustomWebChromeClient = client;
    }

    public void setGeolocationEnabled(boolean enabled) {
        getSettings().setGeolocationEnabled(enabled);
    }

    public void setMixedContentAllowed(boolean allowed) {
        // Below Lollipop the mixed-content setting is not changed; the same applies to third-party
        // cookies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getSettings().setMixedContentMode(allowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    public void setCookiesEnabled(boolean enabled) {
        CookieManager.getInstance().setAcceptCookie(enabled);
    }

    public void setThirdPartyCookiesEnabled(boolean enabled) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, enabled);
        }
    }

    /**
     * Goes back one page when it can; returns true when there is no page to go back to, so the
     * host may close.
     */
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            // False means the back press was used for navigation, so the host should not close.
            return false;
        }
        return true;
    }

    /** Hands the chosen file (or nothing, when cancelled) to the waiting file input. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for other request codes, or when no input is waiting, are ignored.
        if (requestCode != REQUEST_CODE_FILE_PICKER || mFileCallback == null) {
            return;
        }
        Uri[] result = null;
        if (resultCode == Activity.RESULT_OK && intent != null) {
            // A multiple selection arrives as ClipData with one Uri per item; a single pick
            // arrives as getData.
            if (intent.getClipData() != null) {
                result = new Uri[intent.getClipData().getItemCount()];
                for (int i = 0; i < result.length; i++) {
                    result[i] = intent.getClipData().getItemAt(i).getUri();
                }
            } else if (intent.getData() != null) {
                result = new Uri[]{intent.getData()};
            }
        }
        // A cancel, or an OK without data, hands null to the page, which ends that file input.
        mFileCallback.onReceiveValue(result);
        // Cleared so a later chooser does not answer a callback that was already used.
        mFileCallback = null;
    }

    /** Starts the system picker for the page's file input. */
    protected void startFileChooser(WebChromeClient.FileChooserParams params) {
        Intent chooser = Intent.createChooser(params.createIntent(), "选择文件");
        // The fragment is preferred so the result comes back to the fragment's onActivityResult.
        if (mFragment != null) {
            mFragment.startActivityForResult(chooser, REQUEST_CODE_FILE_PICKER);
        } else {
            mActivity.startActivityForResult(chooser, REQUEST_CODE_FILE_PICKER);
        }
    }
}
