/*
 * Retrofit declaration of the account calls. Each method returns an Rx Observable that performs
 * its HTTP request when subscribed. Form fields are sent url-encoded, and the user id fills the
 * path segment.
 */
package com.liulishuo.block.login.api;

import com.liulishuo.block.cms.model.User;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import rx.Observable;

/**
 * The account service. logout needs the authenticated service
 * (APIManager.getService(APIService.class, true)).
 */
public interface APIService {
    /**
     * The user with a fresh token; fails with 403 and the server's "error" on a wrong password.
     */
    @POST("/login")
    @FormUrlEncoded
    Observable<User> loginObservable(@Field("login") String login, @Field("password") String password);

    @POST("/logout")
    Observable<Object> logoutObservable();

    /**
     * Both PUT calls answer with a User parsed from the response body, and the id fills the {id}
     * segment, so "7" gives /users/7/nick.
     */
    @PUT("/users/{id}/nick")
    @FormUrlEncoded
    Observable<User> updateUserNameObservable(@Path("id") String userId, @Field("nick") String nick);

    @PUT("/users/{id}/avatar")
    @FormUrlEncoded
    Observable<User> updateUserAvatarObservable(@Path("id") String userId, @Field("avatar") String avatarUrl);
}
