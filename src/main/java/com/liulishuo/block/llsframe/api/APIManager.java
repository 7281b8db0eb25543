/*
 * Enum singleton that lazily builds two RestAdapters, one plain and one authenticated, and creates
 * service proxies from them. Both adapters use the server URL and api key that AppConfig holds
 * when the adapter is first built. The authenticated adapter also adds user headers on every
 * request. The error handler reports 401 answers and passes every failure on unchanged.
 */
package com.liulishuo.block.llsframe.api;

import com.liulishuo.block.cms.model.User;

import app.lesson.UserManager;
import lesson.AppConfig;
import lesson.ErrorBus;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

/**
 * Builds the Retrofit services on the configured server. Every request carries the api key;
 * authenticated services also carry the logged-in user's id and token. A 401 answer is posted on
 * ErrorBus, which logs the user out.
 */
public enum APIManager {
    Instance;

    private RestAdapter adapter;
    private RestAdapter authAdapter;

    public <T> T getService(Class<T> cls) {
        return getService(cls, false);
    }

    /**
     * synchronized so that two first callers cannot both build an adapter. Each adapter is reused
     * afterwards, so a later change to the server URL or api key is not picked up.
     */
    public synchronized <T> T getService(Class<T> cls, boolean auth) {
        if (auth) {
            if (authAdapter == null) {
                authAdapter = build(true);
            }
            return authAdapter.create(cls);
        }
        if (adapter == null) {
            adapter = build(false);
        }
        return adapter.create(cls);
    }

    private RestAdapter build(final boolean auth) {
        // Read once per adapter build and captured by the interceptor for all its requests.
        final String apiKey = AppConfig.getInstance().getApiKey();
        return new RestAdapter.Builder()
                .setEndpoint(AppConfig.getInstance().getServerUrl())
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("X-Api-Key", apiKey);
                        if (auth) {
                            // Read per request, so a later login is picked up.
                            User user = UserManager.getInstance().getUser();
                            // When no one is logged in, UserManager returns the empty User, whose
                            // id and token are null.
                            request.addHeader("X-User-Id", user.getId());
                            request.addHeader("X-Token", user.getToken());
                        }
                    }
                })
                .setErrorHandler(new ErrorHandler() {
                    @Override
                    public Throwable handleError(RetrofitError error) {
                        // getResponse is null when there was no HTTP answer, for example on a
                        // network failure, so it is checked before the status is read.
                        if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                            ErrorBus.getInstance().post(error);
                        }
                        // Returning the error unchanged means the caller's onError still receives
                        // it after the bus post.
                        return error;
                    }
                })
                .build();
    }
}
