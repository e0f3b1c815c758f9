/*
 * Empty event that LoginActivity posts on EventBus after a login succeeds.
 */
package com.sp.tp.ys.loginAndVip.model;

public class UserEvent {
}
