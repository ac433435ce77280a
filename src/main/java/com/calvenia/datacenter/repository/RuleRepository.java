/*
 * Creating the singleton makes sure each of the six rule manager singletons exists and attaches to
 * each a RulePathListener with its own index, so a path change from any manager becomes an event
 * on this repository's bus. Managers that already existed keep their state but have their listener
 * replaced.
 */
package com.calvenia.datacenter.repository;

import com.calvenia.datacenter.manager.rule.download.GlobalRuleManager;
import com.calvenia.datacenter.manager.rule.download.InRuleManager;
import com.calvenia.datacenter.manager.rule.download.OutRuleManager;
import com.calvenia.datacenter.manager.rule.download.black.BlackGlobalRuleManager;
import com.calvenia.datacenter.manager.rule.download.black.BlackInRuleManager;
import com.calvenia.datacenter.manager.rule.download.black.BlackOutRuleManager;

public class RuleRepository extends BaseRepository {
    public static RuleRepository instance;

    public static RuleRepository getInstance() {
        if (instance == null) {
            RuleRepository ruleRepository = new RuleRepository();
            if (InRuleManager.instance == null) {
                // Each manager is created with its own fully qualified class name as the argument.
                InRuleManager.instance = new InRuleManager("com.calvenia.datacenter.manager.rule.download.InRuleManager");
            }
            // The index must match its case in RulePathListener; 0 here makes in-rule changes post
            // InRulePathChangedEvent.
            InRuleManager.instance.listener = new RulePathListener(ruleRepository, 0);
            if (OutRuleManager.instance == null) {
                OutRuleManager.instance = new OutRuleManager("com.calvenia.datacenter.manager.rule.download.OutRuleManager");
            }
            OutRuleManager.instance.listener = new RulePathListener(ruleRepository, 1);
            if (GlobalRuleManager.instance == null) {
                GlobalRuleManager.instance = new GlobalRuleManager("com.calvenia.datacenter.manager.rule.download.GlobalRuleManager");
            }
            GlobalRuleManager.instance.listener = new RulePathListener(ruleRepository, 2);
            if (BlackInRuleManager.instance == null) {
                BlackInRuleManager.instance = new BlackInRuleManager("com.calvenia.datacenter.manager.rule.download.black.BlackInRuleManager");
            }
            BlackInRuleManager.instance.listener = new RulePathListener(ruleRepository, 3);
            if (BlackOutRuleManager.instance == null) {
                BlackOutRuleManager.instance = new BlackOutRuleManager("com.calvenia.datacenter.manager.rule.download.black.BlackOutRuleManager");
            }
            BlackOutRuleManager.instance.listener = new RulePathListener(ruleRepository, 4);
            if (BlackGlobalRuleManager.instance == null) {
                BlackGlobalRuleManager.instance = new BlackGlobalRuleManager("com.calvenia.datacenter.manager.rule.download.black.BlackGlobalRuleManager");
            }
            BlackGlobalRuleManager.instance.listener = new RulePathListener(ruleRepository, 5);
            // instance is set only after all six listeners are attached, so if a constructor
            // throws, the next call starts over. Managers built before the failure stay in place
            // and get listeners again.
            instance = ruleRepository;
        }
        return instance;
    }
}
