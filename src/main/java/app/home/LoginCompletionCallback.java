/*
 * Acts as the token listener for the login flow. When FCM registration reports ready, it completes
 * the login with the activity reached through the task chain and the Settings2 stored on
 * LoginPostResultTask.
 */
package app.home;

import app.common.FcmDeviceTokenUtil;

import obrirex.castalia.com.obrirex._000_Login;

public class LoginCompletionCallback implements FcmDeviceTokenUtil.TokenListener {
    public final LoginPostResultTask loginTask;

    public LoginCompletionCallback(LoginPostResultTask loginTask) {
        this.loginTask = loginTask;
    }

    @Override
    public void onReady() {
        LoginPostResultTask loginPostResultTask = this.loginTask;
        _000_Login.completeLogin(loginPostResultTask.loginButtonOwner.owner.loginActivity, loginPostResultTask.userInfo);
    }
}
