/*
 * Shows one web view at a time, laid over a Cocos2d-x activity, and also offers clipboard copy and
 * opening a URL in another app. init must run first, because every other method uses the stored
 * activity and the frame layout that init adds. openURL and openWebview each queue a teardown of
 * the current view and then build a fresh WebView inside a vertical LinearLayout placed at the
 * given position and size. removeWebView, setData and setURL act on that shared static view state.
 * Every change to the views runs through runOnUiThread, so the UI thread applies the queued steps
 * in the order they were called.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class InnerWebViewHelper {

    private static Cocos2dxActivity instance = null;
    static FrameLayout m_webLayout = null;
    static LinearLayout m_topLayout = null;
    static WebView m_webView = null;
    /**
     * Small page whose onload script fills a 500 by 300 canvas with one solid color; returns early
     * if the canvas element is missing.
     */
    static final String html =
            "<!DOCTYPE html><head><meta charset=\"UTF-8\" />" +
                    "<script>" +
                    "function draw(id) { " +
                    "var canvas = document.getElementById(id); " +
                    "if (canvas == null) return false; " +
                    "var context = canvas.getContext('2d'); " +
                    "context.fillStyle = \"#ffb244\"; " +
                    "context.fillRect(0, 0, 500, 300); " +
                    "} " +
                    "</script> " +
                    "</head> " +
                    "<body onLoad=\"draw('canvas');\"> " +
                    "<canvas id=\"canvas\" width=\"500\" height=\"300\"/> " +
                    "</body> " +
                    "</html>";

    /**
     * Adds the host frame to the activity once, 800 by 640 at the bottom left. It starts GONE and
     * not focusable, and each open call replaces these layout params.
     */
    public static void init(Cocos2dxActivity activity) {
        instance = activity;
        m_webLayout = new FrameLayout(instance);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(800,640);
        lp.gravity = Gravity.BOTTOM|Gravity.LEFT;
        instance.addContentView(m_webLayout,lp);
        m_webLayout.setFocusable(false);
        m_webLayout.setVisibility(View.GONE);
    }

    /**
     * Loads a remote URL. removeWebView also goes through runOnUiThread, so the old view is torn
     * down before this runnable builds the new one, whether the caller is on the UI thread or not.
     */
    public static void openURL(final String webUrl,final int x, final int y, final int width, final int height)
    {
        removeWebView();
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_webLayout.setVisibility(View.VISIBLE);
                Log.d("xxxxx", "openURL " + x + " " + y + " " + width + " " + height);
                // The size and margins are in pixels from the top left; for example, x=100, y=50,
                // width=400, height=300 gives a 400 by 300 frame whose corner sits 100 px from the
                // left and 50 px from the top.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,height);
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.leftMargin = x;
                lp.topMargin = y;
                m_webLayout.setLayoutParams(lp);
                m_webView = new WebView(instance);
                // The game shows through wherever the page draws nothing.
                m_webView.setBackgroundColor(Color.TRANSPARENT);
                m_webView.getSettings().setJavaScriptEnabled(true);
                m_webView.getSettings().setSupportZoom(false);
                m_webView.getSettings().setBuiltInZoomControls(false);
                // Pages are fetched fresh each time instead of being served from the WebView
                // cache.
                m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                m_webView.loadUrl(webUrl);
                m_webView.requestFocus();
                m_webView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        if(url.indexOf("tel:") < 0)
                            view.loadUrl(url);
                        return true;
                    }
                });
                // The wrapper lets removeWebView detach the WebView and its container as a unit.
                m_topLayout = new LinearLayout(instance);
                m_topLayout.setOrientation(LinearLayout.VERTICAL);
                m_topLayout.addView(m_webView);
                m_webLayout.addView(m_topLayout);
            }
        });
    }

    /**
     * Same as openURL, except that the page comes from the HTML string webData instead of a
     * network fetch.
     */
    public static void openWebview(final String webData,final int x, final int y, final int width, final int height)
    {
        removeWebView();
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_webLayout.setVisibility(View.VISIBLE);
                Log.d("xxxxx", "openWebview " + x + " " + y + " " + width + " " + height);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,height);
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.leftMargin = x;
                lp.topMargin = y;
                m_webLayout.setLayoutParams(lp);
                m_webView = new WebView(instance);
                m_webView.setBackgroundColor(Color.TRANSPARENT);
                m_webView.getSettings().setJavaScriptEnabled(true);
                m_webView.getSettings().setSupportZoom(false);
                m_webView.getSettings().setBuiltInZoomControls(false);
                m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                m_webView.getSettings().setDefaultTextEncodingName("UTF-8");
                // With a null base URL, relative links in webData have nothing to resolve against.
                m_webView.loadDataWithBaseURL(null, webData, "text/html","utf-8",null);
                m_webView.requestFocus();
                m_webView.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url)
                    {
                        if(url.indexOf("tel:") < 0)
                            view.loadUrl(url);
                        return true;
                    }
                });
                m_topLayout = new LinearLayout(instance);
                m_topLayout.setOrientation(LinearLayout.VERTICAL);
                m_topLayout.addView(m_webView);
                m_webLayout.addView(m_topLayout);
            }
        });
    }

    /**
     * Does nothing when no view is open. Checks and clears m_topLayout on the UI thread, in order
     * with the opens queued before it.
     */
    public static void removeWebView()
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_topLayout != null)
                {
                    // The WebView is detached from its parent before destroy(), and the field is
                    // cleared so setData and setURL become no-ops.
                    if(m_webView != null)
                    {
                        m_topLayout.removeView(m_webView);
                        m_webView.destroy();
                        m_webView = null;
                    }
                    m_webLayout.removeView(m_topLayout);
                    m_topLayout.destroyDrawingCache();
                    m_topLayout = null;
                    // Hiding the frame and giving focus back to the GL surface returns touch and
                    // key input to the game.
                    m_webLayout.setVisibility(View.GONE);
                    Cocos2dxGLSurfaceView.getInstance().requestFocus();
                }
            }
        });
    }

    /**
     * Replaces the page in the open view; does nothing if none is open. Runs on the UI thread.
     */
    public static void setData(final String webData)
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_webView != null)
                {
                    // The encoding is set again before each load so that non-ASCII text in webData
                    // renders as UTF-8.
                    m_webView.getSettings().setDefaultTextEncodingName("UTF-8");
                    m_webView.loadDataWithBaseURL(null, webData, "text/html","utf-8",null);
                }
            }
        });
    }

    /**
     * Navigates the open view to a new URL; does nothing if none is open. Runs on the UI thread.
     */
    public static void setURL(final String webUrl)
    {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_webView != null)
                    m_webView.loadUrl(webUrl);
            }
        });
    }


    @SuppressWarnings("deprecation")
    public static void systemCopy(final String in) {
        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) instance.getSystemService(instance.CLIPBOARD_SERVICE);
                        clipboard.setText(in);
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) instance.getSystemService(instance.CLIPBOARD_SERVICE);
                        android.content.ClipData clip = android.content.ClipData.newPlainText(in, in);
                        clipboard.setPrimaryClip(clip);
                    }
                    Toast.makeText(instance.getApplicationContext(), "已複製到剪貼板", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    Log.d("InnerWebViewHelper", ex.toString());
                }
            }
        });
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW. Any failure, such as no app accepting
     * the URI, is caught and ignored.
     */
    public static void systemOpenURL(final String url)
    {

        instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    instance.startActivity(i);
                } catch (Exception ex) {
                }
            }
        });
    }

}
