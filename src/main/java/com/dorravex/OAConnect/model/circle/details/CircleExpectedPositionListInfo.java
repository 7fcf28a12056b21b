/*
 * Holds a two-level tree of expected positions as Gson fills it: categories in infos, each with
 * its positions in children. There are no defaults and no setters, so a key the reply lacks leaves
 * infos, children or name null and an id 0.
 */
package com.dorravex.OAConnect.model.circle.details;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 期望职位列表（028001 的 domains，Gson 读取）：infos 为职位类别，每个类别的 children 为具体职位。
 */
public class CircleExpectedPositionListInfo {
    private List<CircleExpectedPositionTypeInfo> infos;

    public static class CircleExpectedPositionTypeInfo implements Serializable {
        private int id;
        private String name;
        private ArrayList<CircleExpectedPositionInfo> children;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the ArrayList Gson built, typed as a List; it is null when the category has no
         * children key.
         */
        public List<CircleExpectedPositionInfo> getChildren() {
            return children;
        }
    }

    public static class CircleExpectedPositionInfo implements Serializable {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public List<CircleExpectedPositionTypeInfo> getInfos() {
        return infos;
    }
}
