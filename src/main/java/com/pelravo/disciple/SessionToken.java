package com.pelravo.disciple;

/**
 * Holds a token string as given; null is accepted.
 */
public class SessionToken {

    private String mToken;

    public SessionToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
