package com.selnobex.seagatemedia.data.request;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotation storing the API endpoint path.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiEndpoint {

    /**
     * This is the bare path; buildUrlPath adds the slash and .psp. It is read by reflection, so
     * RUNTIME retention is required.
     */
    String path();

}
