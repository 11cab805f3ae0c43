package model;

/**
 * A message model: its type, its code and the token of the session it belongs to.
 */
public class BaseModel {
    private int type;
    private int code;
    private String token;

    public void setType(int type) {
        this.type = type;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "type=" + type + ", code=" + code + ", token=" + token + ", ";
    }
}
