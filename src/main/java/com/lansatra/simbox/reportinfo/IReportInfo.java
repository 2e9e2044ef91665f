/*
 * Base type for report handlers that each consume one raw byte payload.
 */
package com.lansatra.simbox.reportinfo;

public abstract class IReportInfo {

    public abstract void reportInfo(byte[] bb);
}
