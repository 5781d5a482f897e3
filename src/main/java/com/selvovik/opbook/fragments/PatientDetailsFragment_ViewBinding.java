/*
 * Looks up the patient form's views in an inflated layout, assigns them to the fragment's fields,
 * and wires the book-now button to the fragment's click handler. The constructor must run with the
 * fragment's root view before the fragment reads those fields. A required view missing from the
 * layout makes the lookup throw during construction. unbind reverses each assignment and detaches
 * the button listener, so the fragment no longer holds any views.
 */
package com.selvovik.opbook.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selvovik.opbook.R;

public class PatientDetailsFragment_ViewBinding implements Unbinder {
  private PatientDetailsFragment target;

  /**
   * Kept so unbind can remove the listener that was set on this button.
   */
  private View btnBookNowView;

  @UiThread
  public PatientDetailsFragment_ViewBinding(final PatientDetailsFragment target, View source) {
    this.target = target;

    View view;
    target.checkBoxIsExisting = Utils.findRequiredViewAsType(source, R.id.checkBoxIsExisting, "field 'checkBoxIsExisting'", CheckBox.class);
    target.txtInputLayoutEmr = Utils.findRequiredViewAsType(source, R.id.txtInputLayoutEmr, "field 'txtInputLayoutEmr'", TextInputLayout.class);
    target.txtFieldEmrNo = Utils.findRequiredViewAsType(source, R.id.txtFieldEmrNo, "field 'txtFieldEmrNo'", EditText.class);
    target.txtFieldEmail = Utils.findRequiredViewAsType(source, R.id.txtFieldEmail, "field 'txtFieldEmail'", EditText.class);
    target.txtFieldFirstName = Utils.findRequiredViewAsType(source, R.id.txtFieldFirstName, "field 'txtFieldFirstName'", EditText.class);
    target.txtFieldLastName = Utils.findRequiredViewAsType(source, R.id.txtFieldLastName, "field 'txtFieldLastName'", EditText.class);
    target.txtFieldPhoneNo = Utils.findRequiredViewAsType(source, R.id.txtFieldPhoneNo, "field 'txtFieldPhoneNo'", EditText.class);
    target.rbMale = Utils.findRequiredViewAsType(source, R.id.rbMale, "field 'rbMale'", RadioButton.class);
    target.rbFemale = Utils.findRequiredViewAsType(source, R.id.rbFemale, "field 'rbFemale'", RadioButton.class);
    // The description string names the handler method, so a failed lookup reports which binding
    // needed the button.
    view = Utils.findRequiredView(source, R.id.btnBookNow, "method 'btnBookNowOnClick'");
    btnBookNowView = view;
    // The debouncing listener drops repeated clicks until the current one has been handled, so a
    // quick double tap does not call btnBookNowOnClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBookNowOnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PatientDetailsFragment target = this.target;
    // A binding can be cleared only once, because target is set to null on the next line and a
    // second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBoxIsExisting = null;
    target.txtInputLayoutEmr = null;
    target.txtFieldEmrNo = null;
    target.txtFieldEmail = null;
    target.txtFieldFirstName = null;
    target.txtFieldLastName = null;
    target.txtFieldPhoneNo = null;
    target.rbMale = null;
    target.rbFemale = null;

    btnBookNowView.setOnClickListener(null);
    btnBookNowView = null;
  }
}
