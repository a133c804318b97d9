/*
 * Uses the preference key to decide what a dialog shows and what happens when it closes. For
 * "about", the dialog view gets version and licence text, optional translation credits and an
 * email link. When the dialog closes with a positive result, "hints" resets the hint and info
 * state and updates the summary, and "volume_calib" opens the calibration activity. Other keys get
 * the plain dialog and no action on close.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.content.Intent;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class Preferences_ActionDialog extends DialogPreference
{
	Context mContext;

	public Preferences_ActionDialog(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
	}

	public Preferences_ActionDialog(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		super.onDialogClosed(positiveResult);

		if (positiveResult)
		{
			String key = getKey();
			// A preference without a key does nothing when the dialog closes.
			if (key != null)
			{
				if ("hints".equals(key))
				{
					// Sets the summary right away, so the row shows the reset without reloading
					// the screen.
					this.setSummary(R.string.pref_hints_active_summary);
					ToastManager.hintReset(mContext);
					Dialog_Info.infoReset(mContext);
				}
				else if ("volume_calib".equals(key))
				{
					mContext.startActivity(new Intent(mContext, Activity_VolumeCalibration.class));
				}
			}
		}
	}

	@Override
	protected View onCreateDialogView()
	{
		String key = getKey();
		View view;
		if ("about".equals(key))
		{
			// The inflated layout must contain the version, translated_by, translation_credits and
			// email ids, or the lookups below return null.
			view = super.onCreateDialogView();
			TextView info = (TextView)view.findViewById(R.id.version);
			info.setText(VersionInfo.getVersionAndLicense(mContext));

			String transCredit = Util.getTranslationCredits(mContext);
			if (transCredit != null)
			{
				info = (TextView)view.findViewById(R.id.translation_credits);
				info.setText(transCredit);
			}
			else
			{
				// With no credits, both the label and the text are hidden, so no empty "translated
				// by" heading is shown.
				view.findViewById(R.id.translated_by).setVisibility(View.GONE);
				view.findViewById(R.id.translation_credits).setVisibility(View.GONE);
			}
			view.findViewById(R.id.email).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Util.sendEmail(mContext);
				}
			});
		}
		else
		{
			view = super.onCreateDialogView();
		}
		return view;
	}
}
