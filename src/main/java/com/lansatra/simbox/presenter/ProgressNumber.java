/*
 * Callback with start(all), porgress(progress) and end() for reporting progress.
 */
package com.lansatra.simbox.presenter;

public interface ProgressNumber {
    void start(int all);
    void porgress(int progress);
    void end();
}
