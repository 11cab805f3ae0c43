/*
 * Shows a splash screen with the logo, then after 2.5 seconds opens MainActivity and finishes
 * itself, so going back does not return to the splash. setupSplashLogo starts the layout's
 * drawable if it is Animatable, and otherwise loads the logo resource through Glide.
 */
package com.ralronix;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralronix.main.MainActivity;
import com.ralronix.main.R;

import com.bumptech.glide.Glide;

public class SplashActivity extends AppCompatActivity
{
  private void setupSplashLogo()
  {
    ImageView splashLogo = (ImageView)findViewById(R.id.IvSplashLog2);
    // A null drawable fails instanceof, so Glide loads the image instead.
    if (splashLogo.getDrawable() instanceof Animatable)
    {
      Animatable anim = (Animatable)splashLogo.getDrawable();
      anim.start();
    }
    else
    {
      Glide.with(this).load(R.drawable.nia_splash_log4).into(splashLogo);
    }
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.nia_activity_splash);

    setupSplashLogo();

    // new Handler() binds to the current thread's Looper, which is the main thread in onCreate, so
    // the Runnable runs on the UI thread after 2500 ms.
    new Handler().postDelayed(new Runnable()
    {
      public void run()
      {
        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        SplashActivity.this.startActivity(mainIntent);
        SplashActivity.this.finish();
      }
    }
    , 2500L);
  }
}
