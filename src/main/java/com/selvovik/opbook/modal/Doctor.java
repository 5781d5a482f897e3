/*
 * Carries a doctor's ID, name, department, license code and photo, with Lombok-generated
 * accessors.
 */
package com.selvovik.opbook.modal;

import lombok.Data;

@Data
public class Doctor {

    private Integer ID;
    private String name;
    private String department;
    private String licenseCode;
    private String photo;
}
