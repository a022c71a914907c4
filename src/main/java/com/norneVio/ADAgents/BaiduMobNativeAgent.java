package com.norneVio.ADAgents;

/**
 * The agent of the Baidu native ads; its class name is their log tag.
 */
public class BaiduMobNativeAgent {
}
