/*
 * Lombok @Data generates accessors, equals, hashCode and toString; successFlag is a primitive, so
 * it defaults to 0.
 */
package com.selvovik.opbook.modal;

import lombok.Data;

@Data
public class ServerMessage {
    private int successFlag;
    private String message;
    private Integer registrationId;
    private Integer otpValidationFlag;
    private Integer otp;
    private Boolean isPasswordCreated;
}
