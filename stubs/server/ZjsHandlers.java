// Stand-in for the app's backend (not its code; run as stubs.server.Main):
// the trade map's host (ZJS requests).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.server.Api.Call;
import stubs.server.Api.Reply;

import static stubs.server.Content.d;
import static stubs.server.Content.match;
import static stubs.server.Content.s;

/**
 * The trade map's host (https://zjs.../znt/path, network.ZJSXml): goods on the map (ZJS001),
 * search history (ZJS003/ZJS004), suggestions (ZJS005), search (ZJS006), a farm (ZJS011), the
 * auction filters (ZJS012) and pages (ZJS013). Tables: "tradeAreas" (id, name, lat, lon),
 * "tradeFarms" (id = manuId: name, shopId, shopName, areaId, lat, lon, authSign, goods_url),
 * "tradeGoods" (id, categoryId, manuId, goodsName, goodsImg, goodsNum, weight, price, sellDate,
 * status, source), "tradeHints" (id = user id or session: words {word: times}).
 */
public final class ZjsHandlers {
    /** Below this zoom the map shows areas, above it farms. */
    static final double AREA_ZOOM = 9;

    static void register() {
        Api.on("ZJS001", ZjsHandlers::mapGoods);
        Api.on("ZJS003", ZjsHandlers::hints);
        Api.on("ZJS004", c -> {
            c.store.table("tradeHints").remove(who(c));
            return Reply.ok();
        });
        Api.on("ZJS005", ZjsHandlers::suggest);
        Api.on("ZJS006", ZjsHandlers::search);
        Api.on("ZJS011", ZjsHandlers::farm);
        Api.on("ZJS012", ZjsHandlers::filters);
        Api.on("ZJS013", ZjsHandlers::auction);
    }

    static String who(Call c) {
        User u = c.userOrNull();
        return u != null ? u.id : c.token == null ? "guest" : c.token;
    }

    static JsonObject farmOf(Call c, JsonObject goods) {
        JsonObject f = c.store.table("tradeFarms").get(s(goods, "manuId"));
        return f == null ? new JsonObject() : f;
    }

    static String areaName(Call c, JsonObject farm) {
        JsonObject a = c.store.table("tradeAreas").get(s(farm, "areaId"));
        return a == null ? "" : s(a, "name");
    }

