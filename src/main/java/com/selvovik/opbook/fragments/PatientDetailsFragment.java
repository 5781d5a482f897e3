/*
 * Collects and checks the patient fields for a booking and hands them to MainActivityTest, which
 * makes the booking. ButterKnife binds the views when the view is created and wires the Book Now
 * button to btnBookNowOnClick through @OnClick. showPrefillDialog is called from outside and
 * touches the bound fields, so the view must already exist. It fetches the registration's own
 * details and, if the user agrees, copies them into the form. The EMR number field is visible only
 * while the existing-patient box is checked.
 */
package com.selvovik.opbook.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selvovik.opbook.MainActivityTest;
import com.selvovik.opbook.R;
import com.selvovik.opbook.api.ApiClient;
import com.selvovik.opbook.api.ApiInterface;
import com.selvovik.opbook.modal.UserDetailResponse;
import com.selvovik.opbook.utilities.UserData;
import com.selvovik.opbook.utilities.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Page 2 of the booking pager: the patient's details, then the booking itself.
 */
public class PatientDetailsFragment extends Fragment {

    @BindView(R.id.checkBoxIsExisting) CheckBox checkBoxIsExisting;
    @BindView(R.id.txtInputLayoutEmr) TextInputLayout txtInputLayoutEmr;
    @BindView(R.id.txtFieldEmrNo) EditText txtFieldEmrNo;
    @BindView(R.id.txtFieldEmail) EditText txtFieldEmail;
    @BindView(R.id.txtFieldFirstName) EditText txtFieldFirstName;
    @BindView(R.id.txtFieldLastName) EditText txtFieldLastName;
    @BindView(R.id.txtFieldPhoneNo) EditText txtFieldPhoneNo;
    @BindView(R.id.rbMale) RadioButton rbMale;
    @BindView(R.id.rbFemale) RadioButton rbFemale;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_patient_details, container, false);
        // Binding must come before the listener below, because it fills checkBoxIsExisting and the
        // other fields.
        ButterKnife.bind(this, view);
        checkBoxIsExisting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // GONE rather than INVISIBLE, so the hidden field takes no space. Unchecking the
                // box hides the field but keeps its text.
                txtInputLayoutEmr.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        return view;
    }

    /**
     * Offers to fill the form with the details of the logged-in registration.
     */
    public void showPrefillDialog() {
        Integer regId = UserData.getInstance().getRegId();
        // Without a logged-in registration, no dialog or message is shown.
        if (regId == null) {
            return;
        }
        if (!Utils.isOnline(getContext())) {
            Utils.showOfflineToast(getContext());
            return;
        }
        ApiInterface api = ApiClient.getClient(ApiClient.getApiURL(), false).create(ApiInterface.class);
        api.getPatientDetailsByID(regId).enqueue(new Callback<UserDetailResponse>() {
            @Override
            public void onResponse(Call<UserDetailResponse> call, Response<UserDetailResponse> response) {
                final UserDetailResponse details = response.body();
                // A null body covers error replies. A null activity means the fragment was
                // detached while the call ran, and the dialog needs an activity.
                if (details == null || getActivity() == null) {
                    return;
                }
                new MaterialDialog.Builder(getActivity())
                        .title("Book for yourself?")
                        .content(details.getFirstName() + " " + details.getLastName() + "\n" + details.getEmail())
                        .positiveText("Use my details")
                        .negativeText("No")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Only these four fields are filled. Gender, EMR number and the
                                // existing-patient box are left as they are.
                                txtFieldEmail.setText(details.getEmail());
                                txtFieldFirstName.setText(details.getFirstName());
                                txtFieldLastName.setText(details.getLastName());
                                txtFieldPhoneNo.setText(details.getMobileNo());
                            }
                        })
                        .show();
            }

            @Override
            public void onFailure(Call<UserDetailResponse> call, Throwable t) {
                Toast.makeText(getContext(), "Error from Server", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @OnClick(R.id.btnBookNow)
    public void btnBookNowOnClick() {
        // All fields are trimmed, so input made only of spaces counts as empty.
        String email = txtFieldEmail.getText().toString().trim();
        String firstName = txtFieldFirstName.getText().toString().trim();
        String lastName = txtFieldLastName.getText().toString().trim();
        String mobileNo = txtFieldPhoneNo.getText().toString().trim();
        String emrNo = txtFieldEmrNo.getText().toString().trim();
        // isExist is sent as 1 or 0, and the EMR number is required only when it is 1. The typed
        // number is still passed along when it is 0.
        int isExist = checkBoxIsExisting.isChecked() ? 1 : 0;

        // Only the first failed check is shown, in this order. For example, an empty first name
        // together with a bad email reports only the first name.
        String error = null;
        if (firstName.isEmpty()) {
            error = "Please Enter First Name";
        } else if (lastName.isEmpty()) {
            error = "Please Enter Last Name";
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            error = "Please Enter Valid Email";
        } else if (mobileNo.length() < 7) {
            error = "Please Enter Valid Mobile";
        } else if (isExist == 1 && emrNo.isEmpty()) {
            error = "Please Enter EMR No, if you are an existing patient";
        }
        if (error != null) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The keyboard is hidden once the input is valid, even if the device then turns out to be
        // offline.
        Utils.hideKeyboard(this);
        // Gender is decided in the call below: FEMALE only when rbFemale is checked, otherwise
        // MALE, including when neither button is checked.
        if (!Utils.isOnline(getContext())) {
            Utils.showOfflineToast(getContext());
            return;
        }
        ((MainActivityTest) getActivity()).savePatientDetailsAndBook(isExist, emrNo, email, firstName, lastName,
                mobileNo, rbFemale.isChecked() ? "FEMALE" : "MALE");
    }
}
