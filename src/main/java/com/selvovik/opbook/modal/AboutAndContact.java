/*
 * Carries an about text and a contact text under an ID. Lombok @Data generates the accessors.
 */
package com.selvovik.opbook.modal;

import lombok.Data;

@Data
public class AboutAndContact {

    private Integer ID;
    private String aboutUs;
    private String contactUs;
}
