/*
 * Carries a department's ID, name and code. Lombok @Data generates the accessors.
 */
package com.selvovik.opbook.modal;

import lombok.Data;

@Data
public class Department {

    private Integer deptID;
    private String deptName;
    private String deptCode;
}
