package com.galnorix.lianyun.wxapi;

/**
 * Each method takes one string from Unity; SDKSendCommon can reach any of them by name.
 */
public interface ISDKMethod {
    // 将要重写发方法
    void SDKInit(String initData);

    void SDKLogin(String loginData);

    void SDKQuit(String initData);

    void SDKRecharge(String orderData);

    void SDKSendLogin(String loginData);

    void SDKSendOutGame(String loginData);

    void SDKSendRecharge(String rechargeData);

    void SDKSendRoleInfo(String rechargeData);

    void SDKSendSign(String loginData);

    void SDKSetOnUserAgreed(String loginData);

    void TurboAgentCreateRole(String initData);
}
