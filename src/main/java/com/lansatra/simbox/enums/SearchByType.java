package com.lansatra.simbox.enums;

/**
 * Search By which type
 *
 */

public enum SearchByType {
    SearchByNull,
    SearchByName,
    SearchByPhoneNumber,
}
