/*
 * Wraps one record for Gson: the outer object exposes a single Data under the key items, and Data
 * carries an item id, an idx string and a branch id.
 */
package com.galdenix.cloud.syncengine.client.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItemFavoritePost {

    /**
     * The key is plural, but items maps to one Data object, not a list.
     */
    @SerializedName("items")
    @Expose
    private ItemFavoritePost.Data data;

    public ItemFavoritePost.Data getData() {
        return data;
    }

    public void setData(ItemFavoritePost.Data data) {
        this.data = data;
    }

    public class Data {
        /**
         * item_id and branch_id are primitive longs, so an unset value is written as 0 rather than
         * left out.
         */
        @SerializedName("item_id")
        @Expose
        private long item_id;
        @SerializedName("idx")
        @Expose
        private String idx;
        @SerializedName("branch_id")
        @Expose
        private long branch_id;

        public long getItem_id() {
            return item_id;
        }

        public void setItem_id(long item_id) {
            this.item_id = item_id;
        }

        public String getIdx() {
            return idx;
        }

        public void setIdx(String idx) {
            this.idx = idx;
        }

        public long getBranch_id() {
            return branch_id;
        }

        public void setBranch_id(long branch_id) {
            this.branch_id = branch_id;
        }


    }


}
