/*
 * Screen that lets the user opt in to joining, gated by an agreement checkbox. The choice lives in
 * the static NetworkSpeedUtils.joinAllowed, with 1 for on and 0 for off. onResume loads it from
 * the "allow_join" preference and sets both widgets, and onPause writes it back. The checkbox
 * enables the toggle, and turning the toggle on disables the checkbox, so agreement can't be
 * withdrawn while joining is allowed.
 */
package com.ralronix.join;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import app.speedtest.NetworkSpeedUtils;

import com.ralronix.main.R;

public class JoinActivity extends Activity
{
  private static final String TAG = JoinActivity.class.getSimpleName();
  private CheckBox agreeCheckBox = null;
  private ToggleButton allowJoinToggle = null;

  protected void onCreate(Bundle savedInstanceState)
  {
    // Requested before setContentView, as it must be.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.join);

    this.agreeCheckBox = ((CheckBox)findViewById(R.id.checkboxAgree));
    // This listener uses allowJoinToggle, which is assigned just below. That works because no
    // check change can fire before that assignment.
    this.agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        JoinActivity.this.allowJoinToggle.setEnabled(isChecked);
      }
    });
    this.allowJoinToggle = ((ToggleButton)findViewById(R.id.buttonAllowJoin));
    this.allowJoinToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
      {
        if (JoinActivity.this.allowJoinToggle.isChecked())
        {
          JoinActivity.this.allowJoinToggle.setBackgroundDrawable(JoinActivity.this.getResources().getDrawable(R.drawable.setting_mode_on));
          // The static is shared with other users of NetworkSpeedUtils immediately, before onPause
          // persists it.
          NetworkSpeedUtils.joinAllowed = 1;

          JoinActivity.this.agreeCheckBox.setEnabled(false);
        }
        else
        {
          JoinActivity.this.allowJoinToggle.setBackgroundDrawable(JoinActivity.this.getResources().getDrawable(R.drawable.setting_mode_off));
          NetworkSpeedUtils.joinAllowed = 0;

          JoinActivity.this.agreeCheckBox.setEnabled(true);
        }
      }
    });
  }

  protected void onPause()
  {
    super.onPause();
    Log.d(TAG, "onPause(): AllowJoin=" + NetworkSpeedUtils.joinAllowed);
    NetworkSpeedUtils.setIntData(this, "allow_join", NetworkSpeedUtils.joinAllowed);
  }

  protected void onResume()
  {
    super.onResume();
    try
    {
      // setChecked below fires both listeners when the state changes. For a stored 1, the toggle
      // turns on (background on, joinAllowed 1, checkbox disabled), then the checkbox turns on and
      // enables the toggle. For 0, the toggle turns off (checkbox enabled), then the checkbox
      // turns off and disables the toggle. The explicit setEnabled calls cover the case where a
      // widget is already in that state and no listener fires.
      NetworkSpeedUtils.joinAllowed = NetworkSpeedUtils.getIntData(this, "allow_join");
      Log.d(TAG, "onResume(): AllowJoin=" + NetworkSpeedUtils.joinAllowed);
      // Any value other than 1 is treated as off.
      if (NetworkSpeedUtils.joinAllowed == 1)
      {
        this.allowJoinToggle.setChecked(true);

        this.agreeCheckBox.setChecked(true);
        this.agreeCheckBox.setEnabled(false);
      }
      else
      {
        this.allowJoinToggle.setChecked(false);

        this.agreeCheckBox.setChecked(false);
        this.agreeCheckBox.setEnabled(true);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
