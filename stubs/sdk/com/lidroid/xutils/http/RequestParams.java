package com.lidroid.xutils.http;

/*
 * Stand-in for the xUtils HTTP library: only the members this app calls, plus the two getters
 * HttpUtils reads.
 */

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/** The body of a request: an entity, or form fields sent as x-www-form-urlencoded. */
public class RequestParams {

    private HttpEntity bodyEntity;
    private final List<NameValuePair> bodyParameters = new ArrayList<NameValuePair>();

    public RequestParams() {
    }

    /** Sets the body (e.g. a StringEntity); it wins over form fields. */
    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    /** Adds a form field. */
    public void addBodyParameter(String name, String value) {
        bodyParameters.add(new BasicNameValuePair(name, value));
    }

    /** The entity set by setBodyEntity, or null. */
    public HttpEntity getBodyEntity() {
        return bodyEntity;
    }

    /** The form fields in the order they were added. */
    public List<NameValuePair> getBodyParameters() {
        return bodyParameters;
    }
}
