package app.model;

import o4.ApiException;
import o4.HttpResponse;

public class RequestException extends ApiException {
    private final HttpResponse response;

    public RequestException(String reasonPhrase, HttpResponse response) {
        super(reasonPhrase);
        this.response = response;
    }

    public HttpResponse getResponse() {
        return this.response;
    }

}
