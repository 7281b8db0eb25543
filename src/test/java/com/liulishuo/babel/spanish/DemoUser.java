/*
 * Test helper that drives the login screen through Phone, then waits on the session rather than on
 * the UI.
 */
package com.liulishuo.babel.spanish;

import app.lesson.UserSession;

import device.Phone;

/** The stand-in server's user, logging in on the launcher's screen as a new user would. */
final class DemoUser {
    private DemoUser() {
    }

    /** Launches the app, logs in as demo and waits for the first course sync. */
    static void login(Phone phone) {
        phone.launch();
        phone.settleUntil(() -> phone.find("login_btn") != null);
        phone.type("login_edit", "demo");
        phone.type("password_edit", "demo123");
        phone.click("login_btn");
        // Waits on isSynced rather than on screen text, so callers start with the course already
        // stored.
        phone.settleUntil(() -> UserSession.getInstance().isSynced());
    }
}
