/*
 * Describes one table column (name, java.sql.Types code, display size, partition position) and
 * converts its type code to and from a column type name. The two static maps hold the conversion
 * in each direction. They are many-to-one, so a round trip can change the code: Types.CHAR maps to
 * "STRING", and "STRING" maps back to Types.VARCHAR. Equality and hashing use only the column
 * name, ignoring case.
 */
package org.apache.loader.tools.adapter.jdbc;

import java.sql.Types;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.loader.tools.adapter.LoaderAdapterError;
import org.apache.loader.tools.utils.LoadException;

public class ColumnInfo implements Cloneable {
    /**
     * Maps JDBC type codes to type names; codes missing here make getSqlTypeString throw
     * UNSUPPORT_DATA_TYPE.
     */
    private static final Map<Integer, String> typeMapping = new HashMap<>();
    /**
     * Maps upper-case bare type names back to one JDBC code each; it has no precision suffix, so
     * the decimal text built by getSqlTypeString is not a key here.
     */
    private static final Map<String, Integer> strMapping = new HashMap<>();
    /**
     * Scale given to every DECIMAL column, and also added to its size to get its precision.
     */
    private static final int DEFAULT_SCALE = 10;
    private static final int MAX_PRECISION = 38;

    static {
        typeMapping.put(Types.SMALLINT, "SMALLINT");
        typeMapping.put(Types.INTEGER, "INT");
        typeMapping.put(Types.BIGINT, "BIGINT");
        typeMapping.put(Types.FLOAT, "FLOAT");
        typeMapping.put(Types.REAL, "FLOAT");
        typeMapping.put(Types.DOUBLE, "DOUBLE");
        typeMapping.put(Types.NUMERIC, "DECIMAL");
        typeMapping.put(Types.DECIMAL, "DECIMAL");
        typeMapping.put(Types.BIT, "BOOLEAN");
        typeMapping.put(Types.BOOLEAN, "BOOLEAN");
        typeMapping.put(Types.CHAR, "STRING");
        typeMapping.put(Types.VARCHAR, "STRING");
        typeMapping.put(Types.LONGVARCHAR, "STRING");
        typeMapping.put(Types.NCHAR, "STRING");
        typeMapping.put(Types.NVARCHAR, "STRING");
        typeMapping.put(Types.LONGNVARCHAR, "STRING");
        typeMapping.put(Types.DATE, "DATE");
        typeMapping.put(Types.TIME, "TIMESTAMP");
        typeMapping.put(Types.TIMESTAMP, "TIMESTAMP");

        strMapping.put("SMALLINT", Types.SMALLINT);
        strMapping.put("INT", Types.INTEGER);
        strMapping.put("BIGINT", Types.BIGINT);
        strMapping.put("FLOAT", Types.FLOAT);
        strMapping.put("DOUBLE", Types.DOUBLE);
        strMapping.put("DECIMAL", Types.DECIMAL);
        strMapping.put("BOOLEAN", Types.BOOLEAN);
        strMapping.put("STRING", Types.VARCHAR);
        strMapping.put("DATE", Types.DATE);
        strMapping.put("TIMESTAMP", Types.TIMESTAMP);
    }

    public final String columnName;
    public int columnType;
    public int columnSize;
    /**
     * -1 is the value used when no partition position is given.
     */
    public int partitionPos = -1;

    public ColumnInfo(String columnName, int columnType, int columnSize) {
    	this(columnName, columnType, columnSize, -1/* default_partition_pos */);
    }

    public ColumnInfo(String columnName, int columnType, int columnSize, int partitionPos) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.columnSize = columnSize;
        this.partitionPos = partitionPos;
    }

    /**
     * Copy constructor used by clone; it copies all four fields.
     */
    public ColumnInfo(ColumnInfo other) {
        this.columnName = other.columnName;
        this.columnType = other.columnType;
        this.columnSize = other.columnSize;
        this.partitionPos = other.partitionPos;
    }

    /**
     * Upper-cases the name before the lookup, so "int" and "Int" both give Types.INTEGER; a null
     * name gives no key and throws.
     */
    public static int getTypeByTypeString(String type) {
        String upType = StringUtils.upperCase(type);
        if (!strMapping.containsKey(upType)) {
            throw new LoadException(LoaderAdapterError.UNSUPPORT_DATA_TYPE, " type " + type);
        }
        return strMapping.get(upType);
    }

    /**
     * Rejects unmapped codes first, so the switch below only sees supported types.
     */
    public String getSqlTypeString() {
        if (!typeMapping.containsKey(columnType)) {
            throw new LoadException(LoaderAdapterError.UNSUPPORT_DATA_TYPE,
                    columnName + " type " + columnType);
        }
        switch (columnType) {
            case Types.NUMERIC:
            case Types.DECIMAL:
                // Example: columnSize 20 gives precision 30 and the text "DECIMAL (30, 10) ", with
                // a space before and after; columnSize 35 gives 45, which is capped to 38.
                int precision = columnSize + DEFAULT_SCALE;
                precision = (precision > MAX_PRECISION) ? MAX_PRECISION : precision;
                return typeMapping.get(columnType) + String.format(" (%d, %d) ", precision, DEFAULT_SCALE);
            default:
                return typeMapping.get(columnType);
        }
    }

    @Override public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Column info [");
        sb.append("Name: ").append(columnName);
        sb.append(", Type: ").append(columnType);
        sb.append(", Size: ").append(columnSize);
        sb.append("]");
        return sb.toString();
    }

    @Override public ColumnInfo clone() {
        return new ColumnInfo(this);
    }

    /**
     * Only the name is checked, so two columns with the same name but different types are equal.
     */
    @Override public boolean equals(Object other) {
        if (other == null) {
            return false;
        }
        if (this == other) {
            return true;
        }
        if (other instanceof ColumnInfo) {
            ColumnInfo otherCol = (ColumnInfo)other;
            // Names are compared ignoring case; type, size and partition position are not compared.
            if (!StringUtils.equalsIgnoreCase(this.columnName, otherCol.columnName)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Upper-cases with Locale.ROOT so that names equal under equalsIgnoreCase give the same hash,
     * which keeps hash sets and maps consistent with equals.
     */
    @Override public int hashCode() {
        return columnName == null ? 0 : columnName.toUpperCase(Locale.ROOT).hashCode();
    }
}
