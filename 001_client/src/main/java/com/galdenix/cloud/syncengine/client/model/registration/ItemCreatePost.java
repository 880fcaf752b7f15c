/*
 * Request model for creating an item, built in Java and turned into JSON by Jackson, with each
 * field's @JsonProperty setting its wire key. Callers either fill the eagerly created Item, Pos
 * and lists through the getters or replace them with the setters. The outer class, Item and Price
 * drop null reference fields under NON_NULL. Primitive fields are always written because they
 * cannot be null.
 */
package com.galdenix.cloud.syncengine.client.model.registration;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * With nothing set, the body still holds item with active, isstock, ispurc and issale true,
 * version 1 and usepid false; the five lists as empty arrays; and itempos as {"ispos":true}. The
 * unit strings and Item's unset strings and ids are left out. NON_NULL keeps empty lists, because
 * only NON_EMPTY would drop them.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ItemCreatePost {

    /**
     * Created up front so callers can write getItem().setName(...) without constructing an Item;
     * only setItem(null) removes the item key.
     */
    @JsonProperty("item")
    private Item item = new Item();

    /**
     * The purchase, sale and stock unit strings stay null until set, and NON_NULL leaves each one
     * out of the JSON until then.
     */
    @JsonProperty("purcunit")
    private String purcUnit;

    @JsonProperty("saleunit")
    private String saleUnit;

    @JsonProperty("stockunit")
    private String stockUnit;

    /**
     * Starts empty so getUnitList().add(...) works right away; the idx each entry carries is set
     * by the caller, not derived from its position in the list.
     */
    @JsonProperty("unit")
    private List<Unit> unitList = new ArrayList<>();

    @JsonProperty("itembarcode")
    private List<Barcode> barcodeList = new ArrayList<>();

    @JsonProperty("price")
    private List<Price> priceList = new ArrayList<>();

    /**
     * Purchase and sale taxes use the same Tax type and differ only in their JSON key, itempurctax
     * versus itemsaletax.
     */
    @JsonProperty("itempurctax")
    private List<Tax> purchaseTaxList = new ArrayList<>();

    @JsonProperty("itemsaletax")
    private List<Tax> saleTaxList = new ArrayList<>();

    /**
     * Starts as a Pos whose ispos flag is true.
     */
    @JsonProperty("itempos")
    private Pos itemPos = new Pos();

    public String getPurcUnit() {
        return purcUnit;
    }

    public void setPurcUnit(String purcUnit) {
        this.purcUnit = purcUnit;
    }

    public String getSaleUnit() {
        return saleUnit;
    }

    public void setSaleUnit(String saleUnit) {
        this.saleUnit = saleUnit;
    }

    public String getStockUnit() {
        return stockUnit;
    }

    public void setStockUnit(String stockUnit) {
        this.stockUnit = stockUnit;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public List<Unit> getUnitList() {
        return unitList;
    }

    /**
     * Stores the caller's list reference itself, so later edits to that list show up in the
     * request, and passing null makes NON_NULL drop the unit key; the other setters assign the
     * same way.
     */
    public void setUnitList(List<Unit> unitList) {
        this.unitList = unitList;
    }

    public List<Barcode> getBarcodeList() {
        return barcodeList;
    }

    public void setBarcodeList(List<Barcode> barcodeList) {
        this.barcodeList = barcodeList;
    }

    public List<Price> getPriceList() {
        return priceList;
    }

    public void setPriceList(List<Price> priceList) {
        this.priceList = priceList;
    }

    public List<Tax> getPurchaseTaxList() {
        return purchaseTaxList;
    }

    public void setPurchaseTaxList(List<Tax> purchaseTaxList) {
        this.purchaseTaxList = purchaseTaxList;
    }

    public List<Tax> getSaleTaxList() {
        return saleTaxList;
    }

    public void setSaleTaxList(List<Tax> saleTaxList) {
        this.saleTaxList = saleTaxList;
    }

    public Pos getItemPos() {
        return itemPos;
    }

    public void setItemPos(Pos itemPos) {
        this.itemPos = itemPos;
    }

    /**
     * Core item record. Its own NON_NULL rule omits an unset code, name, type code, group, brand,
     * account ids and unit description, while its booleans and version are always written.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Item {

        @JsonProperty("code")
        private String code;

        /**
         * Annotating the field renames the whole property, so getName and setName also map to
         * name1 and Jackson writes the value once, not under both name and name1; the same holds
         * for the other renamed fields.
         */
        @JsonProperty("name1")
        private String name;

        @JsonProperty("active")
        private boolean active = true;

        @JsonProperty("itemtype_code")
        private String itemTypeCode;

        /**
         * The group, brand and account ids are Long rather than long, so an unset id is omitted
         * instead of being sent as 0.
         */
        @JsonProperty("itemgrp1_id")
        private Long itemGroupId;

        @JsonProperty("brand_id")
        private Long brandId;

        @JsonProperty("acccost")
        private Long accCost;

        @JsonProperty("accinv")
        private Long accInv;

        @JsonProperty("accsale")
        private Long accSale;

        @JsonProperty("accsret")
        private Long accSret;

        /**
         * The stock, purchase and sale flags all default to true, so a caller must clear them
         * explicitly.
         */
        @JsonProperty("isstock")
        private boolean stock = true;

        @JsonProperty("ispurc")
        private boolean purchasable = true;

        @JsonProperty("issale")
        private boolean saleable = true;

        @JsonProperty("unitdesc")
        private String unitDesc;

        /**
         * Starts at 1 and, being an int, is always sent.
         */
        @JsonProperty("version")
        private int version = 1;

        /**
         * Defaults to false and is still written, as usepid false.
         */
        @JsonProperty("usepid")
        private boolean usePid;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public String getItemTypeCode() {
            return itemTypeCode;
        }

        public void setItemTypeCode(String itemTypeCode) {
            this.itemTypeCode = itemTypeCode;
        }

        public Long getItemGroupId() {
            return itemGroupId;
        }

        public void setItemGroupId(Long itemGroupId) {
            this.itemGroupId = itemGroupId;
        }

        public Long getBrandId() {
            return brandId;
        }

        public void setBrandId(Long brandId) {
            this.brandId = brandId;
        }

        public Long getAccCost() {
            return accCost;
        }

        public void setAccCost(Long accCost) {
            this.accCost = accCost;
        }

        public Long getAccInv() {
            return accInv;
        }

        public void setAccInv(Long accInv) {
            this.accInv = accInv;
        }

        public Long getAccSale() {
            return accSale;
        }

        public void setAccSale(Long accSale) {
            this.accSale = accSale;
        }

        public Long getAccSret() {
            return accSret;
        }

        public void setAccSret(Long accSret) {
            this.accSret = accSret;
        }

        public boolean isStock() {
            return stock;
        }

        public void setStock(boolean stock) {
            this.stock = stock;
        }

        public boolean isPurchasable() {
            return purchasable;
        }

        public void setPurchasable(boolean purchasable) {
            this.purchasable = purchasable;
        }

        public boolean isSaleable() {
            return saleable;
        }

        public void setSaleable(boolean saleable) {
            this.saleable = saleable;
        }

        public String getUnitDesc() {
            return unitDesc;
        }

        public void setUnitDesc(String unitDesc) {
            this.unitDesc = unitDesc;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public boolean isUsePid() {
            return usePid;
        }

        public void setUsePid(boolean usePid) {
            this.usePid = usePid;
        }
    }

    /**
     * One unit entry: for example, new Unit(1, "BOX", new BigDecimal("12")) is written as
     * {"idx":1,"unit":"BOX","conv":12}. Without its own NON_NULL rule, a null unit or conversion
     * follows the ObjectMapper's default inclusion, which writes null out of the box.
     */
    public static class Unit {

        @JsonProperty("idx")
        private int index;

        @JsonProperty("unit")
        private String unit;

        @JsonProperty("conv")
        private BigDecimal conversion;

        /**
         * The no-argument constructor lets Jackson build instances when reading this type; the
         * three-argument one is for callers.
         */
        public Unit() {
        }

        public Unit(int index, String unit, BigDecimal conversion) {
            this.index = index;
            this.unit = unit;
            this.conversion = conversion;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public BigDecimal getConversion() {
            return conversion;
        }

        public void setConversion(BigDecimal conversion) {
            this.conversion = conversion;
        }
    }

    /**
     * One barcode entry keyed by idx; like Unit, it has no class-level NON_NULL, so a null barcode
     * follows the mapper's default inclusion.
     */
    public static class Barcode {

        @JsonProperty("idx")
        private int index;

        @JsonProperty("barcode")
        private String barcode;

        public Barcode() {
        }

        public Barcode(int index, String barcode) {
            this.index = index;
            this.barcode = barcode;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }
    }

    /**
     * One price row. NON_NULL omits an unset price level and any unset price column, so a row may
     * carry only price1.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public static class Price {

        /**
         * Primitive int, so a row whose currency was never set is sent with crc_id 0 rather than
         * omitted.
         */
        @JsonProperty("crc_id")
        private int currencyId;

        @JsonProperty("pricelvl_id")
        private Long priceLevelId;

        @JsonProperty("price1")
        private BigDecimal price1;

        @JsonProperty("price2")
        private BigDecimal price2;

        @JsonProperty("price3")
        private BigDecimal price3;

        public int getCurrencyId() {
            return currencyId;
        }

        public void setCurrencyId(int currencyId) {
            this.currencyId = currencyId;
        }

        public Long getPriceLevelId() {
            return priceLevelId;
        }

        public void setPriceLevelId(Long priceLevelId) {
            this.priceLevelId = priceLevelId;
        }

        public BigDecimal getPrice1() {
            return price1;
        }

        public void setPrice1(BigDecimal price1) {
            this.price1 = price1;
        }

        public BigDecimal getPrice2() {
            return price2;
        }

        public void setPrice2(BigDecimal price2) {
            this.price2 = price2;
        }

        public BigDecimal getPrice3() {
            return price3;
        }

        public void setPrice3(BigDecimal price3) {
            this.price3 = price3;
        }
    }

    /**
     * One tax line keyed by idx, with a tax code and calculation method as plain strings; like
     * Unit, it relies on the mapper's default null handling.
     */
    public static class Tax {

        @JsonProperty("idx")
        private int index;

        @JsonProperty("tax_code")
        private String code;

        @JsonProperty("calcmtd")
        private String calcMethod;

        public Tax() {

        }

        public Tax(int index, String code, String calcMethod) {
            this.index = index;
            this.code = code;
            this.calcMethod = calcMethod;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getCalcMethod() {
            return calcMethod;
        }

        public void setCalcMethod(String calcMethod) {
            this.calcMethod = calcMethod;
        }
    }

    /**
     * Wrapper for the single ispos flag, which defaults to true, so itempos is always sent as an
     * object with that one field.
     */
    public static class Pos {

        @JsonProperty("ispos")
        private boolean pos = true;

        public boolean isPos() {
            return pos;
        }

        public void setPos(boolean pos) {
            this.pos = pos;
        }
    }
}
