/*
 * Declares exactly two constants, EMAIL and PHONE, with no fields or behavior.
 */
package com.lansatra.simbox.view.activity

enum class TYPE {
    EMAIL,PHONE
}
