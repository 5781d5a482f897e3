/*
 * Carries a doctor's full profile: the Doctor fields plus email, phone numbers, specialities,
 * gender, nationality and languages. All are strings except the Integer ID, and Lombok @Data
 * generates the accessors.
 */
package com.selvovik.opbook.modal;

import lombok.Data;

@Data
public class Portfolio {

    private Integer ID;
    private String name;
    private String department;
    private String licenseCode;
    private String photo;
    private String email;
    private String landPhone;
    private String mobile;
    private String speciality;
    private String major;
    private String subSpeciality;
    private String gender;
    private String nationality;
    private String languages;
}
