package com.zaldeto.reader.common;

import stubs.server.StubHosts;

/**
 * Test-only: Robolectric runs this in place of ZaldeToApplication (its "Test" + application name
 * rule), so every test starts with the app's hosts pointed at the API stand-in on 127.0.0.1 and
 * none reaches a fixed address the code names. Then the app's own start runs unchanged.
 */
public class TestZaldeToApplication extends ZaldeToApplication {

    @Override
    public void onCreate() {
        StubHosts.writeSetting(this);
        super.onCreate();
    }
}
