package com.priravik.driver.responses;

/**
 * One group of the orders tab ("GetGroups"): the "orders" lists or the "zones", with its entries
 * ([keys], sent only with full info) and each entry's live numbers ([filters]).
 */
public class GroupResponse {
    public String id;
    public String name;
    public GroupKey[] keys;
    public FilterInfo[] filters;

    /** An entry of a group: an order list or a zone. */
    public static class GroupKey {
        public String id;
        public String name;
    }

    /** The live numbers of an entry: its orders and, for a zone, the distance to it. */
    public static class FilterInfo {
        public String id;
        public int orderCount;
        public String distance;
    }

    /** A row of the tab: a section header (type 0) or an entry with its numbers (type 1). */
    public static class GroupItem {
        private GroupKey key;
        private FilterInfo filter;
        private int type = 1;

        public GroupKey getKey() {
            return key;
        }

        public void setKey(GroupKey key) {
            this.key = key;
        }

        public FilterInfo getFilter() {
            return filter;
        }

        public void setFilter(FilterInfo filter) {
            this.filter = filter;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
