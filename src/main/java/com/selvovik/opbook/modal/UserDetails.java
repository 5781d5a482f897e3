/*
 * The all-args constructor takes the seven fields in declaration order, and no no-args constructor
 * exists, so reordering fields changes every constructor call.
 */
package com.selvovik.opbook.modal;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class UserDetails {
    private String firstName;
    private String lastName;
    private String email;
    private String mobileNo;
    private String dateOfBirth;
    private String gender;
    private Integer src;
}
