/*
 * Builds an info or error dialog from a marked-up message and tracks which info panels the user
 * has chosen never to see again. setMsg has to run first: it sets the content view, splits the
 * message into a lead text and up to four collapsible items (each an ExpansionListener), and finds
 * the bottom buttons that setSection, setButtons, setLargeUI, setMsgImg and setMsgBtn then use.
 * Every button route ends in closeDialog, which runs the pushed and dismissed callbacks before
 * dismissing, while a cancel runs the cancel and dismissed callbacks instead. The show or hide
 * choice for each section is one bit, at the Info ordinal, of a single stored preference integer.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class Dialog_Info extends Dialog {

    /**
     * Each ordinal selects one bit of the stored panel flags, so reordering constants would attach
     * saved choices to other sections, and infoReset sets only the low 16 bits.
     */
    public enum Info{
		auto_update,
		edit_profile,
		install,
		install_sd,
        solvinex,
		music,
		update,
        widget,
        night_exit,
        alarm_buttons,
        touch_mode,
        radioline_disclaimer,
        lollipop_interruptions
    }

    /**
     * CLOSED hides an item's message and image, OPEN shows them, and NONE shows them with no
     * expander icon while clicks leave it unchanged.
     */
    public enum ExpandStyle {
        CLOSED,
        OPEN,
        NONE
    }

    private Info mSection;

    private View mwButtonSpacer;
    private Button mwButtonLeft, mwButtonRight;
    private Runnable mOnButtonLeft, mOnButtonRight, mOnButtonPushed, mOnDismissed, mOnCancel;
    private KeyEvent.Callback mKeyEventCallback;
    private int mColor;
    private Context mContext;

    /**
     * One slot per optional item group; setMsg fills as many as the message has #ITEM parts, up to
     * four, and leaves the rest null.
     */
    private ExpansionListener mExpansionListener[];

    /**
     * Owns one item's expander icon, title, message and optional image and button; clicks on any
     * of these except the button toggle the item between OPEN and CLOSED.
     */
    public class ExpansionListener implements View.OnClickListener {
        Button mwButton;
        ImageView mwExpander, mwImage;
        android.widget.TextView mwTitle, mwMessage;
        ExpandStyle mExpanded;

        ExpansionListener(ImageView wExpander, 
                          android.widget.TextView wTitle,
                          android.widget.TextView wMessage,
                          String data
                         ) {
            // data has the form digit, separator, title, #MSG, text: the digit indexes ExpandStyle
            // and substring(2) drops it with one separator, so "2 Tips#MSG Hold to snooze" gives
            // NONE, title "Tips" and message "Hold to snooze".
            String items[] = data.split("(?i)#MSG ");
            // Without exactly one #MSG marker, the title and message fall back to placeholder
            // dashes and no style is parsed.
            if (items.length != 2)
                items = new String[] {"-", "-"};
            else {
                mExpanded = ExpandStyle.values()[items[0].charAt(0) - '0'];
                // A leading 0 is turned into OPEN, so digits 0 and 1 both start expanded.
                if (mExpanded == ExpandStyle.CLOSED)
                    mExpanded = ExpandStyle.OPEN;
                items[0] = items[0].substring(2);
            }

            mwExpander = wExpander;
            mwExpander.setVisibility((mExpanded == ExpandStyle.NONE)? View.GONE: View.VISIBLE);
            mwExpander.setOnClickListener(this);

            mwTitle = wTitle;
            mwTitle.setText(items[0]);
            mwTitle.setVisibility(View.VISIBLE);
            mwTitle.setOnClickListener(this);

            mwMessage = wMessage;
            mwMessage.setText(items[1] + "\n");
            mwMessage.setOnClickListener(this);

            // mColor is 0 unless the dialog uses one of the two known styles, in which case titles
            // keep the layout's color.
            if (mColor != 0)
                mwTitle.setTextColor(mColor);

            showStatus();
        }

        /**
         * Wires the button only when both a view and a text resource are given; its click runs
         * onClicked and then closes the whole dialog, unlike the item's other views, which only
         * toggle.
         */
        public ExpansionListener setMsgBtn(final Button wButton, final int btnResId, final View.OnClickListener onClicked) {
            if ((wButton != null) && (btnResId != 0)) {
                mwButton = wButton;
                mwButton.setText(btnResId);
                mwButton.setVisibility(View.VISIBLE);
                mwButton.setOnClickListener( new View.OnClickListener() {
                    public void onClick(View v) {
                        if (onClicked != null) {
                            onClicked.onClick(v);
                        }
                        closeDialog();
                    }
                } );
            }
            return this;
        }

        /**
         * The image joins the toggle views, and showStatus runs again so it takes the item's
         * current visibility.
         */
        public ExpansionListener setMsgImg(ImageView wImage, int imgResId) {
            if (imgResId != 0) {
                mwImage = wImage;
                mwImage.setImageResource(imgResId);
                mwImage.setOnClickListener(this);
                showStatus();
            }
            return this;
        }

        private void showStatus() {
            mwExpander.setImageResource((mExpanded == ExpandStyle.OPEN)? 
                                        R.drawable.expander_ic_maximized: R.drawable.expander_ic_minimized);
            mwMessage.setVisibility((mExpanded == ExpandStyle.CLOSED)? View.GONE: View.VISIBLE);
            if (mwImage != null)
                mwImage.setVisibility((mExpanded == ExpandStyle.CLOSED)? View.GONE: View.VISIBLE);
        }

        /**
         * NONE items ignore clicks; only OPEN and CLOSED swap.
         */
        public void onClick(View v) {
            if (mExpanded == ExpandStyle.CLOSED) 
                mExpanded = ExpandStyle.OPEN;
            else if (mExpanded == ExpandStyle.OPEN)
                mExpanded = ExpandStyle.CLOSED;
            showStatus();
        }
    }

    /**
     * The title color follows the theme: the info and error styles each pick a color, any other
     * theme leaves mColor at 0.
     */
    Dialog_Info(Context context, int theme) {
        super(context, theme);
        mContext = context;
        Resources res = context.getResources();
        switch (theme) {
        case R.style.dialogInfo: 
            mColor = res.getColor(R.color.dialogTitleInfo);
            break;
        case R.style.dialogError:
            mColor = res.getColor(R.color.dialogTitleError);
            break;
        }

        setListeners();
    }

    /**
     * Order is pushed, then dismissed, then dismiss(); the isShowing check avoids dismissing a
     * dialog that is not on screen.
     */
    private void closeDialog() {
        if (mOnButtonPushed != null)
            mOnButtonPushed.run();
        if (mOnDismissed != null)
            mOnDismissed.run();

        if (isShowing())
            dismiss();
    }

    private void setListeners() {
        // Four slots match the four item groups that setMsg looks up.
        mExpansionListener = new ExpansionListener[4];

        mOnButtonPushed = null;
        mOnDismissed    = null;
        mOnCancel       = null;

        setCancelable(true);

        // A cancel runs onCancel then onDismissed but never onButtonPushed, which lets callers
        // tell a cancel from a button press.
        this.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
                if (mOnCancel != null)
                    mOnCancel.run();
                if (mOnDismissed != null)
                    mOnDismissed.run();
			}
        });

    }

    /**
     * A null section is always shown; otherwise this only reads the section's stored bit and logs
     * it.
     */
    public static boolean willBeShown(Context context, Info section) {
        boolean boolInfoRetained;
        boolInfoRetained = (section == null) || (Dialog_Info.getBoolInfoRetained(context, section)); 
        Log.v(Dialog_Info.class, "willBeShown " + section + " " + Util.toString(boolInfoRetained));
        return boolInfoRetained;
    }
    
    public Dialog_Info setNotCancelable() {
        this.setCancelable(false);
        return this;
    }

    /**
     * A resource id of 0 becomes an empty string, which the String overload treats as absent and
     * hides.
     */
    public Dialog_Info setMsg(int title, int message) { // assume strings are from the calling context
        String titleStr = "";
        if (title != 0)
            titleStr = mContext.getString(title);
        String msgStr = "";
        if (message != 0)
            msgStr = mContext.getString(message);
        return setMsg(titleStr, msgStr);
    }

    public Dialog_Info setMsg(int title, String message) { // assume strings are from the calling context
        String titleStr = "";
        if (title != 0)
            titleStr = mContext.getString(title);
        return setMsg(titleStr, message);
    }


    /**
     * Replaces the content view, so it must come before every other builder call that looks up
     * views; it also clears the key callback and section and restores a single Close button.
     */
    public Dialog_Info setMsg(String title, String message) {
        this.setContentView(R.layout.dialog_info);
        
        View wTitleAndroid = findViewById(android.R.id.title);
        if (wTitleAndroid != null)
            wTitleAndroid.setVisibility(View.GONE);
        android.widget.TextView wTitle  = (android.widget.TextView) findViewById(R.id.title);
        // An empty title or an empty message each also hide the divider line.
        if ("".equals(title)) {
            wTitle.setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
        }
        else {
            wTitle.setText(title);
            if (mColor != 0)
                wTitle.setTextColor(mColor);
        }

        android.widget.TextView wMessage  = (android.widget.TextView) findViewById(R.id.message);
        if ("".equals(message)) {
            wMessage.setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
        }
        else {

            // \n and \t -> one space in layout
            // several consecutive spaces -> one space in layout
            // ## is the new line tag
            // #ITEM starts an expandable item

            String[] items = message.replaceAll("[\n\t]", " ")
                                    .replaceAll("  +", " ")
                                    .replaceAll(" ##", "\n")
                                    .replace("##", "\n")
                                    .split("(?i)#ITEM ");
            // After cleanup, "Intro ##Next#ITEM 1 A#MSG b" becomes lead text "Intro" plus a
            // newline plus "Next" and one item "1 A#MSG b" parsed by ExpansionListener; parts
            // after the fifth are not shown.
            if (items.length >= 1) {
                // A message that starts with #ITEM leaves an empty lead text, which is hidden.
                if ("".equals(items[0])) {
                    wMessage.setVisibility(View.GONE);
                }
                else {
                    wMessage.setText(items[0]);
                }
                if (items.length >= 2) {
                    mExpansionListener[0] = new ExpansionListener((ImageView) findViewById(R.id.expander1),
                                                                  (android.widget.TextView) findViewById(R.id.title1),
                                                                  (android.widget.TextView) findViewById(R.id.message1),
                                                                  items[1]);
                    
                    findViewById(R.id.group1).setVisibility(View.VISIBLE);
                }
                if (items.length >= 3) {
                    mExpansionListener[1] = new ExpansionListener((ImageView) findViewById(R.id.expander2),
                                                                  (android.widget.TextView) findViewById(R.id.title2),
                                                                  (android.widget.TextView) findViewById(R.id.message2),
                                                                  items[2]);
                    
                    findViewById(R.id.group2).setVisibility(View.VISIBLE);
                }
                if (items.length >= 4) {
                    mExpansionListener[2] = new ExpansionListener((ImageView) findViewById(R.id.expander3),
                                                                  (android.widget.TextView) findViewById(R.id.title3),
                                                                  (android.widget.TextView) findViewById(R.id.message3),
                                                                  items[3]);
                    
                    findViewById(R.id.group3).setVisibility(View.VISIBLE);
                }
                if (items.length >= 5) {
                    mExpansionListener[3] = new ExpansionListener((ImageView) findViewById(R.id.expander4),
                                                                  (android.widget.TextView) findViewById(R.id.title4),
                                                                  (android.widget.TextView) findViewById(R.id.message4),
                                                                  items[4]);
                    
                    findViewById(R.id.group4).setVisibility(View.VISIBLE);
                }
            }
        }
        mKeyEventCallback = null;

        mSection = null;

        mwButtonLeft      = (Button) findViewById(R.id.buttonLeft);
        mwButtonRight     = (Button) findViewById(R.id.buttonRight);
        mwButtonSpacer    = (View)   findViewById(R.id.buttonSpacer);
        mwButtonLeft.setText(R.string.button_close);
        mwButtonLeft.setOnClickListener(mListenerClose);
        mwButtonRight.setVisibility(View.GONE);
        mwButtonSpacer.setVisibility(View.GONE);

        return this;
    }

    /**
     * id is the zero-based item index matching the #ITEM order; the image is attached only for a
     * nonzero resId and after setMsg has created that item.
     */
    public Dialog_Info setMsgImg(int id, int resId) {
        int imgRes = 0;
        switch (id) {
        case 0 : imgRes = R.id.image1;
            break;
        case 1 : imgRes = R.id.image2;
            break;
        case 2 : imgRes = R.id.image3;
            break;
        case 3 : imgRes = R.id.image4;
            break;
        }
        if (resId != 0)
            mExpansionListener[id].setMsgImg((ImageView) findViewById(imgRes), resId);
        return this;
    }

    /**
     * Same indexing as setMsgImg; a resId of 0 leaves the item without a button.
     */
    public Dialog_Info setMsgBtn(int id, int resId, View.OnClickListener onClicked) {
        int btnRes = 0;
        switch (id) {
        case 0 : btnRes = R.id.btn1;
            break;
        case 1 : btnRes = R.id.btn2;
            break;
        case 2 : btnRes = R.id.btn3;
            break;
        case 3 : btnRes = R.id.btn4;
            break;
        }
        if (resId != 0)
            mExpansionListener[id].setMsgBtn((Button) findViewById(btnRes), resId, onClicked);
        return this;
    }

    public Dialog_Info setLargeUI() {
        // Applies only when the display factor is at least 1.0, and it uses the button fields that
        // setMsg fills, so it must follow setMsg.
        if (App.getDisplaySizeFactor() >= 1.0) {
            android.widget.TextView wMessage  = (android.widget.TextView) findViewById(R.id.message);
            wMessage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            mwButtonLeft.setPadding(20, 20, 20, 20);
            mwButtonLeft.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            mwButtonRight.setPadding(20, 20, 20, 20);
            mwButtonRight.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        }
        return this;
    }

    /**
     * Once set, onKeyDown hands key-down events to it instead of the dialog's default handling;
     * setMsg clears it, so set it afterwards.
     */
    public Dialog_Info setInfoModeKeyCallback(KeyEvent.Callback keyEventCallback) {
        mKeyEventCallback = keyEventCallback;
        return this;
    }

    /**
     * Runs after any button close and after a cancel.
     */
    public Dialog_Info setOnDismissed(Runnable onDismissed) {
        mOnDismissed = onDismissed;
        return this;
    }

    /**
     * Runs only when a button closes the dialog, before onDismissed.
     */
    public Dialog_Info setOnButtonPushed(Runnable onButtonPushed) {
        mOnButtonPushed = onButtonPushed;
        return this;
    }

    public Dialog_Info setOnCancel(Runnable onCancel) {
        mOnCancel = onCancel;
        return this;
    }

    /**
     * Turns the right button into a never-show action that clears this section's bit; call after
     * setMsg, which resets mSection.
     */
    public Dialog_Info setSection(Info section) {

        mSection   = section;

        mwButtonRight.setVisibility(View.VISIBLE);
        mwButtonSpacer.setVisibility(View.VISIBLE);
        mwButtonRight.setText(R.string.button_show_never);
        mwButtonRight.setOnClickListener(mListenerShowNever);

        return this;
    }

    /**
     * btn1 is the left button text; a btn2 of 0 removes the right button and its spacer. Both
     * listeners are replaced, so calling this after setSection drops the never-show action.
     */
    public Dialog_Info setButtons(int btn1, int btn2, Runnable onBtn1, Runnable onBtn2) {

        mOnButtonLeft  = onBtn1;
        mOnButtonRight = onBtn2;

        mwButtonLeft.setText(btn1);

        mwButtonLeft.setOnClickListener( new View.OnClickListener() {
            public void onClick(View v) {
                if (mOnButtonLeft != null)
                    mOnButtonLeft.run();
                closeDialog();
            }
        
        } );

        if (btn2 == 0) {
            mwButtonRight.setVisibility(View.GONE);
            mwButtonSpacer.setVisibility(View.GONE);
        }
        else { 
            mwButtonRight.setVisibility(View.VISIBLE);
            mwButtonSpacer.setVisibility(View.VISIBLE);
            mwButtonRight.setText(btn2);

            mwButtonRight.setOnClickListener( new View.OnClickListener() {
                public void onClick(View v) {
                    if (mOnButtonRight != null)
                        mOnButtonRight.run();
                    closeDialog();
                }
            } );
        }

        return this;
    }

    /**
     * With no callback the dialog's default key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        if (mKeyEventCallback == null)
            return super.onKeyDown(keyCode, event);
        else {
            return mKeyEventCallback.onKeyDown(keyCode, event);
        }
    }

	private final View.OnClickListener mListenerClose = new View.OnClickListener() {
        public void onClick(View v) {
			closeDialog();
        }
    };

	/**
	 * Clears the stored bit before closing, so willBeShown returns false for that section until
	 * infoReset or a later set to true.
	 */
	private final View.OnClickListener mListenerShowNever = new View.OnClickListener() {
        public void onClick(View v) {
            if (mSection != null) {
                Log.v(Dialog_Info.class, "hide " + mSection);
                Dialog_Info.setBoolInfoRetained(mContext, mSection, false);
            }
			closeDialog();
        }
    };

	// True -> the info panel is NOT retained and must be shown
    public static boolean getBoolInfoRetained(Context context, Info section) {
		// music has ordinal 5, so its flag is 1 << 5 = 32 and the result is true when that bit is
		// set in the stored value; shift binds tighter than &.
		int info = Preferences.getVSInfoPanel(context);

		return (1 << section.ordinal() & info) > 0;
	}

	public static void setBoolInfoRetained(Context context, Info section, boolean val) {
        // Read-modify-write of the whole integer: true sets the section's bit, false clears it,
        // and other sections' bits are kept.
        int flag = 1 << section.ordinal();
		int info = Preferences.getVSInfoPanel(context);

        if (val) 
            info |= flag;
		else
            info &= ~flag;
        Preferences.setVSInfoPanel(context, info);
		return;
	}

	/**
	 * Marks every section to be shown again; the 16 bits cover all 13 Info constants.
	 */
	public static void infoReset(Context context) {
		Preferences.setVSInfoPanel(context, 65535); // lower 16 flags set
	}
}
