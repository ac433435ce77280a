/*
 * Turns a rule-path change from any of six rule managers into a log line and an event on the
 * RuleRepository bus, choosing the label and event type by index. The new path appears only in the
 * log; every posted event is built without arguments, so subscribers learn only the kind of
 * change.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.centralhub.CentralHub;
import com.calvenia.centralhub.services.ILogger;
import com.calvenia.datacenter.event.BlackGlobalRulePathChangedEvent;
import com.calvenia.datacenter.event.BlackInRulePathChangedEvent;
import com.calvenia.datacenter.event.BlackOutRulePathChangedEvent;
import com.calvenia.datacenter.event.GlobalRulePathChangedEvent;
import com.calvenia.datacenter.event.InRulePathChangedEvent;
import com.calvenia.datacenter.event.OutRulePathChangedEvent;
import com.calvenia.datacenter.manager.rule.download.BaseRuleManager;

public final class RulePathListener implements BaseRuleManager.Listener {
    /**
     * Index map: 0 in, 1 out, 2 global, 3 black in, 4 black out, and any other value black global;
     * RuleRepository assigns 0 to 5.
     */
    public final int index;
    public final RuleRepository repository;

    public RulePathListener(RuleRepository repository, int index) {
        this.index = index;
        this.repository = repository;
    }

    @Override
    public final void onRulePathChanged(String path) {
        ILogger logger;
        // The tag is the RuleRepository class name, so these log lines are filed under the
        // repository rather than under this listener.
        String tag = RuleRepository.class.getName();
        switch (index) {
            case 0:
                logger = CentralHub.getService(ILogger.class);
                logger.log(tag, "onInRulePathChanged: " + path);

                // The bus belongs to the repository passed in, so when built by getInstance the
                // events land on the RuleRepository singleton's bus.
                repository.getEventBus()
                    .post(new InRulePathChangedEvent());
                break;
            case 1:
                logger = CentralHub.getService(ILogger.class);
                logger.log(tag, "onOutRulePathChanged: " + path);

                repository.getEventBus()
                    .post(new OutRulePathChangedEvent());
                break;
            case 2:
                logger = CentralHub.getService(ILogger.class);
                logger.log(tag, "onGlobalRulePathChanged: " + path);

                repository.getEventBus()
                    .post(new GlobalRulePathChangedEvent());
                break;
            case 3:
                logger = CentralHub.getService(ILogger.class);
                logger.log(tag, "onBlackInRulePathChanged: " + path);

                repository.getEventBus()
                    .post(new BlackInRulePathChangedEvent());
                break;
            case 4:
                logger = CentralHub.getService(ILogger.class);
                logger.log(tag, "onBlackOutRulePathChanged: " + path);

                repository.getEventBus()
                    .post(new BlackOutRulePathChangedEvent());
                break;
            // Catches index 5 and any value outside 0 to 4.
            default:
                logger = CentralHub.getService(ILogger.class);
                logger.log(tag, "onBlackGlobalRulePathChanged: " + path);

                repository.getEventBus()
                    .post(new BlackGlobalRulePathChangedEvent());
                break;
        }
    }
}
