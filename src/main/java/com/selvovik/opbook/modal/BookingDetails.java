/*
 * Carries the values of a booking request, with accessors, equals and toString generated by
 * Lombok. With no @SerializedName, any Gson mapping uses the field names exactly as written.
 */
package com.selvovik.opbook.modal;

import java.util.Date;

import lombok.Data;

@Data
public class BookingDetails {

    private Integer registrationId;
    private Integer deptID;
    private Integer doctID;
    private Date appDate;
    private Integer slotID;
    private Integer slotNo;
    private String firstName;
    private String lastName;
    private String mobileNo;
    private String gender;
    private Integer isExist;
    private String emrNo;
    private String email;
    private Integer isAppCreated;
    private Integer src;
}
