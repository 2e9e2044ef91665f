/*
 * Marker type with no members that bounds the views presenters bind.
 */
package com.lansatra.simbox.mvp

interface BaseView
