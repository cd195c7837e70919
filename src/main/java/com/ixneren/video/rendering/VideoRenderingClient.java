/*
 * Binds to the rendering service and keeps the service object it gets through the binder. Two
 * flags are tracked: registered, which is true from bindService until unbind, and bound, which
 * shows whether the connection is currently live. An optional ServiceConnection passed to bind
 * receives the same connect and disconnect callbacks, after the client has updated its own state.
 */
package com.ixneren.video.rendering;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Client side of the VideoRenderingService.
 */
public class VideoRenderingClient {
  boolean bound = false;
  private boolean registered = false;
  VideoRenderingService service;

  private ServiceConnection connection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // The cast succeeds only when the returned IBinder is a VideoRenderingBinder, as given by a
      // service in the same process.
      VideoRenderingBinder binder = (VideoRenderingBinder) service;
      VideoRenderingClient.this.service = binder.getService();
      bound = true;
      
      if (listener != null) {
        listener.onServiceConnected(name, service);
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // The service reference is kept after a disconnect, so isBound, not getService, shows
      // whether the connection is live.
      bound = false;
      if (listener != null) {
        listener.onServiceDisconnected(name);
      }

    }
  };

  ServiceConnection listener;

  public static void startService(Context context) {
    Context appContext = context.getApplicationContext();
    appContext.startService(new Intent(appContext, VideoRenderingService.class));
  }

  public void bind(Context context) {
    bind(context, null);
  }

  public void bind(Context context, ServiceConnection listener) {
    this.listener = listener;
    context.bindService(new Intent(context, VideoRenderingService.class), connection, Context.BIND_AUTO_CREATE);
    // This is set as soon as bindService returns, before the connection arrives. It records the
    // registration, not whether the service is ready.
    registered = true;
  }

  public void unbind(Context context) {
    // Cleared first so no callbacks reach the caller after unbind. unbindService is called only
    // while the connection is registered, because Android throws for an unregistered connection.
    listener = null;
    if (registered) {
      context.unbindService(connection);
      registered = false;
      bound = false;
    }
  }

  public VideoRenderingService getService() {
    return service;
  }

  public boolean isBound() {
    return bound;
  }
}
