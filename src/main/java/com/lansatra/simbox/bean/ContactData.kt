/*
 * Holds one contact's head, name and phone number as mutable, non-null strings; equality compares
 * all three.
 */
package com.lansatra.simbox.bean

data class ContactData(
    var head: String,
    var name: String,
    var phoneNum: String
)
