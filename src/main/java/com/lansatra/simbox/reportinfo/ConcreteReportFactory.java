/*
 * Creates report objects reflectively from the requested class through its no-argument
 * constructor, returning null if loading or instantiation throws.
 */
package com.lansatra.simbox.reportinfo;

public class ConcreteReportFactory implements ReportFactory {
    @Override
    public <T extends IReportInfo> T create(Class<T> reportInfoClass) {
        IReportInfo reportInfo = null;
        try {
            reportInfo = (IReportInfo) Class.forName(reportInfoClass.getName()).newInstance();
        } catch (Exception e) {
        }
        return (T) reportInfo;
    }
}
