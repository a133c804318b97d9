package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/** Dialog that shuts the Alarm up if solved a question.
 */
public class Dialog_PuzzleMath extends Dialog_Puzzle 
{
  private int mTimeLeft;
  private int mEquationsToGo;
  private boolean mLastAnswerWrong;
  private int mSolutionId;
  private int mSolutionValue;
  
  private TextView mwTime;
  private TextView mwEquation;
  private Button[] mwBtn;
  
  /** Constructor.
   * @param activity Context.
   */
  public Dialog_PuzzleMath(final Activity activity)
  {
    super(activity);
    
    setContentView(R.layout.puzzle_math);
    
    // The field is set only here and by answers, so the 6 s penalty carries over between questions
    // of the same dialog.
    mLastAnswerWrong = false;
    
    mwTime = (TextView) findViewById(R.id.time);
    mwEquation = (TextView) findViewById(R.id.equation);
    
    mwBtn = new Button[3];
    
    mwBtn[0] = (Button) findViewById(R.id.btn0);
    mwBtn[1] = (Button) findViewById(R.id.btn1);
    mwBtn[2] = (Button) findViewById(R.id.btn2);
    
    mwBtn[0].setOnClickListener(mOnBtnClick);
    mwBtn[1].setOnClickListener(mOnBtnClick);
    mwBtn[2].setOnClickListener(mOnBtnClick);
  }
  
  @Override
  public void onKill() 
  {
    mHandler.removeCallbacks(mTimeout);
    mHandler.removeCallbacks(mEnableButtons);
    
    super.onKill();
  }
  
  @Override
  public void onStop() 
  {
    mHandler.removeCallbacks(mTimeout);
    mHandler.removeCallbacks(mEnableButtons);
    
    super.onStop();
  }
  
  @Override
  public void onFailed()
  {
    super.onFailed();
    
    // If the user fails one of the tasks he's back at number 1 and has to redo all again.
    mEquationsToGo = Preferences.getXMLPrefPuzzleMathCnt(mActivity);
    
    doQuestion();
  }

  @Override
  public void onStart()
  {
    super.onStart();
    
    // Read number of equations to solve.
    mEquationsToGo = Preferences.getXMLPrefPuzzleMathCnt(mActivity);

    doQuestion();
  }
  
  private void doQuestion()
  {
    setTitle(mActivity.getString(R.string.msg_puzzle_equations) + " " + mEquationsToGo);
    
    mTimeLeft = Preferences.getXMLPrefPuzzleMathTime(mActivity);
    mwTime.setText("");
    // The old countdown is removed by the click handler before a new question. Without that, two
    // timers would tick at once.
    mHandler.postDelayed(mTimeout, 1000);
    
    // Disable buttons for 6 seconds if last answer was wrong.
    mHandler.postDelayed(mEnableButtons, mLastAnswerWrong ? 6000 : 0);
    
    int difficulty = Preferences.getXMLPrefPuzzleMathDifficulty(mActivity);
    // Difficulty 0 gives i1 two digits and i2, i3 one digit, e.g. 47 + 3 + 8 = 58. Difficulty 1
    // gives i1 one digit, e.g. (5 x 7) + (3 x 9) = 62. Difficulty 3 or more makes every operand
    // two digits.
    int i1 = getValue(difficulty == 0 || difficulty >= 3);
    int i2 = getValue(difficulty >= 2);
    int i3 = getValue(difficulty >= 3);
    int i4 = getValue(difficulty >= 2);
    int solution = mRandom.nextInt(3);

    if (difficulty == 0)
    {
      // Easiest question, just a sum of three numbers.
      mwEquation.setText("" + i1 + " + " + i2 + " + " + i3);
      mSolutionValue = i1 + i2 + i3;
    }
    else
    {
      // Sum of two products, e.g.
      // (92 x 37) + (72 x 9)
      mwEquation.setText("(" + i1 + " x " + i2 + ") + (" + i3 + " x " + i4 + ")");
      mSolutionValue = (i1 * i2) + (i3 * i4);
    }

    // The correct answer's position is random among the three buttons; clicks are matched by view
    // id.
    mSolutionId = mwBtn[solution].getId();

    // Set button 1 text relative to solution.
    setBtn(0, solution);
    // Set button 2 text relative to solution.
    setBtn(1, solution);
    // Set button 3 text relative to solution.
    setBtn(2, solution);
  }
  
