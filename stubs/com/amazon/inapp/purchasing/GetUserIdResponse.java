/*
 * Stand-in for the store's in-app purchasing SDK (a billing service), which a game supplies; it is
 * not packaged in the jar.
 */
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {

    public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

    private final String userId;
    private final GetUserIdRequestStatus status;

    public GetUserIdResponse(String userId, GetUserIdRequestStatus status) {
        this.userId = userId;
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public GetUserIdRequestStatus getUserIdRequestStatus() {
        return status;
    }
}
