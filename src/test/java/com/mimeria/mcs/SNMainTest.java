/*
 * Runs the plug-in's jobs against a running Redis server and the local HTTPS server in
 * MissionControl. The plug-in is enabled once, before any test. SpaceSDK hands every test the same
 * injected services, so the key map, the Redis connections and the telemetry list are shared
 * across tests. The tests check four things: the keys loaded on enable, an inbound Redis message
 * reaching telemetry, that Redis init fails when connections are refused, and that outbound bytes
 * are published. The test that disables the plug-in must run last.
 */
package com.mimeria.mcs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mimeria.mcs.entites.comm.adapter.RedisCommAdapter;
import com.mimeria.mcs.entites.comm.obj.PayloadPair;
import com.mimeria.mcs.services.RedisService;
import com.mimeria.mcs.services.SNCommService;
import com.snaju.nebula.SpaceSDK;
import com.snaju.nebula.service.CommService;

import io.lettuce.core.api.StatefulConnection;
import io.lettuce.core.pubsub.RedisPubSubAdapter;
import io.lettuce.core.pubsub.StatefulRedisPubSubConnection;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import missioncontrol.MissionControl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The plug-in's jobs as the host runs them. Unirest's config refuses changes once its client is
 * built, so the plug-in is enabled once for this JVM, and disabled by the last test.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SNMainTest {

    @BeforeAll
    static void enable() throws Exception {
        // Started before onEnable so that its endpoints are listening when the plug-in's jobs run.
        // The returned server is not kept, so it stays up until the JVM exits.
        MissionControl.start();
        SpaceSDK.inject(SNMain.class).onEnable();
    }

    @Test
    void enableLoadsKeysRegistersRedisAndFillsIdMap() throws Exception {
        SNCommService comm = SpaceSDK.inject(SNCommService.class);
        // Counts only entries that carry an id. Entries without one must add no key pair, which
        // the size check below relies on.
        int withId = 0;
        for(JsonElement e : JsonParser.parseString(Files.readString(Path.of("stubs/satellites.json")))
                .getAsJsonObject().getAsJsonArray("data")) {
            JsonObject sat = e.getAsJsonObject();
            if(sat.has("id")) {
                withId++;
                // Each key field in the file is Base64 text. The pair for that id must hold
                // exactly the decoded bytes of rx, tx, uhf and iv.
                PayloadPair pair = comm.getSatPair(sat.get("id").getAsInt());
                assertArrayEquals(decoded(sat, "rx"), pair.getRxKey());
                assertArrayEquals(decoded(sat, "tx"), pair.getTxKey());
                assertArrayEquals(decoded(sat, "uhf"), pair.getUhfKey());
                assertArrayEquals(decoded(sat, "iv"), pair.getIv());
            }
        }
        assertEquals(2, withId);
        // Equal to the number of entries with an id, so no key pair exists for any other entry.
        assertEquals(withId, comm.getKeys().size());
        // The adapter map is static and keyed by class name, so this finds the Redis adapter
        // whatever else is registered.
        assertTrue(CommService.getAdapters().values().stream().anyMatch(a -> a instanceof RedisCommAdapter));
        // A static field with three entries, although only two file entries carry an id.
        assertEquals(Map.of(1, 10200, 2, 10201, 3, 10202), SNCommService.idMaps);
    }

    @Test
    void inboundMessageIsPostedToMissionControl() throws Exception {
        // Delivery to mission control is asynchronous, so the loop below polls the telemetry list
        // up to 100 times at 50 ms, about 5 s in all, before failing.
        SpaceSDK.inject(RedisService.class).getRedisConnection().sync().publish("flatsat:rx", "AQIDBA==");
        for(int i = 0; i < 100 && !MissionControl.telemetry.contains("AQIDBA=="); i++) {
            Thread.sleep(50);
        }
        // On failure the message shows everything mission control has received so far.
        assertTrue(MissionControl.telemetry.contains("AQIDBA=="), MissionControl.telemetry.toString());
    }

    @Test
    void redisInitFailsWhenTheServerRefusesConnections() {
        RedisService redis = SpaceSDK.inject(RedisService.class);
        // configGet returns a map keyed by parameter name. The old limit is kept so the finally
        // block can restore it.
        String maxClients = redis.getRedisConnection().sync().configGet("maxclients").get("maxclients");
        // The shared service already holds several open connections, so a limit of 1 refuses any
        // new client.
        redis.getRedisConnection().sync().configSet("maxclients", "1");
        try {
            // A fresh RedisService built outside the injector, so the shared singleton and its
            // connections are untouched while its init is expected to throw.
            assertThrows(IllegalStateException.class, new RedisService()::init);
        } finally {
            // Restored even when the assertion fails, since later tests open new connections, such
            // as the subscriber in routeOutPublishesOnFlatsatTx.
            redis.getRedisConnection().sync().configSet("maxclients", maxClients);
        }
    }

    @Test
    void routeOutPublishesOnFlatsatTx() throws Exception {
        // Hands each message from Lettuce's listener thread to the test thread.
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        try(StatefulRedisPubSubConnection<String, String> subscriber =
                    SpaceSDK.inject(RedisService.class).getRedisClient().connectPubSub()) {
            subscriber.addListener(new RedisPubSubAdapter<String, String>() {
                @Override
                public void message(String channel, String message) {
                    received.add(message);
                }
            });
            // Subscribes synchronously before routeOut runs, because Redis pub/sub drops messages
            // published before a subscriber is listening.
            subscriber.sync().subscribe("flatsat:tx");
            // 10200 is the value idMaps holds for id 1.
            SpaceSDK.inject(SNCommService.class).routeOut(new byte[] {5, 6, 7}, 10200);
            // "BQYH" is the Base64 of bytes 5, 6, 7, so the published message is the given bytes
            // encoded unchanged. poll returns null after 5 s, which fails the assertion.
            assertEquals("BQYH", received.poll(5, TimeUnit.SECONDS));
        }
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void disableClosesTheRedisConnections() {
        RedisService redis = SpaceSDK.inject(RedisService.class);
        // Taken before onDisable so that each connection the service held can be checked
        // afterwards.
        StatefulConnection<?, ?>[] connections = {
                redis.getRedisConnection(), redis.getSubConnection(), redis.getPubConnection()};
        SpaceSDK.inject(SNMain.class).onDisable();
        for(StatefulConnection<?, ?> connection : connections) {
            assertFalse(connection.isOpen());
        }
    }

    /**
     * Throws a NullPointerException if the entry lacks the field, because get returns null.
     */
    private static byte[] decoded(JsonObject sat, String key) {
        return Base64.getDecoder().decode(sat.get(key).getAsString());
    }
}
