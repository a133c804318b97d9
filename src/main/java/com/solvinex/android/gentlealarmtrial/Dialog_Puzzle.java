package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;

import java.util.Random;

/**
 * The puzzle screen. Price for user to shut up. ;)
 */
public class Dialog_Puzzle extends Dialog implements Util.KillableDialog 
{
  protected final Random mRandom = new Random();
  
  protected Alarm mAlarm;
  /** Vibrator reference.*/
  protected Vibrator mVibrator;
  
  /** The shown error message id.*/
  protected int mError;
  /** The shown correct all message id. 0 = no message.*/
  protected int mCorrectAll;
  /** The shown correct once message id.*/
  protected int mCorrectOnce;
  
  public enum PuzzleType { NONE, DOTS, MATH };
  /** Maps a stored puzzle type number to the puzzle type.
   * @param puzzleTypeNo Stored puzzle type number.
   * @return Puzzle type, NONE for 0 or less.
   */
  public static PuzzleType getPuzzleType(final int puzzleTypeNo)
  {
    // A value of 0 or less maps to NONE. Any value past the last enum constant (2 here) throws
    // ArrayIndexOutOfBoundsException, because there is no upper bound check.
    return puzzleTypeNo <= 0 ? PuzzleType.NONE : PuzzleType.values()[puzzleTypeNo];
  }
  
  
  /** Creates new instance of Dialog_Puzzle.
   * @param activity Context.
   * @param alarm Alarm reference.
   * @param showDismissOrSnoozeMessage Show the correct all message when the puzzle is solved.
   * @param puzzleType Type of puzzle to create.
   * @param puzzleListener Listener notified about the puzzle status.
   * @return New instance.
   */
  public static Dialog createPuzzleDialog(final Activity activity, final Alarm alarm, final boolean showDismissOrSnoozeMessage,
      final PuzzleType puzzleType, final PuzzleListener puzzleListener)
  {
    int msgTitle = 0;
    Dialog_Puzzle newDialog = null;
    
    switch (puzzleType)
    {
    case MATH:
      // The math puzzle sets its own title.
      newDialog = new Dialog_PuzzleMath(activity);
      break;
    case DOTS:
    case NONE:
    default:
      // NONE and unknown types fall back to the dots puzzle, so this factory never returns null.
      msgTitle = R.string.title_puzzle_dots;
      newDialog = new Dialog_PuzzleDots(activity);
      break;
    }
    
    // Passing 0 as the correct-all message suppresses the final toast; onSolved checks for 0
    // before showing it.
    return newDialog.init(alarm, msgTitle, R.string.text_puzzle_error, R.string.text_puzzle_correct_once, 
        showDismissOrSnoozeMessage ? R.string.text_puzzle_correct_all : 0, puzzleListener);
  }
  
  /** Constructor.
   * @param activity Context.
   */
  public Dialog_Puzzle(final Activity activity) 
  {
    super(activity);
    
    // Not cancelable, so the only ways out are solving, the Back key handled in onKeyDown, or
    // onKill.
    setCancelable(false);
    
    mActivity = activity;
    mHandler = new Handler();
    mVibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
  }
  
  @Override
  public void onKill()
  {
    Log.d(Dialog_Puzzle.class, "onKill");
    
    try
    {
      // Remove the pending auto-end before notifying, so mEndNow cannot call onKill a second time
      // after this cancel.
      mHandler.removeCallbacks(mEndNow);
      
      puzzleCancelled();
      
      // Errors during teardown are swallowed so a kill request never propagates an exception to
      // the caller.
      cancel();
    }
    catch (final Throwable t) {}
  }
  
