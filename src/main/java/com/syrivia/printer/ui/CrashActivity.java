package com.syrivia.printer.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syrivia.printer.R;

/** The crash screen, in the app's :crash process: the stack trace it was given. */
public final class CrashActivity extends Activity {
  public static final String EXTRA_TRACE = "trace";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.error_title);
    TextView trace = new TextView(this);
    trace.setText(getIntent().getStringExtra(EXTRA_TRACE));
    ScrollView scroll = new ScrollView(this);
    scroll.addView(trace);
    setContentView(scroll);
  }
}
