/*
 * Connects RegisterUserActivity's view fields and click handlers to the views of its layout, and
 * later undoes that. The constructor looks up each id under the given root, stores the view in the
 * matching activity field and, for buttons, sets a listener that calls the activity's handler
 * method. The binding keeps its own references to every clicked view, so unbind can remove the
 * listeners even after the activity fields are cleared. Construction must happen after the layout
 * is set. unbind may be called only once, and after it the activity fields are null.
 */
package com.selvovik.opbook;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterUserActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, and a null value marks the binding as already released.
   */
  private RegisterUserActivity target;
  /**
   * These are the views that carry a listener, kept here so unbind can detach it. Two of them have
   * no matching activity field.
   */
  private View btnCheckEmailAndContinueView;
  private View btnCreateAccountView;
  private View btnSelectDOBView;
  private View btnRegisterUserView;
  private View btnCheckOtpView;
  private View btnResendOtpView;
  private View btnCreatePasswordView;

  @UiThread
  public RegisterUserActivity_ViewBinding(RegisterUserActivity target) {
    // Without a source view the lookup runs over the window decor view, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Binds under source, so each id must exist below that view.
   */
  @UiThread
  public RegisterUserActivity_ViewBinding(final RegisterUserActivity target, View source) {
    this.target = target;

    // Reused for each button: it is first found as a plain View, then cast for the field, then
    // given its listener.
    View view;
    // findRequiredViewAsType throws when the id is missing under source or the view has another
    // type. The quoted description names the field in that error.
    target.txtWelcome = Utils.findRequiredViewAsType(source, R.id.txtWelcome, "field 'txtWelcome'", TextView.class);
    target.txtEmailTitle = Utils.findRequiredViewAsType(source, R.id.txtEmailTitle, "field 'txtEmailTitle'", TextView.class);
    target.txtFieldEmail = Utils.findRequiredViewAsType(source, R.id.txtFieldEmail, "field 'txtFieldEmail'", EditText.class);
    target.txtLayoutPwd = Utils.findRequiredViewAsType(source, R.id.txtLayoutPwd, "field 'txtLayoutPwd'", TextInputLayout.class);
    target.txtFieldPassword = Utils.findRequiredViewAsType(source, R.id.txtFieldPassword, "field 'txtFieldPassword'", EditText.class);
    // The description names both the field and the handler, since the same view serves both.
    view = Utils.findRequiredView(source, R.id.btnCheckEmailAndContinue, "field 'btnCheckEmailAndContinue' and method 'btnCheckEmailOnClick'");
    target.btnCheckEmailAndContinue = Utils.castView(view, R.id.btnCheckEmailAndContinue, "field 'btnCheckEmailAndContinue'", Button.class);
    btnCheckEmailAndContinueView = view;
    // DebouncingOnClickListener ignores repeated clicks that arrive in quick succession, within
    // the same frame, so a quick double tap calls btnCheckEmailOnClick once. The handlers take no
    // argument, so p0 is not passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnCheckEmailOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCreateAccount, "field 'btnCreateAccount' and method 'btnCreateAccountOnClick'");
    target.btnCreateAccount = Utils.castView(view, R.id.btnCreateAccount, "field 'btnCreateAccount'", Button.class);
    btnCreateAccountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnCreateAccountOnClick();
      }
    });
    target.formEmail = Utils.findRequiredViewAsType(source, R.id.formEmail, "field 'formEmail'", LinearLayout.class);
    target.txtFieldEmailDetail = Utils.findRequiredViewAsType(source, R.id.txtFieldEmailDetail, "field 'txtFieldEmailDetail'", EditText.class);
    target.txtFieldFirstName = Utils.findRequiredViewAsType(source, R.id.txtFieldFirstName, "field 'txtFieldFirstName'", EditText.class);
    target.txtFieldLastName = Utils.findRequiredViewAsType(source, R.id.txtFieldLastName, "field 'txtFieldLastName'", EditText.class);
    target.spinnerCountryCode = Utils.findRequiredViewAsType(source, R.id.spinnerCountryCode, "field 'spinnerCountryCode'", Spinner.class);
    target.txtFieldPhoneNo = Utils.findRequiredViewAsType(source, R.id.txtFieldPhoneNo, "field 'txtFieldPhoneNo'", EditText.class);
    target.txtDateOfBirth = Utils.findRequiredViewAsType(source, R.id.txtDateOfBirth, "field 'txtDateOfBirth'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnSelectDOB, "field 'btnSelectDOB' and method 'btnSelectDOBOnClick'");
    target.btnSelectDOB = Utils.castView(view, R.id.btnSelectDOB, "field 'btnSelectDOB'", Button.class);
    btnSelectDOBView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSelectDOBOnClick();
      }
    });
    target.rbMale = Utils.findRequiredViewAsType(source, R.id.rbMale, "field 'rbMale'", RadioButton.class);
    target.rbFemale = Utils.findRequiredViewAsType(source, R.id.rbFemale, "field 'rbFemale'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.btnRegisterUser, "field 'btnRegisterUser' and method 'btnRegisterUserOnClick'");
    target.btnRegisterUser = Utils.castView(view, R.id.btnRegisterUser, "field 'btnRegisterUser'", Button.class);
    btnRegisterUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnRegisterUserOnClick();
      }
    });
    target.formDetails = Utils.findRequiredViewAsType(source, R.id.formDetails, "field 'formDetails'", LinearLayout.class);
    target.txtFieldOtp = Utils.findRequiredViewAsType(source, R.id.txtFieldOtp, "field 'txtFieldOtp'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnCheckOtp, "field 'btnCheckOtp' and method 'btnCheckOtpOnClick'");
    target.btnCheckOtp = Utils.castView(view, R.id.btnCheckOtp, "field 'btnCheckOtp'", Button.class);
    btnCheckOtpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnCheckOtpOnClick();
      }
    });
    target.formOtp = Utils.findRequiredViewAsType(source, R.id.formOtp, "field 'formOtp'", LinearLayout.class);
    // The field formCreatePassword is bound to the id formPassword. The names differ, so renaming
    // either one must keep this pairing.
    target.formCreatePassword = Utils.findRequiredViewAsType(source, R.id.formPassword, "field 'formCreatePassword'", LinearLayout.class);
    target.txtFieldPwd = Utils.findRequiredViewAsType(source, R.id.txtFieldPwd, "field 'txtFieldPwd'", EditText.class);
    target.txtFieldConfirmPwd = Utils.findRequiredViewAsType(source, R.id.txtFieldConfirmPwd, "field 'txtFieldConfirmPwd'", EditText.class);
    target.topLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'topLayout'", FrameLayout.class);
    // Resend OTP and Create Password are bound only for their click handlers. The activity has no
    // field for them, so the view is held only in this binding.
    view = Utils.findRequiredView(source, R.id.btnResendOtp, "method 'btnResendOtpOnClick'");
    btnResendOtpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnResendOtpOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCreatePassword, "method 'btnCreatePasswordOnClick'");
    btnCreatePasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnCreatePasswordOnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterUserActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the work below, so only this call gets past the check above.
    this.target = null;

    // Nulling the fields leaves the activity with no references to the old views, and code that
    // reads them afterwards gets null.
    target.txtWelcome = null;
    target.txtEmailTitle = null;
    target.txtFieldEmail = null;
    target.txtLayoutPwd = null;
    target.txtFieldPassword = null;
    target.btnCheckEmailAndContinue = null;
    target.btnCreateAccount = null;
    target.formEmail = null;
    target.txtFieldEmailDetail = null;
    target.txtFieldFirstName = null;
    target.txtFieldLastName = null;
    target.spinnerCountryCode = null;
    target.txtFieldPhoneNo = null;
    target.txtDateOfBirth = null;
    target.btnSelectDOB = null;
    target.rbMale = null;
    target.rbFemale = null;
    target.btnRegisterUser = null;
    target.formDetails = null;
    target.txtFieldOtp = null;
    target.btnCheckOtp = null;
    target.formOtp = null;
    target.formCreatePassword = null;
    target.txtFieldPwd = null;
    target.txtFieldConfirmPwd = null;
    target.topLayout = null;

    // Removing the listeners stops them keeping the activity reachable through the buttons.
    btnCheckEmailAndContinueView.setOnClickListener(null);
    btnCheckEmailAndContinueView = null;
    btnCreateAccountView.setOnClickListener(null);
    btnCreateAccountView = null;
    btnSelectDOBView.setOnClickListener(null);
    btnSelectDOBView = null;
    btnRegisterUserView.setOnClickListener(null);
    btnRegisterUserView = null;
    btnCheckOtpView.setOnClickListener(null);
    btnCheckOtpView = null;
    btnResendOtpView.setOnClickListener(null);
    btnResendOtpView = null;
    btnCreatePasswordView.setOnClickListener(null);
    btnCreatePasswordView = null;
  }
}
