/*
 * Carries one work period: a facility with start and end dates, both kept as strings.
 */
package com.selvovik.opbook.modal;

import lombok.Data;

@Data
public class Experience {

    private Integer ID;
    private String facility;
    private String startDate;
    private String endDate;
}
