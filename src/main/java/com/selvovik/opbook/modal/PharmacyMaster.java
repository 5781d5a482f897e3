/*
 * Carries a pharmacy's ID, name and email, logo bytes and a Bitmap image, with Lombok-generated
 * accessors.
 */
package com.selvovik.opbook.modal;

import android.graphics.Bitmap;

import lombok.Data;

@Data
public class PharmacyMaster {

    private String ID;
    private String name;
    private String email;
    private byte[] logo;
    private Bitmap image;
}
