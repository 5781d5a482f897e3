package com.selvovik.opbook.modal;

/**
 * A free slot of the legacy API; its JSON is the same as the REST API's TimeSlotModal.
 */
public class TimeSlot extends TimeSlotModal {
}
