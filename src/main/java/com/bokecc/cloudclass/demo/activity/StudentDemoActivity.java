/*
 * Builds a status label and a request button in code. The button goes through
 * StudentDemoActivityPermissionsDispatcher, which calls doRequestMai only when camera, audio and
 * storage permissions are held. The hands-up call reports through CCBarLeyCallBack, and its result
 * replaces the label text.
 */
package com.bokecc.cloudclass.demo.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ccbarleylibrary.CCBarLeyCallBack;
import com.example.ccbarleylibrary.CCBarLeyManager;
import com.solrazo.gyhapp.R;

import permissions.dispatcher.NeedsPermission;

/**
 * A student screen: the request to go on the mic is made once the permissions are held, through
 * the mic-queue library as the student room makes it; the answer is shown.
 */
public class StudentDemoActivity extends Activity {

  /**
   * Holds the latest hands-up outcome; it stays empty until the first request answers.
   */
  private TextView maiStatus;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    maiStatus = new TextView(this);
    maiStatus.setId(R.id.student_mai_status);
    Button requestMai = new Button(this);
    requestMai.setId(R.id.student_request_mai);
    requestMai.setText(R.string.student_request_mai);
    // The tap only triggers the check; doRequestMai runs now, or later once access is granted.
    requestMai.setOnClickListener(v -> StudentDemoActivityPermissionsDispatcher.doRequestMaiWithPermissionCheck(this));
    layout.addView(maiStatus);
    layout.addView(requestMai);
    setContentView(layout);
  }

  @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
  void doRequestMai() {
    // The callback updates maiStatus directly, so the manager has to call back on the main thread.
    CCBarLeyManager.getInstance().handsup(new CCBarLeyCallBack<Void>() {
      @Override
      public void onSuccess(Void result) {
        maiStatus.setText(R.string.student_mai_requested);
      }

      @Override
      public void onFailure(String errorMsg) {
        maiStatus.setText(getString(R.string.student_mai_refused, errorMsg));
      }
    });
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwarding the result lets the dispatcher run doRequestMai after the user grants access.
    StudentDemoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }
}
