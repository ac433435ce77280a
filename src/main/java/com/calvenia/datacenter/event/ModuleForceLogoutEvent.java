/*
 * Carries no data; only its type can be matched on.
 */
package com.calvenia.datacenter.event;

public final class ModuleForceLogoutEvent {
}
