/*
 * Builds a GridView that lists custom items first, then the activities able to handle a share
 * intent, with priority matches moved to the front. Custom views take adapter positions 0 to
 * customViews.size()-1 and resolved activities follow, so getView and onItemClick subtract the
 * custom count to index shareActivities. Priority packages must be set before create, which
 * resolves the activity list and may run only once. Clicks reach a ShareAppGridListener either as
 * a custom item index or as a package and class name.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixneren.library.android.resources.IdRes;
import com.ixneren.library.android.resources.LayoutRes;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ShareAppGrid implements AdapterView.OnItemClickListener {
  private static final String TAG = ShareAppGrid.class.getSimpleName();

  Context context;
  private Intent shareIntent;
  private String[] priorityPackages;
  private List<ResolveInfo> providedActivities;
  private GridView gridView = null;
  /**
   * Views here are tagged "custom" by addCustomView, which is how getView avoids recycling them
   * for activity rows.
   */
  List<View> customViews = new ArrayList<View>();
  List<ResolveInfo> shareActivities;
  private ShareAppGridListener listener = null;
  private ListAdapter adapter = new BaseAdapter() {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Custom views are returned as they are and ignore convertView.
      if (position  < customViews.size()) {
        return customViews.get(position);
      }

      View v;
      // A convertView is reused only when it is not a custom view, because relabelling one would
      // change a view that customViews still holds.
      if (convertView != null && (convertView.getTag() == null || !convertView.getTag().equals("custom")))  {
        v = convertView;
      } else {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = inflater.inflate(LayoutRes.common_code_item_ixneren_share, null);
      }

      ImageView appIconImageView = (ImageView) v.findViewById(IdRes.appIcon);
      TextView appLabelTextView = (TextView) v.findViewById(IdRes.appLabel);

      PackageManager pm = context.getPackageManager();
      // Example: with 2 custom views, position 5 shows shareActivities index 3.
      ResolveInfo ri = shareActivities.get(position - customViews.size());
      appIconImageView.setImageDrawable(ri.loadIcon(pm));
      appLabelTextView.setText(ri.loadLabel(pm));
      return v;
    }

    @Override
    public long getItemId(int position) {
      return 0;
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public int getCount() {
      // shareActivities is null until create, so the adapter is only used after create attaches
      // it.
      return shareActivities.size() + customViews.size();
    }
  };
  

  public ShareAppGrid(Context context, Intent shareIntent) {
    this.context = context;
    this.shareIntent= shareIntent;
  }
  
  public void setPriorityPackages(String... packages) {
    priorityPackages = packages;
  }
  
  public void addCustomView(View v) {
    v.setTag("custom");
    customViews.add(v);
  }
  
  public void addItem(int labelRes, int iconRes) {
    LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View v = inflater.inflate(LayoutRes.common_code_item_ixneren_share, null);
    ImageView appIconImageView = (ImageView) v.findViewById(IdRes.appIcon);
    TextView appLabelTextView = (TextView) v.findViewById(IdRes.appLabel);

    appIconImageView.setImageResource(iconRes);
    appLabelTextView.setText(labelRes);
    
    addCustomView(v);
  }
  
  public void setListener(ShareAppGridListener listener) {
    this.listener = listener;
  }
  
  public View create() {
    if (gridView != null) {
      // A second call would build a new grid and re-resolve activities, so it is rejected.
      throw new IllegalStateException("create() already called");
    }

    // Resolved once here, so priority packages set after create do not reorder the grid.
    shareActivities = resolveActivities();

    gridView = new GridView(context);
    gridView.setVerticalScrollBarEnabled(false);
    gridView.setHorizontalScrollBarEnabled(false);
    gridView.setAdapter(adapter);
    gridView.setVerticalScrollBarEnabled(false);
    gridView.setHorizontalScrollBarEnabled(false);
    gridView.setOnItemClickListener(this);
    
    // Column count is the display width divided by 100dp in pixels, truncated; for example, if
    // 100dp converts to 300px, a 1080px-wide display gives 3 columns.
    float minColumnDp = 100f;
    float imagePx = DensityUtils.dpToPx(context, minColumnDp);
    int col = (int)(((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()/imagePx);
    gridView.setNumColumns(col);
    
    return gridView;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    // Custom item clicks report the position itself, which equals the order in which the custom
    // views were added.
    if (position < customViews.size()) {
      if (listener != null) {
        listener.onCustomItemClicked(position);
      }
      return;
    }

    ResolveInfo ri = shareActivities.get(position - customViews.size());
    if (listener != null) {
      listener.onActivityClicked(ri.activityInfo.packageName, ri.activityInfo.name);
    }
  }

  private List<ResolveInfo> resolveActivities() {
    List<ResolveInfo> list;

    // A non-empty provided list is copied so the removals below leave it unchanged; otherwise the
    // PackageManager is asked for activities matching the share intent.
    if (providedActivities == null || providedActivities.isEmpty()) {
      Logger2.logError(TAG, "Video sharing activities not provided, resolving now");
      list = context.getPackageManager().queryIntentActivities(shareIntent, 0);
    } else {
      list = new ArrayList<ResolveInfo>(providedActivities);
    }
    ArrayList<ResolveInfo> sortedList = new ArrayList<ResolveInfo>(list.size());
    
    // Each priority string pulls its matches out of the remaining list in turn, so an activity
    // matching two strings is placed under the first one. Unmatched activities keep their original
    // order at the end.
    if (priorityPackages != null) {
      for (String pkg : priorityPackages) {
        List<ResolveInfo> filterPhotoActivities = filterActivities(list, pkg);
        sortedList.addAll(filterPhotoActivities);
        list.removeAll(filterPhotoActivities);
      }
    }
    sortedList.addAll(list);
    
    return sortedList;
  }
  
  /**
   * Matches on the activity class name containing the string, so "com.example" matches
   * "com.example.ShareActivity".
   */
  private static List<ResolveInfo> filterActivities(List<ResolveInfo> list, String activity) {
    List<ResolveInfo> filtered = new LinkedList<ResolveInfo>(); 
    for (ResolveInfo ri : list) {
      if (ri.activityInfo.name.contains(activity)) {
        filtered.add(ri);
      }
    }
    
    return filtered;
  }
  
  
}
