/*
 * Handles load callbacks for one AdController by stamping the request's ReportStats, then either
 * finishing the load or posting a failure task.
 */
package sg.bigo.ads.callback;

import sg.bigo.ads.stats.ReportStats;
import sg.bigo.ads.stats.StatsHolder;
import sg.bigo.ads.task.TaskScheduler;

public final class ReportCallback implements Listener {
    public final AdController controller;

    public ReportCallback(AdController controller) {
        this.controller = controller;
    }

    @Override // sg.bigo.ads.callback.Listener
    public final void onError(int code, int errCode, String msg) {
        ReportStats reportStats = ((StatsHolder) controller.request.holder).stats;
        // A zero timestamp means the stats are unset, so only the first outcome's code and time
        // are kept.
        if (reportStats.timestamp == 0) {
            reportStats.code = code;
            reportStats.timestamp = System.currentTimeMillis();
        }
        // With a nonzero delay setting the load finishes directly; with zero delay a
        // LoadFailedTask carrying code 1008 and the error details is posted instead.
        if (controller.loader.settings.delay != 0) {
            AdLoader.finish(controller.loader, controller.request);
        } else {
            TaskScheduler.post(2, null, new LoadFailedTask(controller.request, 1008, errCode, msg), 0L);
        }
    }

    @Override // sg.bigo.ads.callback.Listener
    public final void onReady(int code) {
        AdLoader.report(controller.loader, 1, null);
        ReportStats reportStats = ((StatsHolder) controller.request.holder).stats;
        // The same first-outcome rule applies here as in onError.
        if (reportStats.timestamp == 0) {
            reportStats.code = code;
            reportStats.timestamp = System.currentTimeMillis();
        }
        AdLoader.finish(controller.loader, controller.request);
    }
}
