/*
 * Executable web request whose protocol, headers and form body are set before execute.
 */
package com.selnobex.seagatemedia.business.service.webapi;

import java.util.Map;

public interface IWebApiRequest {
    IWebApiResponse execute();

    void setProtocol(String prot);

    void setHeaders(Map<String, String> h);

    void setFormData(String data);
}
