/*
 * Empty configuration class with no fields or methods; GCConstants keeps one shared instance of
 * it.
 */
package com.ixvonia.sdk.constants.lansatra

class GCConfig {



}
