/*
 * Holds fixed platform settings read by PlatformSdk: the app id sent with every SDK request, plus
 * the key pair and product name that are copied into each payment request.
 */
package com.obvifen.platform;

public class PlatformConfig {

	
    /**
     * Sent as "app_id" by PlatformSdk at init, logout, server entry, role updates and payment.
     */
    public static final String AppID = "YOUR_APP_ID";
    public static final String AppKey = "";
    
    public static final String YunceAppKey = "";
    public static final String YunceChanalID = "";
    public static final String wxkey = "YOUR_WX_KEY";
    
    
    
    //乐玩SDK的公私钥，支付用
    public static String gamePrivateKey="YOUR_GAME_PRIVATE_KEY";
    public static String lewanPublicKey="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC+GY2/8wJuINxzJo9uWoMRUDcxONuK/48Fikze8EFpKWLLr6mBpqeoDVvZQoqGhGKn5wdtHujiCUYSn6pcWKY2Fz2Rxw6/1uA1gzKcLE36KLUkqvFbA3gItSiO3ADNCwJ1ochhdfcEnH2dtbiv5+f7m+xv5B1aEP142v2CtYKFFQIDAQAB";
    
    
    //乐玩SDK的游戏产品名，支付用
    public static String gameProductName="诸神黄昏";
}
