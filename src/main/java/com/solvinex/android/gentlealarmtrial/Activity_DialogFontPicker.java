/*
 * Shows a font chooser with five rows, one per font index 0–4. Each row has a radio button, a
 * label drawn in that font and a label with the font's name from R.array.font. The stored font id
 * is checked at start. Tapping a row's button or either label saves the id, tells App.mDisplay,
 * and closes the dialog at once, with no OK step.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

public class Activity_DialogFontPicker extends Activity 
{
	/**
	 * Font names indexed by font value; the array needs at least five entries for rows 0–4.
	 */
	private CharSequence [] mFontLabel;
	private RadioButton mSelected;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		App.updateConfigLang(this);
		// Loaded before the initChoice calls, which index into it.
		mFontLabel = getResources().getTextArray(R.array.font);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_font_picker);
		setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this, App.getCurrentActivity())));

		int initialChoice = Preferences.getPrefFontId(this);
		initChoice(R.id.font0, R.id.label_0a, R.id.label_0b, 0, initialChoice);
		initChoice(R.id.font1, R.id.label_1a, R.id.label_1b, 1, initialChoice);
		initChoice(R.id.font2, R.id.label_2a, R.id.label_2b, 2, initialChoice);
		initChoice(R.id.font3, R.id.label_3a, R.id.label_3b, 3, initialChoice);
		initChoice(R.id.font4, R.id.label_4a, R.id.label_4b, 4, initialChoice);
	}
	
	/**
	 * The value argument is the font index stored in preferences. A row whose radio button is
	 * missing from the layout is skipped completely, including its labels.
	 */
	private void initChoice(final int id, final int label1, final int label2, final int value, final int initialChoice)
	{
        // This listener is shared by both labels of the row, so tapping the sample text or the
        // name selects that font.
        View.OnClickListener listener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if (mSelected != null)
                    mSelected.setChecked(false);
                onSelected(value);
                ((RadioButton) findViewById(id)).setChecked(true);
            }
		};

        RadioButton btn = (RadioButton) findViewById(id);
		if (btn != null)
		{
            // Only the row matching the stored id starts checked, and mSelected remembers that
            // button.
            if (value == initialChoice)
            {
                mSelected = (RadioButton) findViewById(id);
                btn.setChecked(true);
            }
            btn.setOnClickListener (new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    onSelected(value);
                }
            });
            TextView view1 = (TextView) findViewById(label1);
            TextView view2 = (TextView) findViewById(label2);
            view1.setTypeface(Util.getFont(this, value, false));
            view2.setText(mFontLabel[value]);
            view1.setOnClickListener(listener);
            view2.setOnClickListener(listener);
        }
	}
	
	/**
	 * Selection is final on the first tap: it persists the id, notifies the display, then
	 * finishes.
	 */
	private void onSelected(int value)
	{
		Preferences.setPrefFontId(this, value);
		App.mDisplay.onFontChanged(value);
		finish();
	}
}
