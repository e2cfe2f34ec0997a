/*
 * Stands in for the remote product service: the goods catalogue it serves, seeded from
 * data/catalogue.json and then kept in memory (stock, view and sales counts, subject code pools
 * change as requests come in; nothing is written back to the file).
 */
package stubs;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The product service's catalogue: goods with their SKUs and display categories.
 */
final class Catalogue {

    public List<Good> goods = new ArrayList<>();
    public List<CategoryShow> categoryShows = new ArrayList<>();

    static Catalogue load(Path file) throws IOException {
        return new ObjectMapper().configure(JsonParser.Feature.ALLOW_COMMENTS, true)
                .readValue(file.toFile(), Catalogue.class);
    }

    Good good(long goodId) {
        for (Good g : goods) {
            if (g.goodId == goodId) {
                return g;
            }
        }
        return null;
    }

    CategoryShow categoryShow(long categoryShowId) {
        for (CategoryShow s : categoryShows) {
            if (s.categoryShowId == categoryShowId) {
                return s;
            }
        }
        return null;
    }

    /** A good (spu). Group 2 = parcel (hszy), 3 = subject (kdb). Prices are decimal text. */
    static final class Good {
        public long goodId;
        public int group;
        public int type;
        public long storeId;
        public long categoryId;
        public String name;
        public String price;
        public String originalPrice;
        public String costPrice;
        public String groupPrice;
        public String extensionFee;
        public long goodsSalesBeginTime;
        public long goodsSalesEndTime;
        public long goodsShowBeginTime;
        public long goodsShowEndTime;
        public String excludedAreaDesc = "";
        public List<String> detailImages = new ArrayList<>();
        public List<String> videos = new ArrayList<>();
        public List<Tag> tags = new ArrayList<>();
        /** The good's own commission settings; null means the caller's default rule applies. */
        public Commission commission;
        public List<SpecGroup> specGroups = new ArrayList<>();
        /** A single-SKU good has one SKU whose id equals the good id. */
        public List<Sku> skus = new ArrayList<>();
        public int salesCount;
        public int viewCount;
        /** Unused subject codes per SKU id. */
        public Map<Long, List<String>> subjectCodes = new HashMap<>();

        /** The SKU with this id; a skuId of 0 means the good id. Null when unknown. */
        Sku sku(long skuId) {
            long id = skuId == 0 ? goodId : skuId;
            for (Sku s : skus) {
                if (s.skuId == id) {
                    return s;
                }
            }
            return null;
        }

        int usableQty() {
            int n = 0;
            for (Sku s : skus) {
                n += s.usableQty;
            }
            return n;
        }

        int totalQty() {
            int n = 0;
            for (Sku s : skus) {
                n += s.totalQty;
            }
            return n;
        }
    }

    /** A SKU with its stock; price fields left out fall back to the good's. */
    static final class Sku {
        public long skuId;
        public String price;
        public String originalPrice;
        public String costPrice;
        public String extensionFee;
        public int totalQty;
        public int currentQty;
        public int usableQty;
        public int orderQty;
    }

    static final class Tag {
        public long tagId;
        public String name;
        public String icon;
        public String describe;
        public int isEnable;
        public int sort;
    }

    /** Commission amounts (decimal text) and their types (1 money, 2 percent). */
    static final class Commission {
        public String justCommission;
        public String recommendCommission;
        public String operatorCommission;
        public String storeCommission;
        public String vipCommission;
        public String parentCommission;
        public int type;
        public int recommendType;
        public int operatorType;
        public int storeCmmType;
        public int vipType;
        public int parentType;
    }

    static final class SpecGroup {
        public long specTypeId;
        public String name;
        public List<Spec> specs = new ArrayList<>();
    }

    static final class Spec {
        public long id;
        public String value;
        public String image;
    }

    /** A display category: a named set of category ids (comma list) within a goods group. */
    static final class CategoryShow {
        public long categoryShowId;
        public int group;
        public String categoryList;
        public String name;
        public String icon;
        public String bigImage;
        public String remark;
        public int sort;
        public int isEnabled;
        public int type;
    }
}
