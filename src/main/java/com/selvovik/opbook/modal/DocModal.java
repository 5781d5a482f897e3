/*
 * Record with an id, a name and an allocation flag, with accessors for these package-private
 * fields generated by Lombok.
 */
package com.selvovik.opbook.modal;

import lombok.Data;

@Data
public class DocModal {
    Integer id;
        String name;
        Integer isAllocateSameSlot;
}