  /** Sets the button value relative to the current solution and disables the button.
   * The solution value is the basic value. All other answers get a small difference to the solution value.
   * From difficulty 2 on the difference is (answer - solution) * 10, below it is -10, -4, +6 or +10.
   * @param answerId 0..2 if it is answer button 1..3. 
   * @param solutionId 0..2 if it is solution.
   */
  private void setBtn(final int answerId, final int solutionId)
  {
    int value = mSolutionValue;
    
    if (answerId != solutionId)
    {
      int difficulty = Preferences.getXMLPrefPuzzleMathDifficulty(mActivity);
      
      if (difficulty >= 2)
      {
        // Wrong answers differ by multiples of 10. With the solution on button 0 and value 300,
        // the buttons show 300, 310 and 320.
        value += (answerId - solutionId) * 10;
      }
      else 
      {
        // Here the offsets are uneven, so the last digit alone does not give away the answer. With
        // the solution on button 1 and value 58, the buttons show 54, 58 and 64.
        switch (answerId - solutionId)
        {
        case -2: value += -10; break;
        case -1: value += -4; break;
        case 1: value += +6; break;
        case 2: value += +10; break;
        }
      }
    }

    mwBtn[answerId].setText("" + value);
    mwBtn[answerId].setEnabled(false);
  }
  
  /** Creates a random one or two digit value.
   * @param doubleDigit If true: two digits of 1..9 each. If false: 2..9.
   * @return Random value.
   */
  private int getValue(final boolean doubleDigit)
  {
    return doubleDigit ? (getOneToNine()*10) + getOneToNine() : getTwoToNine();
  }
  
  /** Creates one random digit.
   * @return Random digit 1..9.
   */
  private int getOneToNine()
  {
    return mRandom.nextInt(9) + 1;
  }
  
  /**
   * Gives 2..9, so a single-digit operand is never 0 or 1.
   */
  private int getTwoToNine()
  {
    return mRandom.nextInt(8) + 2;
  }
  
  /** Timer to count down the time left to solve the equation; gives up the puzzle when it runs out.
   */
  private final Runnable mTimeout = new Runnable()
  {
    @Override
    public void run()
    {
      mwTime.setText("" + mTimeLeft);

      // The displayed count goes from the preference value down to 0. Reaching 0 ends the puzzle
      // as cancelled, not failed.
      if (mTimeLeft == 0)
      {
        // Time is up.
        onKill();
      }
      else 
      {
        mTimeLeft--;
        mHandler.postDelayed(mTimeout, 1000);
      }
    }
  };
  
  private final Runnable mEnableButtons = new Runnable()
  {
    @Override
    public void run()
    {
      mwBtn[0].setEnabled(true);
      mwBtn[1].setEnabled(true);
      mwBtn[2].setEnabled(true);
    }
  };
  
  /** Checks the chosen answer.
   */
  private final View.OnClickListener mOnBtnClick = new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      // The timer stops on any answer. A wrong answer restarts it through onFailed and doQuestion.
      mHandler.removeCallbacks(mTimeout);
      
      if (v.getId() == mSolutionId)
      {
        mLastAnswerWrong = false;
        mEquationsToGo--;
        
        // The call to onSolved comes first, so its toast and delayed close are scheduled before
        // the listeners are detached.
        onSolved(mEquationsToGo == 0);
        
        if (mEquationsToGo == 0)
        {
          // Finish if this was the last question.
          for (Button btn : mwBtn)
          {
            // Removing the listeners stops further clicks during the one-second delay before the
            // dialog closes.
            btn.setOnClickListener(null);
          }
        }
        else 
        {
          doQuestion();
        }
      }
      else 
      {
        mLastAnswerWrong = true;
        onFailed();
      }
    }
  };
}
