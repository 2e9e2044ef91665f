/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.lansatra.simbox.view.fragment.contact;

public class PageChange {
}
