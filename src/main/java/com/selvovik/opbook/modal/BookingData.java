/*
 * Holds one booking record exchanged as JSON through Gson, whose @SerializedName annotations map
 * the capitalised keys onto these fields. Lombok's @Data generates the accessors, equals, hashCode
 * and toString.
 */
package com.selvovik.opbook.modal;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class BookingData {

    @SerializedName("AppDate")
    private String appDate;
    @SerializedName("AppTime")
    private String appTime;
    @SerializedName("ClinicianName")
    private String clinicianName;
    @SerializedName("Email")
    private String email;
    @SerializedName("EmrNo")
    private String emrNo;
    @SerializedName("FirstName")
    private String firstName;
    /**
     * This field is a primitive, so a missing key leaves 0, while isExist is an Integer and stays
     * null.
     */
    @SerializedName("IsAppCreated")
    private int isAppCreated;
    @SerializedName("IsExist")
    private Integer isExist;
    @SerializedName("LastName")
    private String lastName;
    @SerializedName("MobileNo")
    private String mobileNo;
    @SerializedName("Name")
    private String name;
}
