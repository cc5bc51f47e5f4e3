/*
 * Starts the plugin in a fixed order: it turns on SSL checks for Unirest, loads satellite keys
 * over HTTP, connects Redis, registers the Redis comm adapter and then fills the static id map.
 * The adapter reads the Redis connections, and these exist only after RedisService.init has run,
 * so the Redis step has to come before registration. onDisable closes those connections again.
 */
package com.mimeria.mcs;

import com.google.inject.Inject;
import com.snaju.nebula.SpaceSDK;
import com.snaju.nebula.entities.plugin.SpacePlugin;
import com.snaju.nebula.service.CommService;
import com.snaju.nebula.service.ConfigService;
import com.mimeria.mcs.entites.comm.adapter.RedisCommAdapter;
import com.mimeria.mcs.services.RedisService;
import com.mimeria.mcs.services.SNCommService;

import kong.unirest.Unirest;

public class SNMain extends SpacePlugin {

    @Inject
    private ConfigService configService;

    @Inject
    private CommService commService;

    @Override
    public void onEnable() {
        System.out.println("Setting up SN Config Values.");

        System.out.println("Setting up Unirest...");
        Unirest.config().verifySsl(true);

        System.out.println("Syncing Keys...");
        SNCommService snCommService = SpaceSDK.inject(SNCommService.class);
        snCommService.loadKeys();

        System.out.println("Booting REDIS...");
        RedisService redisService = SpaceSDK.inject(RedisService.class);
        redisService.init();

        // Registration comes after redisService.init because the adapter's connect and write read
        // the connections that init opens; before init they are null.
        SpaceSDK.inject(CommService.class).register(new RedisCommAdapter(), true);

        System.out.println("Setting KeyMap...");
        // The static map is filled only here, after keys and Redis are ready, so any code that
        // reads idMaps earlier sees it empty.
        SNCommService.idMaps.put(1, 10200);
        SNCommService.idMaps.put(2, 10201);
        SNCommService.idMaps.put(3, 10202);

    }

    @Override
    public void onDisable() {
        // This closes every Redis connection, including the one the adapter subscribed on.
        SpaceSDK.inject(RedisService.class).disconnect();
    }
}
