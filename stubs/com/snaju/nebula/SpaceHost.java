// Stand-in for the plug-in host: does its part and no more. Loads and enables the plug-in, stays
// up until stopped (Ctrl-C or SIGTERM), then disables it.
package com.snaju.nebula;

import com.mimeria.mcs.SNMain;

public class SpaceHost {

    public static void main(String[] args) throws InterruptedException {
        SNMain plugin = SpaceSDK.inject(SNMain.class);
        plugin.onEnable();
        Runtime.getRuntime().addShutdownHook(new Thread(plugin::onDisable));
        System.out.println("Plug-in enabled; Ctrl-C or SIGTERM stops it.");
        Thread.currentThread().join();
    }
}
