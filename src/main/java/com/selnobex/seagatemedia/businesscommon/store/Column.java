package com.selnobex.seagatemedia.businesscommon.store;

import java.util.ArrayList;
import java.util.List;

/**
 * A column in a database table.
 * Column datatype constants are SQLite dynamic datatypes.
 */

public class Column {
    /*
     * SQLite text type
     */
    public static final String TYPE_TEXT = "TEXT";
    /*
     * SQLite integer type
     */
    public static final String TYPE_INTEGER = "INTEGER";
    /*
     * SQLite blob type
     */
    public static final String TYPE_BLOB = "BLOB";

    public static final String CONSTRAINT_PRIMARY_KEY = "PRIMARY KEY";
    public static final String CONSTRAINT_UNIQUE = "UNIQUE";
    public static final String CONSTRAINT_AUTOINCREMENT = "AUTOINCREMENT";

    private String name;
    private String type;
    private List<String> constrainList;
    /**
     * Cached space-joined form of constrainList. It is set to null on every change and rebuilt in
     * getConstraints.
     */
    private String constraints;

    /**
     * Instantiates a new column.
     *
     * @param name the name
     * @param type the type
     */
    public Column(String name, String type) {
        // Passes "" as a single constraint, so constrainList holds one empty entry and
        // getConstraints returns "".
        this(name, type, "");
    }

    /**
     * Instantiates a new column.
     *
     * @param name the name
     * @param type the type
     * @param constraints the constraints
     */
    public Column(String name, String type, String... constraints) {
        this.name = name;

        this.type = type;

        constrainList = new ArrayList<String>();

        for (String c : constraints) {
            addConstraint(c);
        }
    }

    /**
     * Add a constraint to column definition.
     * 
     * @param constraint {@link #CONSTRAINT_PRIMARY_KEY}
     * @return boolean whether element successfully added to
     * collection of column constraint
     */
    public synchronized boolean addConstraint(String constraint) {
        // Drops the cached string so the next getConstraints call reflects this change.
        constraints = null;
        return constrainList.add(constraint);
    }

    /**
     * Remove a constraint from the collection of column contraints.
     * 
     * @param constraint {@link #CONSTRAINT_PRIMARY_KEY}
     * @return boolean whether element successfully removed from the
     * collection of column constraints
     */
    public synchronized boolean removeConstraint(String constraint) {
        constraints = null;
        return constrainList.remove(constraint);
    }

    /**
     * Check if a constraint is applied to this column definition.
     * 
     * @param constraint {@link #CONSTRAINT_PRIMARY_KEY}
     * @return boolean whether element is a part of the collection of column constraints
     */
    public boolean hasConstraint(String constraint) {
        return constrainList.contains(constraint);
    }

    /**
     * Returns the column name.
     * 
     * @return the column name
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the column type.
     * 
     * @return the column type
     */
    public String getType() {
        return type;
    }

    /**
     * Returns the column constraints represented as a single String
     * 
     * @return  String of space separated values representing collection
     * of column constraints
     */
    public synchronized String getConstraints() {
        // Joins with single spaces and no trailing space. E.g. PRIMARY KEY and AUTOINCREMENT give
        // "PRIMARY KEY AUTOINCREMENT".
        if (constraints == null) {
            constraints = "";
            String[] cs = constrainList.toArray(new String[0]);
            for (int i = 0; i < cs.length; i++) {
                String s = ((i == cs.length - 1) ? "":" ");
                constraints += cs[i] + s;
            }
        }
        return constraints;
    }

}