    /** The goods of category that match keyword (goods, farm or area name) and the price/date filters. */
    static List<JsonObject> goods(Call c, String keyword) {
        String category = c.str("categoryId");
        double low = d(c.str("beginPrice")), high = d(c.str("endPrice"));
        String from = c.str("markBegDate"), to = c.str("markEndDate");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : c.store.table("tradeGoods").values()) {
            JsonObject f = farmOf(c, g);
            if (!category.isEmpty() && !category.equals(s(g, "categoryId"))) continue;
            if (!keyword.isEmpty() && !match(s(g, "goodsName") + " " + s(f, "name") + " " + areaName(c, f), keyword)) continue;
            double price = d(s(g, "price"));
            if (price < low || price > high) continue;
            if (!from.isEmpty() && s(g, "sellDate").compareTo(from) < 0 || !to.isEmpty() && s(g, "sellDate").compareTo(to) > 0) continue;
            list.add(g);
        }
        return list;
    }

    static int heads(JsonObject g) {
        double n = d(s(g, "goodsNum"));
        return Double.isNaN(n) ? 0 : (int) n;
    }

    /** Markers: one per farm (its first goods), or one per area with the head count and the zoom to open it. */
    static JsonArray markers(Call c, List<JsonObject> goods, boolean areas, JsonObject box) {
        Map<String, JsonObject> marks = new LinkedHashMap<>();
        for (JsonObject g : goods) {
            JsonObject f = farmOf(c, g);
            double lat = d(s(f, "lat")), lon = d(s(f, "lon"));
            if (box != null && !(lat >= d(s(box, "mapdownlan")) && lat <= d(s(box, "maprighlan"))
                    && lon >= d(s(box, "mapdownlon")) && lon <= d(s(box, "maprighlon")))) continue;
            JsonObject a = c.store.table("tradeAreas").get(s(f, "areaId"));
            String key = areas && a != null ? "a" + s(a, "id") : "f" + s(f, "id");
            JsonObject m = marks.get(key);
            if (m == null) {
                m = areas && a != null ? Api.obj("addrLat", s(a, "lat"), "addrLon", s(a, "lon"), "areaId", s(a, "id"), "title", s(a, "name"))
                        : Api.obj("addrLat", s(f, "lat"), "addrLon", s(f, "lon"), "manuId", s(f, "id"), "goodsId", s(g, "id"), "title", s(f, "name"));
                m.addProperty("count", "0");
                marks.put(key, m);
            }
            m.addProperty("count", String.valueOf(Integer.parseInt(s(m, "count")) + heads(g)));
        }
        JsonArray list = new JsonArray();
        marks.values().forEach(list::add);
        return list;
    }

    static Reply mapGoods(Call c) {
        double zoom = d(c.str("level"));
        String area = c.str("areaId");
        List<JsonObject> goods = goods(c, c.str("keyword").trim());
        if (!area.isEmpty()) goods.removeIf(g -> !area.equals(s(farmOf(c, g), "areaId")));
        boolean areas = area.isEmpty() && zoom < AREA_ZOOM;
        return Reply.ok().attr("zoom", String.valueOf((int) AREA_ZOOM + 1))
                .dom("markList", markers(c, goods, areas, area.isEmpty() ? c.attrs : null));
    }

    static JsonObject history(Call c) {
        return c.store.table("tradeHints").computeIfAbsent(who(c), k -> Api.obj("id", k, "words", new JsonObject()));
    }

    /** ZJS003: the words searched before, most used first, with what they find now. */
    static Reply hints(Call c) {
        List<Map.Entry<String, com.google.gson.JsonElement>> words = new ArrayList<>(Api.obj(history(c), "words").entrySet());
        words.sort((a, b) -> b.getValue().getAsInt() - a.getValue().getAsInt());
        JsonArray list = new JsonArray();
        for (Map.Entry<String, com.google.gson.JsonElement> w : words) {
            int n = 0;
            for (JsonObject g : goods(c, w.getKey())) n += heads(g);
            list.add(Api.obj("title", w.getKey(), "count", String.valueOf(n)));
        }
        return Reply.ok().attr("hintList", list);
    }

    /** ZJS005: goods, farm and area names containing keyword, with their head counts. */
    static Reply suggest(Call c) {
        String key = c.str("keyword").trim();
        Map<String, Integer> found = new LinkedHashMap<>();
        for (JsonObject g : goods(c, "")) {
            JsonObject f = farmOf(c, g);
            for (String name : new String[]{s(g, "goodsName"), s(f, "name"), areaName(c, f)}) {
                if (match(name, key)) found.merge(name, heads(g), Integer::sum);
            }
        }
        JsonArray list = new JsonArray();
        found.forEach((k, v) -> list.add(Api.obj("title", k, "count", String.valueOf(v))));
        return Reply.ok().dom("suggestList", list);
    }

    static Reply search(Call c) {
        String key = c.need("keyword", "请输入关键字").trim();
        JsonObject words = Api.obj(history(c), "words");
        words.addProperty(key, (words.has(key) ? words.get(key).getAsInt() : 0) + 1);
        JsonArray marks = markers(c, goods(c, key), false, null);
        return Reply.ok(marks.size() == 0 ? "没有找到相关信息" : "").dom("markList", marks);
    }

    static Reply farm(Call c) {
        JsonObject f = Content.row(c, "tradeFarms", c.str("manuId"), "该猪场不存在");
        String category = c.str("categoryId");
        JsonArray list = new JsonArray();
        for (JsonObject g : c.store.table("tradeGoods").values()) {
            if (!s(g, "manuId").equals(s(f, "id")) || (!category.isEmpty() && !category.equals(s(g, "categoryId")))) continue;
            list.add(Api.obj("goodsId", s(g, "id"), "goodsName", s(g, "goodsName"), "goodsNum", s(g, "goodsNum"), "weight", s(g, "weight"),
                    "price", s(g, "price"), "sellDate", s(g, "sellDate"), "source", s(g, "source")));
        }
        return Reply.ok().attr("manuId", s(f, "id")).attr("shopId", s(f, "shopId")).attr("shopName", s(f, "shopName"))
                .attr("manuName", s(f, "name")).attr("authSign", s(f, "authSign")).attr("goods_url", s(f, "goods_url"))
                .dom("goodsList", list);
    }

    /** ZJS012: the areas and farms that have auction goods (category 25). */
    static Reply filters(Call c) {
        JsonArray areas = new JsonArray(), farms = new JsonArray();
        areas.add(Api.obj("text", "全部地区", "value", ""));
        farms.add(Api.obj("text", "全部猪场", "value", ""));
        List<String> seen = new ArrayList<>();
        for (JsonObject g : c.store.table("tradeGoods").values()) {
            if (!"25".equals(s(g, "categoryId"))) continue;
            JsonObject f = farmOf(c, g);
            if (!seen.contains("a" + s(f, "areaId")) && c.store.table("tradeAreas").containsKey(s(f, "areaId"))) {
                seen.add("a" + s(f, "areaId"));
                areas.add(Api.obj("text", areaName(c, f), "value", s(f, "areaId")));
            }
            if (!seen.contains("f" + s(f, "id"))) {
                seen.add("f" + s(f, "id"));
                farms.add(Api.obj("text", s(f, "name"), "value", s(f, "id")));
            }
        }
        return Reply.ok().dom("areaList", areas).dom("manuList", farms);
    }

    /** ZJS013: auction goods, 10 a page (currPageNum 1..), by area, farm and weight "min-max". */
    static Reply auction(Call c) {
        String area = c.str("adrId"), farm = c.str("prodId");
        String[] w = c.str("weight").split("-");
        double wLow = w.length > 0 ? d(w[0]) : Double.NaN, wHigh = w.length > 1 ? d(w[1]) : Double.NaN;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject g : c.store.table("tradeGoods").values()) {
            JsonObject f = farmOf(c, g);
            if (!"25".equals(s(g, "categoryId")) || (!area.isEmpty() && !area.equals(s(f, "areaId")))
                    || (!farm.isEmpty() && !farm.equals(s(f, "id")))) continue;
            double weight = d(s(g, "weight"));
            if (weight < wLow || weight > wHigh) continue;
            list.add(Api.obj("goodsId", s(g, "id"), "goodsName", s(g, "goodsName"), "goodsImg", s(g, "goodsImg"), "manuName", s(f, "name"),
                    "address", areaName(c, f), "goodsNum", s(g, "goodsNum"), "weight", s(g, "weight"), "price", s(g, "price"),
                    "sellDate", s(g, "sellDate"), "status", s(g, "status")));
        }
        return Reply.ok().dom("goodsList", Api.page(list, c.num("currPageNum", 1) - 1, 10));
    }
}
