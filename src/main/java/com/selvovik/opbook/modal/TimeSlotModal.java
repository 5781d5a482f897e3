/*
 * Lombok @Data bean: slotID and slotNo are Integer, while docID, to and from are strings.
 */
package com.selvovik.opbook.modal;

import lombok.Data;

@Data
public class TimeSlotModal {
    private Integer slotID;
    private Integer slotNo;
    private String docID;
    private String to;
    private String from;
}
