/*
 * Checks the map and label JSON parsers in plain JUnit with no Android runtime. A LabelModel tree
 * goes through LabelJsonConverter and back, MapPointRepository filters map points and fills in
 * their defaults, and MapBottomRepository always returns usable lists. PigDataParser combines one
 * reply-level object with one list-level object. The repositories and parsers are singletons from
 * getInstance(). Null input is expected to give empty results, not exceptions.
 */
package com.dorravex.OAConnect.manager.json;

import com.dorravex.OAConnect.manager.json.industry.LabelJsonConverter;
import com.dorravex.OAConnect.manager.json.parser.MapBottomRepository;
import com.dorravex.OAConnect.manager.json.parser.MapPointRepository;
import com.dorravex.OAConnect.manager.json.parser.PigDataParser;
import com.dorravex.OAConnect.model.industry.LabelModel;
import com.dorravex.OAConnect.model.pig.PigFarmInfo;
import com.dorravex.OAConnect.model.pig.PigMapMarkLocation;
import com.dorravex.OAConnect.model.server.ZntServerMapBottom;
import com.dorravex.OAConnect.model.server.function.ZntServerFunctionMapPoint;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MapAndLabelParsersTest {

    /**
     * Inputs are written with single quotes, so values must not contain apostrophes. The text must
     * be a JSON object, or getAsJsonObject throws.
     */
    private static JsonObject json(String text) {
        return new JsonParser().parse(text.replace('\'', '"')).getAsJsonObject();
    }

    @Test
    public void labelTreeSurvivesRoundTrip() {
        // A three-level tree: 1 has children 11 and 12, and 11 has child 111. Nodes without a
        // "children" key report hasChildren false. A missing site is expected as "", not null.
        LabelModel pig = LabelJsonConverter.fromJson(json("{'id':'1','label':'养猪','product':'猪场',"
                + "'site':'http://s/1','isLogin':true,'children':[{'id':'11','label':'种猪',"
                + "'children':[{'id':'111','label':'公猪'}]},{'id':'12','label':'肥猪'}]}"));
        assertTrue(pig.hasChildren());
        assertEquals("11", pig.getChildren().get(0).getId());
        assertEquals("公猪", pig.getChildren().get(0).getChildren().get(0).getLabel());
        assertFalse(pig.getChildren().get(1).hasChildren());
        assertEquals("", pig.getChildren().get(1).getSite());

        // toJson followed by fromJson keeps product, isLogin and the grandchild id, so the
        // converter writes every level of the tree.
        LabelModel back = LabelJsonConverter.fromJson(LabelJsonConverter.toJson(pig));
        assertEquals("猪场", back.getProduct());
        assertTrue(back.isLogin());
        assertEquals("111", back.getChildren().get(0).getChildren().get(0).getId());
    }

    @Test
    public void mapPointsNeedCoordinatesAndTakeTheCategoryAsOrigin() {
        // Point 2 has an empty lat and is expected to be dropped, which leaves 2 points. The
        // second argument "-1" is the origin for points without one, while point 3 keeps its own
        // '5'. A missing clickType defaults to 1.
        List<ZntServerFunctionMapPoint> points = MapPointRepository.getInstance().parse(json(
                "{'pointList':[{'id':'1','sid':'s1','lat':'30.1','lng':'120.2','tips':'猪场'},"
                        + "{'id':'2','sid':'s2','lat':'','lng':'120.2'},"
                        + "{'id':'3','sid':'s3','lat':'31','lng':'121','origin':'5','clickType':2,'url':'http://u'}]}"), "-1");
        assertEquals(2, points.size());
        assertEquals("-1", points.get(0).getOrigin());
        assertEquals(1, points.get(0).getClickType());
        assertEquals("5", points.get(1).getOrigin());
        assertEquals(2, points.get(1).getClickType());
        // A point holding only sid and id equals the parsed one. So equality does not depend on
        // lat, lng, tips, origin or click type.
        ZntServerFunctionMapPoint same = new ZntServerFunctionMapPoint();
        same.setSid("s1");
        same.setId("1");
        assertEquals(same, points.get(0));
        // A null reply gives an empty list rather than an exception.
        assertTrue(MapPointRepository.getInstance().parse(null, "-1").isEmpty());
    }

    @Test
    public void mapBottomAlwaysHasListsAndLabel() {
        // A null reply still gives an object whose items, label_first and label_third are all
        // non-null.
        ZntServerMapBottom empty = MapBottomRepository.getInstance().parse(null);
        assertNotNull(empty.getItems());
        assertNotNull(empty.getLabel_first());
        assertNotNull(empty.getLabel_third());

        // label_first is a JSON array of labels and label_third a single object, and both are
        // parsed into their own types.
        ZntServerMapBottom bottom = MapBottomRepository.getInstance().parse(json("{'title':'张三的服务','isSelf':true,"
                + "'label_first':[{'type':'2','text':'认证','color':'#ff4e4e'}],"
                + "'label_third':{'imgUrl':'http://i','text':'去这里','isNavigation':true},"
                + "'items':[{'title':'配种','price':'100'}]}"));
        assertEquals("张三的服务", bottom.getTitle());
        assertTrue(bottom.isSelf());
        assertEquals("2", bottom.getLabel_first().get(0).type);
        assertTrue(bottom.getLabel_third().isNavigation());
        assertEquals("100", bottom.getItems().get(0).getPrice());
    }

    @Test
    public void pigMarkersTakeTheReplyZoomAndFarmKeepsItsGoods() {
        // The first object holds reply-level values. Its zoom '9' goes to the mark that has none,
        // and the second mark keeps its own '12'. A missing manuId stays null here.
        List<PigMapMarkLocation> marks = PigDataParser.getInstance().parseMarkLocations(json("{'zoom':'9'}"),
                json("{'markList':[{'addrLat':'30','addrLon':'120','areaId':'33'},"
                        + "{'addrLat':'31','addrLon':'121','manuId':'m1','zoom':'12'}]}"));
        assertEquals("9", marks.get(0).zoom);
        assertEquals("12", marks.get(1).zoom);
        assertNull(marks.get(0).manuId);

        // Shop fields come from the first object and goods from the second's goodsList.
        PigFarmInfo farm = PigDataParser.getInstance().parseFarmInfo(json("{'shopName':'某猪场','authSign':'2'}"),
                json("{'goodsList':[{'goodsId':'g1','source':'7'}]}"));
        assertEquals("2", farm.authSign);
        assertEquals("7", farm.framGoodsList.get(0).source);
        // When both inputs are null, authSign is expected as "".
        assertEquals("", PigDataParser.getInstance().parseFarmInfo(null, null).authSign);
        // The list is read from the key named by the second argument, and the entry with an empty
        // value is kept too.
        assertEquals(2, PigDataParser.getInstance().parseSpinnerList(json(
                "{'areaList':[{'text':'全部','value':''},{'text':'河南','value':'41'}]}"), "areaList").size());
    }
}
