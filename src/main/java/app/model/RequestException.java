package app.model;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;

public class RequestException extends HttpException {
    private final HttpResponse response;

    public RequestException(String reasonPhrase, HttpResponse response) {
        super(reasonPhrase);
        this.response = response;
    }

    public HttpResponse getResponse() {
        return this.response;
    }

}
