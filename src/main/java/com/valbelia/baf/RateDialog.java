/*
 * Decides on each call whether to ask the user to rate the app, keeping the launch count, the
 * first-launch time and the user's past answers in a private SharedPreferences file. performRating
 * updates the counters, then shows the prompt once enough launches or days have passed, and
 * returns whether it was shown. The prompt's buttons and its cancellation write back to the same
 * file. Rating or declining stops all future prompts, while remind later and cancel reset the
 * count and switch to a rule based on the count alone.
 */
package com.valbelia.baf;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;

public class RateDialog {
  /**
   * Resolves both string resources and delegates to the String overload.
   */
  public static boolean performRating(Context context, int nameResId,
                                      int actionResId) {
    String appName = context.getResources().getString(nameResId);
    String actionName = context.getResources().getString(actionResId);
    return performRating(context, appName, actionName);
  }

  public static boolean performRating(final Context context, String appName,
                                      String actionName) {
    final SharedPreferences pref = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

    // This flag is set once the user rates or declines; from then on every call returns false
    // without touching the counters.
    boolean dontShowAgain = pref.getBoolean(PARAM_DONT_SHOW_FLAG, false);
    if (dontShowAgain) {
      return false;
    }

    // the stored count is incremented, but the check below uses the previous value
    long count = pref.getLong(PARAM_LAUNCH_COUNT, 0);
    SharedPreferences.Editor editor = pref.edit();
    editor.putLong(PARAM_LAUNCH_COUNT, count + 1);

    long firstLaunch = pref.getLong(PARAM_FIRST_LAUNCH_TS, 0);
    // Zero means no launch has been recorded yet, so the current time becomes the first launch and
    // is stored.
    if (firstLaunch == 0) {
      firstLaunch = System.currentTimeMillis();
      editor.putLong(PARAM_FIRST_LAUNCH_TS, firstLaunch);
    }

    // The counters are committed before any dialog appears, so a later remind-later reset lands
    // after this increment.
    editor.commit();

    boolean markedForLater = pref.getBoolean(PARAM_MARKED_FOR_LATER, false);
    long currTimestamp = System.currentTimeMillis();

    // The long literals keep the arithmetic in long: 2 * 24 * 60 * 60 * 1000 = 172,800,000 ms is
    // added to the first launch.
    boolean laterTSPassed = (currTimestamp >=
                             firstLaunch + (NUM_DAYS * 24L * 60L * 60L * 1000L));
    
    boolean shown = true;
    // After remind later, only the count matters: it was reset to 0, so the prompt returns on the
    // fifth call, which reads 4. Otherwise, 4 earlier launches or two days since the first launch
    // is enough; once two days have passed, every call shows the prompt.
    if (markedForLater && count >= LAUNCH_COUNT) {
      showDialog(context, appName, actionName, pref);
    } else if (!markedForLater && (count >= LAUNCH_COUNT || laterTSPassed)) {
      showDialog(context, appName, actionName, pref);
    } else {
      shown = false;
    }

    return shown;
  }

  private static void showDialog(Context context, String appName,
                                 String actionName,
                                 final SharedPreferences pref) {
    final Context context_ = context;

    Resources resources = context.getResources();
    AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL);

    String titleFormat = resources.getString(R.string.rate_app);
    // The rate_app text is used as a format with the app name as its argument, and rate_app_msg
    // with the action name.
    String title = String.format(titleFormat, appName);

    String msgFormat = resources.getString(R.string.rate_app_msg);
    String msg = String.format(msgFormat, actionName);

    builder.setTitle(title);
    builder.setMessage(msg);

    builder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface d, int which) {
        // Opens this package's store listing through a market: URI.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                                   Uri.parse("market://details?id=" +
                                             context_.getPackageName()));
        try {
          context_.startActivity(intent);
        } catch (ActivityNotFoundException e) {
          // No app store on the device; the prompt is still not shown again.
        }

        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PARAM_DONT_SHOW_FLAG, true);
        editor.commit();

        d.dismiss();
      }
    });

    builder.setNeutralButton(R.string.remind_later, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface d, int which) {
        handleRemindLater(pref);
        d.dismiss();
      }
    });

    builder.setNegativeButton(R.string.dont_ask_again, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface d, int which) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PARAM_DONT_SHOW_FLAG, true);
        editor.commit();
        d.dismiss();
      }
    });

    // Dismissing the dialog without a button counts as remind later, so the prompt is not stopped
    // for good.
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface d) {
        handleRemindLater(pref);
        d.dismiss();
      }
    });
    
    AlertDialog alert = builder.create();
    alert.show();
  }

  /**
   * Resets the count to 0 and sets the later flag, so performRating then waits for 4 more counted
   * launches and ignores the two-day rule.
   */
  private static void handleRemindLater(SharedPreferences pref) {
    SharedPreferences.Editor editor = pref.edit();

    editor.putLong(PARAM_LAUNCH_COUNT, 0);
    editor.putBoolean(PARAM_MARKED_FOR_LATER, true);
    editor.commit();
  }

  /**
   * The preference file and its keys, shared by performRating and the button handlers.
   */
  private static final String PREF_FILE = "rateData";
  private static final String PARAM_LAUNCH_COUNT = "launchCount";
  private static final String PARAM_FIRST_LAUNCH_TS = "firstLaunchTS";
  private static final String PARAM_DONT_SHOW_FLAG = "dontShowFlag";
  private static final String PARAM_MARKED_FOR_LATER = "markedForLater";

  /**
   * The two thresholds: days since the first launch, and launches counted before the prompt
   * appears.
   */
  private static final int NUM_DAYS = 2;
  private static final int LAUNCH_COUNT = 4;
}
