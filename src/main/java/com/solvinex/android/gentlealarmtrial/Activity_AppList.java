/*
 * Shows every installed app that has a launcher entry, sorted by label and topped by a "none" row,
 * and returns the picked package to the caller. onCreate builds mApps once and hands that same
 * list to the adapter. onListItemClick then reads mApps by position, so row positions must match
 * list indexes.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * Lists the installed apps that have a launcher entry; returns the chosen package as extra "app",
 * "" for the first row, none.
 */
public class Activity_AppList extends ListActivity
{
	/** launcher entries sorted by label; null stands for "none" */
	private List<ResolveInfo> mApps;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.v(getClass(), "onCreate");
		super.onCreate(savedInstanceState);
		App.updateConfigLang(this);
		setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this, App.getCurrentActivity())));
		setTitle(R.string.profile_launch_app);

		final PackageManager pm = getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Each activity that answers MAIN with the LAUNCHER category gets its own entry, so an app
		// with several launcher activities shows up once per activity.
		mApps = pm.queryIntentActivities(launcher, 0);
		Collections.sort(mApps, new ResolveInfo.DisplayNameComparator(pm));
		// The null entry is inserted only after sorting, so it stays at index 0 and is never
		// sorted among the labels.
		mApps.add(0, null);

		setListAdapter(new ArrayAdapter<ResolveInfo>(this, R.layout.list_item_icon_text, mApps)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Recycled rows are reused as they are; both the icon and the text are reset
				// below, so a reused row never keeps the previous app's content.
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.list_item_icon_text, parent, false);
				ResolveInfo info = getItem(position);
				((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable((info == null) ? null : info.loadIcon(pm));
				((TextView) convertView.findViewById(R.id.text)).setText((info == null) ? getString(R.string.text_none) : info.loadLabel(pm));
				return convertView;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		ResolveInfo info = mApps.get(position);
		Intent result = new Intent();
		// An empty string tells the caller that no app was chosen; otherwise the package of the
		// picked launcher activity is returned.
		result.putExtra("app", (info == null) ? "" : info.activityInfo.packageName);
		setResult(RESULT_OK, result);
		finish();
	}
}
