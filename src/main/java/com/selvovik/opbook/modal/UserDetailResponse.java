/*
 * Lombok @Data bean of five strings; capitalised field names still yield accessors such as
 * getEmail and getID.
 */
package com.selvovik.opbook.modal;

import lombok.Data;

@Data
public class UserDetailResponse {
    private String ID;
    private String Email;
    private String FirstName;
    private String LastName;
    private String MobileNo;
}
