// Stand-in for the maker's table column description (com.galdenix.lib.data.Column).
package com.galdenix.lib.data;

/** A column of a BTable: its name in the table, a caption and its Variant data type. */
public class Column {
    private final String name;
    private final String caption;
    private final int dataType;

    public Column(String name, String caption, int dataType) {
        this.name = name;
        this.caption = caption;
        this.dataType = dataType;
    }

    public String getName() {
        return name;
    }

    public String getCaption() {
        return caption;
    }

    public int getDataType() {
        return dataType;
    }
}
