/*
 * Builds a sliding panel holding a ShareAppGrid for sharing image or video URIs. create assembles
 * the share intent, priority packages and custom targets, then wires the clicks. A custom target
 * runs its ShareHandler with the dialog and URIs. A resolved app gets the intent aimed at its
 * activity, and the dialog is then dismissed. Both paths log a shareUsing event through
 * AnalyticsFactory, which needs a tracker set beforehand.
 */
package com.ixneren.common.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixneren.common.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog extends SlidingPanel {
  
  private ShareDialog(PopupOptions options) {
    super(options);
  }
  
  public static ShareDialog create(final Activity activity, final ShareTarget[] targets, final ArrayList<Uri> imageUris, String subject, String text, ShareMediaType mediaType) {
    // Returns null for an empty URI list, so callers must check before showing the dialog.
    if (imageUris.isEmpty()) {
      return null;
    }
    
    
    PopupOptions options = new PopupOptions(activity);
    options.setVisible(false);
    options.setText(subject);
        
    // Activities whose class name contains one of these strings come first in the grid, in this
    // order; video shares append two more.
    List<String> priorityPackages = CollectionUtils.newArrayList(new String[]{
        "com.whatsapp", "com.google.android.apps.babel","com.google.android.gm", 
        "com.facebook", "com.instagram.android"});
    final Intent intent;
    if (mediaType == ShareMediaType.VIDEO) {
      priorityPackages.add("com.google.android.youtube");
      priorityPackages.add("co.vine.android");
      intent = ActivityViews.createVideoIntent(activity, imageUris, text);
    } else {
      intent = ActivityViews.createImageIntent(activity, imageUris, text);
    }
    
    final ShareAppGrid appGrid = new ShareAppGrid(activity, intent);
    appGrid.setPriorityPackages(priorityPackages.toArray(new String[priorityPackages.size()]));
    
    // Targets are added in array order, so each target's index equals its grid position;
    // onCustomItemClicked relies on this to index targets.
    if (targets != null) {
      for (ShareTarget target : targets) {
        if (target.view != null) {
          appGrid.addCustomView(target.view);
        } else {
          appGrid.addItem(target.labelResId, target.iconResId);
        }
      }
    }
    // Runs after every target is added and the priority packages are set, because create resolves
    // and lays out the grid once.
    View myView = appGrid.create();
    options.setAnchorView(myView);

    final ShareDialog shareDialog = new ShareDialog(options);
    appGrid.setListener(new ShareAppGridListener() {
      @Override
      public void onCustomItemClicked(int item) {
        ShareTarget target = targets[item];
        AnalyticsFactory.getAnalytics().trackEventWithParams("shareUsing", target.name);
        // The dialog is not dismissed here; the handler receives it and decides when to close it.
        target.handler.handle(shareDialog, imageUris);
      }
      
      @Override
      public void onActivityClicked(String packageName, String className) {
        // setClassName makes the shared intent explicit for the chosen activity. The same intent
        // object is reused, so each click overwrites the target.
        intent.setClassName(packageName, className);
        AnalyticsFactory.getAnalytics().trackEventWithParams("shareUsing", packageName);
        activity.startActivity(intent);
        shareDialog.dismiss();
      }
    });
    
    return shareDialog;
  }
}
