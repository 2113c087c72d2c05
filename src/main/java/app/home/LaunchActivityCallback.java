package app.home;

import app.common.FcmDeviceTokenUtil;

/**
 * Opens home from the launch screen only after device-token registration reports ready.
 */
public class LaunchActivityCallback implements FcmDeviceTokenUtil.TokenListener {
    public final LaunchUserInfoTask task;

    public LaunchActivityCallback(LaunchUserInfoTask task) {
        this.task = task;
    }

    @Override
    public void onReady() {
        this.task.launchActivity.startHomeActivity();
    }
}
