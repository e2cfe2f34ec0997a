-- Tables and views of the goods service (MariaDB). Safe to run repeatedly: tables are created only
-- when missing and views are replaced. Column names and types follow the JPA entities under
-- com.teldenor.goods.persistence.po, and primitive-mapped columns are NOT NULL DEFAULT 0.

CREATE TABLE IF NOT EXISTS community.g_goods (
    good_id BIGINT NOT NULL PRIMARY KEY,
    good_code VARCHAR(64),
    good_group INT,
    type INT NOT NULL DEFAULT 0,
    status INT NOT NULL DEFAULT 0,
    store_id BIGINT NOT NULL DEFAULT 0,
    supplier_id BIGINT NOT NULL DEFAULT 0,
    relation_good_id BIGINT NOT NULL DEFAULT 0,
    group_stock INT NOT NULL DEFAULT 0,
    title VARCHAR(255),
    short_title VARCHAR(255),
    main_rectangle_image VARCHAR(512),
    main_square_image VARCHAR(512),
    goods_category_id VARCHAR(32),
    goods_category_parent_id VARCHAR(32),
    goods_tag VARCHAR(512),
    goods_detail_oss VARCHAR(255),
    after_sale_type VARCHAR(64),
    price DECIMAL(12,2),
    original_price DECIMAL(12,2),
    cost_price DECIMAL(12,2),
    group_price DECIMAL(12,2),
    total_commission DECIMAL(12,2),
    need_address INT NOT NULL DEFAULT 0,
    buy_max_number INT NOT NULL DEFAULT 0,
    buy_min_number INT NOT NULL DEFAULT 0,
    restrict_qty INT NOT NULL DEFAULT 0,
    is_skued INT NOT NULL DEFAULT 0,
    sort INT NOT NULL DEFAULT 0,
    sales_count INT NOT NULL DEFAULT 0,
    access_count INT NOT NULL DEFAULT 0,
    goods_sales_begin_time BIGINT NOT NULL DEFAULT 0,
    goods_sales_end_time BIGINT NOT NULL DEFAULT 0,
    goods_show_begin_time BIGINT NOT NULL DEFAULT 0,
    goods_show_end_time BIGINT NOT NULL DEFAULT 0,
    is_delete_time BIGINT NOT NULL DEFAULT 0,
    sync_time BIGINT NOT NULL DEFAULT 0,
    create_time BIGINT NOT NULL DEFAULT 0,
    create_user VARCHAR(64),
    update_time BIGINT NOT NULL DEFAULT 0,
    update_user VARCHAR(64),
    KEY idx_relation_good_id (relation_good_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS community.g_goods_sku (
    sku_id BIGINT NOT NULL PRIMARY KEY,
    good_id BIGINT NOT NULL DEFAULT 0,
    good_group INT,
    type INT NOT NULL DEFAULT 0,
    status INT NOT NULL DEFAULT 0,
    title VARCHAR(255),
    sku_name VARCHAR(255),
    image VARCHAR(512),
    price DECIMAL(12,2),
    original_price DECIMAL(12,2),
    cost_price DECIMAL(12,2),
    group_price DECIMAL(12,2),
    total_commission DECIMAL(12,2),
    buy_max_number INT NOT NULL DEFAULT 0,
    restrict_qty INT NOT NULL DEFAULT 0,
    spec_join_id VARCHAR(1024),
    spec_join_json VARCHAR(4000),
    is_delete_time BIGINT NOT NULL DEFAULT 0,
    create_time BIGINT NOT NULL DEFAULT 0,
    create_user VARCHAR(64),
    update_time BIGINT NOT NULL DEFAULT 0,
    update_user VARCHAR(64),
    KEY idx_good_id (good_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS community.g_goods_stock (
    id BIGINT NOT NULL PRIMARY KEY,
    code VARCHAR(64),
    good_id BIGINT NOT NULL DEFAULT 0,
    good_code VARCHAR(64),
    sku_id BIGINT NOT NULL DEFAULT 0,
    store_id BIGINT NOT NULL DEFAULT 0,
    type INT NOT NULL DEFAULT 0,
    total_qty INT NOT NULL DEFAULT 0,
    current_qty INT NOT NULL DEFAULT 0,
    usable_qty INT NOT NULL DEFAULT 0,
    order_qty INT NOT NULL DEFAULT 0,
    lock_qty INT NOT NULL DEFAULT 0,
    delete_time BIGINT NOT NULL DEFAULT 0,
    create_time BIGINT NOT NULL DEFAULT 0,
    update_time BIGINT NOT NULL DEFAULT 0,
    KEY idx_good_id (good_id),
    KEY idx_sku_id (sku_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS community.g_goods_image (
    id BIGINT NOT NULL PRIMARY KEY,
    good_id BIGINT NOT NULL DEFAULT 0,
    type INT NOT NULL DEFAULT 0,
    image VARCHAR(512),
    sort INT NOT NULL DEFAULT 0,
    KEY idx_good_id (good_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS community.g_goods_spec_join (
    id BIGINT NOT NULL PRIMARY KEY,
    code VARCHAR(64),
    good_id BIGINT NOT NULL DEFAULT 0,
    good_code VARCHAR(64),
    store_id BIGINT NOT NULL DEFAULT 0,
    good_group INT,
    good_spec_id BIGINT NOT NULL DEFAULT 0,
    good_spec_name VARCHAR(128),
    good_spec_value_id BIGINT,
    good_spec_value VARCHAR(255),
    image VARCHAR(512),
    create_time BIGINT NOT NULL DEFAULT 0,
    KEY idx_good_id (good_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS community.g_goods_spec_type (
    id BIGINT NOT NULL PRIMARY KEY,
    name VARCHAR(128),
    category_id BIGINT,
    good_id BIGINT,
    good_group INT,
    need_image INT,
    is_enable INT NOT NULL DEFAULT 0,
    create_time BIGINT NOT NULL DEFAULT 0,
    create_user VARCHAR(64),
    update_time BIGINT NOT NULL DEFAULT 0,
    update_user VARCHAR(64),
    KEY idx_good_id (good_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS community.g_goods_spec_value (
    id BIGINT NOT NULL PRIMARY KEY,
    good_id BIGINT,
    category_id BIGINT,
    spec_type_id BIGINT NOT NULL DEFAULT 0,
    value VARCHAR(255),
    key_word VARCHAR(128),
    image VARCHAR(512),
    sort INT NOT NULL DEFAULT 0,
    is_enable INT NOT NULL DEFAULT 0,
    good_group INT,
    create_time BIGINT NOT NULL DEFAULT 0,
    create_user VARCHAR(64),
    update_time BIGINT NOT NULL DEFAULT 0,
    update_user VARCHAR(64),
    KEY idx_good_id (good_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS community.g_goods_category (
    category_id BIGINT NOT NULL PRIMARY KEY,
    pid BIGINT NOT NULL DEFAULT 0,
    name VARCHAR(128),
    icon VARCHAR(512),
    big_image VARCHAR(512),
    type INT,
    good_group INT,
    store_id BIGINT,
    remark VARCHAR(512),
    sort INT NOT NULL DEFAULT 0,
    is_enable INT NOT NULL DEFAULT 0,
    create_time BIGINT NOT NULL DEFAULT 0,
    create_user VARCHAR(64),
    update_time BIGINT NOT NULL DEFAULT 0,
    update_user VARCHAR(64),
    KEY idx_pid (pid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS community.g_goods_category_show (
    category_show_id BIGINT NOT NULL PRIMARY KEY,
    category_list VARCHAR(2000),
    name VARCHAR(128),
    icon VARCHAR(512),
    big_image VARCHAR(512),
    remark VARCHAR(512),
    good_group INT,
    store_id BIGINT,
    is_enable INT,
    sort INT,
    create_time BIGINT NOT NULL DEFAULT 0,
    create_user VARCHAR(64),
    update_time BIGINT NOT NULL DEFAULT 0,
    update_user VARCHAR(64)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS community.g_goods_tag (
    id BIGINT NOT NULL PRIMARY KEY,
    name VARCHAR(128),
    icon VARCHAR(512),
    `describe` VARCHAR(255),
    type INT NOT NULL DEFAULT 0,
    is_enable INT NOT NULL DEFAULT 0,
    sort INT NOT NULL DEFAULT 0,
    create_time BIGINT NOT NULL DEFAULT 0,
    create_user VARCHAR(64),
    update_time BIGINT NOT NULL DEFAULT 0,
    update_user VARCHAR(64)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS community.g_goods_coupon_record (
    id BIGINT NOT NULL PRIMARY KEY,
    coupon VARCHAR(128),
    good_id BIGINT,
    sku_id BIGINT,
    order_id VARCHAR(64),
    create_time BIGINT NOT NULL DEFAULT 0,
    KEY idx_order_id (order_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS community.g_goods_subject_coupons (
    id BIGINT NOT NULL PRIMARY KEY,
    good_id BIGINT,
    sku_id BIGINT,
    coupon VARCHAR(128),
    used INT,
    is_deleted INT NOT NULL DEFAULT 0,
    create_time BIGINT NOT NULL DEFAULT 0,
    use_time BIGINT NOT NULL DEFAULT 0,
    KEY idx_sku_id (sku_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS community.g_goods_community_pick_up (
    id BIGINT NOT NULL PRIMARY KEY,
    good_id BIGINT NOT NULL DEFAULT 0,
    type INT NOT NULL DEFAULT 0,
    value VARCHAR(255),
    create_time BIGINT NOT NULL DEFAULT 0,
    create_user VARCHAR(64),
    update_time BIGINT NOT NULL DEFAULT 0,
    update_user VARCHAR(64),
    KEY idx_good_id (good_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS community.g_goods_community_sales_rules (
    id BIGINT NOT NULL PRIMARY KEY,
    good_id BIGINT NOT NULL DEFAULT 0,
    good_code VARCHAR(64),
    type INT,
    value VARCHAR(4000),
    is_white INT NOT NULL DEFAULT 0,
    create_time BIGINT NOT NULL DEFAULT 0,
    create_user VARCHAR(64),
    update_time BIGINT NOT NULL DEFAULT 0,
    update_user VARCHAR(64),
    KEY idx_good_id (good_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS community.g_goods_stock_record (
    id BIGINT NOT NULL PRIMARY KEY,
    good_id BIGINT NOT NULL DEFAULT 0,
    sku_id BIGINT NOT NULL DEFAULT 0,
    stock_id BIGINT NOT NULL DEFAULT 0,
    store_id BIGINT NOT NULL DEFAULT 0,
    current_qty_before INT NOT NULL DEFAULT 0,
    current_qty_after INT NOT NULL DEFAULT 0,
    current_qty_change INT NOT NULL DEFAULT 0,
    usable_qty_before INT NOT NULL DEFAULT 0,
    usable_qty_after INT NOT NULL DEFAULT 0,
    usable_qty_change INT NOT NULL DEFAULT 0,
    order_qty_before INT NOT NULL DEFAULT 0,
    order_qty_after INT NOT NULL DEFAULT 0,
    order_qty_change INT NOT NULL DEFAULT 0,
    lock_qty_before INT NOT NULL DEFAULT 0,
    lock_qty_after INT NOT NULL DEFAULT 0,
    lock_qty_change INT NOT NULL DEFAULT 0,
    business_no INT NOT NULL DEFAULT 0,
    order_id VARCHAR(64),
    create_time BIGINT NOT NULL DEFAULT 0,
    KEY idx_order_id (order_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS community.g_goods_community_commission (
    id BIGINT NOT NULL PRIMARY KEY,
    sku_id BIGINT NOT NULL DEFAULT 0,
    good_id BIGINT NOT NULL DEFAULT 0,
    type INT NOT NULL DEFAULT 0,
    recommend_type INT NOT NULL DEFAULT 0,
    operator_type INT,
    store_cmm_type INT NOT NULL DEFAULT 0,
    vip_type INT NOT NULL DEFAULT 0,
    parent_type INT NOT NULL DEFAULT 0,
    just_commission DECIMAL(12,4),
    recommend_commission DECIMAL(12,4),
    operator_commission DECIMAL(12,4),
    store_commission DECIMAL(12,4),
    vip_commission DECIMAL(12,4),
    parent_commission DECIMAL(12,4),
    create_time BIGINT NOT NULL DEFAULT 0,
    create_user VARCHAR(64),
    update_time BIGINT NOT NULL DEFAULT 0,
    update_user VARCHAR(64),
    KEY idx_good_id (good_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;


CREATE TABLE IF NOT EXISTS community.s_entity_modify_logs (
    log_id BIGINT NOT NULL PRIMARY KEY,
    entity VARCHAR(64),
    entity_desc VARCHAR(128),
    entity_id VARCHAR(64),
    field VARCHAR(64),
    previous_val TEXT,
    current_val TEXT,
    previous_val_desc TEXT,
    current_val_desc TEXT,
    type INT NOT NULL DEFAULT 0,
    business_type INT,
    store_id BIGINT NOT NULL DEFAULT 0,
    update_user VARCHAR(64),
    update_time BIGINT NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Goods on shelf: status up (1), not deleted, inside the show window. Times are yyyyMMddHHmmss
-- numbers, up is 1 while the sale window is open. Quantities come from the live stock rows of the
-- good: the SKU rows (type 1) summed for a good with SKUs, else its own row (type 2).
CREATE OR REPLACE VIEW community.view_goods_up_new AS
SELECT g.good_id, g.title, g.short_title, g.main_rectangle_image, g.main_square_image, g.goods_tag,
       g.goods_category_id, g.type, g.good_group, g.store_id, g.supplier_id, g.relation_good_id,
       g.group_stock, g.price, g.original_price, g.cost_price, g.group_price, g.sales_count, g.sort,
       CASE WHEN g.goods_sales_begin_time <= CAST(DATE_FORMAT(NOW(), '%Y%m%d%H%i%s') AS UNSIGNED)
             AND g.goods_sales_end_time >= CAST(DATE_FORMAT(NOW(), '%Y%m%d%H%i%s') AS UNSIGNED)
            THEN 1 ELSE 0 END AS up,
       g.goods_sales_begin_time, g.goods_sales_end_time, g.goods_show_begin_time, g.goods_show_end_time,
       st.current_qty, st.usable_qty, st.total_qty, g.update_time
FROM community.g_goods g
LEFT JOIN (SELECT good_id, type,
                  CAST(SUM(current_qty) AS SIGNED) AS current_qty,
                  CAST(SUM(usable_qty) AS SIGNED) AS usable_qty,
                  CAST(SUM(total_qty) AS SIGNED) AS total_qty
           FROM community.g_goods_stock
           WHERE delete_time = 0
           GROUP BY good_id, type) st
       ON st.good_id = g.good_id AND st.type = IF(g.is_skued = 1, 1, 2)
WHERE g.status = 1 AND g.is_delete_time = 0
  AND g.goods_show_begin_time <= CAST(DATE_FORMAT(NOW(), '%Y%m%d%H%i%s') AS UNSIGNED)
  AND g.goods_show_end_time >= CAST(DATE_FORMAT(NOW(), '%Y%m%d%H%i%s') AS UNSIGNED);

-- One row per live stock row of a live good: id is the SKU id, or the good id for the row
-- of the good itself. The s_ columns are the SKU values, null on the row of the good itself.
-- Total commission, buy limit and group price take the SKU value when there is one.
CREATE OR REPLACE VIEW community.view_goods_sku1 AS
SELECT st.sku_id AS id, g.good_id, g.store_id, g.supplier_id, g.good_group, g.type, g.status,
       s.status AS s_status, g.group_stock, g.relation_good_id, g.need_address,
       IFNULL(s.total_commission, g.total_commission) AS total_commission,
       IFNULL(s.buy_max_number, g.buy_max_number) AS buy_max_number, g.buy_min_number,
       g.restrict_qty, s.restrict_qty AS s_restrict_qty,
       g.title, g.short_title, s.sku_name, g.main_rectangle_image, g.main_square_image,
       g.price, s.price AS s_price, g.cost_price, s.cost_price AS s_cost_price,
       g.original_price, s.original_price AS s_original_price,
       IFNULL(s.group_price, g.group_price) AS group_price,
       g.goods_sales_begin_time, g.goods_sales_end_time
FROM community.g_goods_stock st
JOIN community.g_goods g ON g.good_id = st.good_id
LEFT JOIN community.g_goods_sku s ON s.sku_id = st.sku_id AND s.is_delete_time = 0
WHERE st.delete_time = 0 AND g.is_delete_time = 0
  AND (st.sku_id = st.good_id OR s.sku_id IS NOT NULL);
