package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Dialog that shuts the Alarm up if it was correctly solved.
 */
public class Dialog_PuzzleDots extends Dialog_Puzzle 
{
  
  /** The dimension of puzzle for row and column.
   */
  private static final int SIZE = 4;
  
  /** The delay in milliseconds how long to wait with auto end of puzzle.
   */
  private static final int DELAY_AUTO_END = 6000;
  
  /** Holds the path index to solve.
   */
  private int[] mPath;
  
  /** Reference to showed dots.
   */
  private ImageView[] mDots;
  
  /** Length of path/show.
   */
  private int mPathLen;
  
  /** Pause between showing the path elements.
   */
  private int mDelay;
  
  /** True if user can react.
   */
  private boolean mUserActive;
  
  /** The current path index user has to hit.
   */
  private int mUserIndex;
  
  /** Showing step index.
   */
  private int mShowIndex;
  
  /** The task used to show the path loop.
   */
  private Runnable mShowPathTask;
  
  /** Applies the dot onClick listeners without allocating them too often.
   */
  private final View.OnClickListener mImageClicker = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // mUserActive is false while the path is shown and right after a click. This blocks double
      // clicks and clicks during playback.
      if (mUserActive && v instanceof ImageView)
      {
        mHandler.removeCallbacks(mEndNow);
        // Each valid click restarts the 6 s inactivity window. After that the puzzle ends as
        // cancelled.
        mHandler.postDelayed(mEndNow, DELAY_AUTO_END);
        
        mUserActive = false;
        
        final ImageView btn = (ImageView) v;

        // View ids were set to dot indices in showView, so they compare directly with path
        // entries. mUserIndex advances even on a miss, but showPath resets it to 0 before input
        // resumes.
        if (v.getId() == mPath[mUserIndex++])
        {
          mVibrator.vibrate(20);
          btn.setImageResource(R.drawable.dot_correct);
          
          if (mUserIndex >= mPathLen)
          {
            onSolved(true);
          }
          else
          {
            // Not last pressed dot, so listen again to the user.
            mUserActive = true;
          }
        }
        else
        {
          onFailed();
          
          btn.setImageResource(R.drawable.dot_wrong);
          // A miss replays the whole path after 2 s, and the user must start again from the first
          // dot.
          showPath(2000);
        }
      }
    }
  };

  /** Creates the puzzle dialog.
   * @param activity Reference to activity.
   */
  public Dialog_PuzzleDots(final Activity activity)
  {
    super(activity);
    
    setContentView(R.layout.puzzle_dots);
  }
  
  @Override
  public void onKill()
  {
    // The path animation would otherwise keep posting itself after the dialog is gone.
    mHandler.removeCallbacks(mShowPathTask);
    
    super.onKill();
  }
  
  @Override
  public void onStop() 
  {
    mHandler.removeCallbacks(mShowPathTask);
    
    super.onStop();
  }
  
  @Override
  public void onStart() 
  {
    super.onStart();
    
    mUserActive = false;
    
    // mPathLen must not exceed SIZE*SIZE (16). A longer path cannot be filled with distinct dots,
    // and the retry loop below would never end.
    mPathLen = Preferences.getXMLPrefPuzzleDotsPathLength(mActivity);
    mDelay = Preferences.getXMLPrefPuzzleDotsShowSpeed(mActivity);
    
    mDots = new ImageView[SIZE*SIZE];
    mPath = new int[mPathLen];
    
    // Create path. Retry until a dot is found that is not yet in the path.
    int dot;
    boolean ok;
    for (int i=0; i<mPathLen; i++)
    {
      do
      {
        ok = true;
        
        // Rejection sampling gives distinct dots. With 16 dots and short paths, retries are rare.
        dot = mRandom.nextInt(SIZE*SIZE);
        
        for (int j=0; j<i && ok; j++)
        {
          if (dot == mPath[j])
          {
            ok = false;
          }
        }
      } while (!ok);
      
      // Only unused dots saved.
      mPath[i] = dot;
    }
    
    // The views must be collected before showPath touches mDots.
    showView();
    showPath(0);
  }
  
  
  
  /** Collects the dot views from the layout rows and wires them up.
   */
  private void showView()
  {
    final ViewGroup parent = (ViewGroup) findViewById(R.id.puzzle_dots);
    
    View child;
    ViewGroup row;
    
    int rowIndex = 0;
    // Hardcode 'SIZE' dots per row.
    
    int cntParent = parent.getChildCount();
    int i = 0;
    int j;
    int cnt;
    int ii = 0;
    // Reads up to SIZE rows of up to SIZE children each. Only ImageViews are kept, so a non-image
    // child leaves a later mDots slot null. The playback loop in showPath then touches every slot
    // and would throw.
    while (rowIndex < SIZE && i<cntParent)
    {
      child = parent.getChildAt(i);

      // Make sure the row is a ViewGroup.
      if (child instanceof ViewGroup)
      {
        row = (ViewGroup) child;
        
        cnt = row.getChildCount();
        j = 0;
        int jj = 0;
        while (jj < SIZE  && j<cnt)
        {
          child = row.getChildAt(j);
          
          // Copy the image views over into the ImageView array.
          if (child instanceof ImageView)
          {
            mDots[ii] = (ImageView) child;
            mDots[ii].setVisibility(View.VISIBLE);
            mDots[ii].setSelected(false);
            mDots[ii].setOnClickListener(mImageClicker);
            // The id is overwritten with the linear index (row * 4 + column when all children are
            // images). The click handler relies on this id.
            mDots[ii].setId(ii);
            
            ii++;
          }
          
          ++j;
          jj++;
        }
      }
      
      rowIndex++;
      i++;
    }
  }
  
  /** Shows the path after the given delay.
   * @param offset Delay in milliseconds before showing starts.
   */
  private void showPath(final int offset)
  {
    // Input is disabled and the auto-end timer paused during playback. It is restarted only once
    // the last dot has been shown.
    mHandler.removeCallbacks(mEndNow);
    mUserActive = false;
    mShowIndex = -1;
    
    // Steps through the path, showing one dot per run.
    mShowPathTask = new Runnable()
    {
      @Override
      public void run()
      {
        int i;
        
        // Step -1 turns every dot off first, clearing earlier correct and wrong marks. Each later
        // run lights the next dot and turns off the previous one, mDelay ms apart.
        if (mShowIndex == -1)
        {
          for (i=0; i<SIZE*SIZE; i++)
          {
            mDots[i].setImageResource(R.drawable.dot_off);
          }
          
          mHandler.postDelayed(mShowPathTask, mDelay);
          mShowIndex = 0;
        }
        else if (mShowIndex < mPathLen)
        {
          if (mShowIndex > 0)
          {
            mDots[mPath[mShowIndex - 1]].setImageResource(R.drawable.dot_off);
          }
          
          mDots[mPath[mShowIndex++]].setImageResource(R.drawable.dot_on);

          mHandler.postDelayed(mShowPathTask, mDelay);
        }
        else 
        {
          // Switch off the last shown dot.
          mDots[mPath[mPathLen - 1]].setImageResource(R.drawable.dot_off);
          
          mUserIndex = 0;
          mUserActive = true;
          // Clearing the task reference ends the chain, so later removeCallbacks(null) calls are
          // harmless.
          mShowPathTask = null;
          mHandler.postDelayed(mEndNow, DELAY_AUTO_END);
        }
      }
    };
    
    mHandler.postDelayed(mShowPathTask, offset);
  }
}
