/*
 * Runs ImageSearchController against a local HTTP server. setSearchUrl fetches the page as
 * searchTask and keeps the body as response data, then has the WebView load
 * javascript:parseResponse(). setImages passes the parser's newline-separated URLs back, and only
 * image URLs reach the callback as SearchResults. A 503 endpoint and a stopped server both have to
 * end in onSearchFailed.
 */
package com.ixneren.common.android.net;

import static com.ixneren.TestUtil.send;
import static com.ixneren.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ImageSearchControllerTest {
  private HttpServer server;
  private String base;
  private String userAgent;
  private WebView webView;
  private ImageSearchController controller;
  private SearchResults results;
  private boolean failed;

  @Before
  public void setUp() throws IOException {
    // Port 0 lets the system choose a free port, which is read back into base.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/search", exchange -> {
      // Records the User-Agent header so the test can see the value carried in the search URL
      // string.
      userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
      byte[] body = "<results>\ncats\n</results>".getBytes(StandardCharsets.UTF_8);
      send(exchange, body);
    });
    server.createContext("/busy", exchange -> {
      exchange.sendResponseHeaders(503, -1);
      exchange.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();

    webView = new WebView(Robolectric.setupActivity(Activity.class));
    controller = new ImageSearchController(webView);
    controller.setCallback(new SearchCallback() {
      @Override
      public void onSearchResults(SearchResults searchResults) {
        results = searchResults;
      }

      @Override
      public void onSearchFailed() {
        failed = true;
      }
    });
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  private void awaitSearch() throws Exception {
    // searchTask returns to null once the fetch finishes, on success or failure.
    waitFor(() -> controller.searchTask == null);
  }

  @Test
  public void theFetchedPageGoesToTheParserAndItsImagesToTheCallback() throws Exception {
    // The string holds newline-separated parts: the URL, a header name and its value, which the
    // server must receive as User-Agent: search-test.
    controller.setSearchUrl(base + "/search?q=cats\nUser-Agent\nsearch-test");
    awaitSearch();
    assertEquals("search-test", userAgent);
    assertEquals("<results>\ncats\n</results>", controller.getResponseData());
    assertEquals("javascript:parseResponse()", shadowOf(webView).getLastLoadedUrl());

    // Of the four lines, only the two image files become entries, and the space is
    // percent-encoded.
    controller.setImages("http://site.test/page\nhttp://img.test/a b.jpg\nhttp://other.test\nhttp://img.test/c.png");
    assertEquals(2, results.getEntries().size());
    ImageResult first = results.getEntries().get(0);
    assertEquals("http://img.test/a%20b.jpg", first.getImageUrl());
    assertEquals(first.getImageUrl(), first.getThumbnailUrl());
  }

  @Test
  public void anErrorStatusOrNoServerIsReportedAsFailed() throws Exception {
    controller.setSearchUrl(base + "/busy");
    awaitSearch();
    assertTrue(failed);
    assertNull(controller.getResponseData());

    failed = false;
    // With the server stopped the connection fails, and that must also be reported as a failure.
    server.stop(0);
    controller.setSearchUrl(base + "/search");
    awaitSearch();
    assertTrue(failed);
  }
}
