/*
 * Contract for building an IReportInfo subclass instance from its Class object.
 */
package com.lansatra.simbox.reportinfo;

public interface ReportFactory {
    <T extends IReportInfo> T create(Class<T> type);
}
