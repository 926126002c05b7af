/*
 * Lists the media kinds a LoadParams filter can name, each with a fixed code from 1 to 5; a static
 * block indexes them by code at class load.
 */
package com.selnobex.seagatemedia.data.browse.query;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum MediaType implements Serializable{
    VIDEO(1),
    MUSIC(2),
    PHOTO(3),
    DOC(4),
    MOMENTS(5);

    private int code;

    private static final Map<Integer, MediaType> BY_CODE = new HashMap<>();

    static {
        for (MediaType e : EnumSet.allOf(MediaType.class)){
            BY_CODE.put(e.getCode(), e);
        }
    }

    MediaType(int code) {
        this.code = code;
    }

    public int getCode() { return code; }
}
