package com.calvenia.vpn.ui.dialog;

/**
 * The invite activity's rule dialog. Only its Listener is used by this layer: RepositoryTask
 * implements it, so it declares no method.
 */
public class InviteActivityRuleDialog {

    public interface Listener {
    }
}
