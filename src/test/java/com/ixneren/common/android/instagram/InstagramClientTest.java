/*
 * Tests InstagramClient's login and media calls against a local HTTP server that plays the token
 * and recent-media endpoints, with InstagramClient.apiUrl pointed at it. The login dialog's
 * WebView is driven by hand: its WebViewClient is fed the redirect carrying a code, the client
 * posts that code for a token asynchronously, and the listener reports success. Media reads then
 * reach the server with the token, and the server's reply can be swapped mid-test to provoke an
 * error.
 */
package com.ixneren.common.android.instagram;

import static com.ixneren.TestUtil.send;
import static com.ixneren.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstagramClientTest {
  private HttpServer server;
  /**
   * Form body of the last token request, checked for the code.
   */
  private String postedForm;
  /**
   * One item with images and one without, of which only the first may be returned; the field is
   * mutable so a test can change the next reply.
   */
  private String mediaAnswer = "{\"meta\":{\"code\":200},\"data\":["
      + "{\"images\":{\"thumbnail\":{\"url\":\"http://cdn.test/t1.jpg\"},\"standard_resolution\":{\"url\":\"http://cdn.test/1.jpg\"}}},"
      + "{\"caption\":\"no images\"}]}";

  @Before
  public void startServer() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/oauth/access_token", exchange -> {
      postedForm = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      answer(exchange, "{\"access_token\":\"T\",\"user\":{\"id\":\"1\",\"username\":\"u\",\"full_name\":\"U N\"}}");
    });
    server.createContext("/v1/users/self/media/recent", exchange -> {
      // The token from the access_token reply must be the whole query.
      assertEquals("access_token=T", exchange.getRequestURI().getQuery());
      answer(exchange, mediaAnswer);
    });
    server.start();
    // apiUrl is static, so each test's clients talk to that test's server.
    InstagramClient.apiUrl = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private static void answer(HttpExchange exchange, String body) throws IOException {
    send(exchange, body.getBytes(StandardCharsets.UTF_8));
  }

  @Test
  public void loginRedirectGetsATokenAndTheMediaListIsRead() throws Exception {
    Activity activity = Robolectric.setupActivity(Activity.class);
    InstagramClient client = new InstagramClient(activity, "cid", "csecret", "http://app.test/redirect");
    final boolean[] loggedIn = new boolean[1];
    client.setListener(new LoginListener() {
      @Override
      public void onLoginSuccess() {
        loggedIn[0] = true;
      }

      @Override
      public void onLoginFailure(String errorMessage) {
        fail(errorMessage);
      }
    });
    assertFalse(client.isLoggedIn());

    client.showLoginDialog();
    InstagramDialog dialog = (InstagramDialog) ShadowDialog.getLatestDialog();
    WebView webView = dialog.webView;
    // The dialog opens on the authorize page with the client id.
    assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(InstagramClient.apiUrl + "/oauth/authorize/?client_id=cid"));

    // Returning true means the WebView does not follow the redirect; the code it carries starts
    // the token request, whose success is polled for.
    assertTrue(shadowOf(webView).getWebViewClient()
        .shouldOverrideUrlLoading(webView, "http://app.test/redirect?code=XYZ"));
    waitFor(() -> loggedIn[0]);
    assertTrue(postedForm.endsWith("&code=XYZ"));
    assertTrue(client.isLoggedIn());
    // A new client with the same settings is logged in too, so the token outlives the instance.
    assertTrue(new InstagramClient(activity, "cid", "csecret", "http://app.test/redirect").isLoggedIn());

    List<InstagramImage> images = client.fetchImages(FeedType.RECENT);
    assertEquals(1, images.size());
    assertEquals("http://cdn.test/t1.jpg", images.get(0).getThumbnailUrl());
    assertEquals("http://cdn.test/1.jpg", images.get(0).getImageUrl());

    // A meta.code of 400 surfaces as an IOException carrying error_message.
    mediaAnswer = "{\"meta\":{\"code\":400,\"error_message\":\"bad token\"}}";
    try {
      client.fetchImages(FeedType.RECENT);
      fail("no error for meta.code 400");
    } catch (IOException expected) {
      assertEquals("bad token", expected.getMessage());
    }

    client.logout();
    try {
      client.fetchImages(FeedType.FEED);
      fail("fetched while logged out");
    } catch (NotLoggedInException expected) {
    }
  }

  @Test
  public void aSecondLoginLoadsTheLoginPageAfreshWithoutOldCookies() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    InstagramClient client = new InstagramClient(activity, "cid", "csecret", "http://app.test/redirect");
    client.showLoginDialog();
    InstagramDialog dialog = (InstagramDialog) ShadowDialog.getLatestDialog();
    // A page and a session cookie are left in the dialog before it is dismissed.
    dialog.webView.loadUrl(InstagramClient.apiUrl + "/accounts/login/");
    CookieManager.getInstance().setCookie(InstagramClient.apiUrl, "sessionid=old");
    dialog.dismiss();

    client.showLoginDialog();
    // The first dialog's WebView is checked, so reopening reuses it, reloads the authorize page
    // and clears the cookie for apiUrl.
    assertTrue(shadowOf(dialog.webView).getLastLoadedUrl().startsWith(InstagramClient.apiUrl + "/oauth/authorize/"));
    assertNull(CookieManager.getInstance().getCookie(InstagramClient.apiUrl));
  }
}
