/*
 * Body of ReportTimer's fixed-rate tick: it re-reads the L5 upload interval and reschedules the
 * timer when that interval changed, then triggers an upload pass.
 */
package com.qihoo.sdk.report.timer;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.Logger;

final class TickTask implements Runnable {
    final ReportTimer owner;

    TickTask(ReportTimer owner) {
        this.owner = owner;
    }

    public final void run() {
        ReportTimer timer = this.owner;

        try {
            long upTime = Logger.getUploadInterval(timer.context, QHStatAgent.DataUploadLevel.L5);
            Logger.info("Timer", "当前网络上报间隔为:" + timer.uploadInterval + ",应为:" + upTime);
            if (upTime != timer.uploadInterval) {
                timer.setUploadInterval(upTime);
            }
        } catch (Exception e) {
            Logger.error("Timer", "", e);
        }

        Logger.info("Timer", "tick 触发上报");
        timer.upload();
    }
}
