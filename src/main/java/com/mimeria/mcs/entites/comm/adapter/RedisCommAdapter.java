/*
 * Links SNPackets to Redis pub/sub. connect adds a listener and then subscribes to flatsat:rx;
 * each message on that channel is Base64-decoded, logged and passed to SNCommService.routeIn.
 * write publishes the packet's data, Base64-encoded, on flatsat:tx. Both directions use
 * RedisService's connections, so RedisService must be connected first. disconnect only
 * unsubscribes and leaves closing to RedisService.
 */
package com.mimeria.mcs.entites.comm.adapter;

import com.snaju.nebula.SpaceSDK;
import com.snaju.nebula.entities.comm.CommAdapter;
import com.mimeria.mcs.entites.comm.obj.SNPacket;
import com.mimeria.mcs.services.RedisService;
import com.mimeria.mcs.services.SNCommService;

import fr.devnied.bitlib.BytesUtils;

import io.lettuce.core.pubsub.RedisPubSubListener;

import java.util.Base64;

import javax.inject.Singleton;

@Singleton
public class RedisCommAdapter extends CommAdapter<SNPacket> {

    @Override
    public void connect() {
        RedisService redisService = SpaceSDK.inject(RedisService.class);
        // The listener gets the messages of the channels this connection subscribes to, flatsat:rx
        // below.
        redisService.getSubConnection().addListener(new RedisPubSubListener<String, String>() {
            @Override
            public void message(String channel, String message) {
                if(channel.equalsIgnoreCase("flatsat:rx")) {
                    // A message that is not valid Base64 makes the decoder throw
                    // IllegalArgumentException inside the listener, and routeIn is then not
                    // called.
                    byte[] b = Base64.getDecoder().decode(message);

                    System.out.println("FS:RX:RECV: " + BytesUtils.bytesToString(b));

                    SNCommService snCommService = SpaceSDK.inject(SNCommService.class);
                    snCommService.routeIn(b);
                }
            }

            @Override
            public void message(String pattern, String channel, String message) {

            }

            @Override
            public void subscribed(String channel, long count) {

            }

            @Override
            public void psubscribed(String pattern, long count) {

            }

            @Override
            public void unsubscribed(String channel, long count) {

            }

            @Override
            public void punsubscribed(String pattern, long count) {

            }
        });
        // The listener is added before the subscribe call, so a message that arrives right after
        // the subscription is already handled.
        redisService.getSubConnection().sync().subscribe("flatsat:rx");
    }

    @Override
    public void disconnect() {
        SpaceSDK.inject(RedisService.class).getSubConnection().sync().unsubscribe("flatsat:rx");
    }

    @Override
    public void read() {

    }

    @Override
    public void write(SNPacket packet) {
        // Only the packet's data is sent; its target is not part of the published message.
        SpaceSDK.inject(RedisService.class).getPubConnection().sync()
                .publish("flatsat:tx", Base64.getEncoder().encodeToString(packet.getData()));
    }
}
