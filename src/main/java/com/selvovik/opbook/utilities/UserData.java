/*
 * Eagerly created shared instance carries a mutable regId; Lombok @Data generates accessors.
 */
package com.selvovik.opbook.utilities;

import lombok.Data;

@Data
public class UserData {

    private static final UserData ourInstance = new UserData();

    private Integer regId;



    public static UserData getInstance() {
        return ourInstance;
    }
}
