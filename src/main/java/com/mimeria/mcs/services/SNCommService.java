/*
 * Holds satellite key sets fetched from the mission-control API and moves bytes both ways.
 * routeOut wraps data in a new SNPacket for each registered adapter, and routeIn posts received
 * bytes, Base64-encoded, to the telemetry endpoint. loadKeys must run before getSatPair or getKeys
 * return anything. idMaps is a static map shared by all users of the class and filled by SNMain.
 */
package com.mimeria.mcs.services;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.snaju.nebula.entities.comm.CommAdapter;
import com.snaju.nebula.service.CommService;
import com.snaju.nebula.service.LogServiceOld;
import com.snaju.nebula.service.Service;
import com.mimeria.mcs.entites.comm.obj.PayloadPair;
import com.mimeria.mcs.entites.comm.obj.SNPacket;

import fr.devnied.bitlib.BytesUtils;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;

import javax.inject.Singleton;

import kong.unirest.HttpResponse;
import kong.unirest.Unirest;

@Singleton
public class SNCommService implements Service<SNCommService> {

    /**
     * Keys are satellite ids. If the response repeats an id, the later entry replaces the earlier
     * one.
     */
    private HashMap<Integer, PayloadPair> payloads;

    public static HashMap<Integer, Integer> idMaps = new HashMap<>();

    public SNCommService() {
        payloads = new HashMap<>();
    }

    public String getName() {
        return "SNCommService";
    }

    /**
     * Returns a copy. getPairs below returns the map's live view instead, which changes when
     * loadKeys runs again.
     */
    public ArrayList<PayloadPair> getKeys() {
        return new ArrayList<>(payloads.values());
    }

    /**
     * The map is cleared first, so a failed or rejected request leaves it empty. HTTP and JSON
     * errors are not caught here and reach the caller. The expected body is an object with a
     * boolean "success" and a "data" array of satellites, each with id, rx, tx, uhf and iv.
     */
    public void loadKeys() {
        payloads.clear();

        System.out.println("Pulling Keys...");
        JsonObject object = JsonParser.parseString(Unirest
                .get("https://mission-control.example/api/satellites")
                .asString()
                .getBody())
                .getAsJsonObject();

        // If "success" is missing or false, nothing is loaded and no error is raised.
        if(object.has("success") && object.get("success").getAsBoolean()) {
            int sizeInJson = object.get("data").getAsJsonArray().size();
            System.out.println("Found "+sizeInJson);
            for(JsonElement e : object.get("data").getAsJsonArray()) {

                JsonObject sat = e.getAsJsonObject();

                // Entries without an id are skipped. An entry with an id but no rx, tx, uhf or iv
                // makes get return null and getAsString throw, which ends the loop; entries loaded
                // before it stay in the map.
                if(sat.has("id")) {

                    System.out.println("Loading SAT #"+sat.get("id").getAsInt());

                    int id = sat.get("id").getAsInt();
                    byte[] rx   = Base64.getDecoder().decode(sat.get("rx").getAsString());
                    byte[] tx   = Base64.getDecoder().decode(sat.get("tx").getAsString());
                    byte[] uhf  = Base64.getDecoder().decode(sat.get("uhf").getAsString());
                    byte[] iv  = Base64.getDecoder().decode(sat.get("iv").getAsString());
                    PayloadPair payloadPair = new PayloadPair(rx, tx, uhf, iv);
                    payloads.put(id, payloadPair);

                    System.out.println("Finished "+payloads.size()+" / "+sizeInJson);
                }

            }
            System.out.println("Finished loading "+payloads.size()+" / "+sizeInJson);
        }
    }

    public Collection<PayloadPair> getPairs() {
        return payloads.values();
    }

    public PayloadPair getSatPair(int id) {
        return payloads.get(id);
    }

    /**
     * The same data array goes into each adapter's packet, so no adapter should change it.
     */
    public void routeOut(byte[] data, int target) {
        for(CommAdapter adapter : CommService.getAdapters().values()) {
            SNPacket packet = new SNPacket(target, data);
            adapter.write(packet);
        }
    }

    public void routeIn(byte[] data) {
        System.out.println("ROUTE-IN: "+BytesUtils.bytesToString(data));
        try {
            // The body is the Base64 encoding of the raw bytes.
            HttpResponse<String> response = Unirest.post("https://mission-control.example/api/telemetry").body(Base64.getEncoder().encode(data)).asString();
            System.out.println(response.getBody());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void register(SNCommService obj) {

    }

    @Override
    public LogServiceOld getLogger() {
        return null;
    }
}
