/*
 * Defines the kinds of contact change sent over the EventBus, together with the event object that
 * carries one of them.
 */
package com.lansatra.simbox.view.fragment.contact

import com.lansatra.simbox.entity.ContactEntity

/**
 * Kinds of contact data change posted over the EventBus.
 */
enum class DataChange {
    MODIFY, CANCEL, REFRESH, DELETE,SIMCARD;

    /**
     * dataChange is always set by a constructor; obj or contactEntity is filled only by its
     * matching two-argument constructor, and the other stays null.
     */
    class DataChangeSwitch {

        var contactEntity :ContactEntity?=null
        var obj: Any? = null
        lateinit var dataChange: DataChange

        constructor(fragmentsAvailable: DataChange) {
            dataChange = fragmentsAvailable
        }

        constructor(fragmentsAvailable: DataChange,obj: Any?) {
            dataChange = fragmentsAvailable
            this.obj = obj
        }
        constructor(fragmentsAvailable: DataChange,contactEntity : ContactEntity) {
            dataChange = fragmentsAvailable
            this.contactEntity = contactEntity
        }
    }

}
