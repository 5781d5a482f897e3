/*
 * Runs sign-in and sign-up in one screen by switching form panels (email, user details, OTP,
 * create password) in a single layout through their visibility. Entering an email asks the server
 * either to validate a login or to report how far that email's registration has gone, and the
 * reply picks the next panel. The fields emailId, regId, dateOfBirth, gender and isLoginActive
 * carry state between the button handlers and the asynchronous Retrofit callbacks. Order matters:
 * the email check or registration sets regId, which the OTP, resend and password calls then send
 * back. Validation errors and server results are reported through one Snackbar helper.
 */
package com.selvovik.opbook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.selvovik.opbook.api.ApiClient;
import com.selvovik.opbook.api.ApiInterface;
import com.selvovik.opbook.modal.ServerMessage;
import com.selvovik.opbook.modal.UserDetails;
import com.selvovik.opbook.utilities.Const;
import com.selvovik.opbook.utilities.UserData;
import com.selvovik.opbook.utilities.Utils;
import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterUserActivity extends AppCompatActivity {

    @BindView(R.id.txtWelcome)      TextView      txtWelcome;
    @BindView(R.id.txtEmailTitle)   TextView      txtEmailTitle;
    @BindView(R.id.txtFieldEmail)   EditText      txtFieldEmail;
    @BindView(R.id.txtLayoutPwd)    TextInputLayout
                                                  txtLayoutPwd;
    @BindView(R.id.txtFieldPassword)
                                    EditText      txtFieldPassword;
    @BindView(R.id.btnCheckEmailAndContinue)
                                    Button        btnCheckEmailAndContinue;
    @BindView(R.id.btnCreateAccount)
                                    Button        btnCreateAccount;

    @BindView(R.id.formEmail)       LinearLayout  formEmail;

    @BindView(R.id.txtFieldEmailDetail)
                                    EditText      txtFieldEmailDetail;
    @BindView(R.id.txtFieldFirstName)
                                    EditText      txtFieldFirstName;
    @BindView(R.id.txtFieldLastName)
                                   EditText      txtFieldLastName;
    @BindView(R.id.spinnerCountryCode)
                                   Spinner       spinnerCountryCode;
    /**
     * Position picked in the country spinner; it also indexes the separate country_code array when
     * registering, so both arrays must list countries in the same order and length. It stays 0,
     * the first entry, if the user never changes the spinner.
     */
    int selectedCountryCodeIndex =0;
    @BindView(R.id.txtFieldPhoneNo)
                                   EditText      txtFieldPhoneNo;
    @BindView(R.id.txtDateOfBirth) TextView      txtDateOfBirth;
    @BindView(R.id.btnSelectDOB)   Button        btnSelectDOB;
    @BindView(R.id.rbMale) RadioButton
                                    rbMale;
    @BindView(R.id.rbFemale)
                                   RadioButton   rbFemale;
    @BindView(R.id.btnRegisterUser)
                                   Button        btnRegisterUser;

    @BindView(R.id.formDetails)    LinearLayout  formDetails;

    @BindView(R.id.txtFieldOtp)    EditText      txtFieldOtp;
    @BindView(R.id.btnCheckOtp)    Button        btnCheckOtp;

    @BindView(R.id.formOtp)        LinearLayout  formOtp;

    @BindView(R.id.formPassword)   LinearLayout  formCreatePassword;
    @BindView(R.id.txtFieldPwd)    EditText      txtFieldPwd;
    @BindView(R.id.txtFieldConfirmPwd)
                                   EditText      txtFieldConfirmPwd;

    @BindView(R.id.top_layout)     FrameLayout   topLayout;
    /**
     * Taken from the email field each time the main button or the create-account button is
     * pressed, even when empty, and reused to prefill the details panel and the password panel
     * title.
     */
    private String          emailId = "";
    /**
     * Stays null until an email check or registration returns one; the resend, OTP and password
     * calls pass it unchanged, so they rely on one of those steps having run first.
     */
    private Integer         regId   = null;
    /**
     * Null means no date chosen yet, which blocks registration; once picked it holds the
     * dd-MM-yyyy text built by the date picker callback.
     */
    private String          dateOfBirth = null;
    /**
     * Keeps its previous value when neither gender radio button is checked, so it falls back to
     * MALE.
     */
    private String          gender   = "MALE";
    /**
     * When true the main button logs in with email and password; when false it only checks the
     * email to route sign-up.
     */
    private boolean         isLoginActive = false;
    private ApiInterface    apiInterface;

    // for Date picker dialog
    private int   dobMonth = 0;
    /**
     * Month is zero-based to match the date picker, so the first dialog opens on 1 January 1980;
     * later dialogs reopen on the last picked date.
     */
    private int   dobDay   = 1;
    private int   dobYear  = 1980;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user);
        // Binding must follow setContentView, since ButterKnife looks the annotated views up in
        // the layout just set.
        ButterKnife.bind(this);

        apiInterface = ApiClient.getClient(ApiClient.getApiURL(),false).create(ApiInterface.class);

        txtFieldEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event means a soft keyboard action: Done submits the email the same way
                // as pressing the main button, Next is consumed, and any other action is left to
                // the system.
                if (event==null) {
                    if (actionId==EditorInfo.IME_ACTION_DONE) {
                        btnCheckEmailOnClick();
                    } else if (actionId==EditorInfo.IME_ACTION_NEXT) {
                        return true;  // return true to consume the event
                    } else {
                        return false;  // return false to allow the system to handle the event itself
                    }
                } else {
                    // For a hardware key event, actionId is compared with the KeyEvent.ACTION_DOWN
                    // constant; on a match the event is consumed whether the key went down or up,
                    // otherwise the system handles it.
                    if (actionId!=KeyEvent.ACTION_DOWN) {
                        return false;
                    } else if (event.getAction()==KeyEvent.ACTION_DOWN) {
                        return true;
                    } else {
                        return true;
                    }
                }
                // Reached only after Done has submitted the email.
                return true;
            }
        });

        // The login password field and the create-account button start hidden; showLoginForm
        // reveals them once the email is known to have a password.
        txtLayoutPwd.setVisibility(View.GONE);
        btnCreateAccount.setVisibility(View.GONE);

    }

    @OnClick(R.id.btnCheckEmailAndContinue)
    public void btnCheckEmailOnClick(){
        if(!Utils.isOnline(RegisterUserActivity.this)){
            showError("No Internet Available !",false);
            return;
        }
        emailId = txtFieldEmail.getText().toString();
        Log.i(Const.TAG, "btnCheckEmailOnClick: ");
        if (emailId.isEmpty()){
            showError("Please enter an Email",false);
        } else {

            // In login mode the password is required before any request; in sign-up mode only the
            // email is sent.
            if(isLoginActive) {
                final String pwd = txtFieldPassword.getText().toString();
                if(pwd.isEmpty()){
                    showError("Empty Password !",false);
                    return;
                }
                // do login Active Stuff
                Call<ServerMessage> call = apiInterface.validateLogin(emailId,pwd);
                // Retrofit on Android delivers these callbacks on the main thread, so they can
                // update views and show the Snackbar directly.
                call.enqueue(new Callback<ServerMessage>() {
                    @Override
                    public void onResponse(Call<ServerMessage> call, Response<ServerMessage> response) {
                        Log.i(Const.TAG, "Check Email API call : " + call.request().url().toString());
                        // body() is null for non-2xx HTTP responses, so server errors also land in
                        // the empty-response message.
                        ServerMessage serverMessage = response.body();
                        if(serverMessage==null){
                            showError("Empty response from server. [error]",false);
                            return;
                        }
                        if(serverMessage.getSuccessFlag() == Const.SUCCESS){
                            showError("Login Success",true);
                            // save the regId locally
                            if(serverMessage.getRegistrationId()!= null)
                                UserData.getInstance().setRegId(serverMessage.getRegistrationId());
                            else {
                                Log.i(Const.TAG, "onResponse: regId is Null");
                            }
                            // Finishing before starting the main screen removes this activity from
                            // the back stack, so Back from the main screen does not return to
                            // login.
                            finish();
                            Intent mainIntent = new Intent(RegisterUserActivity.this,MainActivityTest.class);
                            startActivity(mainIntent);
                            Utils.hideKeyboard(RegisterUserActivity.this);
                        } else {
                            showError(serverMessage.getMessage(),false);
                        }
                    }

                    @Override
                    public void onFailure(Call<ServerMessage> call, Throwable t) {
                        showError("Server error occurred!",false);
                    }
                });

            } else {
                // do create account stuff.
                Call<ServerMessage> checkEmailCall = apiInterface.checkEmail(emailId);
                checkEmailCall.enqueue(new Callback<ServerMessage>() {
                    @Override
                    public void onResponse(Call<ServerMessage> call, Response<ServerMessage> response) {
                        ServerMessage serverResponse = response.body();
                        Log.i(Const.TAG, "Check Email API call : " + call.request().url().toString());
                        if(serverResponse==null){
                            showError("Empty response from server. [error]",false);
                            return;
                        }
                        if(serverResponse.getSuccessFlag() == Const.SUCCESS){
                            // Pick the next step from the registration state returned by the server.
                            regId = serverResponse.getRegistrationId();
                            if(regId == null ){
                                showEnterDetailsPage(); // Allow user to enter his details.
                                return;
                            }

                            // Both getters are checked for null first because they return wrapper
                            // objects, and unboxing a null would throw a NullPointerException.
                            if(serverResponse.getIsPasswordCreated() !=null &&
                                    serverResponse.getIsPasswordCreated()){
                                Log.i(Const.TAG, "onResponse: password created");
                                showError("Email Exists. Please Login.",true);
                                showLoginForm();
                                return;
                            }

                            if(serverResponse.getOtpValidationFlag()!=null &&
                                    serverResponse.getOtpValidationFlag() == 1){
                                showCreatePasswordForm();
                            } else {
                                showOtpForm();
                            }
                        } else {
                            // A non-success reply is treated as an unknown email, so the user is
                            // sent to enter details.
                            showEnterDetailsPage(); // Allow user to enter his details.
                        }
                    }
                    @Override
                    public void onFailure(Call<ServerMessage> call, Throwable t) {
                        showError("Server error occurred!",false);
                    }
                });
            }
        }
    }

    @OnClick(R.id.btnCreateAccount)
    public void btnCreateAccountOnClick(){
        if(!Utils.isOnline(RegisterUserActivity.this)){
            showError("No Internet Available !",false);
            return;
        }
        emailId = txtFieldEmail.getText().toString();
        isLoginActive = false;
        txtWelcome.setText("Please Enter your Email ID");
        txtFieldEmail.requestFocus();
        txtLayoutPwd.setVisibility(View.GONE);
        btnCheckEmailAndContinue.setText("Continue");
        btnCreateAccount.setVisibility(View.GONE);
    }

    @OnClick(R.id.btnResendOtp)
    public void btnResendOtpOnClick(){
        if(!Utils.isOnline(RegisterUserActivity.this)){
            showError("No Internet Available !",false);
            return;
        }
        // Sends the stored regId so the server can send the OTP again for the same registration.
        Call<ServerMessage> call = apiInterface.resendOTP(regId);
        call.enqueue(new Callback<ServerMessage>() {
            @Override
            public void onResponse(Call<ServerMessage> call, Response<ServerMessage> response) {
                ServerMessage serverMessage = response.body();
                if(serverMessage == null){
                    showError("Empty Response from server.",false);
                    return;
                }
                if(serverMessage.getSuccessFlag() == Const.SUCCESS){
                    Log.i(Const.TAG, "onResponse: Resend OTP sent");
                    showResendOtpDialog();
                }
                else
                    showError(serverMessage.getMessage(),false);
            }
            @Override
            public void onFailure(Call<ServerMessage> call, Throwable t) {
                showError("Server error occurred!",false);
            }
        });
    }

    /**
     * Used both when the email already has a password and after a new password is saved; setting
     * isLoginActive makes the next main button press log in.
     */
    private void showLoginForm(){
        formEmail.setVisibility(View.VISIBLE);
        formCreatePassword.setVisibility(View.GONE);
        txtWelcome.setText("Login");
        txtLayoutPwd.setVisibility(View.VISIBLE);
        txtFieldPassword.requestFocus();
        btnCheckEmailAndContinue.setText("Login");
        btnCreateAccount.setVisibility(View.VISIBLE);
        isLoginActive = true;
    }

    /**
     * Reached when the server reports the OTP already validated, or right after the user's OTP is
     * verified; the title shows the email being set up.
     */
    private void showCreatePasswordForm(){
        formEmail.setVisibility(View.GONE);
        formOtp.setVisibility(View.GONE);
        formCreatePassword.setVisibility(View.VISIBLE);
        txtEmailTitle.setText(emailId);
    }

    @OnClick(R.id.btnCreatePassword)
    public void btnCreatePasswordOnClick(){
        if(!Utils.isOnline(RegisterUserActivity.this)){
            showError("No Internet Available !",false);
            return;
        }
        String pwd = txtFieldPwd.getText().toString();
        String confirmPwd = txtFieldConfirmPwd.getText().toString();
        // Checks run in order and only the first failure is shown: empty password, empty
        // confirmation, then mismatch.
        if (pwd.isEmpty()){
            showError("Please enter a password",false);
        }else if (confirmPwd.isEmpty()){
            showError("Please retype a password",false);
        }
        else if (!pwd.equals(confirmPwd)){
            showError("Password mismatch. Please Correct the password.",false);
        }
        else{
            // All input are correct. Save the password.
            Call<ServerMessage> pwdCall = apiInterface.savePasswordForUser(regId,pwd);
            pwdCall.enqueue(new Callback<ServerMessage>() {
                @Override
                public void onResponse(Call<ServerMessage> call, Response<ServerMessage> response) {
                    ServerMessage serverMessage = response.body();
                    if (serverMessage==null){
                        showError("Empty response from server!",false);
                        return;
                    }
                    if (serverMessage.getSuccessFlag() == Const.SUCCESS){
                        showError(serverMessage.getMessage(),true);
                        // update this screen using a delay, so that successful message will be shown to
                        // the user.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showLoginForm();
                            }
                        },2000);
                    } else {
                        showError(serverMessage.getMessage(),false);
                    }
                }

                @Override
                public void onFailure(Call<ServerMessage> call, Throwable t) {
                    showError("Server error occurred!",false);
                }
            });
        }
    }

    private void showEnterDetailsPage(){
        formEmail.setVisibility(View.GONE);
        // The adapter and listener are rebuilt on each call, and the listener keeps
        // selectedCountryCodeIndex in step with the spinner.
        final ArrayAdapter<String> countryCodeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.country_w_codes));
        countryCodeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCountryCode.setAdapter(countryCodeAdapter);
        spinnerCountryCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedCountryCodeIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The email from the first step is copied in, and the remaining fields are cleared so a
        // repeated visit starts empty.
        txtFieldEmailDetail.setText(emailId);
        clearUserDetailsFields();
        txtFieldFirstName.requestFocus();
        formDetails.setVisibility(View.VISIBLE);
    }

    private void clearUserDetailsFields(){
        txtFieldFirstName.setText("");
        txtFieldLastName.setText("");
        dateOfBirth = null;
        // Resetting dateOfBirth to null makes registration demand a new date even though the label
        // is only text.
        txtDateOfBirth.setText("Empty");
        txtFieldPhoneNo.setText("");
    }

    @OnClick(R.id.btnSelectDOB)
    public void btnSelectDOBOnClick(){
        // DOB selection dialog.
        DatePickerDialog datePickerDialog = new SpinnerDatePickerDialogBuilder()
                .context(RegisterUserActivity.this)
                .callback(new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        dobMonth    = monthOfYear;
                        dobDay      = dayOfMonth;
                        dobYear     = year;
                        // Months arrive zero-based, so one is added and single digits are
                        // zero-padded. Picking 5 March 1990 gives monthOfYear 2, so month "03",
                        // day "05", and dateOfBirth "05-03-1990".
                        String month = ""+((monthOfYear + 1 < 10) ?"0"+ (monthOfYear + 1) : (monthOfYear + 1));
                        String day   = ""+((dayOfMonth < 10) ?"0"+ (dayOfMonth) : (dayOfMonth));
                        dateOfBirth = day+"-"+month+"-"+ year;
                        txtDateOfBirth.setText(dateOfBirth);
                    }
                })
                .spinnerTheme(R.style.DatePickerSpinner)
                .showTitle(true)
                .showDaySpinner(true)
                .defaultDate(dobYear, dobMonth, dobDay)
                .maxDate(2020, 0, 1)
                .minDate(1920, 0, 1)
                .build();
        datePickerDialog.show();
    }

    /**
     * Shows success messages as well as errors; the flag only picks the background colour, and the
     * Snackbar is anchored to the top layout for its long duration.
     */
    private void showError(String message , boolean success){
        Snackbar s = Snackbar.make(topLayout,message,Snackbar.LENGTH_LONG);
        if(success)
            s.getView().setBackgroundColor(ContextCompat.getColor(this,R.color.snackbar_correct_bg));
        else
            s.getView().setBackgroundColor(ContextCompat.getColor(this,R.color.snackbar_error_bg));
        s.show();
    }

    @OnClick(R.id.btnRegisterUser)
    public void btnRegisterUserOnClick(){
        if(!Utils.isOnline(RegisterUserActivity.this)){
            showError("No Internet Available !",false);
            return;
        }
        String fName = txtFieldFirstName.getText().toString();
        String lName = txtFieldLastName.getText().toString();
        String phone = txtFieldPhoneNo.getText().toString();
        if(rbMale.isChecked())
            gender = "MALE";
        else if (rbFemale.isChecked())
            gender = "FEMALE";
        // The code is taken from a second array at the spinner's position and prefixed to the
        // digits. With code "+1" and phone "5550100" the result is "+15550100". It is built before
        // the empty-phone check, but only used once all checks pass.
        String[] countryCode = getResources().getStringArray(R.array.country_code);
        String phoneNumber = countryCode[selectedCountryCodeIndex] + phone;

        // Checks run in order and only the first missing field is reported.
        if (fName.isEmpty()){
            showError("Please enter First name.",false);
        } else if (lName.isEmpty()) {
            showError("Please enter Last name.",false);
        } else if (dateOfBirth == null) {
            showError("please enter your date of birth",false);
        } else if (phone.isEmpty()) {
            showError("Please enter a valid phone number",false);
        } else {
            // All fields are filled. No empty fields. Allow user to send data to the server
            UserDetails userDetails = new UserDetails(fName,lName,emailId,
                    phoneNumber,
                    dateOfBirth,gender,Const.SRC_ANDROID);

            // The details object is serialized to one JSON string and sent as a single request
            // parameter.
            Gson g = new Gson();

            Call<ServerMessage> registerCall = apiInterface.registerUserDetails(g.toJson(userDetails));
            registerCall.enqueue(new Callback<ServerMessage>() {
                @Override
                public void onResponse(Call<ServerMessage> call, Response<ServerMessage> response) {
                    ServerMessage serverResponse = response.body();
                    if(serverResponse==null){
                        showError("Empty server response.",false);
                        return;
                    }
                    if(serverResponse.getSuccessFlag() == Const.SUCCESS){
                        // Able to register the user successfully
                        regId = serverResponse.getRegistrationId();
                        Log.i(Const.TAG, "onResponse: OTP sent");
                        // Show dialog
                        showOtpDialog(serverResponse.getMessage());
                    } else {
                        showError(serverResponse.getMessage(),false);
                    }
                }

                @Override
                public void onFailure(Call<ServerMessage> call, Throwable t) {
                    showError("Server response failure.",false);
                }
            });
        }

    }

    /**
     * The dialog cannot be cancelled, so the only way on is Verify OTP, which opens the OTP panel
     * and then closes the dialog.
     */
    private void showOtpDialog(String message){
        new MaterialDialog.Builder(this)
                .title("Registration Complete")
                .content(message)
                .positiveText("Verify OTP")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showOtpForm();
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Only confirms the resend; the OTP panel already on screen stays as it is.
     */
    private void showResendOtpDialog(){
        new MaterialDialog.Builder(this)
                .title("Resend OTP")
                .content("We have send the OTP again. Please Enter the OTP send to your number")
                .positiveText("Verify OTP")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }

    /**
     * Hides both earlier panels because the OTP step can follow either the email check or the
     * details form.
     */
    private void showOtpForm(){
        formEmail.setVisibility(View.GONE);
        formDetails.setVisibility(View.GONE);
        formOtp.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.btnCheckOtp)
    public void btnCheckOtpOnClick(){
        if(!Utils.isOnline(RegisterUserActivity.this)){
            showError("No Internet Available !",false);
            return;
        }
        // The OTP is sent exactly as typed, with no empty check here; the server's reply decides
        // whether it is accepted.
        String otp = txtFieldOtp.getText().toString();
        Call<ServerMessage> call = apiInterface.checkWithOTP(otp,regId);
        call.enqueue(new Callback<ServerMessage>() {
            @Override
            public void onResponse(Call<ServerMessage> call, Response<ServerMessage> response) {
                ServerMessage serverMessage = response.body();
                if(serverMessage == null){
                    showError("Empty response from server",false);
                    return;
                }
                if(serverMessage.getSuccessFlag() == Const.SUCCESS){
                    // OTP verified: pop up a message and take user to the password creation screen.
                    showError("OTP verified.",true);
                    // After a verified OTP, the user goes straight to creating a password for the
                    // stored regId.
                    showCreatePasswordForm();
                } else {
                    // OTP not able to verify.
                    showError(serverMessage.getMessage(),false);
                }
            }

            @Override
            public void onFailure(Call<ServerMessage> call, Throwable t) {
                showError("Error getting response from server",false);
            }
        });
    }
}
