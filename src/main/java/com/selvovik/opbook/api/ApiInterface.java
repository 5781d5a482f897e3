/*
 * Declares the remote endpoints as a Retrofit service interface. Each method is a POST to a path
 * relative to the base URL of the Retrofit instance that creates it, and returns a Call that the
 * caller executes or enqueues. The Gson converter maps each reply into a ServerMessage, a model or
 * a list of models. Most methods send their arguments as URL query parameters. The two
 * @FormUrlEncoded methods send the password, and for login also the username, as form fields in
 * the request body.
 */
package com.selvovik.opbook.api;

import com.selvovik.opbook.modal.BookingData;
import com.selvovik.opbook.modal.DeptModal;
import com.selvovik.opbook.modal.DocModal;
import com.selvovik.opbook.modal.ServerMessage;
import com.selvovik.opbook.modal.TimeSlotModal;
import com.selvovik.opbook.modal.UserDetailResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiInterface{

    @POST("checkEmailAlreadyExists")
    Call<ServerMessage> checkEmail(@Query("email") String email);

    @POST("getPatientDetailsByID")
    Call<UserDetailResponse> getPatientDetailsByID(@Query("id") Integer id);

    @POST("getPrevAppointmentsByRegID")
    Call<List<BookingData>> getPrevBookings(@Query("registrationId") Integer registrationId);

    @POST("getDept")
    Call<List<DeptModal>> getDeptList();

    @POST("getDoct")
    Call<List<DocModal>> getDocList(@Query("deptID") Integer deptId);

    /**
     * The first argument goes out under the docID key, and the date string is sent in whatever
     * format the caller supplies.
     */
    @POST("getFreeSlots")
    Call<List<TimeSlotModal>> getFreeSlots(@Query("docID") Integer deptId, @Query("date") String appDate);

    /**
     * The whole details string travels as one URL query parameter, and Retrofit URL-encodes it.
     */
    @POST("saveOnlineAppointmentRegistration")
    Call<ServerMessage> registerUserDetails(@Query("appDetails") String details);

    @POST("validateOTPAgainstRegId")
    Call<ServerMessage> checkWithOTP(@Query("oTP") String otp, @Query("registrationId") Integer registrationId);

    @POST("resendOTPAgainstRegId")
    Call<ServerMessage> resendOTP(@Query("registrationId") Integer registrationId);

    @POST("saveOnlineApps")
    Call<ServerMessage> saveAppointment(@Query("aptDetails") String regDetails);

    @FormUrlEncoded
    @POST("validateLogin")
    Call<ServerMessage> validateLogin(@Field("username") String username, @Field("password") String password);

    /**
     * registrationId rides in the query string while the password goes in the form body.
     */
    @FormUrlEncoded
    @POST("savePwdForRegId")
    Call<ServerMessage> savePasswordForUser(@Query("registrationId") Integer registrationId, @Field("password") String password);
}
