/*
 * Department record whose accessors, equals, hashCode and toString are generated by Lombok.
 */
package com.selvovik.opbook.modal;

import lombok.Data;

@Data
public class DeptModal {

    private Integer id;
    private String name;
    private String deptCode;
}
