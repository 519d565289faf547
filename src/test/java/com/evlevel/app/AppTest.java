/*
 * Robolectric tests that launch MainActivity by a launcher or deep-link intent and check the
 * Capacitor bridge it exposes: the start URL and bundled assets, a plugin call through the
 * JavaScript interface, the kept intent URI, and FileProvider paths. Every test builds the
 * activity through start.
 */
package com.evlevel.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import androidx.core.content.FileProvider;
import com.getcapacitor.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Robolectric is the phone; start() gives it the WebView package that it lacks. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

  /**
   * A null link uses the package manager's launch intent, any other an ACTION_VIEW intent. Either
   * must resolve to MainActivity before the activity is set up and its bridge returned.
   */
  static Bridge start(Uri link) {
    PackageInfo webView = new PackageInfo();
    webView.packageName = "com.google.android.webview";
    webView.versionName = "120";
    ShadowWebView.setCurrentWebViewPackage(webView);
    var packages = RuntimeEnvironment.getApplication().getPackageManager();
    var intent = link == null ? packages.getLaunchIntentForPackage("com.evlevel.app") : new Intent(Intent.ACTION_VIEW, link);
    assertEquals(MainActivity.class.getName(), intent.resolveActivity(packages).getClassName());
    return Robolectric.buildActivity(MainActivity.class, intent).setup().get().getBridge();
  }

  @Test
  public void launch() throws Exception {
    start(null);
    Bridge bridge = start(null);
    String url = shadowOf(bridge.getWebView()).getLastLoadedUrl();
    System.out.println(url);
    assertEquals("https://localhost", url);
    assertNotNull(bridge.getContext().getAssets().open("public/index.html"));
    assertEquals("EV Level", bridge.getContext().getString(R.string.app_name));
  }

  @Test
  public void pluginBridge() {
    var webView = start(null).getWebView();
    ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge"))
      .postMessage("{\"type\":\"message\",\"callbackId\":\"7\",\"pluginId\":\"WebView\",\"methodName\":\"getServerBasePath\"}");
    // Idling every looper, then the main one, runs the work the bridge posted, so its reply is
    // evaluated before the check.
    for (var looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
    ShadowLooper.idleMainLooper();
    // Expects the reply for callbackId 7 to carry the base path "public".
    assertTrue(shadowOf(webView).getLastEvaluatedJavascript().matches(".*\"callbackId\":\"7\".*\"data\":\\{\"path\":\"public\"}.*"));
  }

  @Test
  public void link() {
    Uri link = Uri.parse("com.evlevel.app://charge?level=80");
    // The bridge keeps the URI of the VIEW intent that opened it.
    assertEquals(link, start(link).getIntentUri());
  }

  @Test
  public void files() {
    var activity = start(null).getActivity();
    String authority = "com.evlevel.app.fileprovider";
    var photo = new java.io.File(activity.getExternalFilesDir("Pictures"), "a.jpg");
    assertEquals("content://" + authority + "/pictures/a.jpg", FileProvider.getUriForFile(activity, authority, photo).toString());
    // The internal files dir lies outside the provider's paths, so no URI can be made for it.
    assertThrows(IllegalArgumentException.class, () -> FileProvider.getUriForFile(activity, authority, activity.getFilesDir()));
  }
}
