/*
 * Shadow classes for TabHost, TabHost.TabSpec and TabActivity that override nothing, so the
 * framework's own code for those classes runs in tests. The nested classes exist only to carry
 * their @Implements targets, and they extend the matching parent shadows so that behaviour is
 * kept.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host side: Robolectric's own TabHost shadow keeps tabs in a list and never adds their indicator
 * views, which Activity_ItemProfile colours. These empty shadows (set in robolectric.properties)
 * replace it, so TabActivity, TabHost and its TabSpec run Android's real code.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivityGroup {
	}
}
