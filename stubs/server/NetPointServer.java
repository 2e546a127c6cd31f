/*
 * Stand-in for the app's server: serves netPointList and carNums from stubs/server/netpoints.json
 * on a loopback port, in the app's reply form {"code", "message", "data"}.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NetPointServer {
    /**
     * Starts the server on the given loopback port (0 for a free one) and returns it running.
     */
    public static HttpServer start(int port) throws IOException {
        JsonArray points = JsonParser.parseString(Files.readString(Paths.get("stubs/server/netpoints.json")))
                .getAsJsonObject().getAsJsonArray("points");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/netPointList", exchange -> {
            Map<String, String> query = query(exchange);
            String cityCode = query.getOrDefault("cityCode", "");
            String keyword = query.getOrDefault("keyword", "");
            JsonArray netPoints = new JsonArray();
            JsonArray operators = new JsonArray();
            Set<String> operatorNames = new HashSet<>();
            boolean cityKnown = cityCode.isEmpty();
            for (JsonElement element : points) {
                JsonObject point = element.getAsJsonObject();
                if (!cityCode.isEmpty() && !cityCode.equals(point.get("CityCode").getAsString())) {
                    continue;
                }
                cityKnown = true;
                if (point.get("RLName").getAsString().contains(keyword)) {
                    netPoints.add(point);
                    String operator = point.get("ROShortName").getAsString();
                    if (operatorNames.add(operator)) {
                        JsonObject entry = new JsonObject();
                        entry.addProperty("ROShortName", operator);
                        operators.add(entry);
                    }
                }
            }
            if (!cityKnown) {
                reply(exchange, "1", "该城市暂未开通租车服务", null);
                return;
            }
            JsonObject data = new JsonObject();
            data.add("netPoints", netPoints);
            data.add("operators", operators);
            reply(exchange, "0", "成功", data);
        });
        server.createContext("/carNums", exchange -> {
            JsonArray carNums = new JsonArray();
            for (JsonElement element : points) {
                JsonObject point = element.getAsJsonObject();
                JsonObject carNum = new JsonObject();
                carNum.add("RLID", point.get("RLID"));
                carNum.addProperty("EVCNum", point.get("EVCNumber").getAsString());
                carNum.add("EVCTotalNum", point.get("EVCTotalNumber"));
                carNums.add(carNum);
            }
            reply(exchange, "0", "成功", carNums);
        });
        server.start();
        return server;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String code, String message, JsonElement data)
            throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.add("data", data);
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
