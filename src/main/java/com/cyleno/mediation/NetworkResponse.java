/*
 * Holds a fetched body, header map, status code and a boolean flag; in CachingHttpFetcher the flag
 * is true for cache-served bodies and equals the validator's verdict for network bodies.
 */
package com.cyleno.mediation;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class NetworkResponse {

  private String body;
  private Map headers = new HashMap();
  private int code;
  private boolean fromCache;

  public NetworkResponse(Map headers, String body, int responseCode, Boolean fromCache) {
    this.headers = headers;
    this.body = body;
    this.code = responseCode;
    this.fromCache = fromCache;
  }

  public String getBody() {
    return body;
  }

  public List getHeaderValues(String key) {
    // Null headers give an empty list, but a key missing from a present map yields null.
    return headers == null ? new LinkedList() : (List) headers.get(key);
  }

  public Boolean getFromCache() {
    return fromCache;
  }

  public boolean hasHeaders() {
    return headers != null;
  }
}
