/*
 * Declares the screens a view must offer: login, QQ and VC login, registration, user center and
 * server list.
 */
package com.xd.sdklib.helper;

public interface XDViewIF {

    /**
     * 显示登录界面
     */
    public void showLogin();

    /**
     * 登录界面导流到QQ登录
     */
    public void showQQLogin();

    /**
     * 登录界面导流到VC登录
     */
    public void showVCLogin();

    /**
     * 显示注册界面
     */
    public void showRegister();
    
    /**
     * 显示用户中心
     */
    public void showUserCenter();
    
    /**
     * 显示服务器列表
     */
    public void showServerList();
}