  /** Inits the Dialog. Called right after construction.
   * @param alarm Alarm object reference. 
   * @param titleId Resource id of title, 0 for none. 
   * @param messageAlarmError Resource id of message when an error was made.
   * @param messageCorrectOnce Resource id of message when a part was solved. 
   * @param messageCorrectAll Resource id of message when all was solved, 0 for none. 
   * @param puzzleListener Listener notified about the puzzle status.
   * @return Reference to this.
   */
  protected Dialog_Puzzle init(final Alarm alarm, int titleId, int messageAlarmError,
      int messageCorrectOnce, int messageCorrectAll, final PuzzleListener puzzleListener)
  {
    if (titleId != 0)
    {
      setTitle(titleId);
    }
    
    mAlarm = alarm;
    mError = messageAlarmError;
    mCorrectAll = messageCorrectAll;
    mCorrectOnce = messageCorrectOnce;
    
    mPuzzleListener = puzzleListener;

    return this;
  }
  @Override
  public void onStart() 
  {
    Log.i(Dialog_Puzzle.class, "onStart");
    
    super.onStart();
    
    // Both alarm and media may be absent. Volume is lowered only while the puzzle is visible and
    // restored in onStop.
    if (mAlarm != null && mAlarm.mMedia != null)
    {
      mAlarm.mMedia.lowVolumeMode(true, 0);
    }
  }
  
  @Override
  public void onStop()
  {
    Log.i(Dialog_Puzzle.class, "onStop");
    
    super.onStop();

    // Stops a pending auto-end from firing on a dialog that is no longer shown.
    mHandler.removeCallbacks(mEndNow);
    
    if (mAlarm != null && mAlarm.mMedia != null)
    {
      mAlarm.mMedia.lowVolumeMode(false, 0);
    }
  }
  
  protected void onSolved(final boolean solvedAll)
  {
    Log.i(Dialog_Puzzle.class, "onSolved " + Util.toString(solvedAll));
    // Any solve, partial or full, stops the auto-end countdown that was running.
    mHandler.removeCallbacks(mEndNow);
    
    if (solvedAll)
    {
      // The listener is notified and the dialog closed one second later, giving the toast time to
      // appear. Cancelling this task is not done in onStop, so it can still fire after the dialog
      // stops.
      mHandler.postDelayed(mSolvedTask, 1000);
      if (mCorrectAll != 0)
      {
        ToastManager.displayToastShort(mActivity, mCorrectAll, true);
      }
    }
    else 
    {
      // A partial solve always toasts mCorrectOnce. Unlike mCorrectAll, there is no 0 check here.
      ToastManager.displayToastShort(mActivity, mCorrectOnce, true);
    }
    
  }

  protected final Runnable mSolvedTask = new Runnable()
  {
    @Override
    public void run()
    {
      if (mPuzzleListener != null)
      {
        mPuzzleListener.onPuzzleSolved();
      }
      
      // Dismiss runs after the listener call, so the listener sees the dialog still attached.
      dismiss();
    }
  };
  
  /** Shows error toast and vibrates a short moment.*/
  protected void onFailed()
  {
    // A short 50 ms buzz marks a wrong answer.
    mVibrator.vibrate(50);
    ToastManager.displayToastShort(mActivity, mError, true);
  }
  
  /** Notifies listener about cancellation.
   */
  protected void puzzleCancelled()
  {
    Log.i(Dialog_Puzzle.class, "puzzleCancelled");
    
    if (mPuzzleListener != null)
    {
      mPuzzleListener.onPuzzleCancelled();
    }
  }
  
  /** Closes the puzzle if Back-key was hit, other keys go to the activity.*/
  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event)
  {
    boolean result;
    
    // Back counts as cancellation. The listener is told before the dialog is dismissed, and the
    // event is consumed.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      mHandler.removeCallbacks(mEndNow);
      
      puzzleCancelled();
      dismiss();

      result = true;
    }
    else
    {
      // Other keys are forwarded so the activity keeps its own key handling, for example volume
      // keys.
      result = mActivity.onKeyDown(keyCode, event);
    }
    
    return result;
  }
  
  /** An interface for notifying the listener about Puzzle dialog status.*/
  public interface PuzzleListener
  {
    /** Event fired when the puzzle was solved.*/
    public void onPuzzleSolved();
    
    /** Event fired if the puzzle was cancelled instead of solved.*/
    public void onPuzzleCancelled();
  }
  
  /** Reference to activity.*/
  protected Activity mActivity;
  /** Reference to handler.*/
  protected Handler mHandler;
  /** Runnable that closes/removes the dialog if needed.*/
  protected final Runnable mEndNow = new Runnable()
  {
    @Override
    public void run()
    {
      // Auto-end is treated like a kill: the listener is told the puzzle was cancelled and the
      // dialog is cancelled.
      onKill();
    }
  };
  
  /** Reference to listener for notifying about Puzzle dialog status.*/
  protected PuzzleListener mPuzzleListener;
}
