/*
 * Owns one Lettuce client to a fixed host and port, with three connections: a command connection,
 * a pub/sub connection for subscribing and a second one for publishing. Publishing needs its own
 * connection because a Redis connection in subscribe mode accepts only subscription commands. init
 * wraps connect with log lines. disconnect closes everything and sets it to null, so the getters
 * return null until connect runs again.
 */
package com.mimeria.mcs.services;

import com.snaju.nebula.service.LogServiceOld;
import com.snaju.nebula.service.Service;

import io.lettuce.core.RedisClient;
import io.lettuce.core.RedisURI;
import io.lettuce.core.api.StatefulRedisConnection;
import io.lettuce.core.pubsub.StatefulRedisPubSubConnection;

import javax.inject.Singleton;

@Singleton
public class RedisService implements Service<RedisService> {

    private RedisClient redisClient;
    private StatefulRedisPubSubConnection<String, String> SubConnection;
    private StatefulRedisPubSubConnection<String, String> PubConnection;
    private StatefulRedisConnection<String, String> redisConnection;
    private RedisURI connectUri;

    /**
     * Any failure is thrown on as an IllegalStateException, so init never reports a connection
     * that failed.
     */
    public void connect() {
        try {
            String redisIp = "mission-control.example";
            int redisPort = 6379;
            System.out.println("Connection on "+redisIp+":"+redisPort);
            RedisURI.Builder builder = RedisURI.Builder.redis(redisIp, redisPort);
            connectUri = builder.build();
            redisClient = RedisClient.create(connectUri);
            redisConnection = redisClient.connect();
            // The adapter adds its listener and subscribes on this connection.
            SubConnection = redisClient.connectPubSub();
            // The adapter publishes on this connection.
            PubConnection = redisClient.connectPubSub();
        } catch (Exception e) {
            throw new IllegalStateException("Redis connection failed", e);
        }
    }

    /**
     * Each field is null-checked, so calling this before connect, or twice in a row, does nothing
     * harmful. The connections are closed before the client shuts down, because the client owns
     * their resources.
     */
    public void disconnect() {
        if(redisConnection!=null) redisConnection.close();
        if(PubConnection != null) PubConnection.close();
        if(SubConnection != null) SubConnection.close();
        if(redisClient != null) {
            redisClient.shutdown();
            redisClient = null;
        }
        connectUri = null;
        redisConnection = null;
        PubConnection = null;
        SubConnection = null;
    }

    public RedisClient getRedisClient() {
        return redisClient;
    }

    public StatefulRedisPubSubConnection<String, String> getSubConnection() {
        return SubConnection;
    }

    public StatefulRedisPubSubConnection<String, String> getPubConnection() {
        return PubConnection;
    }

    public StatefulRedisConnection<String, String> getRedisConnection() {
        return redisConnection;
    }

    public RedisURI getConnectUri() {
        return connectUri;
    }

    public void init() {
        System.out.println("Redis Connecting...");
        connect();
        System.out.println("Redis Connected.");
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public void register(RedisService obj) {

    }

    @Override
    public LogServiceOld getLogger() {
        return null;
    }
}
