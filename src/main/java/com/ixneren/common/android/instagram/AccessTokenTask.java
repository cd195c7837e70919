/*
 * Exchanges an authorization code for an access token on a background thread while a
 * non-cancelable progress dialog is shown. doInBackground posts the code, client id and secret to
 * the token endpoint, parses the JSON reply, stores the token in the client and saves the login in
 * preferences. onPostExecute then dismisses the dialog and reports success, or the error message,
 * to the client's LoginListener. client.accessToken is written from the worker thread.
 */
package com.ixneren.common.android.instagram;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.ixneren.common.FileUtils;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.json.JSONTokener;

class AccessTokenTask extends AsyncTask {
  private ProgressDialog progressDialog;
  private String errorMessage;

  final InstagramClient client;

  AccessTokenTask(InstagramClient client) {
    this.client = client;
  }

  @Override
  protected Object doInBackground(Object... strings) {
    return fetchAccessToken((String[])strings);
  }

  @Override
  protected void onPostExecute(Object b) {
    deliverResult((Boolean)b);
  }

  @Override
  protected void onPreExecute() {
    progressDialog = new ProgressDialog(client.context);
    progressDialog.setCancelable(false);
    progressDialog.show();
  }

  /**
   * args[0] must be the authorization code. Any exception, including network errors and missing
   * JSON fields, returns false, and its message is kept in errorMessage for deliverResult.
   */
  protected Boolean fetchAccessToken(String... args) {
    String authCode = args[0];

    Log.i(InstagramClient.TAG, "Getting access token");
    HttpURLConnection urlConnection = null;
    try {
      URL url = new URL(InstagramClient.apiUrl + "/oauth/access_token");

      Log.i(InstagramClient.TAG, "Opening Token URL " + url.toString());
      urlConnection = (HttpURLConnection) url.openConnection();
      urlConnection.setRequestMethod("POST");
      urlConnection.setDoInput(true);
      urlConnection.setDoOutput(true);
      OutputStreamWriter writer = new OutputStreamWriter(
          urlConnection.getOutputStream());
      // The body joins the fields as key=value pairs separated by '&'.
      writer.write("client_id="+ client.clientId +
                   "&client_secret="+ client.clientSecret +
                   "&grant_type=authorization_code" +
                   "&redirect_uri="+ InstagramClient.redirectUri +
                   "&code=" + authCode);
      writer.flush();
      writer.close();
      // Reads the whole response using a 4096-byte buffer; an HTTP error status makes
      // getInputStream throw, which lands in the catch below.
      String response = FileUtils.readString(urlConnection.getInputStream(), new byte[4096]);
      Log.i(InstagramClient.TAG, "response received");

      JSONObject jsonObj = (JSONObject) new JSONTokener(response).nextValue();

      // Assigned before the user fields are read, so a reply without them leaves the token in
      // memory while the method returns false and saves nothing.
      client.accessToken = jsonObj.getString("access_token");
      Log.i(InstagramClient.TAG, "Got access token");

      String id = jsonObj.getJSONObject("user").getString("id");
      String user = jsonObj.getJSONObject("user").getString("username");
      String username = jsonObj.getJSONObject("user").getString("full_name");

      // saveLogin takes (token, id, username, name); here user holds the username field and
      // username holds full_name, so the stored name is the full name.
      client.preferences.saveLogin(client.accessToken, id, user, username);
    } catch (Exception ex) {
      Log.e(InstagramClient.TAG, "Could not fetch access token: ", ex);
      errorMessage = ex.getLocalizedMessage();
      return false;
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
    return true;
  }

  /**
   * Runs on the main thread; errorMessage is only set when b is false. The dialog is dismissed
   * first, so it closes even when there is no listener.
   */
  protected void deliverResult(Boolean b) {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    if (client.listener != null) {
      if (b) {
        client.listener.onLoginSuccess();
      } else {
        client.listener.onLoginFailure(errorMessage);
      }
    }
  }
}
